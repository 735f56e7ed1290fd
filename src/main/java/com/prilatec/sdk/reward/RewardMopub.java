/*
 * Initializes the MoPub SDK with the entry's ad code, then loads and shows a rewarded video,
 * reporting each event to a BaseReward. loadReward stores its inputs, starts a one-second timer
 * and begins SDK initialization. If the init callback can still cancel the timer, it calls
 * loadMopubAd. Otherwise the timer acts: it calls loadMopubAd if the SDK is initialized and
 * reports a failure if not. loadMopubAd applies consent, installs the listener that forwards load,
 * start, click, close and reward events, and either reuses a video already held or requests a new
 * one. Show plays the video for the stored ad code, so it depends on a prior load.
 */
package com.prilatec.sdk.reward;

import android.content.Context;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.consent.ConsentUtil;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class RewardMopub {
    private BaseReward mReward;
    private AdEntry adEntry;
    private AdOption adOpt = null;
    private ARPMEntry mLabelEntry;
    /**
     * The pending init timeout. stopTimer nulls mTimerTask, and the init callback reads a null
     * task as the timeout having been handled.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    private Context mContext;

    /**
     * Returns the MoPub code in every case; failures reach the caller only through loadFailed.
     */
    public String loadReward(BaseReward reward, AdEntry adEntry, AdOption adOpt, ARPMEntry mLabelEntry) {
        try {
            mReward = reward;
            this.adOpt = adOpt;
            this.adEntry = adEntry;
            this.mLabelEntry = mLabelEntry;
            mContext = mReward.getContext();

            LogUtil.write_Log(ADS.AD_MOPUB, "MoPub.isSdkInitialized : " + MoPub.isSdkInitialized());

            // The entry's ad code also serves as the ad unit for SDK configuration, and SDK
            // logging is switched off.
            SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(adEntry.getAdcode())
                    .withLogLevel(MoPubLog.LogLevel.NONE)
                    .build();

            // The task must exist before initializeSdk is called, because an init callback that
            // found mTimerTask null would return without loading.
            startTimer();

            MoPub.initializeSdk(reward.getContext(), sdkConfiguration, new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    LogUtil.write_Log(ADS.AD_MOPUB,  "SDK Init Finish");
                    // Only one of this callback and the timeout goes on: once the timeout task
                    // has run, there is no task left to cancel.
                    if (mTimerTask == null || !mTimerTask.cancel()) {
                        return;
                    }
                    // Ends the timer thread as well, so the load starts only after the timeout can
                    // no longer fire.
                    stopTimer();
                    loadMopubAd();
                }
            });
        } catch (Exception e) {
            LogUtil.write_Log(ADS.AD_MOPUB,  "Exception loadReward : " + e.getMessage());
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), this.adEntry);
        }

        return ADS.AD_MOPUB;
    }

    public void Show() {
        // Plays the video held for the stored ad code, then reports showAd and the label entry;
        // playback events come back through the listener set in loadMopubAd.
        MoPubRewardedVideos.showRewardedVideo(adEntry.getAdcode());
        mReward.showAd();
        mReward.mArpmLabel.labelInReward(mLabelEntry, mReward, ADS.AD_MOPUB);
    }

    private void loadMopubAd() {

        // Consent is applied before the listener is set and before any load request is made.
        ConsentUtil.setMopubGdpr(mContext);

        // Registered before the load or the availability check, so no load event arrives without a
        // listener.
        MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess(String adUnitId) {
                LogUtil.write_Log(ADS.AD_MOPUB, "onLoadSuccess");
                mReward.nSuccessCode = ADS.AD_MOPUB;
                if(adOpt.isDirect())
                    mReward.show();
                else
                    mReward.loadAd(adEntry);
            }

            @Override
            public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
                LogUtil.write_Log(ADS.AD_MOPUB,  "onLoadFailure :  " + errorCode.toString());
                // Only NO_FILL maps to the no-fill log type; every other error code is logged as a
                // fail.
                if(errorCode == MoPubErrorCode.NO_FILL){
                    mReward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
                }else{
                    mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                }
            }

            @Override
            public void onRewardedVideoStarted(String adUnitId) {
                LogUtil.write_Log(ADS.AD_MOPUB,  "onAdStarted");
                mReward.loadOpened();
            }

            @Override
            public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
                LogUtil.write_Log(ADS.AD_MOPUB,  "onShowFailure :  " + errorCode.toString());
                // The show was already reported, so the caller is told the ad is over.
                mReward.loadClosed();
            }

            @Override
            public void onRewardedVideoClicked(String adUnitId) {
                LogUtil.write_Log(ADS.AD_MOPUB,  "onAdClick");
                mReward.loadClicked();
            }

            @Override
            public void onRewardedVideoClosed(String adUnitId) {
                LogUtil.write_Log(ADS.AD_MOPUB,  "onAdEnded");
                mReward.loadClosed();
            }

            @Override
            public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
                // An unsuccessful reward is reported as a skip rather than a completion.
                if (reward.isSuccessful()) {
                    LogUtil.write_Log(ADS.AD_MOPUB,  "onRewarded");
                    mReward.loadCompleted();
                } else {
                    LogUtil.write_Log(ADS.AD_MOPUB,  "onVideoSkipped");
                    mReward.loadSkipped();
                }
            }
        });

        // If this ad unit already holds a video, it is reported as loaded and no new load is
        // started.
        if (MoPubRewardedVideos.hasRewardedVideo(adEntry.getAdcode())) {
            mReward.nSuccessCode = ADS.AD_MOPUB;
            if(adOpt.isDirect())
                mReward.show();
            else
                mReward.loadAd(adEntry);
        } else {
            MoPubRewardedVideos.loadRewardedVideo(adEntry.getAdcode());
        }
    }

    // If SDK init has not finished within one second, load anyway when initialized, otherwise fail
    private void startTimer() {
        LogUtil.write_Log(ADS.AD_MOPUB,  "AD Init Timer Start");
        // Runs once on the Timer's own background thread, so both outcomes are posted to the UI
        // thread of the reward's current activity.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                LogUtil.write_Log(ADS.AD_MOPUB,  "AD Load Timeout, Mopub Reward Refresh ");
                if(MoPub.isSdkInitialized())
                    mReward.getCurrentActivity().runOnUiThread(new Runnable() { @Override public void run() { loadMopubAd(); }});
                else
                    mReward.getCurrentActivity().runOnUiThread(new Runnable() { @Override public void run() { mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry); }});
            }
        };

        // A new Timer, and so a new thread, is made on each loadReward; it fires the task once
        // after 1000 ms.
        mTimer = new Timer();
        mTimer.schedule(mTimerTask, 1000);
    }

    private void stopTimer() {
        LogUtil.write_Log(ADS.AD_MOPUB,  "Call stopTimer");
        // Nulling the task signals to a later init callback that the timeout has been dealt with,
        // and purge drops the cancelled task from the timer's queue.
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }
}
