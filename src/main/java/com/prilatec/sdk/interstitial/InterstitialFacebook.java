/*
 * Adapter that loads a Facebook Audience Network interstitial for a BaseInterstitial.
 * loadInterstitial initialises the SDK, sets mixed-audience mode from the child-directed option,
 * creates the ad for the entry's ad code and loads it with the shared listener. The listener
 * reports a load as success (showing at once when isDirect), error 1001 as no-fill, other errors
 * as fail, and dismissal as close.
 */
package com.prilatec.sdk.interstitial;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class InterstitialFacebook {
    private com.facebook.ads.InterstitialAd facebookInterstitial;
    private BaseInterstitial mInterstitial;
    private ARPMEntry mLabelEntry;
    private AdOption adOpt = null;

    public String loadInterstitial(BaseInterstitial interstitial, AdEntry adEntry, AdOption adOpt, ARPMEntry mLabelEntry) {
        mInterstitial = interstitial;
        this.adOpt = adOpt;
        this.mLabelEntry = mLabelEntry;

        try {
            // Initialisation is called on every load, not only the first.
            AudienceNetworkAds.initialize(interstitial.getContext());

            final boolean isActIn = adOpt.isChildDirected();
            // The child-directed option is passed as the mixed-audience setting.
            AdSettings.setMixedAudience(isActIn);

            // Uses the entry's ad code as the placement id; the AdEntry itself is not stored.
            facebookInterstitial = new com.facebook.ads.InterstitialAd(interstitial.getContext(), adEntry.getAdcode());

            InterstitialAd.InterstitialAdLoadConfigBuilder config = facebookInterstitial.buildLoadAdConfig();
            config.withAdListener(listener);

            facebookInterstitial.loadAd(config.build());
        } catch (Exception ex) {
            LogUtil.write_Log(ADS.AD_FACEBOOK, "Exception loadInterstitial : " + ex.getMessage());
            mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }

        // Returns ADS.AD_FACEBOOK even when loading threw; results arrive through the listener.
        return ADS.AD_FACEBOOK;
    }

    /**
     * The null check only guards against a load that never created the ad; it does not check
     * whether an ad has loaded.
     */
    public void Show() {
        if (facebookInterstitial != null) {
            facebookInterstitial.show();
            mInterstitial.showAd();
            mInterstitial.mArpmLabel.labelInInterstitial(mLabelEntry, mInterstitial, ADS.AD_FACEBOOK);
        }
    }

    /**
     * Although it is declared below the methods, this field is initialised when the object is
     * constructed, so it is already set when loadInterstitial passes it to the config.
     */
    InterstitialAdListener listener = new InterstitialAdListener() {

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            LogUtil.write_Log(ADS.AD_FACEBOOK, "Facebook Interstitial Displayed");
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            LogUtil.write_Log(ADS.AD_FACEBOOK, "Facebook Interstitial Dismissed");
            mInterstitial.loadClose();
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            LogUtil.write_Log(ADS.AD_FACEBOOK, "onError : " + adError.getErrorMessage());
            // Error code 1001 is reported as no-fill, and any other code as a plain failure.
            if (adError.getErrorCode() == 1001) {
                mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
            } else {
                mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            LogUtil.write_Log(ADS.AD_FACEBOOK, "interstitial AD loaded.");
            // Uniqueid Setting
            mInterstitial.nSuccessCode = ADS.AD_FACEBOOK;
            if (adOpt.isDirect()) {
                mInterstitial.show();
            } else {
                mInterstitial.loadAd();
            }
        }

        // Clicks and impressions are ignored; only load, error and dismiss events reach
        // BaseInterstitial.
        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    };
}
