/*
 * Stand-in for the MoPub SDK's native ad (not served; see standin.AdNetworks).
 */
package com.mopub.nativeads;

import android.graphics.Bitmap;
import android.view.View;

import standin.AdNetworks;

public class NativeAd {
    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    final MoPubStaticNativeAdRenderer renderer;
    final AdNetworks.NativeContent content;
    final Bitmap icon;
    final Bitmap image;
    MoPubNativeEventListener listener;

    NativeAd(MoPubStaticNativeAdRenderer renderer, AdNetworks.NativeContent content, Bitmap icon, Bitmap image) {
        this.renderer = renderer;
        this.content = content;
        this.icon = icon;
        this.image = image;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        this.listener = listener;
    }
}
