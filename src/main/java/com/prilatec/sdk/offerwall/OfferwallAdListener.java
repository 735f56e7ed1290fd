/*
 * Callbacks for an offerwall's load, show, failure and close.
 */
package com.prilatec.sdk.offerwall;

public interface OfferwallAdListener {
    void onLoadAd();

    void onShowAd();

    void onFailedAd();

    void onCloseAd();
}
