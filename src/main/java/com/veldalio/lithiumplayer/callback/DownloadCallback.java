/*
 * Reports a download's start, its progress as a percentage, and the resulting file.
 */
package com.veldalio.lithiumplayer.callback;

import java.io.File;

public interface DownloadCallback {
    void downloadStart();

    void downloadProgress(int percent);

    void downloadEnd(File file);
}
