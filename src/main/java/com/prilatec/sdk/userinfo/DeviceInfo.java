package com.prilatec.sdk.userinfo;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * What the ad requests tell of the device.
 */
public class DeviceInfo {
	private final Context mContext;

	public DeviceInfo(Context context) {
		mContext = context;
	}

	/**
	 * "os" is the API level as text, for example "33". "country" may be empty.
	 */
	public Map<String, String> getDeviceInfo() {
		Map<String, String> info = new HashMap<>();
		info.put("model", Build.MODEL);
		info.put("os", String.valueOf(Build.VERSION.SDK_INT));
		info.put("language", Locale.getDefault().getLanguage());
		info.put("country", getCountry());
		return info;
	}

	/** The country of the SIM's network, else of the device's locale ("" when neither says). */
	public String getCountry() {
		TelephonyManager telephony = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String country = telephony != null ? telephony.getNetworkCountryIso() : null;
		// Covers both a null and an empty network country.
		if (TextUtils.isEmpty(country)) {
			country = Locale.getDefault().getCountry();
		}
		// Never returns null.
		return country == null ? "" : country;
	}
}
