package com.veldalio.lithiumplayer.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.veldalio.lithiumplayer.callback.GetSubsceneDirectCallback;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class GetLinkDirectSubscene extends AsyncTask<String, Void, String> {
    public GetSubsceneDirectCallback getSubsceneDirectCallback;

    public void setGetSubsceneDirectCallback(GetSubsceneDirectCallback getSubsceneDirectCallback) {
        this.getSubsceneDirectCallback = getSubsceneDirectCallback;
    }

    @Override
    protected String doInBackground(String... params) {
        return getLinkDownload(params[0]);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (!TextUtils.isEmpty(s)) {
            getSubsceneDirectCallback.getSubSceneDirectSuccess(s);
        } else {
            getSubsceneDirectCallback.getSubSceneDirectError();
        }
    }

    private String getLinkDownload(String url) {
        String link = "";
        try {
            // ignoreHttpErrors makes error status pages parse like normal ones instead of
            // throwing.
            Connection connection = Jsoup.connect(url).ignoreHttpErrors(true).method(Connection.Method.GET);
            Connection.Response response = connection.execute();
            Document document = response.parse();
            Element downloadButton = document.getElementById("downloadButton");
            if (downloadButton != null) {
                String href = downloadButton.attr("href");
                if (!TextUtils.isEmpty(href)) {
                    link = System.getProperty("subscene.url", "https://subscene.com") + href;
                }
            }
        } catch (Exception ignored) {
        }
        return link;
    }
}
