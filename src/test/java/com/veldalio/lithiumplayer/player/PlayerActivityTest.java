/*
 * Drives the video player activity under Robolectric through local playback, captions, partner
 * launches, a subtitle download that fails, and casting. Each test builds an Intent, starts
 * PlayerActivity, and then fires the VideoView's prepared callback by hand, because the shadow
 * does not prepare anything itself. Videos live in the emulated external storage and are read back
 * through the registered media provider. Remote media and subtitle files are served by a
 * StandInServer over the rule's temporary folder. Casty's connected flag is static, so tearDown
 * resets it.
 */
package com.veldalio.lithiumplayer.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.veldalio.lithiumplayer.task.MediaTasksTest.folderVideos;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.providers.media.MediaProvider;
import com.veldalio.lithiumplayer.R;
import com.veldalio.lithiumplayer.Wait;
import com.veldalio.lithiumplayer.model.MediaData;
import com.veldalio.lithiumplayer.model.Video;
import com.veldalio.lithiumplayer.util.IntentUtil;
import com.veldalio.lithiumplayer.util.TinyDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import pl.droidsonroids.casty.Casty;
import pl.droidsonroids.casty.CastyPlayer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    /**
     * Two SRT cues: "Hello, world" from 1000 to 3000 ms and "Bye" from 5000 to 6000 ms, so 2000 ms
     * falls inside a cue and 4000 ms falls between the two.
     */
    static final String SRT = "1\n00:00:01,000 --> 00:00:03,000\nHello, world\n\n2\n00:00:05,000 --> 00:00:06,000\nBye\n";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;
    private File movies;

    @Before
    public void setUp() throws IOException {
        // Registers the media provider under the MediaStore authority, so folderVideos can query
        // the Movies folder.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        File root = Environment.getExternalStorageDirectory();
        new File(root, "Download").mkdirs();
        movies = new File(root, "Movies");
        movies.mkdirs();
        // Writes 1024 zero bytes: a file for the media store to list, not a playable video.
        Files.write(new File(movies, "big.mp4").toPath(), new byte[1024]);
        server = new StandInServer(folder.getRoot(), 0);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
        Casty.setConnected(false);
    }

    /**
     * Builds a launch for a file on the device. The extra "currentpos" is the position in
     * milliseconds to start from, and the id "7" stays unless a test puts in a real media store
     * id.
     */
    private Intent local(String path, long position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        intent.putExtra(IntentUtil.MOVIE_ID, "7");
        intent.putExtra(IntentUtil.MOVIE_PLAY_URL, path);
        intent.putExtra(IntentUtil.MOVIE_TITLE, new File(path).getName());
        intent.putExtra("currentpos", position);
        return intent;
    }

    /**
     * The duration is set before the prepared callback fires, so that code reacting to preparation
     * sees it. No MediaPlayer is passed.
     */
    private static ShadowVideoView prepare(Activity activity, int duration) {
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.videoView));
        video.setDuration(duration);
        video.getOnPreparedListener().onPrepared(null);
        return video;
    }

    @Test
    public void localVideoPlaysFromItsPositionAndKeepsWhereItWasLeft() {
        Activity list = Robolectric.buildActivity(Activity.class).create().get();
        Video video = folderVideos(list, movies).get(0);
        Intent intent = local(video.getPath(), 30000);
        // Puts in the real media store id, so the position saved on pause belongs to the row that
        // is read back later.
        intent.putExtra(IntentUtil.MOVIE_ID, video.getId());
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        PlayerActivity player = controller.get();
        assertEquals("big.mp4", ((TextView) player.findViewById(R.id.tvTitle)).getText().toString());
        VideoView videoView = player.findViewById(R.id.videoView);
        ShadowVideoView shadow = prepare(player, 120000);
        assertEquals(video.getPath(), shadow.getVideoPath());
        // The player has moved to the 30000 ms passed as "currentpos" by the time it reports
        // prepared.
        assertEquals(30000, videoView.getCurrentPosition());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

        videoView.seekTo(60000);
        controller.pause();
        Video kept = folderVideos(list, movies).get(0);
        assertEquals(60000, kept.getCurrentPosition());
        // The expected percent is 60000 of a 120000 ms duration, which is 50.
        assertEquals(50, kept.getPercent());
    }

    @Test
    public void captionShowsInTheChosenColourAndSizeOnlyInsideACue() throws IOException {
        Files.write(new File(movies, "big.srt").toPath(), SRT.getBytes("UTF-8"));
        TinyDB settings = new TinyDB(RuntimeEnvironment.getApplication());
        // Colour choice 1 and size choice 4; the test expects yellow text at 20sp.
        settings.putInt("color_sub", 1);
        settings.putInt("index_sub_size", 4);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, local(new File(movies, "big.mp4").getAbsolutePath(), 0)).setup().get();
        VideoView videoView = player.findViewById(R.id.videoView);
        prepare(player, 120000);
        TextView caption = player.findViewById(R.id.tvSubtitle);
        // 2000 ms lies inside the first cue, from 1000 to 3000 ms.
        videoView.seekTo(2000);
        Wait.until(() -> "Hello, world".contentEquals(caption.getText()));
        assertEquals(View.VISIBLE, caption.getVisibility());
        assertEquals(Color.parseColor("#FFFF00"), caption.getCurrentTextColor());
        // The size is compared in pixels, so 20sp is turned into pixels with the test display's
        // metrics.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, player.getResources().getDisplayMetrics());
        assertEquals(px, caption.getTextSize(), 0.01);
        // 4000 ms lies between the two cues, so the caption is expected to be hidden and empty.
        videoView.seekTo(4000);
        Wait.until(() -> caption.getVisibility() == View.INVISIBLE);
        assertEquals("", caption.getText().toString());
    }

    /**
     * Media handed over by a partner app. The video URL points at the server, which also serves
     * the subtitle at subUrl, read as UTF-8.
     */
    private MediaData partnerMedia(String subUrl) {
        MediaData media = new MediaData();
        media.setUrlPlay(server.getUrl() + "/stream/big.mp4");
        media.setName("Big Buck Bunny");
        media.setCurrentDuration(1000);
        media.setSubUrl(subUrl);
        media.setSubEncoding("UTF-8");
        return media;
    }

    private Intent partner(MediaData media) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        intent.putExtra(IntentUtil.MEDIA_DATA, media);
        // The caller id also names the folder on external storage where the recent list is
        // written.
        intent.putExtra(IntentUtil.CALLER_ID, "super_bee");
        intent.putExtra(IntentUtil.RECORD_ID, "15");
        return intent;
    }

    @Test
    public void partnerLaunchPlaysWithItsSubtitlesAndWritesTheRecent() throws IOException {
        // The subtitle reaches the player as a zip holding one SRT, so the download and the unzip
        // both have to work before the caption appears.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder.getRoot(), "sub.zip")));
        zip.putNextEntry(new ZipEntry("big.srt"));
        zip.write(SRT.getBytes("UTF-8"));
        zip.close();
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
                partner(partnerMedia(server.getUrl() + "/sub.zip"))).setup();
        PlayerActivity player = controller.get();
        ShadowVideoView shadow = prepare(player, 600000);
        assertEquals(server.getUrl() + "/stream/big.mp4", shadow.getVideoURIString());
        assertEquals("Big Buck Bunny", ((TextView) player.findViewById(R.id.tvTitle)).getText().toString());
        TextView caption = player.findViewById(R.id.tvSubtitle);
        Wait.until(() -> "Hello, world".contentEquals(caption.getText()));

        controller.pause();
        File recent = new File(Environment.getExternalStorageDirectory(), "super_bee/play_recent.txt");
        // The test waits for the broadcast before it checks the file, because the file is written
        // only after pause.
        Wait.until(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        assertTrue(recent.exists());
        assertEquals("BeeTV.refresh.recent", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void subtitleThatFailsLeavesPlaybackWithoutCaption() {
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                partner(partnerMedia(server.getUrl() + "/missing.srt"))).setup().get();
        ShadowVideoView shadow = prepare(player, 600000);
        // One request means the player has asked for the missing subtitle. The extra 500 ms gives
        // the failure time to reach the screen before the checks.
        Wait.until(() -> server.getRequests().size() == 1);
        Wait.forMillis(500);
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.tvSubtitle).getVisibility());
    }

    @Test
    public void castingHandsTheVideoAndItsVttToTheDevice() throws IOException {
        Files.write(new File(movies, "big.srt").toPath(), SRT.getBytes("UTF-8"));
        // With a cast device marked connected, the player is expected to load the media on
        // CastyPlayer instead of the VideoView.
        Casty.setConnected(true);
        String path = new File(movies, "big.mp4").getAbsolutePath();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, local(path, 0)).setup().get();
        // The subtitle is converted after loading begins, so the test waits until the loaded media
        // also has a subtitle URL.
        Wait.until(() -> CastyPlayer.getLoadedMedia() != null && CastyPlayer.getLoadedMedia().subtitleUrl != null);
        assertEquals(path, CastyPlayer.getLoadedMedia().url);
        // subtitleUrl is a local file path here, so it is read straight from disk.
        String vtt = new String(Files.readAllBytes(new File(CastyPlayer.getLoadedMedia().subtitleUrl).toPath()), "UTF-8");
        assertTrue(vtt.startsWith("WEBVTT"));
        // WebVTT writes times with a dot where SRT uses a comma, so the SRT's 00:00:01,000 must
        // appear converted.
        assertTrue(vtt.contains("00:00:01.000 --> 00:00:03.000"));
        // A null path shows that nothing was played locally while casting.
        assertNull(shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath());
    }
}
