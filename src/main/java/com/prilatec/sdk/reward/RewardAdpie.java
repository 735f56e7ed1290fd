/*
 * Runs one AdPie rewarded-video request for a BaseReward. loadReward saves its arguments,
 * initializes the AdPie SDK with the entry's adcode if it is not yet initialized, creates a
 * rewarded video for the entry's pubid, attaches a listener and loads. On load, the network key is
 * stored in nSuccessCode and the ad is either shown at once (direct option) or reported as loaded.
 * The finish state decides between completed and skipped, and a close always follows. Show plays
 * the ad, reports showAd and records the ARPM label.
 */
package com.prilatec.sdk.reward;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.gomfactory.adpie.sdk.AdPieSDK;
import com.gomfactory.adpie.sdk.RewardedVideoAd;
import com.gomfactory.adpie.sdk.videoads.FinishState;

public class RewardAdpie {
    private RewardedVideoAd rewardedVideoAd;

    private AdEntry adEntry = null;
    private BaseReward mReward = null;
    private ARPMEntry mLabelInfo = null;
    private AdOption adOpt = null;

    public String loadReward(BaseReward base, AdEntry entry, AdOption opt, ARPMEntry arpmEntry) {
        try {
            adOpt = opt;
            mReward = base;
            adEntry = entry;
            mLabelInfo = arpmEntry;
            // The SDK is initialized once; later loads skip this even if their entry carries a
            // different adcode.
            if(!AdPieSDK.getInstance().isInitialized())
                AdPieSDK.getInstance().initialize(base.getContext(), adEntry.getAdcode());

            rewardedVideoAd = new RewardedVideoAd(base.getContext(), adEntry.getPubid());
            rewardedVideoAd.setAdListener(new RewardedVideoAd.RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoLoaded() {
                    LogUtil.write_Log(ADS.AD_ADPIE, "onRewardedVideoLoaded");
                    mReward.nSuccessCode = ADS.AD_ADPIE;
                    if(adOpt.isDirect()){
                        mReward.show();
                    }else{
                        mReward.loadAd(adEntry);
                    }
                }

                @Override
                public void onRewardedVideoFailedToLoad(int msg) {
                    LogUtil.write_Log(ADS.AD_ADPIE, "onRewardedVideoFailedToLoad : " + msg);

                    // 100: no ad available
                    if (msg == 100) {
                        mReward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
                    } else {
                        mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                    }
                }

                @Override
                public void onRewardedVideoClicked(){
                    LogUtil.write_Log(ADS.AD_ADPIE, "onRewardedVideoClicked");
                    mReward.loadClicked();
                }

                @Override
                public void onRewardedVideoStarted(){
                    LogUtil.write_Log(ADS.AD_ADPIE, "onRewardedVideoStarted");
                    mReward.loadOpened();
                }

                @Override
                public void onRewardedVideoFinished(FinishState state){
                    LogUtil.write_Log(ADS.AD_ADPIE, "onRewardedVideoFinished");
                    // ERROR is grouped with SKIPPED, so an ad that errors during playback reports
                    // a skip and no completion; any other state reports neither.
                    switch (state) {
                        case COMPLETED:
                            mReward.loadCompleted();
                            break;
                        case ERROR:
                        case SKIPPED:
                            mReward.loadSkipped();
                            break;
                        default:
                            break;
                    }
                    // The close is reported after the state event, whatever the state was.
                    mReward.loadClosed();
                }
            });

            rewardedVideoAd.load();
        } catch (Exception e) {
            LogUtil.write_Log(ADS.AD_ADPIE, "Exception loadReward : " + e.getMessage());
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }

        // Returned even when the catch ran, so callers cannot tell success from failure by this
        // value.
        return ADS.AD_ADPIE;
    }

    public void Show() {
        rewardedVideoAd.show();

        // This listener has no show callback, so showAd is reported as soon as show is requested.
        mReward.showAd();

        mReward.mArpmLabel.labelInReward(mLabelInfo, mReward, ADS.AD_ADPIE);
    }
}
