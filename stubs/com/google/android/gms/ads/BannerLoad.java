/*
 * Stand-in for Google Mobile Ads (play-services-ads is not served; see standin.AdNetworks).
 */
package com.google.android.gms.ads;

import android.view.ViewGroup;

import standin.AdNetworks;

/** The load of a banner view: filled with the plain view, or no fill. */
final class BannerLoad {
    private BannerLoad() {
    }

    static void load(final ViewGroup view, final AdListener listener) {
        AdNetworks.later(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (AdNetworks.fills(AdNetworks.GOOGLE)) {
                    AdNetworks.showPlainAd(view, "Google");
                    listener.onAdLoaded();
                } else {
                    listener.failed(LoadAdError.noFill());
                }
            }
        });
    }
}
