/*
 * Turns the server's "label_service" settings into an ARPMEntry and, when they ask for it, adds a
 * small text label at the top right of an ad's RelativeLayout. The four labelIn methods for
 * banners, interstitials, rewards and native images all go through one private placement method. A
 * tap on the label opens its link with the advertising id appended. AdidTask fetches that id in
 * the background and stores it in a static field that all labels share.
 */
package com.prilatec.sdk.arpm;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilatec.sdk.Common;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.adview.BaseAdView;
import com.prilatec.sdk.interstitial.BaseInterstitial;
import com.prilatec.sdk.nativead.CustomNativeImageView;
import com.prilatec.sdk.reward.BaseReward;
import com.prilatec.sdk.arpm.model.ARPMEntry;

import org.json.JSONObject;

/**
 * The small label that marks an ad, as the server's "label_service" asks; a tap opens its page.
 */
public class ARPMLabel {
	/**
	 * Read when a label is tapped, not when it is made, so a label shown before AdidTask finishes
	 * still sends the id once it has been set.
	 */
	private static String adId = "";

	public static void setAdId(String id) {
		adId = id;
	}

	/**
	 * Converts dp to pixels with the display density: 50 dp at density 2.0 is 100 px.
	 */
	public static float dp2pixel(Resources resources, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
	}

	public ARPMEntry labelInfoParsing(JSONObject json) {
		ARPMEntry entry = new ARPMEntry();
		JSONObject label = json.optJSONObject("label_service");
		// Without a "label_service" object the entry keeps use false, so no label is shown. Inside
		// it, a missing text becomes "AD" and a missing link becomes empty.
		if (label != null) {
			entry.use = label.optBoolean("use");
			entry.text = label.optString("text", "AD");
			entry.link = label.optString("link");
		}
		return entry;
	}

	public void labelInBanner(ARPMEntry entry, BaseAdView adView, String networkId) {
		labelIn(entry, adView, networkId);
	}

	public void labelInInterstitial(ARPMEntry entry, BaseInterstitial interstitial, String networkId) {
		labelIn(entry, interstitial, networkId);
	}

	public void labelInReward(ARPMEntry entry, BaseReward reward, String networkId) {
		labelIn(entry, reward, networkId);
	}

	public void labelInNative(ARPMEntry entry, CustomNativeImageView imageView, String networkId) {
		labelIn(entry, imageView, networkId);
	}

	/** Puts the label at the top right of the ad's layout. */
	private void labelIn(ARPMEntry entry, RelativeLayout adView, String networkId) {
		// A null entry or use false adds nothing.
		if (entry == null || !entry.use) {
			return;
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		adView.addView(label(adView.getContext(), entry), params);
		LogUtil.write_Log(networkId, "label");
	}

	private TextView label(final Context context, final ARPMEntry entry) {
		TextView label = new TextView(context);
		label.setText(entry.text);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		label.setTextColor(Color.WHITE);
		label.setBackgroundColor(Color.DKGRAY);
		// An empty link leaves the label without a click handler.
		if (!TextUtils.isEmpty(entry.link)) {
			label.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The adid parameter is appended after any query the link already has.
					Uri page = Uri.parse(entry.link).buildUpon().appendQueryParameter("adid", adId).build();
					context.startActivity(new Intent(Intent.ACTION_VIEW, page).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
			});
		}
		return label;
	}

	/** Fetches the advertising id ahead of the first ad request of owner (a view gives the context). */
	public static class AdidTask extends AsyncTask<Void, Void, String> {
		private final Context context;

		public AdidTask(Object owner) {
			// An owner that is not a View leaves the context null, so doInBackground gives null
			// and the stored id stays as it was.
			context = owner instanceof View ? ((View) owner).getContext() : null;
		}

		@Override
		protected String doInBackground(Void... voids) {
			try {
				// The advertising id lookup blocks and must not run on the main thread, so it sits
				// in doInBackground.
				return context == null ? null : Common.getADID(context);
			} catch (Exception e) {
				LogUtil.write_Log("", "ARPMLabel Adid Check Fail : " + e.getMessage());
				return null;
			}
		}

		@Override
		protected void onPostExecute(String id) {
			if (id != null) {
				setAdId(id);
			}
		}
	}
}
