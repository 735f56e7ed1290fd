package com.fennera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.fennera.sdk.callback.iFenneraBannerCallback;
import com.veldalio.lithiumplayer.Wait;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RectBannerViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;
    private Activity activity;
    private final Listener listener = new Listener();

    static class Listener implements iFenneraBannerCallback {
        Boolean loaded;
        String msg;
        int clicks;

        @Override
        public void onLoadedAdInfo(boolean isSuccess, String msg) {
            loaded = isSuccess;
            this.msg = msg;
        }

        @Override
        public void onAdClicked() {
            clicks++;
        }
    }

    @Before
    public void setUp() throws IOException {
        server = new StandInServer(folder.getRoot(), 0);
        server.start();
        System.setProperty("fennera.server", server.getUrl().substring("http://".length()));
        new File(folder.getRoot(), "img").mkdirs();
        new File(folder.getRoot(), "fennera").mkdirs();
        ImageIO.write(new BufferedImage(320, 50, BufferedImage.TYPE_INT_RGB), "png", new File(folder.getRoot(), "img/banner.png"));
        Files.write(new File(folder.getRoot(), "fennera/unit-1.json").toPath(), ("[{\"s\":\"unit-1\",\"increaseViewKey\":\"vk1\","
                + "\"img\":\"" + server.getUrl() + "/img/banner.png\",\"drcUrl\":\"http://landing.example/page\"}]").getBytes());
        new FenneraSDK(org.robolectric.RuntimeEnvironment.getApplication(), "media-1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("fennera.server");
    }

    private RectBannerView banner(String unit) {
        RectBannerView banner = new RectBannerView(activity, "BANNER_320x50").setBannerUnitId(unit);
        banner.setAdListener(listener);
        activity.setContentView(banner);
        return banner;
    }

    @Test
    public void filledBannerShowsItsImageAndOpensTheLandingPage() {
        RectBannerView banner = banner("unit-1");
        banner.loadAd();
        Wait.until(() -> listener.loaded != null);
        assertTrue(listener.loaded);
        ImageView image = (ImageView) banner.getChildAt(0);
        assertNotNull(image.getDrawable());
        Wait.until(() -> server.getRequests().stream().anyMatch(r -> r.startsWith("GET /servlet/API/ver2.0/JSON/sNo/unit-1/VIEW?")));
        assertTrue(server.getRequests().get(0).startsWith("GET /servlet/API/ver2.0/JSON/sNo/unit-1/ADS?"));

        image.performClick();
        assertEquals(1, listener.clicks);
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://landing.example/page", opened.getDataString());
    }

    @Test
    public void unitWithoutAdsIsNoFill() {
        banner("unit-2").loadAd();
        Wait.until(() -> listener.loaded != null);
        assertFalse(listener.loaded);
        assertEquals("No fill", listener.msg);
    }

    @Test
    public void failingServerIsAnErrorAndDestroyStopsTheBanner() {
        server.stop();
        banner("unit-1").loadAd();
        Wait.until(() -> listener.loaded != null);
        assertFalse(listener.loaded);
        assertFalse("No fill".equals(listener.msg));

        listener.loaded = null;
        RectBannerView banner = banner("unit-1");
        banner.loadAd();
        banner.destroyAd();
        Wait.forMillis(500);
        assertNull(listener.loaded);
    }
}
