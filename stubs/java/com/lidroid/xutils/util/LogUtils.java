/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: writes the app's log
 * lines to android.util.Log under one fixed tag.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	private static final String TAG = "xUtils";

	private LogUtils() {
	}

	public static void d(String content) {
		Log.d(TAG, String.valueOf(content));
	}

	public static void e(String content) {
		Log.e(TAG, String.valueOf(content));
	}

	public static void i(String content) {
		Log.i(TAG, String.valueOf(content));
	}
}
