/*
 * Adapter that loads a Google Ad Manager PublisherInterstitialAd for a BaseInterstitial.
 * loadInterstitial applies the mute option, test device ids and the child-directed tag to the
 * global Mobile Ads request configuration, then builds a request. That request gets an "npa" = "1"
 * extras bundle when ConsentUtil.setGoogleGdpr returns false. The listener reports a load as
 * success, error code 3 as no-fill, other errors as fail, and closing as close. Show displays the
 * ad only when isLoaded is true.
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
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.util.Arrays;
import java.util.List;

public class InterstitialGoogleAdManager {

    private PublisherInterstitialAd GoogleInterstitial = null;
    private BaseInterstitial mInterstitial;
    private AdEntry adEntry = null;
    private ARPMEntry mLabelEntry;
    private AdOption adOpt = null;

    /**
     * Shared by every load this adapter makes; it reads mInterstitial and adOpt as they stand when
     * each event fires.
     */
    private AdListener interstitialListener = new AdListener() {

        @Override
        public void onAdLoaded() {
            LogUtil.write_Log(ADS.AD_GOOGLE_ADMANAGER, "interstitial AD loaded.");
            // Uniqueid Setting
            mInterstitial.nSuccessCode = ADS.AD_GOOGLE_ADMANAGER;
            if (adOpt.isDirect()) {
                mInterstitial.show();
            } else {
                mInterstitial.loadAd();
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            LogUtil.write_Log(ADS.AD_GOOGLE_ADMANAGER, "onAdFailedToLoad : " + loadAdError.getCode());
            // Error code 3 is reported as no-fill, and every other code as a plain failure.
            if(3 == loadAdError.getCode()) {
                mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
            } else {
                mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
            }
            
        }

        @Override
        public void onAdOpened() {
            LogUtil.write_Log(ADS.AD_GOOGLE_ADMANAGER, "onAdOpened");
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            LogUtil.write_Log(ADS.AD_GOOGLE_ADMANAGER, "onAdClosed");
            mInterstitial.loadClose();
        }

        @Override
        public void onAdLeftApplication() {
            LogUtil.write_Log(ADS.AD_GOOGLE_ADMANAGER, "onAdLeftApplication");
        }
    };

    /**
     * Returns ADS.AD_GOOGLE_ADMANAGER even when setup threw; the load result reaches
     * BaseInterstitial only through interstitialListener.
     */
    public String loadInterstitial(BaseInterstitial interstitial, AdEntry adEntry, AdOption adOpt, ARPMEntry mLabelEntry) {
        try {
            mInterstitial = interstitial;
            this.adOpt = adOpt;
            this.adEntry = adEntry;
            this.mLabelEntry = mLabelEntry;

            //mute
            if (adOpt.isMute()) {
                // MobileAds is initialised here only on the mute path; setAppMuted applies
                // app-wide, not just to this ad.
                MobileAds.initialize(interstitial.getContext());
                MobileAds.setAppMuted(true);
            }

            RequestConfiguration configuration = new RequestConfiguration.Builder().build();
            // An empty test id string means no test devices; otherwise the single id becomes a
            // one-element list.
            if(!Common.getGgTestDeviceid().isEmpty()) {
                List<String> testDevices = Arrays.asList(Common.getGgTestDeviceid());
                configuration = configuration.toBuilder().setTestDeviceIds(testDevices).build();
            }

            //0 : false, 1: true
            if (adOpt.isChildDirected()) {
                // RequestConfiguration is immutable, so each change rebuilds it through toBuilder,
                // which keeps any test ids set above.
                configuration = configuration.toBuilder().setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build();
            }

            // The configuration is set globally, so it applies to every later Mobile Ads request
            // in the process.
            MobileAds.setRequestConfiguration(configuration);

            GoogleInterstitial = new PublisherInterstitialAd(interstitial.getContext());
            GoogleInterstitial.setAdUnitId(adEntry.getAdcode());

            PublisherAdRequest adRequest;
            Bundle extras = new Bundle();

            // When this returns true a plain request is sent; when it returns false the request
            // carries the AdMobAdapter extras bundle with "npa" set to "1".
            if (ConsentUtil.setGoogleGdpr(interstitial.getContext())) {
                adRequest = new PublisherAdRequest.Builder()
                        .build();
            } else {
                extras.putString("npa", "1");
                adRequest = new PublisherAdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            }

            GoogleInterstitial.loadAd(adRequest);

            GoogleInterstitial.setAdListener(interstitialListener);
        } catch (Exception ex) {
            LogUtil.write_Log(ADS.AD_GOOGLE_ADMANAGER, "Exception loadInterstitial : " + ex.getMessage());
            mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
        }

        return ADS.AD_GOOGLE_ADMANAGER;
    }

    public void Show() {
        if (GoogleInterstitial != null) {
            // If no ad has loaded the method only logs; showAd and the label are skipped and
            // BaseInterstitial is not notified.
            if (GoogleInterstitial.isLoaded()) {
                GoogleInterstitial.show();
                mInterstitial.showAd();
                mInterstitial.mArpmLabel.labelInInterstitial(mLabelEntry, mInterstitial, ADS.AD_GOOGLE_ADMANAGER);
            } else {
                LogUtil.write_Log(ADS.AD_GOOGLE_ADMANAGER, "Load Is Fail ");
            }
        }
    }
}
