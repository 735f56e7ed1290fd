/*
 * Callbacks for a banner ad's load, failure and click.
 */
package com.prilatec.sdk.adview;

public interface AdViewListener {
	void onLoadAd();

	void onFailedAd();

	void onClickAd();
}
