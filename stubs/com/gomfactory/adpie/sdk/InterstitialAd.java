/*
 * Stand-in for the AdPie SDK's interstitial (not served; see standin.AdNetworks); 100 is AdPie's
 * no-fill code.
 */
package com.gomfactory.adpie.sdk;

import android.content.Context;

import standin.AdNetworks;

public class InterstitialAd {
    public interface InterstitialAdListener {
        void onAdLoaded();

        void onAdFailedToLoad(int errorCode);

        void onAdShown();

        void onAdClicked();

        void onAdDismissed();
    }

    private final Context context;
    private InterstitialAdListener listener;

    /**
     * The slot ID is ignored in this stub.
     */
    public InterstitialAd(Context context, String slotId) {
        this.context = context;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdNetworks.later(new Runnable() {
            @Override
            public void run() {
                if (AdNetworks.fills(AdNetworks.ADPIE)) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(100);
                }
            }
        });
    }

    public void show() {
        listener.onAdShown();
        AdNetworks.showFullScreen(context, "AdPie", new Runnable() {
            @Override
            public void run() {
                listener.onAdDismissed();
            }
        });
    }
}
