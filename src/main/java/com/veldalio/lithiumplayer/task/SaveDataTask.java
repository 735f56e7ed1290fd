/*
 * Saves playback progress for a media item on a background thread, but only when the first
 * argument is one of three fixed user ids. For such an id, with non-null mediaData and a non-zero
 * duration, mediaData and the two positions are copied into a RecentOnePlayer. That record is
 * serialized to JSON with Gson, written through Utils.generateNoteOnSD as play_recent.txt, and
 * followed by one explicit broadcast chosen by the id. Arguments are the user id, then an item id.
 */
package com.veldalio.lithiumplayer.task;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.veldalio.lithiumplayer.model.MediaData;
import com.veldalio.lithiumplayer.model.Recent;
import com.veldalio.lithiumplayer.model.RecentOnePlayer;
import com.veldalio.lithiumplayer.util.Utils;
import com.google.gson.Gson;

public class SaveDataTask extends AsyncTask<String, Void, Void> {
    /**
     * Held strongly; used only to send the broadcast.
     */
    private Context context;
    /**
     * Copied into the record as the current position; the duration field is stored as the total.
     */
    private long mCurrentPos;
    private long duration;

    private MediaData mediaData;
    /**
     * Filled from the second argument when doInBackground starts; saveRecent reads it, so before
     * that it is an empty string.
     */
    private String id = "";

    public SaveDataTask(MediaData mediaData, long duration, Context context, long mCurrentPos) {
        this.context = context;
        this.mCurrentPos = mCurrentPos;
        this.mediaData = mediaData;
        this.duration = duration;
    }

    @Override
    protected Void doInBackground(String... strings) {
        // At least two arguments are needed; any other user id falls through every check and the
        // task does nothing.
        String user_id = strings[0];
        id = strings[1];
        if (!TextUtils.isEmpty(user_id)) {
            if (user_id.equals("super_bee") || user_id.equals("super_nova") || user_id.equals("super_film_plus")) {
                if (mediaData != null) {
                    // A zero duration skips the save and the broadcast as well.
                    if (duration != 0) {
                        RecentOnePlayer recentOnePlayer = new RecentOnePlayer();
                        // Movie and episode ids are stored as strings via String.valueOf.
                        recentOnePlayer.setMovieId(String.valueOf(mediaData.getMovieId()));
                        recentOnePlayer.setName(mediaData.getName());
                        recentOnePlayer.setYear(mediaData.getYear());
                        recentOnePlayer.setEpisode_id(String.valueOf(mediaData.getEpisode_id()));
                        recentOnePlayer.setCurrentEpisode(mediaData.getCurrentEpisode());
                        recentOnePlayer.setCount_episode(mediaData.getCount_episode());
                        recentOnePlayer.setCurrentSeason(mediaData.getCurrentSeason());
                        recentOnePlayer.setCount_season(mediaData.getCount_season());
                        recentOnePlayer.setType(mediaData.getType());
                        recentOnePlayer.setCurrentDuration(mCurrentPos);
                        recentOnePlayer.setCover(mediaData.getCover());
                        recentOnePlayer.setThumbnail(mediaData.getThumbnail());
                        recentOnePlayer.setCountDuration(duration);
                        Utils.generateNoteOnSD("play_recent.txt", new Gson().toJson(recentOnePlayer), user_id);
                        // The three ids are mutually exclusive, so at most one of the following
                        // broadcasts is sent.
                        if (user_id.equals("super_bee")) {
                            Intent intent = new Intent();
                            // An explicit component plus an action means the intent is delivered
                            // only to that one receiver class in that package.
                            intent.setComponent(new ComponentName("com.sunset.collage", "com." + "sunset" + ".collage" + ".receiver" + ".ReceiverUpdateRecent"));
                            intent.setAction("BeeTV.refresh.recent");
                            context.sendBroadcast(intent);
                        }
                        if (user_id.equals("super_film_plus")) {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.guideplus.co", "com.guideplus.co.receiver.ReceiverUpdateRecent"));
                            intent.setAction("filmplus.refresh.recent");
                            context.sendBroadcast(intent);
                        }
                        if (user_id.equals("super_nova")) {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.bionic.gemini", "com." + "bionic" + ".gemini" + ".receiver" + ".ReceiverUpdateRecent"));
                            intent.setAction("novatv.refresh.recent");
                            context.sendBroadcast(intent);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Packs the item id and both positions into a Recent as strings; the id is empty unless
     * doInBackground has already run.
     */
    private Recent saveRecent() {
        Recent recent = new Recent();
        recent.setId(id);
        recent.setCurrentPos(String.valueOf(mCurrentPos));
        recent.setDuration(String.valueOf(duration));
        return recent;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
