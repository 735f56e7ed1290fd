/*
 * Tests the subtitle search from the player and the tasks behind it against a StandInServer that
 * serves a subtitles/English folder holding four SRT files. setUp points the four URL system
 * properties at that server and clears the static HTTP clients, so each test talks to its own
 * server. play() starts the player on a local file with a title, prepares it and taps the search
 * button, and the tests read what follows through the dialog, the toasts, the caption view and the
 * server's request log. The other tests call the upload API, the episode filter, the direct-link
 * resolver and the unzip task directly, each waiting on a flag set by its callback.
 */
package com.veldalio.lithiumplayer.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.veldalio.lithiumplayer.R;
import com.veldalio.lithiumplayer.Wait;
import com.veldalio.lithiumplayer.activity.Screens;
import com.veldalio.lithiumplayer.model.Subtitles;
import com.veldalio.lithiumplayer.network.TeaMoviesApi;
import com.veldalio.lithiumplayer.network.TeaMoviesApiRequest;
import com.veldalio.lithiumplayer.task.GetLinkDirectSubscene;
import com.veldalio.lithiumplayer.task.GetSubSceneTask;
import com.veldalio.lithiumplayer.task.UnZipFileTask;
import com.veldalio.lithiumplayer.util.IntentUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SubtitleSearchTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;
    /**
     * Properties read for the subtitle API, page, upload and download sites. Each is set before
     * the test and cleared after it.
     */
    private static final String[] SETTINGS = {"subtitles.api.url", "subtitles.page.url", "subtitles.upload.url", "subscene.url"};

    @Before
    public void setUp() throws Exception {
        // Two movie names and two episodes of one season, so a title search and an episode filter
        // each have a name they must leave out.
        File english = new File(folder.getRoot(), "subtitles/English");
        english.mkdirs();
        Files.write(new File(english, "Big.Buck.Bunny.2008.srt").toPath(), PlayerActivityTest.SRT.getBytes("UTF-8"));
        Files.write(new File(english, "Sintel.2010.srt").toPath(), PlayerActivityTest.SRT.getBytes("UTF-8"));
        Files.write(new File(english, "Show.S01E02.srt").toPath(), PlayerActivityTest.SRT.getBytes("UTF-8"));
        Files.write(new File(english, "Show.S01E03.srt").toPath(), PlayerActivityTest.SRT.getBytes("UTF-8"));
        server = new StandInServer(folder.getRoot(), 0);
        server.start();
        for (String setting : SETTINGS) {
            System.setProperty(setting, server.getUrl());
        }
        // The app keeps one client a site for the process; each test has its own server.
        for (String client : new String[]{"requestRestOpensub", "requestHtml", "serviceUpload"}) {
            Field field = TeaMoviesApiRequest.class.getDeclaredField(client);
            field.setAccessible(true);
            field.set(null, null);
        }
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
    }

    @After
    public void tearDown() {
        server.stop();
        for (String setting : SETTINGS) {
            System.clearProperty(setting);
        }
    }

    private PlayerActivity play(String title) throws Exception {
        // The 100-byte file is never decoded; the title passed in is what drives the search.
        File video = new File(Environment.getExternalStorageDirectory(), "Movies/video.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[100]);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        intent.putExtra(IntentUtil.MOVIE_PLAY_URL, video.getAbsolutePath());
        intent.putExtra(IntentUtil.MOVIE_TITLE, title);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        ShadowVideoView shadow = shadowOf((VideoView) player.findViewById(R.id.videoView));
        shadow.setDuration(600000);
        // The player has to be prepared before the search button is tapped.
        shadow.getOnPreparedListener().onPrepared(null);
        player.findViewById(R.id.btnSearchSub).performClick();
        return player;
    }

    @Test
    public void searchListsWhatBothFlowsFindAndShowsTheChosenCaptions() throws Exception {
        PlayerActivity player = play("Big Buck Bunny");
        ListView list = Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Two rows are expected, one from each source, both for the 2008 file; the Sintel file
        // must not match.
        Wait.until(() -> list.getAdapter().getCount() == 2);
        List<String> sources = new ArrayList<>();
        int page = -1;
        for (int i = 0; i < 2; i++) {
            Subtitles row = (Subtitles) list.getAdapter().getItem(i);
            sources.add(row.getSources());
            assertTrue(row.getName().startsWith("Big.Buck.Bunny.2008"));
            // Remembers the row from the Subscene source. It stays -1 only if that row is missing,
            // and the check below fails first in that case.
            page = "Subscene".equals(row.getSources()) ? i : page;
        }
        assertTrue(sources.contains("Opensubtitles") && sources.contains("Subscene"));
        // The click passes no view; only the position reaches the list's listener.
        list.performItemClick(null, page, page);

        VideoView videoView = player.findViewById(R.id.videoView);
        videoView.seekTo(2000);
        TextView caption = player.findViewById(R.id.tvSubtitle);
        Wait.until(() -> "Hello, world".contentEquals(caption.getText()));
        // The download of the zip shows that the caption came from the chosen row's link.
        assertTrue(server.getRequests().stream().anyMatch(r -> r.startsWith("GET /download/english/Big.Buck.Bunny.2008.zip")));
    }

    @Test
    public void nothingFoundToastsAndPlaybackGoesOn() throws Exception {
        // No served file matches this title, so the search is expected to end with a toast.
        PlayerActivity player = play("Elephants Dream");
        Wait.until(() -> "No subtitles found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ShadowVideoView.START, shadowOf((VideoView) player.findViewById(R.id.videoView)).getCurrentVideoState());
    }

    @Test
    public void uploadArrivesWithItsFormFields() throws Exception {
        MediaType text = MediaType.parse("text/plain");
        // blockingFirst waits for the server's reply, so the stored form fields can be read
        // straight after.
        TeaMoviesApi.uploadSubtitles(RequestBody.create(text, "partner-7"), RequestBody.create(text, "1700000000"),
                RequestBody.create(text, "big.srt"), RequestBody.create(text, "abc123"),
                MultipartBody.Part.createFormData("file", "big.srt", RequestBody.create(text, PlayerActivityTest.SRT))).blockingFirst();
        // The server stores upload 1 as one file per field, and names the file part by its field
        // and file name.
        File upload = new File(folder.getRoot(), "uploads/1");
        assertEquals("partner-7", new String(Files.readAllBytes(new File(upload, "partner_code").toPath())));
        assertEquals("abc123", new String(Files.readAllBytes(new File(upload, "hash").toPath())));
        assertEquals(PlayerActivityTest.SRT, new String(Files.readAllBytes(new File(upload, "file-big.srt").toPath()), "UTF-8"));
    }

    @Test
    public void episodeFilterDirectLinkAndAZipWithoutSrt() throws Exception {
        List<String> names = new ArrayList<>();
        boolean[] done = new boolean[1];
        // The overridden onPostExecute only raises the done flag. Each match reaches the callback,
        // which records the name.
        GetSubSceneTask episodes = new GetSubSceneTask(new WeakReference<>(RuntimeEnvironment.getApplication()), 1, "English",
                subtitles -> names.add(subtitles.getName())) {
            @Override
            protected void onPostExecute(ArrayList<Subtitles> subtitles) {
                done[0] = true;
            }
        };
        episodes.setUrlDetail(server.getUrl() + "/subtitles/show");
        episodes.setCurrentSeason(1);
        // Season 1, episode 2: of Show.S01E02 and Show.S01E03 only the first should be kept.
        episodes.setCurrentEpisode(2);
        episodes.execute();
        Wait.until(() -> done[0]);
        assertEquals(1, names.size());
        assertEquals("Show.S01E02", names.get(0));

        String[] direct = new String[1];
        GetLinkDirectSubscene link = new GetLinkDirectSubscene();
        link.setGetSubsceneDirectCallback(new com.veldalio.lithiumplayer.callback.GetSubsceneDirectCallback() {
            @Override
            public void getSubSceneDirectSuccess(String url) {
                direct[0] = url;
            }

            @Override
            public void getSubSceneDirectError() {
                // An error also ends the wait, and the assertion below then fails showing "error".
                direct[0] = "error";
            }
        });
        link.execute(server.getUrl() + "/subtitles/show/english/Show.S01E02");
        Wait.until(() -> direct[0] != null);
        // The detail page for an episode is expected to resolve to the zip under /download.
        assertEquals(server.getUrl() + "/download/english/Show.S01E02.zip", direct[0]);

        File zip = folder.newFile("readme.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("readme.txt"));
        out.write("no subtitle here".getBytes());
        out.close();
        // "pending" tells a callback that has not run yet apart from one that ran with null.
        String[] unzipped = {"pending"};
        new UnZipFileTask(new com.veldalio.lithiumplayer.callback.OnUnzipCallback() {
            @Override
            public void unZipStart() {
            }

            @Override
            public void unzipSuccess(String path) {
                unzipped[0] = path;
            }
        }, new WeakReference<>(RuntimeEnvironment.getApplication())).execute(zip.getAbsolutePath(), folder.getRoot().getAbsolutePath());
        Wait.until(() -> !"pending".equals(unzipped[0]));
        // A zip with no SRT inside is expected to report success with a null path.
        assertNull(unzipped[0]);
    }
}
