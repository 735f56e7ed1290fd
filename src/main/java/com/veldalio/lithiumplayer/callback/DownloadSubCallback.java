/*
 * Reports a subtitle download's start, its saved path, or its failure.
 */
package com.veldalio.lithiumplayer.callback;

public interface DownloadSubCallback {
    void downloadSubStart();

    void downloadSubSuccess(String path);

    void downloadSubError();
}
