/*
 * Opens a local subtitle file on a background thread and passes the open stream, an encoding and a
 * new FormatSRT to a callback that does the parsing. When no encoding was given, it is detected
 * from the file first. An empty path does nothing. setOnParseSubtitleCallback must be called
 * before execute: a missing callback throws inside the try, and that error is only logged.
 */
package com.veldalio.lithiumplayer.task;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.veldalio.lithiumplayer.callback.OnParseSubtitleCallback;
import com.veldalio.lithiumplayer.subtitles.FormatSRT;
import com.veldalio.lithiumplayer.util.Utils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

public class ParseSubtitleTask extends AsyncTask<Void, Void, Void> {
    private String subtitleURL;
    private String encoding;
    private OnParseSubtitleCallback onParseSubtitleCallback;
    public void setOnParseSubtitleCallback(OnParseSubtitleCallback onParseSubtitleCallback) {
        this.onParseSubtitleCallback = onParseSubtitleCallback;
    }
    public ParseSubtitleTask(String subtitleURL, String encoding) {
        this.subtitleURL = subtitleURL;
        this.encoding = encoding;
    }
    @Override
    protected Void doInBackground(Void... voids) {
        if (!TextUtils.isEmpty(subtitleURL)) {
            URL url;
            try {
                // The value is treated as a file-system path and turned into a file: URL, not
                // fetched as a remote address.
                url = new File(subtitleURL).toURI().toURL();
                if (TextUtils.isEmpty(encoding)) {
                    encoding = Utils.getEncodingCharset(url);
                }
                FormatSRT subtitles = new FormatSRT();
                InputStream is = url.openStream();
                // The callback runs on the background thread and receives the stream still open;
                // this task never closes it.
                onParseSubtitleCallback.onParseSubtitleCallback(is, encoding, subtitles);
            } catch (Exception e) {
                // On failure nothing is reported to the callback, so the caller sees neither a
                // result nor an error.
                Log.e(getClass().getName(), e.getMessage(), e);
            }
        }
        return null;
    }
}
