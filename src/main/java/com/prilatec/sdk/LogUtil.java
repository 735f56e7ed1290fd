/*
 * Writes SDK debug messages to the Android log under one fixed tag, putting the caller's tag in
 * front when it is not empty.
 */
package com.prilatec.sdk;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "PrilatecSDK";

	public static void write_Log(String tag, String message) {
		Log.d(TAG, tag.isEmpty() ? message : tag + " : " + message);
	}
}
