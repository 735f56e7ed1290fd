/*
 * Tries the networks of one reward zone one after another. The constructor parses the server's
 * "ads" object into entries, sorts them with order, and makes itself the reward's bridge listener
 * so adapter events come back here. load starts at the first entry. Each failure of the current
 * entry moves to the next, and running out ends in a single onFailedAd. During a run,
 * reward.adinfo is the entry being tried, and it supplies the logs and the zone id of every
 * callback.
 */
package com.prilatec.sdk.reward;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.defined.ADS;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * A "v" (waterfall) reward zone: the networks of the server's answer are tried in their order
 * until one loads. An entry with a passback is an interstitial zone, run through
 * InterstitialBridge. Every event of the network that loaded goes on to the RewardListener.
 */
public class WaterFallReward implements BridgeRewardListener {
	protected final BaseReward reward;
	protected final List<AdEntry> adList;
	/**
	 * Position in adList of the entry being tried; load resets it.
	 */
	private int index;
	/**
	 * The Show of the adapter started last, which show runs.
	 */
	private Runnable showLoaded;
	/**
	 * Kept apart from the other adapters so onPause and onResume can reach it.
	 */
	private RewardAdop adop;

	public WaterFallReward(BaseReward reward, JSONObject json) throws JSONException {
		this.reward = reward;
		// order can be overridden and runs here, before any load, so BiddingReward can put its
		// highest price first.
		adList = order(parse(json));
		reward.mBridgemRewardListener = this;
	}

	/** The order the networks are tried in: the order the server gives them. */
	protected List<AdEntry> order(List<AdEntry> entries) {
		// Collections.sort is stable, so entries with equal order keep the order in which the JSON
		// keys were read.
		Collections.sort(entries, new AdEntry.CompareOrderAsc());
		return entries;
	}

	private List<AdEntry> parse(JSONObject json) throws JSONException {
		List<AdEntry> entries = new ArrayList<>();
		JSONObject ads = json.getJSONObject("ads");
		// One UUID for all entries of this answer, so their logs can be tied together.
		String uuid = UUID.randomUUID().toString();
		Iterator<String> keys = ads.keys();
		while (keys.hasNext()) {
			JSONObject ad = ads.getJSONObject(keys.next());
			AdEntry entry = new AdEntry("");
			// Zone id and adid are copied from reward.adinfo as it is at construction, so every
			// entry logs under the app's zone.
			entry.setZoneid(reward.adinfo.getZoneid());
			entry.setAdid(reward.adinfo.getAdid());
			entry.setUuid(uuid);
			entry.setAdcode(ad.optString("adcode"));
			entry.setPubid(ad.optString("pubid"));
			entry.setPassback(ad.optString("passback"));
			entry.setAdtype(ad.optString("adtype"));
			entry.setAdvidx(ad.optString("advidx"));
			entry.setAreaidx(ad.optString("areaidx"));
			// A missing order becomes 0 and sorts first.
			entry.setOrder(ad.optInt("order"));
			entry.setPrice(ad.optString("adv_price"));
			entry.setRegion(ad.optString("region"));
			entries.add(entry);
		}
		return entries;
	}

	public void load() {
		index = 0;
		loadCurrent();
	}

	private void loadCurrent() {
		// Example with three entries: if the first two fail, index reaches 2 and the third is
		// tried. If it fails too, index 3 is past the end, a NOSHOW log goes out for the last
		// entry and onFailedAd is called once. With no entries only onFailedAd is called.
		if (index >= adList.size()) {
			reward.loadStatus = ADS.LOADSTATUS.IDLE.getName();
			if (!adList.isEmpty()) {
				ConnectionUtil.send_Log(reward.getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), adList.get(adList.size() - 1));
			}
			reward.getRewardListener().onFailedAd(reward.adinfo.getZoneid());
			return;
		}
		AdEntry entry = adList.get(index);
		// Set before the adapter starts, so loadFailed can tell whether a failure belongs to this
		// entry.
		reward.adinfo = entry;
		ConnectionUtil.send_Log(reward.getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), entry);
		switch (entry.getAdtype()) {
			case ADS.AD_GOOGLE_ADMOB:
				final RewardGoogleAdMob admob = new RewardGoogleAdMob();
				// Each attempt replaces showLoaded, so show runs the adapter started last.
				showLoaded = admob::Show;
				admob.loadReward(reward, entry, reward.adOpt, reward.labelInfo);
				break;
			case ADS.AD_GOOGLE_ADMANAGER:
				final RewardGoogleAdManager adManager = new RewardGoogleAdManager();
				showLoaded = adManager::Show;
				adManager.loadReward(reward, entry, reward.adOpt, reward.labelInfo);
				break;
			case ADS.AD_ADOP_REWARD:
				adop = new RewardAdop();
				showLoaded = adop::Show;
				adop.loadReward(reward, entry, reward.adOpt, reward.labelInfo);
				break;
			case ADS.AD_ADPIE:
				final RewardAdpie adpie = new RewardAdpie();
				showLoaded = adpie::Show;
				adpie.loadReward(reward, entry, reward.adOpt, reward.labelInfo);
				break;
			case ADS.AD_FACEBOOK:
				final RewardFacebook facebook = new RewardFacebook();
				showLoaded = facebook::Show;
				facebook.loadReward(reward, entry, reward.adOpt, reward.labelInfo);
				break;
			case ADS.AD_MOPUB:
				final RewardMopub mopub = new RewardMopub();
				showLoaded = mopub::Show;
				mopub.loadReward(reward, entry, reward.adOpt, reward.labelInfo);
				break;
			default:
				// An unknown network without a passback fails at once and moves on through
				// loadFailed, so a run of such entries recurses once per entry.
				if (entry.getPassback().isEmpty()) {
					LogUtil.write_Log("", "reward network not carried : " + entry.getAdtype());
					loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), entry);
					return;
				}
				// Entries with a passback go through InterstitialBridge, which is given init
				// before load.
				final InterstitialBridge bridge = new InterstitialBridge(reward);
				showLoaded = bridge::show;
				bridge.init();
				bridge.load();
				break;
		}
	}

	public void show() {
		// Does nothing until the reward reports loaded and an adapter has been started.
		if (reward.isLoaded() && showLoaded != null) {
			showLoaded.run();
		}
	}

	public void onPause() {
		if (adop != null) {
			adop.onPause();
		}
	}

	public void onResume() {
		if (adop != null) {
			adop.onResume();
		}
	}

	private String zone() {
		return reward.adinfo.getZoneid();
	}

	@Override
	public void loadAd(AdEntry entry) {
		// While the reward is not yet loaded, a load report sets LOADED and sends the load log.
		// When it already is loaded, only onLoadAd is called.
		if (!reward.isLoaded()) {
			reward.loadStatus = ADS.LOADSTATUS.LOADED.getName();
			ConnectionUtil.send_Log(reward.getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), reward.adinfo);
		}
		reward.getRewardListener().onLoadAd(zone());
	}

	@Override
	public void showAd() {
		reward.getRewardListener().onShowAd(zone());
	}

	@Override
	public void loadCompleted() {
		reward.getRewardListener().onCompleteAd(zone());
	}

	@Override
	public void loadOpened() {
		reward.getRewardListener().onOpenAd(zone());
	}

	@Override
	public void loadClosed() {
		reward.getRewardListener().onCloseAd(zone());
	}

	@Override
	public void loadClicked() {
		reward.getRewardListener().onClickAd(zone());
	}

	@Override
	public void loadSkipped() {
		reward.getRewardListener().onSkippedAd(zone());
	}

	@Override
	public void loadFailed(String logType, AdEntry entry) {
		// A failure from any entry other than the current one is ignored, such as a late answer
		// from an adapter already passed over. So one failure never skips two networks.
		if (reward.adinfo != entry) {
			return;
		}
		index++;
		loadCurrent();
	}
}
