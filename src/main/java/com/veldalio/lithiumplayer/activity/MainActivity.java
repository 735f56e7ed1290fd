/*
 * Hosts the home screen: it shows a MainFragment, puts a banner ad at the bottom, loads remote
 * settings and offers an app update when a newer build exists. In onCreate, remote config comes
 * from Firebase Remote Config when Google Play services are present, otherwise from a JSON URL,
 * and a failed JSON fetch falls back to Firebase. Both config paths fill the update_* fields and
 * then call checkUpdate, which may open the update dialog. An approved update either opens the
 * Play Store or downloads the package after a storage-permission round trip keyed by request code
 * 101. Request code 102 routes a storage grant to the fragment's getAllMedia, and the banner slot
 * tries AdMob, then BaseAdView, then IronSource.
 */
package com.veldalio.lithiumplayer.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.mediarouter.app.MediaRouteButton;

import com.prilatec.sdk.adview.AdViewListener;
import com.prilatec.sdk.adview.BaseAdView;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.afollestad.materialdialogs.internal.MDButton;
import com.veldalio.lithiumplayer.BuildConfig;
import com.veldalio.lithiumplayer.R;
import com.veldalio.lithiumplayer.callback.DownloadCallback;
import com.veldalio.lithiumplayer.callback.GetConfigCallback;
import com.veldalio.lithiumplayer.fragment.MainFragment;
import com.veldalio.lithiumplayer.player.PlayerActivity;
import com.veldalio.lithiumplayer.task.DownloadTask;
import com.veldalio.lithiumplayer.task.GetConfigTask;
import com.veldalio.lithiumplayer.util.IntentUtil;
import com.veldalio.lithiumplayer.util.TinyDB;
import com.veldalio.lithiumplayer.util.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import java.io.File;
import java.lang.ref.WeakReference;

import pl.droidsonroids.casty.Casty;

/**
 * Owns the fragment, dialogs, banner container and update state; the update_* fields are written
 * by the config callbacks and read later by checkUpdate and the update dialog, so both config
 * paths must set them before calling checkUpdate.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The one content fragment, created in addContent; later code casts it to MainFragment without
     * a type check in the permission paths, so it must stay a MainFragment.
     */
    private Fragment fragment;
    /**
     * When true the update dialog gets no Cancel button and cannot be dismissed, so the user can
     * only choose Update.
     */
    boolean update_force = false;
    /**
     * Update metadata copied from remote config; update_build is compared as an integer with the
     * app version code, and update_type "gp" selects the Play Store route.
     */
    private String update_title = "", update_content = "", update_link_dl = "", update_build = "", update_type = "";
    private MaterialDialog showDialogUpdate;
    /**
     * Kept so onDestroy can cancel a running package download.
     */
    private DownloadTask downloadApk;
    /**
     * Stays null on TV devices or when cast setup throws, since setupCast only assigns it on the
     * non-TV path.
     */
    private Casty casty;
    private TinyDB tinyDB;
    private AlertDialog dialogPermissionContent;
    private ImageView imgViewType, imgMore;
    /**
     * Subtitle-service credentials; only the Firebase path sets them, and they are persisted only
     * when both are non-empty.
     */
    private String username_opensubtitle, password_opensubtitle;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private GetConfigTask getConfigTask;
    private MaterialDialog mDialogNetworkStream;
    private IronSourceBannerLayout mIronSourceBannerLayout;
    /**
     * Shared by the download callbacks: created in downloadStart, then updated and dismissed by
     * the later callbacks, which null-check it.
     */
    ProgressDialog progressDialog;
    private LinearLayout bannerContainer;
    private BaseAdView bannerAdop;
    /**
     * Views are looked up only after setContentView, and TinyDB is created before the first
     * preference read; ad consent is set before any ad SDK is initialised or asked for a banner.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        new Consent(this).setGdprConsent(true);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
            }
        });
        IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY");
        imgMore = findViewById(R.id.more);
        bannerContainer = findViewById(R.id.bannerAds);
        imgViewType = findViewById(R.id.imgViewType);
        tinyDB = new TinyDB(getApplicationContext());
        showBanner();

        // The stored flag picks the toolbar icon: true shows the list icon, false the grid icon,
        // matching changeViewTypeIcon.
        if (tinyDB.getBoolean("view_type_my_video")) {
            imgViewType.setImageResource(R.drawable.ic_view_list_white_24dp);
        } else {
            imgViewType.setImageResource(R.drawable.ic_view_module_white_24dp);
        }
        // The fragment is attached before config loading, so a config callback that ends in the
        // update dialog shows over existing content.
        addContent();
        if (Utils.hasGooglePlayservice(getApplicationContext())) {
            getConfigFirebase();
        } else {
            getConfigFromGithub();
        }

        // The overflow menu uses a themed context so the popup takes the PopupMenu style rather
        // than the activity theme.
        imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContextThemeWrapper ctw = new ContextThemeWrapper(MainActivity.this, R.style.PopupMenu);
                PopupMenu popup = new PopupMenu(ctw, imgMore);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_more, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.settings) {
                            Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
                            startActivity(intent);
                        }

                        if (item.getItemId() == R.id.network) {
                            showDialogNetWorkStream();
                        }

                        // Every item is reported as handled, including ones with no branch here.
                        return true;
                    }
                });
                popup.show();
            }
        });
        setupViewType();
        // Cast setup comes after setContentView because it looks up the media route button in the
        // layout.
        setupCast();
        // Starts the banner chain: AdMob first, then the fallbacks wired into each failure
        // callback.
        loadBanner();
    }

    /**
     * Repaints the toggle icon from the stored flag with the same mapping as onCreate, for callers
     * that change the flag outside this activity.
     */
    public void changeViewTypeIcon() {
        if (tinyDB.getBoolean("view_type_my_video")) {
            imgViewType.setImageResource(R.drawable.ic_view_list_white_24dp);
        } else {
            imgViewType.setImageResource(R.drawable.ic_view_module_white_24dp);
        }
    }

    /**
     * A click reads the stored flag and flips the fragment to the opposite layout: true switches
     * the icon to grid and calls setProductViewAsList(false), false does the reverse, then
     * changeType applies it. This method never writes the flag itself, and nothing happens when
     * the fragment is null or not a MainFragment.
     */
    private void setupViewType() {
        imgViewType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment != null) {
                    if (fragment instanceof MainFragment) {
                        if (tinyDB.getBoolean("view_type_my_video")) {
                            imgViewType.setImageResource(R.drawable.ic_view_module_white_24dp);
                            ((MainFragment) fragment).setProductViewAsList(false);
                        } else {
                            imgViewType.setImageResource(R.drawable.ic_view_list_white_24dp);
                            ((MainFragment) fragment).setProductViewAsList(true);
                        }
                        ((MainFragment) fragment).changeType();
                    }
                }
            }
        });
    }

    /**
     * Any RuntimeException thrown while setting up casting is swallowed, so the activity keeps
     * running without casting and casty may stay null.
     */
    private void setupCast() {
        try {
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            if (uiModeManager != null) {
                // Cast is only set up when the device is not a TV
                if (uiModeManager.getCurrentModeType() != Configuration.UI_MODE_TYPE_TELEVISION) {
                    // Casty holds only a weak reference to the activity; the mini controller adds
                    // the small playback bar for an active cast session.
                    casty = Casty.create(new WeakReference<>(this)).withMiniController();
                    // Must run after casty is assigned, because setUpMediaRouteButton passes the
                    // button to casty.
                    setUpMediaRouteButton();
                    casty.setOnConnectChangeListener(new Casty.OnConnectChangeListener() {
                        @Override
                        public void onConnected() {
                        }

                        @Override
                        public void onDisconnected() {
                        }
                    });
                }
            }
        } catch (RuntimeException runtimeException) {
        }
    }

    /**
     * Returns an adaptive anchored banner size for the current orientation, computed from the
     * screen width in dp. Example: 1080 px wide at density 2.625 gives 411.43, truncated to 411
     * dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float adWidthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // The cast to int truncates, so the width is rounded down and the banner never asks for
        // more dp than the screen has.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * First banner attempt; only onAdFailedToLoad is overridden, so a successful load just stays
     * in the container and a failure hands the slot to loadBannerAdop.
     */
    private void loadBanner() {
        AdView adView = new AdView(this);
        adView.setAdSize(getAdSize());
        adView.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID");
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                loadBannerAdop();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
        // The container is emptied first so this AdView is its only child.
        bannerContainer.removeAllViews();
        bannerContainer.addView(adView);
    }

    /**
     * Last banner fallback, reached only from the BaseAdView failure callback on non-TV devices;
     * every listener callback here is empty, so an IronSource failure ends the chain with no
     * further attempt.
     */
    private void loadBannerIronSrc() {
        mIronSourceBannerLayout  = IronSource.createBanner(this, ISBannerSize.BANNER);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The banner layout is inserted at index 0 of the container, stretched by MATCH_PARENT
        // params, without clearing the existing children.
        bannerContainer.addView(mIronSourceBannerLayout, 0, layoutParams);
        if (mIronSourceBannerLayout != null) {
            mIronSourceBannerLayout.setBannerListener(new BannerListener() {
                @Override
                public void onBannerAdLoaded() {
                }

                @Override
                public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                }

                @Override
                public void onBannerAdClicked() {
                }

                @Override
                public void onBannerAdScreenPresented() {
                }

                @Override
                public void onBannerAdScreenDismissed() {
                }

                @Override
                public void onBannerAdLeftApplication() {
                }
            });
            // The string "banner" is the placement name passed to IronSource for this request.
            IronSource.loadBanner(mIronSourceBannerLayout, "banner");
        }
    }

    /**
     * Second banner attempt, reached when AdMob fails; it replaces the container contents with a
     * BaseAdView and, on failure, moves to IronSource unless Utils.isDirectToTV reports a TV-style
     * device.
     */
    private void loadBannerAdop() {
        bannerAdop = new BaseAdView(MainActivity.this);
        bannerAdop.setAdViewListener(new AdViewListener() {
            @Override
            public void onLoadAd() {
            }

            @Override
            public void onFailedAd() {
                if (!Utils.isDirectToTV(getApplicationContext())) {
                    loadBannerIronSrc();
                }
            }

            @Override
            public void onClickAd() {
            }
        });
        bannerAdop.setAdInfo("YOUR_ADOP_BANNER_ID");
        bannerAdop.load();

        bannerContainer.removeAllViews();
        bannerContainer.addView(bannerAdop);
    }

    /**
     * Fetches the config JSON on the AsyncTask thread pool and parses it in the callback. A fetch
     * error falls back to Firebase, so a device without Play services can still end up calling
     * getConfigFirebase.
     */
    private void getConfigFromGithub() {
        getConfigTask = new GetConfigTask(new GetConfigCallback() {
            @Override
            public void getConfigSuccess(String data) {
                Gson gson = new Gson();
                // The six update_* keys are read with get() and no has() check, so the JSON must
                // contain each of them. The two ad flags are optional, and a missing flag leaves
                // the value already in TinyDB unchanged.
                JsonObject jsonStr = gson.fromJson(data, JsonElement.class).getAsJsonObject();
                update_force = jsonStr.get("update_force").getAsBoolean();
                update_title = jsonStr.get("update_title").getAsString();
                update_content = jsonStr.get("update_content").getAsString();
                update_link_dl = jsonStr.get("update_link").getAsString();
                update_build = jsonStr.get("update_build").getAsString();
                update_type = jsonStr.get("update_type").getAsString();
                if (jsonStr.has("show_ads_full_am")) {
                    boolean show_ads_full_am = jsonStr.get("show_ads_full_am").getAsBoolean();
                    tinyDB.putBoolean("show_ads_full_am", show_ads_full_am);
                }

                if (jsonStr.has("show_ads_banner_am")) {
                    boolean show_ads_banner_am = jsonStr.get("show_ads_banner_am").getAsBoolean();
                    tinyDB.putBoolean("show_ads_banner_am", show_ads_banner_am);
                }
                // This path never sets the subtitle credentials, so they stay unset when config
                // comes only from the JSON URL.
                checkUpdate();
            }

            @Override
            public void getConfigError() {
                getConfigFirebase();
            }
        });
        // The URL comes from the "config_url" TinyDB entry when one is stored, otherwise from the
        // bundled config_url string resource.
        getConfigTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tinyDB.getStringDefaultValue("config_url", getString(R.string.config_url)));
    }

    private void showDialogNetWorkStream() {
        Typeface typefaceMedium = ResourcesCompat.getFont(this, R.font.aeonik_medium);
        Typeface typefaceRegular = ResourcesCompat.getFont(this, R.font.aeonik_regular);
        String textViewData = "";
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        try {
            // getText() can return null when the clipboard has no text, and the resulting
            // NullPointerException is caught so the field starts empty.
            textViewData = clipboardManager.getText().toString();
        } catch (NullPointerException npe) {
            textViewData = "";
        }
        mDialogNetworkStream = new MaterialDialog.Builder(this).title("Network stream").content("Please enter a network URL:").inputType(InputType.TYPE_CLASS_TEXT).titleColorRes(R.color.white)
                .backgroundColorRes(R.color.colorPrimary)
                .positiveColorRes(R.color.white)
                .contentColorRes(R.color.white)
                .widgetColorRes(R.color.white)
                .negativeColorRes(R.color.white)
                .positiveText("OK")
                .typeface(typefaceMedium, typefaceRegular)
                .negativeText("CANCEL")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        String getUrl = dialog.getInputEditText().getText().toString();
                        if (!TextUtils.isEmpty(getUrl)) {
                            // The prefix test is case-sensitive and also accepts "https", since
                            // that begins with "http".
                            if (getUrl.startsWith("http")) {
                                // The dialog is dismissed only for an accepted URL, so the invalid
                                // and empty cases leave it open for another try.
                                dialog.dismiss();
                                Intent intent = new Intent(getApplicationContext(), PlayerActivity.class);
                                intent.putExtra(IntentUtil.MOVIE_PLAY_URL, dialog.getInputEditText().getText().toString());
                                startActivity(intent);
                            } else {
                                Toast.makeText(MainActivity.this, "Link invalid!", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(getApplicationContext(),"Please enter a URL!",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }
                })
                .input("enter a network URL", textViewData, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                    }
                })
                .build();

        // After show, both buttons get the search_focus background and the OK button takes focus
        // so a D-pad user can act on the dialog right away.
        if (!mDialogNetworkStream.isShowing()) {
            mDialogNetworkStream.show();
            MDButton btnPositive = mDialogNetworkStream.getActionButton(DialogAction.POSITIVE);
            MDButton btnNegative = mDialogNetworkStream.getActionButton(DialogAction.NEGATIVE);
            btnPositive.setBackgroundResource(R.drawable.search_focus);
            btnNegative.setBackgroundResource(R.drawable.search_focus);
            btnPositive.requestFocus();
        }
    }

    /**
     * Replaces whatever sits in R.id.content with a new MainFragment tagged "content_main" and
     * records the transaction on the back stack under the same key.
     */
    private void addContent() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        String key = "content_main";
        fragment = MainFragment.newInstance();
        transaction.replace(R.id.content, fragment, key);
        transaction.addToBackStack(key);
        // commitAllowingStateLoss avoids the IllegalStateException a plain commit would throw if
        // the activity state had already been saved.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Closes the update dialog so it does not outlive the activity's window, and cancels a running
     * download with interruption so its callbacks stop touching this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (showDialogUpdate != null) {
            showDialogUpdate.dismiss();
        }
        if (downloadApk != null) {
            downloadApk.cancel(true);
        }
    }

    /**
     * Sets up Remote Config with a one-hour minimum fetch interval (3600 s), so fetches within
     * that hour are served from cached values. The listener is bound to the activity, and
     * displayWelcomeMessage runs on success or failure, reading whatever values are active.
     */
    private void getConfigFirebase() {
        FirebaseApp.initializeApp(this);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600).build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(MainActivity.this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                boolean updated = task.isSuccessful();
                displayWelcomeMessage();
            }
        });
    }

    /**
     * Handles D-pad moves between the two toolbar icons: right from the view-type icon moves focus
     * to the more icon, left does the reverse, and a press that would leave the pair at either end
     * is consumed so focus stays put. Only ACTION_DOWN events are checked; everything else goes to
     * the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                if (imgViewType.isFocused()) {
                    imgMore.requestFocus();
                    return true;
                } else if (imgMore.isFocused()) {
                    return true;
                }
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (imgMore.isFocused()) {
                    imgViewType.requestFocus();
                    return true;
                } else if (imgViewType.isFocused()) {
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Copies the active Remote Config values into the update fields and the ad flags in TinyDB,
     * then runs checkUpdate. For keys with no value, Remote Config returns false for booleans and
     * an empty string for strings, so a failed fetch leaves update_type empty and checkUpdate
     * shows nothing.
     */
    private void displayWelcomeMessage() {
        update_force = mFirebaseRemoteConfig.getBoolean("update_force");
        update_title = mFirebaseRemoteConfig.getString("update_title");
        update_content = mFirebaseRemoteConfig.getString("update_content");
        update_link_dl = mFirebaseRemoteConfig.getString("update_link");
        update_build = mFirebaseRemoteConfig.getString("update_build");
        update_type = mFirebaseRemoteConfig.getString("update_type");
        username_opensubtitle = mFirebaseRemoteConfig.getString("username_opensubtitle");
        password_opensubtitle = mFirebaseRemoteConfig.getString("password_opensubtitle");
        boolean show_ads_full_am = mFirebaseRemoteConfig.getBoolean("show_ads_full_am");
        tinyDB.putBoolean("show_ads_full_am", show_ads_full_am);
        boolean show_ads_banner_am = mFirebaseRemoteConfig.getBoolean("show_ads_banner_am");
        tinyDB.putBoolean("show_ads_banner_am", show_ads_banner_am);

        checkUpdate();
        // The subtitle credentials are stored only as a pair, so an empty remote value never
        // overwrites saved ones.
        if (!TextUtils.isEmpty(username_opensubtitle) && !TextUtils.isEmpty(password_opensubtitle)) {
            tinyDB.putString("username_opensubtitle_data", username_opensubtitle);
            tinyDB.putString("password_opensubtitle_data", password_opensubtitle);
        }
    }

    /**
     * The network dialog is dismissed and dropped only if it is still showing, while the
     * permission dialog is dismissed whenever it exists.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mDialogNetworkStream != null) {
            if (mDialogNetworkStream.isShowing()) {
                mDialogNetworkStream.dismiss();
                mDialogNetworkStream = null;
            }
        }
        if (dialogPermissionContent != null) {
            dialogPermissionContent.dismiss();
        }
    }

    /**
     * Shows the update dialog only when update_type is non-empty and update_build, parsed as a
     * decimal integer, is above the app's version code. Example: with version code 56, "57" opens
     * the dialog and "56" does not; a non-numeric update_build makes parseInt throw.
     */
    private void checkUpdate() {
        if (!TextUtils.isEmpty(update_type)) {
            if (!TextUtils.isEmpty(update_build)) {
                if (Integer.parseInt(update_build) > BuildConfig.VERSION_CODE) {
                    showDialogUpdate();
                }
            }
        }
    }

    /**
     * Returns false at the first permission not granted. Null context, null array or an empty
     * array all give true, since nothing is checked.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Central entry for permission-gated work: if any permission is missing it shows the
     * explanation dialog, otherwise it runs the action for the request code right away (101
     * downloads the update, 102 reloads media in the fragment). Other codes do nothing once
     * permissions are held.
     */
    public void checkPermissionUpdate(int requestCodeUpdate, String... permissions) {
        if (!hasPermissions(this, permissions)) {
            showDialogPermissionContent(requestCodeUpdate, permissions);
        } else {
            if (requestCodeUpdate == 101) {
                DownloadApkUpdate();
            } else if (requestCodeUpdate == 102) {
                if (fragment != null) {
                    ((MainFragment) fragment).getAllMedia();
                }
            }
        }
    }

    /**
     * Builds a non-cancelable explanation dialog. Allow dismisses it and starts the system
     * permission request with the same request code, so the result comes back to
     * onRequestPermissionsResult. Cancel dismisses it and shows a denial toast without asking the
     * system.
     */
    public void showDialogPermissionContent(int requestCodeUpdate, String... permission) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AlertDialog.Builder alertDialogBuilder;
        // API 21 and later use the ExitPlayer_theme style; older releases fall back to
        // Dialog_Dark.
        if (Build.VERSION.SDK_INT >= 21) {
            alertDialogBuilder = new AlertDialog.Builder(this, R.style.ExitPlayer_theme);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(this, R.style.Dialog_Dark);
        }
        View view = layoutInflater.inflate(R.layout.dialog_permission_custom, null);
        TextView tvAllow = view.findViewById(R.id.tvAllow);
        TextView tvCancel = view.findViewById(R.id.tvCancel);
        tvAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogPermissionContent != null) {
                    dialogPermissionContent.dismiss();
                }
                ActivityCompat.requestPermissions(MainActivity.this, permission, requestCodeUpdate);
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogPermissionContent != null) {
                    dialogPermissionContent.dismiss();
                }
                Toast.makeText(MainActivity.this, "Storage permission denied", Toast.LENGTH_SHORT).show();
            }
        });
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setCancelable(false);
        dialogPermissionContent = alertDialogBuilder.create();
        dialogPermissionContent.setCanceledOnTouchOutside(false);
        if (dialogPermissionContent != null) {
            if (!dialogPermissionContent.isShowing()) {
                dialogPermissionContent.show();
                // Focus goes to Allow so a D-pad user lands on the positive choice.
                tvAllow.requestFocus();
            }
        }
    }

    /**
     * Handles the return from an all-files-access screen for request code 102: on API 30 and
     * later, media reloads only if the app is now an external storage manager. Other codes and
     * lower API levels are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102) {
            if (Build.VERSION.SDK_INT >= 30) {
                if (Environment.isExternalStorageManager()) {
                    if (fragment != null) {
                        ((MainFragment) fragment).getAllMedia();
                    }
                }
            }
        }
    }

    /**
     * Only the first grant result is checked, matching the single-permission requests made here.
     * Code 101 continues to the update download and code 102 reloads media; a denial or an empty
     * result shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                DownloadApkUpdate();
            } else {
                Toast.makeText(MainActivity.this, "Storage permission denied", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 102) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (fragment != null) {
                    ((MainFragment) fragment).getAllMedia();
                }
            } else {
                Toast.makeText(MainActivity.this, "Storage Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Downloads from update_link_dl on the thread pool and mirrors progress in a horizontal,
     * non-cancelable ProgressDialog created when the download starts. The callbacks share
     * progressDialog, so downloadProgress and downloadEnd must tolerate it being null.
     */
    private void DownloadApkUpdate() {
        downloadApk = new DownloadTask(new DownloadCallback() {
            @Override
            public void downloadStart() {
                progressDialog = new ProgressDialog(MainActivity.this, R.style.ProgressDialog);
                progressDialog.setMessage("Downloading...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            public void downloadProgress(int progress) {
                if (progressDialog != null) {
                    // ProgressDialog's default maximum is 100, so progress values are treated as
                    // percentages.
                    progressDialog.setProgress(progress);
                }
            }

            @Override
            public void downloadEnd(File file) {
                if (progressDialog != null) {
                    // The dialog is not touched once the activity is finishing, which avoids
                    // dismissing it against a window that is going away.
                    if (!MainActivity.this.isFinishing()) {
                        progressDialog.setProgress(100);
                        progressDialog.dismiss();
                    }
                }
            }
        });
        downloadApk.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, update_link_dl);
    }

    /**
     * Builds the update dialog from the update_* fields, rendering update_content as HTML; it
     * cannot be cancelled by an outside touch or back press, so a button is the only way out.
     */
    public void showDialogUpdate() {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this).title(update_title).content(Html.fromHtml(update_content)).titleColor(getResources().getColor(R.color.white)).contentColor(getResources().getColor(R.color.white))
                .theme(Theme.DARK).positiveText("Update").canceledOnTouchOutside(false).cancelable(false).positiveColor(getResources().getColor(R.color.white))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        dialog.dismiss();
                        // The store route needs update_type "gp" and Play services. The market:
                        // link opens the store app, and if no activity handles it,
                        // ActivityNotFoundException triggers the web store page instead.
                        if (update_type.equals("gp") && Utils.hasGooglePlayservice(getApplicationContext())) {
                            String packageName = getPackageName();
                            try {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                                startActivity(i);
                            } catch (ActivityNotFoundException anfe) {
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                                startActivity(i);
                            }
                        } else {
                            // Every other case downloads the package directly, which requires a
                            // non-empty link and the storage permission under request code 101.
                            if (TextUtils.isEmpty(update_link_dl)) {
                                Toast.makeText(getApplicationContext(), "Update error", Toast.LENGTH_SHORT).show();
                            } else {
                                checkPermissionUpdate(101, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            }
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }
                });
        // Cancel is offered only when the update is not forced, so a forced update leaves Update
        // as the only button.
        if (!update_force) {
            builder.negativeText("Cancel");
            builder.negativeColor(getResources().getColor(R.color.white));
        }
        showDialogUpdate = builder.build();
        showDialogUpdate.show();

        MDButton btnPositive = showDialogUpdate.getActionButton(DialogAction.POSITIVE);
        MDButton btnNegative = showDialogUpdate.getActionButton(DialogAction.NEGATIVE);

        btnPositive.setBackgroundResource(R.drawable.search_focus);
        btnNegative.setBackgroundResource(R.drawable.search_focus);
        btnPositive.requestFocus();
    }

    /**
     * Reads the remote indicator drawable from the media route button style, tints it white and
     * installs it on the layout button before casty takes over that button. The TypedArray is
     * recycled right after reading because it is a pooled resource.
     */
    private void setUpMediaRouteButton() {
        MediaRouteButton mMediaRouteButton = findViewById(R.id.media_router_button);
        ContextThemeWrapper themedContext = new ContextThemeWrapper(getApplicationContext(), R.style.Theme_MediaRouter);
        TypedArray a = themedContext.obtainStyledAttributes(null, androidx.mediarouter.R.styleable.MediaRouteButton, R.attr.mediaRouteButtonStyle, 0);
        // Remote indicator drawable of the media route button style
        Drawable drawable = a.getDrawable(2);
        a.recycle();
        DrawableCompat.setTint(drawable, getResources().getColor(android.R.color.white));
        mMediaRouteButton.setRemoteIndicatorDrawable(drawable);
        casty.setUpMediaRouteButton(mMediaRouteButton);
    }

    /**
     * Back finishes the activity instead of popping the "content_main" back stack entry, so one
     * press leaves this screen.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    private void showBanner() {
    }
}
