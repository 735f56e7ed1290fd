package com.prilatec.sdk.reward.atom;

/**
 * The ADOP reward ad's card: it reports to the same listener as RewardAdopActivity.
 */
public class RewardAdopCard {
	/**
	 * Static: the last listener set holds for every later card.
	 */
	static RewardAdopListener mListener;

	public static void setRewardAdopListener(RewardAdopListener listener) {
		mListener = listener;
	}
}
