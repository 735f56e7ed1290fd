/*
 * Stand-in for the AdPie SDK's rewarded video (not served; see standin.AdNetworks); 100 is
 * AdPie's no-fill code.
 */
package com.gomfactory.adpie.sdk;

import android.content.Context;

import com.gomfactory.adpie.sdk.videoads.FinishState;

import standin.AdNetworks;

public class RewardedVideoAd {
    public interface RewardedVideoAdListener {
        void onRewardedVideoLoaded();

        void onRewardedVideoFailedToLoad(int errorCode);

        void onRewardedVideoClicked();

        void onRewardedVideoStarted();

        void onRewardedVideoFinished(FinishState state);
    }

    private final Context context;
    private RewardedVideoAdListener listener;

    /**
     * The slot ID is ignored in this stub.
     */
    public RewardedVideoAd(Context context, String slotId) {
        this.context = context;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdNetworks.later(new Runnable() {
            @Override
            public void run() {
                if (AdNetworks.fills(AdNetworks.ADPIE)) {
                    listener.onRewardedVideoLoaded();
                } else {
                    listener.onRewardedVideoFailedToLoad(100);
                }
            }
        });
    }

    public void show() {
        final boolean[] completed = new boolean[1];
        AdNetworks.later(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoStarted();
            }
        });
        AdNetworks.showRewardedVideo(context, "AdPie", new Runnable() {
            @Override
            public void run() {
                completed[0] = true;
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoFinished(completed[0] ? FinishState.COMPLETED : FinishState.SKIPPED);
            }
        });
    }
}
