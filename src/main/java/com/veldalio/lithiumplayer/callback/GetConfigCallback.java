/*
 * Delivers fetched configuration as a JSON string, or reports a failure.
 */
package com.veldalio.lithiumplayer.callback;

public interface GetConfigCallback {
    void getConfigSuccess(String json);

    void getConfigError();
}
