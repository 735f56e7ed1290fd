/*
 * Lists every video in the device's external media store on a background thread and groups them by
 * the directory that holds each file. Each cursor row becomes a Video with a mini thumbnail, and
 * its folder path is recorded. The paths are then made distinct, and each one becomes a
 * VideoFolder holding the videos whose parent path matches. The callback gets the folders on the
 * UI thread: success for a non-empty list, error for an empty list or null.
 */
package com.veldalio.lithiumplayer.task;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.veldalio.lithiumplayer.callback.GetVideoFolderCallback;
import com.veldalio.lithiumplayer.model.Video;
import com.veldalio.lithiumplayer.model.VideoFolder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Get All Video From Device
 */

public class GetVideoFolderTask extends AsyncTask<Void, Void, ArrayList<VideoFolder>> {
    /**
     * Invoked only from onPostExecute, so on the UI thread once the background scan has finished.
     */
    private GetVideoFolderCallback getVideoFolderCallback;

    public GetVideoFolderTask(Activity activity, GetVideoFolderCallback getVideoFolderCallback) {
        this.weakActivity = new WeakReference<>(activity);
        this.getVideoFolderCallback = getVideoFolderCallback;
    }
    /**
     * Weak so the task does not keep a closed activity alive; if it is already collected when work
     * starts, doInBackground returns null and the error callback fires.
     */
    private WeakReference<Activity> weakActivity;

    @Override
    protected ArrayList<VideoFolder> doInBackground(Void... params) {
        Activity activity =weakActivity.get();
        if (activity == null) return null;
        ArrayList<Video> videos = new ArrayList<>();
        ArrayList<VideoFolder> videoFolders = new ArrayList<>();
        List<String> listVideo = new ArrayList<>();

        String[] projection = {
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media._ID,
        };
        // No selection, arguments or sort order, so every external video row is returned in the
        // provider's default order.
        Cursor cursor = activity.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,null,null);
        if (cursor != null) {
            try {
                // The result of moveToFirst is not checked: on an empty cursor getString throws
                // inside the try, the generic catch swallows it, and videos stays empty.
                cursor.moveToFirst();
                do{
                    String pathMovie = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    String nameVide = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                    String videoId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));

                    File filePath = new File(pathMovie);
                    // A path with no parent makes new File(null) throw, which ends the loop;
                    // videos read before that row are kept.
                    File folder =  new File(filePath.getParent());

                    Bitmap bitmapThumbnail;
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    bitmapOptions.inDither = false;
                    bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // The id string is parsed as a long for the thumbnail lookup; a non-numeric id
                    // throws and ends the scan the same way.
                    bitmapThumbnail = MediaStore.Video.Thumbnails.getThumbnail(activity.getContentResolver(), Long.parseLong(videoId), MediaStore.Video.Thumbnails.MINI_KIND, bitmapOptions);
                    videos.add(new Video(videoId, folder.getAbsolutePath(), folder.getName(), nameVide, pathMovie, bitmapThumbnail, "", "", "",  "", ""));
                    // One entry per video, so a folder path repeats once for each video in it;
                    // duplicates are removed below.
                    listVideo.add(folder.getAbsolutePath());
                } while (cursor.moveToNext());
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }

        // Deduplicates through a HashSet, so folder order follows hash iteration, not scan order;
        // paths [/a, /b, /a] give two folders.
        HashSet<String> folderName = new HashSet<>(listVideo);
        listVideo.clear();
        listVideo.addAll(folderName);

        // For each folder, every video is checked against its path, so the cost is folders times
        // videos; videos keep their scan order inside a folder.
        for(int i = 0; i < listVideo.size(); i++) {
            VideoFolder folderVideoModel = new VideoFolder(listVideo.get(i), new File(listVideo.get(i)).getName());
            for(int j = 0; j< videos.size(); j++){
                if(videos.get(j).getParentPath().equals(folderVideoModel.getPathFolder())) {
                    folderVideoModel.getVideos().add(videos.get(j));
                }
            }
            videoFolders.add(folderVideoModel);
        }
        return videoFolders;
    }

    @Override
    protected void onPostExecute(ArrayList<VideoFolder> videoFolders) {
        super.onPostExecute(videoFolders);
        // A missing activity and a device with no videos both reach getVideoFolderError, so the
        // caller cannot tell them apart.
        if (videoFolders != null && videoFolders.size() > 0) {
            getVideoFolderCallback.getVideoFolderSuccess(videoFolders);
        } else {
            getVideoFolderCallback.getVideoFolderError();
        }
    }
}
