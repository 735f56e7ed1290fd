/*
 * Writes debug and error lines to the Android log under one fixed tag; the two-argument d puts its
 * own tag in front of the message.
 */
package com.fennera.manager;

import android.util.Log;

public class LogPrint {
    private static final String TAG = "Fennera";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(TAG, tag + " : " + msg);
    }

    public static void e(String msg, Exception e) {
        Log.e(TAG, msg, e);
    }
}
