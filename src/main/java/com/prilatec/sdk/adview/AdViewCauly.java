/*
 * Loads one Cauly banner into a BaseAdView host and guards its callbacks with a three-second
 * timeout. loadAdview builds the ad info from the entry's size, consent and child-directed option,
 * adds the centered view to the host right away and starts the timer. startTimer writes per-load
 * flags into an SPUtil store under UUID-prefixed keys. Each callback reports only while those
 * flags still mark this load as pending. If the timer fires first, timeout reports a failure
 * unless a response was recorded.
 */
package com.prilatec.sdk.adview;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.prilatec.sdk.defined.SPConst;
import com.prilatec.sdk.userinfo.SPUtil;
import com.prilatec.sdk.userinfo.consent.Consent;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyAdView;
import com.fsn.cauly.CaulyAdViewListener;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class AdViewCauly {
  private CaulyAdView CaulyAdView;
  private AdEntry adEntry = null;
  private BaseAdView mAdview;
  private ARPMEntry mLabelEntry;
  private SPUtil spu;
  private String callbackResponseVarName;
  private String caulyLoadUuid;
  private String viewParentVarName;
  private String timeoutVarName;
  private Timer mTimer;
  private TimerTask mTimerTask;
  private ViewParent mViewParent;

  public View loadAdview(BaseAdView view, AdEntry adEntry, ARPMEntry labelEntry) {
    mAdview = view;
    this.adEntry = adEntry;
    mLabelEntry = labelEntry;

    try {

      spu = new SPUtil(view.getContext(), SPConst.SP_CAULY);
      CaulyAdInfoBuilder caulyAdInfoBuilder = new CaulyAdInfoBuilder(adEntry.getAdcode()).effect(
          "None").banner_interval(false);

      // Any size other than 320x100 and 300x250 falls back to 320x50; a null size string throws
      // and is reported as TYPE_FAIL.
      if (adEntry.getbSize().equals("320x100")) {
        caulyAdInfoBuilder.setBannerSize(320, 100);
      } else if (adEntry.getbSize().equals("300x250")) {
        caulyAdInfoBuilder.setBannerSize(300, 250);
      } else {
        caulyAdInfoBuilder.setBannerSize(320, 50);
      }

      Consent consent = new Consent(mAdview.getContext());
      caulyAdInfoBuilder.gdprConsentAvailable(consent.isInfoUse());
      caulyAdInfoBuilder.tagForChildDirectedTreatment(mAdview.adOpt.isChildDirected());

      // Here CaulyAdView after new is the class; everywhere else in this class the name refers to
      // the field.
      CaulyAdView = new CaulyAdView(view.getContext());
      CaulyAdView.setAdInfo(caulyAdInfoBuilder.build());
      CaulyAdView.setAdViewListener(AdViewListener);

      // Unlike the other networks, this view joins the host before any ad arrives. The timer
      // starts first so the per-load keys exist when callbacks read them.
      startTimer();
      mAdview.addView(mAdview.setPlaceCenter(CaulyAdView, this.adEntry));

    } catch (Exception e) {
      LogUtil.write_Log(ADS.AD_CAULY,
          "Exception loadAdview : " + e.getMessage());
      mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), this.adEntry);
    }

    return CaulyAdView;
  }

  public void onPause() {
    stopTimer();
    if (CaulyAdView != null) {
      CaulyAdView.pause();
    }
  }

  public void onResume() {
    if (CaulyAdView != null) {
      CaulyAdView.resume();
    }
  }

  public void onDestroy() {
    if (CaulyAdView != null) {
      stopTimer();
      CaulyAdView.destroy();
    }
  }

  CaulyAdViewListener AdViewListener = new CaulyAdViewListener() {

    @Override
    public void onReceiveAd(CaulyAdView caulyag, boolean isChargeableAd) {
      int viewParentId = spu.getData(viewParentVarName, 0);
      // A callback counts only if the host's parent still has the id stored for this load and the
      // timer has not fired. After a reset the stored id is 0, so a late callback is ignored
      // unless the parent's id is 0.
      if (((ViewGroup) mViewParent).getId() == viewParentId && !spu.getData(timeoutVarName, false)) {
        LogUtil.write_Log(ADS.AD_CAULY, "vaild onReceiveAd callback.");

        // Free and chargeable ads are both reported as success; only the log line differs.
        if (!isChargeableAd) {
          LogUtil.write_Log(ADS.AD_CAULY, "free banner AD received.");
          mAdview.loadSuccess(adEntry);
        } else {
          LogUtil.write_Log(ADS.AD_CAULY, "normal banner AD received.");
          mAdview.loadSuccess(adEntry);
        }
      }

      // Reached even for an ignored callback, so the timer stops and the label is added whatever
      // the check decided.
      stopTimer();
      mAdview.mArpmLabel.labelInBanner(mLabelEntry, mAdview,
          ADS.AD_CAULY);
    }

    @Override
    public void onFailedToReceiveAd(CaulyAdView caulyag, int errorCode, String errorMsg) {
      LogUtil.write_Log(ADS.AD_CAULY,
          "onFailedToReceiveAd " + errorCode);
      int viewParentId = spu.getData(viewParentVarName, 0);
      if (((ViewGroup) mViewParent).getId() == viewParentId && !spu.getData(timeoutVarName, false)) {
        LogUtil.write_Log(ADS.AD_CAULY,
            "vaild onFailedToReceiveAd callback.");
        // 200: no ad
        if (errorCode == 200) {
          mAdview.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName(), adEntry);
        } else {
          mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
      }

      stopTimer();
    }

    @Override
    public void onShowLandingScreen(CaulyAdView caulyag) {
      LogUtil.write_Log(ADS.AD_CAULY, "onShowLandingScreen");
      mAdview.loadClicked(adEntry);
    }

    @Override
    public void onCloseLandingScreen(CaulyAdView caulyag) {
      LogUtil.write_Log(ADS.AD_CAULY, "onCloseLandingScreen");
    }

  };

  private void startTimer() {
    LogUtil.write_Log(ADS.AD_CAULY, "AD Load Timer Start");
    // A fresh UUID per load puts each load's flags under their own keys, so flags left by an
    // earlier load cannot mark this one.
    caulyLoadUuid = UUID.randomUUID().toString();
    viewParentVarName = caulyLoadUuid + "viewParent";
    callbackResponseVarName = caulyLoadUuid + "isCallbackResponse";
    timeoutVarName = caulyLoadUuid + "isTimeout";

    ViewParent parent = mAdview.getParent();
    mViewParent = parent;
    // A host without a parent makes getId throw here, which loadAdview reports as TYPE_FAIL.
    spu.setData(viewParentVarName, ((ViewGroup) parent).getId());
    spu.setData(callbackResponseVarName, false);
    spu.setData(timeoutVarName, false);

    mTimerTask = new TimerTask() {
      @Override
      public void run() {
        LogUtil.write_Log(ADS.AD_CAULY, "AD Load Timer run : " + spu.getData(callbackResponseVarName, false));
        timeout();
      }
    };

    mTimer = new Timer();
    // Fires once after 3000 ms on the Timer's own thread, which is why timeout posts its report to
    // the UI thread.
    mTimer.schedule(mTimerTask, 3000);
  }

  private void stopTimer() {
    LogUtil.write_Log(ADS.AD_CAULY, "Call stopTimer");
    if (mTimer != null) {
      mTimer.cancel();
      mTimer.purge();
      mTimer = null;
    }
    resetCallbackControlVar();
    // This is set after the keys are reset, so a timeout racing with this call sees that a
    // response already arrived.
    spu.setData(callbackResponseVarName, true);
  }

  /**
   * 타임아웃 발생 시, 콜백 응답이 없었으면 로드 실패로 처리함.
   */
  private void timeout() {
    LogUtil.write_Log(ADS.AD_CAULY, "AD Load Timeout : ");
    // The timeout flag is set before the response check, so a callback arriving meanwhile fails
    // its check instead of reporting a second result.
    spu.setData(timeoutVarName, true);
    if (!spu.getData(callbackResponseVarName, false)) {
      mAdview.getCurrentActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName(), adEntry);
        }
      });
    }

    // This reset clears the timeout flag too, leaving the zeroed parent id as what rejects later
    // callbacks.
    resetCallbackControlVar();
  }

  /**
   * 콜백 관련 제어 변수 리셋.
   * 초기화 할 변수에 추가 변수를 만들 경우 여기서 리셋해 줌.
   */
  private void resetCallbackControlVar() {
    spu.setData(viewParentVarName, 0);
    spu.setData(callbackResponseVarName, false);
    spu.setData(timeoutVarName, false);
  }

}
