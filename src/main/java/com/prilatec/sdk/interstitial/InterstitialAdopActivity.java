/*
 * Full-screen portrait activity that shows ad markup passed in the "adopAdCode" intent extra. The
 * markup is rendered in a CustomWebView centred on a black background at 90% of the screen width.
 * The page closes the activity by calling closeBtnClick on the JavaScript bridge. All setup sits
 * in one try block, so any exception is only logged and leaves the activity with no content view.
 */
package com.prilatec.sdk.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.prilatec.sdk.CustomWebView;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.defined.ADS;

import java.nio.charset.Charset;

public class InterstitialAdopActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature and fullscreen flags are set before super.onCreate and before any
        // content is added, because requestWindowFeature must come before content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onCreate(savedInstanceState);

        try {
            // When the extra is missing this is null; adCode.getBytes further down then throws,
            // and the catch only logs it.
            String adCode = getIntent().getStringExtra("adopAdCode");

            RelativeLayout r = new RelativeLayout(this);
            r.setBackgroundColor(Color.BLACK);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            webView = new CustomWebView(this);
            // Initial scale 1, combined with overview mode and a wide viewport, makes the page
            // start zoomed out to fit its width.
            webView.setInitialScale(1);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);

            final WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            final Display display = windowManager.getDefaultDisplay();

            // Layout 매개변수를 재설정한다.
            final DisplayMetrics dm = new DisplayMetrics();
            // The metrics are used only to size the WebView's width below.
            display.getMetrics(dm);
            // API 19 이상에서는 SINGLE_COLUMN 을 사용한다.
            if (Build.VERSION.SDK_INT >= 19) {
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            } else {
                // Below API 19 the NORMAL algorithm is used instead.
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            }

            webView.setScrollbarFadingEnabled(false);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

            // The markup is sent as Base64 with the "base64" encoding so that characters such as
            // '#' and '%' in the HTML are not read as URL syntax by loadData.
            String adotag_b64 = Base64.encodeToString(adCode.getBytes(Charset.forName("UTF-8")), 0);
            webView.loadData(adotag_b64, "text/html; charset=utf-8", "base64");


            // The width is 90% of the screen width cast to int; for example, 1080 px gives 972 px.
            // The height wraps the content.
            RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams((int) (dm.widthPixels * 0.9), RelativeLayout.LayoutParams.WRAP_CONTENT);

            // -1 is RelativeLayout.TRUE. CENTER_IN_PARENT already centres on both axes, and the
            // horizontal and vertical rules repeat it.
            ll.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            ll.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            ll.addRule(RelativeLayout.CENTER_VERTICAL, -1);

            ll.setMargins(0, 0, 0, 0);

            webView.setLayoutParams(ll);
            r.addView(webView);

            // The page closes the ad by calling closeBtnClick on this bridge object, which
            // finishes the activity.
            webView.addJavascriptInterface(new Object(){
                @JavascriptInterface
                public void closeBtnClick(){
                    finish();
                }
            }, "adop");

            // The layout becomes the content view only if every step above succeeded.
            this.setContentView(r, layoutParams);

        } catch (Exception ex) {
            LogUtil.write_Log(ADS.AD_ADOP, "Exception Adop Interstitial onCreate : " + ex.getMessage());
        }

    }
}
