/*
 * Reports when unzipping starts and the path it extracted.
 */
package com.veldalio.lithiumplayer.callback;

public interface OnUnzipCallback {
    void unZipStart();

    void unzipSuccess(String path);
}
