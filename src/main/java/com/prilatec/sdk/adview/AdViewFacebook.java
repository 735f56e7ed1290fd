/*
 * Loads one Facebook Audience Network banner for the mediation view and reports its result through
 * an AdListener. loadAdview only starts the load. The view is added, success reported and the
 * label placed later in onAdLoaded, while errors are sorted into no-fill or failure. The listener
 * reads the fields set in loadAdview, so they hold the entry of the latest call.
 */
package com.prilatec.sdk.adview;

import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;

/**
 * Wraps one Facebook Audience Network banner for the mediation view.
 */
public class AdViewFacebook {
	private BaseAdView mAdview = null;
	private AdView facebookAdView = null;
	private AdEntry adEntry = null;
	private ARPMEntry mLabelEntry = null;

	public View loadAdview(BaseAdView mediationAdView, AdEntry facebookAdEntry, ARPMEntry arpmEntry) {
		mAdview = mediationAdView;
		adEntry = facebookAdEntry;
		mLabelEntry = arpmEntry;
		try {
			// bSize "320x100" gives the 90-high banner and "300x250" the 250-high rectangle.
			// Anything else, empty included, gives the 50-high banner.
			AdSize size = AdSize.BANNER_HEIGHT_50;
			if (adEntry.getbSize().equals("320x100")) {
				size = AdSize.BANNER_HEIGHT_90;
			} else if (adEntry.getbSize().equals("300x250")) {
				size = AdSize.RECTANGLE_HEIGHT_250;
			}
			// Destroys the banner of any earlier call first, so one instance holds at most one
			// live banner.
			onDestroy();
			facebookAdView = new AdView(mAdview.getContext(), adEntry.getAdcode(), size);
			facebookAdView.loadAd(facebookAdView.buildLoadAdConfig().withAdListener(listener).build());
		} catch (Exception e) {
			LogUtil.write_Log(ADS.AD_FACEBOOK, "Exception loadAdview : " + e.getMessage());
			mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
		}
		// Null when the AdView constructor threw, since onDestroy has cleared the field.
		return facebookAdView;
	}

	private final AdListener listener = new AdListener() {
		@Override
		public void onAdLoaded(Ad ad) {
			mAdview.addView(mAdview.setPlaceCenter(facebookAdView, adEntry));
			mAdview.loadSuccess(adEntry);
			// The label is added after the banner, so it is drawn on top of it in the layout.
			mAdview.mArpmLabel.labelInBanner(mLabelEntry, mAdview, ADS.AD_FACEBOOK);
		}

		@Override
		public void onError(Ad ad, AdError adError) {
			LogUtil.write_Log(ADS.AD_FACEBOOK, "onError : " + adError.getErrorMessage());
			// Only the no-fill code counts as no-fill; every other error is a failure.
			if (adError.getErrorCode() == AdError.NO_FILL_ERROR_CODE) {
				mAdview.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
			} else {
				mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
			}
		}

		@Override
		public void onAdClicked(Ad ad) {
			mAdview.loadClicked(adEntry);
		}

		@Override
		public void onLoggingImpression(Ad ad) {
		}
	};

	public void onDestroy() {
		if (facebookAdView != null) {
			facebookAdView.destroy();
			facebookAdView = null;
		}
	}
}
