/*
 * Drives the banner, interstitial and reward Flutter wrappers the way the Dart code of an app
 * would: each test binds a wrapper to a DartSide object under the wrapper's default channel name,
 * invokes methods by name, checks each reply and then polls the list of callbacks the wrapper sent
 * back. The callbacks come back after the call has returned, so every step waits on that received
 * list before going on. setUp serves zone-1 with a single ADPIE entry that fills, so each load can
 * succeed on its first entry.
 */
package com.prilatec.sdk;

import static com.prilatec.sdk.AdServer.entry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.prilatec.sdk.adview.BaseAdView;
import com.prilatec.sdk.adview.FlutterAdView;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.interstitial.FlutterInterstitial;
import com.prilatec.sdk.reward.FlutterReward;
import com.veldalio.lithiumplayer.Wait;
import com.veldalio.lithiumplayer.activity.Screens;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import standin.AdNetworks;
import standin.DartSide;

/** The three Flutter channels, called as the Dart side of an app calls them. */
@RunWith(RobolectricTestRunner.class)
public class FlutterBridgesTest {
    @Rule
    public AdServer ads = new AdServer();
    private Activity activity;
    private final DartSide dart = new DartSide();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One entry at order 1 with no extra fields; once its fill is switched on, the loads below
        // have no other network to fall through to.
        ads.zone("zone-1", "v", entry(ADS.AD_ADPIE, 1, ""));
        AdNetworks.setFill(AdNetworks.ADPIE, true);
    }

    private View bannerIn(Activity activity) {
        return Screens.find(activity.getWindow().getDecorView(), BaseAdView.class);
    }

    @Test
    public void bannerChannelAddsLoadsAndRemovesTheBanner() {
        FlutterAdView banner = new FlutterAdView(activity);
        // Every callback in the received list is prefixed with this channel name, which is what
        // the waits and the final lists match on.
        String channel = banner.getDefualtChannelNm();
        banner.initChannel(dart, channel);
        assertEquals("success", dart.invoke(channel, "setAdInfo", "zone-1"));
        // Arguments are passed as maps, as a method channel delivers a Dart map, and each setter
        // must answer "success".
        assertEquals("success", dart.invoke(channel, "setInterval", Collections.singletonMap("sec", 60)));
        assertEquals("success", dart.invoke(channel, "setHouseImage", Collections.singletonMap("useHouseImage", true)));
        assertEquals("success", dart.invoke(channel, "load", Collections.singletonMap("y", 20)));
        Wait.until(() -> dart.getReceived().contains(channel + " onLoadAd"));
        // bannerIn searches the whole decor view, so finding the banner proves load put it into
        // the window; the null check after removeAdView proves it was taken out again.
        View adView = bannerIn(activity);
        assertTrue(((ViewGroup) adView).getChildCount() > 0);
        assertEquals("success", dart.invoke(channel, "removeAdView", null));
        assertNull(bannerIn(activity));
        // A method name the channel does not handle gets the reply "notImplemented".
        assertEquals("notImplemented", dart.invoke(channel, "resize", null));
        ((BaseAdView) adView).onPause();
    }

    @Test
    public void interstitialChannelLoadsShowsAndCloses() {
        FlutterInterstitial interstitial = new FlutterInterstitial(activity);
        String channel = interstitial.getDefualtChannelNm();
        interstitial.initChannel(dart, channel);
        assertEquals("success", dart.invoke(channel, "setAdInfo", "zone-1"));
        assertEquals("success", dart.invoke(channel, "load", null));
        Wait.until(() -> dart.getReceived().contains(channel + " onLoadAd"));
        assertEquals("success", dart.invoke(channel, "show", null));
        Wait.until(() -> dart.getReceived().contains(channel + " onShowAd"));
        // Dismissing the latest dialog acts as the user closing the ad; onCloseAd has to follow
        // it.
        ShadowDialog.getLatestDialog().dismiss();
        Wait.until(() -> dart.getReceived().contains(channel + " onCloseAd"));
        // Comparing the whole list also proves that no callback was sent twice or out of order.
        assertEquals(Arrays.asList(channel + " onLoadAd", channel + " onShowAd", channel + " onCloseAd"), dart.getReceived());
    }

    @Test
    public void rewardChannelReportsItsEvents() {
        FlutterReward reward = new FlutterReward(activity);
        String channel = reward.getDefualtChannelNm();
        reward.initChannel(dart, channel);
        assertEquals("success", dart.invoke(channel, "setAdInfo", "zone-1"));
        assertEquals("success", dart.invoke(channel, "setUserId", "user-7"));
        assertEquals("success", dart.invoke(channel, "load", null));
        Wait.until(() -> dart.getReceived().contains(channel + " onLoadAd"));
        assertEquals("success", dart.invoke(channel, "show", null));
        // The wait is AdNetworks.VIDEO_MS plus half a second, so the shown reward has time to
        // report onOpenAd and onCompleteAd before the dialog is closed.
        Wait.forMillis(AdNetworks.VIDEO_MS + 500);
        ShadowDialog.getLatestDialog().dismiss();
        Wait.until(() -> dart.getReceived().contains(channel + " onCloseAd"));
        assertEquals(Arrays.asList(channel + " onLoadAd", channel + " onShowAd", channel + " onOpenAd", channel + " onCompleteAd",
                channel + " onCloseAd"), dart.getReceived());
    }
}
