/*
 * A FrameLayout that runs a native-ad waterfall. load() first gets the advertising ID, then
 * fetches a JSON config for the zone. The config's entries are filtered, sorted and tried one at a
 * time through per-network adapters. Adapters report back through loadSuccess, loadFailed,
 * loadBiddingFailed and onClicked, which log each event and forward it to the NativeListener;
 * nFailCount is the shared index into adList. When the fetch fails, no entry qualifies or every
 * entry fails, a house ad is shown if a house main image is set, and onFailedAd is sent otherwise.
 * setAdInfo must come before load, setNativeAdContainer before registerViewForInteraction, and
 * onPause tears down adapters that onResume later reloads.
 */
package com.prilatec.sdk.nativead;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.ARPMLabel;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.DeviceInfo;
import com.prilatec.sdk.userinfo.consent.ConsentUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class BaseNativeAd extends FrameLayout {
    /**
     * Device data gathered in initUI; its country, upper-cased, becomes part of the request URL
     * built in AdidTask.
     */
    private DeviceInfo info;

    /**
     * Adapters are created on demand in callAdNetwork and are destroyed and nulled in onPause.
     */
    private NativeCauly AdNetworkCauly = null;
    private NativeFacebook AdNetworkFacebook = null;
    private NativeGoogleAdmob AdNetworkAdMob = null;
    private NativeGoogleAdManager AdNetworkAdManager = null;
    private NativeMoPub AdMoPub = null;
    /**
     * Set only by the Activity constructors, so getCurrentActivity returns null for a view built
     * with either Context constructor.
     */
    private Activity mActivity;
    private Application mApplication;
    /**
     * Parsed from each fetched response and handed to every adapter call.
     */
    protected ARPMEntry labelInfo;

    /**
     * Replaced by each successful fetch; nFailCount indexes into it and adinfo holds the entry
     * currently being tried.
     */
    protected List<AdEntry> adList;
    protected AdEntry adinfo;
    protected AdOption adOpt;
    /**
     * Despite the name, this is the index of the entry to try next, not only a count of failures;
     * AdidTask, loadSuccess and an exhausted waterfall all reset it to 0.
     */
    private int nFailCount = 0;
    private NativeListener NativeListener = null;

    /**
     * Copied from adinfo in setAdInfo; an empty value keeps every eligible entry, otherwise it is
     * parsed as a number and matched against each entry's order.
     */
    protected String directNo;
    NativeAdViewTask mNativeAdViewTask;
    /**
     * Layout and view IDs recorded by registerViewForInteraction; of the adapters, only MoPub is
     * given these IDs (with rLayout) instead of view objects.
     */
    private int rLayout, mTitleID, mTextID, mIconID, mActionID, mChoiceContainerID, mPrivacyIconID, mContentImageID;

    private CustomNativeIconView mIconView;
    private ImageView mIconViewCommon;

    private CustomNativeAdLayout mLayout;
    private CustomNativeImageView mMainImage;
    private View mInnerLayout;
    private TextView mTitleView;
    private TextView mBodyView;
    private Button mAdCallToAction;
    private ViewGroup mAdChoicesContainer;
    /**
     * House fields are set by the app and read only by loadHouseAd; a nonzero iHouseMainImage is
     * the single switch that enables the house fallback in every failure path.
     */
    private String sHouseTitleText;
    private String sHouseBodyText;
    private int iHouseIconImage;
    private int iHouseMainImage;
    private String sHouseButtonText;
    public ARPMLabel mArpmLabel;

    public BaseNativeAd(Activity activity){
        super(activity);
        this.adOpt = new AdOption();
        mActivity = activity;
        mApplication = activity.getApplication();
        initUI();
    }

    public BaseNativeAd(Activity activity, AttributeSet attrs){
        super(activity, attrs);
        this.adOpt = new AdOption();

        mActivity = activity;
        mApplication = activity.getApplication();
        initUI();
    }
    /**
     * Unlike the Activity constructors, this one sets neither mActivity nor mApplication.
     */
    @Deprecated
    public BaseNativeAd(Context context) {
        super(context);
        this.adOpt = new AdOption();
        initUI();
    }
    @Deprecated
    public BaseNativeAd(Context context, AttributeSet attrs){
        super(context, attrs);
        this.adOpt = new AdOption();

        mApplication = (Application) context.getApplicationContext();
        initUI();
    }

    /**
     * Must run before load: AdidTask writes the ADID into adinfo and NativeAdViewTask reads
     * directNo, and both fields stay null until this is called.
     */
    public void setAdInfo(String zoneID){
        this.adinfo = new AdEntry(zoneID);
        this.directNo = this.adinfo.getDirectNo();
    }

    /**
     * Options land in adOpt, which callAdNetwork passes only to the AdMob adapter.
     */
    public void setMute(boolean value){
        this.adOpt.setMute(value);
    }

    public void setChildDirected(boolean value){
        this.adOpt.setChildDirected(value);
    }

    /**
     * Any exception here is logged and swallowed, which can leave info null for the later URL
     * build.
     */
    protected void initUI(){
        try {
            info = new DeviceInfo(getContext());
            info.getDeviceInfo();
            ARPMLabel.AdidTask adidTask = new ARPMLabel.AdidTask(this);
            adidTask.execute();

            this.removeAllViews();
        } catch (Exception e) {
            LogUtil.write_Log("","Bidmad BaseNativeAd initUI error : " + e.toString());
        }
    }

    /**
     * The layout is inflated without a parent, so it is not attached here; loadHouseAd adds it to
     * the container's default layout. This must precede registerViewForInteraction, whose lookups
     * run against mInnerLayout.
     */
    public void setNativeAdContainer(CustomNativeAdLayout layout, int rLayout){
        mLayout = layout;
        this.rLayout = rLayout;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        mInnerLayout = inflater.inflate(rLayout, null);

    }

    /**
     * The view found by contentImage becomes the main image, while the mainImage ID is what gets
     * stored as the content image ID. The icon ID stored is commonIcon's, not iconLayout's. An ID
     * absent from the layout yields a null view, which loadHouseAd skips.
     */
    public void registerViewForInteraction(int mainImage, int contentImage, int commonIcon, int iconLayout, int textLayout, int titleLayout, int actionLayout, int choiceLayout, int privacyIconLayout) {
        CustomNativeImageView CustomNativeImageView = mInnerLayout.findViewById(contentImage);
        ImageView nativeIcon = mInnerLayout.findViewById(commonIcon);
        CustomNativeIconView nativeIconView = mInnerLayout.findViewById(iconLayout);
        TextView nativeBody = mInnerLayout.findViewById(textLayout);
        TextView nativeTitle = mInnerLayout.findViewById(titleLayout);
        Button nativeAction = mInnerLayout.findViewById(actionLayout);
        ViewGroup adChoicesContainer = mInnerLayout.findViewById(choiceLayout);
        this.setMainImage(CustomNativeImageView);
        this.setBodyText(nativeBody);
        this.setTitleText(nativeTitle);
        this.setCommonIconImage(nativeIcon);
        this.setIconImage(nativeIconView);
        this.setAdCallToAction(nativeAction);
        this.setAdChoicesContainer(adChoicesContainer);

        this.setContentImageID(mainImage);
        this.setTitleID(titleLayout);
        this.setTextID(textLayout);
        this.setIconID(commonIcon);
        this.setActionID(actionLayout);
        this.setAdChoicesContainerID(choiceLayout);
        this.setPrivacyIconID(privacyIconLayout);
    }

    private void setContentImageID(int mContentImageID){
        this.mContentImageID=mContentImageID;
    }
    private void setTitleID(int mTitleID){
        this.mTitleID=mTitleID;
    }

    private void setTextID(int mTextID){
        this.mTextID=mTextID;
    }

    private void setIconID(int mIconID){
        this.mIconID=mIconID;
    }

    private void setActionID(int mActionID){
        this.mActionID=mActionID;
    }

    private void setAdChoicesContainerID(int mChoiceContainerID){
        this.mChoiceContainerID=mChoiceContainerID;
    }

    private void setPrivacyIconID(int mPrivacyIconID){ this.mPrivacyIconID=mPrivacyIconID; }

    /**
     * These ID getters are read only by the MoPub branch of callAdNetwork.
     */
    private int getmContentImageID() {
        return mContentImageID;
    }

    private int getmTitleID() {
        return mTitleID;
    }

    private int getmTextID() {
        return mTextID;
    }

    private int getmIconID() {
        return mIconID;
    }

    private int getmActionID() {
        return mActionID;
    }

    private int getmChoiceContainerID() {
        return mChoiceContainerID;
    }

    private int getmPrivacyIconID() {
        return mPrivacyIconID;
    }

    protected View getNativeAdInnerContainer() {
        return mInnerLayout;
    }

    protected CustomNativeAdLayout getNativeAdContainer() {
        return mLayout;
    }

    private int getRLayout() {
        return rLayout;
    }

    private void setCommonIconImage(ImageView mIconViewCommon) {
        this.mIconViewCommon = mIconViewCommon;
    }
    protected void setIconImage(CustomNativeIconView mIconView) {
        this.mIconView = mIconView;
    }

    private ImageView getCommonIconImage(){
        return  mIconViewCommon;
    }
    protected CustomNativeIconView getIconImage() {
        return mIconView;
    }

    protected void setTitleText(TextView mTitleView) {
        this.mTitleView = mTitleView;
    }

    protected TextView getTitleText() {
        return mTitleView;
    }

    protected void setBodyText(TextView mBodyView) {
        this.mBodyView = mBodyView;
    }

    protected TextView getBodyText() {
        return mBodyView;
    }

    private void setMainImage(CustomNativeImageView mMainImage) {
        this.mMainImage = mMainImage;
    }

    private CustomNativeImageView getMainImage() {
        return mMainImage;
    }

    protected void setAdChoicesContainer(ViewGroup adChoicesContainer) {
        this.mAdChoicesContainer = adChoicesContainer;
    }

    protected ViewGroup getAdChoicesContainer() {
        return mAdChoicesContainer;
    }

    protected void setAdCallToAction(Button mAdCallToAction) {
        this.mAdCallToAction = mAdCallToAction;
    }

    protected Button getAdCallToAction() {
        return mAdCallToAction;
    }

    public void setHouseTitleText(String sText) {
        this.sHouseTitleText = sText;
    }

    public String getHouseTitleText() {
        return sHouseTitleText;
    }

    public void setHouseBodyText(String sText) {
        this.sHouseBodyText = sText;
    }

    public String getHouseBodyText() {
        return sHouseBodyText;
    }

    public void setHouseIconImage(int iImage) {
        this.iHouseIconImage = iImage;
    }

    public int getHouseIconImage() {
        return iHouseIconImage;
    }

    public void setHouseMainImage(int iImage) {
        this.iHouseMainImage = iImage;
    }

    public int getHouseMainImage() {
        return iHouseMainImage;
    }

    public void setHouseAdCallToActionText(String sText) {
        this.sHouseButtonText = sText;
    }

    public String getHouseAdCallToActionText() {
        return sHouseButtonText;
    }

    /**
     * The app's layout is hung into the container's default layout, as the networks hang it into
     * theirs. Each house field is applied only when both the target view and its value are set.
     * The icon and main image use their resource IDs even when those are 0.
     */
    public void loadHouseAd() {
        LogUtil.write_Log("","loadHouseAd : " + getHouseTitleText());

        if ( getNativeAdContainer() != null ){
            getNativeAdContainer().init(ADS.AD_HOUSE);
            getNativeAdContainer().getDefaultLayout().addView(getNativeAdInnerContainer());
        }

        if ( getTitleText() != null && getHouseTitleText() != null)
            getTitleText().setText(getHouseTitleText());

        if ( getBodyText() != null && getHouseBodyText() != null)
            getBodyText().setText(getHouseBodyText());

        if ( getIconImage() != null ){
            getIconImage().init(ADS.AD_HOUSE);
            getIconImage().getIconView().setImageResource(getHouseIconImage());
        }

        if ( getMainImage() != null ){
            getMainImage().init(ADS.AD_HOUSE);
            getMainImage().getImageView().setImageResource(getHouseMainImage());
        }

        LogUtil.write_Log("","getAdCallToAction() : " + getAdCallToAction());

        if ( getAdCallToAction() != null){
            getAdCallToAction().setText(getHouseAdCallToActionText());
            getAdCallToAction().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns at once; the ADID lookup and the config fetch run as two chained AsyncTasks, and
     * each call replaces adList with a fresh list.
     */
    public void load() {
        AdidTask adidTask = new AdidTask(this);
        adidTask.execute();
    }

    public void setNativeAdListener(NativeListener l) {
        this.NativeListener = l;
    }

    private class AdidTask extends AsyncTask<Void, Void, String> {
        final Object layout;

        public AdidTask(Object object) {
            this.layout = object;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Starts empty so that a failed lookup still lets the fetch go ahead, just with an
            // empty adid.
            String adid = "";
            try {
                adid = Common.getADID(getContext());
            } catch (Exception e) {
                LogUtil.write_Log("", "ARPMLabel Adid Check Fail : " + e.getMessage());
            }
            return adid;
        }
        @Override
        protected void onPostExecute(String adid) {
            // Resetting the index means the new list is tried from its first entry; the task is
            // kept in mNativeAdViewTask so onPause can cancel it and onResume can inspect it.
            adinfo.setAdid(adid);
            nFailCount = 0;

            mNativeAdViewTask = new NativeAdViewTask(ConnectionUtil.makeUrl(adinfo, info.getCountry().toUpperCase()), getContext(), adinfo);
            mNativeAdViewTask.execute();
        }
    }

    private class NativeAdViewTask extends AsyncTask<Void, Void, List<AdEntry>> {
        private Context mContext;
        private String _url;
        private boolean isHouseAd = false;
        private String _zoneid = "";
        private String _realzoneid = "";
        private String _adid = "";

        /**
         * Key names read from each entry of the "ads" object.
         */
        static final String ADCODE = "adcode";
        static final String PUBID = "pubid";
        static final String PASSBACK = "passback";
        static final String ADTYPE = "adtype";
        static final String ADVIDX = "advidx";
        static final String AREAIDX = "areaidx";
        static final String ADWEIGHT = "adweight";
        static final String ORDER = "order";
        static final String WIDTH = "width";
        static final String HEIGHT = "height";
        static final String PRICE = "adv_price";


        public NativeAdViewTask(String url, Context c, AdEntry adInfo) {
            _url = url;
            mContext = c;
            // Zone and adid are captured at construction, and every parsed entry is stamped with
            // these rather than with values from the response.
            _zoneid = adInfo.getZoneid();
            _adid = adInfo.getAdid();
        }

        @Override
        protected List<AdEntry> doInBackground(Void... params) {
            List<AdEntry> adEntryList = new ArrayList<AdEntry>();

            try {
                JSONObject json = ConnectionUtil.getJSONFromUrl(_url);
                LogUtil.write_Log("","AD_URL : " + _url);

                // cancel only flags the task, so this method keeps running; for a null response
                // the next line throws, and the catch sets the same flags. Because the task is
                // cancelled, onCancelled runs instead of onPostExecute.
                if ( json == null ){
                    isHouseAd = true;
                    this.cancel(true);
                }

                String resultStr = json.getString("command");

                // A non-ok command takes the house-ad path, yet parsing below still runs; its
                // result is dropped, since a cancelled task goes to onCancelled.
                if ( !resultStr.equals("ok") ){
                    isHouseAd = true;
                    this.cancel(true);
                }

                // Both label fields are replaced from this background thread on every fetch and
                // are then passed to whichever adapter runs next.
                mArpmLabel = new ARPMLabel();
                labelInfo = mArpmLabel.labelInfoParsing(json);

                //Ad List를 JSONObject로 변환
                JSONObject ads = json.getJSONObject("ads");
                String uuid = UUID.randomUUID().toString(); // 전체에 같은 값

                // The first pass must finish before entries are built, since each entry gets
                // _realzoneid. It takes the areaidx of the entry whose order is 1; if several have
                // order 1, the last in key order wins, and if none do it stays empty.
                Iterator<String> iterator = ads.keys();
                while(iterator.hasNext()){
                    String key = iterator.next();
                    JSONObject obj = ads.getJSONObject(key);

                    if (obj.has(AREAIDX) && obj.has(ORDER)) {
                        if (obj.getInt(ORDER) == 1) {
                            _realzoneid = obj.getString(AREAIDX);
                        }
                    }
                }

                iterator = ads.keys();
                while(iterator.hasNext()){
                    String key = iterator.next();
                    JSONObject obj = ads.getJSONObject(key);

                    // A missing field becomes "" (or 0 for order). These locals shadow the key
                    // constants, so this.X is needed to reach the key names.
                    String ADCODE = obj.has(this.ADCODE) ? obj.getString(this.ADCODE) : "";
                    String PUBID = obj.has(this.PUBID) ? obj.getString(this.PUBID) : "";
                    String PASSBACK = obj.has(this.PASSBACK) ? obj.getString(this.PASSBACK) : "";
                    String ADTYPE = obj.has(this.ADTYPE) ? obj.getString(this.ADTYPE) : "";
                    String ADVIDX = obj.has(this.ADVIDX) ? obj.getString(this.ADVIDX) : "";
                    String AREAIDX = obj.has(this.AREAIDX) ? obj.getString(this.AREAIDX) : "";
                    String ADWEIGHT = obj.has(this.ADWEIGHT) ? obj.getString(this.ADWEIGHT) : "";
                    int ORDER = obj.has(this.ORDER) ? obj.getInt(this.ORDER) : 0;
                    String WIDTH = obj.has(this.WIDTH) ? obj.getString(this.WIDTH) : "";
                    String HEIGHT = obj.has(this.HEIGHT) ? obj.getString(this.HEIGHT) : "";
                    String USDPRICE = obj.has(this.PRICE) ? obj.getString(this.PRICE) : "";

                    AdEntry adEntry = new AdEntry("");
                    adEntry.setAdid(_adid);
                    adEntry.setZoneid(_zoneid);
                    adEntry.setUuid(uuid);
                    adEntry.setWidth(WIDTH);
                    adEntry.setHeight(HEIGHT);
                    adEntry.setAdcode(ADCODE);
                    adEntry.setPubid(PUBID);
                    adEntry.setAdtype(ADTYPE);
                    adEntry.setAdvidx(ADVIDX);
                    adEntry.setAreaidx(AREAIDX);
                    adEntry.setOrder(ORDER);
                    adEntry.setPrice(USDPRICE);
                    adEntry.setRealzoneid(_realzoneid);

                    //광고여부 판단
                    int adtype = 0;
                    // Same mapping as in callAdNetwork. Any other type stays 0 and is dropped by
                    // the next check, so callAdNetwork's default branch never sees a fetched
                    // entry.
                    switch (ADTYPE){
                        case ADS.AD_CAULY:
                            adtype = 1;
                            break;
                        case ADS.AD_FACEBOOK:
                            adtype = 2;
                            break;
                        case ADS.AD_GOOGLE_ADMOB:
                            adtype = 3;
                            break;
                        case ADS.AD_GOOGLE_ADMANAGER:
                            adtype = 4;
                            break;
                        case ADS.AD_MOPUB:
                            adtype = 5;
                            break;
                        default:
                            adtype = 0;
                            break;
                    }

                    // An entry is kept only if its network is known, ConsentUtil supports that
                    // type, and directNo is empty or equals its order. Example: with directNo "2"
                    // and entries of order 1, 2 and 3, only the order-2 entry is kept. A
                    // non-numeric directNo throws and sends the whole fetch to the house-ad path.
                    if (adtype == 1 || adtype == 2 || adtype == 3 || adtype == 4 || adtype == 5){
                        if(ConsentUtil.checkSupport(mContext, ADTYPE)) {
                            if (!directNo.equals("")){
                                if(adEntry.getOrder() == Integer.parseInt(directNo)){
                                    adEntryList.add(adEntry);
                                }
                            }else{
                                adEntryList.add(adEntry);
                            }
                        }
                    }
                }

                // Covers a response with no entries as well as one where every entry was filtered
                // out.
                if (adEntryList.size() < 1) {
                    LogUtil.write_Log("","adList null");
                    isHouseAd = true;
                    this.cancel(true);
                }
            } catch (Exception e) {
                isHouseAd = true;
                this.cancel(true);
            }

            // Sorting runs even after a cancel, but a cancelled task's list is never delivered.
            Collections.sort(adEntryList, new AdEntry.CompareOrderAsc());
            for (AdEntry entry : adEntryList) {
                LogUtil.write_Log("","BaseAdView log : " + entry.toString());
            }
            return adEntryList;
        }

        @Override
        protected void onPostExecute(List<AdEntry> adEntryList) {
            super.onPostExecute(adEntryList);

            try {
                adList = adEntryList;

                // nFailCount is the index of the entry to try; AdidTask resets it before every
                // fetch, so a fresh list starts at index 0.
                adinfo = adList.get(nFailCount);

                // Clears whatever a previous ad left before the first adapter request.
                removeAllViews();
                String adType = adinfo.getAdtype();
                callAdNetwork(adType);
             } catch (Exception e) {
                LogUtil.write_Log("","AsyncTask onPostExecute Error");
                e.printStackTrace();
            }

        }

        @Override
        protected void onCancelled() {
            // isHouseAd stays false when the cancel came from onPause, so a paused fetch ends
            // without any listener callback.
            if (isHouseAd){
                try {
                    LogUtil.write_Log("","Fail Load AD");
                    // Same fallback rule as loadFailed: a house ad is shown only when the house
                    // main image resource is nonzero. An exception from loadHouseAd is printed and
                    // swallowed, so the listener then hears nothing.
                    if (getHouseMainImage() != 0) {
                        LogUtil.write_Log("","Fail Load AD loadHouseAd");
                        loadHouseAd();
                        LogUtil.write_Log("","Fail Load AD loadHouseAd Success");
                        if (NativeListener != null) {
                            NativeListener.onSuccessAd();
                            NativeListener.onSuccessHouseAd();
                        }
                    } else {
                        if (NativeListener != null) {
                            NativeListener.onFailedAd();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called by an adapter once an entry loads; it resets the index and logs the load against the
     * winning adinfo.
     */
    protected void loadSuccess() {
        nFailCount = 0;
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_NATIVE.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), adinfo);

        if ( NativeListener != null) {
            NativeListener.onSuccessAd();
        }
    }

    protected void loadClose(){}
    /**
     * Advances to the next entry and logs the failure with value as the log type. Example: with 3
     * entries, failures at index 0 and 1 move on to index 2; a third failure makes nFailCount 3,
     * which equals the size, so the fallback runs and the index resets to 0.
     */
    protected void loadFailed(String value) {
        nFailCount++;
        removeAllViews();
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_NATIVE.getName(), value, adinfo);

        if (nFailCount < adList.size()) {
            adinfo = adList.get(nFailCount);
            callAdNetwork(adinfo.getAdtype());
        } else {
            // Logged once, when the list is exhausted, against the last entry tried.
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_NATIVE.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), adinfo);
            if (getHouseMainImage() != 0) {
                loadHouseAd();
                if ( NativeListener != null) {
                    // The house impression is logged only when a listener is set.
                    ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_NATIVE.getName(), ADS.LOGTYPE.TYPE_HOUSE.getName(), adinfo);
                    NativeListener.onSuccessAd();
                    NativeListener.onSuccessHouseAd();
                }
            } else {
                if ( NativeListener != null) {
                    NativeListener.onFailedAd();
                }
            }

            nFailCount = 0;
        }
    }

    /**
     * The click is attributed to adinfo, the entry that last made a request.
     */
    protected void onClicked(String value) {
        LogUtil.write_Log("","onClicked(String" + value + " )");
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_NATIVE.getName(), ADS.LOGTYPE.TYPE_CLICK.getName(), adinfo);
        if (NativeListener != null) {
            NativeListener.onClickedAd();
            LogUtil.write_Log(value ,value + " - onClicked() : ");
        }
    }

    /**
     * Unlike loadFailed, this sends no failure log and requests the entry at the current index
     * before incrementing. Example: with nFailCount 0 and 2 entries, the first call requests entry
     * 0 and sets the index to 1, the second requests entry 1 and sets it to 2, and the third falls
     * back.
     */
    protected void loadBiddingFailed(String value) {

        removeAllViews();


        if (nFailCount < adList.size()) {
            adinfo = adList.get(nFailCount);
            callAdNetwork(adinfo.getAdtype());
            nFailCount++;
        }else {
            if (getHouseMainImage() != 0 ){
                loadHouseAd();
                if (NativeListener != null ){
                    NativeListener.onSuccessAd();
                    NativeListener.onSuccessHouseAd();
                }
            }else {
                if ( NativeListener != null ) {
                    NativeListener.onFailedAd();
                }
            }
            nFailCount = 0;
        }

    }
    private void callAdNetwork(String adtype){
        callAdNetwork(adtype, null);
    }

    private void callAdNetwork(String adtype, Double usdPrice){
        // The request is logged before dispatch, for the entry in adinfo.
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_NATIVE.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), adinfo);

        int adtypeValue = 0;
        switch (adtype){
            case ADS.AD_CAULY:
                adtypeValue = 1;
                break;
            case ADS.AD_FACEBOOK:
                adtypeValue = 2;
                break;
            case ADS.AD_GOOGLE_ADMOB:
                adtypeValue = 3;
                break;
            case ADS.AD_GOOGLE_ADMANAGER:
                adtypeValue = 4;
                break;
            case ADS.AD_MOPUB:
                adtypeValue = 5;
                break;
            default:
                adtypeValue = 0;
                break;

        }

        // The Cauly, Facebook and MoPub adapters are reused once created, while the AdMob and
        // AdManager fields are cleared first so those two get a new adapter on every request. The
        // MoPub load call runs whether or not a new adapter was just made.
        switch(adtypeValue){
            case 1: //Cauly
                if ( AdNetworkCauly == null)
                    AdNetworkCauly = new NativeCauly();
                AdNetworkCauly.loadNativeAd(this, adinfo, getNativeAdContainer(), getIconImage(), getTitleText(), getBodyText(), getMainImage(), labelInfo);

                break;
            case 2: //Facebook
                if ( AdNetworkFacebook == null)
                    AdNetworkFacebook = new NativeFacebook();
                AdNetworkFacebook.loadNativeAd(this, adinfo, getNativeAdContainer(), getIconImage(), getTitleText(), getBodyText(), getMainImage(), getAdChoicesContainer(), getAdCallToAction(), labelInfo);

                break;
            case 3: //Admob
                AdNetworkAdMob = null;
                if (AdNetworkAdMob == null )
                    AdNetworkAdMob = new NativeGoogleAdmob();
                AdNetworkAdMob.loadNativeAd(this, adinfo, getNativeAdContainer(), getIconImage(), getTitleText(), getBodyText(), getMainImage(), getAdChoicesContainer(), getAdCallToAction(), labelInfo, adOpt);

                break;
            case 4: //AdManager
                AdNetworkAdManager = null;
                if (AdNetworkAdManager == null )
                    AdNetworkAdManager = new NativeGoogleAdManager();
                AdNetworkAdManager.loadNativeAd(this, adinfo, getNativeAdContainer(), getIconImage(), getTitleText(), getBodyText(), getMainImage(), getAdChoicesContainer(), getAdCallToAction(), labelInfo);

                break;
            case 5: //MoPub
                    if(AdMoPub == null)
                        AdMoPub = new NativeMoPub();
                        AdMoPub.loadNativeAd(this, getNativeAdContainer(), adinfo, getRLayout(), getmContentImageID(), getmIconID(), getmTitleID(), getmTextID(), getmActionID(), labelInfo);
                break;
            default:
                // An unknown type only advances the index; nothing is requested or reported, so no
                // callback follows from this call.
                nFailCount++;
        }
    }

    /**
     * Destroys every live adapter and cancels a pending fetch; nulling them makes the next request
     * build fresh adapters and lets onResume see that no task exists. Nothing happens when
     * getContext is null.
     */
    public void onPause() {
        if (getContext() != null) {
            if(AdNetworkFacebook != null){
                AdNetworkFacebook.nativeOnDestroy();
                AdNetworkFacebook = null;
            }

            if(AdNetworkCauly != null) {
                AdNetworkCauly.nativeOnDestroy();
                AdNetworkCauly = null;
            }
            if(mNativeAdViewTask != null) {
                mNativeAdViewTask.cancel(true);
                mNativeAdViewTask = null;
            }
            if(AdNetworkAdMob != null) {
                AdNetworkAdMob.nativeOnDestroy();
                AdNetworkAdMob = null;
            }
            if(AdNetworkAdManager != null) {
                AdNetworkAdManager.nativeOnDestroy();
                AdNetworkAdManager = null;
            }
            if (AdMoPub != null){
                AdMoPub.nativeOnDestroy();
                AdMoPub = null;
            }
        }
    }

    /**
     * Reloads when there is no task (never loaded, or cleared by onPause) or when the fetch was
     * cancelled, including the house-ad cancel path; a fetch that completed normally is not
     * repeated.
     */
    public void onResume() {
        if (getContext() != null) {
            if (mNativeAdViewTask == null) {
                load();
            } else if (mNativeAdViewTask.isCancelled()) {
                load();
            }
        }
    }

    /**
     * Returns null when the view was built with a Context constructor.
     */
    public Activity getCurrentActivity() {
        return mActivity;
    }
}
