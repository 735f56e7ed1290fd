package com.prilatec.sdk.reward;

import com.prilatec.sdk.AdEntry;

/**
 * What BaseReward hands on from the network adapters to the waterfall or bidding that runs them.
 */
public interface BridgeRewardListener {
	/**
	 * The entry passed in is the one that loaded.
	 */
	void loadAd(AdEntry entry);

	void showAd();

	void loadCompleted();

	void loadOpened();

	void loadClosed();

	void loadClicked();

	void loadSkipped();

	/**
	 * entry is the one that failed, so a failure from an entry no longer running can be ignored.
	 */
	void loadFailed(String logType, AdEntry entry);
}
