/*
 * Exercises the tasks that read videos through the media store, with MediaProvider registered
 * under MediaStore.AUTHORITY so queries list files written to Robolectric's external storage.
 * setUp writes three 2048-byte video files in two folders, plus one text file. Each test then runs
 * a task, waits for either callback, and checks how the videos are grouped into folders or how
 * resume progress from the app's recent table shows on them. folderVideos is public and static so
 * that other tests can load a folder's videos the same way the folder screen does.
 */
package com.veldalio.lithiumplayer.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;
import com.veldalio.lithiumplayer.Wait;
import com.veldalio.lithiumplayer.callback.GetVideoCallback;
import com.veldalio.lithiumplayer.callback.GetVideoFolderCallback;
import com.veldalio.lithiumplayer.database.DatabaseHelper;
import com.veldalio.lithiumplayer.model.Video;
import com.veldalio.lithiumplayer.model.VideoFolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MediaTasksTest {
    private Activity activity;
    private File movies;

    @Before
    public void setUp() throws IOException {
        // The provider must be registered before any task queries MediaStore, or the content
        // resolver has nothing to answer the query.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        activity = Robolectric.buildActivity(Activity.class).create().get();
        File root = Environment.getExternalStorageDirectory();
        movies = new File(root, "Movies");
        // Two videos go in Movies and one in Camera; notes.txt has no video extension, so it must
        // not be counted.
        video(new File(movies, "a.mp4"));
        video(new File(movies, "b.mkv"));
        video(new File(root, "Camera/c.mp4"));
        new File(root, "Camera/notes.txt").createNewFile();
    }

    /**
     * Writes 2048 zero bytes, which gives the file a non-zero size; the content is not a playable
     * video.
     */
    private static void video(File file) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[2048]);
        out.close();
    }

    @Test
    public void foldersAreGroupedWithTheirVideoCounts() {
        final ArrayList<VideoFolder> result = new ArrayList<>();
        final boolean[] done = new boolean[1];
        new GetVideoFolderTask(activity, new GetVideoFolderCallback() {
            @Override
            public void getVideoFolderSuccess(ArrayList<VideoFolder> videoFolders) {
                result.addAll(videoFolders);
                done[0] = true;
            }

            @Override
            public void getVideoFolderError() {
                done[0] = true;
            }
        }).execute();
        Wait.until(() -> done[0]);
        Map<String, Integer> counts = new HashMap<>();
        for (VideoFolder folder : result) {
            counts.put(folder.getNameFolder(), folder.getVideos().size());
        }
        // Two folders are expected: Movies with 2 videos and Camera with 1. The map is keyed by
        // folder name, so two folders sharing a name would merge into one entry here.
        assertEquals(2, counts.size());
        assertEquals(Integer.valueOf(2), counts.get("Movies"));
        assertEquals(Integer.valueOf(1), counts.get("Camera"));
    }

    @Test
    public void noVideosIsAnError() {
        // Removes every video so the media store lists none; Camera/notes.txt stays, but it is not
        // a video.
        for (File file : movies.listFiles()) {
            file.delete();
        }
        new File(Environment.getExternalStorageDirectory(), "Camera/c.mp4").delete();
        final boolean[] error = new boolean[1];
        new GetVideoFolderTask(activity, new GetVideoFolderCallback() {
            @Override
            public void getVideoFolderSuccess(ArrayList<VideoFolder> videoFolders) {
            }

            @Override
            public void getVideoFolderError() {
                error[0] = true;
            }
        }).execute();
        // An empty result must reach getVideoFolderError, not a success call with an empty list.
        Wait.until(() -> error[0]);
    }

    /** A saved position gives the percent, and the saved duration stands in for a missing one. */
    @Test
    public void folderVideosShowResumeProgress() {
        // Only a.mp4 gets a duration, 120000 ms; b.mkv has no metadata, so its duration must come
        // from the saved row.
        ShadowMediaMetadataRetriever.addMetadata(new File(movies, "a.mp4").getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "120000");
        // The first load supplies the media store ids, which key the rows saved in the recent
        // table.
        ArrayList<Video> videos = folderVideos(activity, movies);
        assertEquals(2, videos.size());
        // a: 30000 of 120000 ms is 25 percent; b: 60000 of the saved 240000 ms is also 25 percent.
        saveRecent(byName(videos, "a.mp4").getId(), "30000", "120000");
        saveRecent(byName(videos, "b.mkv").getId(), "60000", "240000");

        // Loads again so the task joins the new recent rows to the videos.
        videos = folderVideos(activity, movies);
        Video a = byName(videos, "a.mp4");
        assertEquals(25, a.getPercent());
        assertEquals(30000, a.getCurrentPosition());
        // 120000 ms is two minutes, shown as minutes and seconds, "02:00".
        assertEquals("02:00", a.getTime());
        assertEquals(25, byName(videos, "b.mkv").getPercent());
    }

    /** The videos of a folder, as the folder screen loads them. */
    public static ArrayList<Video> folderVideos(Activity activity, File folder) {
        final ArrayList<Video> result = new ArrayList<>();
        final boolean[] done = new boolean[1];
        new GetVideoTask(activity, new GetVideoCallback() {
            @Override
            public void getVideoSuccess(ArrayList<Video> videos) {
                result.addAll(videos);
                done[0] = true;
            }

            @Override
            public void getVideoError() {
                done[0] = true;
            }
        }).execute(MediaStore.Video.Media.DATA + " like?", folder.getAbsolutePath());
        // Both callbacks set done, so an error returns an empty list rather than hanging the wait.
        Wait.until(() -> done[0]);
        return result;
    }

    /**
     * Writes one row into the app's "recent" table; the id must equal a media store id for the
     * task to match it, and all values are stored as strings.
     */
    private void saveRecent(String id, String position, String duration) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("current_pos", position);
        values.put("duration", duration);
        new DatabaseHelper(activity).getWritableDatabase().insert("recent", null, values);
    }

    /**
     * Throws an AssertionError carrying the missing name, so a lookup failure reads clearly in the
     * test report.
     */
    private static Video byName(ArrayList<Video> videos, String name) {
        for (Video video : videos) {
            if (video.getName().equals(name)) {
                return video;
            }
        }
        throw new AssertionError(name);
    }
}
