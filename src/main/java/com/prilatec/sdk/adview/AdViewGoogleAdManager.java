/*
 * Loads one Google Ad Manager banner into a BaseAdView host. loadAdview sizes a PublisherAdView
 * from the entry and sets the global request configuration for test devices and child-directed
 * treatment. It then picks a personalized or non-personalized request from consent and starts the
 * load. The listener adds the centered view on success, maps failures to no-fill or failure,
 * reports leaving the app as a click and closing as close. The lifecycle methods forward to the
 * view.
 */
package com.prilatec.sdk.adview;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.consent.ConsentUtil;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.Arrays;
import java.util.List;

public class AdViewGoogleAdManager {

  private PublisherAdView GoogleAdView = null;
  private AdEntry adEntry;
  private BaseAdView mAdview;
  private ARPMEntry mLabelEntry;

  public View loadAdview(BaseAdView view, AdEntry adEntry, ARPMEntry labelEntry) {
    mAdview = view;
    mLabelEntry = labelEntry;
    this.adEntry = adEntry;

    try {
      LogUtil.write_Log(ADS.AD_GOOGLE_ADMANAGER, "Adcode : " + adEntry.getAdcode());
      GoogleAdView = new PublisherAdView(mAdview.getContext());
      GoogleAdView.setAdUnitId(adEntry.getAdcode());
      // Any size string other than the two matched falls back to the standard BANNER; a null size
      // throws and is reported as TYPE_FAIL.
      if (adEntry.getbSize().equals("320x100")) {
        GoogleAdView.setAdSizes(AdSize.LARGE_BANNER);
      } else if (adEntry.getbSize().equals("300x250")) {
        GoogleAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
      } else {
        GoogleAdView.setAdSizes(AdSize.BANNER);
      }
      GoogleAdView.setAdListener(AdViewListener);

      RequestConfiguration configuration = new RequestConfiguration.Builder().build();
      // The test device id is one configured string, wrapped into a single-element list; an empty
      // string means no test devices are set.
      if (!Common.getGgTestDeviceid().isEmpty()) {
        List<String> testDeviceIds = Arrays.asList(Common.getGgTestDeviceid());
        configuration = configuration.toBuilder().setTestDeviceIds(testDeviceIds).build();
      }
      if (mAdview.adOpt.isChildDirected()) {
        configuration = configuration.toBuilder().setTagForChildDirectedTreatment(
            RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build();
      }

      // MobileAds holds this configuration for the whole app, so it also applies to later requests
      // from other ad views.
      MobileAds.setRequestConfiguration(configuration);

      Bundle extras = new Bundle();
      PublisherAdRequest adRequest;
      // When consent does not allow personalized ads, the AdMob adapter receives npa=1, so the
      // request asks for non-personalized ads.
      boolean isBool = ConsentUtil.setGoogleGdpr(mAdview.getContext());
      if (isBool) {
        adRequest = new PublisherAdRequest.Builder().build();
      } else {
        extras.putString("npa", "1");
        adRequest = new PublisherAdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class,
            extras).build();
      }

      GoogleAdView.loadAd(adRequest);

    } catch (Exception e) {
      LogUtil.write_Log(ADS.AD_GOOGLE_ADMANAGER,
          "Exception loadAdview : " + e.getMessage());
      mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), this.adEntry);
    }

    // Returned before the load completes; onAdLoaded is what places it in the host.
    return GoogleAdView;
  }

  public void onPause() {
    if (GoogleAdView != null) {
      GoogleAdView.pause();
    }
  }

  public void onResume() {
    if (GoogleAdView != null) {
      GoogleAdView.resume();
    }
  }

  public void onDestroy() {
    if (GoogleAdView != null) {
      GoogleAdView.destroy();
    }
  }

  /**
   * As a field initializer, the listener reads mAdview, adEntry and GoogleAdView only when a
   * callback fires, so it uses whatever loadAdview last stored.
   */
  private AdListener AdViewListener = new AdListener() {

    public void onAdLoaded() {
      LogUtil.write_Log(ADS.AD_GOOGLE_ADMANAGER, "banner AD loaded.");
      mAdview.addView(mAdview.setPlaceCenter(GoogleAdView, adEntry));
      // The host background is made transparent once an ad is shown.
      mAdview.setBackgroundColor(Color.TRANSPARENT);
      mAdview.loadSuccess(adEntry);
      mAdview.mArpmLabel.labelInBanner(mLabelEntry, mAdview,
          ADS.AD_GOOGLE_ADMANAGER);
    }

    public void onAdFailedToLoad(LoadAdError errorCode) {
      String message = "";
      // Codes not listed leave the message empty, so only the number identifies them in the log.
      switch (errorCode.getCode()) {
        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
          message = "Internal error ";
          break;
        case AdRequest.ERROR_CODE_INVALID_REQUEST:
          message = "Invalid request ";
          break;
        case AdRequest.ERROR_CODE_NETWORK_ERROR:
          message = "Network Error ";
          break;
        case AdRequest.ERROR_CODE_NO_FILL:
          message = "No fill ";
          break;
      }
      LogUtil.write_Log(ADS.AD_GOOGLE_ADMANAGER,
          "onAdFailedToLoad : " + message + errorCode.getCode());

      if (mAdview != null) {
        if (AdRequest.ERROR_CODE_NO_FILL == errorCode.getCode()) {
          mAdview.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
        } else {
          mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
      }
    }

    public void onAdOpened() {
      LogUtil.write_Log(ADS.AD_GOOGLE_ADMANAGER, "onAdOpened");
    }

    // Leaving the application is the only click signal this listener reports to the host.
    public void onAdLeftApplication() {
      LogUtil.write_Log(ADS.AD_GOOGLE_ADMANAGER, "onAdLeftApplication");
      if (mAdview != null) {
        mAdview.loadClicked(adEntry);
      }
    }

    public void onAdClosed() {
      LogUtil.write_Log(ADS.AD_GOOGLE_ADMANAGER, "onAdClosed");
      if (mAdview != null) {
        mAdview.loadClose();
      }
    }
  };

}
