/*
 * Shows and edits the player's subtitle and progress-bar preferences, saving each choice through
 * TinyDB under fixed string keys. onCreate reads the stored values (subtitle size index, color
 * index, bottom-progress flag, language name, subtitle login token) and fills the summary views.
 * Click listeners open the color, size and language dialogs, and each item handler writes the new
 * value back and updates the matching summary view. The default size index depends on
 * Utils.isDirectToTV, and that branch is repeated at every read so all reads agree. Dialogs are
 * kept in fields so their own handlers and onStop can dismiss them.
 */
package com.veldalio.lithiumplayer.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.veldalio.lithiumplayer.R;
import com.veldalio.lithiumplayer.adapter.ChooseColorAdapter;
import com.veldalio.lithiumplayer.adapter.LanguageAdapter;
import com.veldalio.lithiumplayer.adapter.SubtitleSizeAdapter;
import com.veldalio.lithiumplayer.callback.OnClickItemColor;
import com.veldalio.lithiumplayer.util.TinyDB;
import com.veldalio.lithiumplayer.util.Utils;
import com.veldalio.lithiumplayer.widget.SpacesItemDecoration;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.Arrays;

public class SettingActivity extends AppCompatActivity {

    private ImageView imgBack, imgColorSub, imgSubColor, imgSubSize, imgShowBottomProgress , imgLoginOpensubtitles , imgSubtitleLanguage;
    private TextView tvSubtitleSize, tvVersion , tvSubtitleLanguage , tvLoginOpensubtitles;
    private CheckBox cbCheckShowProgress ;
    private LinearLayout bannerContainer;
    private TinyDB tinyDB;
    /**
     * Loaded once in onCreate; the indices stored under "color_sub" and "index_sub_size" are
     * positions in these lists, so the list order must stay stable across releases.
     */
    private ArrayList<String> colors, subSizes;

    /**
     * Rebuilt on every open of the size dialog; the item handler and onStop dismiss whichever
     * instance is current.
     */
    private AlertDialog dialogChangeSubtitleSize;
    private ChooseColorAdapter chooseColorAdapter;

    private SubtitleSizeAdapter subtitleSizeAdapter;
    private Typeface medium, regular;
    private MaterialDialog showDialogChooseColor;
    private LanguageAdapter languageAdapter;
    private AlertDialog dialogLanguage ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        medium = ResourcesCompat.getFont(this, R.font.aeonik_medium);
        regular = ResourcesCompat.getFont(this, R.font.aeonik_regular);

        imgColorSub = findViewById(R.id.imgColor);
        tvSubtitleSize = findViewById(R.id.tvSubtitleSize);
        imgSubColor = findViewById(R.id.imgSubtitleColor);
        imgSubSize = findViewById(R.id.imgSubtitleSize);
        imgBack = findViewById(R.id.imgBack);
        bannerContainer = findViewById(R.id.bannerContainer);
        tvVersion = findViewById(R.id.tvVersion) ;
        tvSubtitleLanguage = findViewById(R.id.tvSubtitleLanguage) ;
        imgShowBottomProgress = findViewById(R.id.imgShowProgressbar) ;
        cbCheckShowProgress = findViewById(R.id.cbChooseShowProgressbar) ;
        imgLoginOpensubtitles = findViewById(R.id.imgLoginOpensubtitles);
        tvLoginOpensubtitles = findViewById(R.id.tvLoginOpensubtitles);
        imgSubtitleLanguage = findViewById(R.id.imgSubtitleLanguage);
        // Each entry is later passed to Color.parseColor, so it must be a color string that method
        // accepts, such as "#RRGGBB".
        colors = Utils.getColors(getApplicationContext());

        subSizes = Utils.getSubsSize(getApplicationContext());

        tinyDB = new TinyDB(getApplicationContext());
        // Gives the back button initial focus, so key navigation starts from it.
        imgBack.requestFocus();

        // With no stored value, the index is 15 on TV and 3 otherwise. For example, on a phone
        // subSizes.get(3) is shown with "sp" appended. A stored index outside subSizes makes get
        // throw IndexOutOfBoundsException.
        int indexSizeSelected;
        if (Utils.isDirectToTV(getApplicationContext())) {
             indexSizeSelected = tinyDB.getInt("index_sub_size", 15);
        }else{
            indexSizeSelected = tinyDB.getInt("index_sub_size", 3);
        }

        String subSize = subSizes.get(indexSizeSelected);
        tvSubtitleSize.setText(subSize + "sp");

        // Index into colors, defaulting to the first entry; the swatch beside the row shows the
        // stored color.
        int colorSelected = tinyDB.getInt("color_sub", 0);

        imgColorSub.setBackgroundColor(Color.parseColor(colors.get(colorSelected)));

        imgSubSize.setOnClickListener(onClickListener);

        imgSubColor.setOnClickListener(onClickListener);

        imgBack.setOnClickListener(onClickListener);

        boolean isShowBottomProgress = tinyDB.getBoolean("is_show_bottom_progress");

       // The checkbox starts from the stored flag, so later toggles write the opposite of what is
       // shown.
       cbCheckShowProgress.setChecked(isShowBottomProgress);

        // By the time a CheckBox click listener runs, the box has already toggled, so isChecked()
        // is the new state to save.
        cbCheckShowProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tinyDB.putBoolean("is_show_bottom_progress",cbCheckShowProgress.isChecked());
            }
        });

        // Tapping the row icon toggles the box in code. setChecked does not fire the checkbox's
        // click listener, so the flag is saved here as well.
        imgShowBottomProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cbCheckShowProgress.setChecked(!cbCheckShowProgress.isChecked());
                tinyDB.putBoolean("is_show_bottom_progress",cbCheckShowProgress.isChecked());
            }
        });

        imgLoginOpensubtitles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The key holds the language display name picked in the language dialog, not a code; it is
        // shown as stored.
        String languageSubtitleSelected = tinyDB.getStringDefaultValue("country_code","English");
        tvSubtitleLanguage.setText(languageSubtitleSelected);
        imgSubtitleLanguage.setOnClickListener(onClickSubtitleLanguage);


        // TextUtils.isEmpty treats both a missing (null) and an empty token as logged out.
        if(TextUtils.isEmpty(tinyDB.getString("token_opensubtitles"))){
            tvLoginOpensubtitles.setText(getString(R.string.login_open_subtitle));
        }else{
            tvLoginOpensubtitles.setText("Logout Opensubtitles");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Shared by three views and dispatched by view id; a view with any other id is ignored.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.imgSubtitleColor) {
                showDialogSubtitleColor();
            } else if (view.getId() == R.id.imgSubtitleSize) {
                showDialogSubtitleSize();
            } else if (view.getId() == R.id.imgBack) {
                finish();
            }
        }
    };


    /**
     * Builds a new grid dialog on each call, five colors per row, with the stored color
     * preselected.
     */
    private void showDialogSubtitleColor() {
        View customView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_option, null);
        RecyclerView rcOption = customView.findViewById(R.id.rcOption);
        TextView tvTitle = customView.findViewById(R.id.title);
        tvTitle.setVisibility(View.GONE);

        rcOption.setLayoutManager(new GridLayoutManager(getApplicationContext(), 5));
        rcOption.addItemDecoration(new SpacesItemDecoration(10, 5));
        rcOption.setHasFixedSize(true);

        // A pick saves the index, marks and redraws that cell, repaints the swatch in the settings
        // row, then closes the dialog.
        chooseColorAdapter = new ChooseColorAdapter(colors, new OnClickItemColor() {
            @Override
            public void onclickItemColor(int position) {
                tinyDB.putInt("color_sub", position);
                chooseColorAdapter.setPosSelected(position);
                chooseColorAdapter.notifyItemChanged(position);
                imgColorSub.setBackgroundColor(Color.parseColor(colors.get(position)));
                // showDialogChooseColor is assigned below before the dialog is shown, so it is set
                // by the time any cell can be tapped.
                showDialogChooseColor.dismiss();
            }
        });

        // Same key and default as in onCreate, so the highlighted cell matches the swatch.
        int subColorSelected = tinyDB.getInt("color_sub", 0);

        chooseColorAdapter.setPosSelected(subColorSelected);

        rcOption.setAdapter(chooseColorAdapter);

        showDialogChooseColor = new MaterialDialog.Builder(this)
                .title("Change subtitle color")
                .titleColorRes(R.color.white)
                .negativeText("Cancel")
                .customView(customView, false)
                .positiveColorRes(R.color.white)
                .negativeColorRes(R.color.white)
                .backgroundColorRes(R.color.colorPrimary)
                .typeface(medium, regular)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                    }
                })
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }
                })
                .canceledOnTouchOutside(true)
                .build();

        // The dialog was just built, so this check passes and it is shown every time the method
        // runs.
        if (!showDialogChooseColor.isShowing()) {
            showDialogChooseColor.show();
            // The Cancel button gets the search_focus drawable as its background.
            showDialogChooseColor.getActionButton(DialogAction.NEGATIVE).setBackgroundResource(R.drawable.search_focus);
        }

    }

    /**
     * Builds a list dialog of subSizes. The saved index is written only when the pick differs from
     * the current one.
     */
    private void showDialogSubtitleSize() {

        View customView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_sub_options_setting, null);
        ListView lvOptions = customView.findViewById(R.id.lvOptions);
        subtitleSizeAdapter = new SubtitleSizeAdapter(subSizes, getApplicationContext());

        lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Closes first, so the dialog goes away even when the same size is picked again.
                if (dialogChangeSubtitleSize != null) {
                    dialogChangeSubtitleSize.dismiss();
                }

                // Re-reads the stored index with the same TV-dependent default, so the comparison
                // matches what the label shows. On a phone with nothing stored, tapping row 3 only
                // closes the dialog. Tapping row 5 stores 5 and shows subSizes.get(5) followed by
                // "sp".
                int indexSizeSelected;
                if (Utils.isDirectToTV(getApplicationContext())) {
                    indexSizeSelected = tinyDB.getInt("index_sub_size", 15);
                }else{
                    indexSizeSelected = tinyDB.getInt("index_sub_size", 3);
                }

                if (i != indexSizeSelected) {
                    String subSize = subSizes.get(i);
                    tvSubtitleSize.setText(subSize + "sp");
                    tinyDB.putInt("index_sub_size", i);
                    subtitleSizeAdapter.setPosSelect(i);
                    subtitleSizeAdapter.notifyDataSetChanged();
                }
            }
        });

        // Preselects the stored size, using the same default rule as the click handler and
        // onCreate.
        int indexSizeSelected;
        if (Utils.isDirectToTV(getApplicationContext())) {
            indexSizeSelected = tinyDB.getInt("index_sub_size", 15);
        }else{
            indexSizeSelected = tinyDB.getInt("index_sub_size", 3);
        }

        subtitleSizeAdapter.setPosSelect(indexSizeSelected);
        lvOptions.setAdapter(subtitleSizeAdapter);
        // Created without content; the inflated list view is attached just after.
        dialogChangeSubtitleSize = new AlertDialog.Builder(this, R.style.Dialog_Dark)
                .setTitle("Change subtitle size")
                .create();

        dialogChangeSubtitleSize.setView(customView);
        dialogChangeSubtitleSize.show();

        Window window = dialogChangeSubtitleSize.getWindow();
        // The window is sized to three quarters of the screen in each direction after show(). For
        // example, a 1080×1920 screen gives 810×1440 pixels.
        int width = (getResources().getDisplayMetrics().widthPixels * 3) / 4;
        int height = (getResources().getDisplayMetrics().heightPixels * 3) / 4;

        window.setLayout(width, height);
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    /**
     * Dismissing here keeps the dialogs from outliving a stopped activity and leaking its window;
     * the fields may still be null if never opened.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (dialogChangeSubtitleSize != null) {
            dialogChangeSubtitleSize.dismiss();
        }

        if (showDialogChooseColor != null) {
            showDialogChooseColor.dismiss();
        }

        if (dialogLanguage != null) {
            dialogLanguage.dismiss();
        }
    }

    /**
     * Opens a language list whose choice is saved as a name plus two-letter and three-letter
     * codes.
     */
    private View.OnClickListener onClickSubtitleLanguage = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            LayoutInflater layoutInflater
                    = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // Three parallel resource arrays read by the same row index i. They must have equal
            // length and matching order, or the stored codes will not match the chosen name.
            ArrayList<String> languages = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.language)));
            ArrayList<String> languagesCodeAlpha2 = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.language_code_alpha2)));
            ArrayList<String> languagesCodeAlpha3 = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.language_code_alpha3)));
            View customView = layoutInflater.inflate(R.layout.dialog_sub_options, null);

            // -1 when no language has been picked yet, so the adapter starts with no row marked.
            int indexLanguageSelected = tinyDB.getInt("index_language", -1);
            ListView listView = customView.findViewById(R.id.lvOptions);
            languageAdapter = new LanguageAdapter(languages, getApplicationContext());

            languageAdapter.setPosSelect(indexLanguageSelected);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    // dialogLanguage is assigned below before show(), so it is set when a row is
                    // tapped.
                    dialogLanguage.dismiss();
                    // Saves the index so the row is re-marked next time. The name under
                    // "country_code" is what onCreate shows, and the two code keys hold the
                    // matching codes for the same row.
                    tinyDB.putInt("index_language", i);
                    tinyDB.putString("country_code", languages.get(i));
                    tinyDB.putString("country_code_alpha2", languagesCodeAlpha2.get(i));
                    tinyDB.putString("country_code_alpha3", languagesCodeAlpha3.get(i));
                    tvSubtitleLanguage.setText(languages.get(i));
                }
            });
            listView.setAdapter(languageAdapter);

            AlertDialog.Builder builder;

            // On API 21 and above the dialog uses the ExitPlayer_theme style, otherwise
            // Dialog_Dark.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(SettingActivity.this, R.style.ExitPlayer_theme);
            } else {
                builder = new AlertDialog.Builder(SettingActivity.this, R.style.Dialog_Dark);
            }
            dialogLanguage = builder.create();
            dialogLanguage.setTitle("Language");
            dialogLanguage.setView(customView);


            // The dialog was just created, so it is always shown here. The three-quarter-screen
            // size is set after show(), as in the size dialog.
            if(!dialogLanguage.isShowing()){
                dialogLanguage.show();
                Window window = dialogLanguage.getWindow();
                int width = (getResources().getDisplayMetrics().widthPixels * 3) / 4;
                int height = (getResources().getDisplayMetrics().heightPixels * 3) / 4;

                window.setLayout(width, height);
            }
        }
    };

    public interface OnclickItem {
        void onClickItem(int pos);
    }

}
