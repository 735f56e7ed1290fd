/*
 * Downloads a URL into the external Download folder on a background thread and publishes the
 * running byte count as it goes. onProgressUpdate turns that count into a percentage on the UI
 * thread. The finished file, or null after an IOException, goes to the callback. Every callback
 * call is skipped when the callback is null.
 */
package com.veldalio.lithiumplayer.task;

import android.os.AsyncTask;
import android.os.Environment;

import com.veldalio.lithiumplayer.callback.DownloadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, File> {
    private DownloadCallback downloadCallback;
    /**
     * Written in doInBackground and read in onProgressUpdate as the divisor for the percentage.
     */
    private int length;

    public DownloadTask(DownloadCallback downloadCallback){
        this.downloadCallback = downloadCallback;
    }

    @Override
    protected File doInBackground(String... strings) {
        try {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download", getFileName(strings[0]));
            // Removes any earlier copy; the FileOutputStream below also opens with append set to
            // false.
            if (file.exists()){
                file.delete();
            }
            URL url = new URL(strings[0]);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            InputStream urlInputStream = urlConnection.getInputStream();
            length = urlConnection.getContentLength();
            // getContentLength returns -1 when the server sends no length, so this fixed value
            // becomes the divisor for progress instead.
            if (length <= 0) {
                length = 8059279;//length file apk
            }
            OutputStream fileOutputStream = new FileOutputStream(file, false);
            byte[] buffer = new byte[1024];
            int len;
            int download = 0;
            while ((len = urlInputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len);
                download = download + len;
                // Publishes the cumulative byte total, not the size of the chunk just read.
                publishProgress(download);
            }
            fileOutputStream.flush();
            urlInputStream.close();
            fileOutputStream.close();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (downloadCallback != null){
            // Multiplying by 100L makes the arithmetic long: 30,000,000 bytes times 100 would
            // overflow an int, but as a long, with a length of 60,000,000, it gives 50.
            downloadCallback.downloadProgress((int) (values[0] * 100L / length));
        }

    }

    @Override
    protected void onPostExecute(File file) {
        if (downloadCallback != null){
            // The file is null when doInBackground caught an IOException.
            downloadCallback.downloadEnd(file);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (downloadCallback != null){
            downloadCallback.downloadStart();
        }
    }

    private String getFileName(String uri) {
        String fName = "tplayer.apk";
        int n = uri.lastIndexOf("/");
        if (n >= 0) {
            String temp = uri.substring(n + 1, uri.length());
            if (temp.endsWith(".apk")) {
                fName = temp;
            }
        }
        return fName;
    }
}
