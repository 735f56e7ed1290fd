/*
 * Stand-in for Google Mobile Ads (play-services-ads is not served; see standin.AdNetworks).
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/** Ad Manager's banner: loads as AdView does. */
public class PublisherAdView extends FrameLayout {
    private final AdView adView;

    public PublisherAdView(Context context) {
        super(context);
        adView = new AdView(context);
        addView(adView);
    }

    public void setAdUnitId(String adUnitId) {
        adView.setAdUnitId(adUnitId);
    }

    /**
     * Only the first size is used, while the SDK's view lets the server choose among all the sizes
     * given.
     */
    public void setAdSizes(AdSize... adSizes) {
        adView.setAdSize(adSizes[0]);
    }

    public void setAdListener(AdListener listener) {
        adView.setAdListener(listener);
    }

    /**
     * The request is dropped and a plain AdRequest is loaded instead.
     */
    public void loadAd(PublisherAdRequest request) {
        adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adView.destroy();
    }
}
