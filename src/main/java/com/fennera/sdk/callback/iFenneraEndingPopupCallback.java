/*
 * Events of an ending popup: the load result, its opening, a button or back-key code, and its
 * closing.
 */
package com.fennera.sdk.callback;

import com.fennera.sdk.Key;

public interface iFenneraEndingPopupCallback {
    void onLoadedAdInfo(boolean isSuccess, String msg);

    void onOpened();

    void onClickEvent(Key.ENDING_KEYCODE code);

    void onClosed();
}
