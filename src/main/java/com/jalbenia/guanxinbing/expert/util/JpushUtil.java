package com.jalbenia.guanxinbing.expert.util;

import android.content.Context;

/**
 * 推送相关工具
 */
public class JpushUtil {

	/** Whether the device has a network connection, so a failed push call is worth retrying. */
	public static boolean isConnected(Context context) {
		return SystemUtils.isNetworkConnected(context);
	}
}
