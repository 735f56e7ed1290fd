/*
 * Tests BaseNativeAd against the zone server. setUp passes AdNetworks.setNativeContent a title,
 * body, call to action and icon and main image URLs that point to PNG files served from the rule's
 * folder. Each test loads into a CustomNativeAdLayout with native_ad_layout and the view ids it
 * binds, and records listener callbacks in order. The tests then check the bound text, whether
 * image views hold bitmaps, house ads, binding for each network, and that a late Google ad or a
 * slow MoPub init delivers nothing.
 */
package com.prilatec.sdk.nativead;

import static com.prilatec.sdk.AdServer.entry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import standin.AdNetworks;

@RunWith(RobolectricTestRunner.class)
public class BaseNativeAdTest {
    @Rule
    public AdServer ads = new AdServer();
    private Activity activity;
    private CustomNativeAdLayout container;
    private BaseNativeAd nativeAd;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The rule's server reads files under its folder, as it does the zone answers under
        // sdk/zone, so these PNGs are reachable at getUrl() plus their name.
        ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "png", new File(ads.folder(), "icon.png"));
        ImageIO.write(new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB), "png", new File(ads.folder(), "image.png"));
        AdNetworks.setNativeContent("Bunny Shop", "Carrots for everyone", "Install",
                ads.server.getUrl() + "/icon.png", ads.server.getUrl() + "/image.png");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new CustomNativeAdLayout(activity);
        activity.setContentView(container);
    }

    /**
     * Returns on the first callback, whether success or failed; nativeAd keeps the ad so the test
     * can read its bound views.
     */
    private void load(String zone) {
        nativeAd = nativeAd(zone);
        nativeAd.load();
        Wait.until(() -> !events.isEmpty());
    }

    private BaseNativeAd nativeAd(String zone) {
        BaseNativeAd nativeAd = new BaseNativeAd(activity);
        nativeAd.setAdInfo(zone);
        // Each id is a slot in native_ad_layout that the ad fills or registers for clicks.
        nativeAd.setNativeAdContainer(container, R.layout.native_ad_layout);
        nativeAd.registerViewForInteraction(R.id.native_main_image, R.id.native_content_image, R.id.native_icon,
                R.id.native_icon_layout, R.id.native_body, R.id.native_title, R.id.native_action, R.id.native_choices,
                R.id.native_privacy);
        nativeAd.setNativeAdListener(new NativeListener() {
            @Override
            public void onSuccessAd() {
                events.add("success");
            }

            @Override
            public void onFailedAd() {
                events.add("failed");
            }

            @Override
            public void onClickedAd() {
                events.add("clicked");
            }

            @Override
            public void onSuccessHouseAd() {
                events.add("house");
            }
        });
        return nativeAd;
    }

    /** Whether an image view in the view shows a bitmap. */
    private static boolean showsAnImage(View view) {
        // Depth-first search: an ImageView answers for itself, with or without a bitmap, and ends
        // that branch; a group is true as soon as any child shows one.
        if (view instanceof ImageView) {
            ImageView image = (ImageView) view;
            return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsAnImage(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void secondNetworkFillsTheAppsViewsAndReportsItsClick() throws Exception {
        // The first entry gets no fill and FACEBOOK, second, fills with the content set in setUp.
        ads.zone("zone-1", "v", entry(ADS.AD_GOOGLE_ADMOB, 1, ""), entry(ADS.AD_FACEBOOK, 2, ""));
        AdNetworks.setFill(AdNetworks.FACEBOOK, true);
        load("zone-1");
        assertEquals(Arrays.asList("success"), events);
        assertEquals("Bunny Shop", nativeAd.getTitleText().getText().toString());
        assertEquals("Carrots for everyone", nativeAd.getBodyText().getText().toString());
        assertEquals("Install", nativeAd.getAdCallToAction().getText().toString());
        assertTrue(showsAnImage(nativeAd.getIconImage()));
        // The content image is looked up by id from the title's root view, so it must sit in the
        // same bound layout.
        assertTrue(showsAnImage(nativeAd.getTitleText().getRootView().findViewById(R.id.native_content_image)));
        // Clicking the title must report onClickedAd, so the title is one of the views registered
        // for clicks.
        nativeAd.getTitleText().performClick();
        assertEquals(Arrays.asList("success", "clicked"), events);
    }

    @Test
    public void houseAdShowsWhenEveryNetworkFailsOrNothingDoes() throws Exception {
        // Neither network fills and no house content is set, so the only callback is failed.
        ads.zone("zone-1", "v", entry(ADS.AD_CAULY, 1, ""), entry(ADS.AD_MOPUB, 2, ""));
        load("zone-1");
        assertEquals(Arrays.asList("failed"), events);

        // A zone whose entries all fail and one with no file on the server must both end in
        // success followed by house once house content is set.
        for (String zone : new String[]{"zone-1", "no-such-zone"}) {
            events.clear();
            container.removeAllViews();
            BaseNativeAd house = nativeAd(zone);
            house.setHouseTitleText("Our own ad");
            house.setHouseBodyText("Made in house");
            house.setHouseAdCallToActionText("Open");
            house.setHouseIconImage(R.drawable.house_320x50);
            house.setHouseMainImage(R.drawable.house_320x50);
            house.load();
            Wait.until(() -> events.size() == 2);
            assertEquals(Arrays.asList("success", "house"), events);
            // The zone is the assertion message, so a failure names which case broke.
            assertEquals(zone, "Our own ad", ((TextView) container.findViewById(R.id.native_title)).getText().toString());
            assertEquals("Open", house.getAdCallToAction().getText().toString());
            assertNotNull(((CustomNativeImageView) container.findViewById(R.id.native_content_image)).getImageView().getDrawable());
        }
    }

    @Test
    public void eachNetworkBindsItsContent() throws Exception {
        // Pairs of ADS type and AdNetworks fill key; both Google types switch the same GOOGLE
        // fill.
        String[][] networks = {{ADS.AD_CAULY, AdNetworks.CAULY}, {ADS.AD_GOOGLE_ADMOB, AdNetworks.GOOGLE},
                {ADS.AD_GOOGLE_ADMANAGER, AdNetworks.GOOGLE}, {ADS.AD_MOPUB, AdNetworks.MOPUB}};
        for (String[] network : networks) {
            ads.zone(network[0], "v", entry(network[0], 1, "\"adcode\":\"code\""));
            AdNetworks.setFill(network[1], true);
            events.clear();
            container.removeAllViews();
            load(network[0]);
            assertEquals(network[0], Arrays.asList("success"), events);
            TextView title = (TextView) container.findViewById(R.id.native_title);
            assertEquals(network[0], "Bunny Shop", title.getText().toString());
            // Images may bind after success, hence the wait; for MOPUB the icon is found by
            // native_icon in the container instead of getIconImage().
            Wait.until(() -> showsAnImage(network[1].equals(AdNetworks.MOPUB) ? container.findViewById(R.id.native_icon)
                    : nativeAd.getIconImage()));
            // Fill goes off again, so each pass starts with only its own network filling.
            AdNetworks.setFill(network[1], false);
        }
    }

    /** A Google ad that arrives after onPause destroyed its loader is dropped, for both networks. */
    @Test
    public void googleAdArrivingAfterPauseIsDropped() throws Exception {
        for (String network : new String[]{ADS.AD_GOOGLE_ADMOB, ADS.AD_GOOGLE_ADMANAGER}) {
            ads.zone(network, "v", entry(network, 1, "\"adcode\":\"code\""));
            AdNetworks.setFill(AdNetworks.GOOGLE, true);
            events.clear();
            // A fresh container each pass keeps getAdmobLayout null until this pass's ad arrives.
            container = new CustomNativeAdLayout(activity);
            activity.setContentView(container);
            // The icon's host takes the connection and answers nothing until it closes.
            try (ServerSocket iconHost = new ServerSocket(0)) {
                // Port 0 takes a free port; the body, action and main image are left empty, so
                // only the icon fetch can hold up binding.
                AdNetworks.setNativeContent("Bunny Shop", "", "", "http://127.0.0.1:" + iconHost.getLocalPort() + "/icon.png", "");
                BaseNativeAd nativeAd = nativeAd(network);
                nativeAd.load();
                // The Admob layout appears once Google's ad has arrived; onPause runs while the
                // icon's host still holds its connection open.
                Wait.until(() -> container.getAdmobLayout() != null);
                nativeAd.onPause();
            }
            // After the host has closed, 300 ms is given for any late callback; neither success
            // nor failed may arrive.
            Wait.forMillis(300);
            assertEquals(network, Arrays.asList(), events);
        }
    }

    /** A MoPub init slower than the adapter's timeout ends in its failure alone, with no late ad. */
    @Test
    public void mopubInitAfterItsTimeoutLoadsNothing() throws Exception {
        // The native ad is built and its load handed to the helper, which holds MoPub's init
        // answer past the adapter's timeout; failed must be the only event.
        ads.mopubInitOutlastsItsTimeout(nativeAd("zone-1")::load);
        assertEquals(Arrays.asList("failed"), events);
    }
}
