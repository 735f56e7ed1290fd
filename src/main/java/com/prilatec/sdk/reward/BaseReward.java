package com.prilatec.sdk.reward;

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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Reward ad view: fetches zone settings from the server, then delegates to a bidding or waterfall
 * loader by the returned type. loadStatus moves IDLE to LOADING on load, and back to IDLE on show
 * or on a server failure.
 */
public class BaseReward extends BaseAdLayout {

    //광고 정보
    protected AdEntry adinfo; 
    //라벨 정보
    protected ARPMEntry labelInfo;
    //광고 옵션
    protected AdOption adOpt = new AdOption();
    //광고 리스너
    private RewardListener mRewardListener = null;
    //프로모션 전달 리스너
    protected BridgeRewardListener mBridgemRewardListener = null;
    //라벨 처리 인터페이스
    protected ARPMLabel mArpmLabel;
    //Context
    private Context mContext;
    //Activity
    private Activity mActivity;
    //광고상태 로드성공 또는 실패
    protected String nSuccessCode = "-1";

    //deviceInfo
    private DeviceInfo info;
    //광고로드상태 값
    protected String loadStatus = ADS.LOADSTATUS.IDLE.getName();
    //Waterfall 방식 RewardAD
    private WaterFallReward mWaterFallReward = null;
    //Bidding 방식 RewardAD
    private BiddingReward mBiddingReward = null;
    //Task
    private RewardTask mRewardTask;
    //Zone Type
    private String zoneType;

    //리워드 타입의 생성자 BaseAdLayout 초기화 Context 넣어준다. Activity 넣지 않는다.
    @Deprecated
    public BaseReward(Context context) {
        super(context);
        this.mContext = context;
        initUI();
    }

    //리워드 타입의 생성자 BaseAdLayout 초기화 AttributeSet 파라메타로 받는 생성자 Activity 넣지 않는다.
    @Deprecated
    public BaseReward(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }

    //리워드 타입의 생성자 BaseAdLayout 초기화 AttributeSet, DefStyle 넣어준다.
    @Deprecated
    public BaseReward(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initUI();
    }

    /**
     * 리워드광고 생성자
     * 현재 액티비티를 전달하며 Initialize 상태로 만든다.
     * @param activty
     */
    public BaseReward(Activity activty) {
        // The application context is kept so that long-lived work does not hold the activity,
        // while the activity itself is kept for showing ads.
        super(activty);
        mContext = activty.getApplicationContext();
        mActivity = activty;
        initUI();
    }

    /**
     * 보드코드 설정
     * @param adId 용도에 따라 보드 코드를 전달한다.
     */
    public void setAdInfo(String adId) {
        adinfo = new AdEntry(adId);
    }

    /**
     * 게임유저아이디 설정
     * @param userId 유저 정보
     */
    public void setUserId(String userId) {
        adOpt.setUserId(userId);
    }

    /**
     * 무음처리 설정
     * load 호출전 설정한다.
     * @param isVal 무음처리 여부 전달
     */
    public void setMute(boolean isVal) {
        adOpt.setMute(isVal);
    }

    /**
     * 아동지향 광고 처리 설정
     * @param isVal 아동지향 여부 전달
     */
    public void setChildDirected(boolean isVal) {
        adOpt.setChildDirected(isVal);
    }

    /**
     * 광고를 초기화 한다.
     * AsyncTask 클래스를 확인하고 기기정보, 광고옵션을 초기화한다.
     */
    protected void initUI() {
        try {
            // Checks that AsyncTask exists; if the class is missing the remaining setup is skipped
            // and only logged.
            Class.forName("android.os.AsyncTask");
            //deviceReset
            info = new DeviceInfo(this.getContext());
            info.getDeviceInfo();
            //광고옵션 리셋
            adOpt.reset();
            //기기의 adid를 가져와서 adinfo에 넣어준다.
            new ARPMLabel.AdidTask(BaseReward.this).execute();
        } catch (Exception e) {
            LogUtil.write_Log("", "initUI error : " + e.getMessage());
        }
    }

    /**
     * 광고 요청 만약 광고가 로드 되어있다면 로드시작을 알리는 콜백을 호출한다.
     */
    public void load() {
        // A second load while LOADING does nothing; a load after LOADED re-sends the loaded
        // callback with no entry instead of fetching again.
        try {
            //광고 옵션을 false로 만들어준다.
            adOpt.setDirect(false);
            //광고 상태가 IDLE 일시 LOADING으로 바꿔준다.
            if (loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())) {
                loadStatus = ADS.LOADSTATUS.LOADING.getName();
                //Adid와 로드 토큰 서버로 전송
                new AdidTask(this, this.getContext()).execute();
            }else if(isLoaded()) {
                loadAd(null);
            }
        } catch (Exception e) {
            LogUtil.write_Log("", "Bidmad BaseReward load error : " + e.toString());
        }
    }
    
    /**
     * 광고 요청 만약 광고가 로드 되어있다면 로드완료를 알리는 콜백을 호출한다.
     */
    @Deprecated
    public void start() {
        try {
            //광고 옵션을 true로 만들어준다.
            adOpt.setDirect(true);
            //광고 상태가 IDLE 일시 LOADING으로 바꿔준다.
            if (loadStatus.equals(ADS.LOADSTATUS.IDLE.getName())){
                loadStatus = ADS.LOADSTATUS.LOADING.getName();
                //Adid와 로드 토큰 서버로 전송
                new AdidTask(this, this.getContext()).execute();
            }else if(isLoaded()) {
                mRewardListener.onLoadAd(getZoneId());
            }
        } catch (Exception e) {
            LogUtil.write_Log("", "Bidmad BaseReward start error : " + e.toString());
        }
    }

    /**
     * 로드된 광고를 노출한다.
     */
    public void show() {
        // Before the server reply sets zoneType, or for any other type, this call does nothing.
        if(ADS.COMPASSADTYPE.BIDDING.getName().equals(zoneType)) {
            mBiddingReward.show();
        }else if(ADS.COMPASSADTYPE.WARTERFALL.getName().equals(zoneType)) {
            mWaterFallReward.show();
        }
    }

    /**
     * 애드엔트리에 설정되어있는 zoneId 값을 반환한다.
     * Callback에서 식별하기 위해 사용한다.
     * @return String : zoneId 앱에 해당하는 zone 아이디를 반환한다.
     */
    private String getZoneId() {
        if(adinfo!= null) {
            return adinfo.getZoneid();
        }else {
            return null;
        }
    }
    
    /**
     * 현재 로드상태를 확인한다.
     * 로드된 상태이면 true 아니면 false
     */
    public boolean isLoaded() {   
    	if(loadStatus.equals(ADS.LOADSTATUS.LOADED.getName())) {
    		return true;
    	}else {
    		return false;
    	}
    }

    /**이벤트 리스너 설정. 이벤트 리스너를 세팅하면 리스너객체의 콜백메소드에 광고게재상황을 전달한다.
     * 리워드AD 이벤트 및 보상관련 콜백 리스너 객체
     * @param eventListener Reward 리스너 전달
     * @see RewardListener
     */
    public void setRewardListener(RewardListener eventListener) {
        mRewardListener = eventListener;
    }

    /**
     * 이벤트 리스너 반환한다.
     * 리워드 관련 콜백 리스너 객체
     * @return RewardListener : 리워드 콜백 리스너 객체
     * @see RewardListener
     */
    public RewardListener getRewardListener() {
        return mRewardListener;
    }

    /**
     * 광고 로드 완료
     * Listener에 로드성공을 전달한다.
     * @param adinfo AdEntry
     */
    protected void loadAd(AdEntry adinfo) {
        if(mBridgemRewardListener != null) {
            mBridgemRewardListener.loadAd(adinfo);
        }
    }

    /**
     * 광고 부가타입 노출시작
     * Listener에 부가타입 노출성공을 전달한다.
     */
    protected void showAd() {
        // Showing consumes the loaded ad: status goes back to IDLE so the next load fetches again.
        loadStatus = ADS.LOADSTATUS.IDLE.getName();
        nSuccessCode = "-1";
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_SHOW.getName() ,adinfo);
        if(mBridgemRewardListener != null) {
            mBridgemRewardListener.showAd();
        }
    }

    /**
     * 비디오광고 재생완료
     * Listener에 비디오광고 재생완료를 전달한다.
     */
    protected void loadCompleted() {
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_COMPLETE.getName() ,adinfo);
        if(mBridgemRewardListener != null) {
            mBridgemRewardListener.loadCompleted();
        }
    }

    /**
     * 광고게재 시도
     * Listener에 광고게재 시도를 전달한다.
     */
    protected void loadOpened() {
        if(mBridgemRewardListener != null) {
            mBridgemRewardListener.loadOpened();
        }
    }

    /**
     * 광고중단
     * Listener에 광고게재 중단을 전달한다.
     */
    protected void loadClosed() {
    	 if(mBridgemRewardListener != null) {
    		 mBridgemRewardListener.loadClosed();
         }
    }

    /**
     * 광고 클릭
     * Listener에 광고클릭을 전달한다.
     */
    protected void loadClicked() {
        ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_CLICK.getName() ,adinfo);
        if(mBridgemRewardListener != null) {
            mBridgemRewardListener.loadClicked();
        }
    }
    
    
    /**
     * 광고 SKIP
     * Listener에 광고게재 SKIP을 전달한다.
     */
    protected void loadSkipped() {
    	ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), ADS.LOGTYPE.TYPE_SKIP.getName() ,adinfo);
    	if(mBridgemRewardListener != null) {
    		mBridgemRewardListener.loadSkipped();
        }
    	
    }

    /**
     * 광고 실패
     * adInfo 가 없으면 RewardListener 의 onFailedAd()를 호출하고, 있으면 Listener에 광고실패를 전달한다.
     * @param errorCode 에러 코드
     * @param adInfo AdEntry
     */
    protected void loadFailed(String errorCode, AdEntry adInfo) {
        // A null entry means the zone request itself failed, so the public listener is told and
        // state resets; a non-null entry is one network failing and is passed to the bridge, which
        // may try further.
        if(adInfo == null) {
            loadStatus = ADS.LOADSTATUS.IDLE.getName();
            // The listener is called without a null check, so setRewardListener must have been
            // called before a failure can occur.
            mRewardListener.onFailedAd(getZoneId());
        }else {
            ConnectionUtil.send_Log(getContext(), ADS.ADTYPE.TYPE_REWARD.getName(), errorCode ,adInfo);
            LogUtil.write_Log("", "loadFailed adEntryInfo : " + adInfo.toString());
            if(mBridgemRewardListener != null) {
                mBridgemRewardListener.loadFailed(errorCode, adInfo);
            }
        }
    }

    /**
     * 광고 onPause 처리 (onPause 상태일 경우 호출)
     * Bidding Reward 인경우 BiddingReward 의 onPause 처리
     * Waterfall Reward 인경우 WaterFallReward 의 onPause 처리
     */
    public void onPause() {
        if(ADS.COMPASSADTYPE.BIDDING.getName().equals(zoneType)) {
            mBiddingReward.onPause();
        }else if(ADS.COMPASSADTYPE.WARTERFALL.getName().equals(zoneType)) {
            mWaterFallReward.onPause();
        }
    }

    /**
     * 광고 onResume 처리 (onResume 상태일 경우 호출)
     * Bidding Reward 인경우 BiddingReward 의 onResume 처리
     * Waterfall Reward 인경우 WaterFallReward 의 onResume 처리
     */
    public void onResume() {
        if(ADS.COMPASSADTYPE.BIDDING.getName().equals(zoneType)) {
            mBiddingReward.onResume();
        }else if(ADS.COMPASSADTYPE.WARTERFALL.getName().equals(zoneType)) {
            mWaterFallReward.onResume();
        }
    }

    /**
     * 광고처리시 필요한 현재 액티비티를 세팅한다.
     * @param activity 현재 엑티비티
     */
    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * 엑티비티 객체 반환
     * @return Activity mActivity
     */
    public Activity getCurrentActivity() {
        return mActivity;
    }

    /*******************************************************************************************************************************************
     *THREAD
     ********************************************************************************************************************************************/

    /**
     * 기기의 ADID를 가져와 adinfo에 설정하고 RewardTask를 실행한다.
     */
    private class AdidTask extends AsyncTask<Void, Void, String> {

        final Object layout;
        final Context context;

        public AdidTask(Object layout, Context ctx) {
            this.layout = layout;
            context = ctx;
        }

        @Override
        protected String doInBackground(Void... param) {
            // An empty ADID is sent when lookup fails, rather than stopping the load.
            String adidStr = "";
            try {
                adidStr = Common.getADID(context);
            } catch (Exception e) {
                LogUtil.write_Log("", "AdidTask Adid Check Fail : " + e.getMessage());
            }
            return adidStr;
        }

        @Override
        protected void onPostExecute(String result) {
            // The ADID is set before the URL is built because makeUrl reads it from adinfo.
            adinfo.setAdid(result);
            mRewardTask = new RewardTask(ConnectionUtil.makeUrl(adinfo, info.getCountry().toUpperCase()), adinfo);
            mRewardTask.execute();
        }
    }

    /**
     * 서버에서 광고 정보를 받아 zone 타입에 따라 광고를 로드한다.
     */
    private class RewardTask extends AsyncTask<Void, Void, JSONObject> {

        private boolean noData = false;
        private String _url = "";

        public RewardTask(String urlStr, AdEntry info) {
            _url = urlStr;
        }

        @Override
        protected JSONObject doInBackground(Void... param) {
            List<AdEntry> adEntryList = new ArrayList<AdEntry>();
            JSONObject ad = null;
            try {
                ad = ConnectionUtil.getJSONFromUrl(_url);
                LogUtil.write_Log("", "AD_URL : " + _url);
                // cancel does not stop this method, so execution continues; a null reply then
                // throws on getString and is caught below, which also sets noData. A reply other
                // than ok returns at once, so its type does not replace the loaded zone's.
                if(ad == null) {
                    noData = true;
                    cancel(true);
                }
                if (!ad.getString("command").equals("ok")) {
                    noData = true;
                    cancel(true);
                    return ad;
                }
                // Label info and zone type are set from the background thread and read later in
                // onPostExecute.
                mArpmLabel = new ARPMLabel();
                labelInfo = mArpmLabel.labelInfoParsing(ad);
                zoneType = ad.getString("type");
            } catch (Exception e) {
                noData = true;
                cancel(true);
            }
            for (AdEntry ae : adEntryList) {
                LogUtil.write_Log("", "BaseReward log : " + ae.toString());
            }

            return ad;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // After cancel, AsyncTask calls onCancelled instead of this, so a failed reply never
            // reaches the loaders.
            super.onPostExecute(result);
            try {
                LogUtil.write_Log("", "zoneType = " + zoneType);
                // An unknown type, or a loader that throws, fails the load like a failed reply.
                if(ADS.COMPASSADTYPE.BIDDING.getName().equals(zoneType)) {
                    mBiddingReward = new BiddingReward(BaseReward.this, result);
                    mBiddingReward.load();
                }else if(ADS.COMPASSADTYPE.WARTERFALL.getName().equals(zoneType)) {
                    mWaterFallReward = new WaterFallReward(BaseReward.this, result);
                    mWaterFallReward.load();
                }else {
                    loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), null);
                }
            } catch (Exception e) {
                LogUtil.write_Log("", "AsyncTask onPostExecute Error");
                e.printStackTrace();
                loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), null);
            }
        }

        @Override
        protected void onCancelled() {
            // Only cancels from this task's own failure paths report a failed load; the null entry
            // marks it as a zone-level failure.
            if(noData) {
                try {
                    LogUtil.write_Log("", "Fail Load AD");
                    loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
