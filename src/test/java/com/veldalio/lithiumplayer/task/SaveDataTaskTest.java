/*
 * Checks SaveDataTask's two outcomes, chosen by the first execute argument. For "super_nova" the
 * task writes play_recent.txt into that folder in external storage and sends one broadcast; for
 * any other caller it does neither. The task is given no callback, so each test waits until its
 * AsyncTask status reaches FINISHED.
 */
package com.veldalio.lithiumplayer.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veldalio.lithiumplayer.Wait;
import com.veldalio.lithiumplayer.model.MediaData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SaveDataTaskTest {
    /**
     * The Robolectric application; shadowOf(app) records every broadcast sent through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private MediaData media() {
        MediaData data = new MediaData();
        data.setName("Big Buck Bunny");
        return data;
    }

    @Test
    public void partnerCallerGetsTheRecentFileAndBroadcast() throws IOException {
        // The 600000 and 90000 passed here come back in the JSON as countDuration and
        // currentDuration.
        SaveDataTask task = new SaveDataTask(media(), 600000, app, 90000);
        task.execute("super_nova", "77");
        Wait.until(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
        File file = new File(Environment.getExternalStorageDirectory(), "super_nova/play_recent.txt");
        // The file is read as UTF-8 and parsed with Gson; name is the name set in media().
        JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), "UTF-8")).getAsJsonObject();
        assertEquals("Big Buck Bunny", json.get("name").getAsString());
        assertEquals(90000, json.get("currentDuration").getAsLong());
        assertEquals(600000, json.get("countDuration").getAsLong());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        // Exactly one broadcast is expected, carrying this action and addressed to this package
        // through an explicit component.
        assertEquals("novatv.refresh.recent", sent.get(0).getAction());
        assertEquals("com.bionic.gemini", sent.get(0).getComponent().getPackageName());
    }

    @Test
    public void otherCallerGetsNothing() {
        SaveDataTask task = new SaveDataTask(media(), 600000, app, 90000);
        task.execute("someone_else", "77");
        Wait.until(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
        // For an unknown caller, neither the file nor a broadcast may appear.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "someone_else/play_recent.txt").exists());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
