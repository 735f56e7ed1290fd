/*
 * Robolectric tests of RectBannerView against FenneraServer. A banner is attached to a plain
 * activity, loaded, and checked through Listener and the server's request log. The tests cover a
 * filled banner with its VIEW report and click, a unit without ads, a server that is down, and a
 * banner destroyed while its load is still running.
 */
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

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class RectBannerViewTest {
    @Rule
    public FenneraServer fennera = new FenneraServer();
    private Activity activity;
    /**
     * One listener per test instance, shared by every banner that test creates.
     */
    private final Listener listener = new Listener();

    static class Listener implements iFenneraBannerCallback {
        /**
         * Stays null until the first onLoadedAdInfo, so tests can wait for a callback and also
         * prove none came.
         */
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
        // The unit-1 ad uses the 320x50 test PNG and a landing URL that the click test expects.
        fennera.ads("unit-1", "[{\"s\":\"unit-1\",\"increaseViewKey\":\"vk1\",\"img\":\"" + fennera.image()
                + "\",\"drcUrl\":\"http://landing.example/page\"}]");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private RectBannerView banner(String unit) {
        // The size name matches the test PNG's 320x50 dimensions.
        RectBannerView banner = new RectBannerView(activity, "BANNER_320x50").setBannerUnitId(unit);
        banner.setAdListener(listener);
        // The banner is set as the activity's content before any load.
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
        Wait.until(() -> fennera.server.getRequests().stream().anyMatch(r -> r.startsWith("GET /servlet/API/ver2.0/JSON/sNo/unit-1/VIEW?")));
        // The ad fetch must be the very first request, ahead of the image download and the VIEW
        // report.
        assertTrue(fennera.server.getRequests().get(0).startsWith("GET /servlet/API/ver2.0/JSON/sNo/unit-1/ADS?"));

        // One click must both notify the listener and start an ACTION_VIEW intent for the landing
        // URL.
        image.performClick();
        assertEquals(1, listener.clicks);
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://landing.example/page", opened.getDataString());
    }

    @Test
    public void unitWithoutAdsIsNoFill() {
        // unit-2 has no JSON file on the server, so the load ends in "No fill".
        banner("unit-2").loadAd();
        Wait.until(() -> listener.loaded != null);
        assertFalse(listener.loaded);
        assertEquals("No fill", listener.msg);
    }

    @Test
    public void failingServerIsAnErrorAndDestroyStopsTheBanner() {
        // With the server stopped, the load must fail with some message other than "No fill".
        fennera.server.stop();
        banner("unit-1").loadAd();
        Wait.until(() -> listener.loaded != null);
        assertFalse(listener.loaded);
        assertFalse("No fill".equals(listener.msg));

        // Clearing loaded means the 500 ms wait below can only see a callback from the second
        // banner.
        listener.loaded = null;
        RectBannerView banner = banner("unit-1");
        banner.loadAd();
        // destroyAd() is called while the load is still running, and it must keep any result from
        // reaching the listener.
        banner.destroyAd();
        Wait.forMillis(500);
        assertNull(listener.loaded);
    }
}
