/*
 * Loads and shows an Audience Network rewarded video for a BaseReward. loadReward saves its
 * arguments, resets isComplete, initializes Audience Network, sets the mixed-audience flag from
 * the child-directed option, attaches the shared listener and, when a user id exists, reward data,
 * and then loads. The listener stores the network key on load, maps each SDK event to a BaseReward
 * call, and uses isComplete to decide whether a close also counts as a skip. Show does nothing
 * unless an ad is loaded, and onDestroy releases the ad.
 */
package com.prilatec.sdk.reward;

import android.text.TextUtils;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardData;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

public class RewardFacebook {

    private AdOption adOpt = null;
    private BaseReward mReward = null;
    private RewardedVideoAd mFacebookReward = null;
    private AdEntry adEntry = null;
    private ARPMEntry mLabelEntry;
    /**
     * Set only by onRewardedVideoCompleted and cleared at the start of each loadReward, so it
     * describes the current ad only.
     */
    private boolean isComplete = false;

    public String loadReward(BaseReward base, AdEntry entry, AdOption opt, ARPMEntry arpmEntry) {
        // 광고 요청 성공시 먼저 nSUCCES_CODE에 값을 대입하고, 광고 성공/실패 콜백에서는 nSUCCES_CODE로 key 값을 찾아서 로그 전송을 하도록 함.
        mLabelEntry = arpmEntry;
        // Cleared before the new load so a completion from the previous ad cannot stop this ad's
        // close from being reported as a skip.
        isComplete = false;
        mReward = base;
        adOpt = opt;
        adEntry = entry;
        try {
            AudienceNetworkAds.initialize(base.getContext());
            AdSettings.setMixedAudience(adOpt.isChildDirected());

            mFacebookReward = new RewardedVideoAd(base.getContext(), adEntry.getAdcode());
            RewardedVideoAd.RewardedVideoAdLoadConfigBuilder loadAdConfig = mFacebookReward.buildLoadAdConfig();
            loadAdConfig.withAdListener(listener);
            // Reward data is attached only when a non-empty user id is set; otherwise the load
            // carries no reward data.
            if (!TextUtils.isEmpty(adOpt.getUserId())) {
                loadAdConfig.withRewardData(new RewardData(adOpt.getUserId(), "YOUR_REWARD"));
            }

            mFacebookReward.loadAd(loadAdConfig.build());
        } catch (Exception e) {
            LogUtil.write_Log(ADS.AD_FACEBOOK,"Exception loadReward : " + e.getMessage());
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }

        return ADS.AD_FACEBOOK;
    }

    /**
     * One listener is shared by every load of this instance; loadReward resets isComplete.
     */
    private RewardedVideoAdListener listener = new RewardedVideoAdListener() {
        @Override
        public void onAdLoaded(Ad ad) {
            LogUtil.write_Log(ADS.AD_FACEBOOK,"onAdLoaded");
            // Stores this network's key before either branch, so events logged after the load can
            // be traced to Audience Network.
            mReward.nSuccessCode = ADS.AD_FACEBOOK;
            if(adOpt.isDirect()){
                mReward.show();
            }else{
                mReward.loadAd(adEntry);
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            LogUtil.write_Log(ADS.AD_FACEBOOK,"onError :" + adError.getErrorMessage());
            // Only the SDK's no-fill code is logged as no-fill; every other error is logged as a
            // plain fail.
            if (adError.getErrorCode() == AdError.NO_FILL_ERROR_CODE) {
                mReward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
            } else {
                mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
            }
        }

        @Override
        public void onRewardedVideoCompleted() {
            LogUtil.write_Log(ADS.AD_FACEBOOK,"onRewardedVideoCompleted");
            isComplete = true;
            mReward.loadCompleted();
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            LogUtil.write_Log(ADS.AD_FACEBOOK,"onLoggingImpression");
            mReward.loadOpened();
        }

        @Override
        public void onRewardedVideoClosed() {
            LogUtil.write_Log(ADS.AD_FACEBOOK,"onRewardedVideoClosed");
            // A close without an earlier completion is reported as a skip first, then as a close;
            // after a completion only the close is sent.
            if( isComplete == false ){
                mReward.loadSkipped();
            }
            mReward.loadClosed();
        }

        @Override
        public void onAdClicked(Ad ad) {
            LogUtil.write_Log(ADS.AD_FACEBOOK,"onAdClicked");
            mReward.loadClicked();
        }
    };

    public void onDestroy() {
        // Destroying and clearing the ad makes repeated calls harmless, and afterwards Show
        // returns early until loadReward creates a new ad.
        if (mFacebookReward != null) {
            mFacebookReward.destroy();
            mFacebookReward = null;
        }
    }

    public void Show() {

        // Without a loaded ad, nothing is shown or reported and no label is recorded.
        if (mFacebookReward == null || !mFacebookReward.isAdLoaded()) {
            return;
        }

        mFacebookReward.show();
        // showAd is reported as soon as show is requested, because the listener has no separate
        // show event.
        mReward.showAd();

        mReward.mArpmLabel.labelInReward(mLabelEntry,mReward,ADS.AD_FACEBOOK);
    }
}
