/*
 * Adapter that drives the AdPie interstitial for a BaseInterstitial. loadInterstitial stores its
 * arguments, initialises the SDK with the entry's ad code if needed, and requests an ad for the
 * entry's pub id. Listener results go back to BaseInterstitial: a load sets nSuccessCode and then
 * either shows at once or reports loaded, failures report no-fill or fail, and dismissal reports
 * close. Show uses interstitialAd and mInterstitial, so it needs a prior loadInterstitial.
 */
package com.prilatec.sdk.interstitial;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.gomfactory.adpie.sdk.AdPieSDK;
import com.gomfactory.adpie.sdk.InterstitialAd;

public class InterstitialAdpie {
    private BaseInterstitial mInterstitial;
    private AdEntry adEntry = null;
    private ARPMEntry mLabelInfo = null;
    private InterstitialAd interstitialAd;
    private AdOption adOpt = null;


    /**
     * Returns ADS.AD_ADPIE whether the request started or threw; the real outcome arrives only
     * through the listener.
     */
    public String loadInterstitial(BaseInterstitial interstitial, AdEntry entry, AdOption adOpt, ARPMEntry mLabelInfo) {
        try {
            this.adOpt = adOpt;
            mInterstitial = interstitial;
            adEntry = entry;
            this.mLabelInfo = mLabelInfo;

            // The SDK singleton is initialised once; later calls with a different ad code keep the
            // earlier setup.
            if (!AdPieSDK.getInstance().isInitialized()) {
                AdPieSDK.getInstance().initialize(interstitial.getContext(), adEntry.getAdcode());
            }

            interstitialAd = new InterstitialAd(interstitial.getContext(), adEntry.getPubid());
            interstitialAd.setAdListener(new InterstitialAd.InterstitialAdListener() {
                @Override
                public void onAdLoaded() {
                    LogUtil.write_Log(ADS.AD_ADPIE, "onAdLoaded");
                    mInterstitial.nSuccessCode = ADS.AD_ADPIE;
                    // isDirect decides between showing the ad right away and only reporting it as
                    // loaded so the caller can show it later.
                    if (InterstitialAdpie.this.adOpt.isDirect()) {
                        mInterstitial.show();
                    } else {
                        mInterstitial.loadAd();
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    LogUtil.write_Log(ADS.AD_ADPIE, "onAdFailedToLoad : " + i);
                    // Error code 100 is reported as no-fill, and every other code as a plain
                    // failure.
                    if (i == 100) {
                        mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
                    } else {
                        mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
                    }
                }

                @Override
                public void onAdShown() {
                    LogUtil.write_Log(ADS.AD_ADPIE,"onAdShown");
                }

                @Override
                public void onAdClicked() {
                    LogUtil.write_Log(ADS.AD_ADPIE, "onAdClicked");
                }

                @Override
                public void onAdDismissed() {
                    LogUtil.write_Log(ADS.AD_ADPIE, "onAdDismissed");
                    mInterstitial.loadClose();
                }
            });
            interstitialAd.load();
        } catch (Exception ex) {
            LogUtil.write_Log(ADS.AD_ADPIE, "Exception load interstitial : " + ex.getMessage());
            // mInterstitial is assigned before anything in the try can throw, so this failure
            // report always has a target.
            mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }

        return ADS.AD_ADPIE;
    }

    /**
     * Shows the SDK ad, then tells BaseInterstitial it was shown and places the label; it does not
     * check whether an ad actually loaded.
     */
    public void Show() {
        interstitialAd.show();
        mInterstitial.showAd();
        mInterstitial.mArpmLabel.labelInInterstitial(mLabelInfo, mInterstitial, ADS.AD_ADPIE);
    }

}
