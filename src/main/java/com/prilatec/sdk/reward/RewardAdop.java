/*
 * Runs one ADOP rewarded-video request for a BaseReward and turns its callbacks into BaseReward
 * events. loadReward saves its arguments in fields that the listener and Show read later, rejects
 * devices outside the entry's region, and then loads. Any exception along that path is reported as
 * a failed load. When the ad loads, it is either shown at once (direct option) or reported as
 * loaded. onResume, onPause and Show use the ad object built by loadReward and need that call to
 * have come first.
 */
package com.prilatec.sdk.reward;

import android.content.Context;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.atom.RewardAdopListener;
import com.prilatec.sdk.reward.atom.RewardedVideoAdop;
import com.prilatec.sdk.userinfo.DeviceInfo;

public class RewardAdop {

    private RewardedVideoAdop mAdopReward = null;
    private Context mContext = null;
    private BaseReward mReward = null;
    private AdEntry adEntry = null;
    private AdOption adOpt = null;
    private ARPMEntry mLabelEntry = null;

    /**
     * Returns this network's fixed key, which is also stored in nSuccessCode on load so later logs
     * can find this network.
     */
    public String loadReward(final BaseReward base, AdEntry entry, AdOption opt, ARPMEntry arpmEntry) {
        try {
            mLabelEntry = arpmEntry;
            mReward =base;
            adOpt = opt;
            adEntry = entry;
            mContext = mReward.getContext();

            //단말기의 지역이 광고요청지역과 일치하지 않을경우 노출안함
            DeviceInfo mDeviceinfo = new DeviceInfo(mContext);
            // Both are upper-cased so they compare without regard to case.
            String country = mDeviceinfo.getCountry().toUpperCase();

            // An empty region accepts every country; otherwise, for example, region "kr" on a
            // device reporting "KR" passes, while "US" throws and ends in the catch below.
            if(!entry.getRegion().isEmpty() && !country.equals(entry.getRegion().toUpperCase())){
                throw new Exception("It isn't a target region");
            }

            mAdopReward = new RewardedVideoAdop(mReward.getContext(), entry);
            mAdopReward.setRewardAdopListener(new RewardAdopListener() {
                @Override
                public void onLoadAd() {
                    LogUtil.write_Log(ADS.AD_ADOP_REWARD,"onLoadAd");
                    mReward.nSuccessCode = ADS.AD_ADOP_REWARD;
                    // With the direct option the ad is shown as soon as it loads, and BaseReward
                    // is not told about the load.
                    if(adOpt.isDirect()){
                        mReward.show();
                    }else{
                        mReward.loadAd(adEntry);
                    }
                }

                @Override
                public void onFailedAd() {
                    LogUtil.write_Log(ADS.AD_ADOP_REWARD,"onFailedAd");
                    // An entry whose adcode is "noads" has its failures logged as no-fill; every
                    // other failure is logged as a plain fail.
                    if( "noads".equals(adEntry.getAdcode()) ){
                        mReward.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
                    }else{
                        mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
                    }
                }

                @Override
                public void onCompleteAd() {
                    LogUtil.write_Log(ADS.AD_ADOP_REWARD,"onCompleteAd");
                    mReward.loadCompleted();
                }

                @Override
                public void onOpenAd() {
                    LogUtil.write_Log(ADS.AD_ADOP_REWARD,"onOpenAd");
                    mReward.loadOpened();
                }

                @Override
                public void onCloseAd() {
                    LogUtil.write_Log(ADS.AD_ADOP_REWARD,"onCloseAd");
                    mReward.loadClosed();
                }

                @Override
                public void onClickAd() {
                    LogUtil.write_Log(ADS.AD_ADOP_REWARD, "onClickAd");
                    mReward.loadClicked();
                }

                @Override
                public void onShowAd() {
                    LogUtil.write_Log(ADS.AD_ADOP_REWARD, "onShowAd");
                    mReward.showAd();
                }

                @Override
                public void onSkippedAd() {
                    LogUtil.write_Log(ADS.AD_ADOP_REWARD, "onSkippedAd");
                    mReward.loadSkipped();
                }
            });
            mAdopReward.loadAd();
        } catch (Exception e ) {
            LogUtil.write_Log(ADS.AD_ADOP_REWARD,"Exception loadReward : " + e.getMessage());
            // The catch reports the failure but still falls through to return the network key, so
            // the caller gets the same value on success and failure.
            mReward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
            e.printStackTrace();
        }
        return ADS.AD_ADOP_REWARD;
    }


    public void onResume() {
        mAdopReward.onResume();
    }


    public void onPause() {
        mAdopReward.onPause();
    }

    public void Show() {
        LogUtil.write_Log(ADS.AD_ADOP_REWARD,"reward AD loaded.");
        // The ARPM label is recorded right after the show request, using the entry stored by
        // loadReward.
        mAdopReward.show();

        mReward.mArpmLabel.labelInReward(mLabelEntry,mReward,ADS.AD_ADOP_REWARD);
    }
}
