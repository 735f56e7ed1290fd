/*
 * Delivers one ad request's outcome: the parsed JSON on success, otherwise null data and an error
 * text.
 */
package com.fennera.sdk.callback;

import org.json.JSONObject;

public interface iFenneraCommonAdCallback {
    void onLoadedFenneraAdData(boolean isSuccess, JSONObject data, String errorMsg);
}
