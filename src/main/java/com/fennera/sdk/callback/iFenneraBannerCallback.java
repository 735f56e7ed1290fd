/*
 * The listener of a banner: the outcome of a load with its message, and each tap on the ad.
 */
package com.fennera.sdk.callback;

public interface iFenneraBannerCallback {
    void onLoadedAdInfo(boolean isSuccess, String msg);

    void onAdClicked();
}
