/*
 * Use it in this order: construct with a size string, set the unit and listener, call
 * setMainLayout to add the image view, then call loadAd. loadAd fetches the unit's ads through
 * CommonUtils, hops to the main thread, rebuilds the image view and passes the answer to updateUI.
 * updateUI loads the first ad's image with Picasso, sends an impression once the image shows, and
 * wires the tap. destroyAd sets isDestroyed, and the posted result, the image-success path and
 * report all check it, so late results neither touch the view nor reach the listener.
 */
package com.fennera.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fennera.manager.LogPrint;
import com.fennera.manager.Utils;
import com.fennera.sdk.callback.iFenneraBannerCallback;
import com.fennera.sdk.callback.iFenneraCommonAdCallback;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * A banner of one of the sizes "BANNER_320x50", "BANNER_320x100" and "BANNER_300x250" (dp): it
 * requests an ad for its unit, shows the ad's image, and opens the ad's landing page on a tap.
 */
public class RectBannerView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int widthDp;
    private final int heightDp;
    private String mUnitId;
    private iFenneraBannerCallback mListener;
    private ImageView mImageView;
    /**
     * Set by destroyAd and cleared by loadAd, so a destroyed banner can be loaded again.
     */
    private boolean isDestroyed;

    public RectBannerView(Context context, String size) {
        super(context);
        // Takes the text after the first '_' and splits it on 'x': "BANNER_320x100" gives 320 by
        // 100 dp. A string without both numbers throws here.
        String[] wh = size.substring(size.indexOf('_') + 1).split("x");
        widthDp = Integer.parseInt(wh[0]);
        heightDp = Integer.parseInt(wh[1]);
    }

    public RectBannerView setBannerUnitId(String unitId) {
        mUnitId = unitId;
        return this;
    }

    public void setAdListener(iFenneraBannerCallback listener) {
        mListener = listener;
    }

    /** Builds the banner's image view, sized to the banner. */
    public void setMainLayout() {
        removeAllViews();
        mImageView = new ImageView(getContext());
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Converted to pixels: 300x250 dp at density 2 is 600x500 px.
        addView(mImageView, new LayoutParams(Utils.convertDpToPx(getContext(), widthDp), Utils.convertDpToPx(getContext(), heightDp)));
    }

    public void loadAd() {
        isDestroyed = false;
        if (TextUtils.isEmpty(mUnitId)) {
            report(false, "Empty UnitId");
            return;
        }
        if (!Utils.isConnectNetwork(getContext())) {
            report(false, "noConnectNetwork");
            return;
        }
        Map<String, String> params = CommonUtils.getDefaultParams(getContext());
        params.put("s", mUnitId);
        // true marks a banner request; an imageLimit of 0 adds no imgLimit.
        CommonUtils.getFenneraAdData(getContext(), mUnitId, params, true, 0, false, new iFenneraCommonAdCallback() {
            @Override
            public void onLoadedFenneraAdData(final boolean isSuccess, final JSONObject data, final String errorMsg) {
                // The fetch answers on an HTTP thread, and views may only be changed on the main
                // thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed) {
                            return;
                        }
                        if (isSuccess) {
                            // This replaces any earlier image view, so a reload starts blank;
                            // updateUI needs the view this creates.
                            setMainLayout();
                            updateUI(data.toString(), true);
                        } else {
                            report(false, errorMsg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the first ad of an ad response. With notify, the result is also reported to the
     * listener; a caller that has reported the load itself passes false.
     */
    public void updateUI(String json, final boolean notify) {
        try {
            JSONArray clients = new JSONObject(json).optJSONArray("client");
            // Only the first client is read. A missing client array acts as a client with no data,
            // and with notify it reports "No fill". An empty array throws and ends as "Invalid ad
            // data".
            JSONObject client = clients == null ? new JSONObject() : clients.getJSONObject(0);
            JSONArray data = client.optJSONArray("data");
            if (data == null || data.length() == 0) {
                if (notify) {
                    report(false, "No fill");
                }
                return;
            }
            final JSONObject ad = data.getJSONObject(0);
            final String target = client.optString("target");
            // Prefers the image cut for this size, such as "mimg_320_50" for a 320x50 banner, and
            // uses "img" when that key is absent.
            String image = ad.optString("mimg_" + widthDp + "_" + heightDp, ad.optString("img"));
            // A non-empty drcUrl takes precedence over purl as the landing page.
            final String landing = TextUtils.isEmpty(ad.optString("drcUrl")) ? ad.optString("purl") : ad.optString("drcUrl");
            // A new Picasso instance is built for each ad and decodes in RGB_565, which has no
            // alpha and uses half the memory of ARGB_8888.
            new Picasso.Builder(getContext()).defaultBitmapConfig(Bitmap.Config.RGB_565).build().load(image).fit().centerInside().into(mImageView, new Callback() {
                @Override
                public void onSuccess() {
                    if (isDestroyed) {
                        return;
                    }
                    // The impression goes out only after the image has shown, and only for an ad
                    // with a view key; the ad's own "s" site code takes precedence over the
                    // banner's unit.
                    String viewKey = ad.optString("increaseViewKey");
                    if (!TextUtils.isEmpty(viewKey)) {
                        String site = TextUtils.isEmpty(ad.optString("s")) ? mUnitId : ad.optString("s");
                        Utils.sendAdImpression(getContext(), Url.AD_SERVER + "/servlet/API/ver2.0/JSON/sNo/" + site + "/VIEW", viewKey, target, 1);
                    }
                    if (notify) {
                        report(true, "");
                    }
                }

                @Override
                public void onError(Exception e) {
                    LogPrint.d("banner image", String.valueOf(e));
                    if (notify) {
                        report(false, "Image load fail");
                    }
                }
            });
            mImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The returned browser package is not needed here.
                    Utils.getBrowserPackageName(getContext(), landing, false);
                    if (mListener != null) {
                        mListener.onAdClicked();
                    }
                }
            });
        } catch (Exception e) {
            LogPrint.e("banner", e);
            if (notify) {
                report(false, "Invalid ad data");
            }
        }
    }

    public void destroyAd() {
        // Posted results that arrive after this are dropped by the isDestroyed checks.
        isDestroyed = true;
        removeAllViews();
        mImageView = null;
    }

    private void report(boolean isSuccess, String msg) {
        // Nothing is reported without a listener or after destroyAd.
        if (mListener != null && !isDestroyed) {
            mListener.onLoadedAdInfo(isSuccess, msg);
        }
    }
}
