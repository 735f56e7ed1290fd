/*
 * Stand-in for the MoPub SDK's banner (not served; see standin.AdNetworks).
 */
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

import standin.AdNetworks;

public class MoPubView extends FrameLayout {
    public enum MoPubAdSize {HEIGHT_50, HEIGHT_90, HEIGHT_250}

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private BannerAdListener listener;

    public MoPubView(Context context) {
        super(context);
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * The ad unit ID is dropped in this stub, while MoPub's real banner sends it with each ad
     * request.
     */
    public void setAdUnitId(String adUnitId) {
    }

    /**
     * The requested size is ignored as well.
     */
    public void setAdSize(MoPubAdSize adSize) {
    }

    public void loadAd() {
        AdNetworks.later(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (AdNetworks.fills(AdNetworks.MOPUB)) {
                    AdNetworks.showPlainAd(MoPubView.this, "MoPub");
                    listener.onBannerLoaded(MoPubView.this);
                } else {
                    listener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
