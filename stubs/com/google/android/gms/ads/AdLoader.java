/*
 * Stand-in for Google Mobile Ads (play-services-ads is not served; see standin.AdNetworks).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.function.Consumer;

import standin.AdNetworks;

/** Loads a native ad: filled, with the test's content and its images fetched first. */
public class AdLoader {
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
    private final AdListener adListener;
    private boolean loading;

    AdLoader(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener, AdListener adListener) {
        this.nativeListener = nativeListener;
        this.adListener = adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAd(AdRequest request) {
        load();
    }

    public void loadAd(PublisherAdRequest request) {
        load();
    }

    private void load() {
        loading = true;
        if (!AdNetworks.fills(AdNetworks.GOOGLE)) {
            AdNetworks.later(new Runnable() {
                @Override
                public void run() {
                    loading = false;
                    adListener.failed(LoadAdError.noFill());
                }
            });
            return;
        }
        final AdNetworks.NativeContent content = AdNetworks.nativeContent();
        AdNetworks.fetchImages(new Consumer<Bitmap[]>() {
            @Override
            public void accept(Bitmap[] images) {
                loading = false;
                nativeListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd(content, images[0], images[1], adListener));
            }
        }, content.iconUrl, content.imageUrl);
    }

    public static class Builder {
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        /**
         * The context and the ad unit ID are ignored in this stub.
         */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        /**
         * Options are dropped, so the native ad settings have no effect here.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(nativeListener, adListener);
        }
    }
}
