/*
 * Events of an interstitial: the load result, its opening, a click or close code, and its closing.
 */
package com.fennera.sdk.callback;

import com.fennera.sdk.Key;

public interface iFenneraInterstitialAdCallback {
    void onLoadedAdInfo(boolean isSuccess, String msg);

    void onOpened();

    void onClickEvent(Key.INTERSTITIAL_KEYCODE code);

    void onClosed();
}
