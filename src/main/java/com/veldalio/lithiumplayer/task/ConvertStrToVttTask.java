/*
 * Reads a subtitle file on a background thread, puts a WEBVTT header in front, changes comma
 * millisecond separators in timestamps to dots, and writes the result to a fixed file in the
 * external Download folder. The written file then goes to the callback on the UI thread. If an
 * IOException occurs, the callback is not invoked.
 */
package com.veldalio.lithiumplayer.task;

import android.os.AsyncTask;
import android.os.Environment;

import com.veldalio.lithiumplayer.callback.ConvertSubCallback;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class ConvertStrToVttTask extends AsyncTask<File, Void, File> {
    private ConvertSubCallback convertSubCallback;

    public ConvertStrToVttTask(ConvertSubCallback convertSubCallback) {
        this.convertSubCallback = convertSubCallback;
    }

    @Override
    protected File doInBackground(File... files) {
        File file = files[0];
        StringBuilder text = new StringBuilder();
        BufferedReader br;
        try {
            br = new BufferedReader(new FileReader(file));
            String line;
            // The WEBVTT signature and the blank line after it must come before the first cue, so
            // they are appended before any input line.
            text.append("WEBVTT");
            text.append('\n');
            text.append('\n');
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            // Only a two-digit hh:mm:ss run followed by a comma and three digits is changed, so
            // 00:01:02,345 becomes 00:01:02.345 and commas in cue text stay as they are.
            String data = text.toString().replaceAll("(\\d{2}:\\d{2}:\\d{2}),(\\d{3})", "$1.$2");
            // Every run writes to this same path, so each conversion replaces the previous output.
            File vonVem = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/subconvertbee.vtt");
            if (!vonVem.exists()) {
                vonVem.createNewFile();
            }
            // FileWriter without the append flag truncates the file, so old content never lingers
            // past the new data.
            FileWriter fileWriter = new FileWriter(vonVem.getAbsoluteFile());
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(data);
            br.close();
            bufferedWriter.close();
            return vonVem;
        } catch (IOException e) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(File pathToFile) {
        super.onPostExecute(pathToFile);
        // Null here means an IOException occurred, and no error callback exists to report it.
        if (pathToFile != null) {
            convertSubCallback.convertSubSuccess(pathToFile);
        }
    }
}
