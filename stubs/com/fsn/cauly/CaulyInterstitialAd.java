/*
 * Stand-in for the Cauly SDK's interstitial (not served; see standin.AdNetworks); 200 is Cauly's
 * no-fill code.
 */
package com.fsn.cauly;

import android.app.Activity;

import standin.AdNetworks;

public class CaulyInterstitialAd {
    private CaulyInterstitialAdListener listener;
    private Activity activity;

    /**
     * Ad info is ignored in this stub.
     */
    public void setAdInfo(CaulyAdInfo adInfo) {
    }

    public void setInterstialAdListener(CaulyInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void requestInterstitialAd(Activity activity) {
        this.activity = activity;
        AdNetworks.later(new Runnable() {
            @Override
            public void run() {
                if (AdNetworks.fills(AdNetworks.CAULY)) {
                    listener.onReceiveInterstitialAd(CaulyInterstitialAd.this, true);
                } else {
                    listener.onFailedToReceiveInterstitialAd(CaulyInterstitialAd.this, 200, "No filled AD");
                }
            }
        });
    }

    public void show() {
        AdNetworks.showFullScreen(activity, "Cauly", new Runnable() {
            @Override
            public void run() {
                listener.onClosedInterstitialAd(CaulyInterstitialAd.this);
            }
        });
    }
}
