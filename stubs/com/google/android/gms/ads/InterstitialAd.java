/*
 * Stand-in for Google Mobile Ads (play-services-ads is not served; see standin.AdNetworks).
 */
package com.google.android.gms.ads;

import android.content.Context;

import standin.AdNetworks;

public class InterstitialAd {
    private final Context context;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    /**
     * The ad unit ID is ignored in this stub.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdNetworks.later(new Runnable() {
            @Override
            public void run() {
                loaded = AdNetworks.fills(AdNetworks.GOOGLE);
                if (listener == null) {
                    return;
                }
                if (loaded) {
                    listener.onAdLoaded();
                } else {
                    listener.failed(LoadAdError.noFill());
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows even when no ad is loaded, unlike the real SDK, which shows nothing then.
     */
    public void show() {
        loaded = false;
        listener.onAdOpened();
        AdNetworks.showFullScreen(context, "Google", new Runnable() {
            @Override
            public void run() {
                listener.onAdClosed();
            }
        });
    }
}
