/*
 * Lets a reward placement be served by an interstitial. init builds a BaseInterstitial on the
 * reward's current activity with the passback ad info, and maps the interstitial's load, show,
 * fail and close events onto the owning BaseReward's callbacks. init must run before load or show,
 * since both use the interstitial it creates. load starts the ad immediately when the reward's
 * option is direct, and otherwise only loads it.
 */
package com.prilatec.sdk.reward;

import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.BaseInterstitial;
import com.prilatec.sdk.interstitial.InterstitialListener;

/**
 * Mediation을 통한 Reward 호출시 사용되는 클래스
 * BaseReward의 공통 변수를 받아와 Interstitial 호출 수행
 */
public class InterstitialBridge{
    //외부 Reward Class;
    BaseReward reward;
    //Interstitial
    BaseInterstitial interstitial;

    InterstitialBridge(BaseReward mReward){
        this.reward = mReward;
    }

    public void init(){
        interstitial = new BaseInterstitial(reward.getCurrentActivity());

        interstitial.setAdInfo(reward.adinfo.getPassback());
        interstitial.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onLoadAd() {
                LogUtil.write_Log("","InterstitialBridge onLoadAd");
                // Reports with the reward's own adinfo rather than the passback, so the reward
                // logs this load under its own entry.
                reward.loadAd(reward.adinfo);
            }

            @Override
            public void onShowAd() {
                LogUtil.write_Log("","InterstitialBridge onShowAd");
                reward.showAd();
            }

            @Override
            public void onFailedAd() {
                LogUtil.write_Log("","InterstitialBridge onFailedAd");
                reward.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), reward.adinfo);
            }

            @Override
            public void onCloseAd() {
                LogUtil.write_Log("","InterstitialBridge onCloseAd");
                // The interstitial has no reward event, so closing counts as completing the reward
                // and is then reported as a close, in that order.
                reward.loadCompleted();
                reward.loadClosed();
            }
        });

        interstitial.setMute(reward.adOpt.isMute());
    }

    public void load(){
        if( reward.adOpt.isDirect() ){
            interstitial.start();
        }else{
            interstitial.load();
        }
    }

    public void show() { interstitial.show(); }
}
