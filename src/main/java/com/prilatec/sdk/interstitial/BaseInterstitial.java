/*
 * Runs an interstitial waterfall from inside a layout view. load starts a background task that
 * reads the advertising id. When that finishes, a second task fetches the ad list from a URL built
 * from the request entry and the upper-cased country, parses and filters it into AdEntry items,
 * sorts them and hands the first to callAdNetwork. loadAd, showAd, loadFailed and loadClose are
 * the callbacks for a loaded, shown, failed or closed ad: they update loadStatus, send a log and
 * notify the InterstitialListener, and loadFailed moves nFailCount on to the next entry. setAdInfo
 * must run before load, since both tasks read adinfo.
 */
package com.prilatec.sdk.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;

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

import org.json.JSONObject;

public class BaseInterstitial extends BaseAdLayout {
	private InterstitialTask mInterstitialTask;
	
	/**
	 * Each wrapper field is recreated by callAdNetwork when its network is tried; show calls Show
	 * on the one whose id equals nSuccessCode, so that field must have been set by then.
	 */
	private InterstitialGoogleAdMob AdNetworkGoogleAdMob = null;
	private InterstitialGoogleAdManager AdNetworkGoogleAdManager = null;
	private InterstitialCauly AdNetworkCauly = null;
	private InterstitialFacebook AdNetworkFacebook = null;
	private InterstitialAdop AdNetworkAdop = null;
	private InterstitialAdpie AdNetworkAdpie = null;
	private InterstitialFennera AdNetworkFennera = null;
	private InterstitialMopub AdNetworkMopub = null;
	
	private Activity mActivity;
	
	/**
	 * Entries from the last fetch, in the order they are tried; nFailCount indexes into it.
	 */
	protected List<AdEntry> adList;

	/**
	 * Starts as the request entry parsed by setAdInfo, then is replaced by the list entry
	 * currently being tried, so logs describe whichever is current.
	 */
	protected AdEntry adinfo;
	protected AdOption adOpt = new AdOption();
	protected ARPMLabel mArpmLabel;
	protected ARPMEntry labelInfo;

	protected AdEntry mFacebookBiddingInfo = null;

	protected String directNo;
	private InterstitialListener InterstitialListener = null;

	private DeviceInfo info;
	
	/**
	 * Index of the entry now being tried; reset to 0 when the advertising id arrives and after the
	 * whole list has failed.
	 */
	private int nFailCount = 0;
	/**
	 * Network id of the ad ready to show; the value "-1" matches no case in show.
	 */
	protected String nSuccessCode = "-1";
	
	private String _FillRate = "";
	
	private String loadStatus = ADS.LOADSTATUS.IDLE.getName();

	/**
	 * The view gets the application context while the activity itself is kept for
	 * getCurrentActivity; the Context constructors below leave mActivity null.
	 */
	public BaseInterstitial(Activity activity) {
		super(activity.getApplicationContext());

		mActivity = activity;

		initUI();
	}

	@Deprecated
	public BaseInterstitial(Context context) {
		super(context);
		initUI();
	}
	
	@Deprecated
	public BaseInterstitial(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI();
	}
	
	@Deprecated
	public BaseInterstitial(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI();
	}

	/**
	 * A non-empty directNo later limits the fetched list to entries whose order equals it as a
	 * number.
	 */
	public void setAdInfo(String _info) {
		adinfo = new AdEntry(_info);

		directNo = adinfo.getDirectNo();
	}

	public void setChildDirected(boolean isChild) {
		adOpt.setChildDirected(isChild);
	}

	private void setAge(int age) {
		adinfo.setAge(age);
	}

	private void setGender(String gender) {
		adinfo.setGender(gender);
	}

	private void setKeyword(String keyword) {
		adinfo.setKeyword(keyword);
	}

	public void setMute(boolean mute) {
		adOpt.setMute(mute);
	}

	protected void initUI() {
		try {
			info = new DeviceInfo(getContext());
			info.getDeviceInfo();

			new ARPMLabel.AdidTask(this).execute();
		} catch(Exception e) {
			LogUtil.write_Log("", "Bidmad BaseInterstitial initUI error : " + e.toString());
		}
	}

	/**
	 * From IDLE this moves to LOADING and starts the fetch; while LOADING a repeat call does
	 * nothing; once LOADED it calls loadAd, which only re-notifies onLoadAd without a second load
	 * log.
	 */
	public void load() {
		try {
			// The direct flag is the only difference between load and start.
			adOpt.setDirect(false);

			if (loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
				loadStatus = ADS.LOADSTATUS.LOADING.getName();
				new AdidTask(this).execute();
			} else {
				if (isLoaded()) {
					loadAd();
				}
			}
		} catch(Exception e) {
			LogUtil.write_Log("", "Bidmad BaseInterstitial load error : " + e.toString());
		}
	}

	@Deprecated
	public void start() {
		try {
			adOpt.setDirect(true);

			if (loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
				loadStatus = ADS.LOADSTATUS.LOADING.getName();
				new AdidTask(this).execute();
			} else {
				if (isLoaded()) {
					loadAd();
				}

			}

		} catch(Exception e) {
			LogUtil.write_Log("", "Bidmad BaseInterstitial start error : " + e.toString());
		}
	}
	
	/**
	 * After showAd resets nSuccessCode to "-1", calling show again does nothing until a network id
	 * is stored there.
	 */
	public void show() {
		_FillRate = "";
		switch(nSuccessCode) {
			case ADS.AD_GOOGLE_ADMOB:
				AdNetworkGoogleAdMob.Show();
				break;
			case ADS.AD_GOOGLE_ADMANAGER:
				AdNetworkGoogleAdManager.Show();
				break;
			case ADS.AD_CAULY:
				AdNetworkCauly.Show();
				break;
			case ADS.AD_ADPIE:
				AdNetworkAdpie.Show();
				break;
			case ADS.AD_FACEBOOK:
				AdNetworkFacebook.Show();
				break;
			case ADS.AD_ADOP:
				AdNetworkAdop.Show();
				break;
			case ADS.AD_MOPUB:
				AdNetworkMopub.Show();
				break;
			case ADS.AD_FENNERA:
				AdNetworkFennera.Show();
				break;
		}
	}

	public boolean isLoaded() {
		if (loadStatus.equals(ADS.LOADSTATUS.LOADED.getName())) {
			return true;
		}
		return false;
	}

	/**
	 * Interstitial Event Listener 셋팅
	 * @param listener 광고 이벤트를 받을 Listener
	 */
	public void setInterstitialListener(InterstitialListener listener) {
		this.InterstitialListener = listener;
	}

	/**
	 * Interstitial 광고 불러오기 Listener
	 */
	protected void loadAd() {
		_FillRate = "";
		// The check sends the load log only once per cycle, even when load calls this again for an
		// ad already loaded.
		if(!isLoaded()) {
			loadStatus = ADS.LOADSTATUS.LOADED.getName();
			ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), adinfo);
		}
		if (InterstitialListener != null) {
			InterstitialListener.onLoadAd();
		}
	}

	/**
	 * Interstitial 광고 Show Listener
	 */
	protected void showAd() {
		// Resetting to IDLE lets the next load run a new fetch instead of re-reporting the shown
		// ad.
		loadStatus = ADS.LOADSTATUS.IDLE.getName();
		nSuccessCode = "-1";
		ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_SHOW.getName(), adinfo);
		if (InterstitialListener != null) {
			InterstitialListener.onShowAd();
		}
	}


	/**
	 * Logs the failed entry with the given type, then tries the next one. With three entries,
	 * failures at index 0 and 1 move on to entries 1 and 2. A third failure makes nFailCount 3,
	 * which is not below 3, so the status returns to IDLE, noshow is logged, onFailedAd fires and
	 * the count resets to 0.
	 */
	protected void loadFailed(String  type) {
		nFailCount++;
		removeAllViews();
		ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), type, adinfo);

		if(nFailCount < adList.size()) {
			adinfo = adList.get(nFailCount);
			String adtype = adinfo.getAdtype();

			callAdNetwork(adtype);
		} else {
			loadStatus = ADS.LOADSTATUS.IDLE.getName();
			ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), adinfo);
			if (InterstitialListener != null) {
				InterstitialListener.onFailedAd();
			}

			nFailCount = 0;
		}
	}

	protected void loadClose() {
		if (InterstitialListener != null) {
			LogUtil.write_Log("", "Bidmad InterstitialListener : close");
			InterstitialListener.onCloseAd();
		}
	}
	
	/**
	 * The Class AdidTask.
	 */
	private class AdidTask extends AsyncTask<Void, Void, String> {
		final Object layout;

		/**
		 * Instantiates a new adid task.
		 *
		 * @param layout
		 *            the layout
		 */
		public AdidTask(Object layout) {
			this.layout = layout;
		}


		/**
		 * Runs on a worker thread; a failed lookup is logged and yields an empty id.
		 */
		@Override
		protected String doInBackground(Void... param) {
			String _adid = "";
			try {
				_adid = Common.getADID(getContext());
			} catch (Exception e) {
				LogUtil.write_Log("", "ARPMLabel Adid Check Fail : " + e.getMessage());
			}
			return _adid;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread; the counters are reset here so the new list is tried from its
			// first entry.
			adinfo.setAdid(result);

			nFailCount = 0;
			nSuccessCode = "-1";

			mInterstitialTask = new InterstitialTask(ConnectionUtil.makeUrl(adinfo, info.getCountry().toUpperCase()), adinfo);
			mInterstitialTask.execute();
		}

	}
	
	/*
	 * Asynctask 사용
	 */
	private class InterstitialTask extends AsyncTask<Void, Void, List<AdEntry>> {

		static final String ADCODE = "adcode";
		static final String ADTYPE = "adtype";
		static final String ADWEIGHT = "adweight";
		static final String PUBID = "pubid";
		static final String PASSBACK = "passback";
		static final String ORDER = "order";
		static final String WIDTH = "width";
		static final String HEIGHT = "height";
		static final String PRICE = "adv_price";
		static final String ADVIDX = "advidx";
		static final String AREAIDX = "areaidx";
		static final String ADUNITID = "ad_unit_id";

		/**
		 * Set before every cancel this task makes on itself, so onCancelled reports a failure only
		 * for those cancellations.
		 */
		private boolean isHouseAd = false;
		private Context mContext =  getContext();

		private String _url;
		private String _zoneid = "";
		private String _realzoneid = "";
		private String _adid = "";

		public InterstitialTask(String url, AdEntry _adinfo) {
			_url = url;
			_zoneid = _adinfo.getZoneid();
			_adid = _adinfo.getAdid();
		}

		@Override
		protected List<AdEntry> doInBackground(Void... param) {
			List<AdEntry> _adList = new ArrayList<AdEntry>();

			try {
				JSONObject data = ConnectionUtil.getJSONFromUrl(_url);
				LogUtil.write_Log("", "AD_URL : " + _url);
				if (data == null) {
					isHouseAd = true;
					// cancel does not leave doInBackground; the method runs on, and the task then
					// calls onCancelled instead of onPostExecute. With data null, the next line
					// throws and the catch cancels again.
					cancel(true);
				}

				if (!data.getString("command").equals("ok")) {
					isHouseAd = true;
					cancel(true);
				}
				mArpmLabel = new ARPMLabel();
				labelInfo = mArpmLabel.labelInfoParsing(data);

				JSONObject _ads_json = data.getJSONObject("ads");

				String uuid = UUID.randomUUID().toString();

				// A first pass finds the areaidx of the entry with order 1, so every entry gets
				// the same realzoneid whatever the key order; if no entry has order 1 it stays
				// empty.
				for(Iterator<String> i = _ads_json.keys(); i.hasNext();) {
					JSONObject _adObject = _ads_json.getJSONObject(i.next());

					if(_adObject.has(AREAIDX) && _adObject.has(ORDER)) {
						int _order = _adObject.getInt(ORDER);
						if(_order == 1) {
							_realzoneid = _adObject.getString(AREAIDX);
						}
					}
				}

				for(Iterator<String> i = _ads_json.keys(); i.hasNext();) {
					JSONObject _adObject = _ads_json.getJSONObject(i.next());
					String adcode = "";
					String pubid = "";
					String passback = "";
					String adtype = "";
					String advidx = "";
					String areaidx = "";
					String adweight = "";
					int porder = 0;
					String width = "";
					String height = "";
					String price = "";

					// Absent fields stay empty strings and an absent order stays 0.
					if(_adObject.has(ADCODE))
						adcode = _adObject.getString(ADCODE);
					if(_adObject.has(PUBID))
						pubid = _adObject.getString(PUBID);
					if(_adObject.has(PASSBACK))
						passback = _adObject.getString(PASSBACK);
					if(_adObject.has(ADTYPE))
						adtype = _adObject.getString(ADTYPE);
					if(_adObject.has(ADVIDX))
						advidx = _adObject.getString(ADVIDX);
					if(_adObject.has(AREAIDX))
						areaidx = _adObject.getString(AREAIDX);
					if(_adObject.has(ADWEIGHT))
						adweight = _adObject.getString(ADWEIGHT);
					if(_adObject.has(ORDER))
						porder = _adObject.getInt(ORDER);
					if(_adObject.has(WIDTH))
						width = _adObject.getString(WIDTH);
					if(_adObject.has(HEIGHT))
						height = _adObject.getString(HEIGHT);
					if(_adObject.has(PRICE))
						price = _adObject.getString(PRICE);


					// All entries share the request's adid and zoneid and one UUID generated for
					// this response.
					AdEntry _adDto = new AdEntry("");

					_adDto.setAdid(_adid);
					_adDto.setZoneid(_zoneid);
					_adDto.setUuid(uuid);
					_adDto.setWidth(width);
					_adDto.setHeight(height);
					_adDto.setAdcode(adcode);
					_adDto.setPubid(pubid);
					_adDto.setAdtype(adtype);
					_adDto.setAdvidx(advidx);
					_adDto.setAreaidx(areaidx);
					_adDto.setOrder(porder);
					_adDto.setPrice(price);
					_adDto.setRealzoneid(_realzoneid);

					// Only these eight network ids are kept, so AD_HOUSE, AD_ADOP_REWARD, AD_ADFIT
					// and AD_TAPJOY entries are dropped, and each kept entry must also pass
					// ConsentUtil.checkSupport. With directNo "2", only entries of order 2 stay; a
					// non-numeric directNo throws in parseInt and the catch cancels.
					switch (adtype) {
						case ADS.AD_CAULY:
						case ADS.AD_ADPIE:
						case ADS.AD_FACEBOOK:
						case ADS.AD_ADOP:
						case ADS.AD_GOOGLE_ADMANAGER:
						case ADS.AD_GOOGLE_ADMOB:
						case ADS.AD_MOPUB:
						case ADS.AD_FENNERA:
							if (ConsentUtil.checkSupport(mContext, adtype)) {
								if (!directNo.equals("")) {
									if (_adDto.getOrder() == Integer.parseInt(directNo)) {
										_adList.add(_adDto);
									}
								} else {
									_adList.add(_adDto);
								}
							}
							break;
					}
				}

				// An empty list cancels the task, so onCancelled reports the failure instead of
				// onPostExecute indexing an empty list.
				if (_adList.size() < 1) {
					LogUtil.write_Log("", "adList null");

					isHouseAd = true;
					cancel(true);
				}

			} catch (Exception e) {
				isHouseAd = true;
				cancel(true);
			}

			// Sorted with AdEntry.CompareOrderAsc; the entries are then tried from index 0 upward.
			Collections.sort(_adList, new AdEntry.CompareOrderAsc());

			for (AdEntry item : _adList) {
				LogUtil.write_Log("", "BaseInterstitial log : " + item.toString());
			}
			return _adList;
		}

		@Override
		protected void onPostExecute(List<AdEntry> result) {
			super.onPostExecute(result);

			try {
				adList = result;
				// nFailCount was reset to 0 when the advertising id arrived, so this picks the
				// first entry.
				adinfo = adList.get(nFailCount);

				/* 기존 View를 Layout에서 제거한다. */
				removeAllViews();

				String adtype = adinfo.getAdtype();

				callAdNetwork(adtype);
			} catch(Exception ex) {
				LogUtil.write_Log("", "AsyncTask onPostExecute Error");
				ex.printStackTrace();
				// A network that throws while it is created or loaded counts as failed.
				loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName());
			}
		}

		@Override
		protected void onCancelled() {
			// Only reached for self-cancellations flagged above; logs fail with the request entry,
			// returns to IDLE and notifies the listener once, without trying any network.
			if (isHouseAd == true) {
				try {
					LogUtil.write_Log("", "Fail Load AD");
					// 실패로그 적재
					ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(), adinfo);

					loadStatus = ADS.LOADSTATUS.IDLE.getName();
					if (InterstitialListener != null) {
						InterstitialListener.onFailedAd();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void callAdNetwork(String adType) {
		callAdNetwork(adType, null, null);
	}

	/*
	 * 광고 SDK 선언 후 로드
	 */
	private void callAdNetwork(String adType, AdEntry adinfo, Double nBiddingPrice) {
		// The req log goes out before the switch, so an unknown type logs req and then fail.
		ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), this.adinfo);

		// Every branch passes the field this.adinfo, the entry the caller just selected, together
		// with the shared options and label info.
		switch(adType) {
			case ADS.AD_ADOP:
				AdNetworkAdop = new InterstitialAdop();
				AdNetworkAdop.loadInterstitial(this, this.adinfo, adOpt, labelInfo);
				break;
			case ADS.AD_GOOGLE_ADMOB:
				AdNetworkGoogleAdMob = new InterstitialGoogleAdMob();
				AdNetworkGoogleAdMob.loadInterstitial(this, this.adinfo, adOpt, labelInfo);
				break;
			case ADS.AD_GOOGLE_ADMANAGER:
				AdNetworkGoogleAdManager = new InterstitialGoogleAdManager();
				AdNetworkGoogleAdManager.loadInterstitial(this, this.adinfo, adOpt, labelInfo);
				break;
			case ADS.AD_CAULY:
				AdNetworkCauly = new InterstitialCauly();
				AdNetworkCauly.loadInterstitial(this, this.adinfo, adOpt, labelInfo);
				break;
			case ADS.AD_ADPIE:
				AdNetworkAdpie = new InterstitialAdpie();
				AdNetworkAdpie.loadInterstitial(this, this.adinfo, adOpt, labelInfo);
				break;
			case ADS.AD_FACEBOOK:
				AdNetworkFacebook = new InterstitialFacebook();
				AdNetworkFacebook.loadInterstitial(this, this.adinfo, adOpt, labelInfo);
				break;
			case ADS.AD_MOPUB:
				AdNetworkMopub = new InterstitialMopub();
				AdNetworkMopub.loadInterstitial(this, this.adinfo, adOpt, labelInfo);
				break;
			case ADS.AD_FENNERA:
				AdNetworkFennera = new InterstitialFennera();
				AdNetworkFennera.loadInterstitial(this, this.adinfo, adOpt, labelInfo);
				break;
			// Unlike loadFailed, an unknown type ends the cycle at once without trying later
			// entries.
			default:
				ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_INTERSTITIAL.getName(), ADS.LOGTYPE.TYPE_FAIL.getName(), this.adinfo);
				loadStatus = ADS.LOADSTATUS.IDLE.getName();
				if (InterstitialListener != null) {
					InterstitialListener.onFailedAd();
				}
				break;
		}
	}

	public Activity getCurrentActivity() {
		return mActivity;
	}
}
