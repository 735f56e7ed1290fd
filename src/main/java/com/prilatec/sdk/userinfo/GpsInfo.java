package com.prilatec.sdk.userinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known location, for ad requests that may carry it (the caller checks the
 * location permission first).
 */
public class GpsInfo {
	private LocationManager locationManager;

	public GpsInfo(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	@SuppressLint("MissingPermission")
	public Location getLocation() {
		// A missing location service gives null, as does a call after stopUsingGPS.
		if (locationManager == null) {
			return null;
		}
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// GPS fix first, then the network provider's; null when neither has one.
		return location != null ? location : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * getLocation returns null from now on; nothing here restores the manager.
	 */
	public void stopUsingGPS() {
		locationManager = null;
	}
}
