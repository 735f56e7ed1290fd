/*
 * Checks three tasks that fetch files over HTTP from a local StandInServer. The server is started
 * before each test and stopped after it, and it serves the files written under the temporary
 * folder. serve puts bytes at a relative path under that folder, and the server returns them at
 * the same path under getUrl(). Each test starts an AsyncTask and records what its callback
 * receives in one-element final arrays, which the anonymous classes and lambdas can write to. It
 * then blocks in Wait.until until the callback has fired.
 */
package com.veldalio.lithiumplayer.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.veldalio.lithiumplayer.Wait;
import com.veldalio.lithiumplayer.callback.DownloadCallback;
import com.veldalio.lithiumplayer.callback.DownloadSubCallback;
import com.veldalio.lithiumplayer.callback.GetConfigCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** The tasks that fetch from a server, against the stand-in server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTasksTest {
    /**
     * JUnit gives each test a fresh root folder here and deletes it afterwards; that root is the
     * server's file tree.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;

    @Before
    public void setUp() throws IOException {
        // Every request address is built from server.getUrl(), so the tests do not depend on the
        // port number passed here.
        server = new StandInServer(folder.getRoot(), 0);
        server.start();
        // Makes sure the Download folder exists in Robolectric's external storage before any task
        // runs, so the tasks under test find it in place.
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * mkdirs on the parent lets nested names such as "app/main/config.json" be served; Files.write
     * replaces an existing file of the same name.
     */
    private void serve(String name, byte[] data) throws IOException {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    @Test
    public void configIsFetchedAndAMissingOneIsAnError() throws IOException {
        // The task is expected to hand back the body unchanged as a string, not parsed.
        serve("app/main/config.json", "{\"update_build\":\"14\"}".getBytes());
        final String[] json = new String[1];
        final boolean[] error = new boolean[1];
        GetConfigCallback callback = new GetConfigCallback() {
            @Override
            public void getConfigSuccess(String s) {
                json[0] = s;
            }

            @Override
            public void getConfigError() {
                error[0] = true;
            }
        };
        new GetConfigTask(callback).execute(server.getUrl() + "/app/main/config.json");
        Wait.until(() -> json[0] != null);
        assertEquals("{\"update_build\":\"14\"}", json[0]);

        // The same callback is reused, so json[0] still holds the first result; only the error
        // flag marks this request, which asks for a file that was never served.
        new GetConfigTask(callback).execute(server.getUrl() + "/app/main/missing.json");
        Wait.until(() -> error[0]);
    }

    @Test
    public void subtitleIsDownloaded() throws IOException {
        // The bytes are not a real archive: the download task only saves them, and the test
        // compares the saved file byte for byte.
        byte[] zip = "PK fake zip bytes".getBytes();
        serve("subtitles/big-buck-bunny.zip", zip);
        final String[] path = new String[1];
        new DownloadSubTask(new DownloadSubCallback() {
            @Override
            public void downloadSubStart() {
            }

            @Override
            public void downloadSubSuccess(String s) {
                path[0] = s;
            }

            @Override
            public void downloadSubError() {
                // Setting a non-null marker ends the wait on failure too; reading a file named
                // "error" then fails the test with an IOException.
                path[0] = "error";
            }
        }, RuntimeEnvironment.getApplication()).execute(server.getUrl() + "/subtitles/big-buck-bunny.zip");
        Wait.until(() -> path[0] != null);
        assertArrayEquals(zip, Files.readAllBytes(new File(path[0]).toPath()));
    }

    @Test
    public void apkDownloadReportsProgress() throws IOException {
        // 10 KiB of zeros with a single 7 at index 500, so a copy that drops or shifts data fails
        // assertArrayEquals.
        byte[] apk = new byte[10 * 1024];
        apk[500] = 7;
        serve("lithium.apk", apk);
        final List<Integer> progress = new ArrayList<>();
        final File[] result = new File[1];
        final boolean[] done = new boolean[1];
        new DownloadTask(new DownloadCallback() {
            @Override
            public void downloadStart() {
            }

            @Override
            public void downloadProgress(int percent) {
                progress.add(percent);
            }

            @Override
            public void downloadEnd(File file) {
                result[0] = file;
                done[0] = true;
            }
        }).execute(server.getUrl() + "/lithium.apk");
        Wait.until(() -> done[0]);
        // The saved file takes its name from the last segment of the URL.
        assertEquals("lithium.apk", result[0].getName());
        assertArrayEquals(apk, Files.readAllBytes(result[0].toPath()));
        // More than one progress report is expected, with 100 as the last one.
        assertTrue(progress.size() > 1);
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
    }
}
