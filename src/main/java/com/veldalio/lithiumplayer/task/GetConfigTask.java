/*
 * Makes a GET request with HttpURLConnection, joins the body lines of a 200 response into one
 * string, and reports it. A non-empty result goes to the success callback. An empty result goes to
 * the error callback. Connection setup and reading happen on a background thread, and the callback
 * runs on the UI thread.
 */
package com.veldalio.lithiumplayer.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.veldalio.lithiumplayer.callback.GetConfigCallback;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Fetches the config text from the given URL.
 */
public class GetConfigTask extends AsyncTask<String, Void, String> {
    private GetConfigCallback getConfigCallback;

    public GetConfigTask(GetConfigCallback getConfigCallback) {
        this.getConfigCallback = getConfigCallback;
    }

    @Override
    protected String doInBackground(String... params) {
        String url = params[0];
        // Starting from "" means an empty URL, a non-200 status and any caught exception all
        // produce the same empty result.
        String results = "";

        if (!TextUtils.isEmpty(url)) {
            HttpURLConnection urlConnection = null;
            try {
                URL mURL = new URL(url);
                urlConnection = (HttpURLConnection) mURL.openConnection();
                // getResponseCode sends the request; the body is read only for HTTP 200.
                int statusCode = urlConnection.getResponseCode();
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = new BufferedInputStream(urlConnection.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Line breaks are dropped, so a body of "a\nb" becomes "ab".
                        results += line;
                    }
                    is.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs even after an exception, so the connection is always released.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return results;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // A 200 response with an empty body is also reported as an error.
        if (!TextUtils.isEmpty(s)) {
            getConfigCallback.getConfigSuccess(s);
        } else {
            getConfigCallback.getConfigError();
        }
    }
}
