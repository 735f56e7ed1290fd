/*
 * Stand-in for Facebook Audience Network's native ad (not served; see standin.AdNetworks):
 * filled, it carries the test's content, with its images fetched before it reports loaded.
 */
package com.facebook.ads;

import android.graphics.Bitmap;

import java.util.function.Consumer;

import standin.AdNetworks;

public abstract class NativeAdBase implements Ad {
    NativeAdListener listener;
    AdNetworks.NativeContent content;
    Bitmap icon;
    Bitmap image;

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    public void loadAd(NativeLoadAdConfig config) {
        listener = config.listener;
        if (!AdNetworks.fills(AdNetworks.FACEBOOK)) {
            AdNetworks.later(new Runnable() {
                @Override
                public void run() {
                    listener.onError(NativeAdBase.this, AdError.NO_FILL);
                }
            });
            return;
        }
        content = AdNetworks.nativeContent();
        AdNetworks.fetchImages(new Consumer<Bitmap[]>() {
            @Override
            public void accept(Bitmap[] images) {
                icon = images[0];
                image = images[1];
                listener.onAdLoaded(NativeAdBase.this);
            }
        }, content.iconUrl, content.imageUrl);
    }

    /**
     * Does nothing here, whereas the SDK detaches the views given to registerViewForInteraction.
     */
    public void unregisterView() {
    }

    public boolean hasCallToAction() {
        return content != null && !content.callToAction.isEmpty();
    }

    public String getAdvertiserName() {
        return content.title;
    }

    public String getAdBodyText() {
        return content.body;
    }

    public String getAdCallToAction() {
        return content.callToAction;
    }

    @Override
    public void destroy() {
        listener = null;
    }

    public static class NativeLoadAdConfig {
        final NativeAdListener listener;

        NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }

    public static class NativeAdLoadConfigBuilder {
        private NativeAdListener listener;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(listener);
        }
    }
}
