/*
 * Shared ad-request plumbing. It builds the default query parameters, fetches a unit's ads over
 * HTTP, and picks a shortcut ad from the stored list whose icon BaconDB does not report as
 * installed. Smaller helpers read a query parameter, count views per site code, average an image's
 * colour and format prices. getFenneraAdData also sets the static Key.isMediation from each answer
 * it parses, so all callers share the value of the latest parsed answer.
 */
package com.fennera.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.fennera.db.BaconDB;
import com.fennera.manager.FenneraHttpService;
import com.fennera.manager.LogPrint;
import com.fennera.manager.SpManager;
import com.fennera.manager.Utils;
import com.fennera.sdk.callback.iFenneraCommonAdCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class CommonUtils {

    /**
     * The parameters every ad request carries: the user, the media and the device.
     */
    public static Map<String, String> getDefaultParams(Context context) {
        // A new mutable map on each call, so callers can add their own keys to it.
        Map<String, String> params = new HashMap<>();
        FenneraSDK sdk = FenneraSDK.get(context);
        // mc is sent empty until FenneraSDK has been created, and au_id is "" until its
        // constructor stores one.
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
        // Zero or below sends no imgLimit: the banner passes 0 and mediation passes -1.
        if (imageLimit > 0) {
            params.put("imgLimit", String.valueOf(imageLimit));
        }
        // The path ends in /sNo/<unitId>/ADS; FenneraHttpService then points the host at the
        // configured server.
        String url = Url.DOMAIN_PROTOCOL + Url.AD_SERVER + "/servlet/API/ver2.0/JSON/sNo/" + unitId + "/ADS";
        FenneraHttpService.get(context, url, params).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // Error answers carry the HTTP message and null data, so callers must check
                    // isSuccess before reading data.
                    callback.onLoadedFenneraAdData(false, null, response.message());
                    response.close();
                    return;
                }
                try {
                    // string() reads the whole body and closes it, which is why only the error
                    // branch closes the response itself.
                    JSONObject data = new JSONObject(response.body().string());
                    // Overwritten by each parsed answer, so with requests in flight it holds
                    // whichever was parsed last.
                    Key.isMediation = data.has("mediation");
                    callback.onLoadedFenneraAdData(true, data, "");
                } catch (JSONException e) {
                    LogPrint.e("ad data", e);
                    callback.onLoadedFenneraAdData(false, null, "Invalid ad data");
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // valueOf turns a null message into the text "null" instead of passing null on.
                callback.onLoadedFenneraAdData(false, null, String.valueOf(e.getMessage()));
            }
        });
    }

    /** A shortcut ad of the stored list whose icon is not installed yet ("" when none is left). */
    public static String getBaconData(Context context) {
        JSONArray list;
        try {
            // A missing or unparsable stored list returns "" at once.
            list = new JSONObject(SpManager.getString(context, "Key.BACON_URL_LIST_DATA")).getJSONArray("list");
        } catch (JSONException e) {
            return "";
        }
        JSONArray left = new JSONArray();
        BaconDB db = new BaconDB(context);
        for (int i = 0; i < list.length(); i++) {
            JSONObject bacon = list.optJSONObject(i);
            // site_title is percent-decoded before the check; entries that BaconDB reports as
            // installed are dropped.
            if (!db.isInstallIconInfo(Uri.decode(bacon.optString("site_title")), bacon.optString("site_url"))) {
                left.put(bacon);
            }
        }
        try {
            // The remaining entries are wrapped again as {"list":[...]} so that
            // Utils.getRandomBacon can pick one; an empty list yields "".
            return Utils.getRandomBacon(new JSONObject().put("list", left).toString());
        } catch (JSONException e) {
            return "";
        }
    }

    public static String getParameter(String url, String name) {
        try {
            // A url without the parameter gives null; "" comes only when parsing throws.
            return Uri.parse(url).getQueryParameter(name);
        } catch (Exception e) {
            return "";
        }
    }

    /** Counts the views of an advertiser's (site code's) ads. */
    public static void setApFrequency(Context context, String siteCode) {
        String key = "Key.AP_FREQUENCY_" + siteCode;
        // The count is read, incremented and written back without locking. Starting from the
        // default of 0, the first view stores 1.
        SpManager.setLong(context, key, SpManager.getLong(context, key) + 1);
    }

    /** The average colour of the image, without alpha: 0xFFFFFF for an all-white one. */
    public static int getPalette(Bitmap bitmap) {
        long red = 0;
        long green = 0;
        long blue = 0;
        int count = 0;
        // About 50 samples are taken along the longer side: a 500x300 bitmap uses step 10, so 50 x
        // 30 = 1500 pixels are averaged.
        int step = Math.max(1, Math.max(bitmap.getWidth(), bitmap.getHeight()) / 50);
        for (int y = 0; y < bitmap.getHeight(); y += step) {
            for (int x = 0; x < bitmap.getWidth(); x += step) {
                int pixel = bitmap.getPixel(x, y);
                red += (pixel >> 16) & 0xFF;
                green += (pixel >> 8) & 0xFF;
                blue += pixel & 0xFF;
                count++;
            }
        }
        if (count == 0) {
            // Only a bitmap with a zero side yields no samples, and it maps to black.
            return 0;
        }
        // Each channel is the integer mean of its samples; alpha is dropped, so the top byte of
        // the result is 0.
        return (int) (red / count) << 16 | (int) (green / count) << 8 | (int) (blue / count);
    }

    /** A price with thousands separators: "12500" becomes "12,500". */
    public static String getCommaNumeric(String number) {
        // Empty or null input, and text with anything but digits (a minus sign, a decimal point,
        // commas already present), comes back unchanged.
        if (TextUtils.isEmpty(number) || !TextUtils.isDigitsOnly(number)) {
            return number;
        }
        return new DecimalFormat("#,###").format(Long.parseLong(number));
    }
}
