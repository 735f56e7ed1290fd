/*
 * Drives BaseOfferwall through its connect, load, show, close and currency calls against the
 * AdServer rule, and records every listener callback as a string in events so each test can check
 * which callbacks fired and in what order. setUp clears the SDK's connected state and the static
 * isSDKInit flag, then registers zone-1 with one Tapjoy entry. offerwall() builds an instance,
 * which begins connecting as it is constructed, and attaches all three listeners. Tests then call
 * load, show, getCurrencyBalance or spendCurrency and run the main looper with Wait until the
 * expected event arrives.
 */
package com.prilatec.sdk.offerwall;

import static com.prilatec.sdk.AdServer.entry;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.prilatec.sdk.AdServer;
import com.prilatec.sdk.defined.ADS;
import com.tapjoy.Tapjoy;
import com.veldalio.lithiumplayer.Wait;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AdNetworks;

@RunWith(RobolectricTestRunner.class)
public class BaseOfferwallTest {
    @Rule
    public AdServer ads = new AdServer();
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The SDK connects once a process; each test is a new start.
        Tapjoy.reset();
        // isSDKInit is static, since setBoolean with a null target works only on a static field,
        // so without resetting it a connect from an earlier test would still count in this one.
        java.lang.reflect.Field init = BaseOfferwall.class.getDeclaredField("isSDKInit");
        init.setAccessible(true);
        init.setBoolean(null, false);
        // Zone-1 holds one Tapjoy entry at position 1, and the third argument adds adcode and
        // pubid fields to that entry.
        ads.zone("zone-1", "v", entry(ADS.AD_TAPJOY, 1, "\"adcode\":\"sdk-key\",\"pubid\":\"Offerwall\""));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private BaseOfferwall offerwall() {
        // Constructing is what starts the connect: the tests that wait for init call nothing on
        // the offerwall before waiting.
        BaseOfferwall offerwall = new BaseOfferwall(activity, "zone-1", new OfferwallInitListener() {
            @Override
            public void onInitSuccess() {
                events.add("init");
            }

            @Override
            public void onInitFail(String error) {
                events.add("init failed");
            }
        });
        offerwall.setOfferwallAdListener(new OfferwallAdListener() {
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
        offerwall.setOfferwallCurrencyListener(new OfferwallCurrencyListener() {
            @Override
            public void onGetCurrencyBalanceSuccess(String currencyName, int balance) {
                events.add("balance " + balance);
            }

            @Override
            public void onGetCurrencyBalanceFail(String error) {
                events.add("balance failed: " + error);
            }

            @Override
            public void onSpendCurrencySuccess(String currencyName, int balance) {
                events.add("spent, left " + balance);
            }

            @Override
            public void onSpendCurrencyFail(String error) {
                events.add("spend failed: " + error);
            }
        });
        return offerwall;
    }

    @Test
    public void offerwallConnectsLoadsShowsAndCloses() {
        AdNetworks.setFill(AdNetworks.TAPJOY, true);
        BaseOfferwall offerwall = offerwall();
        Wait.until(() -> events.contains("init"));
        offerwall.load();
        Wait.until(() -> events.contains("load"));
        offerwall.show();
        // Dismissing the offerwall's dialog is what produces close, and the exact list then shows
        // that no failed or repeated callback came in between.
        ShadowDialog.getLatestDialog().dismiss();
        Wait.until(() -> events.contains("close"));
        assertEquals(Arrays.asList("init", "load", "show", "close"), events);
    }

    @Test
    public void noContentFails() {
        BaseOfferwall offerwall = offerwall();
        Wait.until(() -> events.contains("init"));
        offerwall.load();
        // There is no setFill call here, so the network has no content and load must end in failed
        // instead of load.
        Wait.until(() -> events.contains("failed"));
    }

    @Test
    public void loadBeforeTheConnectGoesOnOnceConnected() {
        AdNetworks.setFill(AdNetworks.TAPJOY, true);
        BaseOfferwall offerwall = offerwall();
        // This is called before init arrives, and the load is expected to wait and then report
        // load once the connect succeeds.
        offerwall.load();
        Wait.until(() -> events.contains("load"));
    }

    /** A load waiting for the connect fails with it when the server can't be reached. */
    @Test
    public void loadBeforeAFailedConnectFails() {
        ads.server.stop();
        BaseOfferwall offerwall = offerwall();
        offerwall.load();
        Wait.until(() -> events.contains("failed"));
    }

    @Test
    public void currencyIsReportedAndSpentOnlyOnceConnected() {
        BaseOfferwall offerwall = offerwall();
        offerwall.getCurrencyBalance();
        offerwall.spendCurrency(10);
        // Both calls fail with the not-initialized message. The list is compared with no Wait, so
        // the failures are reported at once, before any connect completes.
        assertEquals(Arrays.asList("balance failed: Offerwall SDK has not been initialized",
                "spend failed: Offerwall SDK has not been initialized"), events);
        Wait.until(() -> events.contains("init"));
        // Seeds the balance at 100. Spending 30 must then report 70 left, and the next balance
        // query must report 70, which shows that the spend is kept.
        Tapjoy.setCurrencyBalance(100);
        offerwall.getCurrencyBalance();
        Wait.until(() -> events.contains("balance 100"));
        offerwall.spendCurrency(30);
        Wait.until(() -> events.contains("spent, left 70"));
        offerwall.getCurrencyBalance();
        Wait.until(() -> events.contains("balance 70"));
    }
}
