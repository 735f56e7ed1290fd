/*
 * Passes an opened subtitle stream, its charset and an SRT parser to the receiver, which parses
 * it.
 */
package com.veldalio.lithiumplayer.callback;

import com.veldalio.lithiumplayer.subtitles.FormatSRT;

import java.io.InputStream;

public interface OnParseSubtitleCallback {
    void onParseSubtitleCallback(InputStream is, String encoding, FormatSRT formatSRT);
}
