/*
 * Receives the file that a successful subtitle conversion produced.
 */
package com.veldalio.lithiumplayer.callback;

import java.io.File;

public interface ConvertSubCallback {
    void convertSubSuccess(File file);
}
