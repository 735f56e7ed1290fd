package com.prilatec.sdk.nativead;

import android.content.Context;
import android.view.View;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.consent.ConsentUtil;
import com.mopub.common.MoPub;
import com.mopub.common.Preconditions;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

import java.util.Timer;
import java.util.TimerTask;

/**
 * MoPub 네이티브광고 로딩 및 콜백처리를 담당합니다.
 */

public class NativeMoPub {

    /**
     * Replaced by each loadMopubAd call and released by nativeOnDestroy.
     */
    private MoPubNative mMoPubNative;
    private BaseNativeAd mNativeAd;
    private CustomNativeAdLayout mNativeAdContainer;
    private CustomNativeAdLayout CNlayout;

    /**
     * Timer fields exist only while SDK initialization is pending; stopTimer clears both.
     */
    private TimerTask mTimerTask;
    private Timer mTimer;

    private Context mContext;
    private AdEntry adEntry;
    private ARPMEntry mLabelEntry;

    /**
     * 1. MOPUB SDK 초기화 진행
     * 2. 광고 로딩 요청
     *
     * @param mNativeAd     (광고 페어런트)
     * @param layout        (광고 베이스레이아웃)
     * @param adEntry       (광고정보 엔티티)
     * @param layoutID      (광고 Layout ID)
     * @param contentImageID    (광고 이미지 ID)
     * @param iconImageID   (광고Icon ID)
     * @param titleID       (광고 타이틀 ID)
     * @param textID        (광고 텍스트 ID)
     * @param actionID      (광고 클릭버튼 ID)
     */
    public void loadNativeAd(final BaseNativeAd mNativeAd, final CustomNativeAdLayout layout, final AdEntry adEntry, final int layoutID, final int contentImageID, final int iconImageID, final int titleID, final int textID, final int actionID, ARPMEntry labelEntry) {
        this.adEntry = adEntry;
        this.CNlayout = layout;
        this.mNativeAd = mNativeAd;
        this.mLabelEntry = labelEntry;
        this.mContext = mNativeAd.getContext();

        try {
            LogUtil.write_Log(ADS.AD_MOPUB, "MoPub.isSdkInitialized : " + MoPub.isSdkInitialized());
            if (!MoPub.isSdkInitialized()) {
                LogUtil.write_Log(ADS.AD_MOPUB, "SDK Init Start");

                final SdkConfiguration.Builder configBuilder = new SdkConfiguration.Builder(adEntry.getAdcode());
                configBuilder.withLogLevel(MoPubLog.LogLevel.NONE);

                //timer Start
                startTimer(layoutID, contentImageID, iconImageID, titleID, textID, actionID);

                // On completion, the pending timeout is cancelled first and then the ad is
                // requested, unless the timeout has already answered.
                MoPub.initializeSdk(this.mNativeAd.getContext(), configBuilder.build(), new SdkInitializationListener() {
                    @Override
                    public void onInitializationFinished() {
                        LogUtil.write_Log(ADS.AD_MOPUB, "SDK Init Finish");
                        // Only one of this callback and the timeout goes on: once the timeout
                        // task has run, or the ad was destroyed, there is no task left to cancel.
                        if (mTimerTask == null || !mTimerTask.cancel()) {
                            return;
                        }
                        //timer Stop
                        stopTimer();

                        //광고로딩시도
                        loadMopubAd(layoutID, contentImageID, iconImageID, titleID, textID, actionID);
                    }
                });

            } else {

                //광고로딩시도
                loadMopubAd(layoutID, contentImageID, iconImageID, titleID, textID, actionID);
            }


        } catch (Exception e) {
            // Any exception thrown while starting the SDK or the request is reported to the parent
            // as a failure.
            LogUtil.write_Log(ADS.AD_MOPUB, "Exception loadNativeAd : " + e.getMessage());
            mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
    }

    /**
     * This only checks that the builder is not null; it adds no network configuration.
     */
    static void addDefaultNetworkConfiguration(SdkConfiguration.Builder configBuilder) {
        Preconditions.checkNotNull(configBuilder);
    }


    /**
     * 광고 Destroy 시 호출되며, 광고 객체가 Null 이 아닐경우 Destroy 처리를 진행함.
     */
    public void nativeOnDestroy() {
        stopTimer();
        if(mMoPubNative != null) {
            mMoPubNative.destroy();
            mMoPubNative = null;
        }
    }


    /**
     * GDPR 설정을 한 이후 실제로 광고를 요청시 사용하는 함수
     * @param layoutID      (광고 Layout ID)
     * @param contentImageID    (광고 이미지 ID)
     * @param iconImageID   (광고Icon ID)
     * @param titleID       (광고 타이틀 ID)
     * @param textID        (광고 텍스트 ID)
     * @param actionID      (광고 클릭버튼 ID)
     */
    private void loadMopubAd(final int layoutID, final int contentImageID, final int iconImageID, final int titleID, final int textID, final int actionID) {
        // GDPR consent is applied to MoPub before every request, including requests made from the
        // timeout task.
        ConsentUtil.setMopubGdpr(mContext);
        // Every call creates a new MoPubNative with its own listener. A previous instance stays as
        // it was unless nativeOnDestroy released it.
        mMoPubNative = new MoPubNative(mNativeAd.getContext(), adEntry.getAdcode(), new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(final NativeAd nativeAd) {
                NativeAd.MoPubNativeEventListener nativeAdListener = new NativeAd.MoPubNativeEventListener() {
                    @Override
                    public void onImpression(View view) {
                        LogUtil.write_Log(ADS.AD_MOPUB, "impressed ");
                        // Success is reported to the parent on impression, not when onNativeLoad
                        // fires.
                        mNativeAd.loadSuccess();

                    }

                    @Override
                    public void onClick(View view) {
                        LogUtil.write_Log(ADS.AD_MOPUB, "clicked ");
                        // The click is forwarded to the parent together with the same log key used
                        // by every log line in this class.
                        mNativeAd.onClicked(ADS.AD_MOPUB);

                    }
                };
                AdapterHelper adapterHelper = new AdapterHelper(mNativeAd.getContext(), 0, 2);
                // With no view to recycle and no parent, this builds the ad view through the
                // renderer registered on the request below.
                View adView = adapterHelper.getAdView(null, null, nativeAd, new ViewBinder.Builder(0).build());
                nativeAd.setMoPubNativeEventListener(nativeAdListener);

                // If there is no container, the loaded ad is only logged. Neither success nor
                // failure reaches the parent until an impression occurs.
                if (CNlayout != null) {
                    CNlayout.addView(adView);
                } else {
                    LogUtil.write_Log(ADS.AD_MOPUB, "failed to show. Ad container is null. ");
                }

            }

            @Override
            public void onNativeFail(final NativeErrorCode errorCode) {
                LogUtil.write_Log(ADS.AD_MOPUB, " failed to load: " + errorCode.toString());
                // Only NETWORK_NO_FILL counts as no-fill. Every other error code is reported as a
                // generic failure.
                if (errorCode == NativeErrorCode.NETWORK_NO_FILL) {
                    mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
                } else {
                    mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                }
            }

        });

        // The view IDs come from the caller's layout. Each ID must exist inside layoutID for the
        // renderer to bind that field.
        final MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(
                new ViewBinder.Builder(layoutID)
                        .mainImageId(contentImageID)
                        .titleId(titleID)
                        .textId(textID)
                        .iconImageId(iconImageID)
                        .callToActionId(actionID)
                        .build());


        // The renderer has to be registered before makeRequest, because the loaded ad is rendered
        // with it.
        mMoPubNative.registerAdRenderer(adRenderer);


        mMoPubNative.makeRequest();
    }


    /**
     * 광고 요청시 응답이 없으면 해당 콜백이 올때까지 지연되면서 뜨는 현상 방지를 위해 1초의 TimeOut 설정함.
     */
    private void startTimer(final int intersId, final int tagetId, final int notiID, final int intersPlayID, final int closeId, final int fullID) {
        LogUtil.write_Log(ADS.AD_MOPUB, "AD Init Timer Start");

        // TimerTask runs on the Timer's background thread. All work is therefore posted to the
        // current activity's UI thread, which must be non-null when the task fires.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                LogUtil.write_Log(ADS.AD_MOPUB, "AD Load Timeout, Mopub Native Refresh ");
                // If the SDK finished initializing without the callback arriving in time, the ad
                // is requested directly; otherwise the load is reported as failed.
                if(MoPub.isSdkInitialized()) {
                    mNativeAd.getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadMopubAd(intersId, tagetId, notiID, intersPlayID, closeId, fullID);
                        }
                    });
                } else {
                    mNativeAd.getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                        }
                    });
                }
            }
        };

        mTimer = new Timer();
        // This is a single run 1000 ms after scheduling, with no repeat.
        mTimer.schedule(mTimerTask, 1000);

    }

    /**
     * This can be called repeatedly: each field is cancelled only when it is set and is then
     * nulled.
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
