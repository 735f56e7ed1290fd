/*
 * Shows a banner by fetching a ranked list of ad network entries from a server and trying them one
 * at a time, falling back to a house image when none fills. load schedules an AdidTask on a timer,
 * and onceLoad runs it once. AdidTask resolves the advertising id, resets nFailCount and starts an
 * AdViewTask. The AdViewTask parses the JSON into sorted AdEntry objects in the background, then
 * calls the network at index nFailCount. loadFailed advances nFailCount through the list, and
 * setPlaceCenter and the house loaders swap the visible child of this layout.
 */
package com.prilatec.sdk.adview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

/**
 * adList, mAdinfo and nFailCount are written by task callbacks on the main thread, while
 * AdViewTask.doInBackground also assigns mArpmLabel, labelInfo and mPreBannerInfo from its worker
 * thread.
 */
public class BaseAdView extends BaseAdLayout {
	// ad view set
	protected List<AdEntry> adList;
	/**
	 * Latest list fetch; onPause cancels and clears it, and onResume restarts load when it is null
	 * or cancelled.
	 */
	AdViewTask mAdViewTask;
	/**
	 * Only the Activity constructor sets this, so getCurrentActivity returns null after a
	 * deprecated constructor.
	 */
	private Activity mActivity;
	// Adview Network
	private AdViewGoogleAdMob AdNetworkGoogleAdMob = null;
	/**
	 * Each adapter is created by callAdNetwork the first time its adtype is tried and reused for
	 * later loads, including after onPause.
	 */
	private AdViewGoogleAdManager AdNetworkGoogleAdManager = null;
	private AdViewCauly AdNetworkCauly = null;
	private AdViewFacebook AdNetworkFacebook = null;
	private AdViewAdopEx AdNetworkAdop = null;
	private AdViewAdpie AdNetworkAdPie = null;
	private AdViewMopub AdNetworkMopub = null;
	private AdViewFennera AdNetworkFennera = null;
	private AdViewAdfit AdNetworkAdfit = null;
	// web view
	private WebView WebAdView;
	// server info
	private DeviceInfo info;
	/**
	 * Starts as the parameters from setAdInfo; onPostExecute later replaces it with the entry
	 * being tried, so later fetches build their URL from that entry.
	 */
	protected AdEntry mAdinfo;
	protected AdOption adOpt = new AdOption();

	// facebook bidding
	protected AdEntry mFacebookBiddingInfo = null;

	// AD listner
	private AdViewListener AdViewListener = null;
	private String _FillRate = "";
	/**
	 * Index into adList of the entry being tried; loadFailed increments it, and callAdNetwork's
	 * default branch also increments it for an unknown adtype.
	 */
	private int nFailCount = 0;
	/**
	 * Drawable resource id of the house image; 0 means none, and setHouseImgPreload and
	 * loadSuccess test it with > 0.
	 */
	private int bHouseImg ;
	/**
	 * Encoded image bytes used by the isUnity path and decoded in loadHouseAdInUnity.
	 */
	private byte[] uHouseImg;
	/**
	 * Gates both house loaders and setPlaceCenter's house removal; onPause clears it and onResume
	 * sets it again when it rebuilds mHouseAd.
	 */
	private boolean bHouseAd = true;
	private ImageView mHouseAd;
	private String mPath = "/adop/img/";
	private String mHouse = "house_320x50.png";
	private boolean bFillRate = true;
	private boolean isUnity = false;
	public ARPMLabel mArpmLabel;

	/**
	 * Label settings parsed from the latest server response and passed to every adapter call.
	 */
	protected ARPMEntry labelInfo;
	/**
	 * Wrappers currently added to this view, kept so the next placement or house image can detach
	 * them first.
	 */
	private RelativeLayout mLoadHouseLayout, mLoadLayout;
	private View mLoadView;
	private boolean bPreloadHouseBanner;

	// Preload
	private AdEntry mPreBannerInfo = null;
	/**
	 * Static, so the prebanner throttle spans every BaseAdView in the process; 0 means no
	 * prebanner has been requested yet.
	 */
	private static long mPreloadBannerLoadTime;
	/**
	 * Hours that must pass between prebanner requests, read by allowPreBanner.
	 */
	private int mPreloadBannerInterval = 3;
	/**
	 * Compared with an entry's lower-cased passback value to pick the prebanner.
	 */
	final private String PRE_BANNER_ID = "prebanner";
	
	/**
	 * Set by onPause and required by onResume, so a resume with no earlier pause does nothing.
	 */
	private boolean isFirst =false;
	

	/**
	 * The view itself uses the application context; the Activity is kept separately and handed out
	 * through getCurrentActivity.
	 */
	public BaseAdView(Activity activity) {
		super(activity.getApplicationContext());
		mActivity = activity;
		initUI();
	}

	// Deprecated-----------------------------------------

	@Deprecated
	public BaseAdView(Context context) {
		super(context);
		initUI();
	}

	@Deprecated
	public BaseAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI();
	}

	@Deprecated
	public BaseAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI();
	}

	// Deprecated-----------------------------------------

	public void setAdInfo(String _adinfo) {
		// The AdEntry built here supplies the zone id and URL parameters of the first fetch, and
		// AdidTask writes the advertising id into it, so it must be set before load or onceLoad.
		mAdinfo = new AdEntry(_adinfo);
	}

	public void setChildDirected(boolean childdirected) {
		adOpt.setChildDirected(childdirected);
	}

	// ----------------Test-----------------
	private void setAge(int _age) {
		mAdinfo.setAge(_age);
	}

	private void setGender(String _gender) {
		mAdinfo.setGender(_gender);
	}

	private void setKeyword(String _keyword) {
		mAdinfo.setKeyword(_keyword);
	}

	// ----------------Test-----------------

	protected void initUI() {
		// Runs from every constructor and again from onResume after a pause; it refreshes the
		// device info whose country goes into the request URL, creates a new house ImageView and
		// clears all children. Any exception is only logged.
		try {
			info = new DeviceInfo(getContext());
			info.getDeviceInfo();
			mHouseAd = new ImageView(this.getContext());
			this.removeAllViews();
			_FillRate = "";

		} catch (Exception e) {
			LogUtil.write_Log("", "Bidmad BaseAdView initUI error : " + e.toString());
		}
	}

	/**
	 * ADOP SDK에 REQUEST
	 **/
	public void load() {
		// Runs AdidTask at once and then every nIntervalTime ms; the null checks keep a second
		// call from adding another timer, and setInterval only affects timers created after it.
		try {
			if (mTimerTask == null) {
				mTimerTask = new TimerTask() {
					@Override
					public void run() {
						new AdidTask().execute();
					}
				};
			}

			if (mTimer == null) {
				mTimer = new Timer();
				mTimer.scheduleAtFixedRate(mTimerTask, 0, nIntervalTime);
			}

		} catch (Exception e) {
			LogUtil.write_Log("", "Bidmad BaseAdView load error : " + e.toString());
		}
	}

	/**
	 * ADOP SDK에 REQUEST
	 **/
	public void onceLoad() {
		try {
			// One fetch with no timer, so no refresh follows unless load is called.
			new AdidTask().execute();

		} catch (Exception e) {
			LogUtil.write_Log("", "Bidmad BaseAdView onceLoad error : " + e.toString());
		}
	}

	TimerTask mTimerTask;
	Timer mTimer;
	/**
	 * Refresh period in milliseconds, 60 seconds by default.
	 */
	private long nIntervalTime = 60 * 1000;

	public void setInterval(int Sec) {
		// Clamps to 60 to 120 seconds: setInterval(30) gives 60000 ms, setInterval(200) gives
		// 120000 ms and setInterval(90) gives 90000 ms.
		if (Sec > 120) {
			nIntervalTime = 120 * 1000;
		} else if (Sec < 60) {
			nIntervalTime = 60 * 1000;
		} else {
		nIntervalTime = (Sec * 1000);
		}
	}

	private void setRefresh(boolean refresh) {
		bRefresh = refresh;
	}

	private boolean bRefresh = true;

	private void setFillRate(boolean value) {
		bFillRate = value;
	}

	private void setHouseAd(boolean value) {
		bHouseAd = value;
	}

	private String mHouseURL = "";
	private boolean bCustomHouse = false;

	private void setHouseAdURL(String url) {
		mHouseURL = url;
		bCustomHouse = true;
	}

	/**
	 * A non-zero id lets loadFailed and onCancelled fall back to the house image; 0 leaves that
	 * fallback off unless bytes were set.
	 */
	public void setHouseImg(int resource) {
		bHouseImg = resource;
	}

	public void setHouseImgPreload(boolean bPreload){
		bPreloadHouseBanner = bPreload;
		// Shows the house image at once so the banner area is not empty during the first fetch;
		// loadSuccess removes it only when this preload flag is set.
		if(bPreload && bHouseImg > 0){
			loadHouseAd();
		}
	}

	/**
	 * After this call every house fallback goes through loadHouseAdInUnity instead of the resource
	 * id.
	 */
	public void setHouseImg(byte[] resource) {
		uHouseImg = resource;
		isUnity = true;
	}

	private void loadHouseAd() {
		if (bHouseAd) {
			// Clearing all children first makes the child-count check below pass, so the house
			// image replaces whatever banner was showing.
			this.removeAllViews();
			RelativeLayout tempLayout = new RelativeLayout(this.getContext());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			tempLayout.setLayoutParams(params);
			tempLayout.setGravity(Gravity.CENTER);

			float density = this.getContext().getResources().getDisplayMetrics().density;
			// Without a width the ImageView keeps the layout params it already had.
			if (mAdinfo != null && !mAdinfo.getWidth().isEmpty()) {
				// Size in dp times density: 320 x 50 at density 2.0 gives 640 x 100 pixels; a
				// non-numeric width or height throws NumberFormatException.
				int width = (int) (Integer.parseInt(mAdinfo.getWidth()) * density);
				int height = (int) (Integer.parseInt(mAdinfo.getHeight()) * density);

				params = new RelativeLayout.LayoutParams(width, height);
				mHouseAd.setLayoutParams(params);
				mHouseAd.setAdjustViewBounds(true);
				mHouseAd.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}

			mHouseAd.setImageResource(bHouseImg);
			if (this.getChildCount() == 0) {
				// A view can have only one parent, so mHouseAd is detached from any earlier
				// wrapper before addView.
				removeHouseView();
				mLoadHouseLayout = tempLayout;
				tempLayout.addView(mHouseAd);
				this.addView(tempLayout);
			}
		}
	}

	private void removeHouseView(){
		// Each check skips a view that is absent or already detached, so repeated calls do nothing
		// more.
		if (mHouseAd != null && mHouseAd.getParent() != null) {
			LogUtil.write_Log("", "mHouseAd remove : " );
			((ViewGroup) mHouseAd.getParent()).removeView( mHouseAd);
		}
		if(mLoadHouseLayout!=null&&mLoadHouseLayout.getParent() != null){
			LogUtil.write_Log("", "banner AD remove Layout : " );
			((ViewGroup)mLoadHouseLayout.getParent()).removeView( mLoadHouseLayout );
		}
	}
	private void loadHouseAdInUnity() {
		// Unlike loadHouseAd this does not clear children, so the image is added only when the
		// layout is already empty and a shown banner stays.
		if (bHouseAd && getResources() != null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			mHouseAd.setLayoutParams(params);

			mHouseAd.setAdjustViewBounds(true);

			// Fixed 320 x 50 dp converted to pixels, whatever size mAdinfo holds.
			int width = (int) ARPMLabel.dp2pixel(getResources(), 320);
			int height = (int) ARPMLabel.dp2pixel(getResources(), 50);
			// uHouseImg must hold image data BitmapFactory can decode; decodeByteArray returns
			// null when it cannot.
			Bitmap img = BitmapFactory.decodeByteArray(uHouseImg, 0, uHouseImg.length);
			img = Bitmap.createScaledBitmap(img, width, height, true);
			mHouseAd.setImageBitmap(img);

			if (this.getChildCount() == 0) {
				removeHouseView();
				this.addView(mHouseAd);
			}
		}
	}

	/**
	 * Detaches the house image when bHouseAd is set, plus the previous ad view and its wrapper,
	 * then returns a new centered wrapper around view for the caller to add, recording both so the
	 * next call can remove them.
	 */
	protected View setPlaceCenter(View view, AdEntry info) {
		if(bHouseAd){
			removeHouseView();
		}
		if(mLoadView!=null){
			ViewGroup parent = (ViewGroup)mLoadView.getParent();
			if (parent != null) {
				LogUtil.write_Log("", "banner AD removeView." );
				parent.removeView(mLoadView);
			}
		}
		if(mLoadLayout != null){
			ViewGroup parent = (ViewGroup)mLoadLayout.getParent();
			if (parent != null) {
				LogUtil.write_Log("", "banner AD remove Layout." );
				parent.removeView(mLoadLayout);
			}
		}
		LogUtil.write_Log("", "banner AD Layout = " + view.getWidth());
		LogUtil.write_Log("", "banner AD Layout = " + view.getHeight());
		RelativeLayout tempLayout =  new RelativeLayout(this.getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tempLayout.setLayoutParams(params);
		tempLayout.setGravity(Gravity.CENTER);
		tempLayout.addView(view);
		mLoadView = view;
		mLoadLayout = tempLayout;

		return mLoadLayout;
	}

	public void setAdViewListener(AdViewListener _listener) {
		AdViewListener = _listener;
	}

	protected void loadSuccess(AdEntry entry) {
		_FillRate = "";
		// A prebanner runs alongside the main entry, so its success leaves the main chain's place.
		if (!entry.isPreBanner())
			nFailCount = 0;
		// Removes the house image that setHouseImgPreload put up; without preload nothing is
		// removed here.
		if (bHouseImg > 0 && bPreloadHouseBanner) {
			removeHouseView();
		}
		ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_LOAD.getName(), entry);
		if (AdViewListener != null)
			AdViewListener.onLoadAd();

	}

	protected void loadClicked(AdEntry entry) {
		ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_CLICK.getName(), entry);
		if (AdViewListener != null)
			AdViewListener.onClickAd();
	}

	/**
	 * One waterfall step: logs the failure with adType as the log type, then either tries the
	 * entry at the new nFailCount or, once every entry has failed, shows the house image or
	 * reports onFailedAd.
	 */
	protected void loadFailed(String adType, AdEntry entry) {
		ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), adType, entry);

		// A failed prebanner leaves nFailCount and the house image alone and only reports
		// onFailedAd.
		if (entry.isPreBanner()) {
			LogUtil.write_Log("", "PreBanner PassBack Stop");
			if (AdViewListener != null)
				AdViewListener.onFailedAd();
			return;
		}
		
		// With bFillRate off, a single failure goes straight to the house fallback.
		if (bFillRate) {
			nFailCount++;
			// Example with three entries: the first failure sets nFailCount to 1 and calls entry
			// 1, the second calls entry 2, and the third reaches 3 >= 3 and falls back.
			if (nFailCount >= adList.size()) {
				ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_NOSHOW.getName(), entry);
				if (uHouseImg != null || bHouseImg != 0) {
					if (isUnity){						
						loadHouseAdInUnity();
						
					} else{
						loadHouseAd();
					}
					ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_HOUSE.getName(), entry);
					if (AdViewListener != null)
						AdViewListener.onLoadAd();
				} else if (AdViewListener != null)
					AdViewListener.onFailedAd();
				// Reset once the list is exhausted, as AdidTask also does before each fetch.
				nFailCount = 0;
			} else if (adList.size() > nFailCount) {
				AdEntry nextEntry = adList.get(nFailCount);
				// If this entry fails too, loadFailed runs again and moves one more step down the
				// list.
				callAdNetwork(nextEntry.getAdtype(), nextEntry);
			}
		} else {
			if (uHouseImg != null || bHouseImg != 0) {
				if(isUnity){
					loadHouseAdInUnity();
					
				} else {
					loadHouseAd();
				}
				ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_HOUSE.getName(), entry);
				if (AdViewListener != null)
					AdViewListener.onLoadAd();
			} else if (AdViewListener != null)
				AdViewListener.onFailedAd();
			nFailCount = 0;
		}
	}

	protected void loadClose() {
		
	}

	/**
	 * Tears down every created adapter and stops the fetch task and the refresh timer; isFirst
	 * records the pause for onResume. mHouseAd is dropped and bHouseAd cleared, so the house
	 * loaders do nothing until onResume rebuilds them.
	 */
	public void onPause() {
		if(getContext() != null){
			isFirst=true;
			if (AdNetworkGoogleAdManager != null) {
				AdNetworkGoogleAdManager.onPause();
			}
			if (AdNetworkGoogleAdManager != null) {
				AdNetworkGoogleAdManager.onDestroy();
			}
			if (AdNetworkGoogleAdMob != null) {
				AdNetworkGoogleAdMob.onPause();
			}
			if (AdNetworkGoogleAdMob != null) {
				AdNetworkGoogleAdMob.onDestroy();
			}
			
			if (AdNetworkCauly != null) {
				AdNetworkCauly.onPause();
			}
			if (AdNetworkCauly != null) {
				AdNetworkCauly.onDestroy();
			}
			if (AdNetworkFacebook != null) {
				AdNetworkFacebook.onDestroy();
			}
			if (AdNetworkAdPie != null) {
				AdNetworkAdPie.onDestroy();
			}
			
			if (AdNetworkAdfit != null) {
				AdNetworkAdfit.onDestroy();
			}
			if (AdNetworkMopub != null) {
				AdNetworkMopub.onDestroy();
			}
			if (AdNetworkFennera != null) {
				AdNetworkFennera.onDestroy();
			}
			
			if (mAdViewTask != null) {
				mAdViewTask.cancel(true);
				mAdViewTask = null;
			}
			// Both the TimerTask and the Timer are cancelled and nulled so that load can create a
			// new schedule later.
			if (mTimerTask != null) {
				mTimerTask.cancel();
				mTimerTask = null;
			}
			if (mTimer != null) {
				mTimer.cancel();
				mTimer.purge();
				mTimer = null;
			}
			
			bHouseAd = false;
			mHouseAd = null;
		}
	}

	public void onResume() {
		
		// Only acts after a pause: it runs onPause again, rebuilds the house view through initUI,
		// which also clears the shown banner, and restarts the timer through load, since onPause
		// has nulled mAdViewTask.
		if(getContext() != null && isFirst){
			onPause();
			if(mHouseAd == null){
				bHouseAd = true;
				initUI();
			}
			if(mAdViewTask == null){
				load();
			} else if(mAdViewTask.isCancelled())
			{
				load();	
			} 
		}

	}

	private void callAdNetwork(String nNetworkAdtype, AdEntry info) {
		// Logs a request event, then passes info and labelInfo to the adapter for its adtype,
		// creating that adapter on first use.
		ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_BANNER.getName(), ADS.LOGTYPE.TYPE_REQ.getName(), info);
			switch (nNetworkAdtype) {
			case ADS.AD_GOOGLE_ADMANAGER:
				if (AdNetworkGoogleAdManager == null) {
					AdNetworkGoogleAdManager = new AdViewGoogleAdManager();
				}
				AdNetworkGoogleAdManager.loadAdview(this, info, labelInfo);
				break;
			case ADS.AD_GOOGLE_ADMOB:
				if (AdNetworkGoogleAdMob == null) {
					AdNetworkGoogleAdMob = new AdViewGoogleAdMob();
				}
				AdNetworkGoogleAdMob.loadAdview(this, info, labelInfo);
				break;
			case ADS.AD_CAULY:
				if (AdNetworkCauly == null) {
					AdNetworkCauly = new AdViewCauly();
				}
				AdNetworkCauly.loadAdview(this, info, labelInfo);
				break;
			case ADS.AD_FACEBOOK:
				if (AdNetworkFacebook == null) {
					AdNetworkFacebook = new AdViewFacebook();
				}
				AdNetworkFacebook.loadAdview(this, info, labelInfo);
				break;
			case ADS.AD_ADOP:
				if (AdNetworkAdop == null) {
					AdNetworkAdop = new AdViewAdopEx();
				}
				AdNetworkAdop.loadAdview(this, info, labelInfo);
				break;
			case ADS.AD_ADPIE:
				if (AdNetworkAdPie == null) {
					AdNetworkAdPie = new AdViewAdpie();
				}
				AdNetworkAdPie.loadAdview(this, info, labelInfo);
				break;

			case ADS.AD_MOPUB:
				if (AdNetworkMopub == null){
					AdNetworkMopub = new AdViewMopub();
				}
				AdNetworkMopub.loadAdview(this, info, labelInfo);
				break;
				
			case ADS.AD_FENNERA:
				if (AdNetworkFennera == null){
					AdNetworkFennera = new AdViewFennera();
				}
				AdNetworkFennera.loadAdview(this, info, labelInfo);
				break;

			case ADS.AD_ADFIT:
					if (AdNetworkAdfit == null){
						AdNetworkAdfit = new AdViewAdfit();
					}
					AdNetworkAdfit.loadAdview(this, info, labelInfo);
				break;
			default:
				// An unknown adtype counts as a failure here, but nothing here calls loadFailed or
				// the next entry.
				nFailCount++;
				break;
		}
	}

	public Activity getCurrentActivity() {
		return mActivity;
	}

	/**
	 * Handles one list fetch: doInBackground parses the server JSON on a worker thread,
	 * onPostExecute starts the first entry and maybe the prebanner on the main thread, and
	 * onCancelled handles the fallback when the response was unusable.
	 */
	private class AdViewTask extends AsyncTask<Void, Void, List<AdEntry>> {
		/**
		 * JSON field names read from each object under ads.
		 */
		static final String ADCODE = "adcode";
		static final String ADTYPE = "adtype";
		static final String ADVIDX = "advidx";
		static final String ADWEIGHT = "adweight";
		static final String AREAIDX = "areaidx";
		static final String HEIGHT = "height";
		static final String MEDIACODE = "media_code";
		static final String ORDER = "order";
		static final String PASSBACK = "passback";
		static final String PRICE = "adv_price";
		static final String PUBID = "pubid";
		static final String PUBLISHERCODE = "publisher_code";
		static final String SECTIONCODE = "section_code";
		static final String WIDTH = "width";
		/**
		 * Set by every failure path in doInBackground; onCancelled shows the fallback only when it
		 * is true.
		 */
		private boolean isHouseAd = false;
		private Context mContext;
		private String _zoneid = "";
		private String _realzoneid = "";
		private String _url;
		private String _adid = "";

		/**
		 * Zone id and ad id are read now, so later changes to mAdinfo do not reach this request's
		 * entries.
		 */
		public AdViewTask(String url, Context context, AdEntry entry) {
			_url = url;
			mContext = context;
			_zoneid = entry.getZoneid();
			_adid = entry.getAdid();
		}

		@Override
		protected List<AdEntry> doInBackground(Void... param) {
			List<AdEntry> adList = new ArrayList<AdEntry>();

			try {
				JSONObject json = ConnectionUtil.getJSONFromUrl(_url);
				LogUtil.write_Log("", "AD_URL : " + _url);

				if (json == null) {
					isHouseAd = true;
					// cancel(true) marks the task so AsyncTask calls onCancelled instead of
					// onPostExecute; it does not end this method, and parsing goes on.
					this.cancel(true);
				}

				String command = json.getString("command");

				if (!command.equals("ok")) {
					isHouseAd = true;
					this.cancel(true);
				}

				if (!json.isNull("label_service")) {
					json.getJSONObject("label_service");
				}

				// Assigned on the worker thread; callAdNetwork reads labelInfo later on the main
				// thread.
				mArpmLabel = new ARPMLabel();
				labelInfo = mArpmLabel.labelInfoParsing(json);

				JSONObject adlist = json.getJSONObject("ads");
				// One UUID shared by every entry built from this response.
				String uuid = UUID.randomUUID().toString();

				// the entry with order 1 gives the real zone id for all entries
				Iterator<String> keys = adlist.keys();
				// A first pass is needed because the order-1 entry can sit at any key, and every
				// entry of the second pass needs _realzoneid; with several order-1 entries the
				// last one iterated wins.
				while (keys.hasNext()) {
					JSONObject ad = adlist.getJSONObject(keys.next());
					if (ad.has(AREAIDX) && ad.has(ORDER)) {
						if (ad.getInt(ORDER) == 1) {
							_realzoneid = ad.getString(AREAIDX);
						}
					}
				}

				adlist = json.getJSONObject("ads");
				Iterator<String> adkeys = adlist.keys();

				
				// Missing fields stay empty strings, and order stays 0.
				while (adkeys.hasNext()) {
					String tmpadcode = "";
					String tmppubid = "";
					String tmpadtype = "";
					String tmpadvidx = "";
					String tmpareaidx = "";
					String tmpadweight = "";
					String tmpPrice = "";
					String tmpPublisherCode = "";
					String tmpMediaCode = "";
					String tmpSectionCode = "";
					String tmpPassback = "";
					int tmporder = 0;
					String tmpwidth = "";
					String tmpheight = "";

					JSONObject ad = adlist.getJSONObject(adkeys.next());

					if (ad.has(ADCODE))
						tmpadcode = ad.getString(ADCODE);
					if (ad.has(PUBID))
						tmppubid = ad.getString(PUBID);
					if (ad.has(PASSBACK))
						tmpPassback = ad.getString(PASSBACK);
					if (ad.has(ADTYPE))
						tmpadtype = ad.getString(ADTYPE);
					if (ad.has(ADVIDX))
						tmpadvidx = ad.getString(ADVIDX);
					if (ad.has(AREAIDX))
						tmpareaidx = ad.getString(AREAIDX);
					if (ad.has(ADWEIGHT))
						tmpadweight = ad.getString(ADWEIGHT);
					if (ad.has(ORDER))
						tmporder = ad.getInt(ORDER);
					if (ad.has(WIDTH))
						tmpwidth = ad.getString(WIDTH);
					if (ad.has(HEIGHT))
						tmpheight = ad.getString(HEIGHT);
					if (ad.has(PRICE))
						tmpPrice = ad.getString(PRICE);
					if (ad.has(PUBLISHERCODE))
						tmpPublisherCode = ad.getString(PUBLISHERCODE);
					if (ad.has(MEDIACODE))
						tmpMediaCode = ad.getString(MEDIACODE);
					if (ad.has(SECTIONCODE))
						tmpSectionCode = ad.getString(SECTIONCODE);

					AdEntry info = new AdEntry("");
					info.setAdid(_adid);
					info.setZoneid(_zoneid);
					info.setUuid(uuid);
					info.setWidth(tmpwidth);
					info.setHeight(tmpheight);
					info.setAdcode(tmpadcode);
					info.setPubid(tmppubid);
					info.setAdtype(tmpadtype);
					info.setAdvidx(tmpadvidx);
					info.setAreaidx(tmpareaidx);
					info.setOrder(tmporder);
					// Size label such as 320x50 from width 320 and height 50.
					info.setbSize(tmpwidth + "x" + tmpheight);
					info.setPrice(tmpPrice);
					info.setPublishercode(tmpPublisherCode);
					info.setMediacode(tmpMediaCode);
					info.setSectioncode(tmpSectionCode);
					info.setRealzoneid(_realzoneid);
					info.setPassback(tmpPassback);

					// Only known adtypes that ConsentUtil.checkSupport allows are kept; any other
					// entry is dropped without a log.
					switch (tmpadtype) {
					case ADS.AD_GOOGLE_ADMANAGER:
					case ADS.AD_GOOGLE_ADMOB:
					case ADS.AD_CAULY:
					case ADS.AD_FACEBOOK:
					case ADS.AD_ADOP:
					case ADS.AD_ADPIE:
					case ADS.AD_MOPUB:
					case ADS.AD_FENNERA:
					case ADS.AD_ADFIT:
						if (ConsentUtil.checkSupport(mContext, tmpadtype))
							adList.add(info);
						else
							break;
						
						// Set Preload Adview
						if (PRE_BANNER_ID.equals(info.getPassback().toLowerCase())) {
							mPreBannerInfo = info.clone();
						}
						break;
					default:
						break;
					}
				}

				// An empty list takes the same fallback path as a failed request.
				if (adList.size() < 1) {
					LogUtil.write_Log("", "adList null");
					isHouseAd = true;
					this.cancel(true);
				}

			} catch (Exception e) {
				isHouseAd = true;
				this.cancel(true);
			}

			// Sorted with AdEntry.CompareOrderAsc, so index 0 of adList is the first entry tried.
			Collections.sort(adList, new AdEntry.CompareOrderAsc());

			// Logs each entry except those of type ADS.AD_ADOP.
			for (AdEntry tmpAdEntry : adList) {
				if(!tmpAdEntry.getAdtype().equals(ADS.AD_ADOP))
					LogUtil.write_Log("", "BaseAdView log : " + tmpAdEntry.toString());
			}

			return adList;
		}

		@Override
		protected void onPostExecute(List<AdEntry> adList) {
			super.onPostExecute(adList);

			try {
				BaseAdView.this.adList = adList;

				// nFailCount picks the entry to try first; AdidTask resets it before every fetch,
				// so a fresh list starts at index 0.
				AdEntry entry = BaseAdView.this.adList.get(nFailCount);
				mAdinfo = entry;
				
				// The prebanner is requested alongside the main entry, at most once per
				// mPreloadBannerInterval hours across all instances, and the time is stored only
				// when it is actually requested.
				if(mPreBannerInfo != null && allowPreBanner())
				{
					String preBannerAdtype = mPreBannerInfo.getAdtype();
					mPreBannerInfo.setPreBanner(true);
					callAdNetwork(preBannerAdtype, mPreBannerInfo);
					mPreloadBannerLoadTime = (new Date()).getTime();
				}
				
				String adtype = entry.getAdtype();
				// The main entry is called after the prebanner, and each reports back on its own.
				callAdNetwork(adtype, entry);

			} catch (Exception e) {
				LogUtil.write_Log("", "AsyncTask onPostExecute Error : " + e.toString());
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
			if (isHouseAd) {
				try {
					LogUtil.write_Log("", "Fail Load AD");
					if (uHouseImg != null || bHouseImg != 0) {
						LogUtil.write_Log("", "Fail Load AD");
						if(isUnity){
							loadHouseAdInUnity();
						} else
						loadHouseAd();
						
						if (AdViewListener != null) {
							// nFailCount is reset here only when a listener is set.
							nFailCount = 0;
							AdViewListener.onLoadAd();
						}
					} else if (AdViewListener != null) {
						nFailCount = 0;
						AdViewListener.onFailedAd();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Looks up the advertising id off the main thread; an exception is logged and leaves it empty.
	 */
	private class AdidTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... unused) {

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
			// Stores the id in mAdinfo and ARPMLabel, restarts the waterfall at index 0 and starts
			// the list fetch with a URL built from mAdinfo and the upper-cased device country.
			mAdinfo.setAdid(adid);
			ARPMLabel.setAdId(adid);
			nFailCount = 0;
			mAdViewTask = new AdViewTask(ConnectionUtil.makeUrl(mAdinfo, info.getCountry().toUpperCase()), getContext(), mAdinfo);
			mAdViewTask.execute();

		}
	}
	
	// true when more than numHours have passed since the given load time
	private boolean wasLoadTimeLessThanNHoursAgo(long numHours, long nowtime) {
        Date dateNow = new Date();
        long intervalMillis = dateNow.getTime() - nowtime;
        // Example: numHours 3 gives 10,800,000 ms; a load time 4 hours back gives an interval of
        // 14,400,000, so the result is true.
        long maxIntervalMillis = numHours * 60 * 60 * 1000;
        return intervalMillis > maxIntervalMillis;
    }
	private boolean allowPreBanner(){
		LogUtil.write_Log("", "mPreloadBannerLoadTime : " + mPreloadBannerLoadTime);
		// The first prebanner in the process is always allowed; after that the shared static load
		// time gates it.
		if (mPreloadBannerLoadTime == 0) {
            return true;
        }
        return wasLoadTimeLessThanNHoursAgo(mPreloadBannerInterval, mPreloadBannerLoadTime);	
	}
}
