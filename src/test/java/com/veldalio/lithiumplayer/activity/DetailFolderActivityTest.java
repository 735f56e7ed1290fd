/*
 * Tests DetailFolderActivity, the screen that lists one folder's videos. setUp prepares the device
 * through Screens, grants storage and creates Movies/a.mp4 and Movies/b.mp4, giving only a.mp4
 * duration and size metadata. open() starts the activity on that folder and waits until both rows
 * are listed, and rowOf finds a row by its file name, so no test depends on row order. Tests then
 * check row details, the player intent, the list/grid switch carried back to MainActivity,
 * deletion from the popup or by selection, and the information dialog.
 */
package com.veldalio.lithiumplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.prilatec.sdk.AdServer;
import com.veldalio.lithiumplayer.R;
import com.veldalio.lithiumplayer.Wait;
import com.veldalio.lithiumplayer.database.DatabaseHelper;
import com.veldalio.lithiumplayer.model.Recent;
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
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DetailFolderActivityTest {
    @Rule
    public AdServer servers = new AdServer();
    private File a;
    private File b;

    @Before
    public void setUp() throws Exception {
        Screens.device(servers);
        Screens.grantStorage();
        a = Screens.video("Movies/a.mp4");
        b = Screens.video("Movies/b.mp4");
        // 120000 ms and 1920x1080 give the "02:00" length and the "1920x1080" resolution asserted
        // below, while b.mp4 has no metadata.
        ShadowMediaMetadataRetriever.addMetadata(a.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "120000");
        ShadowMediaMetadataRetriever.addMetadata(a.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(a.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
    }

    private Intent folder() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailFolderActivity.class);
        // item is the folder path, and name is the title that appears in tvName.
        intent.putExtra("item", a.getParent());
        intent.putExtra("name", "Movies");
        return intent;
    }

    private ActivityController<DetailFolderActivity> open() {
        ActivityController<DetailFolderActivity> controller = Robolectric.buildActivity(DetailFolderActivity.class, folder()).setup();
        RecyclerView list = controller.get().findViewById(R.id.lvVideo);
        // Waits for both videos before returning, so callers can look up either row.
        Wait.until(() -> list.getAdapter().getItemCount() == 2);
        return controller;
    }

    private static View rowOf(DetailFolderActivity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.lvVideo);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = Screens.row(list, i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.tvNameFile)).getText())) {
                return row;
            }
        }
        // The name becomes the failure message, identifying the row that was not listed.
        throw new AssertionError(name);
    }

    @Test
    public void folderListsItsVideosWithDurationAndProgress() {
        DetailFolderActivity first = open().get();
        TextView title = first.findViewById(R.id.tvName);
        assertEquals("Movies", title.getText().toString());
        Recent recent = new Recent();
        // The id is the absolute value of the path's hash, widened to long first. This is the same
        // value the player intent carries as MOVIE_ID. Widening before abs keeps Integer.MIN_VALUE
        // from staying negative.
        recent.setId(String.valueOf(Math.abs((long) a.getAbsolutePath().hashCode())));
        recent.setCurrentPos("30000");
        recent.setDuration("120000");
        new DatabaseHelper(first).saveRecent(recent);

        // A second activity is opened after the save so that its list reads the saved position.
        DetailFolderActivity activity = open().get();
        View row = rowOf(activity, "a.mp4");
        assertEquals("02:00", ((TextView) row.findViewById(R.id.tvDuration)).getText().toString());
        assertEquals("1920x1080", ((TextView) row.findViewById(R.id.tvResolution)).getText().toString());
        ProgressBar progress = row.findViewById(R.id.prPercent);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // 30000 of 120000 ms gives 25 percent. b.mp4 has no saved position, so its bar is hidden.
        assertEquals(25, progress.getProgress());
        assertEquals(View.GONE, rowOf(activity, "b.mp4").findViewById(R.id.prPercent).getVisibility());
    }

    @Test
    public void tappingAVideoPlaysItFromItsPosition() {
        DetailFolderActivity activity = open().get();
        rowOf(activity, "a.mp4").findViewById(R.id.itemview).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(a.getAbsolutePath(), started.getStringExtra(IntentUtil.MOVIE_PLAY_URL));
        assertEquals("a.mp4", started.getStringExtra(IntentUtil.MOVIE_TITLE));
        assertEquals(String.valueOf(Math.abs((long) a.getAbsolutePath().hashCode())), started.getStringExtra(IntentUtil.MOVIE_ID));
        // The length extra uses the same mm:ss text as the row, so 120000 ms becomes 02:00.
        assertEquals("02:00", started.getStringExtra("length"));
    }

    @Test
    public void viewTypeSwitchesAndTheMainScreenFollowsOnReturn() throws Exception {
        Screens.video("Movies/a.mp4");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView folders = main.findViewById(R.id.lvVideo);
        // Opening the folder from the main list yields the intent MainActivity itself built. It is
        // used below both to start the detail screen and to return that screen's result.
        Screens.row(folders, 0).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        ActivityController<DetailFolderActivity> detail = Robolectric.buildActivity(DetailFolderActivity.class, opened).setup();
        RecyclerView videos = detail.get().findViewById(R.id.lvVideo);
        int columns = detail.get().getResources().getInteger(R.integer.number_column_film);
        assertEquals(columns, Screens.spanCount(videos));
        detail.get().findViewById(R.id.imgViewType).performClick();
        assertEquals(1, Screens.spanCount(videos));
        detail.get().onBackPressed();
        // Delivering RESULT_OK for that intent is what switches the main list to one column and
        // its button to the list icon.
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, new Intent());
        assertEquals(1, Screens.spanCount(folders));
        assertEquals(R.drawable.ic_view_list_white_24dp,
                shadowOf(((android.widget.ImageView) main.findViewById(R.id.imgViewType)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void oneVideoIsDeletedThroughItsPopup() {
        DetailFolderActivity activity = open().get();
        rowOf(activity, "a.mp4").findViewById(R.id.imgInfo).performClick();
        // Item 0 of the row's popup is delete, and the positive button of the confirmation then
        // removes the file.
        Screens.choosePopupItem(0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(a.exists());
        assertTrue(b.exists());
        RecyclerView list = activity.findViewById(R.id.lvVideo);
        assertEquals(1, list.getAdapter().getItemCount());
        // The removed path is also handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(a.getAbsolutePath()));
    }

    @Test
    public void selectedVideosAreDeletedTogether() {
        DetailFolderActivity activity = open().get();
        // Long clicks select rows. Once any row is selected the delete button shows, and it hides
        // again after the delete empties the list.
        rowOf(activity, "a.mp4").findViewById(R.id.itemview).performLongClick();
        rowOf(activity, "b.mp4").findViewById(R.id.itemview).performLongClick();
        View delete = activity.findViewById(R.id.imgDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(a.exists());
        assertFalse(b.exists());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.lvVideo)).getAdapter().getItemCount());
        assertEquals(View.GONE, delete.getVisibility());
    }

    @Test
    public void informationShowsTheVideosDetails() {
        DetailFolderActivity activity = open().get();
        rowOf(activity, "a.mp4").findViewById(R.id.imgInfo).performClick();
        // Item 1 of the popup opens the information dialog.
        Screens.choosePopupItem(1);
        MaterialDialog info = (MaterialDialog) ShadowDialog.getLatestDialog();
        View view = info.getCustomView();
        assertEquals("a.mp4", text(view, R.id.tvNameFile));
        assertEquals(a.getParent(), text(view, R.id.tvPathFile));
        // The size text depends on the bytes Screens.video writes. The date is only checked for
        // being non-empty, since the test does not fix it.
        assertEquals("4.0 KB", text(view, R.id.tvSize));
        assertFalse(text(view, R.id.tvDate).isEmpty());
        assertEquals("video/mp4", text(view, R.id.tvFormat));
        assertEquals("1920x1080", text(view, R.id.tvResolution));
        assertEquals("02:00", text(view, R.id.tvLength));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
