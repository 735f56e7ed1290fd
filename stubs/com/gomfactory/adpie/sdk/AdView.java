/*
 * Stand-in for the AdPie SDK's banner (not served; see standin.AdNetworks); 100 is AdPie's
 * no-fill code.
 */
package com.gomfactory.adpie.sdk;

import android.content.Context;
import android.widget.FrameLayout;

import standin.AdNetworks;

public class AdView extends FrameLayout {
    public interface AdListener {
        void onAdLoaded();

        void onAdFailedToLoad(int errorCode);

        void onAdClicked();
    }

    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The slot ID is ignored, so every slot shares one fill decision.
     */
    public void setSlotId(String slotId) {
    }

    public void load() {
        AdNetworks.later(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (AdNetworks.fills(AdNetworks.ADPIE)) {
                    AdNetworks.showPlainAd(AdView.this, "AdPie");
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(100);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
