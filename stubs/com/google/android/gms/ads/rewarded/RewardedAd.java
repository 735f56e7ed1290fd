/*
 * Stand-in for Google Mobile Ads (play-services-ads is not served; see standin.AdNetworks).
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

import standin.AdNetworks;

public class RewardedAd {
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        load(callback);
    }

    public void loadAd(PublisherAdRequest request, RewardedAdLoadCallback callback) {
        load(callback);
    }

    private void load(final RewardedAdLoadCallback callback) {
        AdNetworks.later(new Runnable() {
            @Override
            public void run() {
                loaded = AdNetworks.fills(AdNetworks.GOOGLE);
                if (loaded) {
                    callback.onRewardedAdLoaded();
                } else {
                    callback.onRewardedAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill."));
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Ignored, so no server-side verification is made.
     */
    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
    }

    /**
     * Shows even when no ad is loaded and never calls onRewardedAdFailedToShow, unlike the SDK,
     * which reports a failure to show in that case.
     */
    public void show(Activity activity, final RewardedAdCallback callback) {
        loaded = false;
        AdNetworks.later(new Runnable() {
            @Override
            public void run() {
                callback.onRewardedAdOpened();
            }
        });
        AdNetworks.showRewardedVideo(activity, "Google", new Runnable() {
            @Override
            public void run() {
                callback.onUserEarnedReward(new RewardItem());
            }
        }, new Runnable() {
            @Override
            public void run() {
                callback.onRewardedAdClosed();
            }
        });
    }
}
