/*
 * Holds the app's request options as plain mutable fields. When direct is set, InterstitialAdop
 * shows an interstitial as soon as its content is there instead of waiting.
 */
package com.prilatec.sdk;

/**
 * The app's options for its ad requests.
 */
public class AdOption {
	private boolean childDirected;
	private boolean mute;
	private boolean direct;
	private String userId;
	private int orientation;

	public boolean isChildDirected() { return childDirected; }
	public void setChildDirected(boolean childDirected) { this.childDirected = childDirected; }
	public boolean isMute() { return mute; }
	public void setMute(boolean mute) { this.mute = mute; }
	public boolean isDirect() { return direct; }
	public void setDirect(boolean direct) { this.direct = direct; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public int getOrientation() { return orientation; }
	public void setOrientation(int orientation) { this.orientation = orientation; }

	/**
	 * Puts every field back to the value a new instance starts with: false, null and 0.
	 */
	public void reset() {
		childDirected = false;
		mute = false;
		direct = false;
		userId = null;
		orientation = 0;
	}
}
