package com.fennera.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.fennera.sdk.Url;
import com.httpmodule.ak;
import com.httpmodule.k;
import com.httpmodule.l;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Utils {

    public static int convertDpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isConnectNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Tells the ad server that an ad was seen. url has no scheme: it is the server's path for the
     * ad's site code.
     */
    public static void sendAdImpression(Context context, String url, String increaseViewKey, String target, int count) {
        Map<String, String> params = new HashMap<>();
        params.put("increaseViewKey", increaseViewKey);
        params.put("target", target);
        params.put("count", String.valueOf(count));
        FenneraHttpService.get(context, Url.DOMAIN_PROTOCOL + url, params).a(new l() {
            @Override
            public void a(k call, ak response) {
                if (!response.d()) {
                    LogPrint.d("VIEW ERROR", response.e());
                }
            }

            @Override
            public void a(k call, IOException e) {
                LogPrint.d("VIEW ERROR", e.toString());
            }
        });
    }

    /**
     * Opens the landing url in a browser, and returns the package of the browser that opens it
     * ("" when none can).
     */
    public static String getBrowserPackageName(Context context, String url, boolean isBacon) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ResolveInfo browser = context.getPackageManager().resolveActivity(intent, 0);
        String packageName = browser != null && browser.activityInfo != null ? browser.activityInfo.packageName : "";
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogPrint.e("no browser for " + url, e);
        }
        return packageName;
    }
}
