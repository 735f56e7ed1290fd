/*
 * Stand-in for the MoPub SDK's native ad loader (not served; see standin.AdNetworks): filled,
 * the ad carries the test's content, its images fetched first.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.function.Consumer;

import standin.AdNetworks;

public class MoPubNative {
    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private MoPubNativeNetworkListener listener;
    private MoPubStaticNativeAdRenderer renderer;

    /**
     * The ad unit ID is ignored here, while MoPub's real loader requests ads for it.
     */
    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
        this.renderer = renderer;
    }

    public void makeRequest() {
        if (!AdNetworks.fills(AdNetworks.MOPUB)) {
            AdNetworks.later(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
                    }
                }
            });
            return;
        }
        final AdNetworks.NativeContent content = AdNetworks.nativeContent();
        AdNetworks.fetchImages(new Consumer<Bitmap[]>() {
            @Override
            public void accept(Bitmap[] images) {
                if (listener != null) {
                    listener.onNativeLoad(new NativeAd(renderer, content, images[0], images[1]));
                }
            }
        }, content.iconUrl, content.imageUrl);
    }

    public void destroy() {
        listener = null;
    }
}
