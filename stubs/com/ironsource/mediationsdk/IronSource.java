/*
 * Stand-in for the ironSource mediation SDK (not served; see standin.AdNetworks): its banner
 * answers no fill (606) unless a test made ironSource fill.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;

import standin.AdNetworks;

public class IronSource {
    /**
     * Does nothing, and the app key is ignored.
     */
    public static void init(Activity activity, String appKey) {
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    /**
     * The placement is ignored, and fill comes only from AdNetworks.fills(IRONSOURCE).
     */
    public static void loadBanner(final IronSourceBannerLayout banner, String placement) {
        AdNetworks.later(new Runnable() {
            @Override
            public void run() {
                if (banner.getBannerListener() == null) {
                    return;
                }
                if (AdNetworks.fills(AdNetworks.IRONSOURCE)) {
                    AdNetworks.showPlainAd(banner, "ironSource");
                    banner.getBannerListener().onBannerAdLoaded();
                } else {
                    banner.getBannerListener().onBannerAdLoadFailed(new IronSourceError(606, "No ads to show"));
                }
            }
        });
    }
}
