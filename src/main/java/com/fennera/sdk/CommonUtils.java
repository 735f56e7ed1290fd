package com.fennera.sdk;

import android.content.Context;
import android.os.Build;

import com.fennera.manager.FenneraHttpService;
import com.fennera.manager.LogPrint;
import com.fennera.manager.SpManager;
import com.fennera.sdk.callback.iFenneraCommonAdCallback;
import com.httpmodule.ak;
import com.httpmodule.k;
import com.httpmodule.l;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CommonUtils {

    /**
     * The parameters every ad request carries: the user, the media and the device.
     */
    public static Map<String, String> getDefaultParams(Context context) {
        Map<String, String> params = new HashMap<>();
        FenneraSDK sdk = FenneraSDK.get(context);
        params.put("mc", sdk != null ? sdk.getMediaCode() : "");
        params.put("au_id", SpManager.getString(context, "Key.AUID"));
        params.put("os", "android");
        params.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
        params.put("model", String.valueOf(Build.MODEL));
        params.put("lang", Locale.getDefault().getLanguage());
        params.put("app", context.getPackageName());
        return params;
    }

    /**
     * Requests the ads of a unit (site code). The callback runs on the HTTP thread, with the
     * server's answer ({"client":[{"data":[ads...], "target":..}]}) or the error.
     */
    public static void getFenneraAdData(Context context, String unitId, Map<String, String> params, boolean isBanner,
                                        int imageLimit, boolean isNative, final iFenneraCommonAdCallback callback) {
        if (imageLimit > 0) {
            params.put("imgLimit", String.valueOf(imageLimit));
        }
        String url = Url.DOMAIN_PROTOCOL + Url.AD_SERVER + "/servlet/API/ver2.0/JSON/sNo/" + unitId + "/ADS";
        FenneraHttpService.get(context, url, params).a(new l() {
            @Override
            public void a(k call, ak response) throws IOException {
                if (!response.d()) {
                    callback.onLoadedFenneraAdData(false, null, response.e());
                    return;
                }
                try {
                    callback.onLoadedFenneraAdData(true, new JSONObject(response.h().d()), "");
                } catch (JSONException e) {
                    LogPrint.e("ad data", e);
                    callback.onLoadedFenneraAdData(false, null, "Invalid ad data");
                }
            }

            @Override
            public void a(k call, IOException e) {
                callback.onLoadedFenneraAdData(false, null, String.valueOf(e.getMessage()));
            }
        });
    }
}
