/*
 * Builds, loads and shows an interstitial ad in a dimmed dialog. Callers configure it with
 * setType, setUnitId, setImageSizeLimit and setAdListener, then call build(), then loadAd(), and
 * later show(). loadAd() fetches ad JSON and caches it in SpManager, or keeps a mediation adapter;
 * show() hands off to that adapter, renders the cached JSON, or renders a random "bacon" shortcut
 * entry. updateUI() lays out image, product or video/WebView creatives, and the video path adds a
 * skip countdown and a charge report. Cached JSON and its timestamp, the popup type and the bacon
 * list are all shared through SpManager keys, and the cache is discarded after one hour.
 */
package com.fennera.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.fennera.db.BaconDB;
import com.fennera.manager.AdapterObject;
import com.fennera.manager.BlurTransformation;
import com.fennera.manager.LogPrint;
import com.fennera.manager.MediationManager;
import com.fennera.manager.FenneraHttpService;
import com.fennera.manager.SpManager;
import com.fennera.manager.Utils;
import com.fennera.sdk.callback.iFenneraCommonAdCallback;
import com.fennera.sdk.callback.iFenneraInterstitialAdCallback;
import com.fennera.sdk.callback.iFenneraMediationCallback;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialDialog extends Dialog implements View.OnClickListener {

    /**
     * Mediation adapter kept by onAdAdapter. When it is non-null and reports isAdLoad(), show()
     * delegates to it and isLoaded() returns true. Caching fresh JSON sets it back to null.
     */
    private AdapterObject mInterstitialAdapter;
    private iFenneraInterstitialAdCallback mInterstitialAdCallback = null;
    private final Context mContext;
    private VideoView mVideoview;
    /**
     * Set only by setType(FULL). init() reads it to choose the full-screen window size, so setType
     * must run before build().
     */
    private boolean isFull;
    private TextView mSkipView;
    private LinearLayout mTargetLayout;
    private Handler mHandler;
    /**
     * Whole seconds of playback counted by skipCount(). It is reset to 0 in the prepared listener
     * before the countdown starts.
     */
    private int mCount;
    /**
     * Popup type string. The constructors load it from SpManager and setType overwrites it. It
     * decides the window size in setDialogSize and which branch of updateUI lays out the ad.
     */
    private String mAdType;
    private boolean isbaconInstalled;

    /**
     * Countdown length in seconds. skipCount runs its label from 4 down to 0 for ticks 1 to 5, and
     * switches it to " Skip " on tick 6.
     */
    private final int SKIP_TIME_SECOND = 5;    //초단위
    private Picasso mImageModule;
    // Picasso holds a Target weakly, so the dialog keeps the ones it hands over.
    private final List<Target> mImageTargets = new ArrayList<>();

    /**
     * When true, updateUI treats a video-type ad as an image ad and first re-sizes the window to
     * the non-full size. It is cleared right after that use.
     */
    private boolean isEmptyVideoInterstitialAd = false;
    /**
     * Counts loadAd() retries made while no unit id is known. Each retry waits 300 ms more than
     * the previous one.
     */
    private final AtomicInteger mRetryCount = new AtomicInteger(0);

    /**
     * Ad unit id from setUnitId, or else the stored intro s-value. It is sent as the "s" parameter
     * and is the fallback site code for impression URLs.
     */
    private String mInterstitialSiteCode = null;
    /**
     * Unit id of the appbacon mediation adapter. It is placed in the bacon list URL, and
     * loadBaconAd stops with "Empty bacon UnitId" when it is empty.
     */
    private String mBaconSiteCode = null;
    /**
     * Image size limit passed unchanged to CommonUtils.getFenneraAdData. -1 is the default when
     * setImageSizeLimit is not called.
     */
    private int mImageLimit = -1;
    /**
     * Set true by a Target once the product bitmap arrives. The 500 ms fallback runnables check it
     * before loading the image a second way.
     */
    private boolean isImageLoad;
    private WebView mTopWebView;
    private CheckBox mCheckbox;
    private String play_url;
    /**
     * Seconds of video watched, as a decimal string, sent as chargeSec. For example, 30,500 ms of
     * playback gives "30".
     */
    private String mPlayTime;
    private String mCurl;
    /**
     * Window height divided by width, as computed in setDialogSize. A 300 dp square gives 1.0.
     */
    private float mDisplayRatio;
    /**
     * Whether bacon shortcut ads may be offered. setBacon computes it from SpManager, and
     * loadAd(false) clears it when the bacon list is empty.
     */
    private boolean mIsBacon;
    private ProgressBar mProgressBar;
    /**
     * Link taken from client[0].fenneraInfo. Tapping the ad mark opens it when it is non-empty.
     */
    private String fenneraInfo;

    private RelativeLayout root_layout;



    /**
     * Pauses a playing video when the screen turns off and resumes it when the screen turns on. It
     * is registered in onAttachedToWindow and unregistered in onDetachedFromWindow, so it is live
     * only while the dialog is attached.
     */
    BroadcastReceiver scrOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

                if (mVideoview != null && mVideoview.isPlaying()) {
                    mVideoview.pause();

                    mHandler.removeCallbacksAndMessages(mHandler);

                    // The paused video no longer ticks the countdown, so the label is set to the
                    // exact text the skip click listener accepts. This lets the user skip after
                    // waking the device.
                    mSkipView.setText(" Skip ");

                }
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

                // Resumes only a video that had already started (position above 0). A video still
                // preparing is left to its prepared listener.
                if (mVideoview != null && mVideoview.getCurrentPosition() > 0)
                    mVideoview.start();


            }

        }
    };

    /**
     * The window is sized in the constructor from the stored popup type: FULL gives a full-screen
     * window and any other value gives the inset size. build() later re-sizes it from isFull.
     */
    public InterstitialDialog(Context context) {
        super(context, R.style.ThemeDim);
        this.mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mAdType = SpManager.getString(mContext, "Key.INTERSTITIAL_POPUP_TYPE");
        if (mAdType.equals(Key.INTERSTITIAL_TYPE.FULL.toString())) {
            setDialogSize(true);
        } else {
            setDialogSize(false);
        }

    }

    /**
     * Same as the other constructor, but also stores the result callback so load results are
     * reported from the start.
     */
    public InterstitialDialog(Context context, iFenneraInterstitialAdCallback interstitialAdCallback) {
        super(context, R.style.ThemeDim);
        this.mInterstitialAdCallback = interstitialAdCallback;
        this.mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mAdType = SpManager.getString(mContext, "Key.INTERSTITIAL_POPUP_TYPE");
        if (mAdType.equals(Key.INTERSTITIAL_TYPE.FULL.toString())) {
            setDialogSize(true);
        } else {
            setDialogSize(false);
        }

    }

    /**
     * Returns true when the bacon URL list was downloaded less than an hour ago (60 × 60000 =
     * 3,600,000 ms). Otherwise it returns false and starts an asynchronous download. A successful
     * download stores the JSON and its timestamp, then calls loadBaconAd() again. That second call
     * sees a fresh timestamp, gets true here, and renders. Every download failure reports "No
     * fill".
     */
    private boolean getBaconUrlListData() {
        boolean isDownload = false;

        long downloadTime = SpManager.getLong(mContext, "Key.BACON_LIST_DOWNLOAD_SAVE_TIME");

        if (System.currentTimeMillis() > (downloadTime + 60 * 60000L)) {

            String url = Url.DOMAIN_PROTOCOL + "www.adserver.example/servlet/API/ver2.0/JSON/sNo/" + mBaconSiteCode + "/BACON?type=availableUrlList";

            Map<String, String> param = null;

            FenneraHttpService.get(mContext, url, param).enqueue(new okhttp3.Callback() {


                public void onResponse(Call call, Response response) {
                    if (response != null && response.isSuccessful() && response.body() != null) {
                        try {
                            LogPrint.d("call API_FENNERA_BACON_URL_LIST");

                            String json = response.body().string();
                            if (!TextUtils.isEmpty(json)) {
                                SpManager.setString(mContext, "Key.BACON_URL_LIST_DATA", json);

                                SpManager.setLong(mContext, "Key.BACON_LIST_DOWNLOAD_SAVE_TIME", System.currentTimeMillis());

                                // OkHttp calls back off the main thread, while loadBaconAd builds
                                // views and a Handler. The retry is therefore posted to the main
                                // looper.
                                new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadBaconAd();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            LogPrint.d("API_FENNERA_BACON_URL_LIST ERROR", "error => " + e.toString());
                            if (mInterstitialAdCallback != null)
                                mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                        }
                    } else {
                        LogPrint.d("API_FENNERA_BACON_URL_LIST ERROR", "error => " + response.message());
                        response.close();
                        if (mInterstitialAdCallback != null)
                            mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                    }
                }


                public void onFailure(Call call, IOException e) {
                    LogPrint.d("API_FENNERA_BACON_URL_LIST ERROR", "error => " + e.toString());
                    if (mInterstitialAdCallback != null)
                        mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");

                }
            });
        } else {
            isDownload = true;
        }

        return isDownload;
    }

    /**
     * True only when the device has neither a permanent menu key nor a hardware back key.
     * setDialogSize then also subtracts the navigation bar height.
     */
    private boolean hasSoftMenu() {
        boolean hasMenuKey = ViewConfiguration.get(mContext).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        return !hasMenuKey && !hasBackKey;
    }

    /**
     * Renders one cached bacon entry if three conditions hold: a bacon unit id is set, the checked
     * package is installed, and the URL list is fresh. When the list is stale, rendering waits for
     * the download callback in getBaconUrlListData.
     */
    private void loadBaconAd(String json) {

        if (TextUtils.isEmpty(mBaconSiteCode)) {

            if (mInterstitialAdCallback != null)

                mInterstitialAdCallback.onLoadedAdInfo(false, "Empty bacon UnitId");
            return;
        }

        // Bacon ads are offered only when this package is installed. Otherwise the load reports
        // "No fill".
        if (!Utils.isPackageInstalled("com.nhn.android.search", mContext)) {
            if (mInterstitialAdCallback != null)

                mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
            return;
        }

        boolean isPossible = getBaconUrlListData();

        if (isPossible) {

            String baconData = CommonUtils.getBaconData(mContext);

            if (!TextUtils.isEmpty(baconData)) {

                // Handler() binds to the calling thread's looper. The render therefore runs 10 ms
                // later, outside the current call.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            updateUI(new JSONObject(baconData), true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, 10);

            } else {
                if (mInterstitialAdCallback != null)
                    mInterstitialAdCallback.onLoadedAdInfo(false, "wrong bacon Unit or No fill");

            }
        }
    }

    /**
     * Expands the top WebView to fill the dialog, then sends the charge URL with the default
     * parameters plus ctype and chargeSec. The request is fire-and-forget: the response is only
     * logged and closed, and nothing is reported to the callback.
     */
    private void sendSetChargeUrl(String ctype) {

        setFullSize();

        if (!TextUtils.isEmpty(mCurl)) {

            Map<String, String> params = CommonUtils.getDefaultParams(mContext);
            params.put("ctype", ctype);
            params.put("chargeSec", mPlayTime);

            FenneraHttpService.get(mContext, mCurl, params).enqueue(new okhttp3.Callback() {

                public void onResponse(Call call, Response response) {
                    if (response == null || !response.isSuccessful() || response.body() == null) {
                        LogPrint.d("ERROR", "error => " + response.message());
                    }
                    response.close();
                }


                public void onFailure(Call call, IOException e) {
                    LogPrint.d("ERROR", "error => " + e.toString());

                }
            });
        }

    }

    /**
     * mIsBacon ends up true only when all three hold: the stored popup type is SHORTCUT,
     * BACON_INTERSTITIAL_CHECKABLE is true, and a bacon s-value is stored. It reads the stored
     * type, not mAdType, which is why setType persists SHORTCUT.
     */
    private void setBacon() {


        mIsBacon = false;

        String adtype = SpManager.getString(mContext, "Key.INTERSTITIAL_POPUP_TYPE");

        if (!TextUtils.isEmpty(adtype) && adtype.equals(Key.INTERSTITIAL_TYPE.SHORTCUT.toString())) {
            mIsBacon = true;
            if (!SpManager.getBoolean(mContext, "Key.BACON_INTERSTITIAL_CHECKABLE")) {
                mIsBacon = false;
            }
            if (TextUtils.isEmpty(SpManager.getString(getContext(), "Key.FENNERA_MEDIA_BACON_S_VALUE"))) {
                mIsBacon = false;
            }
        }
    }

    /**
     * Full size uses the whole display. SMALL uses a 300 dp square. Any other type insets the
     * display by 60 dp in width and 120 dp in height. For example, if those come to 180 and 360
     * px, a 1080×1920 display gives 900×1560, a ratio of about 1.73. With soft navigation keys,
     * the bar height is also subtracted.
     */
    private void setDialogSize(boolean isFullSize) {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

        if (getWindow() != null) {

            WindowManager.LayoutParams lpWindow = getWindow().getAttributes();

            if (isFullSize) {     //전면
                lpWindow.width = dm.widthPixels;
                lpWindow.height = dm.heightPixels;

            } else {            //일반 이면.

                if (mAdType.equals(Key.INTERSTITIAL_TYPE.SMALL.toString())) { //배너형
                    lpWindow.width = Utils.convertDpToPx(mContext, 300);
                    lpWindow.height = Utils.convertDpToPx(mContext, 300);

                } else {

                    lpWindow.width = dm.widthPixels - Utils.convertDpToPx(mContext, 60);
                    lpWindow.height = dm.heightPixels - Utils.convertDpToPx(mContext, 120);


                    if (hasSoftMenu()) {

                        lpWindow.height = lpWindow.height - Utils.getNavigationBarHeight(mContext);
                    }
                }
            }

            mDisplayRatio = (float) lpWindow.height / lpWindow.width;


            float dimAmout = SpManager.getFloat(mContext);

            // A negative stored dim amount means none was set, so 0.6 is used.
            if (dimAmout < 0) dimAmout = 0.6f;

            lpWindow.dimAmount = dimAmout;

            // A full-size window hides the status bar. Other sizes instead dim the activity behind
            // the dialog.
            if (isFullSize) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }


            getWindow().setAttributes(lpWindow);
        }
    }

    /**
     * Used once the video is gone or skipped, so the web creative takes the whole layout.
     */
    private void setFullSize() {
        if (mTopWebView != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


            mTopWebView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Wires the video lifecycle. Completion charges the full duration in seconds and hides the
     * video and skip label. Prepared starts playback, clears the placeholder background and starts
     * the countdown. Error hides both views.
     */
    private void setVideoEvent() {
        mVideoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mPlayTime = String.format("%d", mVideoview.getDuration() / 1000);
                sendSetChargeUrl("all");
                mVideoview.setVisibility(View.GONE);
                mSkipView.setVisibility(View.GONE);
            }
        });

        mVideoview.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                return false;
            }
        });

        mVideoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

                // INVISIBLE keeps the label's space in the layout until the first countdown tick
                // makes it visible.
                mSkipView.setVisibility(View.INVISIBLE);

                if (!mVideoview.isPlaying()) {
                    mVideoview.start();
                    mVideoview.setBackgroundColor(Color.alpha(0));
                    mCount = 0;
                    skipCount();
                }
            }
        });

        mVideoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                mSkipView.setVisibility(View.GONE);
                mVideoview.setVisibility(View.GONE);

                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener and no charge is sent.
                return true;

            }
        });
    }

    /**
     * Each call cancels pending callbacks on mHandler and schedules one tick 1000 ms later, so
     * only one countdown chain runs at a time. A tick does nothing while the video is not playing
     * and does not reschedule. A pause therefore stops the countdown until skipCount is called
     * again.
     */
    private void skipCount() {


        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (mVideoview.isPlaying()) {

                    mCount++;
                    if (mCount < SKIP_TIME_SECOND + 1) {
                        if (mSkipView.getVisibility() != View.VISIBLE) {
                            mSkipView.setVisibility(View.VISIBLE);
                        }

                        // The recursive skipCount call below attaches the listener again right
                        // away. It is the label text that actually gates skipping.
                        if (mSkipView.hasOnClickListeners())
                            mSkipView.setOnClickListener(null);

                        mSkipView.setText((SKIP_TIME_SECOND - mCount) + "초 후 Skip ");
                        skipCount();
                    } else {
                        mSkipView.setText(" Skip ");
                    }
                }


            }
        }, 1000);

        mSkipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The click acts only when the label is exactly " Skip ". That text is set on tick
                // 6 and by the screen-off receiver, so changing either string breaks skipping.
                // chargeSec is the current position in whole seconds.
                if (mSkipView.getText().equals(" Skip ")) {

                    mPlayTime = String.format("%d", mVideoview.getCurrentPosition() / 1000);

                    sendSetChargeUrl("all");
                    mVideoview.stopPlayback();
                    mVideoview.setVisibility(View.GONE);
                    mSkipView.setVisibility(View.GONE);

                }

            }
        });

    }

    /**
     * Handles the SMALL type. An empty data array reports "No fill"; otherwise the dialog opens
     * and the whole JSON goes to a 300x250 RectBannerView. The banner is added 10 ms later, after
     * setContentView has supplied the container.
     */
    private void updateSmallUI(JSONObject json) {


        try {
            JSONObject client = json.getJSONArray("client").getJSONObject(0);
            JSONArray data = client.getJSONArray("data");

            if (data.length() == 0) {

                if (mInterstitialAdCallback != null)

                    mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");


                return;
            }

            super.show();

            if (mInterstitialAdCallback != null) {
                mInterstitialAdCallback.onOpened();
            }


            setContentView(R.layout.interstitial_fennera_small_layout);

            mTargetLayout = findViewById(R.id.container);
            findViewById(R.id.btn_layout).setOnClickListener(this);

            final RectBannerView bannerView = new RectBannerView(mContext, "BANNER_300x250");
            bannerView.setBannerUnitId(mInterstitialSiteCode);
            bannerView.setMainLayout();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTargetLayout.addView(bannerView);
                    bannerView.updateUI(json.toString(), false);
                }
            }, 10);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders one ad from either server JSON or a bacon entry. SMALL is handed off to
     * updateSmallUI(). Normal, full, shortcut and mediation types, an empty type, or a video type
     * with no video use the image layouts. Every other type uses the video/WebView layout. Any
     * exception is only printed, so a partly built dialog may remain.
     */
    private void updateUI(final JSONObject _data, boolean isBacon) {
        JSONArray data = null;
        String target;

        try {
            LogPrint.d("Intersitial AdData : " + _data.toString());

            if (mAdType.equals(Key.INTERSTITIAL_TYPE.SMALL.toString())) {
                updateSmallUI(_data);
                return;
            }

            // Sets BACON_INTERSTITIAL_VISIBLE to false after a bacon render and to true after a
            // server render. As a result, show() and loadAd(false) alternate between bacon and
            // server ads.
            if (mIsBacon) {
                SpManager.setBoolean(mContext, "Key.BACON_INTERSTITIAL_VISIBLE", !isBacon);
            }

            if (TextUtils.isEmpty(mAdType)
                    || mAdType.equals(Key.INTERSTITIAL_TYPE.NORMAL.toString())
                    || mAdType.equals(Key.INTERSTITIAL_TYPE.MEDIATION_NORMAL.toString())
                    || mAdType.equals(Key.INTERSTITIAL_TYPE.FULL.toString())
                    || mAdType.equals(Key.INTERSTITIAL_TYPE.MEDIATION_ADFIT_SMALL.toString())
                    || mAdType.equals(Key.INTERSTITIAL_TYPE.SHORTCUT.toString())
                    || isEmptyVideoInterstitialAd) {

                target = "";

                // Server JSON has the shape client[0] containing fenneraInfo, data[] and target,
                // and the ad is data[0]. A bacon entry is itself the ad object.
                if (!isBacon) {
                    JSONObject client = _data.getJSONArray("client").getJSONObject(0);

                    fenneraInfo = client.optString("fenneraInfo");

                    data = client.getJSONArray("data");
                    target = client.optString("target");

                    if (data.length() == 0) {

                        if (mInterstitialAdCallback != null)

                            mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");


                        return;
                    }
                }

                if (isEmptyVideoInterstitialAd) {
                    setDialogSize(false);
                }

                isEmptyVideoInterstitialAd = false;

                super.show();

                if (mInterstitialAdCallback != null) {
                    mInterstitialAdCallback.onOpened();
                }


                // A new Picasso instance is built for each render. RGB_565 stores 2 bytes per
                // pixel instead of 4 for ARGB_8888.
                mImageModule = new Picasso.Builder(mContext).defaultBitmapConfig(Bitmap.Config.RGB_565).build();


                final JSONObject mainJsondata = (isBacon) ? _data : data.getJSONObject(0);


                final String pcode = mainJsondata.optString("pcode");
                // The ad's own "s" code wins, and the configured unit id is the fallback.
                final String adSiteCode = (TextUtils.isEmpty(mainJsondata.optString("s"))) ? mInterstitialSiteCode : mainJsondata.optString("s");

                final String siteUrl = mainJsondata.optString("site_url");
                mainJsondata.optString("user_id");

                int bgId = 0;

                String tUrl = mainJsondata.optString("drc_link", "");


                // For bacon, the landing URL is the slink query parameter of drc_link, decoded
                // once more with URLDecoder. For server ads it is drcUrl, or purl when drcUrl is
                // empty. When slink is missing, drcUrl itself is used.
                final String drcUrl = (isBacon) ? tUrl : (TextUtils.isEmpty(mainJsondata.optString("drcUrl"))) ? mainJsondata.optString("purl") : mainJsondata.optString("drcUrl");
                final String slink = (isBacon) ? Uri.parse(drcUrl).getQueryParameter("slink") : null;

                tUrl = TextUtils.isEmpty(slink) ? drcUrl : URLDecoder.decode(slink, "UTF-8");

                final String title = (isBacon) ? URLDecoder.decode(mainJsondata.optString("site_title"), "UTF-8") : mainJsondata.optString("site_name");

                // Bacon carries site_code directly. Server ads take the "sc" parameter from the
                // landing URL.
                final String siteCode = (isBacon) ? URLDecoder.decode(mainJsondata.optString("site_code"), "UTF-8") : CommonUtils.getParameter(tUrl, "sc");
                String viewkey = mainJsondata.optString("increaseViewKey");

                final String siteCodeFinal = TextUtils.isEmpty(siteCode) ? "" : siteCode;

                int[] bgArray = {R.layout.fennera_interstitial_bg, R.layout.fennera_interstitial_bg2, R.layout.fennera_interstitial_bg3};

                // Server ads with no pcode get a random product layout, bgId 1 or 2, when both
                // full-screen image fields have their last '.' before index 30. An empty field
                // gives -1, which qualifies. bgId stays 0 for bacon and for ads with real
                // full-screen image URLs.
                if (!isBacon && TextUtils.isEmpty(pcode) && mainJsondata.optString("mimg_720_1230").lastIndexOf(".") < 30 && mainJsondata.optString("mimg_800_1500").lastIndexOf(".") < 30) {
                    bgId = new Random().nextInt(2) + 1;
                }

                setContentView(bgArray[bgId]);


                root_layout = findViewById(R.id.fullimg_layout);

                mTargetLayout = findViewById(R.id.t_layout);
                findViewById(R.id.btn_layout).setOnClickListener(this);


                // Ads whose landing URL contains adgubun=AT record a frequency entry for their
                // site code.
                if (tUrl.contains("adgubun=AT") && !TextUtils.isEmpty(siteCodeFinal))
                    CommonUtils.setApFrequency(mContext, siteCodeFinal);

                // The impression is sent only when the ad supplies an increaseViewKey.
                if (!TextUtils.isEmpty(viewkey)) {

                    String url = "www.adserver.example/servlet/API/ver2.0/JSON/sNo/" + adSiteCode + "/VIEW";
                    Utils.sendAdImpression(mContext, url, viewkey, target, 1);
                }

                // An ad with no pcode uses the site layouts, chosen by bgId. An ad with a pcode
                // uses the product layout in the else branch.
                if (TextUtils.isEmpty(pcode)) {

                    if (bgId == 0) {
                        findViewById(R.id.fennera_light).setVisibility(View.INVISIBLE);
                        View.inflate(mContext, R.layout.interstitial_fennera_ad_layout, mTargetLayout);

                        ImageView blurimgview = mTargetLayout.findViewById(R.id.blur_img);

                        final ImageView targetimgView = mTargetLayout.findViewById(R.id.t_img);

                        TextView titleView = mTargetLayout.findViewById(R.id.t_title);

                        LinearLayout desc_layout = mTargetLayout.findViewById(R.id.desc_fennera_layout);

                        TextView descView = mTargetLayout.findViewById(R.id.t_desc);

                        if (root_layout != null)
                            root_layout.setBackgroundColor(Color.parseColor("#ffffff"));

                        titleView.setText(title);

                        String desc = mainJsondata.optString("desc_web");

                        if (TextUtils.isEmpty(desc))
                            desc = (isBacon) ? URLDecoder.decode(mainJsondata.optString("site_desc1")) : mainJsondata.optString("site_desc1");
                        descView.setText(desc);


                        // The list is in order of preference. The first two are full-screen sizes,
                        // index 2 is the half-height image that also shows the description, and
                        // the rest are smaller fallbacks.
                        String[] imageArr = {
                                mainJsondata.optString("mimg_720_1230"),
                                mainJsondata.optString("mimg_800_1500"),
                                mainJsondata.optString("mimg_640_350"),
                                mainJsondata.optString("mimg_850_800"),
                                mainJsondata.optString("mimg_250_250"),
                                mainJsondata.optString("img")
                        };


                        // only the first image with a supported extension is used
                        for (int i = 0; i < 6; i++) {
                            // The extension is the text after the last '.'; with no '.' it is the
                            // whole string. The match is case-sensitive, so "JPG" is skipped.
                            String extension = imageArr[i].substring(imageArr[i].lastIndexOf(".") + 1);
                            if (extension.equals("jpg") || extension.equals("png") || extension.equals("gif")) {

                                // A full-screen image replaces the template. The text layout is
                                // hidden and a MATCH_PARENT ImageView is added to the root.
                                if (i < 2) { //full


                                    mTargetLayout.setVisibility(View.GONE);

                                    ImageView imageView = new ImageView(mContext);
                                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                    imageView.setLayoutParams(lp);


                                    root_layout.addView(imageView);

                                    mImageModule.load(imageArr[i]).fit().into(imageView);

                                    if (!isBacon) {
                                        mImageModule.load(imageArr[i]).fit().into(imageView);
                                    } else {

                                        // A bacon dialog stays hidden until its image has loaded
                                        // and been checked. An image whose palette equals 0xFFFFFF
                                        // is treated as blank: "No Image" is reported and the
                                        // dialog is dismissed. Otherwise the dialog is shown and
                                        // the icon is recorded in BaconDB.
                                        super.hide();


                                        mImageModule.load(imageArr[i]).fit().into(imageView, new Callback() {
                                            @Override
                                            public void onSuccess() {

                                                try {

                                                    new android.os.Handler().post(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            if (imageView.getDrawable() != null) {
                                                                Bitmap bitmap = ((BitmapDrawable) (imageView.getDrawable())).getBitmap();
                                                                int palette = CommonUtils.getPalette(bitmap);

                                                                if (palette == 0xFFFFFF) {

                                                                    if (mInterstitialAdCallback != null)
                                                                        mInterstitialAdCallback.onLoadedAdInfo(false, "No Image");

                                                                    dismiss();
                                                                    return;

                                                                }
                                                            }

                                                            InterstitialDialog.super.show();


                                                            BaconDB baconDB = new BaconDB(mContext);
                                                            baconDB.insertInstallIcon(title, siteUrl);

                                                        }
                                                    });


                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    if (mInterstitialAdCallback != null)
                                                        mInterstitialAdCallback.onLoadedAdInfo(false, "No Image");

                                                    dismiss();

                                                }
                                            }

                                            @Override
                                            public void onError(Exception e) {

                                                if (mInterstitialAdCallback != null)
                                                    mInterstitialAdCallback.onLoadedAdInfo(false, "No Image");

                                                // A failed bacon image still records the icon in
                                                // BaconDB, as the success path does.
                                                dismiss();

                                                BaconDB baconDB = new BaconDB(mContext);
                                                baconDB.insertInstallIcon(title, siteUrl);

                                            }
                                        });
                                    }


                                } else {

                                    // The half-height image makes room for the title and
                                    // description block.
                                    if (i == 2) { //half title 로 변경.

                                        desc_layout.setVisibility(View.VISIBLE);

                                    }
                                    // The sharp image is loaded into the target view, and a copy
                                    // blurred with radius 90 at half opacity becomes the backdrop.
                                    // Once the blur succeeds, the image is fetched again through a
                                    // Target, which for bacon runs the blank-palette check before
                                    // showing. If the blur fails, the target view is widened and
                                    // loaded centerInside instead.
                                    if (blurimgview != null) {


                                        mImageModule.load(imageArr[i]).fit().into(targetimgView);
                                        if (isBacon) {
                                            super.hide();
                                        }
                                        blurimgview.setAlpha(0.5f);


                                        final int finalI = i;

                                        mImageModule.load(imageArr[i]).transform(new BlurTransformation(mContext, 90)).noFade().fit().into(blurimgview, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                Target loadimage = new Target() {
                                                    @Override
                                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                                                        try {
                                                            if (isBacon) {

                                                                if (targetimgView.getDrawable() != null) {
                                                                    Bitmap shownBitmap = ((BitmapDrawable) (targetimgView.getDrawable())).getBitmap();
                                                                    int palette = CommonUtils.getPalette(shownBitmap);
                                                                    if (palette == 0xFFFFFF) {

                                                                        if (mInterstitialAdCallback != null)
                                                                            mInterstitialAdCallback.onLoadedAdInfo(false, "No Image");

                                                                        dismiss();
                                                                        return;

                                                                    }
                                                                }

                                                                InterstitialDialog.super.show();
                                                            }

                                                            targetimgView.setImageBitmap(bitmap);
                                                        } catch (Exception e) {

                                                            e.printStackTrace();
                                                            if (mInterstitialAdCallback != null)
                                                                mInterstitialAdCallback.onLoadedAdInfo(false, "No Image");

                                                            dismiss();

                                                        }
                                                    }

                                                    @Override
                                                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                                                        if (mInterstitialAdCallback != null)
                                                            mInterstitialAdCallback.onLoadedAdInfo(false, "No Image");

                                                        if (isBacon) {
                                                            BaconDB baconDB = new BaconDB(mContext);
                                                            baconDB.insertInstallIcon(title, siteUrl);
                                                        }

                                                        dismiss();

                                                    }

                                                    @Override
                                                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                                                    }
                                                };
                                                // Kept in the list so Picasso's weak reference does
                                                // not let the Target be collected before it fires.
                                                mImageTargets.add(loadimage);
                                                mImageModule.load(imageArr[finalI]).into(loadimage);
                                            }

                                            @Override
                                            public void onError(Exception e) {
                                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) targetimgView.getLayoutParams();
                                                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;

                                                targetimgView.setLayoutParams(params);


                                                mImageModule.load(imageArr[finalI]).fit().centerInside().into(targetimgView);
                                            }
                                        });
                                    }
                                }

                                // Only the first image with a supported extension is used.
                                break;
                            }
                        }


                        RelativeLayout layout = findViewById(R.id.bacon_bg);

                        layout.setVisibility(View.GONE);


                    } else {

                        // bgId 1 uses layout2 with the click_2 button image, and bgId 2 uses
                        // layout3 with click_3.
                        View.inflate(mContext, (bgId == 1) ? R.layout.interstitial_fennera_ad_layout2 : R.layout.interstitial_fennera_ad_layout3, mTargetLayout);

                        ImageView logo1View = mTargetLayout.findViewById(R.id.logo1_img);
                        ImageView logo2View = mTargetLayout.findViewById(R.id.logo2_img);
                        ImageView targetImgView = mTargetLayout.findViewById(R.id.t_img);
                        ImageView targetBtnView = mTargetLayout.findViewById(R.id.t_btn);

                        TextView titleView = mTargetLayout.findViewById(R.id.t_title);
                        TextView descView = mTargetLayout.findViewById(R.id.t_desc);


                        String logo1 = mainJsondata.optString("logo2");
                        String logo2 = mainJsondata.optString("schon_logo");

                        String[] urlArray = {
                                mainJsondata.optString("mimg_850_800"),
                                mainJsondata.optString("mimg_250_250"),
                                mainJsondata.optString("img")
                        };

                        String targetUrl = "";
                        for (int i = 0; i < 3; i++) {
                            String extension = urlArray[i].substring(urlArray[i].lastIndexOf(".") + 1);
                            if (extension.equals("jpg") || extension.equals("png") || extension.equals("gif")) {

                                targetUrl = urlArray[i];

                                mImageModule.load(targetUrl).fit().centerInside().into(targetImgView);
                                break;
                            }
                        }

                        if (!TextUtils.isEmpty(logo1)) {
                            mImageModule.load(logo1).into(logo1View);
                        }


                        if (!TextUtils.isEmpty(logo2)) {
                            mImageModule.load(logo2).into(logo2View);
                        }

                        int btnId = (bgId == 1) ? R.drawable.interstitial_click_2 : R.drawable.interstitial_click_3;
                        mImageModule.load(btnId).into(targetBtnView);


                        // The title falls back from desc to pnm, and the description falls back
                        // from site_desc1 to site_desc2.
                        String productTitle = mainJsondata.optString("desc");
                        if (TextUtils.isEmpty(productTitle)) {
                            productTitle = mainJsondata.optString("pnm");
                        }

                        String desc = mainJsondata.optString("site_desc1");
                        String description = "";

                        if (TextUtils.isEmpty(desc)) {
                            description = mainJsondata.optString("site_desc2");
                        } else {
                            description = desc;
                        }

                        titleView.setText(productTitle);
                        descView.setText(description);

                    }


                } else {
                    // Product (pcode) layout: a logo, product name (falling back to site_desc1),
                    // site name and description, an optional price, and a square product image.
                    RelativeLayout layout = findViewById(R.id.bacon_bg);

                    if (layout != null) {
                        layout.setVisibility(View.GONE);
                    }


                    findViewById(R.id.fennera_light).setVisibility(View.VISIBLE);

                    View.inflate(mContext, R.layout.interstitial_sr_layout, mTargetLayout);

                    root_layout.setBackgroundColor(Color.parseColor("#eaeaea"));

                    ImageView logo1View = mTargetLayout.findViewById(R.id.t_logo);
                    final ImageView targetImgView = mTargetLayout.findViewById(R.id.t_img);

                    TextView titleView = mTargetLayout.findViewById(R.id.t_title);

                    TextView priceView = mTargetLayout.findViewById(R.id.t_price);
                    TextView title1View = mTargetLayout.findViewById(R.id.t_title1);
                    TextView title2View = mTargetLayout.findViewById(R.id.t_title2);
                    ImageView blurimgview = mTargetLayout.findViewById(R.id.blur_img);
                    RelativeLayout imgLayout = mTargetLayout.findViewById(R.id.image_layout);


                    String logo1 = mainJsondata.optString("logo2");
                    if (!TextUtils.isEmpty(logo1)) {
                        mImageModule.load(logo1).into(logo1View);
                    }

                    String productName = mainJsondata.optString("pnm");
                    String price = mainJsondata.optString("price");


                    if (TextUtils.isEmpty(productName)) {
                        productName = mainJsondata.optString("site_desc1");
                    }

                    title1View.setText(mainJsondata.optString("site_name"));
                    title2View.setText(mainJsondata.optString("site_desc"));

                    if (mAdType.equals(Key.INTERSTITIAL_TYPE.FULL.toString())) {
                        titleView.setMaxLines(2);
                    }
                    titleView.setText(productName);


                    // The price is shown only when present. It is formatted by getCommaNumeric and
                    // followed by the currency string resource.
                    if (!TextUtils.isEmpty(price)) {
                        price = CommonUtils.getCommaNumeric(price) + mContext.getResources().getString(R.string.fennera_won);
                        priceView.setText(price);
                    }

                    final String finalImgurl = mainJsondata.optString("img");
                    if (!TextUtils.isEmpty(finalImgurl)) {

                        RelativeLayout.LayoutParams image_params = (RelativeLayout.LayoutParams) imgLayout.getLayoutParams();

                        // Makes the image area square at the window width minus its margins. For
                        // example, a 900 px window with 30 px margins gives 840×840.
                        image_params.width = (getWindow().getAttributes().width - image_params.leftMargin - image_params.rightMargin);
                        image_params.height = image_params.width;

                        imgLayout.setLayoutParams(image_params);

                        // Two Targets can race to fill the product image: one after the 20-radius
                        // blur loads and one started right away. Either sets isImageLoad when its
                        // bitmap arrives. If nothing has arrived 500 ms after a load is prepared,
                        // a fit/centerInside load is started as a fallback.
                        if (blurimgview != null) {

                            mImageModule.load(finalImgurl).transform(new BlurTransformation(mContext, 20)).noFade().fit().into(blurimgview, new Callback() {
                                @Override
                                public void onSuccess() {
                                    isImageLoad = false;

                                    Target loadimage = new Target() {
                                        @Override
                                        public void onBitmapLoaded(Bitmap _bitmap, Picasso.LoadedFrom from) {
                                            isImageLoad = true;
                                            targetImgView.setImageBitmap(_bitmap);
                                        }

                                        @Override
                                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                            mImageModule.load(finalImgurl).fit().centerInside().into(targetImgView);
                                        }

                                        @Override
                                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {

                                                    if (!isImageLoad) {
                                                        mImageModule.load(finalImgurl).fit().centerInside().into(targetImgView);
                                                    }

                                                }
                                            }, 500);
                                        }
                                    };

                                    mImageTargets.add(loadimage);
                                    mImageModule.load(finalImgurl).into(loadimage);


                                }

                                @Override
                                public void onError(Exception e) {
                                    mImageModule.load(finalImgurl).fit().centerInside().into(targetImgView);

                                }
                            });
                        } else {
                            isImageLoad = false;
                        }

                        Target loadimage = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap _bitmap, Picasso.LoadedFrom from) {
                                isImageLoad = true;
                                targetImgView.setImageBitmap(_bitmap);
                            }

                            @Override
                            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                mImageModule.load(finalImgurl).fit().centerInside().into(targetImgView);
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (!isImageLoad) {
                                            mImageModule.load(finalImgurl).fit().centerInside().into(targetImgView);
                                        }

                                    }
                                }, 500);
                            }
                        };

                        mImageTargets.add(loadimage);
                        mImageModule.load(finalImgurl).into(loadimage);

                    }


                }


                final ImageView fennera_mark = findViewById(R.id.fennera_mark);
                // The ad mark responds to taps only when fenneraInfo was supplied.
                if (fennera_mark != null) {

                    if (!TextUtils.isEmpty(fenneraInfo))
                        fennera_mark.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Utils.getBrowserPackageName(mContext, fenneraInfo, false);
                            }
                        });
                }

                // tUrl is reassigned above, so it is copied into a final local that the click
                // listener can capture.
                final String landingUrl = tUrl;


                // A tap on the ad reports ADCLICK first. For bacon it builds a shortcut intent URL
                // that is passed to FenneraService, records the icon in BaconDB, and then opens the
                // link. The icon uses site_icon only if it contains ".png"; otherwise
                // mimg_250_250, then img.
                root_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if(mInterstitialAdCallback != null ) mInterstitialAdCallback.onClickEvent(Key.INTERSTITIAL_KEYCODE.ADCLICK);
                        if (isBacon) {

                            try {
                                String icon = mainJsondata.optString("site_icon");
                                if (!icon.contains(".png")) {
                                    icon = mainJsondata.optString("mimg_250_250");
                                    if (TextUtils.isEmpty(icon))
                                        icon = mainJsondata.optString("img");
                                }


                                String url = "naversearchapp://addshortcut?url=" + URLEncoder.encode(drcUrl, "utf-8") + "&icon=" + URLEncoder.encode(icon, "utf-8") + "&title=" + URLEncoder.encode(title, "utf-8") + "&serviceCode=nstore&version=7";
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


                                Intent sintent = new Intent(mContext, FenneraService.class);
                                sintent.putExtra("url", url);
                                mContext.startService(sintent);

                                BaconDB baconDB = new BaconDB(mContext);
                                baconDB.insertInstallIcon(title, siteUrl);


                                Utils.getBrowserPackageName(mContext, landingUrl, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Utils.getBrowserPackageName(mContext, landingUrl, false);
                        }

                    }
                });
            } else {
                // An ad_type containing "600" selects the 600 layout, which has no progress bar.
                // Any other value selects the standard layout and its progress bar.
                String adType = URLDecoder.decode(_data.optString("ad_type"), "UTF-8");

                if (!TextUtils.isEmpty(adType) && adType.contains("600")) {
                    setContentView(R.layout.interstitial_video_600_layout);
                } else {
                    setContentView(R.layout.interstitial_video_layout);
                    mProgressBar = findViewById(R.id.pb);
                }

                findViewById(R.id.btn_layout).setOnClickListener(this);

                final WebView landingWebView = findViewById(R.id.web_view);
                mTopWebView = findViewById(R.id.top_web_view);
                mVideoview = findViewById(R.id.t_video);
                mSkipView = findViewById(R.id.skip_tv);

                setVideoEvent();

                final String landingUrl = URLDecoder.decode(_data.optString("drcUrl"), "UTF-8");
                mCurl = URLDecoder.decode(_data.optString("cUrl"), "UTF-8");
                play_url = URLDecoder.decode(_data.optString("play_url"), "UTF-8");

                boolean isAnimation = _data.optBoolean("animation");

                // The video plays only when play_url is present and the ad is not an animation. A
                // known player-page URL prefix is rewritten to a different endpoint. Setting the
                // URI is posted; the prepared listener then starts playback.
                if (!TextUtils.isEmpty(play_url) && !isAnimation) {
                    play_url = play_url.replace("http://play.wecandeo.com/video/v/?key", "http://api.wecandeo.com/video?k");

                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            mVideoview.setVideoURI(Uri.parse(play_url));
                        }
                    });
                } else {
                    setFullSize();
                    mVideoview.setVisibility(View.GONE);
                }

                WebSettings settings = mTopWebView.getSettings();
                settings.setBuiltInZoomControls(false);
                settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                settings.setUseWideViewPort(true);
                settings.setLoadWithOverviewMode(true);
                settings.setSaveFormData(true);
                settings.setJavaScriptEnabled(true);
                settings.setDomStorageEnabled(true);

                mTopWebView.setWebChromeClient(new AdChromeClient());
                mTopWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);

                        if (landingWebView != null) {
                            landingWebView.loadUrl(landingUrl);
                        }
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri url_data = Uri.parse(url);

                        if (!url.contains("au_id=")) {
                            if (url.contains("?")) {
                                url_data = Uri.parse(url + "&au_id=" + SpManager.getString(mContext, "Key.AUID"));
                            } else {
                                url_data = Uri.parse(url + "?au_id=" + SpManager.getString(mContext, "Key.AUID"));
                            }
                        }

                        intent.setData(url_data);
                        Utils.getBrowserPackageName(mContext, url_data.toString(), false);
                        return true;
                    }
                });

                mTopWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

                // Animation ads embed the adPlayLinkBanner player in an iframe. Other ads use
                // their own URL-decoded html field. Any load exception is swallowed.
                final String html = isAnimation
                        ? "<iframe name=\"elpPlayer\" id=\"elpPlayer\" style=\"position: relative; margin: 0px auto; display: block;\" src=\"http://www.adserver.example/servlet/adPlayLinkBanner?s=UNIT_ID&elpAdView=true\" marginheight=\"0\" marginwidth=\"0\" scrolling=\"no\" width=\"100%\" height=\"100%\" frameborder=\"0\"></iframe>\n"
                        : URLDecoder.decode(_data.optString("html"), "UTF-8");

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mTopWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", "about:blank");
                        } catch (Exception e) {
                        }
                    }
                });

                // the video itself is not touchable
                mVideoview.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        return true;
                    }
                });

                if (landingWebView != null) {
                    // The landing page shows the progress bar when loading starts and hides it at
                    // 100 percent.
                    landingWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                        }

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            if (mProgressBar != null) {
                                mProgressBar.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    landingWebView.getSettings().setJavaScriptEnabled(true);

                    landingWebView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public void onProgressChanged(WebView view, int newProgress) {
                            if (mProgressBar != null) {
                                mProgressBar.setProgress(newProgress);

                                if (newProgress == 100) {
                                    mProgressBar.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Chrome client for the top creative. The context must be an Activity, because progress and
     * title are cast to it.
     */
    private class AdChromeClient extends WebChromeClient {
        private View xProgressbar;

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            try {
                // Geolocation is granted only by OK. Cancel, back and any exception deny it, and
                // retain=false means the choice is not remembered.
                new AlertDialog.Builder(mContext)
                        .setTitle(origin)
                        .setMessage("Allow this page to use your location?")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
            } catch (Exception e) {
                callback.invoke(origin, false, false);
            }
        }

        /**
         * Window progress runs from 0 to 10000, so 0–100 is scaled by 100; for example, 45 percent
         * becomes 4500.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            ((Activity) mContext).getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            ((Activity) mContext).setTitle(title);
        }

        /**
         * Pop-up windows are never created. The focused node's href gets au_id as in
         * shouldOverrideUrlLoading and is opened through the browser helper, and true is returned.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                Message href = view.getHandler().obtainMessage();
                view.requestFocusNodeHref(href);
                String url = href.getData().getString("url");
                Uri url_data = Uri.parse(url);

                if (!url.contains("au_id=")) {


                    if (url.contains("?")) {
                        url_data = Uri.parse(url + "&au_id=" + SpManager.getString(mContext, "Key.AUID"));
                    } else {
                        url_data = Uri.parse(url + "?au_id=" + SpManager.getString(mContext, "Key.AUID"));
                    }
                }

                intent.setData(url_data);
                Utils.getBrowserPackageName(mContext, url_data.toString(), false);
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }

            return true;
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated once and reused for every later call.
            if (xProgressbar == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                xProgressbar = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return xProgressbar;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
        }
    }

    /**
     * Public entry that re-runs the bacon load; getBaconUrlListData also calls it after a
     * download.
     */
    public void loadBaconAd() {
        loadBaconAd("");
    }

    /**
     * Runs init() and returns this, so configuration calls can be chained before loadAd().
     */
    public InterstitialDialog build() {
        init();
        return this;
    }

    /**
     * Waits for FenneraSDK, retrying every 1000 ms until it is available. It then clears any cached
     * ad, sizes the dialog from isFull, and evaluates bacon eligibility.
     */
    protected void init() {

        if (FenneraSDK.get(mContext) == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            }, 1000);
            return;
        }

        // Discards any cached ad JSON, so loadAd() must follow build() before show() can render
        // anything.
        SpManager.setString(mContext, "Key.INTERSTITIAL_CACHE_DATA", "");


        setDialogSize(isFull);

        setBacon();
    }

    /**
     * Sizes the window from the given flag and re-evaluates bacon, without waiting for FenneraSDK
     * or clearing the cache.
     */
    protected void init(boolean type) {
        setDialogSize(type);
        setBacon();
    }

    /**
     * Reports loaded when bacon is eligible, when cached JSON exists, or when a mediation adapter
     * has its ad. Bacon eligibility alone counts even if no bacon list has been fetched.
     */
    public boolean isLoaded() {
        boolean isLoaded = false;

        if (mIsBacon || !TextUtils.isEmpty(SpManager.getString(mContext, "Key.INTERSTITIAL_CACHE_DATA")))
            isLoaded = true;

        if ((mInterstitialAdapter != null && mInterstitialAdapter.isAdLoad()))
            isLoaded = true;

        return isLoaded;

    }

    public void loadAd() {


        // After six delayed retries, at 300, 600, 900, 1200, 1500 and 1800 ms (6300 ms in all),
        // the count exceeds 5. It is then reset and "Empty UnitId" is reported.
        if (mRetryCount.get() > 5) {
            mRetryCount.getAndSet(0);
            if (mInterstitialAdCallback != null) {
                mInterstitialAdCallback.onLoadedAdInfo(false, "Empty UnitId");
            }
            return;

        }

        if (TextUtils.isEmpty(mInterstitialSiteCode))
            mInterstitialSiteCode = SpManager.getString(getContext(), "Key.FENNERA_MEDIA_INTRO_S_VALUE");

        // With a unit id, the precache load runs 10 ms later. Without one, loadAd() runs again
        // with a longer delay.
        if (!TextUtils.isEmpty(mInterstitialSiteCode)) {
            //precaching 합니다.

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAd(true);//광고주소캐시 ( true).
                }
            }, 10);

        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            }, mRetryCount.incrementAndGet() * 300);
        }
    }


    /**
     * Checks in order: bacon, then cached JSON younger than an hour, then network access, then a
     * server fetch. isCache true only stores the ad and reports loaded. isCache false renders the
     * ad at once.
     */
    protected void loadAd(final boolean isCache) {//isCache true 캐시. false 이미지 표시.

        if (mIsBacon && SpManager.getBoolean(mContext, "Key.BACON_INTERSTITIAL_VISIBLE")) {


            String json = SpManager.getString(mContext, "Key.BACON_URL_LIST_DATA");


            if (isCache) {

                // When caching, bacon counts as loaded if the stored list has at least one entry.
                // Otherwise bacon is switched off for this instance and in SpManager.
                int iconcount = Utils.getBaconCount(json);

                if (iconcount >= 1) {//한개이상인 경우 load 처리.

                    if (mInterstitialAdCallback != null) mInterstitialAdCallback.onLoadedAdInfo(true, "");

                    return;
                } else {
                    mIsBacon = false;
                    SpManager.setBoolean(mContext, "Key.BACON_INTERSTITIAL_VISIBLE", false);
                }
            } else {
                if (!TextUtils.isEmpty(json)) {

                    String baconData = Utils.getRandomBacon(json);

                    if (!TextUtils.isEmpty(baconData)) {
                        isbaconInstalled = false;
                        try {

                            updateUI(new JSONObject(baconData), true);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        return;
                    }
                }
            }
        }


        long time = SpManager.getLong(mContext, "Key.INTERSTITIAL_CACHE_DATA_TIME");

        // After 3,600,000 ms (one hour), the cached ad is treated as stale and cleared before the
        // check below.
        if (System.currentTimeMillis() > (time + 60 * 60000L)) {//1시간이 지난시점에서 ...
            SpManager.setString(mContext, "Key.INTERSTITIAL_CACHE_DATA", "");
        }

        final String data = SpManager.getString(mContext, "Key.INTERSTITIAL_CACHE_DATA");

        if (!TextUtils.isEmpty(data)) {

            if (isCache) {
                if (mInterstitialAdCallback != null) mInterstitialAdCallback.onLoadedAdInfo(true, "");

                dismiss();

            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The cache is cleared before rendering, so each cached ad is shown at
                            // most once.
                            SpManager.setString(mContext, "Key.INTERSTITIAL_CACHE_DATA", "");

                            updateUI(new JSONObject(data), false);
                        } catch (JSONException e) {

                            e.toString();
                        }
                    }
                });
                return;
            }

            return;
        }

        // With no network and a callback, the failure is reported. Without a callback, a render
        // request (isCache false) also finishes the host Activity, which requires mContext to be
        // an Activity.
        if (!Utils.isConnectNetwork(mContext)) {

            if (mInterstitialAdCallback != null) {

                mInterstitialAdCallback.onLoadedAdInfo(false, "noConnectNetwork");

                dismiss();

            } else {

                dismiss();

                if (!isCache)
                    ((Activity) mContext).finish();

            }

            return;
        }

        Map<String, String> param = CommonUtils.getDefaultParams(mContext);
        param.put("s", mInterstitialSiteCode);

        CommonUtils.getFenneraAdData(mContext, mInterstitialSiteCode, param, false, mImageLimit, false, new iFenneraCommonAdCallback() {
            @Override
            public void onLoadedFenneraAdData(boolean isSuccess, final JSONObject data, String errorMsg) {

                if (isSuccess) {

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {


                            if (isCache) {

                                // With mediation on, MediationManager picks the source. An
                                // appbacon adapter switches to the bacon path with its unit id. Ad
                                // data that is empty, contains the sample user id, or has
                                // client[0].length of 0 reports "No fill". Other JSON is cached. A
                                // parse exception is only printed, and the data is still cached.
                                if (Key.isMediation) {
                                    MediationManager manager = new MediationManager(mContext, data, mAdType);

                                    manager.LoadMediation(new iFenneraMediationCallback() {
                                        @Override
                                        public void onLoadedAdData(String adData, AdapterObject adapter) {

                                            if (TextUtils.isEmpty(adData) || adData.contains("userid=sampleuser01")) {

                                                if (mInterstitialAdCallback != null)
                                                    mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");

                                                return;
                                            }

                                            try {


                                                if (adapter.getName().toLowerCase().equals("appbacon")) {
                                                    mBaconSiteCode = adapter.getUnitId();
                                                    loadBaconAd(adData);
                                                    return;
                                                } else {

                                                    JSONObject adJson = new JSONObject(adData);
                                                    if (adJson.getJSONArray("client").getJSONObject(0).optInt("length") == 0) {
                                                        if (mInterstitialAdCallback != null)
                                                            mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                                                        return;
                                                    }
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();

                                            }

                                            SpManager.setString(mContext, "Key.INTERSTITIAL_CACHE_DATA", adData);
                                            SpManager.setLong(mContext, "Key.INTERSTITIAL_CACHE_DATA_TIME", System.currentTimeMillis());


                                            mInterstitialAdapter = null;
                                            if (mInterstitialAdCallback != null)
                                                mInterstitialAdCallback.onLoadedAdInfo(true, "");

                                        }

                                        @Override
                                        public void onAdClicked() {

                                            if (mInterstitialAdCallback != null)
                                                mInterstitialAdCallback.onClickEvent(Key.INTERSTITIAL_KEYCODE.ADCLICK);

                                        }

                                        @Override
                                        public void onAdImpression() {
                                        }

                                        // An adapter that loads its own ad replaces cached JSON,
                                        // so show() delegates to it.
                                        @Override
                                        public void onAdAdapter(AdapterObject adapter) {
                                            SpManager.setString(mContext, "Key.INTERSTITIAL_CACHE_DATA", "");

                                            mInterstitialAdapter = adapter;
                                            if (mInterstitialAdCallback != null)
                                                mInterstitialAdCallback.onLoadedAdInfo(true, "");

                                        }

                                        @Override
                                        public void onAdFailedToLoad(String error) {
                                            if (mInterstitialAdCallback != null)
                                                mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                                        }

                                        @Override
                                        public void onAdCancel() {
                                            if (mInterstitialAdCallback != null)
                                                mInterstitialAdCallback.onClickEvent(Key.INTERSTITIAL_KEYCODE.CLOSE);

                                        }

                                        @Override
                                        public void onAdClosed() {
                                            if (mInterstitialAdCallback != null)
                                                mInterstitialAdCallback.onClickEvent(Key.INTERSTITIAL_KEYCODE.CLOSE);
                                        }

                                        @Override
                                        public void onAppFinish() {

                                        }
                                    });

                                    return;
                                }

                                // length() counts the object's top-level keys, so only a
                                // completely empty response reports "No fill".
                                if (data.length() == 0) {
                                    if (mInterstitialAdCallback != null)
                                        mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");

                                    return;
                                }

                                SpManager.setString(mContext, "Key.INTERSTITIAL_CACHE_DATA", data.toString());
                                SpManager.setLong(mContext, "Key.INTERSTITIAL_CACHE_DATA_TIME", System.currentTimeMillis());


                                mInterstitialAdapter = null;
                                if (mInterstitialAdCallback != null)
                                    mInterstitialAdCallback.onLoadedAdInfo(true, "");

                            } else {

                                // A direct render draws the ad and then clears any cache it may
                                // have left.
                                updateUI(data, false);

                                SpManager.setString(mContext, "Key.INTERSTITIAL_CACHE_DATA", "");

                            }

                        }
                    });
                } else {
                    if (mInterstitialAdCallback != null)
                        mInterstitialAdCallback.onLoadedAdInfo(false, errorMsg);

                    dismiss();

                }

            }
        });
    }

    public void setAdListener(iFenneraInterstitialAdCallback callback) {
        mInterstitialAdCallback = callback;
    }

    /**
     * FULL sets isFull, which only build() applies. SHORTCUT is written to SpManager so that
     * setBacon and later constructors see it. mAdType is updated for every type.
     */
    public InterstitialDialog setType(Key.INTERSTITIAL_TYPE type) {

        if (type == Key.INTERSTITIAL_TYPE.FULL) {
            isFull = true;
        } else if (type == Key.INTERSTITIAL_TYPE.SHORTCUT)// 바로가기 허용
        {

            SpManager.setString(mContext, "Key.INTERSTITIAL_POPUP_TYPE", type.toString());
        }

        mAdType = type.toString();
        return this;
    }

    public InterstitialDialog setImageSizeLimit(int limit) {
        mImageLimit = limit;
        return this;
    }

    @Override
    public void show() {

        // A loaded mediation adapter takes over. onOpened fires at once, before the adapter's show
        // result, which runs 10 ms later and reports "No fill" if it fails.
        if (mInterstitialAdapter != null && mInterstitialAdapter.isAdLoad()) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mInterstitialAdapter.show()) {

                        if (mInterstitialAdCallback != null)
                            mInterstitialAdCallback.onLoadedAdInfo(false, "No fill");
                    }

                }
            }, 10);

            if (mInterstitialAdCallback != null) {
                mInterstitialAdCallback.onOpened();
            }
            return;
        }

        // Cancelability is read from SpManager each time the dialog is shown.
        boolean cancelable = SpManager.getBoolean(mContext, "Key.INTERSTITIAL_CANCELABLE");
        setCancelable(cancelable);

        // Order after the adapter: a random bacon entry when bacon is eligible and visible,
        // otherwise the cached JSON, otherwise the "please load() first" error.
        if (mIsBacon && SpManager.getBoolean(mContext, "Key.BACON_INTERSTITIAL_VISIBLE")) {

            String json = SpManager.getString(mContext, "Key.BACON_URL_LIST_DATA");

            if (!TextUtils.isEmpty(json)) {

                String baconData = Utils.getRandomBacon(json);

                if (!TextUtils.isEmpty(baconData)) {
                    isbaconInstalled = false;
                    try {
                        updateUI(new JSONObject(baconData), true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
            }


        } else {
            final String data = SpManager.getString(mContext, "Key.INTERSTITIAL_CACHE_DATA");


            if (!TextUtils.isEmpty(data)) {

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SpManager.setString(mContext, "Key.INTERSTITIAL_CACHE_DATA", "");


                            updateUI(new JSONObject(data), false);

                        } catch (JSONException e) {

                            e.toString();
                        }
                    }
                });

                return;
            } else {
                if (mInterstitialAdCallback != null) {
                    mInterstitialAdCallback.onLoadedAdInfo(false, "Empty Ad data.. please load() first");
                }
            }
        }
    }

    public InterstitialDialog setUnitId(String unitId) {
        mInterstitialSiteCode = unitId;
        return this;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Paired with the unregister in onDetachedFromWindow, so the receiver lives exactly as
        // long as the window is attached.
        mContext.registerReceiver(scrOnReceiver, screenStateFilter);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mContext.unregisterReceiver(scrOnReceiver);
    }

    /**
     * Does nothing unless the dialog is showing, so onClosed is reported at most once per display.
     */
    public void close() {
        if (isShowing()) {
            dismiss();

            if (mInterstitialAdCallback != null) {
                mInterstitialAdCallback.onClosed();
            }
        }

    }

    /**
     * Does not call super, so back dismisses regardless of setCancelable. It also reports onClosed
     * even when the dialog was not showing.
     */
    @Override
    public void onBackPressed() {

        try {
            if (isShowing())
                dismiss();

            if (mInterstitialAdCallback != null)
                mInterstitialAdCallback.onClosed();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The close button reports CLOSE and onClosed, empties both layouts and dismisses. The
        // callbacks fire only when a listener is set.
        if (v.getId() == R.id.btn_layout) {
            if (mInterstitialAdCallback != null) {
                mInterstitialAdCallback.onClickEvent(Key.INTERSTITIAL_KEYCODE.CLOSE);
                mInterstitialAdCallback.onClosed();
            }
            if (mTargetLayout != null) mTargetLayout.removeAllViews();
            if (root_layout != null) root_layout.removeAllViews();

            if (mVideoview != null && mVideoview.getVisibility() == View.VISIBLE) {
                setVideoEvent();
            }
            dismiss();
        }
    }

}
