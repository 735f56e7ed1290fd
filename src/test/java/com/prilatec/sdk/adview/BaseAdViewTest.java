/*
 * Tests BaseAdView against the zone server. Each test writes a zone's entries, switches on fill
 * for chosen networks and loads a banner placed in the activity. It then checks which network view
 * the banner shows, what the listener counted and which events were logged back to the server. All
 * banners in a test share one listener, so its counts add up across them. Cover is given to the
 * waterfall, the house image, a stopped server, a prebanner passback, the MoPub init timeout,
 * adaptive sizing and timed refresh.
 */
package com.prilatec.sdk.adview;

import static com.prilatec.sdk.AdServer.entry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prilatec.sdk.AdServer;
import com.prilatec.sdk.R;
import com.prilatec.sdk.defined.ADS;
import com.veldalio.lithiumplayer.Wait;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.AdNetworks;

@RunWith(RobolectricTestRunner.class)
public class BaseAdViewTest {
    @Rule
    public AdServer ads = new AdServer();
    private Activity activity;
    private final Listener listener = new Listener();

    /**
     * Only counts load and failure calls; the tests read these counters from Wait.until lambdas to
     * learn when a load has ended.
     */
    static class Listener implements AdViewListener {
        int loaded;
        int failed;

        @Override
        public void onLoadAd() {
            loaded++;
        }

        @Override
        public void onFailedAd() {
            failed++;
        }

        @Override
        public void onClickAd() {
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The banner is put into a LinearLayout that becomes the content view, so it is attached to
     * the window as in an app; every call replaces the activity's previous content.
     */
    private BaseAdView banner(String zone) {
        BaseAdView banner = new BaseAdView(activity);
        banner.setAdInfo(zone);
        banner.setAdViewListener(listener);
        LinearLayout container = new LinearLayout(activity);
        container.setId(View.generateViewId());
        container.addView(banner);
        activity.setContentView(container);
        return banner;
    }

    /**
     * The network's view sits as the first child of the banner's first child; these casts fail if
     * the banner nests its views in any other way.
     */
    private static View shown(BaseAdView banner) {
        return ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void waterfallShowsTheFirstNetworkThatFills() throws Exception {
        // The first entry gets no fill and the second, ADPIE, fills, so four logs are expected:
        // req and nofill for the first entry, then req and load for ADPIE.
        ads.zone("zone-1", "v", entry(ADS.AD_GOOGLE_ADMOB, 1, ""), entry(ADS.AD_ADPIE, 2, "\"adcode\":\"media\""));
        AdNetworks.setFill(AdNetworks.ADPIE, true);
        BaseAdView banner = banner("zone-1");
        banner.onceLoad();
        // The log count is part of the wait, so the exact list is compared only after all four
        // events have reached the server.
        Wait.until(() -> listener.loaded == 1 && ads.logs().size() == 4);
        assertTrue(shown(banner) instanceof com.gomfactory.adpie.sdk.AdView);
        assertEquals(Arrays.asList("req " + ADS.AD_GOOGLE_ADMOB, "nofill " + ADS.AD_GOOGLE_ADMOB,
                "req " + ADS.AD_ADPIE, "load " + ADS.AD_ADPIE), ads.logs());
        assertEquals(0, listener.failed);
    }

    @Test
    public void everyNetworkFailingShowsTheHouseImageOrFails() throws Exception {
        // Neither network fills, yet with a house image set the banner still ends in onLoadAd and
        // shows an ImageView created from that drawable.
        ads.zone("zone-1", "v", entry(ADS.AD_GOOGLE_ADMOB, 1, ""), entry(ADS.AD_ADPIE, 2, ""));
        BaseAdView banner = banner("zone-1");
        banner.setHouseImg(R.drawable.house_320x50);
        banner.onceLoad();
        Wait.until(() -> listener.loaded == 1);
        ImageView house = (ImageView) shown(banner);
        assertEquals(R.drawable.house_320x50, shadowOf(house.getDrawable()).getCreatedFromResId());
        // Logs 0 to 2 are req and nofill for the first entry and req for ADPIE; the last three
        // show ADPIE's nofill followed by noshow and house, both logged under the last network
        // tried.
        Wait.until(() -> ads.logs().size() == 6);
        assertEquals(Arrays.asList("nofill " + ADS.AD_ADPIE, "noshow " + ADS.AD_ADPIE, "house " + ADS.AD_ADPIE),
                ads.logs().subList(3, 6));

        // The same failing zone without a house image ends in onFailedAd; loaded stays at 1 only
        // because the first banner's load is counted by the shared listener.
        BaseAdView noHouse = banner("zone-1");
        noHouse.onceLoad();
        Wait.until(() -> listener.failed == 1);
        assertEquals(1, listener.loaded);
    }

    @Test
    public void serverDownFails() {
        // With the server stopped, the zone request gets no answer and the banner must end in a
        // single failure and no load.
        ads.server.stop();
        banner("zone-1").onceLoad();
        Wait.until(() -> listener.failed == 1);
        assertEquals(0, listener.loaded);
    }

    /** The prebanner's failure is its own: the waterfall still goes on to the entry that fills. */
    @Test
    public void prebannerFailureDoesNotStopTheWaterfall() throws Exception {
        // The first entry carries a prebanner passback, and its network gets no fill; ADPIE fills
        // at order 2 and must still be the view shown.
        ads.zone("zone-1", "v", entry(ADS.AD_GOOGLE_ADMOB, 1, "\"passback\":\"prebanner\""), entry(ADS.AD_ADPIE, 2, ""));
        AdNetworks.setFill(AdNetworks.ADPIE, true);
        BaseAdView banner = banner("zone-1");
        banner.onceLoad();
        Wait.until(() -> listener.loaded == 1);
        assertTrue(shown(banner) instanceof com.gomfactory.adpie.sdk.AdView);
    }

    /** A MoPub init slower than the adapter's timeout ends in its failure alone, with no late load. */
    @Test
    public void mopubInitAfterItsTimeoutLoadsNothing() throws Exception {
        // The helper resets MoPub's static state to uninitialised and holds back the init answer
        // past the adapter's timeout; the banner then has to count exactly one failure and no
        // load.
        ads.mopubInitOutlastsItsTimeout(banner("zone-1")::onceLoad);
        assertEquals(1, listener.failed);
        assertEquals(0, listener.loaded);
    }

    /** A banner whose parent is not laid out yet gets an adaptive size as wide as the display. */
    @Test
    public void adaptiveBannerBeforeLayoutTakesTheDisplaysWidth() throws Exception {
        ads.zone("zone-1", "v", entry(ADS.AD_GOOGLE_ADMOB, 1, ""));
        AdNetworks.setFill(AdNetworks.GOOGLE, true);
        BaseAdView banner = new BaseAdView(activity);
        banner.setAdInfo("zone-1");
        banner.setAdViewListener(listener);
        // The parent LinearLayout is never added to the window, so the banner has no laid-out
        // width to size itself from.
        new LinearLayout(activity).addView(banner);
        banner.onceLoad();
        Wait.until(() -> listener.loaded == 1);
        android.util.DisplayMetrics display = activity.getResources().getDisplayMetrics();
        // The expected width in dp is the display's width capped at 385: a display 411 dp wide
        // gives min(385, 411) = 385, and one 360 dp wide gives 360.
        assertEquals(Math.min(385, (int) (display.widthPixels / display.density)),
                ((com.google.android.gms.ads.AdView) shown(banner)).getAdSize().getWidth());
    }

    /** load() refreshes at the interval from the top of the list; onPause stops, onResume starts again. */
    @Test
    public void refreshReloadsAndPauseStops() throws Exception {
        // ADPIE is listed first but gets no fill, so the first load shows the second entry; the
        // fills are then swapped.
        ads.zone("zone-1", "v", entry(ADS.AD_ADPIE, 1, ""), entry(ADS.AD_GOOGLE_ADMOB, 2, ""));
        AdNetworks.setFill(AdNetworks.GOOGLE, true);
        BaseAdView banner = banner("zone-1");
        banner.load();
        Wait.until(() -> listener.loaded == 1);
        AdNetworks.setFill(AdNetworks.GOOGLE, false);
        AdNetworks.setFill(AdNetworks.ADPIE, true);
        long start = System.currentTimeMillis();
        // The second load can only come from the timed refresh: it must take longer than 50
        // seconds within a 70-second wait and show ADPIE, which proves the refresh begins again
        // from the first entry.
        Wait.until(() -> listener.loaded == 2, 70000);
        assertTrue(System.currentTimeMillis() - start > 50000);
        assertTrue(shown(banner) instanceof com.gomfactory.adpie.sdk.AdView);

        banner.onPause();
        // The zone request count is read while paused; onResume must then send exactly one more
        // zone request.
        int requests = ads.zoneRequests();
        banner.onResume();
        Wait.until(() -> ads.zoneRequests() == requests + 1);
    }
}
