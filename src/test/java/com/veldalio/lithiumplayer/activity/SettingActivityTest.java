/*
 * Checks that subtitle and playback settings chosen on the settings screen are stored and shown
 * again. The test opens the activity, changes the colour, size, language and progress-bar settings
 * through their dialogs, and then checks the screen twice: once on the same activity and once on a
 * freshly built one, which can only show the choices if they were stored. It also reads the stored
 * language codes back through TinyDB.
 */
package com.veldalio.lithiumplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.veldalio.lithiumplayer.R;
import com.veldalio.lithiumplayer.Wait;
import com.veldalio.lithiumplayer.util.TinyDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Picks a row in the options list of the dialog opened last; it fails if that dialog has no
     * lvOptions list.
     */
    private static void chooseInList(int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lvOptions);
        Wait.until(() -> list.getChildCount() > 0);
        // A ListView only has child views for the rows it has laid out, so the list is scrolled
        // until the wanted row is on screen.
        list.setSelection(position);
        Wait.until(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
        // Child indexes count from the first visible row, so position 27 with row 25 shown first
        // is child 2.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    /**
     * The expected values are what the taps in the test pick: colour row 2, size row 5, language
     * row 27 and one tap on the progress-bar box.
     */
    private static void check(SettingActivity settings) {
        assertEquals(Color.parseColor("#00FFFF"), ((ColorDrawable) settings.findViewById(R.id.imgColor).getBackground()).getColor());
        assertEquals("22sp", ((TextView) settings.findViewById(R.id.tvSubtitleSize)).getText().toString());
        assertEquals("French", ((TextView) settings.findViewById(R.id.tvSubtitleLanguage)).getText().toString());
        assertTrue(((CheckBox) settings.findViewById(R.id.cbChooseShowProgressbar)).isChecked());
    }

    @Test
    public void subtitleSettingsAreKeptAndShownAgain() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Values shown before any choice; the later check proves that each one changed.
        assertEquals("18sp", ((TextView) settings.findViewById(R.id.tvSubtitleSize)).getText().toString());
        assertEquals("English", ((TextView) settings.findViewById(R.id.tvSubtitleLanguage)).getText().toString());

        settings.findViewById(R.id.imgSubtitleColor).performClick();
        RecyclerView colors = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.rcOption);
        Wait.until(() -> colors.findViewHolderForAdapterPosition(2) != null);
        // The tap goes to the imgFocus view inside the row, not to the row itself.
        colors.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imgFocus).performClick();

        settings.findViewById(R.id.imgSubtitleSize).performClick();
        chooseInList(5);
        settings.findViewById(R.id.imgSubtitleLanguage).performClick();
        chooseInList(27);
        settings.findViewById(R.id.imgShowProgressbar).performClick();
        check(settings);

        TinyDB stored = new TinyDB(RuntimeEnvironment.getApplication());
        assertEquals("fre", stored.getString("country_code_alpha3"));
        assertEquals("fr", stored.getString("country_code_alpha2"));
        // A second activity has no state from the first, so this check passes only if the choices
        // were stored.
        check(Robolectric.buildActivity(SettingActivity.class).setup().get());
    }
}
