/*
 * Loads and shows an offerwall and forwards coupon (currency) balance and spend results to
 * listeners. Each fetch runs in two async steps: AdidTask reads the advertising ID, then
 * OfferwallTask downloads the ad list, keeps only Tapjoy entries the consent check allows and
 * sorts them. After the first fetch the network SDK is initialized, and initSDKSuccess continues a
 * pending load; later fetches call callAdNetwork at once. loadStatus moves from IDLE to LOADING in
 * load(), to LOADED in loadAd(), and back to IDLE on show, on final failure or on a failed fetch.
 * loadFailed walks adList with nFailCount as a waterfall, and the static isSDKInit is shared by
 * all instances.
 */
package com.prilatec.sdk.offerwall;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.BaseAdLayout;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>Offerwall</h1>
 *
 * 오퍼월 광고 로딩/노출 및 쿠폰(Currency) 조회, 사용을 처리합니다.
 * 광고 콜백은 OfferwallAdListener, 쿠폰 콜백은 OfferwallCurrencyListener 로 전달됩니다.
 */




public class BaseOfferwall extends BaseAdLayout {
    private DeviceInfo info;
    /**
     * Static, so one successful initialization counts for every BaseOfferwall in the process;
     * other instances then skip initNetworkSDK and go straight to callAdNetwork in
     * OfferwallTask.onPostExecute.
     */
    private static boolean isSDKInit = false;
    /**
     * Entries from the last server response, sorted with AdEntry.CompareOrderAsc; nFailCount
     * indexes it and loadFailed moves along it.
     */
    protected List<AdEntry> adList;
    protected String directNo;
    protected ARPMEntry labelInfo;
    protected ARPMLabel mArpmLabel;
    /**
     * The entry being requested; it starts as the constructor's adCode and is replaced by
     * adList.get(nFailCount) once a response arrives.
     */
    protected AdEntry adinfo;
    private OfferwallTask mOfferwallTask;
    private Activity mActivity;
    protected AdOption adOpt = new AdOption();

    /**
     * Created anew by each callAdNetwork call for Tapjoy; show() uses the latest one.
     */
    private OfferwallTapjoy AdNetworkTapjoy = null;

    private OfferwallAdListener offerwallAdListener = null;
    private OfferwallCurrencyListener offerwallCurrencyListener = null;
    private OfferwallInitListener offerwallInitListener = null;
    /**
     * Number of entries that failed in the current round; reset to 0 by AdidTask before each fetch
     * and by loadFailed when the list is used up.
     */
    private int nFailCount = 0;
    /**
     * "-1" matches no network, so show() does nothing until this holds ADS.AD_TAPJOY; AdidTask
     * sets it back to "-1" on every fetch.
     */
    protected String nSuccessCode = "-1";
    private String loadStatus = ADS.LOADSTATUS.IDLE.getName();

    public BaseOfferwall(Activity activity, String adCode, OfferwallInitListener offerwallInitListener) {
        // The layout is built on the application context, so the activity is kept apart in
        // mActivity for getCurrentActivity.
        super(activity.getApplicationContext());
        this.mActivity = activity;
        this.adinfo = new AdEntry(adCode);
        this.offerwallInitListener = offerwallInitListener;
        this.initUI();
        // Starts a fetch at construction while loadStatus is still IDLE; when the SDK is not yet
        // initialized, its list leads to initNetworkSDK.
        this.initOfferwallSDK();
    }

    private void initOfferwallSDK(){
        new AdidTask(this).execute();
    }

    public boolean isSDKInit(){
        return isSDKInit;
    }

    public void setChildDirected(boolean isChildDirected){
        adOpt.setChildDirected(isChildDirected);
    }

    /**
     * Device info must be read here, since AdidTask builds the fetch URL from its country; an
     * exception is only logged.
     */
    protected void initUI() {
        try {
            this.info = new DeviceInfo(this.getContext());
            this.info.getDeviceInfo();
            new ARPMLabel.AdidTask(this).execute();
        } catch (Exception e) {
            LogUtil.write_Log("", "Bidmad BaseInterstitial initUI error : " + e.toString());
        }

    }

    /**
     * In IDLE it marks LOADING and starts a new ID lookup and server fetch; when LOADED it only
     * repeats onLoadAd through loadAd; while LOADING a call does nothing.
     */
    public void load() {
        try {
            // adOpt goes with each network request in callAdNetwork, together with the
            // child-directed flag set through setChildDirected.
            this.adOpt.setDirect(false);
            if (this.loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
                this.loadStatus = ADS.LOADSTATUS.LOADING.getName();
                new AdidTask(this).execute();
            } else {
                if (this.isLoaded()) {
                    this.loadAd();
                }
            }
        } catch (Exception e) {
            LogUtil.write_Log("", "Bidmad BaseInterstitial load error : " + e.toString());
        }

    }

    public void show() {
        String successCode = this.nSuccessCode;
        byte networkIndex = -1;
        // The hash case only narrows the match and equals decides; any code other than
        // ADS.AD_TAPJOY leaves networkIndex at -1, so nothing is shown.
        switch(successCode.hashCode()) {
            case 1794180242:
                if (successCode.equals(ADS.AD_TAPJOY)) {
                    networkIndex = 0;
                }
                break;
        }

        switch(networkIndex) {
            case 0:
                this.AdNetworkTapjoy.Show();
        }
    }

    public boolean isLoaded() {
        return this.loadStatus.equals(ADS.LOADSTATUS.LOADED.getName());
    }

    public void getCurrencyBalance(){
        // Goes straight to the network class without checking loadStatus; the protected
        // onGetCurrencyBalance methods below forward a result to offerwallCurrencyListener and
        // drop it when none is set.
        OfferwallTapjoy.getCurrency(this);
    }

    public void spendCurrency(int amount){
        OfferwallTapjoy.spendCurrency(this, amount);
    }

    public void setOfferwallAdListener(OfferwallAdListener offerwallAdListener){
        this.offerwallAdListener = offerwallAdListener;
    }

    public void setOfferwallCurrencyListener(OfferwallCurrencyListener offerwallCurrencyListener){
        this.offerwallCurrencyListener = offerwallCurrencyListener;
    }

    /**
     * The LOADED state and the load log are set once per round, but onLoadAd fires on every call,
     * so a load() while LOADED notifies again without logging again.
     */
    protected void loadAd(){
        if(!this.isLoaded()){
            this.loadStatus = ADS.LOADSTATUS.LOADED.getName();
            ConnectionUtil.send_Log(this.getContext(), ADS.ADTYPE.TYPE_OFFERWALL.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), this.adinfo);
        }

        if (this.offerwallAdListener != null) {
            this.offerwallAdListener.onLoadAd();
        }
    }

    protected void showAd() {
        // Back to IDLE, so the next load() fetches a fresh list instead of reusing this one.
        this.loadStatus = ADS.LOADSTATUS.IDLE.getName();
        ConnectionUtil.send_Log(this.getContext(), ADS.ADTYPE.TYPE_OFFERWALL.getName(), ADS.LOGTYPE.TYPE_SHOW.getName(), this.adinfo);
        if (this.offerwallAdListener != null) {
            this.offerwallAdListener.onShowAd();
        }

    }

    /**
     * Waterfall step. With two entries, the first failure gives nFailCount 1 < 2 and requests
     * adList.get(1); the second gives 2, which ends the round with a NOSHOW log and onFailedAd.
     */
    protected void loadFailed(String type) {
        ++this.nFailCount;
        // Clears any view the failed network added before the next one is tried.
        this.removeAllViews();
        ConnectionUtil.send_Log(this.getContext(), ADS.ADTYPE.TYPE_OFFERWALL.getName(), type, this.adinfo);
        if (this.nFailCount < this.adList.size()) {
            this.adinfo = (AdEntry)this.adList.get(this.nFailCount);
            this.callAdNetwork(this.adinfo.getAdtype());
        } else {
            this.loadStatus = ADS.LOADSTATUS.IDLE.getName();
            ConnectionUtil.send_Log(this.getContext(), ADS.ADTYPE.TYPE_OFFERWALL.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), this.adinfo);
            if (this.offerwallAdListener != null) {
                this.offerwallAdListener.onFailedAd();
            }

            // Reset so a later round starts again from the first entry.
            this.nFailCount = 0;
        }
    }

    protected void loadClose(){
        if (this.offerwallAdListener != null) {
            LogUtil.write_Log("", "Bidmad offerwallAdListener : close");
            this.offerwallAdListener.onCloseAd();
        }
    }

    protected void onGetCurrencyBalanceSuccess(String currencyId, int balance){
        if (this.offerwallCurrencyListener != null) {
            LogUtil.write_Log("", "Bidmad onGetCurrencyBalanceSuccess");
            this.offerwallCurrencyListener.onGetCurrencyBalanceSuccess(currencyId, balance);
        }
    }

    protected void onGetCurrencyBalanceFail(String error){
        if (this.offerwallCurrencyListener != null) {
            LogUtil.write_Log("", "Bidmad onGetCurrencyBalanceFail");
            this.offerwallCurrencyListener.onGetCurrencyBalanceFail(error);
        }
    }

    protected void onSpendCurrencySuccess(String currencyId, int pendingSpends){
        if (this.offerwallCurrencyListener != null) {
            LogUtil.write_Log("", "Bidmad onSpendCurrencySuccess");
            this.offerwallCurrencyListener.onSpendCurrencySuccess(currencyId, pendingSpends);
        }
    }

    protected void onSpendCurrencyFail(String error){
        if (this.offerwallCurrencyListener != null) {
            LogUtil.write_Log("", "Bidmad onSpendCurrencyFail");
            this.offerwallCurrencyListener.onSpendCurrencyFail(error);
        }
    }

    /**
     * Logs a request for adinfo, then starts the network named by adtype; an unknown type ends the
     * load at once with a FAIL log, IDLE status and onFailedAd.
     */
    private void callAdNetwork(String adtype) {
        ConnectionUtil.send_Log(this.getContext(), ADS.ADTYPE.TYPE_OFFERWALL.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), this.adinfo);
        String networkType = adtype;
        byte networkIndex = -1;
        // The case has no break, so both a matching and a non-matching hash fall into default,
        // where networkIndex alone picks the branch.
        switch(adtype.hashCode()) {
            case 1794180242:
                if (networkType.equals(ADS.AD_TAPJOY)) {
                    networkIndex = 0;
                }
            default:
                switch(networkIndex) {
                    case 0:
                        // A new OfferwallTapjoy per request; adOpt and the labelInfo parsed from
                        // the last response go with it.
                        this.AdNetworkTapjoy = new OfferwallTapjoy();
                        this.AdNetworkTapjoy.loadOfferwall(this, this.adinfo, this.adOpt, this.labelInfo);
                        return;
                    default:
                        ConnectionUtil.send_Log(this.getContext(), ADS.ADTYPE.TYPE_OFFERWALL.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(), this.adinfo);
                        this.loadStatus = ADS.LOADSTATUS.IDLE.getName();
                        if (this.offerwallAdListener != null) {
                            this.offerwallAdListener.onFailedAd();
                        }
                }
        }
    }

    public Activity getCurrentActivity() {
        return this.mActivity;
    }

    /**
     * Called from OfferwallTask.onPostExecute only while the static isSDKInit is false.
     */
    protected void initNetworkSDK(){
        OfferwallTapjoy.initSDK(this, this.adinfo);
    }

    protected void initSDKSuccess(){
        // Only success sets the flag. After initSDKFail it stays false, so the next fetch tries
        // initialization again. A load that waited for the first connect goes on now.
        boolean wasInit = isSDKInit;
        isSDKInit = true;
        if(this.offerwallInitListener != null){
            this.offerwallInitListener.onInitSuccess();
        }
        if (!wasInit && this.loadStatus.equals(ADS.LOADSTATUS.LOADING.getName())) {
            this.callAdNetwork(this.adinfo.getAdtype());
        }
    }

    /**
     * Also called from OfferwallTask.onCancelled, with a fixed message, when the server fetch
     * fails before any initialization succeeded.
     */
    protected void initSDKFail(String msg){
        if(this.offerwallInitListener != null){
            this.offerwallInitListener.onInitFail(msg);
        }
        // A load that waited for the connect fails with it.
        if (this.loadStatus.equals(ADS.LOADSTATUS.LOADING.getName())) {
            this.loadStatus = ADS.LOADSTATUS.IDLE.getName();
            if (this.offerwallAdListener != null) {
                this.offerwallAdListener.onFailedAd();
            }
        }
    }

    /**
     * First step of a fetch: reads the advertising ID off the main thread, then starts
     * OfferwallTask from onPostExecute.
     */
    private class AdidTask extends AsyncTask<Void, Void, String> {
        final Object layout;

        public AdidTask(Object layout) {
            this.layout = layout;
        }

        protected String doInBackground(Void... params) {
            String strAdid = "";

            try {
                strAdid = Common.getADID(BaseOfferwall.this.getContext());
            } catch (Exception e) {
                // A failed lookup leaves the ID empty and the fetch goes on with it.
                LogUtil.write_Log("", "ARPMLabel Adid Check Fail : " + e.getMessage());
            }

            return strAdid;
        }

        protected void onPostExecute(String result) {
            BaseOfferwall.this.adinfo.setAdid(result);
            // Resets the waterfall so the new list is tried from index 0, and show() has no
            // network until one is chosen.
            BaseOfferwall.this.nFailCount = 0;
            BaseOfferwall.this.nSuccessCode = "-1";
            // The URL is built from adinfo, which now carries the ID, and from the upper-cased
            // device country.
            BaseOfferwall.this.mOfferwallTask = BaseOfferwall.this.new OfferwallTask(ConnectionUtil.makeUrl(BaseOfferwall.this.adinfo, BaseOfferwall.this.info.getCountry().toUpperCase()), BaseOfferwall.this.adinfo);
            BaseOfferwall.this.mOfferwallTask.execute();
        }
    }

    /**
     * Second step: downloads the ad configuration, builds the list and hands it to SDK
     * initialization or to callAdNetwork.
     */
    private class OfferwallTask extends AsyncTask<Void, Void, List<AdEntry>> {
        /**
         * Set on every failure path; onCancelled reports only when it is true.
         */
        private boolean isHouseAd = false;
        private Context mContext;
        private String _zoneid = "";
        private String _realzoneid = "";
        private String _adid = "";
        private String _url;
        static final String ADUNITID = "ad_unit_id";
        static final String ADCODE = "adcode";
        static final String PUBID = "pubid";
        static final String AREAIDX = "areaidx";
        static final String PASSBACK = "passback";
        static final String ADTYPE = "adtype";
        static final String ADVIDX = "advidx";
        static final String ORDER = "order";
        static final String HEIGHT = "height";
        static final String WIDTH = "width";
        static final String ADWEIGHT = "adweight";
        static final String PRICE = "adv_price";

        public OfferwallTask(String url, AdEntry adinfo) {
            this.mContext = BaseOfferwall.this.getContext();
            this._url = url;
            this._zoneid = adinfo.getZoneid();
            this._adid = adinfo.getAdid();
        }

        /**
         * cancel(true) does not leave this method; after a cancel, AsyncTask calls onCancelled
         * instead of onPostExecute, so the list returned here is dropped.
         */
        protected List<AdEntry> doInBackground(Void... params) {
            List adList = new ArrayList();

            try {
                JSONObject e = ConnectionUtil.getJSONFromUrl(this._url);
                LogUtil.write_Log("", "AD_URL : " + this._url);
                if (e == null) {
                    this.isHouseAd = true;
                    this.cancel(true);
                }

                // Any command other than "ok" is handled like a missing response.
                if (!e.getString("command").equals("ok")) {
                    this.isHouseAd = true;
                    this.cancel(true);
                }

                // Label info is parsed from the whole response and later passed to the network
                // with each request.
                BaseOfferwall.this.mArpmLabel = new ARPMLabel();
                BaseOfferwall.this.labelInfo = BaseOfferwall.this.mArpmLabel.labelInfoParsing(e);
                JSONObject adsdata = e.getJSONObject("ads");
                // One UUID per response, shared by every entry built from it.
                String uuid = UUID.randomUUID().toString();
                Iterator zoneKeys = adsdata.keys();

                // order 1 인 광고의 areaidx 를 실제 zone id 로 사용
                while(zoneKeys.hasNext()) {
                    JSONObject zoneInfo = adsdata.getJSONObject((String)zoneKeys.next());
                    // When several entries have order 1, the last one iterated sets the value.
                    if (zoneInfo.has("areaidx") && zoneInfo.has("order") && zoneInfo.getInt("order") == 1) {
                        this._realzoneid = zoneInfo.getString("areaidx");
                    }
                }

                // Second pass over the same keys; it runs after the first so every entry gets the
                // final _realzoneid.
                Iterator adKeys = adsdata.keys();

                while(adKeys.hasNext()) {
                    JSONObject jsonInfo = adsdata.getJSONObject((String)adKeys.next());
                    AdEntry adinfo = this.createAdInfo(jsonInfo, uuid);
                    // Only Tapjoy entries that the consent check supports are kept; an empty
                    // result cancels the task below.
                    if (adinfo.getAdtype().equals(ADS.AD_TAPJOY) && ConsentUtil.checkSupport(this.mContext, adinfo.getAdtype())) {
                        adList.add(adinfo);
                    }
                }

                if (adList.size() < 1) {
                    LogUtil.write_Log("", "adList null");
                    this.isHouseAd = true;
                    this.cancel(true);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                this.isHouseAd = true;
                this.cancel(true);
            }

            // Sorting runs even after a cancel, on whatever was collected.
            Collections.sort(adList, new AdEntry.CompareOrderAsc());
            Iterator entryIterator = adList.iterator();

            while(entryIterator.hasNext()) {
                AdEntry entry = (AdEntry)entryIterator.next();
                LogUtil.write_Log("", "BaseOfferwall log : " + entry.toString());
            }

            return adList;
        }

        @Override
        protected void onPostExecute(List<AdEntry> result) {

            super.onPostExecute(result);
            try {
                BaseOfferwall.this.adList = result;
                // AdidTask set nFailCount to 0, so this is the first entry after sorting; any
                // exception in this block is only logged and leaves loadStatus unchanged.
                BaseOfferwall.this.adinfo = (AdEntry) BaseOfferwall.this.adList.get(BaseOfferwall.this.nFailCount);
                // The first successful fetch initializes the SDK and the load continues from
                // initSDKSuccess; once initialized, the request goes out at once.
                if (isSDKInit == false) {
                    BaseOfferwall.this.initNetworkSDK();
                } else {
                    BaseOfferwall.this.removeAllViews();
                    String adtype = BaseOfferwall.this.adinfo.getAdtype();
                    BaseOfferwall.this.callAdNetwork(adtype);
                }
            }catch (Exception e){
                LogUtil.write_Log("", "AsyncTask onPostExecute Error");
            }
        }

        /**
         * Missing keys give empty strings and order 0; a value of the wrong type throws
         * JSONException, which ends the whole fetch through the caller's catch.
         */
        private AdEntry createAdInfo(JSONObject jsonInfo, String uuid) throws JSONException {
            String adcode = "";
            if (jsonInfo.has("adcode")) {
                adcode = jsonInfo.getString("adcode");
            }

            String adtype = "";
            String advidx = "";
            String areaidx = "";
            String width = "";
            String height = "";
            String pubid = "";
            String price = "";
            int order = 0;
            if (jsonInfo.has("pubid")) {
                pubid = jsonInfo.getString("pubid");
            }

            if (jsonInfo.has("passback")) {
                jsonInfo.getString("passback");
            }

            if (jsonInfo.has("adtype")) {
                adtype = jsonInfo.getString("adtype");
            }

            if (jsonInfo.has("advidx")) {
                advidx = jsonInfo.getString("advidx");
            }

            if (jsonInfo.has("areaidx")) {
                areaidx = jsonInfo.getString("areaidx");
            }

            if (jsonInfo.has("adweight")) {
                jsonInfo.getString("adweight");
            }

            if (jsonInfo.has("order")) {
                order = jsonInfo.getInt("order");
            }

            if (jsonInfo.has("width")) {
                width = jsonInfo.getString("width");
            }

            if (jsonInfo.has("height")) {
                height = jsonInfo.getString("height");
            }

            if (jsonInfo.has("adv_price")) {
                price = jsonInfo.getString("adv_price");
            }

            // Every entry carries the task's ad ID and zone ID, the response UUID and the real
            // zone ID from the first pass.
            AdEntry info = new AdEntry("");
            info.setAdid(this._adid);
            info.setZoneid(this._zoneid);
            info.setUuid(uuid);
            info.setWidth(width);
            info.setHeight(height);
            info.setAdcode(adcode);
            info.setPubid(pubid);
            info.setAdtype(adtype);
            info.setAdvidx(advidx);
            info.setAreaidx(areaidx);
            info.setOrder(order);
            info.setPrice(price);
            info.setRealzoneid(this._realzoneid);
            return info;
        }

        /**
         * Nothing is reported unless isHouseAd is set. Before initialization the failure goes
         * through initSDKFail, which also fails a pending load; afterwards the load is failed here
         * directly with a FAIL log.
         */
        protected void onCancelled() {
            if (this.isHouseAd) {
                try {
                    LogUtil.write_Log("", "OfferwallTask onCancelled");
                    if(isSDKInit == false){
                        BaseOfferwall.this.initSDKFail("Bidmad Server Connect Fail");
                    }else{
                        ConnectionUtil.send_Log(BaseOfferwall.this.getContext(), ADS.ADTYPE.TYPE_OFFERWALL.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(), BaseOfferwall.this.adinfo);
                        loadStatus = ADS.LOADSTATUS.IDLE.getName();
                        if (BaseOfferwall.this.offerwallAdListener != null) {
                            BaseOfferwall.this.offerwallAdListener.onFailedAd();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
