/*
 * Loads and shows a MoPub interstitial for BaseInterstitial, initializing the MoPub SDK first when
 * needed. If the SDK is not yet initialized, a one-second timer races the initialization callback:
 * whichever runs first starts loadMopubAd, and a timeout before initialization reports a failure
 * instead. loadMopubAd builds the interstitial on the current activity, and its listener reports
 * back through nSuccessCode, show()/loadAd(), loadFailed() or loadClose(). Show() displays the
 * last built interstitial; mTimer and mTimerTask are shared between the init callback and the
 * timer thread.
 */
package com.prilatec.sdk.interstitial;

import android.content.Context;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.consent.ConsentUtil;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.util.Timer;
import java.util.TimerTask;

public class InterstitialMopub {

    private AdEntry adEntry = null;
    private AdOption adOpt = null;
    private ARPMEntry mLabelEntry;
    private BaseInterstitial mInterstitial;
    private MoPubInterstitial mopubInterstitial;

    /**
     * Set by startTimer and cleared by stopTimer; mTimerTask also serves as the marker the init
     * callback checks to see whether the timeout is still pending.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    private Context mContext;

    public String loadInterstitial(BaseInterstitial mInterstitial, AdEntry adEntry, AdOption adOpt,
            ARPMEntry mLabelEntry) {

        try {
            this.mInterstitial = mInterstitial;
            this.adOpt = adOpt;
            this.adEntry = adEntry;
            this.mLabelEntry = mLabelEntry;
            // Kept for loadMopubAd, which may run later from the init callback or the timer rather
            // than from this call.
            mContext = mInterstitial.getContext();

            // When the SDK is already initialized, the load starts at once and no timer is
            // created.
            if (!MoPub.isSdkInitialized()) {
                LogUtil.write_Log(ADS.AD_MOPUB, "SDK Init Start");
                // The adcode is used both to initialize the SDK and as the interstitial's unit id
                // in loadMopubAd.
                final SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(adEntry.getAdcode())
                        .withLogLevel(MoPubLog.LogLevel.NONE)
                        .build();
                // The timer starts before initializeSdk so the one-second timeout covers the whole
                // initialization.
                startTimer();
                MoPub.initializeSdk(mInterstitial.getContext(), sdkConfiguration, new SdkInitializationListener() {
                    @Override
                    public void onInitializationFinished() {
                        LogUtil.write_Log(ADS.AD_MOPUB, "SDK Init Finish");
                        // Cancelling the timer here keeps the timeout from starting a second load;
                        // once the timeout task has run, there is no task left to cancel, and it
                        // has answered.
                        if (mTimerTask == null || !mTimerTask.cancel()) {
                            return;
                        }
                        // Reached only when cancel() stopped a pending timeout, so the timer will
                        // not also start a load; stopTimer then releases the timer and its thread.
                        stopTimer();
                        loadMopubAd();
                    }
                });
            } else {
                loadMopubAd();
            }
        } catch (Exception exp) {
            LogUtil.write_Log(ADS.AD_MOPUB, "Exception loadInterstitial : " + exp.getMessage());
            this.mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
        return ADS.AD_MOPUB;
    }

    private void loadMopubAd() {
        // Consent is applied before each interstitial is created, so every load carries the
        // consent state current at that moment.
        ConsentUtil.setMopubGdpr(mContext);
        // Each call replaces the previous MoPubInterstitial, and Show() always uses the latest
        // one.
        mopubInterstitial = new MoPubInterstitial(mInterstitial.getCurrentActivity(), adEntry.getAdcode());
        mopubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                LogUtil.write_Log(ADS.AD_MOPUB, "onInterstitialLoaded : " + "");
                mInterstitial.nSuccessCode = ADS.AD_MOPUB;

                if (adOpt.isDirect()) {
                    mInterstitial.show();
                } else {
                    mInterstitial.loadAd();
                }
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                LogUtil.write_Log(ADS.AD_MOPUB, "onInterstitialFailed : " + errorCode.toString());
                // Mopub Error
                if (errorCode == MoPubErrorCode.NO_FILL) {
                    mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
                } else {
                    mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                }
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                mInterstitial.loadClose();
            }
        });
        mopubInterstitial.load();
    }

    /**
     * Shows the interstitial built by the latest loadMopubAd, records the show in BaseInterstitial
     * and starts the label; it needs a load to have created mopubInterstitial.
     */
    public void Show() {
        mopubInterstitial.show();
        mInterstitial.showAd();
        mInterstitial.mArpmLabel.labelInInterstitial(mLabelEntry, mInterstitial, ADS.AD_MOPUB);
    }

    private void startTimer() {
        LogUtil.write_Log(ADS.AD_MOPUB, "AD Init Timer Start");
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                LogUtil.write_Log(ADS.AD_MOPUB, "AD Load Timeout, Mopub Interstitial Refresh ");
                // Runs on the Timer's background thread, so both outcomes are posted to the
                // current activity's UI thread. If the SDK has finished initializing by now, the
                // load starts from here; if not, the load is reported as failed.
                if (MoPub.isSdkInitialized()) {
                    mInterstitial.getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadMopubAd();
                        }
                    });
                } else {
                    mInterstitial.getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                        }
                    });
                }
            }
        };
        mTimer = new Timer();
        // One-shot: the task runs once, 1000 ms after scheduling, unless it is cancelled first; a
        // java.util.Timer keeps its background thread until cancelled.
        mTimer.schedule(mTimerTask, 1000);
    }

    /**
     * Cancels the task and the timer, purges cancelled tasks and clears both fields so a later
     * startTimer begins fresh; a field that is already null is skipped.
     */
    private void stopTimer() {
        LogUtil.write_Log(ADS.AD_MOPUB, "Call stopTimer");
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
