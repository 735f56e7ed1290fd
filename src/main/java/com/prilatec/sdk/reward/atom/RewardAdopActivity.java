/*
 * Runs a timed full-screen reward ad and reports each stage to the listener given through
 * setRewardAdopListener, which has to be set before the activity starts because onCreate calls it
 * straight away. onCreate builds the card and the skip control and reports an open. onResume and
 * onPause start and stop the completion timer, and the unwatched time carries over in remaining,
 * so only time on screen counts. When the timer fires the ad is complete and the control reads
 * Close. close() reports a skip only if the timer has not fired, then always reports a close and
 * finishes.
 */
package com.prilatec.sdk.reward.atom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The ADOP network's full-screen reward ad. The entry carries ids, not media, so the ad shows
 * its campaign card; watched for VIEW_MS it is complete, closed earlier it is skipped. A tap on
 * the card is a click.
 */
public class RewardAdopActivity extends Activity {
	public static final long VIEW_MS = 5000;
	static Context mContext;
	private static RewardAdopListener mListener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Time still to watch in ms. It starts at VIEW_MS and shrinks by each span on screen: paused
	 * after 3200 ms, it leaves 1800 ms to run on the next resume.
	 */
	private long remaining = VIEW_MS;
	private long resumedAt;
	private boolean completed;
	private TextView closeView;

	private final Runnable complete = new Runnable() {
		@Override
		public void run() {
			// Set before notifying, so a later close() reports no skip and onResume and onPause
			// stop touching the timer.
			completed = true;
			closeView.setText("Close");
			mListener.onCompleteAd();
		}
	};

	public static void setRewardAdopListener(RewardAdopListener listener) {
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// The entry may be absent, and then the card shows only its heading.
		RewardAdopEntry entry = (RewardAdopEntry) getIntent().getSerializableExtra("adcode");
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		TextView card = new TextView(this);
		card.setText("ADOP reward ad\n" + (entry != null ? entry.getCi() : ""));
		card.setTextColor(Color.WHITE);
		card.setGravity(Gravity.CENTER);
		card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onClickAd();
			}
		});
		root.addView(card, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		closeView = new TextView(this);
		closeView.setText("Skip");
		closeView.setTextColor(Color.WHITE);
		closeView.setPadding(24, 24, 24, 24);
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		root.addView(closeView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		setContentView(root);
		mListener.onOpenAd();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!completed) {
			resumedAt = System.currentTimeMillis();
			handler.postDelayed(complete, remaining);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!completed) {
			handler.removeCallbacks(complete);
			remaining -= System.currentTimeMillis() - resumedAt;
		}
	}

	@Override
	public void onBackPressed() {
		close();
	}

	private void close() {
		// Cancels a pending completion so it cannot fire after a skip or after finish().
		handler.removeCallbacks(complete);
		if (!completed) {
			mListener.onSkippedAd();
		}
		mListener.onCloseAd();
		finish();
	}
}
