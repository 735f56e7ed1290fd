/*
 * Shows the videos of one folder, chosen by the "item" intent extra, in a RecyclerView that
 * switches between a one-column list and a multi-column grid. It lets the user play a video, view
 * its details, and delete one or several files from disk and from the media store. onCreate reads
 * the extras and builds the layout manager and the adapter. It then starts GetVideoTask, whose
 * callback refills the shared videos list in place. Selection state is kept on each Video, and the
 * visibility of imgDelete serves as the selection-mode flag that the click callbacks and the D-pad
 * handling check. Banners are tried in a chain: the AdView banner first, then a BaseAdView banner
 * on failure, then an IronSource banner on further failure unless Utils.isDirectToTV is true.
 */
package com.veldalio.lithiumplayer.activity;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prilatec.sdk.adview.AdViewListener;
import com.prilatec.sdk.adview.BaseAdView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.afollestad.materialdialogs.internal.MDButton;
import com.veldalio.lithiumplayer.R;
import com.veldalio.lithiumplayer.adapter.VideoAdapterRc;
import com.veldalio.lithiumplayer.callback.GetVideoCallback;
import com.veldalio.lithiumplayer.model.Video;
import com.veldalio.lithiumplayer.player.PlayerActivity;
import com.veldalio.lithiumplayer.task.GetVideoTask;
import com.veldalio.lithiumplayer.util.IntentUtil;
import com.veldalio.lithiumplayer.util.TinyDB;
import com.veldalio.lithiumplayer.util.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import pl.droidsonroids.casty.Casty;

/**
 * The adapter gets this activity's own videos list, so any change to that list followed by a
 * notify call refreshes the screen. Positions passed back by the adapter index that same list.
 */
public class DetailFolderActivity extends AppCompatActivity {
    /**
     * Its span count is 1 in list mode and the number_column_film integer resource in grid mode.
     */
    private RecyclerView gridView;
    /**
     * Created once in onCreate and never reassigned. getVideoSuccess clears and refills it rather
     * than replacing it, so the adapter keeps seeing current data.
     */
    private ArrayList<Video> videos;
    private GridLayoutManager gridLayoutManager;
    private VideoAdapterRc videoAdapterRc;
    private String name = "";
    private TextView tvName;
    private AdView adView;
    private AdView admobBanner;
    private LinearLayout bannerContainer;
    private ImageView imgBack, imgDelete, imgViewType;
    /**
     * A cached copy of the "view_type_my_video" TinyDB flag. It is read again from storage before
     * each use, so the stored value is what decides the layout.
     */
    private boolean isProductViewAsList = false;
    private MaterialDialog dialogConfirmDelete, showDialogInfomation;
    private MaterialDialog dialogConfirmDeleteOne;
    private TinyDB tinyDB;
    /**
     * The folder path from the "item" extra. It is passed to the load task and must exactly equal
     * a video's parent path for that video to be listed.
     */
    private String path = "";
    private Casty casty;
    /**
     * At most one load is kept; a new load cancels the previous one, and onDestroy cancels the
     * last one.
     */
    private GetVideoTask getVideosTask;
    private IronSourceBannerLayout mIronSourceBannerLayout;
    private BaseAdView bannerAdop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_folder);
        gridView = findViewById(R.id.lvVideo);
        bannerContainer = findViewById(R.id.bannerContainer);
        imgBack = findViewById(R.id.imgBack);
        imgDelete = findViewById(R.id.imgDelete);
        imgViewType = findViewById(R.id.imgViewType);
        tvName = findViewById(R.id.tvName);
        // On a freshly created activity this is always null, so the list is always created here
        // before the adapter receives it.
        if (videos == null) {
            videos = new ArrayList<>();
        }
        tinyDB = new TinyDB(getApplicationContext());
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogConfirmDelete();
            }
        });
        // With no "item" extra, path becomes null; the equals filter in getVideosData then matches
        // nothing and the list stays empty.
        if (getIntent() != null) {
            path = getIntent().getStringExtra("item");
            name = getIntent().getStringExtra("name");
        }
        if (!TextUtils.isEmpty(name)) {
            tvName.setText(name);
        }
        // Must run before changeType can be called, because changeType changes the span of the
        // gridLayoutManager created here rather than building a new one.
        initView();
        videoAdapterRc = new VideoAdapterRc(videos, new OnItemClickInfo() {

            @Override
            public void onItemClickInfo(int position, View view) {
                // Outside selection mode the info button opens the Delete/Info popup; in selection
                // mode it only toggles this item's selection.
                if (imgDelete.getVisibility() == View.GONE) {
                    showPopupChooseAction(view, position);
                } else {
                    checkItemLongClick(position);
                }
            }

            @Override
            public void onItemClick(int position) {
                // In selection mode a tap toggles selection; otherwise it opens PlayerActivity for
                // the video at this position.
                if (imgDelete.getVisibility() == View.VISIBLE) {
                    checkItemLongClick(position);
                } else {
                    // Every extra is copied from the same Video, so the player receives its id,
                    // path, title, metadata and saved playback position together.
                    Intent intent = new Intent(getApplicationContext(), PlayerActivity.class);
                    intent.putExtra(IntentUtil.MOVIE_ID, videos.get(position).getId());
                    intent.putExtra(IntentUtil.MOVIE_PLAY_URL, videos.get(position).getPath());
                    intent.putExtra(IntentUtil.MOVIE_TITLE, videos.get(position).getName());
                    intent.putExtra("size", videos.get(position).getSize());
                    intent.putExtra("date", videos.get(position).getDate());
                    intent.putExtra("format", videos.get(position).getFormat());
                    intent.putExtra("resolution", videos.get(position).getResolution());
                    intent.putExtra("length", videos.get(position).getTime());
                    intent.putExtra("currentpos", videos.get(position).getCurrentPosition());
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(int position) {
                checkItemLongClick(position);
            }
        });
        // The adapter gets the same span as the layout manager from initView, and the icon shows
        // the current mode: the list icon for one column, the module icon for the grid.
        isProductViewAsList = tinyDB.getBoolean("view_type_my_video");
        if (isProductViewAsList) {
            videoAdapterRc.setSpanCount(1);
            imgViewType.setImageResource(R.drawable.ic_view_list_white_24dp);
        } else {
            videoAdapterRc.setSpanCount(getResources().getInteger(R.integer.number_column_film));
            imgViewType.setImageResource(R.drawable.ic_view_module_white_24dp);
        }
        gridView.setAdapter(videoAdapterRc);
        imgViewType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped and written back before changeType runs, because changeType
                // reads the stored value again rather than the field.
                isProductViewAsList = tinyDB.getBoolean("view_type_my_video");
                if (isProductViewAsList) {
                    imgViewType.setImageResource(R.drawable.ic_view_module_white_24dp);
                    isProductViewAsList = false;
                } else {
                    isProductViewAsList = true;
                    imgViewType.setImageResource(R.drawable.ic_view_list_white_24dp);
                }
                tinyDB.putBoolean("view_type_my_video", isProductViewAsList);
                changeType();
            }
        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        setupCast();
        getVideosData();
        loadBannerAdmob();
    }

    /**
     * Always returns RESULT_OK with an empty Intent and finishes, whether or not anything was
     * deleted.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initView() {
        isProductViewAsList = tinyDB.getBoolean("view_type_my_video");
        // For example, if number_column_film is 3, grid mode shows three videos per row, while
        // list mode always uses 1.
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), isProductViewAsList ?
                1 : getResources().getInteger(R.integer.number_column_film));
        gridView.setLayoutManager(gridLayoutManager);
        gridView.setHasFixedSize(false);

    }

    /**
     * Sets both the layout manager and the adapter to the same span, then rebinds every item so
     * views built for the old span are redrawn for the new one.
     */
    public void changeType() {
        int spancount = getResources().getInteger(R.integer.number_column_film);
        isProductViewAsList = tinyDB.getBoolean("view_type_my_video");
        if (isProductViewAsList) {
            spancount = 1;
        }
        gridLayoutManager.setSpanCount(spancount);
        videoAdapterRc.setSpanCount(spancount);
        videoAdapterRc.notifyItemRangeChanged(0, videoAdapterRc.getItemCount());
    }

    /**
     * Casting is set up only when the device is not in television UI mode. Any RuntimeException is
     * swallowed, so the screen still opens without casting, and casty stays null.
     */
    private void setupCast() {
        try {
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
            if (uiModeManager != null) {
                if (uiModeManager.getCurrentModeType() != Configuration.UI_MODE_TYPE_TELEVISION) {
                    casty = Casty.create(new WeakReference<Activity>(this))
                            .withMiniController();
                    // The media route button is wired here, right after casty is created, because
                    // setUpMediaRouteButton calls casty directly.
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
        } catch (RuntimeException e) {

        }

    }

    /**
     * pos was captured when the popup opened, so onPositive checks it against the current size
     * before indexing. The single video is wrapped in a list so the bulk-delete path can be
     * reused.
     */
    private void showDialogDeleteOne(final int pos) {
        dialogConfirmDeleteOne = new MaterialDialog.Builder(this)
                .title("Confirm")
                .content("Do you really want to delete this file?")
                .titleColor(getResources().getColor(R.color.white))
                .contentColor(getResources().getColor(R.color.white))
                .theme(Theme.DARK)
                .positiveText("Delete")
                .negativeText("Cancel")
                .negativeColor(getResources().getColor(R.color.white))
                .positiveColor(getResources().getColor(R.color.white))
                .typeface("aeonik_medium.otf", "aeonik_regular.otf")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        dialog.dismiss();
                        if (videos != null) {
                            if (videos.size() > pos) {
                                ArrayList<Video> selected = new ArrayList<>();
                                selected.add(videos.get(pos));
                                if (selected.size() > 0) {
                                    deleteFileSelected(selected);
                                }
                                // Hides the delete icon, which also switches item taps back to
                                // playback mode.
                                imgDelete.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }
                })
                .build();
        dialogConfirmDeleteOne.show();
        // Action buttons are looked up only after show(). The positive button takes focus, so a
        // D-pad user lands on Delete.
        MDButton btnPositive = dialogConfirmDeleteOne.getActionButton(DialogAction.POSITIVE);
        MDButton btnNegative = dialogConfirmDeleteOne.getActionButton(DialogAction.NEGATIVE);
        btnPositive.setBackgroundResource(R.drawable.search_focus);

        btnNegative.setBackgroundResource(R.drawable.search_focus);
        btnPositive.requestFocus();
    }

    /**
     * Asks before deleting every selected video. The selection is collected only when Delete is
     * pressed, so items toggled while the dialog is open are included.
     */
    private void showDialogConfirmDelete() {
        dialogConfirmDelete = new MaterialDialog.Builder(this)
                .title("Confirm")
                .content("Do you really want to delete this file?")
                .titleColor(getResources().getColor(R.color.white))
                .contentColor(getResources().getColor(R.color.white))
                .theme(Theme.DARK)
                .positiveText("Delete")
                .negativeText("Cancel")
                .negativeColor(getResources().getColor(R.color.white))
                .positiveColor(getResources().getColor(R.color.white))
                .typeface("aeonik_medium.otf", "aeonik_regular.otf")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        dialog.dismiss();
                        if (videos != null) {
                            // With nothing selected, no file is touched, but the delete icon is
                            // still hidden.
                            if (videos.size() > 0) {
                                ArrayList<Video> selected = new ArrayList<>();
                                for (int i = 0; i < videos.size(); i++) {
                                    if (videos.get(i).isSelected()) {
                                        selected.add(videos.get(i));
                                    }
                                }
                                if (selected.size() > 0) {
                                    deleteFileSelected(selected);
                                }
                                imgDelete.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }
                })
                .build();
        dialogConfirmDelete.show();
        MDButton btnPositive = dialogConfirmDelete.getActionButton(DialogAction.POSITIVE);
        MDButton btnNegative = dialogConfirmDelete.getActionButton(DialogAction.NEGATIVE);
        btnPositive.setBackgroundResource(R.drawable.search_focus);

        btnNegative.setBackgroundResource(R.drawable.search_focus);
        btnPositive.requestFocus();
    }

    /**
     * Toggles one item and refreshes the whole list. The delete icon is then shown only if at
     * least one item is still selected, so deselecting the last item leaves selection mode.
     */
    private void checkItemLongClick(int position) {
        if (videos.get(position).isSelected()) {
            videos.get(position).setSelected(false);
        } else {
            videos.get(position).setSelected(true);
        }
        videoAdapterRc.notifyDataSetChanged();
        if (checkShowDelete()) {
            imgDelete.setVisibility(View.VISIBLE);
        } else {
            imgDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Stops at the first selected video; a null or empty list gives false.
     */
    private boolean checkShowDelete() {
        if (videos != null && videos.size() > 0) {
            for (Video video : videos) {
                if (video.isSelected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes the videos from the list and refreshes the screen first. removeAll matches by
     * Video.equals, so identity works here because the entries come from the list itself. Each
     * file is then deleted from disk, removed through the content resolver, and scanned.
     */
    private void deleteFileSelected(ArrayList<Video> content) {
        videos.removeAll(content);
        videoAdapterRc.notifyDataSetChanged();
        for (Video video : content) {
            String path = video.getPath();
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            // The authority is the package name plus ".fileprovider". getUriForFile throws
            // IllegalArgumentException for a path outside the provider's configured roots, and
            // that stops the remaining loop.
            Uri fileUri = FileProvider.getUriForFile(this,  getApplicationContext().getPackageName() + ".fileprovider", file);
            getContentResolver().delete(fileUri, null, null);
            // The deleted file is scanned, so the media store drops it.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        }
    }

    /**
     * pos is fixed at the time of the click and is used later by whichever action the user picks.
     */
    private void showPopupChooseAction(View view, final int pos) {
        //creating a popup menu
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.PopupMenu);
        PopupMenu popup = new PopupMenu(ctw, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_option, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returns true for every item, including ids that match neither case, so the menu
                // always treats the click as handled.
                switch (item.getItemId()) {
                    case R.id.delete:
                        showDialogDeleteOne(pos);
                        break;
                    case R.id.info:
                        showDialogInfomation(pos);
                        break;
                }
                return true;
            }
        });
        //displaying the popup
        popup.show();
    }

    /**
     * Converts the screen width to dp for an adaptive anchored banner. For example, 1080 px at
     * density 2.625 gives 1080 / 2.625 = 411 dp, with the cast to int dropping any fraction.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * The first banner tried: it replaces whatever the container holds, and only a failed load
     * moves on to the next network.
     */
    private void loadBannerAdmob() {
        admobBanner = new AdView(this);
        admobBanner.setAdUnitId("/00000000/00000");

        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
            bannerContainer.addView(admobBanner);
        }
        admobBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
                // A failure swaps in the BaseAdView banner, which clears this AdView out of the
                // container.
                loadBannerAdop();
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });
        AdRequest adRequestBottom = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();

        // The size is set before loadAd, since a load needs the size already in place.
        admobBanner.setAdSize(adSize);
        admobBanner.loadAd(adRequestBottom);
    }

    /**
     * Builds the same kind of adaptive AdView with a different unit id, with the same fallback to
     * loadBannerAdop on failure.
     */
    private void loadBanner() {
        adView = new AdView(this);
        adView.setAdSize(getAdSize());
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
                loadBannerAdop();
            }
        });
        AdRequest adRequestBottom = new AdRequest.Builder().build();
        adView.loadAd(adRequestBottom);
        bannerContainer.removeAllViews();
        bannerContainer.addView(adView);
    }

    /**
     * The IronSource banner is inserted at index 0 with MATCH_PARENT layout params, loaded under
     * the "banner" placement, and its listener callbacks take no action.
     */
    private void loadBannerIronSrc() {
        mIronSourceBannerLayout = IronSource.createBanner(this, ISBannerSize.BANNER);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        bannerContainer.addView(mIronSourceBannerLayout, 0, layoutParams);
        if (mIronSourceBannerLayout != null) {
            mIronSourceBannerLayout.setBannerListener(new BannerListener() {
                @Override
                public void onBannerAdLoaded() {
                }

                @Override
                public void onBannerAdLoadFailed(IronSourceError error) {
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
            IronSource.loadBanner(mIronSourceBannerLayout, "banner");
        }
    }

    /**
     * The middle step of the chain: it replaces the container's contents, and if its load fails it
     * falls back to IronSource, but only when Utils.isDirectToTV is false.
     */
    private void loadBannerAdop() {
        bannerAdop = new BaseAdView(this);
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
        bannerAdop.setAdInfo("00000000-0000-0000-0000-000000000000");
        bannerAdop.load();
        bannerContainer.removeAllViews();
        bannerContainer.addView(bannerAdop);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Moves D-pad focus across the header icons. Left goes viewType to delete (when visible) to
     * back; right goes back to delete (when visible) or viewType. Returning true at back on left
     * and at viewType on right keeps focus from leaving the row. Right from imgDelete is not
     * handled here, so default focus search applies.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // handle key event onKeyDown
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (imgViewType.isFocused()) {
                    if (imgDelete.getVisibility() == View.VISIBLE) {
                        imgDelete.requestFocus();
                    } else {
                        imgBack.requestFocus();
                    }
                    return true;
                } else if (imgDelete.isFocused()) {
                    imgBack.requestFocus();
                    return true;
                } else if (imgBack.isFocused()) {
                    return true;
                }
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (imgBack.isFocused()) {
                    if (imgDelete.getVisibility() == View.VISIBLE) {
                        imgDelete.requestFocus();
                    } else {
                        imgViewType.requestFocus();
                    }
                    return true;
                } else if (imgViewType.isFocused()) {
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The callbacks the adapter invokes; each position is an index into videos.
     */
    public interface OnItemClickInfo {
        void onItemClick(int position);

        void onItemLongClick(int position);

        void onItemClickInfo(int position, View view);
    }

    /**
     * Fills the info layout from the Video at position and shows it in a dark dialog; the folder
     * shown is getParentPath, not the full file path.
     */
    private void showDialogInfomation(int position) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_infomation, null);
        TextView tvNameFile = view.findViewById(R.id.tvNameFile);
        TextView tvPathFile = view.findViewById(R.id.tvPathFile);
        TextView tvSizeFile = view.findViewById(R.id.tvSize);
        TextView tvDate = view.findViewById(R.id.tvDate);
        TextView tvFormatFile = view.findViewById(R.id.tvFormat);
        TextView tvResolution = view.findViewById(R.id.tvResolution);
        TextView tvLength = view.findViewById(R.id.tvLength);
        tvNameFile.setText(videos.get(position).getName());
        tvPathFile.setText(videos.get(position).getParentPath());
        tvSizeFile.setText(Utils.getFileSize(Long.valueOf(videos.get(position).getSize())));
        // The stored date is multiplied by 1000 before formatting; for example, 1600000000 becomes
        // 1600000000000, the seconds-to-milliseconds step.
        tvDate.setText(Utils.convertDatetime(Long.valueOf(videos.get(position).getDate()) * 1000));
        tvFormatFile.setText(videos.get(position).getFormat());
        tvResolution.setText(videos.get(position).getResolution());
        tvLength.setText(videos.get(position).getTime());
        showDialogInfomation = new MaterialDialog.Builder(this)
                .title("Infomation")
                .customView(view, true)
                .positiveText("Ok")
                .backgroundColorRes(R.color.colorPrimary)
                .positiveColorRes(R.color.white)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Both buttons cancel the dialog, as does a touch outside it.
                        dialog.cancel();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.cancel();
                    }
                })
                .theme(Theme.DARK)
                .canceledOnTouchOutside(true)
                .build();
        if (!showDialogInfomation.isShowing()) {
            showDialogInfomation.show();
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The ad views are destroyed and the load task is cancelled with interruption allowed, so
     * neither keeps running after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoAdapterRc = null;
        if (adView != null) {
            adView.destroy();
        }
        if (admobBanner != null) {
            admobBanner.destroy();
        }
        if (getVideosTask != null) {
            getVideosTask.cancel(true);
        }
    }

    /**
     * Only the bulk-delete dialog is dismissed when the screen stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (dialogConfirmDelete != null) {
            dialogConfirmDelete.dismiss();
        }
    }

    /**
     * Reads the remote indicator drawable through a MediaRouter-themed context, recycles the
     * TypedArray, tints the drawable white, then hands the button to casty.
     */
    private void setUpMediaRouteButton() {
        MediaRouteButton mMediaRouteButton = findViewById(R.id.media_router_button);
        Context castContext = new ContextThemeWrapper(getApplicationContext(), R.style.Theme_MediaRouter);

        TypedArray a = castContext.obtainStyledAttributes(null, androidx.mediarouter.R.styleable.MediaRouteButton, R.attr.mediaRouteButtonStyle, 0);
        // index 2 of the MediaRouteButton styleable holds the remote indicator drawable
        Drawable drawableCast = a.getDrawable(2);
        a.recycle();
        DrawableCompat.setTint(drawableCast, getResources().getColor(android.R.color.white));
        mMediaRouteButton.setRemoteIndicatorDrawable(drawableCast);
        casty.setUpMediaRouteButton(mMediaRouteButton);
    }

    /**
     * Runs the load on the thread pool, so it does not wait behind AsyncTasks on the default
     * serial executor. The selection string and path go to GetVideoTask as its arguments.
     */
    private void getVideosData() {
        if (getVideosTask != null) {
            getVideosTask.cancel(true);
        }
        getVideosTask = new GetVideoTask(this, new GetVideoCallback() {
            @Override
            public void getVideoSuccess(ArrayList<Video> data) {
                // The list is refilled in place with only the videos whose parent path equals path
                // exactly. An error leaves the current list unchanged.
                videos.clear();
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).getParentPath().equals(path)) {
                        videos.add(data.get(i));
                    }
                }
                videoAdapterRc.notifyDataSetChanged();
            }

            @Override
            public void getVideoError() {

            }
        });
        getVideosTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "_data like?", path);
    }
}
