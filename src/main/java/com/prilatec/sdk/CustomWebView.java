package com.prilatec.sdk;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view HTML ads are shown in: JavaScript on, no scroll bars.
 */
public class CustomWebView extends WebView {
	public CustomWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		// No scroll bars, so a tag larger than its fixed-size view shows none.
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
	}
}
