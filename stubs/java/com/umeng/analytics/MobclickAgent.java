/*
 * Stand-in for Umeng analytics (com.umeng.analytics), an analytics service that can't be had
 * here: nothing is recorded or sent.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	private MobclickAgent() {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
