/*
 * Shows a banner whose HTML arrives in the entry's adcode, in a web view sized from the entry, and
 * reports the outcome to the mediation view. loadAdview stores the view and entry in fields that
 * the link handler reads later. An empty adcode is reported as no-fill and any exception as a
 * failure. Success is reported as soon as the web view is added, before the page has loaded.
 */
package com.prilatec.sdk.adview;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.CustomWebView;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.ARPMLabel;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;

import java.nio.charset.Charset;

/**
 * The ADOP network's banner: the entry's adcode is the ad's HTML tag, shown in a web view of the
 * entry's size; a link the ad opens counts as a click and goes to the browser.
 */
public class AdViewAdopEx {
	private BaseAdView mAdview = null;
	private AdEntry adEntry = null;

	public View loadAdview(BaseAdView mediationAdView, AdEntry adopAdEntry, ARPMEntry arpmEntry) {
		mAdview = mediationAdView;
		adEntry = adopAdEntry;
		WebView webView = null;
		try {
			// With no HTML there is nothing to show, so the no-fill is reported and null returned
			// before any view is built.
			if (adEntry.getAdcode().isEmpty()) {
				mAdview.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
				return null;
			}
			webView = new CustomWebView(mAdview.getContext());
			// Sizes default to 320x50 dp when empty. A non-numeric size throws
			// NumberFormatException and ends in the failure branch below.
			int width = adEntry.getWidth().isEmpty() ? 320 : Integer.parseInt(adEntry.getWidth());
			int height = adEntry.getHeight().isEmpty() ? 50 : Integer.parseInt(adEntry.getHeight());
			webView.setLayoutParams(new RelativeLayout.LayoutParams((int) ARPMLabel.dp2pixel(mAdview.getResources(), width),
					(int) ARPMLabel.dp2pixel(mAdview.getResources(), height)));
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					view.getContext().startActivity(intent);
					mAdview.loadClicked(adEntry);
					return true;
				}
			});
			// Base64 with flag 0 (DEFAULT) lets loadData take the tag as is, so characters such as
			// '#' or '%' are not read as URL syntax.
			String html = Base64.encodeToString(adEntry.getAdcode().getBytes(Charset.forName("UTF-8")), 0);
			webView.loadData(html, "text/html; charset=utf-8", "base64");
			mAdview.addView(mAdview.setPlaceCenter(webView, adEntry));
			mAdview.loadSuccess(adEntry);
		} catch (Exception e) {
			LogUtil.write_Log(ADS.AD_ADOP, "Exception loadAdview : " + e.getMessage());
			mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
		}
		return webView;
	}
}
