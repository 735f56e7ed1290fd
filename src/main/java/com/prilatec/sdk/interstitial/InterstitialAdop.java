/*
 * Runs an interstitial whose HTML arrives in the entry's adcode. loadInterstitial stores the
 * interstitial, entry and label, checks for content and marks the interstitial as loaded by this
 * network. Show then starts InterstitialAdopActivity with the code and reports the close when that
 * activity is destroyed. Show reads the fields set by loadInterstitial, so it must come after it.
 */
package com.prilatec.sdk.interstitial;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;

/**
 * The ADOP network's interstitial: the entry's adcode is the ad's HTML tag, shown full screen by
 * InterstitialAdopActivity; the activity's end is the ad's close.
 */
public class InterstitialAdop {
	private BaseInterstitial mInterstitial;
	private AdEntry adEntry;
	private ARPMEntry mLabelEntry;

	public String loadInterstitial(BaseInterstitial interstitial, AdEntry adEntry, AdOption adOpt, ARPMEntry mLabelEntry) {
		mInterstitial = interstitial;
		this.adEntry = adEntry;
		this.mLabelEntry = mLabelEntry;
		// An empty adcode is a no-fill and leaves nSuccessCode unchanged. The network id is
		// returned either way.
		if (adEntry.getAdcode().isEmpty()) {
			mInterstitial.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName());
		} else {
			mInterstitial.nSuccessCode = ADS.AD_ADOP;
			// With the direct option the ad is shown at once. Otherwise it goes through loadAd and
			// waits for a later show.
			if (adOpt.isDirect()) {
				mInterstitial.show();
			} else {
				mInterstitial.loadAd();
			}
		}
		return ADS.AD_ADOP;
	}

	public void Show() {
		final Application app = (Application) mInterstitial.getContext().getApplicationContext();
		// The callback is registered before the activity starts, so its end cannot be missed. It
		// unregisters itself when the first InterstitialAdopActivity is destroyed, so each Show
		// reports one close.
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityDestroyed(Activity activity) {
				if (activity instanceof InterstitialAdopActivity) {
					app.unregisterActivityLifecycleCallbacks(this);
					mInterstitial.loadClose();
				}
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
		Intent intent = new Intent(mInterstitial.getContext(), InterstitialAdopActivity.class);
		intent.putExtra("adopAdCode", adEntry.getAdcode());
		// NEW_TASK lets the activity start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mInterstitial.getContext().startActivity(intent);
		mInterstitial.showAd();
		mInterstitial.mArpmLabel.labelInInterstitial(mLabelEntry, mInterstitial, ADS.AD_ADOP);
		LogUtil.write_Log(ADS.AD_ADOP, "show");
	}
}
