/*
 * Stand-in for the AdPie SDK (not served; see standin.AdNetworks).
 */
package com.gomfactory.adpie.sdk;

import android.content.Context;

public class AdPieSDK {
    private static final AdPieSDK instance = new AdPieSDK();
    private boolean initialized;

    public static AdPieSDK getInstance() {
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Only sets the flag; the media ID is ignored.
     */
    public void initialize(Context context, String mediaId) {
        initialized = true;
    }
}
