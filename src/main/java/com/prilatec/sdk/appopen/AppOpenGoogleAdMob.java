/*
 * Loads one AdMob app open ad for a BaseAppOpen and later shows it, reporting each outcome back to
 * that owner. loadAppOpen stores the owner and options, sets the process-wide request
 * configuration, builds the request and starts the asynchronous load. The load callback either
 * keeps the ad and calls the owner's loadAd, or calls loadFailed so the owner can try its next
 * entry. Show must follow a successful load because it uses the kept ad, and its full screen
 * callback keeps the owner's isShowingAd flag in step with the ad on screen.
 */
package com.prilatec.sdk.appopen;

import android.os.Bundle;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.consent.ConsentUtil;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Arrays;
import java.util.List;

public class AppOpenGoogleAdMob {

	/**
	 * Set by the load callback and cleared on dismissal; Show reads it.
	 */
	private AppOpenAd appOpenAd = null;
	private AppOpenAd.AppOpenAdLoadCallback loadCallback;

	private BaseAppOpen mAppOpen;
	private AdEntry adEntry = null;
	private AdOption adOpt = null;
	private ARPMEntry mLabelEntry = null;

	public void loadAppOpen(final BaseAppOpen appOpen, final AdEntry adItem, final AdOption option, final ARPMEntry mArpmEntry) {
		try {
			mAppOpen = appOpen;
			adEntry = adItem;
			adOpt = option;
			mLabelEntry = mArpmEntry;

			/**
			 * Load Callback.
			 */
			loadCallback =
					new AppOpenAd.AppOpenAdLoadCallback() {
						@Override
						public void onAppOpenAdLoaded(AppOpenAd ad) {
							// The loaded ad is kept for Show(). Setting nSuccessCode is what lets
							// BaseAppOpen.show() route to this class.
							appOpenAd = ad;
							LogUtil.write_Log(ADS.AD_GOOGLE_ADMOB, "AppOpen onAppOpenAdLoaded");
							mAppOpen.nSuccessCode = ADS.AD_GOOGLE_ADMOB;
							mAppOpen.loadAd();
						}

						@Override
						public void onAppOpenAdFailedToLoad(LoadAdError adError) {
							// The error code picks the log type, so a no-fill answer is reported
							// apart from other failures; either way loadFailed moves the owner to
							// its next ad entry or, with none left, back to idle.
							LogUtil.write_Log(ADS.AD_GOOGLE_ADMOB, "AppOpen onAppOpenAdFailedToLoad");
							//fail to load
							if(adError.getCode() == AdRequest.ERROR_CODE_NO_FILL)
								mAppOpen.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
							else
								mAppOpen.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
						}
					};

			//testDevice
			RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
			// Test device ids apply only when one is configured; an empty string leaves the
			// default configuration.
			if(!Common.getGgTestDeviceid().isEmpty()) {
				List<String> testDeviceIds = Arrays.asList(Common.getGgTestDeviceid());
				requestConfiguration = requestConfiguration.toBuilder().setTestDeviceIds(testDeviceIds).build();
			}

			//ChildDirected
			if(adOpt.isChildDirected())
				requestConfiguration = requestConfiguration.toBuilder().setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).build();
			// The configuration is set on MobileAds globally, so it also holds for any AdMob
			// request made later in the process.
			MobileAds.setRequestConfiguration(requestConfiguration);

			//EEA
			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			Bundle extras = new Bundle();
			// When ConsentUtil.setGoogleGdpr returns false, the "npa" = "1" network extra asks
			// AdMob for non-personalized ads.
			if (!ConsentUtil.setGoogleGdpr(appOpen.getCurrentActivity().getApplicationContext())) {
				extras.putString("npa", "1");
				adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
			}

			//orientation
			int orientation = AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT; //default
			// Any orientation value other than the AdMob landscape constant falls back to
			// portrait.
			if (adOpt.getOrientation() == AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE)
				orientation = AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE;

			AppOpenAd.load(
					appOpen.getCurrentActivity(),
					adItem.getAdcode(),
					adRequestBuilder.build(),
					orientation,
					loadCallback);

		} catch (Exception ex) {
			// An exception during setup, such as a missing activity, is reported as an ordinary
			// load failure so the owner's fallback to the next entry still runs.
			LogUtil.write_Log(ADS.AD_GOOGLE_ADMOB, "Exception loadAppOpen : " + ex.getMessage());
			mAppOpen.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
		}
	}

	/**
	 * Expects an ad already loaded by loadAppOpen(). BaseAppOpen.show() calls this only when
	 * nSuccessCode names this network.
	 */
	public void Show(){
		LogUtil.write_Log(ADS.AD_GOOGLE_ADMOB, "AppOpen Show");

		FullScreenContentCallback fullScreenContentCallback =
			new FullScreenContentCallback() {
				@Override
				public void onAdShowedFullScreenContent() {
					LogUtil.write_Log(ADS.AD_GOOGLE_ADMOB, "AppOpen onAdShowedFullScreenContent");
					// Makes BaseAppOpen.show() return early while this ad is on screen.
					mAppOpen.isShowingAd = true;
				}

				@Override
				public void onAdDismissedFullScreenContent() {
					LogUtil.write_Log(ADS.AD_GOOGLE_ADMOB, "AppOpen onAdDismissedFullScreenContent");
					// Clearing both the ad and the flag lets the next show() pass its guard once a
					// new ad has loaded.
					appOpenAd = null;
					mAppOpen.isShowingAd = false;
					mAppOpen.loadClose();
				}

				@Override
				public void onAdFailedToShowFullScreenContent(AdError adError) {
					LogUtil.write_Log(ADS.AD_GOOGLE_ADMOB, "AppOpen onAdFailedToShowFullScreenContent");
					// The show was already reported, so the caller is told the ad is over.
					mAppOpen.loadClose();
				}
			};

		appOpenAd.show (mAppOpen.getCurrentActivity(), fullScreenContentCallback);

		// showAd runs as soon as the show is requested, not from onAdShowedFullScreenContent, and
		// returns the owner to idle so its next load fetches a fresh ad list.
		mAppOpen.showAd();
	}
}
