/*
 * Stand-in for Google Mobile Ads (play-services-ads is not served; see standin.AdNetworks).
 */
package com.google.android.gms.ads.formats;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.VideoController;

import standin.AdNetworks;

public class UnifiedNativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    private final AdNetworks.NativeContent content;
    private final Bitmap icon;
    final Bitmap image;
    final AdListener listener;

    /**
     * Public here, whereas the SDK's class is abstract and built by the SDK.
     */
    public UnifiedNativeAd(AdNetworks.NativeContent content, Bitmap icon, Bitmap image, AdListener listener) {
        this.content = content;
        this.icon = icon;
        this.image = image;
        this.listener = listener;
    }

    public String getHeadline() {
        return content.title;
    }

    public String getBody() {
        return content.body;
    }

    public String getCallToAction() {
        return content.callToAction.isEmpty() ? null : content.callToAction;
    }

    public NativeAd.Image getIcon() {
        return icon == null ? null : new NativeAd.Image(new BitmapDrawable(Resources.getSystem(), icon));
    }

    public VideoController getVideoController() {
        // Each call gives a new controller with no video content.
        return new VideoController();
    }

    public void destroy() {
    }
}
