/*
 * Robolectric tests for InterstitialDialog, EndingDialog and the BaconDB shortcut records, run
 * against the local server that FenneraServer fills with per-unit JSON. Each callback adds a
 * string to events, so a test can check which callbacks came and in what order. interstitial()
 * builds a dialog, starts a load and waits for the first callback. adRequests() counts ad fetches
 * for one unit, which shows whether a load used the cache or was skipped with no network.
 */
package com.fennera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennera.db.BaconDB;
import com.fennera.manager.SpManager;
import com.fennera.manager.Utils;
import com.fennera.sdk.callback.iFenneraEndingPopupCallback;
import com.fennera.sdk.callback.iFenneraInterstitialAdCallback;
import com.veldalio.lithiumplayer.R;
import com.veldalio.lithiumplayer.Wait;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Native graphics: the legacy bitmaps lose their pixels when scaled, and the blur reads them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class FenneraDialogsTest {
    /**
     * As a JUnit rule it starts the server, writes the test image and creates the SDK before each
     * test, then stops the server afterward.
     */
    @Rule
    public FenneraServer fennera = new FenneraServer();
    private Activity activity;
    /**
     * JUnit makes a new test instance for each test, so every test starts with an empty log.
     */
    private final List<String> events = new ArrayList<>();

    private final iFenneraInterstitialAdCallback interstitialListener = new iFenneraInterstitialAdCallback() {
        @Override
        public void onLoadedAdInfo(boolean isSuccess, String msg) {
            events.add("loaded " + isSuccess + " " + msg);
        }

        @Override
        public void onOpened() {
            events.add("opened");
        }

        @Override
        public void onClickEvent(Key.INTERSTITIAL_KEYCODE code) {
            events.add(code.toString());
        }

        @Override
        public void onClosed() {
            events.add("closed");
        }
    };

    @Before
    public void setUp() throws IOException {
        // In the unit-1 ad, the portrait image URL names a file the server folder does not have.
        // The landscape and plain image URLs point to the real test PNG.
        fennera.ads("unit-1", "[{\"s\":\"unit-1\",\"increaseViewKey\":\"vk1\",\"site_name\":\"Bunny Shop\",\"drcUrl\":\"http://landing.example/shop\","
                + "\"mimg_720_1230\":\"" + fennera.server.getUrl() + "/img/portrait-missing.webp\",\"mimg_640_350\":\"" + fennera.image() + "\","
                + "\"img\":\"" + fennera.image() + "\"}]");
        // The activity is built after the ads file is written, and every dialog in these tests is
        // attached to it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private InterstitialDialog interstitial(Key.INTERSTITIAL_TYPE type, String unit) {
        InterstitialDialog dialog = new InterstitialDialog(activity).setType(type).setUnitId(unit).build();
        dialog.setAdListener(interstitialListener);
        dialog.loadAd();
        // loadAd() answers asynchronously, so this waits for any callback, success or failure.
        Wait.until(() -> !events.isEmpty());
        return dialog;
    }

    private int adRequests(String unit) {
        int count = 0;
        for (String request : fennera.server.getRequests()) {
            // Only ad fetches for this unit are counted. VIEW reports and image downloads use
            // other paths and are left out.
            count += request.startsWith("GET /servlet/API/ver2.0/JSON/sNo/" + unit + "/ADS") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void interstitialShowsTheAdAndReportsClickAndClose() {
        InterstitialDialog dialog = interstitial(Key.INTERSTITIAL_TYPE.FULL, "unit-1");
        // A successful load reports an empty message, so the expected string ends with a space.
        assertEquals("loaded true ", events.get(0));
        dialog.show();
        Wait.until(() -> dialog.isShowing() && events.contains("opened"));
        assertEquals("Bunny Shop", ((TextView) dialog.findViewById(R.id.t_title)).getText().toString());
        // Showing the dialog must send a VIEW request for the unit, and it may arrive after the
        // dialog is visible.
        Wait.until(() -> fennera.server.getRequests().stream().anyMatch(r -> r.startsWith("GET /servlet/API/ver2.0/JSON/sNo/unit-1/VIEW?")));

        dialog.findViewById(R.id.fullimg_layout).performClick();
        assertTrue(events.contains("ADCLICK"));
        Intent landing = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("http://landing.example/shop", landing.getDataString());
        dialog.findViewById(R.id.btn_layout).performClick();
        // Closing produces the CLOSE click code first, then onClosed.
        assertEquals(events.subList(events.size() - 2, events.size()), java.util.Arrays.asList("CLOSE", "closed"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noAdIsNoFillOnce() {
        // unit-2 has no JSON file on the server, which the SDK reports as "No fill".
        interstitial(Key.INTERSTITIAL_TYPE.FULL, "unit-2");
        // The wait gives the SDK time to send a second callback. The assertion then proves there
        // was exactly one.
        Wait.forMillis(300);
        assertEquals(java.util.Collections.singletonList("loaded false No fill"), events);
    }

    @Test
    public void smallTypeShowsABannerInTheDialog() {
        InterstitialDialog dialog = interstitial(Key.INTERSTITIAL_TYPE.SMALL, "unit-1");
        dialog.show();
        Wait.until(() -> dialog.findViewById(R.id.container) != null
                && ((LinearLayout) dialog.findViewById(R.id.container)).getChildCount() == 1);
        assertTrue(((LinearLayout) dialog.findViewById(R.id.container)).getChildAt(0) instanceof RectBannerView);
        // A SMALL interstitial puts its window at 300 dp square, converted with the SDK's own dp
        // helper.
        assertEquals(Utils.convertDpToPx(activity, 300), dialog.getWindow().getAttributes().width);
        assertEquals(Utils.convertDpToPx(activity, 300), dialog.getWindow().getAttributes().height);
    }

    @Test
    public void loadedAdIsReusedWithinTheHour() {
        InterstitialDialog dialog = interstitial(Key.INTERSTITIAL_TYPE.FULL, "unit-1");
        events.clear();
        dialog.loadAd();
        Wait.until(() -> !events.isEmpty());
        assertEquals("loaded true ", events.get(0));
        // A second load within the hour is answered with no new fetch.
        assertEquals(1, adRequests("unit-1"));

        // Moving the saved cache time back two hours makes the next load fetch from the server
        // again.
        SpManager.setLong(activity, "Key.INTERSTITIAL_CACHE_DATA_TIME", System.currentTimeMillis() - 2 * 3600000L);
        events.clear();
        dialog.loadAd();
        Wait.until(() -> !events.isEmpty());
        assertEquals(2, adRequests("unit-1"));
    }

    @Test
    public void withoutNetworkNothingIsRequested() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the SDK must fail with "noConnectNetwork" and never contact the
        // server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        interstitial(Key.INTERSTITIAL_TYPE.FULL, "unit-1");
        Wait.forMillis(300);
        assertEquals(java.util.Collections.singletonList("loaded false noConnectNetwork"), events);
        assertEquals(0, adRequests("unit-1"));
    }

    @Test
    public void mediationHandsOnToTheNetworkThatHasAnAd() throws IOException {
        // The mediation list tries "othernet" first, then the fennera unit unit-1. The shown title
        // proves the dialog ends up with unit-1's ad.
        fennera.ads("unit-m", "{\"mediation\":[{\"name\":\"othernet\",\"unit_id\":\"x\"},{\"name\":\"fennera\",\"unit_id\":\"unit-1\"}]}");
        InterstitialDialog dialog = interstitial(Key.INTERSTITIAL_TYPE.FULL, "unit-m");
        assertEquals("loaded true ", events.get(0));
        dialog.show();
        Wait.until(dialog::isShowing);
        assertEquals("Bunny Shop", ((TextView) dialog.findViewById(R.id.t_title)).getText().toString());
    }

    @Test
    public void endingDialogClosesWithItsCallbackOrFinishesTheActivity() {
        List<String> ending = new ArrayList<>();
        EndingDialog dialog = new EndingDialog(activity, new iFenneraEndingPopupCallback() {
            @Override
            public void onLoadedAdInfo(boolean isSuccess, String msg) {
                ending.add("loaded " + isSuccess);
            }

            @Override
            public void onOpened() {
                ending.add("opened");
            }

            @Override
            public void onClickEvent(Key.ENDING_KEYCODE code) {
                ending.add(code.toString());
            }

            @Override
            public void onClosed() {
                ending.add("closed");
            }
        }).setUnitId("unit-1").build();
        dialog.loadAd();
        Wait.until(() -> ending.contains("loaded true"));
        dialog.show();
        Wait.until(() -> ending.contains("opened"));
        assertEquals("Bunny Shop", ((TextView) dialog.findViewById(R.id.t_title)).getText().toString());
        Wait.until(() -> ((ImageView) dialog.findViewById(R.id.t_img)).getDrawable() != null);
        dialog.findViewById(R.id.okBtn).performClick();
        assertEquals(java.util.Arrays.asList("loaded true", "opened", "CLOSE", "closed"), ending);

        // This dialog has no callback, so the test waits for its ad request, the second one for
        // unit-1, and then a pause for the response to be handled.
        EndingDialog plain = new EndingDialog(activity).setUnitId("unit-1").build();
        plain.loadAd();
        Wait.until(() -> adRequests("unit-1") == 2);
        Wait.forMillis(300);
        plain.show();
        Wait.until(plain::isShowing);
        plain.findViewById(R.id.okBtn).performClick();
        // Without a callback, pressing OK finishes the host activity.
        assertTrue(activity.isFinishing());
    }

    /** A search ad (one with a pcode) in the FULL ending gets a square image as wide as the screen. */
    @Test
    public void fullEndingSizesTheSearchAdImage() throws IOException {
        // The ad has a pcode and no drcUrl, and the dialog's image comes from the test PNG.
        fennera.ads("unit-s", "[{\"pcode\":\"p1\",\"pnm\":\"Bunny Shoes\",\"img\":\"" + fennera.image() + "\"}]");
        EndingDialog dialog = new EndingDialog(activity).setType(Key.ENDING_TYPE.FULL).setUnitId("unit-s").build();
        dialog.loadAd();
        Wait.until(() -> adRequests("unit-s") == 1);
        Wait.forMillis(300);
        dialog.show();
        Wait.until(() -> dialog.findViewById(R.id.t_img) != null && ((ImageView) dialog.findViewById(R.id.t_img)).getDrawable() != null);
        android.view.ViewGroup.LayoutParams image = dialog.findViewById(R.id.t_img).getLayoutParams();
        // The image is as wide as the display and square, even though the source PNG is 320x50.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, image.width);
        assertEquals(image.width, image.height);
    }

    @Test
    public void shortcutRecordsAreKeptAndExpire() {
        BaconDB db = new BaconDB(activity);
        db.insertInstallIcon("Shop", "http://shop.example/a");
        // A record is found by URL alone when the title is "", or by title alone when the URL is
        // "".
        assertTrue(db.isInstallIconInfo("", "http://shop.example/a"));
        assertTrue(db.isInstallIconInfo("Shop", ""));
        assertFalse(db.isInstallIconInfo("Other", "http://other.example"));

        ContentValues old = new ContentValues();
        old.put("TITLE", "Old");
        old.put("URL", "http://old.example");
        // Inserted straight into the IconInfo table with a date far in the past, bypassing
        // insertInstallIcon.
        old.put("DATE", "2020-01-01 10:00:00");
        db.getWritableDatabase().insert("IconInfo", null, old);
        // removeFirstIconInfo(7) must drop the old record and keep the one just inserted.
        db.removeFirstIconInfo(7);
        assertFalse(db.isInstallIconInfo("", "http://old.example"));
        assertTrue(db.isInstallIconInfo("", "http://shop.example/a"));
    }
}
