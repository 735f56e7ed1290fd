/*
 * Stand-in for the MoPub SDK's interstitial (not served; see standin.AdNetworks).
 */
package com.mopub.mobileads;

import android.app.Activity;

import standin.AdNetworks;

public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Activity activity;
    private InterstitialAdListener listener;

    /**
     * The ad unit id is ignored.
     */
    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdNetworks.later(new Runnable() {
            @Override
            public void run() {
                if (AdNetworks.fills(AdNetworks.MOPUB)) {
                    listener.onInterstitialLoaded(MoPubInterstitial.this);
                } else {
                    listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    /**
     * Shows whether or not an ad has loaded and calls onInterstitialShown first, whereas the SDK
     * shows only a loaded ad.
     */
    public void show() {
        listener.onInterstitialShown(this);
        AdNetworks.showFullScreen(activity, "MoPub", new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialDismissed(MoPubInterstitial.this);
            }
        });
    }
}
