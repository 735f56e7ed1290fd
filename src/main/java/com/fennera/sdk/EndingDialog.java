/*
 * Shows an end-of-session ad popup as a Dialog, drawing either a regular ad, a search-style
 * product ad or a "bacon" shortcut entry, or handing the display to a mediation adapter. Callers
 * configure it with setType, setUnitId and setImageSizeLimit, then call build(), which lays out
 * the window. loadAd() then preloads data into SpManager preferences, or keeps a mediation
 * adapter, and reports through the popup callback. show() later reads that stored state back and
 * renders it through updateUI. Preference keys such as the cache data, its timestamp and the bacon
 * flags are the shared state between these steps, so the same keys are written on one path and
 * read and cleared on another.
 */
package com.fennera.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennera.manager.AdapterObject;
import com.fennera.manager.DateManager;
import com.fennera.manager.LogPrint;
import com.fennera.manager.MediationManager;
import com.fennera.manager.SpManager;
import com.fennera.manager.Utils;
import com.fennera.sdk.callback.iFenneraCommonAdCallback;
import com.fennera.sdk.callback.iFenneraEndingPopupCallback;
import com.fennera.sdk.callback.iFenneraMediationCallback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the ok, close and full-layout buttons that init wires up.
 */
public class EndingDialog extends Dialog implements View.OnClickListener {

    /**
     * Used for preferences, inflation and display metrics, and cast to Activity on the paths that
     * finish the screen when no callback is set.
     */
    private final Context mContext;
    /**
     * May stay null; several paths then dismiss and finish the hosting Activity instead of
     * reporting.
     */
    private iFenneraEndingPopupCallback mIEndingAdCallback = null;

    /**
     * Set only by the mediation onAdAdapter callback and cleared whenever this dialog caches its
     * own data or mediation fails. While it is non-null, isLoaded returns true, and show delegates
     * to it when its name lacks the SDK marker.
     */
    private AdapterObject mEndingAdapter;
    /**
     * Created on the first mediation preload and then reused, with init(jContent) feeding it each
     * new response.
     */
    private MediationManager mMediationManager;
    private iFenneraMediationCallback mMediationCallback;

    /**
     * Unit id from setUnitId or, when empty, read from preferences in loadAd. updateUI also uses
     * it for the impression URL when the ad carries no "s" value.
     */
    private String mEndingSiteCode = null;
    /**
     * Default -1 is passed through unchanged to CommonUtils.getFenneraAdData.
     */
    private int mImageLimit = -1;

    /**
     * Counts the delayed retries loadAd makes while no unit id can be found.
     */
    private final AtomicInteger mRetryCount = new AtomicInteger(0);
    /**
     * isbaconInstalled is reset each time a bacon entry is drawn and set on the first qualifying
     * click, so one display schedules at most one shortcut request. isImageLoad tells the 500 ms
     * fallback whether the search image already arrived.
     */
    private boolean isbaconInstalled, isImageLoad;
    /**
     * Assigned only when the bacon panel is set up, and checked for null before the click path
     * reads it.
     */
    private CheckBox mCheckbox;
    /**
     * The ad container in both popup layouts; updateUI empties it and inflates a fresh ad layout
     * into it on every display.
     */
    private LinearLayout mTargetLayout;
    /**
     * The mark view's link, taken from the client entry of regular ad data; while empty the mark
     * gets no click handler.
     */
    private String fenneraInfo;

    /**
     * Rebuilt on every updateUI call.
     */
    private Picasso mImageModule;
    // Picasso holds a Target weakly, so the dialog keeps the ones it hands over.
    private final List<Target> mImageTargets = new ArrayList<>();
    /**
     * Image view of whichever ad layout was inflated last; the image targets write into it.
     */
    private ImageView mContentIv;

    /**
     * Without a callback, results surface only through dismissing the dialog and finishing the
     * Activity on the paths that do so.
     */
    public EndingDialog(Context context) {
        super(context, R.style.ThemeDim);

        mContext = context;
    }

    public EndingDialog(Context context, iFenneraEndingPopupCallback callback) {
        super(context, R.style.ThemeDim);

        mContext = context;
        mIEndingAdCallback = callback;
    }

    /**
     * Set by setType(FULL) and read by init, updateUI and the image sizing, so it has to be set
     * before build() picks the layout.
     */
    private boolean isFull;


    /**
     * 하단 소프트 네비게이션
     */
    private boolean hasSoftMenu() {
        boolean hasMenuKey = ViewConfiguration.get(mContext).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        // Returns true only when the device reports neither a permanent menu key nor a hardware
        // back key. init then treats the screen as having an on-screen navigation bar and shortens
        // the window by its height.
        return !hasMenuKey && !hasBackKey;
    }


    /**
     * Waits for the SDK, chooses the full or windowed layout, clears the cached ad data and then
     * loads the bacon flag, in that order.
     */
    private void init() {
        // Until FenneraSDK is available, init re-posts itself every second and returns. So build()
        // can return before any layout is set.
        if (FenneraSDK.get(mContext) == null) {
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            }, 1000);
            return;
        }
        // Window features must be requested before setContentView, because Android rejects the
        // request once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The full layout keeps the theme's window size and has a single button area; only the
        // windowed layout gets explicit size and dim settings.
        if (isFull) {
            setContentView(R.layout.fennera_fullending_popup);
            findViewById(R.id.btn_layout).setOnClickListener(this);

        } else {
            setContentView(R.layout.fennera_ending_popup);

            findViewById(R.id.okBtn).setOnClickListener(this);
            findViewById(R.id.closeBtn).setOnClickListener(this);

            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

            if (getWindow() != null) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // The window is the screen less 60 dp across and 120 dp down. For example, if 60
                // dp converts to 180 px on a 1080 px wide screen, lp.width is 900.
                lp.width = dm.widthPixels - Utils.convertDpToPx(mContext, 60);
                lp.height = dm.heightPixels - Utils.convertDpToPx(mContext, 120);

                // Soft navigation takes screen height away, so its bar height is subtracted as
                // well.
                if (hasSoftMenu()) {
                    lp.height -= Utils.getNavigationBarHeight(mContext);
                }

                // A negative stored value means no dim was configured, and the code falls back to
                // 0.6.
                float dim = SpManager.getFloat(mContext);
                if (dim < 0) dim = 0.6f;
                lp.dimAmount = dim;
                // dimAmount only takes effect with FLAG_DIM_BEHIND set.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        }

        // Both layouts contain t_layout, so later code can fill it without knowing which layout
        // was chosen.
        mTargetLayout = findViewById(R.id.t_layout);

        //최초 실행시 캐싱 초기화
        SpManager.setString(mContext, "Key.ENDING_CACHE_DATA", "");

        // The bacon flag is read after the cache is reset, so each build starts from the stored
        // type and user choice.
        setBacon();
    }

    private boolean mIsBacon;//바콘 작동
    //초기화 한 뒤 전역변수 세팅
    private void setBacon() {
        // mIsBacon ends up true only when the stored type is SHORTCUT, the user's checkable
        // preference is true and a media bacon value is stored; it is false for any other type.
        mIsBacon = false;

        // setType(SHORTCUT) writes this key, so the flag depends on a setType call made before
        // build, or on one stored earlier.
        String type = SpManager.getString(mContext, "Key.ENDING_POPUP_TYPE");
        if (!TextUtils.isEmpty(type) && type.equals(Key.ENDING_TYPE.SHORTCUT.toString())) {
            mIsBacon = true;

            //사용자가 체크 해제 했는지 체크
            if (!SpManager.getBoolean(mContext, "Key.BACON_ENDING_CHECKABLE"))
                mIsBacon = false;

            //매체 옵션 체크
            String bacon = SpManager.getString(getContext(), "Key.FENNERA_MEDIA_BACON_S_VALUE");
            if (TextUtils.isEmpty(bacon))
                mIsBacon = false;
        }
    }

    /**
     * Empties the container, checks the data, calls Dialog.show and fires onOpened, records the
     * impression, and then posts the view building to the main thread. isBacon selects between a
     * single bacon object and the client/data response shape.
     */
    private void updateUI(final JSONObject dataObj, boolean isBacon) {
        try {
            LogPrint.d("ending data : " + dataObj.toString());

            //초기화 후 생성
            if(mTargetLayout != null)
                mTargetLayout.removeAllViews();//초기화

            // Showing a bacon entry stores false and showing a regular ad stores true. Since show
            // and loadAd take the bacon path only while this flag is true, bacon and regular ads
            // alternate from one display to the next.
            if (mIsBacon) {// 바콘 최초 노출 했으니 false 로 만들어줘야함
                SpManager.setBoolean(mContext, "Key.BACON_ENDING_VISIBLE", !isBacon);
            }

            // Reports the failure through onLoadedAdInfo(false, ...) rather than drawing anything.
            if (mContext == null) {
                LogPrint.d("ending popup context error!!!");
                dismiss();
                if (mIEndingAdCallback != null) {
                    mIEndingAdCallback.onLoadedAdInfo(false, "Activity finish or context error");

                }

                return;
            }
            LogPrint.d("ending popup updatUI show!!!");

            // jArray and target are filled only for regular data; bacon data is used as the ad
            // object itself.
            JSONArray jArray = null;
            String target = "";
            if (!isBacon) {
                // Regular data is read as client[0], whose "data" array holds the ads; only the
                // first ad is displayed.
                JSONObject infoObj = dataObj.getJSONArray("client").getJSONObject(0);

                fenneraInfo = infoObj.optString("fenneraInfo");

                jArray = infoObj.getJSONArray("data");
                target = infoObj.optString("target");
            }
            // 바콘 데이터는 목록 없이 단일 객체로 전달됨
            if(!isBacon && jArray.length() == 0){
                // An empty ad list reports "No fill" and returns before the dialog is shown.
                if (mIEndingAdCallback != null) {
                    mIEndingAdCallback.onLoadedAdInfo(false, "No fill");
                }

                return;
            }
            // Calls Dialog.show directly, because this class's own show() would read the cache
            // again and call back into updateUI.
            super.show();
            if (mIEndingAdCallback != null) {
                mIEndingAdCallback.onOpened();
            }

            // RGB_565 stores two bytes per pixel instead of four, which halves bitmap memory for
            // the ad images.
            mImageModule = new Picasso.Builder(mContext).defaultBitmapConfig(Bitmap.Config.RGB_565).build();

            // Both branches below read their fields from this single object.
            final JSONObject adData = isBacon ? dataObj : jArray.getJSONObject(0);

            final String pcode = adData.optString("pcode");
            // The ad's own "s" value wins; an empty one falls back to the unit id, so the
            // impression URL still has a site.
            final String parseSite = TextUtils.isEmpty(adData.optString("s")) ? mEndingSiteCode : adData.optString("s");

            final String site_url = adData.optString("site_url");
            final String user_id = adData.optString("user_id");

            String siteCode, title;
            String landingUrl;
            if (isBacon) {
                // Bacon landing links get the stored AUID and a bacon_drc=Y flag appended, and the
                // bacon site code and title arrive URL-encoded, so they are decoded as UTF-8.
                landingUrl = adData.optString("drc_link") + "&au_id=" + SpManager.getString(mContext, "Key.AUID") + "&bacon_drc=Y";
                siteCode = URLDecoder.decode(adData.optString("site_code"), "UTF-8");
                title = URLDecoder.decode(adData.optString("site_title"), "UTF-8");// 바콘 사이트 타이틀 다시 구하기
            } else {
                landingUrl = adData.optString("purl");
                // Regular ads carry the site code inside the landing URL, read under "sc" by
                // CommonUtils.getParameter.
                siteCode = CommonUtils.getParameter(landingUrl, "sc");
                title = adData.optString("site_name");
            }

            String increaseViewKey = adData.optString("increaseViewKey");

            // Frequency is recorded only for landing URLs containing adgubun=AT that also have a
            // site code.
            if (landingUrl.contains("adgubun=AT") && !TextUtils.isEmpty(siteCode)) {
                CommonUtils.setApFrequency(mContext, siteCode);
            }

            // An impression is sent only when the ad supplies increaseViewKey; the URL is built
            // from parseSite, and target comes from the client entry, which is empty for bacon.
            if (!TextUtils.isEmpty(increaseViewKey)) {
                String url = "www.mediacategory.com/servlet/API/ver2.0/JSON/sNo/"
                        + parseSite
                        + "/VIEW";
                Utils.sendAdImpression(mContext, url, increaseViewKey, target, 1);
            }

            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main looper because it inflates views and loads images.
                    mTargetLayout.setVisibility(View.VISIBLE);

                    // An empty pcode selects the regular ad layout; any pcode selects the search
                    // layout with logo, product name and price.
                    if (TextUtils.isEmpty(pcode)) { // 일반
                        View.inflate(mContext, isFull ? R.layout.full_ending_ad_layout : R.layout.ending_ad_layout, mTargetLayout);
                        mContentIv = mTargetLayout.findViewById(R.id.t_img);

                        TextView titleTv = mTargetLayout.findViewById(R.id.t_title);
                        final TextView descTv = mTargetLayout.findViewById(R.id.t_desc);
                        // The full layout titles the ad with "pnm", while the windowed layout uses
                        // the site title worked out above.
                        titleTv.setText(isFull ? adData.optString("pnm") : title);

                        // "desc_web" is preferred; otherwise "site_desc1" is used, URL-decoded for
                        // bacon entries.
                        String descStr = adData.optString("desc_web");
                        if (TextUtils.isEmpty(descStr)) {
                            if (isBacon)
                                descStr = URLDecoder.decode(adData.optString("site_desc1"));// 바콘
                            else
                                descStr = adData.optString("site_desc1");
                        }
                        descTv.setText(descStr);

                        // Full mode checks four image fields and windowed mode five, matching the
                        // arrays below, so the loop stays inside each array.
                        final int LIST_COUNT = isFull ? 4 : 5;
                        final String[] imgList;
                        if (isFull) {
                            imgList = new String[]{
                                    adData.optString("mimg_850_800"),
                                    adData.optString("mimg_640_350"),
                                    adData.optString("mimg_300_250"),
                                    adData.optString("img")
                            };
                        } else {
                            imgList = new String[]{
                                    adData.optString("mimg_850_800"),
                                    adData.optString("mimg_300_250"),
                                    adData.optString("mimg_250_250"),
                                    adData.optString("mimg_640_350"),
                                    adData.optString("img")
                            };
                        }

                        // Takes the first field in priority order whose text after the last dot is
                        // jpg, png or gif. For example, ["", "a/b.png", ...] skips the empty first
                        // entry and loads a/b.png; if none match, no image is loaded.
                        for (int i = 0; i < LIST_COUNT; i++) {
                            // For an empty field, lastIndexOf returns -1 and substring(0) yields
                            // "", which fails the check, so missing sizes are skipped.
                            String ext = imgList[i].substring(imgList[i].lastIndexOf(".") + 1);

                            if (ext.equals("jpg")
                                    || ext.equals("png")
                                    || ext.equals("gif")) {

                                mImageModule.load(imgList[i])
                                        .fit()
                                        .centerCrop()
                                        .into(mContentIv);

                                // Stops after the first usable image, so only one load is started.
                                break;
                            }
                        }

                        // Only bacon entries show the shortcut checkbox panel; regular ads hide
                        // it.
                        if (isBacon) { // 바콘 일 경우에만 적용
                            LogPrint.d("bacon info : " + adData.toString());

                            (new Handler()).post(new Runnable() {
                                public void run() {
                                    // Posted once more so this runs after the ad layout inflated
                                    // above has been added.
                                    RelativeLayout baconBg = findViewById(R.id.bacon_bg);
                                    baconBg.setVisibility(View.VISIBLE);
                                    mCheckbox = findViewById(R.id.bacon_check);
                                    if (mCheckbox != null) {
                                        mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                            @Override
                                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                // The user's choice is saved so the next setBacon
                                                // call sees it, and it also updates mIsBacon at
                                                // once.
                                                SpManager.setBoolean(mContext, "Key.BACON_ENDING_CHECKABLE", isChecked);
                                                mIsBacon = isChecked;

                                                //사용자가 체크 해제한 시간
                                                SpManager.setString(mContext, "Key.BACON_CHECKABLE_DATE", DateManager.getDate());
                                            }
                                        });

                                        // Titles shorter than six characters are put into the
                                        // checkbox text; longer or missing titles use the generic
                                        // sentence.
                                        if (title != null && title.length() < 6) {
                                            mCheckbox.setText(title + " 의 바로가기를 설치합니다.");
                                        } else {
                                            mCheckbox.setText("해당 사이트의 바로가기를 설치합니다.");
                                        }
                                    }
                                }
                            });

                        } else {//일반팝업 체크박스 gone
                            // Hidden because a regular ad shown after a bacon one would otherwise
                            // keep the panel visible.
                            RelativeLayout baconBg = findViewById(R.id.bacon_bg);
                            baconBg.setVisibility(View.GONE);
                        }

                    } else { // search
                        //search 다른 팝업에서는 bacon 적용하지 않으므로 listener 연결 X
                        RelativeLayout baconBg = findViewById(R.id.bacon_bg);
                        // Null-checked here because the search branch does not assume the panel
                        // exists.
                        if (baconBg != null) {
                            baconBg.setVisibility(View.GONE);
                        }

                        View.inflate(mContext, isFull ? R.layout.full_ending_sr_layout : R.layout.ending_sr_layout, mTargetLayout);
                        ImageView logoIv = mTargetLayout.findViewById(R.id.t_logo);
                        mContentIv = mTargetLayout.findViewById(R.id.t_img);
                        TextView titleTv = mTargetLayout.findViewById(R.id.t_title);
                        TextView priceTv = mTargetLayout.findViewById(R.id.t_price);

                        // The logo is loaded only when "logo2" is present.
                        String logoUrl = adData.optString("logo2");

                        if (!TextUtils.isEmpty(logoUrl)) {
                            mImageModule.load(logoUrl)
                                    .into(logoIv);
                        }

                        String pnmStr = adData.optString("pnm");
                        String priceStr = adData.optString("price");
                        // Falls back to "site_desc1" when the product name is empty.
                        titleTv.setText(TextUtils.isEmpty(pnmStr) ? adData.optString("site_desc1") : pnmStr);
                        // The price is shown only when present, passed through
                        // CommonUtils.getCommaNumeric with the currency string appended.
                        if (!TextUtils.isEmpty(priceStr))
                            priceTv.setText(CommonUtils.getCommaNumeric(priceStr) + mContext.getResources().getString(R.string.fennera_won));

                        final String imageUrl = adData.optString("img");
                        if (!TextUtils.isEmpty(imageUrl)) {
                            // Cleared before the load starts so a previous display's success can't
                            // suppress the fallback below.
                            isImageLoad = false;
                            final Target responseCallback = new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                                    // Set first so the delayed fallback sees the image as
                                    // delivered.
                                    isImageLoad = true;

                                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentIv.getLayoutParams();
                                    // The image is made square: its width is the window width
                                    // (the screen's in FULL, whose window fills it) minus its side
                                    // margins, and its height equals that width. For example, a
                                    // 900 px window with 20 px margins gives 860 x 860.
                                    lp.width = (isFull ? mContext.getResources().getDisplayMetrics().widthPixels : getWindow().getAttributes().width) - lp.leftMargin - lp.rightMargin;
                                    // Height copies width, which keeps the image square.
                                    lp.height = lp.width;

                                    // The new size is applied before the bitmap is set, so it is
                                    // drawn at the square size.
                                    mContentIv.setLayoutParams(lp);

                                    mContentIv.setImageBitmap(bitmap);
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                    // If nothing has loaded 500 ms after the load starts, the
                                    // image is loaded straight into the view.
                                    new Handler().postDelayed(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Checks the flag when the timer fires, so a bitmap
                                                    // that arrived within 500 ms is not loaded a second
                                                    // time.
                                                    if (!isImageLoad) {
                                                        mImageModule.load(imageUrl)
                                                                .fit()
                                                                .centerInside()
                                                                .into(mContentIv);
                                                    }
                                                }
                                            }, 500);
                                }

                                @Override
                                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                    // On failure the same URL is requested again, fitted with
                                    // centerInside directly into the view.
                                    mImageModule.load(imageUrl)
                                            .fit()
                                            .centerInside()
                                            .into(mContentIv);
                                }
                            };

                            // Added before the request starts, so the target is held for the whole
                            // load.
                            mImageTargets.add(responseCallback);
                            mImageModule.load(imageUrl)
                                    .into(responseCallback);
                        }
                    }

                    // Looked up on the dialog, not in the ad container, and wired only when a link
                    // exists.
                    final ImageView fenneraMark = findViewById(R.id.fennera_mark);
                    if (fenneraMark != null && !TextUtils.isEmpty(fenneraInfo)) {
                        fenneraMark.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Utils.getBrowserPackageName(mContext, fenneraInfo, false);
                            }
                        });
                    }
                    // The whole ad area is one click target; each display sets a new listener with
                    // that ad's landing URL.
                    mTargetLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            LogPrint.d("landing url : " + landingUrl);
                            intent.setData(Uri.parse(landingUrl));

                            // The landing URL is handed to Utils.getBrowserPackageName, then
                            // ADCLICK is reported.
                            Utils.getBrowserPackageName(mContext, landingUrl, false);

                            if (mIEndingAdCallback != null) mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.ADCLICK);

                            // The shortcut request needs a bacon display, a checked box, and no
                            // earlier request in this display.
                            if (isBacon && mCheckbox != null && mCheckbox.isChecked() && !isbaconInstalled) {
                                // Set before posting so fast repeated clicks schedule only one
                                // request.
                                isbaconInstalled = true;
                                (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Read again when the 5000 ms delay ends; if the value was
                                        // removed meanwhile, no request is made.
                                        String bacon = SpManager.getString(mContext, "Key.FENNERA_MEDIA_BACON_S_VALUE");
                                        if (TextUtils.isEmpty(bacon))
                                            return;
                                        String url = "www.mediacategory.com/servlet/API/ver2.0/JSON/sNo/" + bacon + "/BACON";

                                        // Passes the bacon URL, the log endpoint, and the site
                                        // URL, user id and site code of the clicked entry to
                                        // Utils.getBaconInfo.
                                        Utils.getBaconInfo(mContext, url, Url.DOMAIN_PROTOCOL + "www.mediacategory.com/api/bacon/sdkLog/", site_url, user_id, siteCode);
                                    }
                                }, 5000);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Runs init and returns this for chaining; the layout may not be set yet if init is still
     * waiting for the SDK.
     */
    public EndingDialog build() {
        init();
        return this;
    }

    /**
     * Fires onClosed only if the dialog was showing, so closing a hidden dialog reports nothing.
     */
    public void close() {
        if (isShowing()) {
            dismiss();

            if (mIEndingAdCallback != null) {
                mIEndingAdCallback.onClosed();
            }
        }
    }

    /**
     * True when the bacon flag is on, cached ad data exists, or a mediation adapter is held; it
     * does not check the age of the cache or whether bacon entries exist.
     */
    public boolean isLoaded() {
        return ((mIsBacon) || !TextUtils.isEmpty(SpManager.getString(mContext, "Key.ENDING_CACHE_DATA")) || mEndingAdapter != null);
    }

    /**
     * Public preload entry: finds a unit id, retrying if needed, then runs the preload path.
     */
    public void loadAd() {
        // Retries wait count × 300 ms: 300, 600, up to 1800 ms for the sixth. The next call sees 6
        // > 5, resets the counter and reports "Empty UnitId", after about 6.3 s in total.
        if(mRetryCount.get() > 5){
            mRetryCount.getAndSet(0);

            if (mIEndingAdCallback != null) {
                mIEndingAdCallback.onLoadedAdInfo(false, "Empty UnitId");
            }

            return;
        }

        // A unit id set by setUnitId takes priority over the stored one.
        if(TextUtils.isEmpty(mEndingSiteCode)){
            mEndingSiteCode = SpManager.getString(getContext(), "Key.FENNERA_MEDIA_ENDING_S_VALUE");
        }

        // The counter increments before the delay is computed, so the first wait is 300 ms, not
        // zero.
        if(TextUtils.isEmpty(mEndingSiteCode)){
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            }, (mRetryCount.incrementAndGet() * 300));
        } else {
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Unit id found: the preload runs after a short 10 ms post instead of inline.
                    loadAd(true);
                }
            }, 10);
        }
    }

    /**
     * Tries sources in order: bacon entries, the cached response, then a network request.
     */
    protected void loadAd(final boolean isCache) {
        // isCache true is the preload path: it only checks that bacon entries exist and reports
        // the result. isCache false picks a random entry and displays it.
        if (mIsBacon && SpManager.getBoolean(mContext, "Key.BACON_ENDING_VISIBLE")) {
            // Bacon entries come from a stored list that Utils reads; this method does not fetch
            // them.
            String bacon = SpManager.getString(mContext, "Key.BACON_URL_LIST_DATA");

            if (isCache) {
                // At least one bacon entry counts as a loaded ad, and no network request is made.
                if (Utils.getBaconCount(bacon) >= 1) {
                    if (mIEndingAdCallback != null) {
                        mIEndingAdCallback.onLoadedAdInfo(true, "");
                    }
                    return;
                } else {//바콘 노출 조건인데 데이터가 없는 경우 바콘 노출 해제
                    // With no entries, both flags are turned off so later calls go straight to the
                    // cache and network steps.
                    mIsBacon = false;
                    SpManager.setBoolean(mContext, "Key.BACON_ENDING_VISIBLE", false);
                }
            } else {
                if (!TextUtils.isEmpty(bacon)) {
                    // Utils.getRandomBacon picks the entry; an empty result falls through to the
                    // cache and network steps.
                    String data = Utils.getRandomBacon(bacon);
                    if (!TextUtils.isEmpty(data)) {
                        // Cleared so a click on this new display may schedule its own shortcut
                        // request.
                        isbaconInstalled = false;
                        try {
                            updateUI(new JSONObject(data), true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                }
            }
        }

        // 캐시 데이터는 1시간 후 만료
        if ((System.currentTimeMillis() > (SpManager.getLong(mContext, "Key.ENDING_CACHE_DATA_TIME") + 3600000L))) {
            // The cache is cleared once more than 3600000 ms (one hour) have passed since it was
            // stored; data saved at time t is still used at t + 3600000 and cleared after that.
            SpManager.setString(mContext, "Key.ENDING_CACHE_DATA", "");
        }

        // Stored by an earlier preload or mediation result and shared with show().
        String data = SpManager.getString(mContext, "Key.ENDING_CACHE_DATA");
        if (!TextUtils.isEmpty(data)) {

           // On preload, existing cache already counts as loaded, so success is reported without a
           // request.
           if (isCache) {
                if (mIEndingAdCallback != null) mIEndingAdCallback.onLoadedAdInfo(true, "");
                dismiss();
            } else {
                try {
                    updateUI(new JSONObject(data), false);
                    // Cleared after display, so each cached response is shown at most once.
                    SpManager.setString(mContext, "Key.ENDING_CACHE_DATA", "");
                } catch (JSONException e) {
                    e.toString();
                }
            }
            return;
        }

        // Offline: with a callback only the error is reported; without one the dialog is
        // dismissed, and on the display path the Activity is finished too.
        if (!Utils.isConnectNetwork(mContext)) {
            if (mIEndingAdCallback != null) {
                mIEndingAdCallback.onLoadedAdInfo(false, "noConnectNetwork");
                dismiss();
            } else {
                dismiss();
                // The cast requires mContext to be an Activity on this path.
                if (!isCache) {
                    ((Activity) mContext).finish();
                }
            }
            return;
        }

        // The unit id goes in as "s" on top of the default parameters.
        Map<String, String> param = CommonUtils.getDefaultParams(mContext);

        param.put("s", mEndingSiteCode);
        // The result arrives in this callback; display, mediation and cache handling all branch
        // from it.
        CommonUtils.getFenneraAdData(mContext, mEndingSiteCode, param, false, mImageLimit, false, new iFenneraCommonAdCallback() {
            @Override
            public void onLoadedFenneraAdData(boolean success, JSONObject jContent, String message) {
                if (success) {
                    // On the display path the response is drawn at once and not cached; the return
                    // also skips the dismiss at the end.
                    if (!isCache) {
                        updateUI(jContent, false);
                        return;
                    } else {
                        // With mediation on, the response goes to MediationManager, and its
                        // callbacks below decide between cached data and an adapter.
                        if (Key.isMediation) {
                            if (mMediationManager == null) {
                                mMediationManager = new MediationManager(mContext, jContent, "ENDING");

                                // Maps mediation events onto ending key codes: close becomes
                                // CANCEL, finish becomes CLOSE, cancel becomes BACKKEY_CLOSE,
                                // click becomes ADCLICK.
                                mMediationCallback = new iFenneraMediationCallback() {
                                    @Override
                                    public void onAdClosed() {
                                        if (mIEndingAdCallback != null) mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.CANCEL);

                                    }

                                    @Override
                                    public void onAdFailedToLoad(String reason) {
                                        if (mIEndingAdCallback != null) {
                                            mIEndingAdCallback.onLoadedAdInfo(false, "No fill");
                                        }
                                        mEndingAdapter = null;
                                    }

                                    @Override
                                    public void onAdImpression() {

                                    }

                                    @Override
                                    public void onAppFinish() {
                                        if (mIEndingAdCallback != null) mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.CLOSE);
                                    }


                                    @Override
                                    public void onAdCancel() {
                                        if (mIEndingAdCallback != null) mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.BACKKEY_CLOSE);
                                    }

                                    @Override
                                    public void onAdClicked() {
                                        if (mIEndingAdCallback != null) mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.ADCLICK);
                                    }

                                    @Override
                                    public void onLoadedAdData(String data, AdapterObject object) {
                                       // Data delivered by mediation is checked for an empty
                                       // client length before it is cached.
                                       if (TextUtils.isEmpty(data)) {
                                            if (mIEndingAdCallback != null) {
                                                mIEndingAdCallback.onLoadedAdInfo(false, "No fill");
                                            }
                                        } else {
                                            try{
                                                JSONObject jsonObject = new JSONObject(data);
                                                JSONObject adInfo = jsonObject.getJSONArray("client").getJSONObject(0);
                                                // optInt returns 0 for a missing "length", so a
                                                // missing field also counts as no fill.
                                                if(adInfo.optInt("length") == 0){
                                                    if (mIEndingAdCallback != null) {
                                                        mIEndingAdCallback.onLoadedAdInfo(false, "No fill");
                                                    }
                                                    return;
                                                }
                                            }catch (Exception e){
                                               e.printStackTrace();
                                            }

                                           // Stored with a fresh timestamp, so the one-hour expiry
                                           // counts from this moment.
                                           SpManager.setString(mContext, "Key.ENDING_CACHE_DATA", data);
                                           SpManager.setLong(mContext, "Key.ENDING_CACHE_DATA_TIME", System.currentTimeMillis());
                                            // Cleared so show() draws the cached data instead of
                                            // delegating to an earlier adapter.
                                            mEndingAdapter = null;
                                            if (mIEndingAdCallback != null) {
                                                mIEndingAdCallback.onLoadedAdInfo(true, "");
                                            }
                                        }
                                    }

                                    @Override
                                    public void onAdAdapter(AdapterObject adapter) {
                                        // Cache cleared because the adapter now owns the ad;
                                        // show() delegates to it.
                                        SpManager.setString(mContext, "Key.ENDING_CACHE_DATA", "");
                                        mEndingAdapter = adapter;

                                        if (mIEndingAdCallback != null) {
                                            mIEndingAdCallback.onLoadedAdInfo(true, "");
                                        }
                                    }

                                };
                            } else {
                                // Reuses the existing manager and its callback, updating it with
                                // the new response.
                                mMediationManager.init(jContent);
                            }

                            // Runs for both a new and a reused manager.
                            mMediationManager.LoadMediation(mMediationCallback);
                        } else {
                            // length() counts the response's top-level keys, so an empty object is
                            // reported as no fill.
                            if (jContent.length() == 0) {
                                if (mIEndingAdCallback != null) {
                                    mIEndingAdCallback.onLoadedAdInfo(false, "No fill");
                                }
                            } else {
                                // Stored as text, which show() or a later display-path call parses
                                // again with new JSONObject.
                                SpManager.setString(mContext, "Key.ENDING_CACHE_DATA", jContent.toString());
                                SpManager.setLong(mContext, "Key.ENDING_CACHE_DATA_TIME", System.currentTimeMillis());

                                mEndingAdapter = null;

                                if (mIEndingAdCallback != null) {
                                    mIEndingAdCallback.onLoadedAdInfo(true, "");
                                }
                            }
                        }
                    }
                } else {
                    // Failure goes to the callback when one exists; otherwise the dialog is
                    // dismissed and, on the display path, the Activity is finished.
                    if (mIEndingAdCallback != null)
                        mIEndingAdCallback.onLoadedAdInfo(false, message);
                    else {
                        dismiss();
                        if (!isCache) {
                            ((Activity) mContext).finish();
                        }
                        return;
                    }
                }
                // Reached after every preload outcome and after reported failures, so the dialog
                // isn't left open once loading ends.
                dismiss();
            }
        });
    }

    /**
     * Back press always dismisses, then reports CANCEL and onClosed.
     */
    @Override
    public void onBackPressed() {
        dismiss();

        if (mIEndingAdCallback != null) {
            mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.CANCEL);
            mIEndingAdCallback.onClosed();
        }
    }

    @Override
    public void onClick(View view) {
        // The ok button reports CLOSE; with no callback it finishes the Activity instead.
        if (view.getId() == R.id.okBtn) {
            dismiss();

            if (mIEndingAdCallback != null) {
                mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.CLOSE);
                mIEndingAdCallback.onClosed();
            } else {
                ((Activity) mContext).finish();
            }

        } else if (view.getId() == R.id.closeBtn) {
            dismiss();

            if (mIEndingAdCallback != null) {
                mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.CANCEL);
                mIEndingAdCallback.onClosed();
                // The close button also empties the ad container, but only when a callback is set.
                mTargetLayout.removeAllViews();//광고삭제
            }

        } else if (view.getId() == R.id.btn_layout) {
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 200);

            // The full layout's button delays dismissal by 200 ms while the callbacks fire
            // immediately; without a callback it dismisses at once and finishes the Activity.
            if (mIEndingAdCallback != null) {
                mIEndingAdCallback.onClickEvent(Key.ENDING_KEYCODE.CLOSE);
                mIEndingAdCallback.onClosed();
            } else {
                dismiss();
                ((Activity) mContext).finish();
            }
        }
    }

    /**
     * Replaces any callback passed to the constructor; later reports go to the new one.
     */
    public void setAdListener(iFenneraEndingPopupCallback callback) {
        mIEndingAdCallback = callback;
    }

    /**
     * Stored and passed to the ad request, so it must be set before loadAd.
     */
    public EndingDialog setImageSizeLimit(int size) {
        mImageLimit = size;

        return this;
    }

    /**
     * FULL only sets isFull and SHORTCUT only writes the stored type; other types change nothing,
     * so a SHORTCUT stored earlier stays in effect.
     */
    public EndingDialog setType(Key.ENDING_TYPE type) {
        if (type == Key.ENDING_TYPE.FULL)
            isFull = true;
        else if (type == Key.ENDING_TYPE.SHORTCUT)
            SpManager.setString(mContext, "Key.ENDING_POPUP_TYPE", type.toString());

        return this;
    }

    /**
     * Set before loadAd so the stored unit id is not consulted.
     */
    public EndingDialog setUnitId(String unitId) {
        mEndingSiteCode = unitId;

        return this;
    }

    /**
     * Display entry: delegates to a held adapter, draws a bacon entry, or draws the cached
     * response; otherwise it reports that nothing was loaded.
     */
    @Override
    public void show() {
        // Adapters not named fennera render their own ad. Everything else is drawn by this dialog.
        if (mEndingAdapter != null && !mEndingAdapter.getName().contains("fennera")) {
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEndingAdapter.show();
                }
            }, 10);
        } else {
            // Whether back and outside touches cancel the dialog is read from preferences on each
            // show.
            final boolean isCancelable = SpManager.getBoolean(mContext, "Key.ENDING_POPUP_CANCELABLE");
            setCancelable(isCancelable);

            // Same bacon test as loadAd, so a bacon preload and the following show agree on the
            // source.
            if (mIsBacon && SpManager.getBoolean(mContext, "Key.BACON_ENDING_VISIBLE")) {
                String bacon = SpManager.getString(mContext, "Key.BACON_URL_LIST_DATA");

                String data = "";

                // Without a stored bacon list, show reports the load-first error instead of
                // falling back to the cache.
                if (!TextUtils.isEmpty(bacon)) {
                    data = Utils.getRandomBacon(bacon);
                } else {
                    if (mIEndingAdCallback != null)
                        mIEndingAdCallback.onLoadedAdInfo(false, "Empty Ad data.. please load() first");
                    return;
                }

                if (!TextUtils.isEmpty(data)) {
                    isbaconInstalled = false;
                    try {
                        updateUI(new JSONObject(data), true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Returns even when no entry was drawn, so the cache is not consulted on a bacon
                // display.
                return;

            }

            // Captured into a final local before posting, because the preference is cleared inside
            // the runnable.
            final String cacheData = SpManager.getString(mContext, "Key.ENDING_CACHE_DATA");
            if (!TextUtils.isEmpty(cacheData)) {
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Cleared before parsing, so a bad cached string is dropped and not
                            // retried on the next show.
                            SpManager.setString(mContext, "Key.ENDING_CACHE_DATA", "");
                            updateUI(new JSONObject(cacheData), false);
                        } catch (JSONException e) {
                            e.toString();
                        }
                    }
                });
            } else if (mIEndingAdCallback != null) {
                // Reached when nothing is cached and no adapter is held, for example when show is
                // called before a successful loadAd.
                mIEndingAdCallback.onLoadedAdInfo(false, "Empty Ad data.. please load() first");
            }
        }
    }
}
