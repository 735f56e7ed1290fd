/*
 * Stand-in for Facebook Audience Network's banner (not served; see standin.AdNetworks).
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.AdNetworks;

public class AdView extends FrameLayout implements Ad {
    private boolean destroyed;

    /**
     * The placement ID and size are ignored here, unlike the SDK, which requests an ad for that
     * placement and size.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public void loadAd(final AdViewLoadConfig config) {
        AdNetworks.later(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (AdNetworks.fills(AdNetworks.FACEBOOK)) {
                    AdNetworks.showPlainAd(AdView.this, "Facebook");
                    config.listener.onAdLoaded(AdView.this);
                } else {
                    config.listener.onError(AdView.this, AdError.NO_FILL);
                }
            }
        });
    }

    @Override
    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    public static class AdViewLoadConfig {
        final AdListener listener;

        AdViewLoadConfig(AdListener listener) {
            this.listener = listener;
        }
    }

    public static class AdViewLoadConfigBuilder {
        private AdListener listener;

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(listener);
        }
    }
}
