/*
 * Stand-in for the Kakao AdFit SDK's banner (not served; see standin.AdNetworks); 302 is AdFit's
 * no-ad code.
 */
package com.kakao.adfit.ads.ba;

import android.content.Context;
import android.widget.FrameLayout;

import com.kakao.adfit.ads.AdListener;

import standin.AdNetworks;

public class BannerAdView extends FrameLayout {
    private AdListener listener;

    public BannerAdView(Context context) {
        super(context);
    }

    /**
     * The client id is ignored, and fill comes only from AdNetworks.fills(ADFIT).
     */
    public void setClientId(String clientId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdNetworks.later(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (AdNetworks.fills(AdNetworks.ADFIT)) {
                    AdNetworks.showPlainAd(BannerAdView.this, "AdFit");
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailed(302);
                }
            }
        });
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
