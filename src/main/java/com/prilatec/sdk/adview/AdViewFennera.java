/*
 * Loads a Fennera rectangle banner into a mediation BaseAdView and reports the result back to it.
 * loadAdview picks a banner format from the entry's size string and builds a new RectBannerView.
 * It attaches a callback and starts the load. The callback either adds the centered banner to the
 * host and calls loadSuccess, or destroys the banner and calls loadFailed with a no-fill or fail
 * type, while clicks are forwarded as loadClicked. onDestroy releases the current banner.
 */
package com.prilatec.sdk.adview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.arpm.model.ARPMEntry;
import com.prilatec.sdk.defined.ADS;
import com.fennera.sdk.FenneraSDK;
import com.fennera.sdk.RectBannerView;
import com.fennera.sdk.callback.iFenneraBannerCallback;

/**
 * Wraps a Fennera RectBannerView for the mediation view. The FenneraSDK instance is shared across all
 * instances of this class.
 */
public class AdViewFennera {
	
	private BaseAdView mAdview = null;					// Mediation Adview Instance
	private AdEntry adEntry = null;						// Mediation AdEntry Instance 
	private Context mContext = null;
	private ARPMEntry mLabelEntry = null;            	// ARPM Label Entry
	
	private static FenneraSDK fenneraSDK = null;
	private RectBannerView rv = null;

	
	public View loadAdview(BaseAdView mediationAdView, final AdEntry admopAdEntry, ARPMEntry arpmEntry)
	{
		try
		{
			mAdview = mediationAdView;          // Save Mediation Adview instance
			adEntry = admopAdEntry;				// Save Mediation AdEntry instance
			mContext = mAdview.getContext();	// Save Context
			mLabelEntry = arpmEntry;
			// The SDK object is static, so it is built once from the ad code of the first entry
			// loaded in the process; later entries with other ad codes reuse that same object.
			if(fenneraSDK == null){
				fenneraSDK = new FenneraSDK(mContext, adEntry.getAdcode());
			}
			
			// A banner left from an earlier call is destroyed before its replacement is created,
			// so repeated loads on one instance do not keep two live banners.
			if(rv != null){
				rv.destroyAd();
				rv = null;
			}
			
			// Only the exact strings "320x100" and "300x250" select the larger formats; any other
			// size string falls back to the 320x50 banner.
			if(admopAdEntry.getbSize().equals("320x100")){		
				rv = new RectBannerView(mContext,"BANNER_320x100").setBannerUnitId(adEntry.getPubid());
			}else if(admopAdEntry.getbSize().equals("300x250")){
				rv = new RectBannerView(mContext,"BANNER_300x250").setBannerUnitId(adEntry.getPubid());
			}else{
				rv = new RectBannerView(mContext,"BANNER_320x50").setBannerUnitId(adEntry.getPubid());
			}
			rv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			rv.setAdListener(new iFenneraBannerCallback() {
				
				@Override
				public void onLoadedAdInfo(boolean isSuccess,String msg) {
					if(isSuccess){
						LogUtil.write_Log(ADS.AD_FENNERA,"loadAdview");
						mAdview.addView(mAdview.setPlaceCenter(rv,adEntry));					    
						mAdview.loadSuccess(adEntry);                    // Response of Success 
					}else{
						LogUtil.write_Log(ADS.AD_FENNERA,"loadAdview error : " + msg);
						rv.destroyAd();
						rv = null;
						// Only the exact message "No fill" is reported as a no-fill; every other
						// failure message counts as a general failure.
						if(msg.equals("No fill")){
							mAdview.loadFailed(ADS.LOGTYPE.TYPE_NOFILL.getName() ,	adEntry);	
						}else{
							mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName() ,	adEntry);
						}						
				              
					}
				}
				
				@Override
				public void onAdClicked() {
					LogUtil.write_Log(ADS.AD_FENNERA,"onAdClicked");
					mAdview.loadClicked(adEntry);
				}
			});
								
			rv.loadAd();
			
		}catch(Exception ex)
		{
			LogUtil.write_Log(ADS.AD_FENNERA,"Exception loadAdview : " + ex.getMessage());
			mAdview.loadFailed(ADS.LOGTYPE.TYPE_FAIL.getName() ,	
								adEntry);
		}
		// The banner is returned as soon as loadAd starts, before the callback reports a result;
		// if an exception was caught, it may be null.
		return rv;    // Return Fennera Instance, it will be used in Mediation Adview 
	}
	
	public void onDestroy() {
		if(rv != null) {
			rv.destroyAd();
		}
	}

}
