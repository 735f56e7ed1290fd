/*
 * Adapter that loads a Cauly interstitial for a BaseInterstitial. It builds the ad info from the
 * entry's ad code, with age and gender set to "all", the GDPR consent flag taken from Consent and
 * the child-directed flag taken from AdOption, then requests an ad on the current activity. Only
 * chargeable ads count as success. Free ads are reported as fail, request failures as no-fill, and
 * closing the ad as close.
 */
package com.prilatec.sdk.interstitial;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyInterstitialAd;
import com.fsn.cauly.CaulyInterstitialAdListener;

public class InterstitialCauly {
    private BaseInterstitial mInterstitial;
    private AdEntry adEntry = null;
    private CaulyInterstitialAd CaulyInterstitial;
    private ARPMEntry mLabelEntry;
    private AdOption adOpt = null;

    /**
     * The listener is created with the object but reads mInterstitial and adOpt only when
     * callbacks fire; loadInterstitial sets both before it issues the request.
     */
    CaulyInterstitialAdListener InterstitialListener = new CaulyInterstitialAdListener() {
        // AD가 수신될 때 호출된다.
        public void onReceiveInterstitialAd(CaulyInterstitialAd caulyInterstitialAd, boolean isChargableAd){
            // 수신된 AD가 정상광고일 경우.
            if(isChargableAd) {
                LogUtil.write_Log(ADS.AD_CAULY, "normal interstitial AD received.");
                // Replaces the stored ad with the instance this callback delivers, which is the
                // one Show later displays.
                CaulyInterstitial = caulyInterstitialAd;
                // Uniqueid Setting
                mInterstitial.nSuccessCode = ADS.AD_CAULY;
                if (adOpt.isDirect()) {
                    mInterstitial.show();
                } else {
                    mInterstitial.loadAd();
                }
            }
            // free 광고일 경우 실패로 처리한다.
            else {
                LogUtil.write_Log(ADS.AD_CAULY, "free interstitial AD received.");
                // nSuccessCode is left unset for free ads.
                mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
            }
        }

        // 전면 광고가 화면에서 사라지면 호출된다.
        public void onClosedInterstitialAd(CaulyInterstitialAd caulyInterstitialAd){
            LogUtil.write_Log(ADS.AD_CAULY, "onClosedInterstitialAd");
            mInterstitial.loadClose();
        }

        // 전면 광고가 클릭 후 AppStore로 이동시 호출된다.
        public void onLeaveInterstitialAd(CaulyInterstitialAd caulyInterstitialAd){
            LogUtil.write_Log(ADS.AD_CAULY, "onLeaveInterstitialAd");
        }

        // AD 요청이 실패 했을 때 호출된다.
        public void onFailedToReceiveInterstitialAd(CaulyInterstitialAd caulyInterstitialAd, int errorCode, String errorMsg){
            LogUtil.write_Log(ADS.AD_CAULY, "onFailedToReceiveInterstitialAd");
            // Every request failure is reported as no-fill whatever errorCode is, while a free ad
            // is reported as fail.
            mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
        }
    };

    /**
     * Returns ADS.AD_CAULY whether or not the request was issued; results arrive through
     * InterstitialListener.
     */
    public String loadInterstitial(BaseInterstitial interstitial, AdEntry adEntry, AdOption adOpt, ARPMEntry mLabelEntry) {
        mInterstitial = interstitial;
        this.adOpt = adOpt;
        this.adEntry = adEntry;
        this.mLabelEntry = mLabelEntry;

        try {
            CaulyAdInfoBuilder builder = new CaulyAdInfoBuilder(adEntry.getAdcode());
            builder.age("all");
            builder.gender("all");

            // Consent is read from the interstitial's context, and isInfoUse supplies the GDPR
            // consent flag passed to the builder.
            Consent consent = new Consent(mInterstitial.getContext());
            final boolean GDPR = consent.isInfoUse();
            builder.gdprConsentAvailable(GDPR);

            final boolean isTFCD = adOpt.isChildDirected();

            builder.tagForChildDirectedTreatment(isTFCD);

            CaulyInterstitial = new CaulyInterstitialAd();
            CaulyInterstitial.setAdInfo(builder.build());
            CaulyInterstitial.setInterstialAdListener(InterstitialListener);
            // The request is made against the current activity rather than the plain context used
            // for Consent.
            CaulyInterstitial.requestInterstitialAd(interstitial.getCurrentActivity());

        } catch (Exception ex) {
            LogUtil.write_Log(ADS.AD_CAULY, "Exception loadInterstitial : " + ex.getMessage());
            // Any exception while building or requesting is reported as fail.
            mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }

        return ADS.AD_CAULY;
    }

    public void Show() {
        // CaulyInterstitial is assigned before the request is sent, so this check passes after any
        // load that got that far, even if no ad was received.
        if (CaulyInterstitial != null) {
            CaulyInterstitial.show();
            mInterstitial.showAd();
            mInterstitial.mArpmLabel.labelInInterstitial(mLabelEntry, mInterstitial, ADS.AD_CAULY);
        }
    }
}
