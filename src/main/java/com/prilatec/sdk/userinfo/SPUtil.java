/*
 * Reads and writes int and boolean values in one private SharedPreferences file, by default
 * SPConst.SP_NAME. Each getter returns the given default when the key is absent. Each setter
 * commits through apply(), which updates memory at once and writes to disk in the background.
 */
package com.prilatec.sdk.userinfo;

import android.content.Context;
import android.content.SharedPreferences;

import com.prilatec.sdk.defined.SPConst;

/**
 * The SDK's preferences, in the file SPConst.SP_NAME unless another is named.
 */
public class SPUtil {
	private final SharedPreferences prefs;

	public SPUtil(Context context) {
		this(context, SPConst.SP_NAME);
	}

	public SPUtil(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public int getData(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public boolean getData(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void setData(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	public void setData(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}
}
