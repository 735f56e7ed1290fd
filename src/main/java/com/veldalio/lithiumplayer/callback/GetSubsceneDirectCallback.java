/*
 * Delivers the direct download URL of a subtitle page, or reports a failure.
 */
package com.veldalio.lithiumplayer.callback;

public interface GetSubsceneDirectCallback {
    void getSubSceneDirectSuccess(String url);

    void getSubSceneDirectError();
}
