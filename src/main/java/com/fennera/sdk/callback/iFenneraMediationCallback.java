/*
 * Mediation outcome and ad events; MediationManager calls only onLoadedAdData, with the winning
 * network and its data, or onAdFailedToLoad with "No fill".
 */
package com.fennera.sdk.callback;

import com.fennera.manager.AdapterObject;

public interface iFenneraMediationCallback {
    void onLoadedAdData(String data, AdapterObject adapter);

    void onAdAdapter(AdapterObject adapter);

    void onAdFailedToLoad(String error);

    void onAdClicked();

    void onAdImpression();

    void onAdCancel();

    void onAdClosed();

    void onAppFinish();
}
