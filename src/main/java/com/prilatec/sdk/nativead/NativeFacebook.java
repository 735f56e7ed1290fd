/*
 * Loads a Facebook Audience Network native ad into views supplied by a BaseNativeAd and reports
 * the outcome back to it. loadNativeAd stores the views, attaches the inner container to the
 * Facebook layout, initializes the SDK and starts a load that reports to the shared listener. On
 * success the listener fills title, body, call to action, icon and media, registers views for
 * clicks, applies a label and calls loadSuccess. On error it hides the choices container and the
 * button, then reports no-fill or fail. The listener reads fields that loadNativeAd sets, so
 * loadNativeAd must run before any callback.
 */
package com.prilatec.sdk.nativead;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

public class NativeFacebook {

	/**
	 * Holds the current ad; it is null before the first load and after nativeOnDestroy. onAdLoaded
	 * compares it against the ad it receives.
	 */
	private NativeAd  facebookNativeAd 	= null;
	private BaseNativeAd mNativeAd;
	/**
	 * Taken from mCustomAdLayout during loadNativeAd, then passed to AdOptionsView as its parent
	 * layout.
	 */
	private NativeAdLayout mNativeAdLayout;
	private CustomNativeAdLayout mCustomAdLayout;

	private CustomNativeIconView mIconImage;
	private TextView mTitleText;
	private TextView mBodyText;
	private CustomNativeImageView mCustomView;
	private ViewGroup mAdChoicesContainer;
	private Button mAdCallToAction;

	/**
	 * Passed to the label helper once a load succeeds.
	 */
	private ARPMEntry mLabelEntry;


	/**
	 * One listener object serves every load, so its callbacks act on whatever views the most
	 * recent loadNativeAd stored.
	 */
	private NativeAdListener listener = new NativeAdListener() {
		@Override
		public void onMediaDownloaded(Ad ad) {
			LogUtil.write_Log(ADS.AD_FACEBOOK, "Facebook Native ad finished downloading all assets.");
		}

		@Override
		public void onError(Ad ad, AdError adError) {
			LogUtil.write_Log(ADS.AD_FACEBOOK, "onError : " + adError.getErrorMessage());
			mAdChoicesContainer.setVisibility(View.INVISIBLE);
			mAdCallToAction.setVisibility(View.INVISIBLE);
			// NO_FILL maps to TYPE_NOFILL; every other error code is reported as TYPE_FAIL.
			if(adError.getErrorCode() == AdError.NO_FILL_ERROR_CODE){
				mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
			} else {
				mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
			}
		}

		@Override public void onAdLoaded(Ad ad)
		{
			// Clears any earlier view registration before this callback registers the new set
			// below.
			if(facebookNativeAd != null) {
				facebookNativeAd.unregisterView();
			}
			// After nativeOnDestroy the field is null, so a late callback for the destroyed ad
			// returns here without touching the views.
			if (facebookNativeAd == null || facebookNativeAd != ad) {
				return;
			}

			LogUtil.write_Log(ADS.AD_FACEBOOK, "native AD loaded.");

			mAdChoicesContainer.setVisibility(View.VISIBLE);
			// The button is shown only when the ad supplies a call to action.
			if(facebookNativeAd.hasCallToAction()){
				mAdCallToAction.setVisibility(View.VISIBLE);
			}else{
				mAdCallToAction.setVisibility(View.INVISIBLE);
			}
			mTitleText.setText(facebookNativeAd.getAdvertiserName());
			mBodyText.setText(facebookNativeAd.getAdBodyText());
			mAdCallToAction.setText(facebookNativeAd.getAdCallToAction());

			mIconImage.init(ADS.AD_FACEBOOK);
			MediaView iconView = mIconImage.getFacebookIconView();

			mCustomView.setVisibility(View.VISIBLE);
			mCustomView.init(ADS.AD_FACEBOOK);
			MediaView nativeAdMedia = mCustomView.getFacebookMediaView();
			// Built with the Facebook layout set in loadNativeAd, so that layout must already
			// exist when the ad arrives.
			AdOptionsView adOptionsView = new AdOptionsView(mNativeAd.getContext(),facebookNativeAd,mNativeAdLayout);
			mAdChoicesContainer.addView(adOptionsView);
			// Only the title and the button are passed as clickable; the body text is not.
			List<View> clickableViews = new ArrayList<>();
			clickableViews.add(mTitleText);
			clickableViews.add(mAdCallToAction);
			// Binds the Facebook layout, media view and icon view to the ad, so the SDK draws the
			// media and handles clicks on the listed views.
			facebookNativeAd.registerViewForInteraction(mCustomAdLayout.getFacebookLayout(), nativeAdMedia, iconView, clickableViews);

			mNativeAd.mArpmLabel.labelInNative(mLabelEntry, mCustomView, ADS.AD_FACEBOOK);

			// Success is reported only after registration and labelling are done.
			mNativeAd.loadSuccess();
		}

		@Override public void onAdClicked(Ad ad)
		{
			LogUtil.write_Log(ADS.AD_FACEBOOK, "onAdClicked : ");
			// Passes the network id so BaseNativeAd can tell which network the click came from.
			mNativeAd.onClicked(ADS.AD_FACEBOOK);
		}
		@Override	public void onLoggingImpression(Ad ad) {}
	};

	/**
	 * Stores the views for the listener, then sets up the SDK and starts an asynchronous load. Any
	 * exception during setup is logged and reported as TYPE_FAIL. Otherwise the result arrives
	 * later through listener.
	 */
	public void loadNativeAd(final BaseNativeAd mNativeAdin, AdEntry adListEntry, CustomNativeAdLayout mCustomAdLayoutin, CustomNativeIconView mIconImagein, TextView mTitleTextin, TextView mBodyTextin, CustomNativeImageView mCustomViewin, ViewGroup mAdChoicesContainerin, Button mAdCallToActionin, ARPMEntry label) {
		this.mNativeAd = mNativeAdin;
		this.mLabelEntry = label;
		this.mCustomAdLayout = mCustomAdLayoutin;
		this.mIconImage = mIconImagein;
		this.mTitleText = mTitleTextin;
		this.mBodyText = mBodyTextin;
		this.mCustomView = mCustomViewin;
		this.mAdChoicesContainer = mAdChoicesContainerin;
		this.mAdCallToAction = mAdCallToActionin;

		try {
			// Prepares the container for Facebook before its Facebook layout is fetched and the
			// inner container is added to it.
			mCustomAdLayout.init(ADS.AD_FACEBOOK);
			mNativeAdLayout = mCustomAdLayout.getFacebookLayout();
			mNativeAdLayout.addView(mNativeAd.getNativeAdInnerContainer());
			AudienceNetworkAds.initialize(mNativeAdin.getContext());

			// Sets the child-directed option as the mixed-audience flag before the ad object is
			// created or loaded.
			AdSettings.setMixedAudience(mNativeAdin.adOpt.isChildDirected());

			// The NativeAd is reused across calls. The ad code is read only when none exists, so a
			// new adListEntry has no effect until nativeOnDestroy clears the field.
			if (facebookNativeAd == null) {
				facebookNativeAd = new NativeAd(mNativeAdin.getContext(), adListEntry.getAdcode());
			}
			NativeAdBase.NativeAdLoadConfigBuilder loadConfigBuilder = facebookNativeAd.buildLoadAdConfig();
			loadConfigBuilder.withAdListener(listener);
			facebookNativeAd.loadAd(loadConfigBuilder.build());
		} catch (Exception e) {
			LogUtil.write_Log(ADS.AD_FACEBOOK, "Exception loadNativeAd : " + e.getMessage());
			this.mNativeAd.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
		}
	}

	/**
	 * Destroys and drops the ad. The next loadNativeAd then creates a new NativeAd with that
	 * call's ad code.
	 */
	public void nativeOnDestroy() {
		if (facebookNativeAd != null) {
			facebookNativeAd.destroy();
			facebookNativeAd.unregisterView();
			facebookNativeAd = null;
		}
	}

}
