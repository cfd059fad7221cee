/*
 * Turns a server timestamp in seconds into text in a caller-given pattern, through a lazily
 * created singleton.
 */
package com.jalbenia.guanxinbing.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 服务端（PHP）时间戳的格式化
 */
public class DateCommonUtils {

	private static DateCommonUtils instance;

	private DateCommonUtils() {
	}

	public static synchronized DateCommonUtils getInstance() {
		if (instance == null) {
			instance = new DateCommonUtils();
		}
		return instance;
	}

	/**
	 * @param pattern 格式，如yyyy-MM-dd HH:mm
	 * @param time PHP时间戳，单位秒
	 */
	public String formatPhpTime(String pattern, int time) {
		// Multiplying by 1000L uses long arithmetic, so large second counts do not overflow; for
		// example, 86400 becomes 86400000 ms, one day after the epoch, shown in the device's time
		// zone.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time * 1000L));
	}
}
