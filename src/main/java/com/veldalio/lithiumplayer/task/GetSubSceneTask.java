/*
 * Fetches a subtitle listing page built from a detail URL and a language name. It scans each ".a1"
 * row and passes each qualifying link to the listener as a Subtitles object. When the type is 1,
 * only rows whose name contains the season/episode tag built from the current season and episode
 * are kept. Listener calls happen one per row on the background thread, and doInBackground returns
 * null, so results arrive only through the listener. The setters must run before execute to take
 * effect.
 */
package com.veldalio.lithiumplayer.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.veldalio.lithiumplayer.callback.GetSubsceneListener;
import com.veldalio.lithiumplayer.model.Subtitles;
import com.veldalio.lithiumplayer.util.TinyDB;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GetSubSceneTask extends AsyncTask<Void,Void, ArrayList<Subtitles>> {
    /**
     * A value of 1 turns on episode filtering; any other value accepts every row.
     */
    private int mType;
    private String countryName;
    /**
     * If the context has been collected by the time the task runs, nothing is fetched.
     */
    private WeakReference<Context> weakReference;
    /**
     * Both default to 0 when their setters are not called, which yields the tags "S00E00".
     */
    private int mCurrentSeason, mCurrentEpisode;
    private GetSubsceneListener getSubsceneListener;
    private String urlDetail;
    private ExecutorService executors = Executors.newSingleThreadExecutor();
    public GetSubSceneTask(WeakReference<Context> weakReference, int type, String countryName, GetSubsceneListener getSubsceneListener){
        this.getSubsceneListener = getSubsceneListener;
        mType = type;
        this.countryName = countryName;
        this.weakReference = weakReference;
    }

    /**
     * A null or empty value skips the fetch entirely.
     */
    public void setUrlDetail(String urlDetail) {
        this.urlDetail = urlDetail;
    }

    public void setCurrentEpisode(int mCurrentEpisode) {
        this.mCurrentEpisode = mCurrentEpisode;
    }

    public void setCurrentSeason(int mCurrentSeason) {
        this.mCurrentSeason = mCurrentSeason;
    }

    private void ahihi(){
        executors.execute(new Runnable() {
            @Override
            public void run() {

            }
        });
    }
    @Override
    protected ArrayList<Subtitles> doInBackground(Void... voids) {
        Context context = weakReference.get();
        if (context != null) {
            String episode_s1 = "";
            String episode_s01 = "";
            String episode_s2 = "";
            String episode_s02 = "";
            String episode_1 = "";
            String episode_2 = "";
            new TinyDB(context);
            if (mType == 1) {
                // Season 3 with episode 7 gives episode_1 "S03E07" and episode_2 "S3E07"; season
                // 12 with episode 15 gives "S12E15" for both.
                if (mCurrentSeason < 10) {
                    episode_s1 = "S0".concat(String.valueOf(mCurrentSeason));
                    episode_s2 = "S".concat(String.valueOf(mCurrentSeason));
                } else {
                    episode_s1 = "S".concat(String.valueOf(mCurrentSeason));
                    episode_s2 = "S".concat(String.valueOf(mCurrentSeason));
                }
                if (mCurrentEpisode < 10) {
                    episode_s01 = "E0".concat(String.valueOf(mCurrentEpisode));
                    // Both episode parts are padded the same way, so the two tags differ only in
                    // the season part.
                    episode_s02 = "E0".concat(String.valueOf(mCurrentEpisode));
                } else {
                    episode_s01 = "E".concat(String.valueOf(mCurrentEpisode));
                    episode_s02 = "E".concat(String.valueOf(mCurrentEpisode));
                }
                episode_1 = episode_s1.concat(episode_s01);
                episode_2 = episode_s2.concat(episode_s02);
            }
            try {
                // The page URL is the detail URL plus the lowercased language, for example
                // ".../english" from "English"; a null countryName throws and is caught below.
                if (!TextUtils.isEmpty(urlDetail)){
                    //Lấy Phụ Đề Có Cùng Tên Phim
                    getSub(urlDetail+"/"+countryName.toLowerCase(), 1, countryName, episode_1, episode_2);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e) {

            }
        }
        // Always null; subtitles are delivered only through getSubSceneSuccess.
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Subtitles> subtitles) {
        // Nothing signals the listener when the scan ends or when it found no rows.
        super.onPostExecute(subtitles);
    }

    private void getSub(String url, int type, String countryName, String mEpisode_1, String mEpisode_2) {
        try {
            // Without ignoreHttpErrors, Jsoup throws on an error status; the catch below prints it
            // and no subtitles are emitted.
            Connection connection = Jsoup.connect(url).method(Connection.Method.GET);
            Connection.Response response = connection.execute();
            Document document = response.parse();
            // Each ".a1" element is one listing row; the text of its first anchor is the name
            // matched against the episode tags.
            Elements elements = document.select(".a1");
            if (elements != null && elements.size() > 0) {
                for (Element element : elements) {
                    Element aTag = element.selectFirst("a");
                    if (aTag != null) {
                        String link = aTag.attr("href");
                        if (!TextUtils.isEmpty(link)) {
                            String keyName = aTag.text();
                            // Filtering reads the field mType rather than this method's type
                            // parameter.
                            if (mType == 1) {
                                // Either season form matches: a name such as "Show.S3E07.720p"
                                // contains episode_2 even though it lacks "S03E07".
                                if (keyName.contains(mEpisode_1) || keyName.contains(mEpisode_2)) {
                                    // The href is site-relative, so the base URL from the property
                                    // or default is put in front of it.
                                    String link_sub = System.getProperty("subscene.url", "https://subscene.com") + link;
                                    createSubtitles(link_sub, keyName, countryName);
                                }
                            } else {
                                String link_sub = System.getProperty("subscene.url", "https://subscene.com") + link;
                                createSubtitles(link_sub, keyName, countryName);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each matching row is sent to the listener as soon as it is found, with encoding fixed to
     * UTF-8 and source "Subscene".
     */
    private void createSubtitles(String link_sub, String keyName, String countryName) {
        if (!TextUtils.isEmpty(link_sub)) {
            Subtitles subtitles = new Subtitles();
            subtitles.setName(keyName);
            subtitles.setLink_sub(link_sub);
            subtitles.setEncoding("UTF-8");
            subtitles.setSources("Subscene");
            subtitles.setCountryName(countryName);
            getSubsceneListener.getSubSceneSuccess(subtitles);
        }
    }
}
