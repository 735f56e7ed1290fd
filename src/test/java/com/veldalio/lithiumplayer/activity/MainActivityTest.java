/*
 * Tests MainActivity, the folder list. Each test prepares the device with Screens.device and the
 * AdServer rule, sometimes creates videos and grants storage, then starts the activity with
 * start(), which builds it and lets it settle. Tests cover folder counts, the empty text, a
 * refused permission, the kept list/grid choice, the network stream dialog, the update prompt
 * served from the rule's folder, the banner chain and the cast button.
 */
package com.veldalio.lithiumplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaControlIntent;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.prilatec.sdk.AdServer;
import com.prilatec.sdk.adview.BaseAdView;
import com.veldalio.lithiumplayer.R;
import com.veldalio.lithiumplayer.Wait;
import com.veldalio.lithiumplayer.player.PlayerActivity;
import com.veldalio.lithiumplayer.util.IntentUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public AdServer servers = new AdServer();

    @Before
    public void setUp() throws Exception {
        Screens.device(servers);
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Settles after setup so that work started at launch can run before the test checks the
        // screen.
        Screens.settle();
        return activity;
    }

    @Test
    public void foldersAreListedWithTheirCounts() throws Exception {
        Screens.video("Movies/a.mp4");
        Screens.video("Movies/b.mp4");
        Screens.video("Camera/c.mp4");
        Screens.grantStorage();
        MainActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.lvVideo);
        // There are two folders: Movies with two videos and Camera with one.
        Wait.until(() -> list.getAdapter().getItemCount() == 2);
        String counts = ((TextView) Screens.row(list, 0).findViewById(R.id.tvCount)).getText() + " "
                + ((TextView) Screens.row(list, 1).findViewById(R.id.tvCount)).getText();
        // The folder order is not fixed, so either order of the two counts passes, and counts
        // doubles as the failure message.
        assertTrue(counts, counts.equals("2 video 1 video") || counts.equals("1 video 2 video"));
    }

    @Test
    public void noVideosShowsTheEmptyText() {
        Screens.grantStorage();
        MainActivity activity = start();
        Wait.until(() -> activity.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void deniedPermissionToasts() {
        // Storage is not granted here, so the app shows its own prompt. Allow requests the
        // permission with code 102, and the test answers with a refusal.
        MainActivity activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tvAllow).performClick();
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(102, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Storage Permission Denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewTypeSwitchesBetweenListAndGridAndIsKept() throws Exception {
        Screens.video("Movies/a.mp4");
        Screens.grantStorage();
        MainActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.lvVideo);
        int columns = activity.getResources().getInteger(R.integer.number_column_folder);
        assertEquals(columns, Screens.spanCount(list));
        activity.findViewById(R.id.imgViewType).performClick();
        assertEquals(1, Screens.spanCount(list));
        assertEquals(R.drawable.ic_view_list_white_24dp,
                shadowOf(((android.widget.ImageView) activity.findViewById(R.id.imgViewType)).getDrawable()).getCreatedFromResId());
        // A second start() builds a new activity, which opens in one column, showing that the
        // choice is kept rather than held by the first activity.
        RecyclerView again = start().findViewById(R.id.lvVideo);
        assertEquals(1, Screens.spanCount(again));
        again.getRootView().findViewById(R.id.imgViewType).performClick();
        assertEquals(columns, Screens.spanCount(again));
    }

    private MaterialDialog networkStream(MainActivity activity, String url) {
        activity.findViewById(R.id.more).performClick();
        ShadowPopupMenu popup = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        // The menu item listener is called directly with the network item rather than through a
        // click on the popup.
        popup.getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.network));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(url);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void networkStreamOpensThePlayerOrSaysWhatIsWrong() {
        MainActivity activity = start();
        networkStream(activity, "https://example.org/big.mp4");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://example.org/big.mp4", started.getStringExtra(IntentUtil.MOVIE_PLAY_URL));

        // A link with no scheme is refused as invalid, and an empty one prompts for a URL. The
        // final assertNull shows that neither started an activity, since getNextStartedActivity
        // above already took the first intent.
        networkStream(activity, "example.org/big.mp4");
        assertEquals("Link invalid!", ShadowToast.getTextOfLatestToast());
        networkStream(activity, "");
        assertEquals("Please enter a URL!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private void config(boolean force) throws Exception {
        File folder = new File(servers.folder(), "app/main");
        folder.mkdirs();
        // A 50000-byte APK of zeros is served for the download, and its length is what the
        // download test waits for.
        Files.write(new File(servers.folder(), "lithium.apk").toPath(), new byte[50000]);
        // The config sets the update title and content, links to the APK on the rule's server, and
        // takes update_force from the argument.
        Files.write(new File(folder, "config.json").toPath(), ("{\"update_force\":" + force + ",\"update_title\":\"New version\","
                + "\"update_content\":\"Faster\",\"update_link\":\"" + servers.server.getUrl() + "/lithium.apk\","
                + "\"update_build\":\"14\",\"update_type\":\"apk\"}").getBytes());
    }

    @Test
    public void newerBuildShowsTheUpdateWhichDownloadsTheApk() throws Exception {
        config(false);
        Screens.grantStorage();
        start();
        // The request list shows that the config was fetched from app/main.
        assertTrue(servers.server.getRequests().contains("GET /app/main/config.json"));
        MaterialDialog update = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("New version", ((TextView) update.findViewById(R.id.md_title)).getText().toString());
        update.getActionButton(DialogAction.POSITIVE).performClick();
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/lithium.apk");
        // The download is done once the file on external storage reaches the full 50000 bytes and
        // the latest dialog, the download progress one, has closed. Its progress is then 100.
        Wait.until(() -> apk.length() == 50000 && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(100, ((android.app.ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
    }

    @Test
    public void onlyANonForcedUpdateCanBeCancelled() throws Exception {
        config(false);
        start();
        MaterialDialog update = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, update.getActionButton(DialogAction.NEGATIVE).getVisibility());
        update.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(update.isShowing());

        // Rewriting the config and starting a new activity shows the forced prompt, which has no
        // cancel button.
        config(true);
        start();
        update = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, update.getActionButton(DialogAction.NEGATIVE).getVisibility());
    }

    @Test
    public void bannerFallsFromAdMobToTheAdSdkAndThenToIronSource() {
        MainActivity activity = start();
        LinearLayout banners = activity.findViewById(R.id.bannerAds);
        // Waits for exactly two banners: an IronSource layout first and the SDK's BaseAdView
        // second.
        Wait.until(() -> banners.getChildCount() == 2 && banners.getChildAt(0) instanceof IronSourceBannerLayout);
        assertTrue(banners.getChildAt(1) instanceof BaseAdView);
    }

    @Test
    public void noIronSourceOnATv() {
        // Switching the UI mode to television before start leaves the screen with only the
        // BaseAdView banner.
        shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        MainActivity activity = start();
        LinearLayout banners = activity.findViewById(R.id.bannerAds);
        Wait.until(() -> banners.getChildAt(0) instanceof BaseAdView && servers.zoneRequests() == 1);
        // The extra settle leaves time for any later banner, so the count of one checks that none
        // was added.
        Screens.settle();
        assertEquals(1, banners.getChildCount());
        MediaRouteButton cast = activity.findViewById(R.id.media_router_button);
        // On a TV the cast button gets an empty route selector.
        assertTrue(cast.getRouteSelector().isEmpty());
    }

    @Test
    public void castButtonGetsTheCastIcon() throws Exception {
        MainActivity activity = start();
        MediaRouteButton cast = activity.findViewById(R.id.media_router_button);
        assertTrue(cast.getRouteSelector().hasControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK));
        // mRemoteIndicator is a private field of MediaRouteButton, read by reflection. A non-null
        // value means an icon was set.
        Field icon = MediaRouteButton.class.getDeclaredField("mRemoteIndicator");
        icon.setAccessible(true);
        assertNotNull(icon.get(cast));
    }
}
