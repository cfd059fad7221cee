/*
 * Date helpers that turn Date objects or millisecond timestamps into Chinese display strings.
 * format wraps SimpleDateFormat with the default locale. getFormattedTimeInterval sorts the time
 * elapsed since a Date into relative phrases and falls back to format after ten days.
 * getCurrentTime compares a timestamp with today's local midnight, rebuilt from getDate's string,
 * to pick a clock time, "yesterday" or a date.
 */
package com.jalbenia.guanxinbing.expert.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 与时间相关的工具类
 * 
 *
 */
public class DateUtils {

	// 毫秒值
	public static final long Time_Of_Day = 24 * 60 * 60 * 1000;
	public static final long Time_Of_Hour = 60 * 60 * 1000;
	public static final long Time_Of_Minute = 60 * 1000;
	public static final String DateFormat_Time = "HH:mm:ss";
	public static final String DateFormat_Time_2 = "HH:mm";
	public static final String DateFormat_Date = "yyyy-MM-dd";
	public static final String DateFormat_DateTime = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 格式化日期对象
	 * 
	 * @param date
	 *            日期对象
	 * @param format
	 *            格式化参数 {@link #DateFormat_Date} {@link #DateFormat_Time}
	 * @return 日期字符串
	 */
	public static String format(Date date, String format) {
		// Null is returned when formatting throws, for example on a bad pattern or a null date;
		// the error is only logged.
		String result = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
			result = sdf.format(date);
		} catch (Throwable th) {
			
			Log.d("devuser", "格式化日期失败");
		}

		return result;
	}

	/**
	 * 获取格式化时间间隔
	 * 
	 * @param date
	 *            date
	 * @param onlyDate
	 *            是否仅显示日期（超过{10天}后），如果false则显示时间和日期
	 * @return 格式化时间间隔字符串
	 */
	public static String getFormattedTimeInterval(Date date, boolean onlyDate) {
		String result = null;

		Date now = new Date();

		// 时间间隔
		long intervalMilli = now.getTime() - date.getTime();
		// Integer division truncates: 150 minutes gives 2 hours, and 14399 minutes (just under 10
		// days) gives 9 days.
		long minite = intervalMilli / (60 * 1000); // 分钟

		if (minite < 1) {
			result = "刚刚";
		} else if (minite < 60) {
			result = minite + "分钟前";
		} else if (minite < 24 * 60) {
			long hour = minite / 60;
			result = hour + "小时前";
		} else if (minite < 10 * 24 * 60) {
			long day = minite / (24 * 60);
			result = day + "天前";
		} else {
			String format = "yyyy-MM-dd";
			if (!onlyDate) {
				format = format + " HH:mm:ss";
			}
			result = format(date, format);
		}

		return result;
	}

	/**
	 * 获取格式化时间间隔
	 * 
	 * @param date
	 *            date
	 * @return 格式化时间间隔字符串
	 */
	public static String getFormattedTimeInterval(Date date) {
		return getFormattedTimeInterval(date, false);
	}

	
	
	public static  String getCurrentTime(long milltime) {

	    long day = 24 * 60 * 60 * 1000;
	    long nowTime = System.currentTimeMillis();
	    Calendar c = Calendar.getInstance();
	    String TimeBegin;
	    Date date = new Date();
	    String currentTime ;
	    // Today's date string is split into year, month and day to set the calendar to
	    // 00:00:00.000 today; Calendar months count from zero, hence the minus one.
	    String today = getDate(nowTime);
	    String DayOfTime[] = today.split("-");

	    c.set(Integer.valueOf(DayOfTime[0]).intValue(), Integer
	            .valueOf(DayOfTime[1]).intValue() - 1, Integer
	            .valueOf(DayOfTime[2]).intValue(), 0, 0, 0);
	    c.set(Calendar.MILLISECOND, 0);
	    TimeBegin = c.getTimeInMillis()+"";

	    // Before today's midnight, anything in the preceding 24 hours is "yesterday" and older
	    // times get a date; from midnight on, only the time of day is shown.
	    if (milltime<Long.parseLong(TimeBegin)) {
	    	if(milltime<Long.parseLong(TimeBegin)&& milltime>Long.parseLong(TimeBegin)-day){
	    		 currentTime = "昨天";
	    	}else{
	    		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	 	        date.setTime(milltime);
	 	         currentTime = sdf.format(date);
	    	}
	       
	    } else {
	        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	        date.setTime(milltime);
	        currentTime = sdf.format(date);
	    }
	    
	    return currentTime;
	}
	
	public static  String getDate(long milltime) {
	    Date date = new Date();
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	    date.setTime(milltime);
	    return sdf.format(date);
	}

}
