/*
 * Loads and shows one rewarded ad through AdMob, forwarding load and display events to a
 * BaseReward. loadReward reads the current activity and may mute the SDK. It then applies the
 * global request configuration, builds an AdRequest that may carry the device location and a
 * non-personalized flag, and starts the load. adLoadCallback then either shows the ad at once or
 * returns the entry, depending on the direct option. Show builds a fresh display callback on each
 * call and shows the ad only if it has loaded. isComplete, reset in loadReward and set when a
 * reward is earned, tells a skipped close from a completed one, so loadReward must precede Show.
 */
package com.prilatec.sdk.reward;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.GpsInfo;
import com.prilatec.sdk.userinfo.consent.ConsentUtil;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

import java.util.Arrays;
import java.util.List;

public class RewardGoogleAdMob {
    private BaseReward mReward;
    private RewardedAd mRewardedAds;
    private AdEntry adEntry = null;
    private ARPMEntry mLabelInfo = null;
    /**
     * Taken from the reward at the start of loadReward; it both creates the ad and hosts its
     * display, so load and show use the same activity.
     */
    private Activity mActivity = null;
    private boolean isComplete = false;
    private AdOption adOpt = null;

    /**
     * Runs after mRewardedAds.loadAd. A loaded ad records the AdMob code in nSuccessCode, then
     * either shows at once (direct option) or goes back to the reward through loadAd. Error code 3
     * becomes a no-fill log type and every other code a fail.
     */
    protected RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {

        @Override
        public void onRewardedAdLoaded() {
            if(mRewardedAds.isLoaded()) {
                LogUtil.write_Log(ADS.AD_GOOGLE_ADMOB, "onRewardedVideoAdLoaded : " + adOpt.isDirect());
                mReward.nSuccessCode = ADS.AD_GOOGLE_ADMOB;
                if(adOpt.isDirect())
                    mReward.show();
                else
                    mReward.loadAd(adEntry);
            }
        }

        @Override
        public void onRewardedAdFailedToLoad(LoadAdError error) {
            LogUtil.write_Log(ADS.AD_GOOGLE_ADMOB, "onRewardedVideoAdFailedToLoad error : " + error.getCode());
            // error code 3: no fill
            if(3 == error.getCode()) {
                mReward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
            }else{
                mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
            }
        }
    };

    /**
     * Returns the AdMob code whether or not setup succeeded; a failure is reported only through
     * loadFailed.
     */
    public String loadReward(BaseReward reward, AdEntry adEntry, AdOption adOpt, ARPMEntry mLabelEntry) {
        mActivity = reward.getCurrentActivity();

        this.adOpt = adOpt;
        isComplete = false;

        try {
            // The SDK is initialized before setAppMuted is called, and the mute applies app-wide
            // to later ads, not only to this one.
            if(adOpt.isMute()) {
                MobileAds.initialize(reward.getContext());
                MobileAds.setAppMuted(true);
            }

            mReward = reward;
            this.adEntry = adEntry;
            this.mLabelInfo = mLabelEntry;

            RequestConfiguration requestConfiguration = new com.google.android.gms.ads.RequestConfiguration.Builder().build();

            if(!Common.getGgTestDeviceid().isEmpty()){
                // The test device id is a single string, so this is a one-element list, and
                // toBuilder keeps any earlier settings.
                List<String> testDevices = Arrays.asList(Common.getGgTestDeviceid());
                requestConfiguration = requestConfiguration.toBuilder().setTestDeviceIds(testDevices).build();
            }

            if(adOpt.isChildDirected()){
                // The value 1 is the SDK's 'true' setting for child-directed treatment; the
                // configuration is applied globally before the request is built.
                requestConfiguration = requestConfiguration.toBuilder().setTagForChildDirectedTreatment(1).build();
            }

            MobileAds.setRequestConfiguration(requestConfiguration);

            mRewardedAds = new RewardedAd(mActivity, adEntry.getAdcode());
            AdRequest adRequest;
            Bundle extras = new Bundle();

            // The request is built in one of three ways: with location on Android 6.0+ when both
            // location permissions are granted, without location when they are not, and with
            // location below 6.0, where permissions are granted at install time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From Android 6.0 on, location is only used when both permissions are granted at runtime
                if (mActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        mActivity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    GpsInfo gps = new GpsInfo(mActivity);
                    Location myLocation = gps.getLocation();

                    // In every branch, a true result from setGoogleGdpr gives a request without
                    // extras, and false adds the npa flag through the AdMob adapter bundle.
                    if (ConsentUtil.setGoogleGdpr(reward.getContext())) {
                        adRequest = new AdRequest.Builder().setLocation(myLocation).build();
                    }else {
                        extras.putString("npa", "1");
                        adRequest = new AdRequest.Builder().setLocation(myLocation).addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                    }

                    // GPS is stopped once the location has been copied into the request, so the
                    // location source is released before the load begins.
                    gps.stopUsingGPS();
                } else {
                    if (ConsentUtil.setGoogleGdpr(reward.getContext())) {
                        adRequest = new AdRequest.Builder().build();
                    }else {
                        extras.putString("npa", "1");
                        adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                    }
                }
            } else {
                GpsInfo gps = new GpsInfo(mActivity);
                Location myLocation = gps.getLocation();

                if (ConsentUtil.setGoogleGdpr(reward.getContext())) {
                    adRequest = new AdRequest.Builder().setLocation(myLocation).build();
                }else {
                    extras.putString("npa", "1");
                    adRequest = new AdRequest.Builder().setLocation(myLocation).addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                }

                gps.stopUsingGPS();
            }

            mRewardedAds.loadAd(adRequest, adLoadCallback);

            // Server-side verification gets the option's user id only when it is non-empty;
            // otherwise no verification options are set.
            if (!TextUtils.isEmpty(this.adOpt.getUserId())) {
                ServerSideVerificationOptions options = new ServerSideVerificationOptions.Builder().
                        setUserId(this.adOpt.getUserId()). build ();
                mRewardedAds.setServerSideVerificationOptions(options);
            }
        } catch (Exception e) {
            // Any setup error is reported as a fail log type for the stored entry rather than
            // thrown.
            LogUtil.write_Log(ADS.AD_GOOGLE_ADMOB, "Exception loadReward : " + e.getMessage());
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), this.adEntry);
        }

        return ADS.AD_GOOGLE_ADMOB;
    }

    public void Show() {
        // A new callback object is made on each Show, but it still reads and writes the shared
        // isComplete field reset by loadReward.
        RewardedAdCallback mShowCallback = new RewardedAdCallback() {
            @Override
            public void onRewardedAdOpened() {
                LogUtil.write_Log(ADS.AD_GOOGLE_ADMOB, "onRewardedAdOpen");
                mReward.loadOpened();
            }

            @Override
            public void onRewardedAdClosed() {
                // A close without an earned reward is reported as loadSkipped before loadClosed;
                // after a reward, only loadClosed is sent.
                if(!isComplete) {
                    LogUtil.write_Log(ADS.AD_GOOGLE_ADMOB, "onRewardedVideoAdSkipped");
                    mReward.loadSkipped();
                }

                LogUtil.write_Log(ADS.AD_GOOGLE_ADMOB, "onRewardedVideoClosed");
                mReward.loadClosed();
            }

            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                LogUtil.write_Log(ADS.AD_GOOGLE_ADMOB, "onRewardedVideoCompleted");
                isComplete = true;
                mReward.loadCompleted();
            }

            @Override
            public void onRewardedAdFailedToShow(AdError error) {
                LogUtil.write_Log(ADS.AD_GOOGLE_ADMOB, "onRewardedAdFailedToShow error : " + error.getCode());
                // The show was already reported, so the caller is told the ad is over.
                mReward.loadClosed();
            }
        };

        // Nothing is shown or reported when the ad has not loaded; otherwise display starts before
        // showAd and the label report.
        if (mRewardedAds.isLoaded()) {
            mRewardedAds.show(mActivity, mShowCallback);
            mReward.showAd();
            mReward.mArpmLabel.labelInReward(mLabelInfo, mReward, ADS.AD_GOOGLE_ADMOB);
        }
    }
}
