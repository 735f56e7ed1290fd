/*
 * Loads a MoPub banner into a mediation BaseAdView, first initializing the MoPub SDK when it is
 * not yet initialized. While initialization is pending, a one-second timer races the SDK's
 * completion callback. Whichever runs first loads the banner, or reports a failure if the timer
 * fires before the SDK is ready. The banner listener adds the centered view to the host and calls
 * loadSuccess, maps NO_FILL to a no-fill failure and other errors to a general failure, and
 * forwards clicks. onDestroy stops the timer and destroys the banner view.
 */
package com.prilatec.sdk.adview;

import android.view.View;
import android.view.ViewGroup;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.consent.ConsentUtil;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.Timer;
import java.util.TimerTask;

public class AdViewMopub {

	private BaseAdView mAdview = null; // Mediation Adview Instance
	private MoPubView moPubView = null; // MoPub Adview Instance
	private AdEntry adEntry = null; // Mediation AdEntry Instance
	private ARPMEntry mLabelEntry = null; // ARPM Label Entry

	/**
	 * These are set only between startTimer and stopTimer; the init callback checks the task to
	 * decide whether it, rather than the timeout, should load the banner.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;

	/* Initialize MoPub SDK if needed and load banner AD */
	public View loadAdview(BaseAdView mediationAdView, final AdEntry admopAdEntry, ARPMEntry arpmEntry) {
		try {
			mAdview = mediationAdView;
			adEntry = admopAdEntry;
			mLabelEntry = arpmEntry;

			if (!MoPub.isSdkInitialized()) {
				LogUtil.write_Log(ADS.AD_MOPUB, "SDK Init Start");
				SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(admopAdEntry.getAdcode())
						.withLogLevel(MoPubLog.LogLevel.NONE).build();

				// The timer is started before initializeSdk is called, so it is already pending if
				// the completion callback arrives straight away.
				startTimer();

				MoPub.initializeSdk(mAdview.getContext(), sdkConfiguration, new SdkInitializationListener() {
					@Override
					public void onInitializationFinished() {
						LogUtil.write_Log(ADS.AD_MOPUB, "SDK Init Finish");
						// Only one of this callback and the timer goes on: once the timer task
						// has run, or the view was destroyed, there is no task left to cancel.
						if (mTimerTask == null || !mTimerTask.cancel()) {
							return;
						}
						stopTimer();
						loadMopubAd();

					}
				});

			} else {
				loadMopubAd();
			}
		} catch (Exception ex) {
			LogUtil.write_Log(ADS.AD_MOPUB, "Exception loadAdview : " + ex.getMessage());
			mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
		}

		// On the path that waits for SDK initialization, the banner view is created later, so this
		// returns null unless a view remains from an earlier load on this instance.
		return moPubView;
	}

	/* Mopub AD Load */
	private void loadMopubAd() {

		// The consent helper is called before every load, including loads started by the timeout.
		ConsentUtil.setMopubGdpr(mAdview.getContext());

		// The view and its listener are created once per instance; later loads reuse them and only
		// update the unit id and size before calling loadAd again.
		if (moPubView == null) {
			moPubView = new MoPubView(mAdview.getContext());

			ViewGroup.LayoutParams mLayoutparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			moPubView.setLayoutParams(mLayoutparams);
			moPubView.setBannerAdListener(AdViewListener);
		}

		moPubView.setAdUnitId(adEntry.getAdcode());

		// "320x100" maps to MoPub's 90-high size, "300x250" to the 250-high size, and any other
		// string to the 50-high default.
		if (adEntry.getbSize().equals("320x100")) {
			moPubView.setAdSize(MoPubView.MoPubAdSize.HEIGHT_90); // 320x90
		} else if (adEntry.getbSize().equals("300x250")) {
			moPubView.setAdSize(MoPubView.MoPubAdSize.HEIGHT_250); // 300x250
		} else {
			// 기본형 320 x 50
			moPubView.setAdSize(MoPubView.MoPubAdSize.HEIGHT_50);
		}

		moPubView.loadAd();

	}

	/* Banner AD Listener */
	private MoPubView.BannerAdListener AdViewListener = new MoPubView.BannerAdListener() {

		@Override
		public void onBannerLoaded(MoPubView view) {
			LogUtil.write_Log(ADS.AD_MOPUB, "banner AD loaded.");

			mAdview.addView(mAdview.setPlaceCenter(moPubView, adEntry)); // Add MoPub AD instance in Mediation Adview View
			mAdview.loadSuccess(adEntry); // Response of Success
			mAdview.mArpmLabel.labelInBanner(mLabelEntry, mAdview, ADS.AD_MOPUB);
		}

		@Override
		public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {

			if (moPubErrorCode == MoPubErrorCode.NO_FILL) {

				LogUtil.write_Log(ADS.AD_MOPUB, "onAdFailedToLoad : No Fill " + " ["
						+ moPubErrorCode + "]");
				mAdview.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);

			} else {
				LogUtil.write_Log(ADS.AD_MOPUB,
						"onAdFailedToLoad : Error [" + moPubErrorCode + "]");
				mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
			}
		}

		@Override
		public void onBannerClicked(MoPubView moPubView) {
			LogUtil.write_Log(ADS.AD_MOPUB, "onBannerClicked");
			mAdview.loadClicked(adEntry);
		}

		@Override
		public void onBannerExpanded(MoPubView moPubView) {
			LogUtil.write_Log(ADS.AD_MOPUB, "onBannerExpanded");
		}

		@Override
		public void onBannerCollapsed(MoPubView moPubView) {
			LogUtil.write_Log(ADS.AD_MOPUB, "onBannerCollapsed");
		}
	};

	public void onDestroy() {

		// Stopping the timer nulls the task, so an SDK init callback that arrives after
		// destruction returns without loading into a destroyed view.
		stopTimer();
		if (moPubView != null) {
			moPubView.destroy();
			moPubView = null;
		}
	}

	private void startTimer() {
		LogUtil.write_Log(ADS.AD_MOPUB, "AD Init Timer Start");
		// Timer tasks run on the Timer's own background thread, so both outcomes are posted to the
		// activity's UI thread before they touch views or the host.
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				LogUtil.write_Log(ADS.AD_MOPUB, "AD Load Timeout, Mopub Banner Refresh ");
				// When the timeout fires, the SDK may already be ready even though its callback
				// has not run. In that case the banner loads here, and the later callback finds
				// the task already run and returns.
				if (MoPub.isSdkInitialized()) {
					mAdview.getCurrentActivity().runOnUiThread(new Runnable() {
						public void run() {
							loadMopubAd();
						}
					});
				} else {
					mAdview.getCurrentActivity().runOnUiThread(new Runnable() {
						public void run() {
							mAdview.loadFailed(
									ADS.LOGTYPE.TYPE_FAIL.getName(),
									adEntry);
						}
					});
				}
			}
		};
		mTimer = new Timer();
		// This runs once after 1000 ms with no repeat, so a failure reported from the task is
		// final for this load attempt.
		mTimer.schedule(mTimerTask, 1000);
	}

	private void stopTimer() {
		LogUtil.write_Log(ADS.AD_MOPUB, "Call stopTimer");
		if(mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if(mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}
}
