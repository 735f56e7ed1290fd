package com.prilatec.sdk.reward;

/**
 * The events of a rewarded ad; each carries the zone id.
 */
public interface RewardListener {
	/**
	 * zoneId comes from the entry being run when the event arrives.
	 */
	void onLoadAd(String zoneId);

	void onShowAd(String zoneId);

	void onFailedAd(String zoneId);

	void onCompleteAd(String zoneId);

	void onOpenAd(String zoneId);

	void onCloseAd(String zoneId);

	void onClickAd(String zoneId);

	void onSkippedAd(String zoneId);
}
