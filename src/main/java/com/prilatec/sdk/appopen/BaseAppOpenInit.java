/*
 * Starts the Google Mobile Ads SDK for the given context.
 */
package com.prilatec.sdk.appopen;

import android.content.Context;

import com.prilatec.sdk.LogUtil;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class BaseAppOpenInit {

	/**
	 * The completion callback only writes a log line, so callers get no signal of when
	 * initialization finishes.
	 */
	public static void initialize(Context context){
		/**
		 * Initialize the Mobile Ads SDK.
		 */
		MobileAds.initialize(context, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
				LogUtil.write_Log("", "MobileAds onInitializationComplete");
			}
		});
	}
}
