/*
 * Runs a waterfall of app open ads: it gets the advertising id, asks a server for ad entries, and
 * tries them one at a time in ascending order until one loads. load() starts the chain only when
 * idle: AdidTask fetches the id off the main thread, AppOpenTask downloads and parses the list,
 * and callAdNetwork hands the current entry to a network class. That class reports back through
 * loadAd, loadFailed, showAd and loadClose, which share loadStatus, nSuccessCode, nFailCount and
 * adinfo. show() acts only once nSuccessCode names a network and the ad has not expired.
 */
package com.prilatec.sdk.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.AdOption;
import com.prilatec.sdk.Common;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.ARPMLabel;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.userinfo.DeviceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class BaseAppOpen {

	private Activity mActivity;
	private Context mContext;

	/**
	 * Replaced by a new instance on each AdMob attempt in callAdNetwork; show() uses the latest
	 * one.
	 */
	private AppOpenGoogleAdMob AdNetworkGoogleAdMob = null;

	protected AdOption adOpt = new AdOption();
	private DeviceInfo info;
	protected ARPMLabel mArpmLabel;
	protected ARPMEntry labelInfo;
	private AppOpenListener mAppOpenListener = null;

	protected AdEntry adinfo;
	/**
	 * Server entries sorted by order; nFailCount indexes the one being tried.
	 */
	protected List<AdEntry> adList;
	private AppOpenTask mAppOpenTask;
	//Failure handling
	private int nFailCount = 0;
	/**
	 * "-1" means no loaded ad; a successful load sets the network id and showAd clears it again.
	 */
	protected String nSuccessCode = "-1";

	/**
	 * Epoch milliseconds of the last successful load; 0 means never loaded, which isRefreshAD
	 * treats as not expired.
	 */
	private long loadTime = 0;
	private int adRefreshHour = 3; //app open 광고 만료 시간. 로딩 후 3시간이 지나면 만료 처리한다.
	/**
	 * Cycles IDLE to LOADING in load(), LOADING to LOADED in loadAd, and back to IDLE in showAd or
	 * when no entry is left to try.
	 */
	private String loadStatus = ADS.LOADSTATUS.IDLE.getName();
	public static final int ORIENTATION_PORTRAIT = 1;
	public static final int ORIENTATION_LANDSCAPE = 2;

	protected boolean isShowingAd = false;


	public BaseAppOpen(Activity activity) {
		setActivity(activity);
		init();
	}

	/**
	 * Must run before load(), because AdidTask.onPostExecute writes the advertising id into adinfo
	 * and builds the request URL from it.
	 */
	public void setAdInfo(String adInfo) {
		adinfo = new AdEntry(adInfo);
	}

	public void setActivity(Activity activity) {
		try {
			mActivity = activity;
			// A null activity makes this throw; the exception is only logged, leaving mContext
			// unset.
			mContext = mActivity.getApplicationContext();
		} catch (Exception ex) {
			LogUtil.write_Log("","setActivity Exception : " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	public void setOrientation(int orientation) {
		adOpt.setOrientation(orientation);
	}

	public void setChildDirected(boolean isChildDirectionTreatment) {
		adOpt.setChildDirected(isChildDirectionTreatment);
	}

	protected void init() {
		try {
			// Runs from the constructor after setActivity, so DeviceInfo receives the context; its
			// country later goes into the request URL.
			info = new DeviceInfo(mContext);
			info.getDeviceInfo();

			ARPMLabel.AdidTask mAdidTask = new ARPMLabel.AdidTask(this);
			mAdidTask.execute();
		}catch (Exception e){
			LogUtil.write_Log("","BaseAppOpen initUI error : " + e.toString());
		}
	}

	public void load() {
		try {
			adOpt.setDirect(false);
			// Only an idle instance starts a request; while LOADING another call does nothing, and
			// when LOADED it calls loadAd again, which only re-notifies the listener.
			if(loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
				loadStatus = ADS.LOADSTATUS.LOADING.getName();

				AdidTask mAdidTask = new AdidTask(this);
				mAdidTask.execute();
			}else{
				if(isLoaded()){
					loadAd();
				}
			}
		}catch(Exception e){
			LogUtil.write_Log("","BaseAppOpen load error : " + e.toString());
		}
	}

	public void show() {
		if(isShowingAd) { //이미 광고가 보여지고 있는 경우
			LogUtil.write_Log("","BaseAppOpen already AD Showing ");
			return;
		}

		// Expired ads are not shown; the listener decides whether to load again.
		if(isRefreshAD()){
			LogUtil.write_Log("","BaseAppOpen AD Expired");
			// 광고 로딩 후 3시간 이상 지났다면 만료
			if(mAppOpenListener != null)
				mAppOpenListener.onExpired();
			return;
		}

		// "-1" and any unknown code fall to default and do nothing, so show() before a load
		// completes, or after the ad was shown, is silent.
		switch(nSuccessCode) {
		case ADS.AD_GOOGLE_ADMOB:
			AdNetworkGoogleAdMob.Show();
			break;
		default:
			break;
		}
	}

	public boolean isLoaded(){
		if(loadStatus.equals(ADS.LOADSTATUS.LOADED.getName()))
			return true;
		return false;
	}

	public void setAppOpenListener(AppOpenListener listener) {
		mAppOpenListener = listener;
	}

	protected void loadAd() {
		// The guard keeps a repeated call from load() from logging another load or moving loadTime
		// forward.
		if(!isLoaded()) {
			loadStatus = ADS.LOADSTATUS.LOADED.getName();
			//Log Request Load Success
			ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), adinfo);
			loadTime = (new Date()).getTime();
		}
		if(mAppOpenListener != null)
			mAppOpenListener.onLoadAd();
	}

	protected void showAd() {
		// Resetting to IDLE and "-1" makes the next load() request a fresh list and makes show()
		// ignore the used ad.
		loadStatus = ADS.LOADSTATUS.IDLE.getName();
		nSuccessCode = "-1";
		ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_SHOW.getName(), adinfo);
		if(mAppOpenListener != null)
			mAppOpenListener.onShowAd();
	}

	protected void loadFailed(String code) {
		nFailCount++;
		//Log Request Load Failed
		ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), code, adinfo);

		boolean isLoad = false;
		// Example with two entries: the first failure raises nFailCount to 1 and tries adList[1];
		// the second raises it to 2, which is not below 2, so the instance goes idle and reports
		// onFailedAd.
		if(nFailCount < adList.size()) {
			adinfo = adList.get(nFailCount);

			callAdNetwork(adinfo.getAdtype());
			isLoad = true;
		}
		if(!isLoad) {
			loadStatus = ADS.LOADSTATUS.IDLE.getName();
			//No Show Log
			ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), adinfo);
			if(mAppOpenListener != null)
				mAppOpenListener.onFailedAd();
			nFailCount = 0;
		}
	}

	protected void loadClose(){
		if(mAppOpenListener != null)
			mAppOpenListener.onCloseAd();
	}

	/**
	 * Returns true when more than numHours hours have passed since loadTime; with 3 hours the
	 * limit is 3 * 3600000 = 10800000 ms, so an ad loaded 11000000 ms ago counts as expired.
	 */
	private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
		long dateDifference = (new Date()).getTime() - this.loadTime;
		long numMilliSecondsPerHour = 3600000;
		return (dateDifference > (numMilliSecondsPerHour * numHours));
	}

	public boolean isRefreshAD(){
		return loadTime != 0 && wasLoadTimeLessThanNHoursAgo(adRefreshHour);
	}

	private void callAdNetwork(String AdType) {	
		boolean isLoad = true;

		//Log Request Ad 
		ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), adinfo);

		// Only the AdMob type has a network class; any other type logs a failure, returns to IDLE
		// and reports onFailedAd without moving to the next entry.
		switch (AdType) {
			case ADS.AD_GOOGLE_ADMOB : //googleadmob sdk
				AdNetworkGoogleAdMob = new AppOpenGoogleAdMob();
				AdNetworkGoogleAdMob.loadAppOpen(BaseAppOpen.this, adinfo, adOpt, labelInfo);
				break;
			default :
				isLoad = false;
				break;
		}

		if (!isLoad) {
			//Fail Request Ad
			ConnectionUtil.send_Log(mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
			loadStatus = ADS.LOADSTATUS.IDLE.getName();
			if(mAppOpenListener != null)
				mAppOpenListener.onFailedAd();
		}
	}

	public Activity getCurrentActivity(){
		return mActivity;
	}

	/**
	 * Common.getADID runs off the main thread; if it throws, the id is an empty string and the
	 * load goes on.
	 */
	private class AdidTask extends AsyncTask<Void, Void, String> {
		final Object owner;

		public AdidTask(Object owner) {
			this.owner = owner;
		}

		@Override
		protected String doInBackground(Void... params) {
			String adid = "";
			try {
				adid = Common.getADID(mContext);
			}catch(Exception e){
				LogUtil.write_Log("","ARPMLabel Adid Check Fail : "+e.getMessage());
			}
			return adid;
		}

		@Override
		protected void onPostExecute(String result) {
			adinfo.setAdid(result);
			// Resetting the index and success code makes the new list start from its first entry
			// with no ad marked as loaded.
			nFailCount = 0;
			nSuccessCode = "-1";
			mAppOpenTask = new AppOpenTask(ConnectionUtil.makeUrl(adinfo, info.getCountry().toUpperCase()), adinfo);
			mAppOpenTask.execute();
		}
	}

	/**
	 * Any parse or network failure calls cancel(true), after which AsyncTask delivers to
	 * onCancelled instead of onPostExecute.
	 */
	private class AppOpenTask extends AsyncTask<Void, Void, List<AdEntry>> {

		//Tag name
		static final String PUBID = "pubid";
		static final String AREAIDX = "areaidx";
		static final String ADCODE = "adcode";
		static final String PASSBACK = "passback";
		static final String ADTYPE = "adtype";
		static final String ADVIDX = "advidx";
		static final String ADWEIGHT = "adweight";
		static final String ORDER = "order";
		static final String WIDTH = "width";
		static final String HEIGHT = "height";
		static final String ADUNITID = "ad_unit_id";
		static final String PRICE = "adv_price";

		//AD API for String
		private String _url;
		/**
		 * onCancelled reports a failure only when this is set.
		 */
		private boolean isHouseAd = false;
		private Context _mContext = mContext;
		private String _zoneid = "";
		private String _realzoneid = "";
		private String _adid = "";

		public AppOpenTask(String url, AdEntry info) {
			_url = url;
			_zoneid = info.getZoneid();
			_adid = info.getAdid();
		}

		@Override
		protected List<AdEntry> doInBackground(Void... params) {
			List<AdEntry> adList = new ArrayList<AdEntry>();
			
			try {
				JSONObject json = ConnectionUtil.getJSONFromUrl(_url);
				LogUtil.write_Log("", "AD_URL : "+_url);

				if(json == null){
					isHouseAd = true;
					cancel(true);
				}
				// cancel(true) does not end this method; it keeps running, and any later exception
				// is caught below.
				if(!json.getString("command").equals("ok")) {
					isHouseAd = true;
					cancel(true);
				}

				mArpmLabel = new ARPMLabel();
				labelInfo = mArpmLabel.labelInfoParsing(json);

				JSONObject adsJson = json.getJSONObject("ads");

				String uuid = UUID.randomUUID().toString();

				Iterator<?> keys = adsJson.keys();

				// First pass: the areaidx of an entry with order 1 becomes the realzoneid of every
				// entry; if several have order 1, the last one iterated wins.
				while( keys.hasNext() ){
					String key = (String)keys.next();
					JSONObject adJson = adsJson.getJSONObject(key);
					if(adJson.has(AREAIDX) && adJson.has(ORDER)) {
						if(adJson.getInt(ORDER) == 1)
							_realzoneid = adJson.getString(AREAIDX);
					}
				}

				keys = adsJson.keys();
				
		    	while( keys.hasNext() ){
		    		String key = (String)keys.next();
		    		JSONObject adJson = adsJson.getJSONObject(key);

					// Absent fields become empty strings and a missing order becomes 0.
					String adcode = adJson.has(ADCODE) ? adJson.getString(ADCODE) : "";
					String pubid = adJson.has(PUBID) ? adJson.getString(PUBID) : "";
					String passback = adJson.has(PASSBACK) ? adJson.getString(PASSBACK) : "";
					String adtype = adJson.has(ADTYPE) ? adJson.getString(ADTYPE) : "";
					String advidx = adJson.has(ADVIDX) ? adJson.getString(ADVIDX) : "";
					String areaidx = adJson.has(AREAIDX) ? adJson.getString(AREAIDX) : "";
					String adweight = adJson.has(ADWEIGHT) ? adJson.getString(ADWEIGHT) : "";
					int order = adJson.has(ORDER) ? adJson.getInt(ORDER) : 0;
					String width = adJson.has(WIDTH) ? adJson.getString(WIDTH) : "";
					String height = adJson.has(HEIGHT) ? adJson.getString(HEIGHT) : "";
					String price = adJson.has(PRICE) ? adJson.getString(PRICE) : "";

					boolean isAddAD = false;
					AdEntry adInfo = new AdEntry("");
					adInfo.setAdid(_adid);
					adInfo.setZoneid(_zoneid);
					// Every entry from one response shares this uuid.
					adInfo.setUuid(uuid);
					adInfo.setWidth(width);
					adInfo.setHeight(height);
					adInfo.setAdcode(adcode);
					adInfo.setPubid(pubid);
					adInfo.setAdtype(adtype);
					adInfo.setAdvidx(advidx);
					adInfo.setAreaidx(areaidx);
					adInfo.setOrder(order);
					adInfo.setPrice(price);
					adInfo.setRealzoneid(_realzoneid);

					// Only AdMob entries are kept, matching the networks callAdNetwork can start.
					switch (adtype) {
						case  ADS.AD_GOOGLE_ADMOB : //google admob
							isAddAD = true;
							break;
						default :
							break;
					}
		    		if(isAddAD) adList.add(adInfo);
		    	}
		    	if(adList.size() < 1){
					LogUtil.write_Log("", "adList null");
					isHouseAd = true;
					cancel(true);
				}
			}catch(Exception e){
				isHouseAd = true;
				cancel(true);
			}
			// Sorted ascending by CompareOrderAsc, so index 0 is the first entry tried.
			Collections.sort(adList, new AdEntry.CompareOrderAsc());
			Iterator<AdEntry> mIter;
			mIter = adList.iterator();
			while(mIter.hasNext()){
				AdEntry Abc = mIter.next();
				LogUtil.write_Log("", "BaseAppOpen log : " + Abc.toString());
			}
			return adList;
	    }
		
		@Override
		protected void onPostExecute(List<AdEntry> list) {
			super.onPostExecute(list);
			try {
				adList = list;
				// nFailCount was reset to 0 by AdidTask, so the first sorted entry goes to
				// callAdNetwork.
				adinfo = adList.get(nFailCount);
				String adtype = adinfo.getAdtype();
				callAdNetwork(adtype);

			} catch (Exception e) {
				LogUtil.write_Log("", "AsyncTask onPostExecute Error");
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
			if(isHouseAd) {
				try {
					LogUtil.write_Log("", "Fail Load AD");
					ConnectionUtil.send_Log(_mContext, ADS.ADTYPE.TYPE_APPOPEN.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);
					// Going back to IDLE lets a later load() start a new request.
					loadStatus = ADS.LOADSTATUS.IDLE.getName();
					if(mAppOpenListener != null)
						mAppOpenListener.onFailedAd();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
