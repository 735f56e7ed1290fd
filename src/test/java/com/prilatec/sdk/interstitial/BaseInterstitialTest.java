/*
 * Tests BaseInterstitial against the zone server and, in one test, against a FenneraServer too.
 * Each test writes zone entries and loads through a listener that appends every callback to events
 * in order. It then shows and closes the ad and compares the events and the logs that reached the
 * server. Besides the waterfall, the tests cover a failing list, picking one entry with "zone:n",
 * nofill logged per network, the MoPub init timeout, the HTML page opened in
 * InterstitialAdopActivity and the Fennera dialog.
 */
package com.prilatec.sdk.interstitial;

import static com.prilatec.sdk.AdServer.entry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.fennera.sdk.FenneraServer;
import com.fennera.sdk.InterstitialDialog;
import com.prilatec.sdk.AdServer;
import com.prilatec.sdk.defined.ADS;
import com.veldalio.lithiumplayer.Wait;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AdNetworks;

@RunWith(RobolectricTestRunner.class)
public class BaseInterstitialTest {
    @Rule
    public AdServer ads = new AdServer();
    /**
     * Serves the ad list and image that the Fennera test registers; the other tests leave it
     * unused.
     */
    @Rule
    public FenneraServer fennera = new FenneraServer();
    private Activity activity;
    /**
     * Shared by every interstitial a test builds; tests that load several times clear it between
     * loads.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Returns on the first callback, whether load or failed, so the caller asserts which one it
     * was.
     */
    private BaseInterstitial interstitial(String zone) {
        BaseInterstitial interstitial = newInterstitial(zone);
        interstitial.load();
        Wait.until(() -> !events.isEmpty());
        return interstitial;
    }

    /**
     * Builds and wires the listener without loading, so the MoPub helper can start the load
     * itself.
     */
    private BaseInterstitial newInterstitial(String zone) {
        BaseInterstitial interstitial = new BaseInterstitial(activity);
        interstitial.setAdInfo(zone);
        interstitial.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onLoadAd() {
                events.add("load");
            }

            @Override
            public void onShowAd() {
                events.add("show");
            }

            @Override
            public void onFailedAd() {
                events.add("failed");
            }

            @Override
            public void onCloseAd() {
                events.add("close");
            }
        });
        return interstitial;
    }

    @Test
    public void waterfallLoadsShowsAndClosesTheNetworkThatFills() throws Exception {
        // The first entry gets no fill and the second, ADPIE, fills.
        ads.zone("zone-1", "v", entry(ADS.AD_GOOGLE_ADMOB, 1, ""), entry(ADS.AD_ADPIE, 2, ""));
        AdNetworks.setFill(AdNetworks.ADPIE, true);
        BaseInterstitial interstitial = interstitial("zone-1");
        assertEquals(Arrays.asList("load"), events);
        interstitial.show();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ad.dismiss();
        Wait.until(() -> events.contains("close"));
        assertEquals(Arrays.asList("load", "show", "close"), events);
        // Five logs: req and nofill for the first entry, then req, load and show for ADPIE.
        Wait.until(() -> ads.logs().size() == 5);
        assertEquals(Arrays.asList("req " + ADS.AD_GOOGLE_ADMOB, "nofill " + ADS.AD_GOOGLE_ADMOB, "req " + ADS.AD_ADPIE,
                "load " + ADS.AD_ADPIE, "show " + ADS.AD_ADPIE), ads.logs());

        // A second show after the close sends no callback and logs nothing within 200 ms, so an ad
        // that has been shown once cannot be shown again.
        interstitial.show();
        Wait.forMillis(200);
        assertEquals(Arrays.asList("load", "show", "close"), events);
        assertEquals(5, ads.logs().size());
    }

    @Test
    public void everyNetworkFailingIsNoShow() throws Exception {
        // Neither CAULY nor MOPUB fills; after req and a failure log for each, the fifth log is a
        // noshow under the last network tried.
        ads.zone("zone-1", "v", entry(ADS.AD_CAULY, 1, ""), entry(ADS.AD_MOPUB, 2, ""));
        interstitial("zone-1");
        assertEquals(Arrays.asList("failed"), events);
        Wait.until(() -> ads.logs().size() == 5);
        assertEquals("noshow " + ADS.AD_MOPUB, ads.logs().get(4));
    }

    @Test
    public void directNumberTriesOnlyThatEntry() throws Exception {
        ads.zone("zone-1", "v", entry(ADS.AD_ADPIE, 1, ""), entry(ADS.AD_FACEBOOK, 2, ""));
        AdNetworks.setFill(AdNetworks.ADPIE, true);
        AdNetworks.setFill(AdNetworks.FACEBOOK, true);
        // The ":2" suffix picks entry 2 alone, and the zone is still fetched as zone-1; both
        // networks fill, so seeing only FACEBOOK's two logs proves entry 1 was skipped.
        interstitial("zone-1:2");
        Wait.until(() -> ads.logs().size() == 2);
        assertEquals(Arrays.asList("req " + ADS.AD_FACEBOOK, "load " + ADS.AD_FACEBOOK), ads.logs());
    }

    @Test
    public void noFillAndFailAreToldApartPerNetwork() throws Exception {
        // Each network gets its own zone, named after its ADS constant, with an adcode so that its
        // adapter goes on to make a request.
        String[] networks = {ADS.AD_GOOGLE_ADMOB, ADS.AD_GOOGLE_ADMANAGER, ADS.AD_CAULY, ADS.AD_ADPIE, ADS.AD_FACEBOOK, ADS.AD_MOPUB};
        for (String network : networks) {
            ads.zone(network, "v", entry(network, 1, "\"adcode\":\"code\""));
            events.clear();
            interstitial(network);
            assertEquals(Arrays.asList("failed"), events);
        }
        // Three logs are made per network and the second of each three must be nofill, not a
        // general failure; for CAULY, at i = 2, that is log 7.
        Wait.until(() -> ads.logs().size() == 3 * networks.length);
        for (int i = 0; i < networks.length; i++) {
            assertEquals("nofill " + networks[i], ads.logs().get(3 * i + 1));
        }
    }

    /** A MoPub init slower than the adapter's timeout ends in its failure alone, with no late load. */
    @Test
    public void mopubInitAfterItsTimeoutLoadsNothing() throws Exception {
        // The load is started by the helper, which holds MoPub's init answer past the adapter's
        // timeout; only one failed event may follow.
        ads.mopubInitOutlastsItsTimeout(newInterstitial("zone-1")::load);
        assertEquals(Arrays.asList("failed"), events);
    }

    @Test
    public void adopInterstitialShowsItsHtmlAndClosesFromThePage() throws Exception {
        // The adcode is a whole HTML page whose link calls adop.closeBtnClick().
        ads.zone("zone-1", "v", entry(ADS.AD_ADOP, 1, "\"adcode\":\"<html><body><a onclick='adop.closeBtnClick()'>x</a></body></html>\""));
        BaseInterstitial interstitial = interstitial("zone-1");
        interstitial.show();
        // show opens no dialog here; it starts InterstitialAdopActivity and passes the HTML in the
        // adopAdCode extra.
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(InterstitialAdopActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("adopAdCode").contains("adop.closeBtnClick()"));
        // Robolectric only records a started activity, so the test builds the page from the
        // captured intent.
        ActivityController<InterstitialAdopActivity> page = Robolectric.buildActivity(InterstitialAdopActivity.class, started).setup();
        android.webkit.WebView web = com.veldalio.lithiumplayer.activity.Screens.find(page.get().getWindow().getDecorView(), android.webkit.WebView.class);
        // The page's JavaScript bridge is registered as "adop"; invoking closeBtnClick on it does
        // what the page's link would, and setAccessible lets the call through even if the bridge's
        // class is not public.
        Object adop = shadowOf(web).getJavascriptInterface("adop");
        Method close = adop.getClass().getMethod("closeBtnClick");
        close.setAccessible(true);
        close.invoke(adop);
        assertTrue(page.get().isFinishing());
        // Events are checked only after the page has been destroyed, so the close callback may be
        // sent at any stage of the finish.
        page.pause().stop().destroy();
        assertEquals(Arrays.asList("load", "show", "close"), events);
    }

    /** Native graphics, as in FenneraDialogsTest: the dialog blurs its scaled image. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void fenneraInterstitialGoesThroughItsDialog() throws Exception {
        // Registers a one-item ad list for unit-1 that points at the server's image; the zone
        // entry names unit-1 as its pubid.
        fennera.ads("unit-1", "[{\"s\":\"unit-1\",\"site_name\":\"Bunny Shop\",\"img\":\"" + fennera.image() + "\"}]");
        ads.zone("zone-1", "v", entry(ADS.AD_FENNERA, 1, "\"adcode\":\"media-1\",\"pubid\":\"unit-1\""));
        BaseInterstitial interstitial = interstitial("zone-1");
        assertEquals(Arrays.asList("load"), events);
        interstitial.show();
        // The dialog is polled until it is the showing InterstitialDialog; it is never dismissed,
        // so events stop at show.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof InterstitialDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("load", "show"), events);
    }
}
