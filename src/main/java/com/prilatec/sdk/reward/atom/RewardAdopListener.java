/*
 * Events a reward ad reports to its host, from loading through closing.
 */
package com.prilatec.sdk.reward.atom;

public interface RewardAdopListener {
	void onLoadAd();

	void onFailedAd();

	void onCompleteAd();

	void onOpenAd();

	void onCloseAd();

	void onClickAd();

	void onShowAd();

	void onSkippedAd();
}
