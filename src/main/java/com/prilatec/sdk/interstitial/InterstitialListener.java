/*
 * Callbacks for an interstitial ad's load, show, failure and close.
 */
package com.prilatec.sdk.interstitial;

public interface InterstitialListener {
	void onLoadAd();

	void onShowAd();

	void onFailedAd();

	void onCloseAd();
}
