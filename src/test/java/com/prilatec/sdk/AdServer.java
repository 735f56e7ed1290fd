package com.prilatec.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mopub.common.MoPub;
import com.prilatec.sdk.defined.ADS;
import com.veldalio.lithiumplayer.Wait;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.AdNetworks;
import standin.StandInServer;

/** The ad SDK's server stand-in for one test, with its zones, and the events it logged. */
public class AdServer extends ExternalResource {
    /**
     * The log type is lowercase letters only, and the network runs up to the next '&'. The pattern
     * only matches when logtype comes before network in the query.
     */
    private static final Pattern LOG = Pattern.compile("logtype=([a-z]+).*network=([^&]*)");
    private final TemporaryFolder folder = new TemporaryFolder();
    public StandInServer server;

    @Override
    protected void before() throws Throwable {
        folder.create();
        // zone() writes each zone's answer into this directory. Files.write does not create
        // missing parents, so the directory has to exist first.
        new File(folder.getRoot(), "sdk/zone").mkdirs();
        server = new StandInServer(folder.getRoot(), 0);
        server.start();
        // The SDK finds its server through this property, so it is set only once the server is up
        // and its URL is known.
        System.setProperty("adsdk.server", server.getUrl());
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("adsdk.server");
        // The fill flags are static and outlive a test, so every network is reset to not filling
        // for the next test.
        for (String network : new String[]{AdNetworks.GOOGLE, AdNetworks.FACEBOOK, AdNetworks.CAULY,
                AdNetworks.ADPIE, AdNetworks.MOPUB, AdNetworks.ADFIT, AdNetworks.IRONSOURCE, AdNetworks.TAPJOY}) {
            AdNetworks.setFill(network, false);
        }
        folder.delete();
    }

    public File folder() {
        return folder.getRoot();
    }

    /** Writes a zone's answer; each entry is {adtype, order, extra JSON fields}. */
    public void zone(String zoneId, String type, String... entries) throws IOException {
        StringBuilder ads = new StringBuilder();
        for (int i = 0; i < entries.length; i++) {
            // Keys are the entry's index from 0, not its order. Two entries give
            // "0":{...},"1":{...}.
            ads.append(i == 0 ? "" : ",").append("\"").append(i).append("\":{").append(entries[i]).append("}");
        }
        Files.write(new File(folder.getRoot(), "sdk/zone/" + zoneId).toPath(),
                ("{\"command\":\"ok\",\"type\":\"" + type + "\",\"ads\":{" + ads + "}}").getBytes("UTF-8"));
    }

    public static String entry(String network, int order, String more) {
        // areaidx repeats the order as a string, and the size is always 320x50. The extra fields
        // get a leading comma only when they are not empty.
        return "\"adtype\":\"" + network + "\",\"order\":" + order + ",\"areaidx\":\"" + order
                + "\",\"width\":\"320\",\"height\":\"50\"" + (more.isEmpty() ? "" : "," + more);
    }

    /** The logged events, each as "logtype network". */
    public List<String> logs() {
        List<String> logs = new ArrayList<>();
        for (String request : server.getRequests()) {
            Matcher m = LOG.matcher(request);
            if (request.startsWith("GET /sdk/log?") && m.find()) {
                logs.add(m.group(1) + " " + m.group(2));
            }
        }
        return logs;
    }

    public int zoneRequests() {
        int count = 0;
        for (String request : server.getRequests()) {
            if (request.startsWith("GET /sdk/zone/")) {
                count++;
            }
        }
        return count;
    }

    /**
     * Serves zone-1 with one MoPub entry that fills, starts a load with the MoPub SDK not yet
     * initialised and runs the main looper one task at a time until the load asks for the SDK's
     * init; its answer then waits in the queue while the adapter's one-second timeout runs out.
     * After that the looper runs on for half a second, time enough for a late load to show.
     */
    public void mopubInitOutlastsItsTimeout(Runnable load) throws Exception {
        zone("zone-1", "v", entry(ADS.AD_MOPUB, 1, "\"adcode\":\"mopub-unit\""));
        AdNetworks.setFill(AdNetworks.MOPUB, true);
        // Resets MoPub's static state so the load has to initialise the SDK again. The field names
        // must match the MoPub library's private fields.
        Field initialized = MoPub.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        Field context = MoPub.class.getDeclaredField("appContext");
        context.setAccessible(true);
        context.set(null, null);
        load.run();
        long end = System.currentTimeMillis() + 10000;
        // getContext turns non-null once the load has asked for the init. Running one task at a
        // time stops there, so the init's answer stays queued.
        while (MoPub.getContext() == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // The looper is not run during these 1.3 s, which is longer than the adapter's one-second
        // timeout, so the timeout fires first.
        Thread.sleep(1300);
        Wait.forMillis(500);
    }
}
