/*
 * Stand-in for the Cauly SDK's banner (not served; see standin.AdNetworks). Like Cauly's view it
 * requests its ad once it is attached to a window; 200 is Cauly's no-fill code.
 */
package com.fsn.cauly;

import android.content.Context;
import android.widget.FrameLayout;

import standin.AdNetworks;

public class CaulyAdView extends FrameLayout {
    private CaulyAdViewListener listener;

    public CaulyAdView(Context context) {
        super(context);
    }

    /**
     * Ad info is ignored here; Cauly's view requests with it.
     */
    public void setAdInfo(CaulyAdInfo adInfo) {
    }

    public void setAdViewListener(CaulyAdViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AdNetworks.later(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (AdNetworks.fills(AdNetworks.CAULY)) {
                    AdNetworks.showPlainAd(CaulyAdView.this, "Cauly");
                    listener.onReceiveAd(CaulyAdView.this, true);
                } else {
                    listener.onFailedToReceiveAd(CaulyAdView.this, 200, "No filled AD");
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
