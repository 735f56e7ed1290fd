package com.prilatec.sdk;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class Common {

	/** The device's advertising id, from Google Play services; throws where they are missing. */
	public static String getADID(Context context) throws Exception {
		// This blocks, and Play services refuse it on the main thread. ARPMLabel.AdidTask calls it
		// in the background.
		return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
	}

	/** Test device ids for Google's ads; none in a release. */
	public static String getGgTestDeviceid() {
		return "";
	}
}
