/*
 * Stand-in for the Tapjoy SDK's placement (not served; see Tapjoy.java): it has content only
 * when a test made Tapjoy fill; shown, the content is a plain dialog.
 */
package com.tapjoy;

import standin.AdNetworks;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private boolean contentAvailable;
    private boolean contentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    /**
     * The video listener is dropped, so onVideoStart and onVideoComplete never come, while
     * Tapjoy's real placement reports video playback through it.
     */
    public void setVideoListener(TJPlacementVideoListener videoListener) {
    }

    public void requestContent() {
        AdNetworks.later(new Runnable() {
            @Override
            public void run() {
                contentAvailable = AdNetworks.fills(AdNetworks.TAPJOY);
                listener.onRequestSuccess(TJPlacement.this);
                if (contentAvailable) {
                    contentReady = true;
                    listener.onContentReady(TJPlacement.this);
                }
            }
        });
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void showContent() {
        contentReady = false;
        listener.onContentShow(this);
        AdNetworks.showFullScreen(Tapjoy.activity, "Tapjoy offerwall", new Runnable() {
            @Override
            public void run() {
                listener.onContentDismiss(TJPlacement.this);
            }
        });
    }
}
