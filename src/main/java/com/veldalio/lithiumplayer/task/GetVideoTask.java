/*
 * Loads the videos of one folder on a background thread, newest DATE_TAKEN first, and skips rows
 * whose file is no longer on disk. Each kept video gets a mini thumbnail, a formatted duration,
 * size, date added, MIME type and resolution. If DatabaseHelper has a recent entry for the video's
 * id, the saved playback position and a watched percentage are added. The callback gets success
 * for a non-empty list and error for an empty or null one.
 */
package com.veldalio.lithiumplayer.task;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.veldalio.lithiumplayer.callback.GetVideoCallback;
import com.veldalio.lithiumplayer.database.DatabaseHelper;
import com.veldalio.lithiumplayer.model.Recent;
import com.veldalio.lithiumplayer.model.Video;
import com.veldalio.lithiumplayer.util.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Get All Video From Device
 */

public class GetVideoTask extends AsyncTask<String, Void, ArrayList<Video>> {

    private GetVideoCallback getVideoCallback;

    private WeakReference<Activity> weakActivity;

    /**
     * Only a weak reference to the activity is kept; the callback is held strongly until the task
     * ends.
     */
    public GetVideoTask(Activity activity, GetVideoCallback getVideoCallback) {
        this.weakActivity = new WeakReference<>(activity);
        this.getVideoCallback = getVideoCallback;
    }

    @Override
    protected ArrayList<Video> doInBackground(String... params) {
        Activity activity = weakActivity.get();
        if (activity == null) {
            return null;
        }
        DatabaseHelper dbm = new DatabaseHelper(activity);
        // Callers pass exactly two strings: the selection clause first, then the folder path whose
        // name fills its single placeholder.
        String bucketSelection = params[0];
        String path = params[1];
        // Only the folder's last path segment is bound, wrapped in percent signs: /sdcard/Movies
        // binds %Movies%.
        String[] bckt = new String[]{"%" + new File(path).getName() + "%"};

        ArrayList<Video> videos = new ArrayList<>();

        String[] projection = {
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.RESOLUTION,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media._ID
        };
        Cursor cursor = activity.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                bucketSelection,
                bckt,
                MediaStore.Video.Media.DATE_TAKEN + " DESC");
        // A null cursor or an empty result throws and is caught, returning an empty list.
        try {
            cursor.moveToFirst();
            do {
                String pathMovie = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                String duration = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                String nameVideo = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                String videoId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                String sizeF = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                String dateaded =  cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED));
                String type =  cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                String resolution =  cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION));

                // Rows still indexed whose file has been removed are skipped, so the list can be
                // shorter than the cursor.
                if (new File(pathMovie).exists()) {
                    File folder = new File((new File(pathMovie).getParent()));
                    Bitmap bitmapThumbnail;
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    bitmapOptions.inDither = false;
                    bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    bitmapThumbnail = MediaStore.Video.Thumbnails.getThumbnail(activity.getContentResolver(), Long.parseLong(videoId), MediaStore.Video.Thumbnails.MINI_KIND, bitmapOptions);

                    String timeLive = "";
                    long currentPos = 0;
                    // An empty duration leaves timeLive as an empty string; otherwise the raw
                    // DURATION value is parsed as an int and formatted by Utils.formatTime.
                    if (!TextUtils.isEmpty(duration))
                        timeLive = Utils.formatTime(Integer.parseInt(duration));
                    // The saved duration is used only when the media store has none, and only for
                    // the percentage, because timeLive was already computed above.
                    if (dbm.isRecent(videoId)) {
                        Recent movie = dbm.getRecentFromMoviesID(videoId);
                        String current = movie.getCurrentPos();
                        String totalD = movie.getDuration();
                        if (!TextUtils.isEmpty(current))
                            currentPos = Long.parseLong(current);
                        if (TextUtils.isEmpty(duration))
                            if (!TextUtils.isEmpty(totalD))
                                duration = totalD;
                    }
                    // The Video stores the formatted time, not the raw duration used for the
                    // percentage below.
                    Video video  = new Video(videoId, folder.getAbsolutePath(), folder.getName(), nameVideo, pathMovie, bitmapThumbnail, timeLive, sizeF, dateaded, type, resolution);
                    video.setCurrentPosition(currentPos);
                    {
                        int percent = 0;
                        // Integer percentage with a guard against dividing by zero: currentPos
                        // 30000 and duration 120000 give 3000000 / 120000 = 25.
                        if (!TextUtils.isEmpty(duration) && Long.parseLong(duration) != 0) {
                            percent = (int) (((currentPos * 100) / Long.parseLong(duration)));
                        }
                        video.setPercent(percent);
                    }
                    videos.add(video);
                }
            } while (cursor.moveToNext());
        } catch (Exception e) {
            // A failure partway through keeps the videos added so far and returns them.
            e.printStackTrace();
        } finally {
            // The cursor itself may be null here, because the query result is never checked before
            // the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return videos;
    }

    @Override
    protected void onPostExecute(ArrayList<Video> videos) {
        super.onPostExecute(videos);
        // An empty list also means the activity was alive but nothing matched or every matching
        // file was missing.
        if (videos != null && videos.size() > 0) {
            getVideoCallback.getVideoSuccess(videos);
        } else {
            getVideoCallback.getVideoError();
        }
    }
}
