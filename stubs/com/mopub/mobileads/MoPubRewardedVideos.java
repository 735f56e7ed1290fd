/*
 * Stand-in for the MoPub SDK's rewarded videos (not served; see standin.AdNetworks): a video
 * loaded for a unit stays cached until it is shown.
 */
package com.mopub.mobileads;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import standin.AdNetworks;

public class MoPubRewardedVideos {
    private static MoPubRewardedVideoListener listener;
    private static final Set<String> cached = new HashSet<>();

    public static void setRewardedVideoListener(MoPubRewardedVideoListener videoListener) {
        listener = videoListener;
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return cached.contains(adUnitId);
    }

    public static void loadRewardedVideo(final String adUnitId) {
        AdNetworks.later(new Runnable() {
            @Override
            public void run() {
                if (AdNetworks.fills(AdNetworks.MOPUB)) {
                    cached.add(adUnitId);
                    listener.onRewardedVideoLoadSuccess(adUnitId);
                } else {
                    listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    /**
     * Shows even for a unit with no cached video and never calls onRewardedVideoPlaybackError,
     * whereas the SDK reports a playback error when no video is ready.
     */
    public static void showRewardedVideo(final String adUnitId) {
        cached.remove(adUnitId);
        final boolean[] completed = new boolean[1];
        AdNetworks.later(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoStarted(adUnitId);
            }
        });
        AdNetworks.showRewardedVideo(MoPub.getContext(), "MoPub", new Runnable() {
            @Override
            public void run() {
                completed[0] = true;
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward(completed[0]));
                listener.onRewardedVideoClosed(adUnitId);
            }
        });
    }
}
