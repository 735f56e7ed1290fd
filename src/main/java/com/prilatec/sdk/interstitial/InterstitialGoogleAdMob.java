/*
 * Loads and shows an AdMob interstitial for BaseInterstitial. loadInterstitial stores the caller's
 * objects, applies process-wide MobileAds settings (muting, test devices, child-directed tagging),
 * builds a request that is personalized or not depending on consent, and starts the load. The
 * shared interstitialListener then reports the outcome through nSuccessCode, show()/loadAd(),
 * loadFailed() or loadClose(). Show() displays the ad only once it has finished loading.
 */
package com.prilatec.sdk.interstitial;

import android.os.Bundle;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.consent.ConsentUtil;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.Arrays;
import java.util.List;

public class InterstitialGoogleAdMob {

    private InterstitialAd GoogleInterstitial = null;
    private AdEntry adEntry = null;
    private AdOption adOpt = null;
    private ARPMEntry mLabelEntry;
    private BaseInterstitial mInterstitial;

    // Interstitial Listener.
    private AdListener interstitialListener = new AdListener() {

        @Override
        public void onAdLoaded() {
            LogUtil.write_Log(ADS.AD_GOOGLE_ADMOB, "interstitial AD loaded.");

            mInterstitial.nSuccessCode = ADS.AD_GOOGLE_ADMOB;

            // A direct option shows the ad as soon as it loads; otherwise loadAd() tells
            // BaseInterstitial the ad is ready and waiting.
            if (adOpt.isDirect()) {
                mInterstitial.show();
            } else {
                mInterstitial.loadAd();
            }
        }

        @Override
        public void onAdOpened() {
            LogUtil.write_Log(ADS.AD_GOOGLE_ADMOB, "onAdOpened");
        }

        @Override
        public void onAdFailedToLoad(LoadAdError e) {
            LogUtil.write_Log(ADS.AD_GOOGLE_ADMOB, "onAdFailedToLoad : " + e.getCode());
            // Only this code maps to the no-fill log type; any other AdMob error code, whatever
            // its cause, is reported as TYPE_FAIL.
            if (e.getCode() == 3) { // No Fill
                mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
            } else { // Admob Error
                mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            LogUtil.write_Log(ADS.AD_GOOGLE_ADMOB, "onAdClosed");
            // Closing the ad is passed to BaseInterstitial through loadClose(), the same path the
            // other adapters use.
            mInterstitial.loadClose();
        }

        @Override
        public void onAdLeftApplication() {
            LogUtil.write_Log(ADS.AD_GOOGLE_ADMOB, "onAdLeftApplication");
        }
    };

    public String loadInterstitial(BaseInterstitial mInterstitial, AdEntry adEntry, AdOption adOpt,
            ARPMEntry mLabelEntry) {

        try {
            this.mInterstitial = mInterstitial;
            this.adOpt = adOpt;
            this.adEntry = adEntry;
            this.mLabelEntry = mLabelEntry;
            // Muting is a process-wide MobileAds setting, so it is applied only when the option
            // asks for it and is not turned off again for later unmuted loads.
            if (adOpt.isMute()) {
                MobileAds.initialize(mInterstitial.getContext());
                MobileAds.setAppMuted(true);
            }
            GoogleInterstitial = new InterstitialAd(mInterstitial.getContext());
            GoogleInterstitial.setAdUnitId(adEntry.getAdcode());

            RequestConfiguration adSettings = new RequestConfiguration.Builder().build();
            // The test device id is a single string, so the list given to the builder holds
            // exactly one entry; an empty string leaves test devices unset.
            if (!Common.getGgTestDeviceid().isEmpty()) {
                List<String> testDeviceIds = Arrays.asList(Common.getGgTestDeviceid());
                adSettings = adSettings.toBuilder().setTestDeviceIds(testDeviceIds).build();
            }

            // setRequestConfiguration is global to MobileAds, so either branch replaces the
            // configuration for every later request, including any child-directed tag set by an
            // earlier load.
            if (this.adOpt.isChildDirected()) {
                MobileAds.setRequestConfiguration(adSettings.toBuilder().setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build());
            } else {
                MobileAds.setRequestConfiguration(adSettings);
            }

            AdRequest mAdRequest;
            Bundle bundle;

            bundle = new Bundle();
            // When ConsentUtil.setGoogleGdpr returns false, the request carries the npa=1 extra
            // for the AdMob adapter, which asks for non-personalized ads; when it returns true a
            // plain request is built.
            if (ConsentUtil.setGoogleGdpr(mInterstitial.getContext())) {
                mAdRequest = new AdRequest.Builder().build();
            } else {
                bundle.putString("npa", "1");
                mAdRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();
            }

            GoogleInterstitial.loadAd(mAdRequest);
            // The load outcome reaches BaseInterstitial only through this listener's callbacks.
            GoogleInterstitial.setAdListener(interstitialListener);
        } catch (Exception exp) {
            LogUtil.write_Log(ADS.AD_GOOGLE_ADMOB, "Exception loadInterstitial : " + exp.getMessage());
            this.mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }
        // The AdMob code is returned whether the load started or threw, so the real result arrives
        // only through the listener.
        return ADS.AD_GOOGLE_ADMOB;
    }

    public void Show() {
        // Nothing happens when the ad has not loaded or failed to load, so showAd() and the label
        // run only after a real show.
        if (GoogleInterstitial != null && GoogleInterstitial.isLoaded()) {
            GoogleInterstitial.show();
            mInterstitial.showAd();
            // Label start.
            mInterstitial.mArpmLabel.labelInInterstitial(mLabelEntry, mInterstitial, ADS.AD_GOOGLE_ADMOB);
        }
    }
}
