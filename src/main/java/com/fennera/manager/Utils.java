/*
 * Static helpers for the SDK's views: pixel sizes, network and package checks, opening a browser,
 * date-string arithmetic, and the ad-server calls for impressions and shortcut installs. The
 * server calls build GET requests with FenneraHttpService and enqueue them, so they return at once
 * and their outcome is only logged. The bacon helpers read the "list" array of a JSON answer, and
 * treat unparsable JSON or a missing list as empty.
 */
package com.fennera.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.fennera.sdk.Url;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class Utils {

    public static int convertDpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which becomes 5 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isConnectNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and the absence of an active network both count as
        // offline.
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
        // The call is not retried: count goes as a decimal string, and a failed response or an IO
        // error is only logged.
        FenneraHttpService.get(context, Url.DOMAIN_PROTOCOL + url, params).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    LogPrint.d("VIEW ERROR", response.message());
                }
                // Closing releases the connection; the body is never read.
                response.close();
            }

            @Override
            public void onFailure(Call call, IOException e) {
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
        // NEW_TASK lets a context that is not an activity start the browser.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package comes from the activity the system resolves for the intent, looked up before
        // starting it; an intent that resolves to nothing gives "".
        ResolveInfo browser = context.getPackageManager().resolveActivity(intent, 0);
        String packageName = browser != null && browser.activityInfo != null ? browser.activityInfo.packageName : "";
        try {
            // Starting can still throw, and that is only logged; the package found above is
            // returned either way.
            context.startActivity(intent);
        } catch (Exception e) {
            LogPrint.e("no browser for " + url, e);
        }
        return packageName;
    }

    public static String getDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Whether a getDateTime() date lies more than days days back. */
    public static boolean isOverDays(String date, int days) {
        try {
            Date then = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
            // The 24L widens the product to long: 30 days is 2,592,000,000 ms, more than an int
            // holds. A date that fails to parse counts as not over.
            return System.currentTimeMillis() - then.getTime() > days * 24L * 60 * 60 * 1000;
        } catch (ParseException e) {
            return false;
        }
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            // Flags 0, because only existence matters; an absent package throws and lands in the
            // catch.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static int getNavigationBarHeight(Context context) {
        // Reads the platform's own dimen by name; getIdentifier returns 0 when no such dimen
        // exists, and that case gives 0.
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The shortcut ads ("list") of a bacon URL list answer. */
    private static JSONArray baconList(String json) {
        try {
            JSONArray list = new JSONObject(json).optJSONArray("list");
            return list != null ? list : new JSONArray();
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    public static int getBaconCount(String json) {
        return baconList(json).length();
    }

    /** One shortcut ad of the list, chosen at random ("" when there is none). */
    public static String getRandomBacon(String json) {
        JSONArray list = baconList(json);
        // A new Random each call: a list of 3 picks index 0, 1 or 2 with equal chance and returns
        // that entry's JSON text.
        return list.length() == 0 ? "" : list.optJSONObject(new Random().nextInt(list.length())).toString();
    }

    /** Asks the bacon url for the installed site and reports the install to logUrl. */
    public static void getBaconInfo(Context context, String url, String logUrl, String siteUrl, String userId, String siteCode) {
        Map<String, String> params = new HashMap<>();
        params.put("site_url", siteUrl);
        params.put("user_id", userId);
        params.put("site_code", siteCode);
        // One logging callback serves both requests, and each response is closed unread.
        Callback logged = new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                LogPrint.d("BACON", response.message());
                response.close();
            }

            @Override
            public void onFailure(Call call, IOException e) {
                LogPrint.d("BACON ERROR", e.toString());
            }
        };
        // Both requests carry the same params and run independently; logUrl gets no scheme prefix,
        // so it must already carry its own.
        FenneraHttpService.get(context, Url.DOMAIN_PROTOCOL + url, params).enqueue(logged);
        FenneraHttpService.get(context, logUrl, params).enqueue(logged);
    }
}
