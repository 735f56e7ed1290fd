package com.prilatec.sdk.reward;

import com.prilatec.sdk.AdEntry;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A "b" (bidding) reward zone: the entry with the highest price is tried first, then the others
 * in their order, as in the waterfall.
 */
public class BiddingReward extends WaterFallReward {
	public BiddingReward(BaseReward reward, JSONObject json) throws JSONException {
		super(reward, json);
	}

	@Override
	protected List<AdEntry> order(List<AdEntry> entries) {
		// Sorts by order first, so the others keep waterfall order after the highest moves to the
		// front.
		super.order(entries);
		AdEntry highest = null;
		for (AdEntry entry : entries) {
			// Strict ">" keeps the lowest-order entry among equal prices. An unparsable price
			// counts as 0.
			if (highest == null || price(entry) > price(highest)) {
				highest = entry;
			}
		}
		if (highest != null) {
			entries.remove(highest);
			entries.add(0, highest);
		}
		return entries;
	}

	private static double price(AdEntry entry) {
		try {
			return Double.parseDouble(entry.getPrice());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
