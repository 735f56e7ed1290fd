package com.prilatec.sdk.adview;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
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
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.Arrays;
import java.util.List;

/**
 * Wraps one AdMob banner for the mediation view: builds it, forwards load, fail, close and click
 * events, and passes the pause, resume and destroy calls through.
 */
public class AdViewGoogleAdMob 
{
	private BaseAdView mAdview = null;					// Mediation Adview Instance
	private AdView	GoogleAdView = null;               	// Google Adview Instace 
	private AdEntry adEntry = null;						// Mediation AdEntry Instance 
	private ARPMEntry mLabelEntry = null;            	// ARPM Label Entry


	/* check selection of AdMob Adview */
	public View loadAdview(BaseAdView mediationAdView, final AdEntry admopAdEntry, ARPMEntry arpmEntry)
	{
		mAdview = mediationAdView;          // Save Mediation Adview instance
		adEntry = admopAdEntry;  
		mLabelEntry = arpmEntry;
		try
		{
			GoogleAdView = new AdView(mAdview.getContext());	// Create Google Adview instance
			GoogleAdView.setAdUnitId(adEntry.getAdcode());      // Set Ad Unit ID , AdCode
			// Only "320x100" and "300x250" get fixed sizes; any other size string falls through to
			// the adaptive banner from getAdSize().
			if(adEntry.getbSize().equals("320x100")){			
				GoogleAdView.setAdSize(AdSize.LARGE_BANNER);  // google 320x100 큰 배너
			}else if(adEntry.getbSize().equals("300x250")){
				GoogleAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);  // google 300x250 직사각형 배너
			}else{
				GoogleAdView.setAdSize(getAdSize());  // google adaptive banner
			}
			
			GoogleAdView.setAdListener(AdViewListener);         // Set Ad Listener
			
			// Starts from an empty configuration and adds options one at a time, because
			// toBuilder() copies what has already been set.
			RequestConfiguration requestConfiguration = new RequestConfiguration
		               .Builder()
		               .build();
	
			// Register test device
			if (!Common.getGgTestDeviceid().isEmpty()) {

				List<String> testDeviceId = Arrays.asList(Common.getGgTestDeviceid());
				requestConfiguration = requestConfiguration.toBuilder()
						.setTestDeviceIds(testDeviceId)
						.build();
			}
			//Admob TagForChildDirectedTreatment 
			if ( mAdview.adOpt.isChildDirected() ) { 
				requestConfiguration = requestConfiguration.toBuilder()
				.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
				.build();    
			}
		    // This configuration applies to every AdMob request in the process, not just this
		    // banner, so a later call replaces these settings.
		    MobileAds.setRequestConfiguration(requestConfiguration);

			// Request Banner AD 
			Bundle nonPersonalizedAds = new Bundle();
			AdRequest adRequest;

			// If setGoogleGdpr returns false, the request carries "npa" = "1" in the AdMob extras
			// bundle, which asks for non-personalized ads.
			if(ConsentUtil.setGoogleGdpr(mAdview.getContext())){
				adRequest = new AdRequest.Builder()
                .build();
			}else{
				nonPersonalizedAds.putString("npa", "1");
				adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, nonPersonalizedAds)
                .build();
			}
			
		
			GoogleAdView.loadAd(adRequest);     // Start to request banner AD 					
		
		}catch(Exception ex)
		{
			// If the AdView cannot be built or the request fails to start, the mediation view gets
			// a plain failure and the AdView may still be returned below.
			LogUtil.write_Log(ADS.AD_GOOGLE_ADMOB,"Exception loadAdview : " + ex.getMessage());
			mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName() ,	adEntry);
		}

		// The ad is added to mAdview only in onAdLoaded, so the caller receives the view before
		// any ad has been placed.
		return GoogleAdView;    // Return Google AD instance, it will be used in Mediation Adview 
	}

	/* Banner AD Listener */
	private AdListener AdViewListener = new AdListener(){
		@Override
		public void onAdLoaded() {              // Success to load Banner AD from server
			LogUtil.write_Log(ADS.AD_GOOGLE_ADMOB,"banner AD loaded. getWidth = "+ GoogleAdView.getAdSize().getWidth());
			LogUtil.write_Log(ADS.AD_GOOGLE_ADMOB,"banner AD loaded. getHeight = "+ GoogleAdView.getAdSize().getHeight());
			// The banner is added to the mediation view only after a successful load, so a failed
			// load leaves nothing on screen.
			mAdview.addView(mAdview.setPlaceCenter(GoogleAdView,adEntry));   // Add google AD instance in Mediation Adview View
			mAdview.setBackgroundColor(Color.TRANSPARENT);  // Set background :: Transparent

			mAdview.loadSuccess(adEntry);                    // Response of Success 
			mAdview.mArpmLabel.labelInBanner(mLabelEntry,mAdview,ADS.AD_GOOGLE_ADMOB);
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {   // Failed to load Banner AD from server		
			// An error code outside the four cases below leaves msg empty, so the log line shows
			// only the number.
			String msg = "";
			switch (errorCode)
			{
			case AdRequest.ERROR_CODE_INTERNAL_ERROR :
				msg = "Internal error ";
				break;
			case AdRequest.ERROR_CODE_INVALID_REQUEST :	     
				msg = "Invalid request ";
				break;
			case AdRequest.ERROR_CODE_NETWORK_ERROR :
				msg = "Network Error ";
				break;
			case AdRequest.ERROR_CODE_NO_FILL :
				msg = "No fill ";
				break;					    
			}

			LogUtil.write_Log(ADS.AD_GOOGLE_ADMOB,"onAdFailedToLoad : " + msg + errorCode);

			if (mAdview != null) 
			{
				// Only NO_FILL is reported as no-fill; every other code is reported as a general
				// failure.
				if (AdRequest.ERROR_CODE_NO_FILL == errorCode) {
					mAdview.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName() ,	adEntry);
				} else {
					mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName() ,	adEntry);
				}
			}
		}

		@Override
		public void onAdOpened() {     // Touch Mediation AD
			LogUtil.write_Log(ADS.AD_GOOGLE_ADMOB,"onAdOpened");
		}

		@Override
		public void onAdClosed() {     // Return focus caused by touch AD
			LogUtil.write_Log(ADS.AD_GOOGLE_ADMOB,"onAdClosed");
			if (mAdview != null) mAdview.loadClose() ;				
		}

		@Override
		public void onAdLeftApplication() {   // 앱 벗어날 때 
			LogUtil.write_Log(ADS.AD_GOOGLE_ADMOB,"onAdLeftApplication");
			// Leaving the app is the event counted as a click; onAdOpened only writes a log line.
			if (mAdview != null) mAdview.loadClicked(adEntry) ;			
		}
	};
	
	public void onPause()
	{
		if(GoogleAdView != null)
		{
			GoogleAdView.pause();
		}
	}
	
	public void onResume() {
		if(GoogleAdView != null) {
			GoogleAdView.resume();
		}
	}
	
	public void onDestroy() {
		if(GoogleAdView != null) {
			GoogleAdView.destroy();
		}
	}
	
	/**
	 * Gets Google banner ad size corresponding to the current orientation.
	 */
	private AdSize getAdSize() {
		// Determine the screen width (less decorations) to use for the ad width.
		Display display = mAdview.getCurrentActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = outMetrics.density;
		float widthPixels = outMetrics.widthPixels;
		// The parent's width is used when there is a parent that has been laid out; before layout
		// its width is 0, and the display's width is used.
		View adContainer = (View) mAdview.getParent();
		if (adContainer != null && adContainer.getWidth() > 0) {
			widthPixels = adContainer.getWidth();
			LogUtil.write_Log(ADS.AD_GOOGLE_ADMOB,"targetView widthPixels = " + widthPixels);
		}else {
			LogUtil.write_Log(ADS.AD_GOOGLE_ADMOB,"display widthPixels = " + widthPixels);
		}
		// Converts pixels to dp for the adaptive size. For example, 1080 px at density 3.0 gives
		// 360 dp.
		int adWidth = (int) (widthPixels / density);
		LogUtil.write_Log(ADS.AD_GOOGLE_ADMOB,"getAdSize = " + adWidth );
		LogUtil.write_Log(ADS.AD_GOOGLE_ADMOB,"getAdSize density = " + density );
		// Caps the adaptive width at 385 dp, so wide containers still get a banner no wider than
		// this.
		if(adWidth > 385) adWidth = 385;
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mAdview.getCurrentActivity(), adWidth);
	}

}
