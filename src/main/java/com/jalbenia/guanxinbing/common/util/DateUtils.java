/*
 * Formats and parses Calendars with a pattern in the default locale, and maps a calendar's day of
 * the week to a localized name string.
 */
package com.jalbenia.guanxinbing.common.util;

import android.content.Context;

import com.jalbenia.guanxinbing.expert.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日历的格式化、解析和星期名
 */
public class DateUtils {

	/**
	 * Ordered Sunday first to match Calendar.DAY_OF_WEEK, which runs from SUNDAY=1 to SATURDAY=7.
	 */
	private static final int[] DAY_NAMES = {R.string.sunday, R.string.monday, R.string.tuesday,
			R.string.wednesday, R.string.thursday, R.string.friday, R.string.saturday};

	public static String formatCalendar(Calendar calendar, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
	}

	/**
	 * 星期名，如周一
	 */
	public static String getDayOfWeek(Context context, Calendar calendar) {
		// Subtracting SUNDAY makes the index zero-based: Monday (2) gives index 1,
		// R.string.monday.
		return context.getString(DAY_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY]);
	}

	/**
	 * 按格式解析日期，为空或解析失败时返回当前时间
	 */
	public static Calendar parseCalendar(String date, String pattern) {
		Calendar calendar = Calendar.getInstance();
		if (date != null && date.length() > 0) {
			try {
				// A new SimpleDateFormat is made on each call, so no formatter state is shared
				// between threads; if parsing fails, the calendar keeps the current time.
				calendar.setTime(new SimpleDateFormat(pattern, Locale.getDefault()).parse(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return calendar;
	}
}
