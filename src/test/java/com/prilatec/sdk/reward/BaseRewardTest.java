/*
 * Exercises BaseReward's choice of network and its playback against the AdServer rule, which
 * serves zone replies and collects network logs, while AdNetworks decides which networks fill.
 * newReward builds a reward for a zone with a listener that appends each callback to events as
 * "event zoneId". reward() also loads it and waits for the first callback, and watch() shows it,
 * lets it run, dismisses its dialog and waits for close. Tests compare events and ads.logs() in
 * exact order to check which network was tried, which one filled and whether the view counted as
 * complete or skipped.
 */
package com.prilatec.sdk.reward;

import static com.prilatec.sdk.AdServer.entry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.prilatec.sdk.AdServer;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.reward.atom.RewardAdopActivity;
import com.prilatec.sdk.reward.atom.RewardAdopEntry;
import com.veldalio.lithiumplayer.Wait;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AdNetworks;

@RunWith(RobolectricTestRunner.class)
public class BaseRewardTest {
    @Rule
    public AdServer ads = new AdServer();
    private Activity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private BaseReward reward(String zone) {
        BaseReward reward = newReward(zone);
        reward.load();
        // Any first callback ends the wait, load and failed alike, so callers must assert which
        // one came.
        Wait.until(() -> !events.isEmpty());
        return reward;
    }

    private BaseReward newReward(String zone) {
        BaseReward reward = new BaseReward(activity);
        reward.setAdInfo(zone);
        reward.setRewardListener(new RewardListener() {
            private void add(String event, String zoneId) {
                events.add(event + " " + zoneId);
            }

            @Override
            public void onLoadAd(String zoneId) {
                add("load", zoneId);
            }

            @Override
            public void onShowAd(String zoneId) {
                add("show", zoneId);
            }

            @Override
            public void onFailedAd(String zoneId) {
                add("failed", zoneId);
            }

            @Override
            public void onCompleteAd(String zoneId) {
                add("complete", zoneId);
            }

            @Override
            public void onOpenAd(String zoneId) {
                add("open", zoneId);
            }

            @Override
            public void onCloseAd(String zoneId) {
                add("close", zoneId);
            }

            @Override
            public void onClickAd(String zoneId) {
                add("click", zoneId);
            }

            @Override
            public void onSkippedAd(String zoneId) {
                add("skip", zoneId);
            }
        });
        return reward;
    }

    /** Shows the loaded reward, lets it play for ms, then closes it. */
    private void watch(BaseReward reward, long ms) {
        reward.show();
        Wait.forMillis(ms);
        ShadowDialog.getLatestDialog().dismiss();
        // This reads the last event, so events must already hold a callback, as it does after
        // reward().
        Wait.until(() -> events.get(events.size() - 1).startsWith("close"));
    }

    @Test
    public void waterfallPlaysTheRewardOfTheNetworkThatFills() throws Exception {
        // Order 1 is AdMob without fill and order 2 is AdPie with fill, so the waterfall falls
        // through to AdPie.
        ads.zone("zone-1", "v", entry(ADS.AD_GOOGLE_ADMOB, 1, ""), entry(ADS.AD_ADPIE, 2, ""));
        AdNetworks.setFill(AdNetworks.ADPIE, true);
        BaseReward reward = reward("zone-1");
        assertEquals(Arrays.asList("load zone-1"), events);
        // Playing 500 ms beyond VIDEO_MS lets the video end, which yields complete rather than
        // skip.
        watch(reward, AdNetworks.VIDEO_MS + 500);
        assertEquals(Arrays.asList("load zone-1", "show zone-1", "open zone-1", "complete zone-1", "close zone-1"), events);
        // The test waits for all six entries before comparing them: a request and a no-fill for
        // AdMob, then a request, load, show and complete for AdPie.
        Wait.until(() -> ads.logs().size() == 6);
        assertEquals(Arrays.asList("req " + ADS.AD_GOOGLE_ADMOB, "nofill " + ADS.AD_GOOGLE_ADMOB, "req " + ADS.AD_ADPIE,
                "load " + ADS.AD_ADPIE, "show " + ADS.AD_ADPIE, "complete " + ADS.AD_ADPIE), ads.logs());
    }

    @Test
    public void closingBeforeTheEndIsSkipped() throws Exception {
        ads.zone("zone-1", "v", entry(ADS.AD_FACEBOOK, 1, ""));
        AdNetworks.setFill(AdNetworks.FACEBOOK, true);
        // Showing for 1000 ms closes the ad before the video ends, so the close counts as skip,
        // not complete.
        watch(reward("zone-1"), 1000);
        assertEquals(Arrays.asList("load zone-1", "show zone-1", "open zone-1", "skip zone-1", "close zone-1"), events);
    }

    @Test
    public void biddingLoadsTheHighestPriceFirst() throws Exception {
        // With type b and adv_price, FACEBOOK at 4.0 outbids ADPIE at 1.5, so FACEBOOK is
        // requested first despite its order of 2. Because it fills, ADPIE is never requested.
        ads.zone("zone-1", "b", entry(ADS.AD_ADPIE, 1, "\"adv_price\":\"1.5\""), entry(ADS.AD_FACEBOOK, 2, "\"adv_price\":\"4.0\""));
        AdNetworks.setFill(AdNetworks.ADPIE, true);
        AdNetworks.setFill(AdNetworks.FACEBOOK, true);
        reward("zone-1");
        Wait.until(() -> ads.logs().size() == 2);
        assertEquals(Arrays.asList("req " + ADS.AD_FACEBOOK, "load " + ADS.AD_FACEBOOK), ads.logs());
    }

    @Test
    public void interstitialZoneCountsAsACompleteReward() throws Exception {
        // The only entry passes back to izone, whose AdPie entry serves the ad. Events still carry
        // zone-1, and unlike the video case the list has no open.
        ads.zone("zone-1", "v", entry("interstitial", 1, "\"passback\":\"izone\""));
        ads.zone("izone", "v", entry(ADS.AD_ADPIE, 1, ""));
        AdNetworks.setFill(AdNetworks.ADPIE, true);
        BaseReward reward = reward("zone-1");
        assertEquals(Arrays.asList("load zone-1"), events);
        // Even 100 ms of showing reports complete before close.
        watch(reward, 100);
        assertEquals(Arrays.asList("load zone-1", "show zone-1", "complete zone-1", "close zone-1"), events);
    }

    @Test
    public void adopRewardPlaysInItsActivityInsideItsRegion() throws Exception {
        // Using the device's own country, lowercased, as the region makes the entry match this
        // device. Zone-2 below uses a different region and fails.
        String country = new com.prilatec.sdk.userinfo.DeviceInfo(activity).getCountry().toLowerCase();
        // adcode is itself a JSON object, escaped inside the entry, that holds the ci value.
        ads.zone("zone-1", "v", entry(ADS.AD_ADOP_REWARD, 1, "\"region\":\"" + country + "\",\"adcode\":\"{\\\"ci\\\":\\\"camp-1\\\"}\""));
        BaseReward reward = reward("zone-1");
        assertEquals(Arrays.asList("load zone-1"), events);
        reward.show();
        // This network shows in RewardAdopActivity, started through the application rather than in
        // a dialog, so the test builds that activity from the started intent.
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(RewardAdopActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<RewardAdopActivity> ad = Robolectric.buildActivity(RewardAdopActivity.class, started).setup();
        // The activity stays up past VIEW_MS before going back, so the view counts as complete
        // before close.
        Wait.forMillis(RewardAdopActivity.VIEW_MS + 500);
        ad.get().onBackPressed();
        assertEquals(Arrays.asList("load zone-1", "show zone-1", "open zone-1", "complete zone-1", "close zone-1"), events);

        events.clear();
        ads.zone("zone-2", "v", entry(ADS.AD_ADOP_REWARD, 1, "\"region\":\"zz\",\"adcode\":\"{\\\"ci\\\":\\\"camp-1\\\"}\""));
        reward("zone-2");
        assertEquals(Arrays.asList("failed zone-2"), events);
    }

    /** Each ADOP reward shows its own entry, though another was made after it. */
    @Test
    public void adopRewardShowsItsOwnEntry() throws Exception {
        ads.zone("zone-1", "v", entry(ADS.AD_ADOP_REWARD, 1, "\"adcode\":\"{\\\"ci\\\":\\\"camp-1\\\"}\""));
        ads.zone("zone-2", "v", entry(ADS.AD_ADOP_REWARD, 1, "\"adcode\":\"{\\\"ci\\\":\\\"camp-2\\\"}\""));
        BaseReward first = reward("zone-1");
        events.clear();
        reward("zone-2");
        first.show();
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        // The adcode extra carries the entry parsed from the zone's adcode. Getting camp-1 shows
        // that loading zone-2 afterwards did not replace the first reward's entry.
        assertEquals("camp-1", ((RewardAdopEntry) started.getSerializableExtra("adcode")).getCi());
    }

    /** A reply that is not ok, or an ok one without ads, fails the load, and the reward stays safe to use. */
    @Test
    public void badRepliesFailTheLoad() throws Exception {
        // Writing the reply file under sdk/zone directly serves a body that ads.zone would not
        // produce: a command other than ok.
        Files.write(new File(ads.folder(), "sdk/zone/zone-1").toPath(), "{\"command\":\"fail\",\"type\":\"v\"}".getBytes("UTF-8"));
        BaseReward reward = reward("zone-1");
        assertEquals(Arrays.asList("failed zone-1"), events);
        // After a failed load, show, onPause and onResume must return without throwing, and the
        // test asserts nothing more about them.
        reward.show();
        reward.onPause();
        reward.onResume();

        events.clear();
        // A reply with command ok but no ad entries must still end in failed.
        Files.write(new File(ads.folder(), "sdk/zone/zone-2").toPath(), "{\"command\":\"ok\",\"type\":\"v\"}".getBytes("UTF-8"));
        reward("zone-2");
        assertEquals(Arrays.asList("failed zone-2"), events);
    }

    /** A MoPub init slower than the adapter's timeout ends in its failure alone, with no late load. */
    @Test
    public void mopubInitAfterItsTimeoutLoadsNothing() throws Exception {
        // The rule runs this load while making the MoPub init take longer than the adapter allows.
        // The exact list rules out a load reported after the failure.
        ads.mopubInitOutlastsItsTimeout(newReward("zone-1")::load);
        assertEquals(Arrays.asList("failed zone-1"), events);
    }

    @Test
    public void cachedMopubVideoLoads() throws Exception {
        ads.zone("zone-1", "v", entry(ADS.AD_MOPUB, 1, "\"adcode\":\"mopub-unit\""));
        AdNetworks.setFill(AdNetworks.MOPUB, true);
        reward("zone-1");
        assertEquals(Arrays.asList("load zone-1"), events);
        events.clear();
        // A second reward on the same zone, with the MoPub video already loaded once, still
        // reports load exactly once. The 1500 ms wait gives a duplicate callback time to show up.
        reward("zone-1");
        Wait.forMillis(1500);
        assertEquals(Arrays.asList("load zone-1"), events);
    }
}
