/*
 * Loads and shows one rewarded ad through a PublisherAdRequest and reports each stage to a
 * BaseReward. loadReward stores the reward, entry, options and label entry, applies the global
 * request configuration and starts the load. RewardListener then either shows the ad at once or
 * hands the entry back through loadAd, depending on the direct option. Show displays the ad with
 * mShowCallback, which forwards display events to the same BaseReward. The isComplete flag, shared
 * by loadReward and the callbacks, decides whether a close counts as a skip, so loadReward must
 * run before Show.
 */
package com.prilatec.sdk.reward;

import android.os.Bundle;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.consent.ConsentUtil;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Arrays;
import java.util.List;

public class RewardGoogleAdManager {
    private BaseReward mReward;
    private RewardedAd mGoogleReward;

    private AdEntry adEntry = null;
    private ARPMEntry mLabelEntry;
    /**
     * Reset to false by each loadReward and set by onUserEarnedReward; read on close to tell a
     * finished view from a skipped one.
     */
    private boolean isComplete = false;
    private AdOption adOpt = null;

    /**
     * Runs after mGoogleReward.loadAd. On success it writes the network code into nSuccessCode
     * before showing straight away or returning the entry, and on failure it maps the SDK error
     * code to a no-fill or fail log type.
     */
    private RewardedAdLoadCallback RewardListener = new RewardedAdLoadCallback() {
        @Override
        public void onRewardedAdLoaded() {
            if(mGoogleReward.isLoaded()) {
                LogUtil.write_Log(ADS.AD_GOOGLE_ADMANAGER, "onRewardedVideoAdLoaded");
                mReward.nSuccessCode = ADS.AD_GOOGLE_ADMANAGER;
                if(adOpt.isDirect())
                    mReward.show();
                else
                    mReward.loadAd(adEntry);
            }
        }

        @Override
        public void onRewardedAdFailedToLoad(LoadAdError error) {
            LogUtil.write_Log(ADS.AD_GOOGLE_ADMANAGER, "onRewardedVideoAdFailedToLoad error : " + error.getCode());
            // error code 3: no fill
            if(3 == error.getCode()) {
                mReward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
            } else {
                mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
            }
        }
    };

    RewardedAdCallback mShowCallback = new RewardedAdCallback() {
        @Override
        public void onRewardedAdOpened() {
            LogUtil.write_Log(ADS.AD_GOOGLE_ADMANAGER, "onRewardedAdOpened");
            mReward.loadOpened();
        }

        @Override
        public void onRewardedAdClosed() {
            // With no earned reward, the close is reported as a skip first, so the caller sees
            // loadSkipped then loadClosed; a finished ad gets only loadClosed.
            if(!isComplete) {
                LogUtil.write_Log(ADS.AD_GOOGLE_ADMANAGER, "onRewardedAdSkipped");
                mReward.loadSkipped();
            }

            LogUtil.write_Log(ADS.AD_GOOGLE_ADMANAGER, "onRewardedAdClosed");
            mReward.loadClosed();
        }

        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
            LogUtil.write_Log(ADS.AD_GOOGLE_ADMANAGER, "onUserEarnedReward");
            isComplete = true;
            mReward.loadCompleted();
        }

        @Override
        public void onRewardedAdFailedToShow(AdError error) {
            LogUtil.write_Log(ADS.AD_GOOGLE_ADMANAGER, "onRewarded");
            // The show was already reported, so the caller is told the ad is over.
            mReward.loadClosed();
        }
    };

    public void onResume() {

    }

    public void onPause() {

    }

    public void onDestroy() {

    }

    /**
     * Returns the Google ad manager code in every case, even when setup throws, so a failure
     * reaches the caller only through loadFailed.
     */
    public String loadReward(BaseReward reward, AdEntry adEntry, AdOption adOpt, ARPMEntry mLabelEntry) {
        isComplete = false;
        try {
            mReward = reward;
            this.adOpt = adOpt;
            this.adEntry = adEntry;
            this.mLabelEntry = mLabelEntry;

            // Each toBuilder() copy keeps what was set before, so the test device and the
            // child-directed tag can both end up in the one configuration.
            RequestConfiguration requestConfiguration = new com.google.android.gms.ads.RequestConfiguration.Builder().build();
            if(!Common.getGgTestDeviceid().isEmpty()){
                // The test device id is a single string, so the list always has one element.
                List<String> testDevices = Arrays.asList(Common.getGgTestDeviceid());
                requestConfiguration = requestConfiguration.toBuilder().setTestDeviceIds(testDevices).build();
            }

            if(adOpt.isChildDirected()){
                // The value 1 is the SDK's 'true' setting for child-directed treatment.
                requestConfiguration = requestConfiguration.toBuilder().setTagForChildDirectedTreatment(1).build();
            }

            // Applied globally to MobileAds before the ad and the request are built, so this load
            // uses it.
            MobileAds.setRequestConfiguration(requestConfiguration);


            mGoogleReward = new RewardedAd(reward.getContext(), adEntry.getAdcode());
            Bundle extras = new Bundle();
            PublisherAdRequest adRequest;

            // without consent, request non-personalized ads
            if(ConsentUtil.setGoogleGdpr(mReward.getContext())){
                adRequest = new PublisherAdRequest.Builder().build();
            }else {
                // The npa flag travels in the AdMob adapter's extras bundle; when setGoogleGdpr
                // returns true the request carries no extras.
                extras.putString("npa", "1");
                adRequest = new PublisherAdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            }


            mGoogleReward.loadAd(adRequest, RewardListener);
        } catch (Exception e) {
            // Setup errors are reported as a fail log type for the stored entry instead of being
            // thrown to the caller.
            LogUtil.write_Log(ADS.AD_GOOGLE_ADMANAGER, "Exception loadReward : " + e.getMessage());
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), this.adEntry);
        }

        return ADS.AD_GOOGLE_ADMANAGER;
    }

    public void Show() {
        // Does nothing until the ad has loaded; once it has, display starts first, then showAd and
        // the label entry are reported to the reward.
        if (mGoogleReward != null && mGoogleReward.isLoaded()) {
            mGoogleReward.show(mReward.getCurrentActivity(), mShowCallback);
            mReward.showAd();
            mReward.mArpmLabel.labelInReward(mLabelEntry, mReward, ADS.AD_GOOGLE_ADMANAGER);
        }
    }
}
