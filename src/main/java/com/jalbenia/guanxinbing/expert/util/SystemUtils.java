/*
 * Gathers app-wide helpers. Broadcast action names and H5 page URL patterns are instance constants
 * on one lazily created instance. Static helpers cover network state, dp-to-px conversion and file
 * copying, and the file copying delegates to FileUtil. conversionDate turns a timestamp in seconds
 * into text whose detail depends on how far that time is from now.
 */
package com.jalbenia.guanxinbing.expert.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.Closeable;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 系统工具类: broadcast action names, H5 page URLs, network state, unit and date conversion.
 */
public class SystemUtils {

	private static SystemUtils instance;

	/**
	 * The method is synchronized, so two threads cannot each create an instance; the constants
	 * below are read through this instance.
	 */
	public static synchronized SystemUtils getInstance() {
		if (instance == null) {
			instance = new SystemUtils();
		}
		return instance;
	}

	private static final String ACTION_PREFIX = "com.jalbenia.guanxinbing.expert.action.";

	/** 用户退出登录 */
	public final String ACTION_USER_LOGOUT = ACTION_PREFIX + "USER_LOGOUT";
	/** 刷新患者(私人医生)会话列表 */
	public final String ACTION_REFRESH_PATIENT = ACTION_PREFIX + "REFRESH_PATIENT";
	/** 刷新医生会话列表 */
	public final String ACTION_REFRESH_DOCTOR = ACTION_PREFIX + "REFRESH_DOCTOR";
	/** 显示/隐藏患者未读提示 */
	public final String ACTION_DISPLAY_PATIENT = ACTION_PREFIX + "DISPLAY_PATIENT";
	public final String ACTION_HIDE_PATIENT = ACTION_PREFIX + "HIDE_PATIENT";
	/** 新患者提示 */
	public final String ACTION_DISPLAY_PATIENTNEW = ACTION_PREFIX + "DISPLAY_PATIENTNEW";
	/** 显示/隐藏医生未读提示 */
	public final String ACTION_DISPLAY_DOCTOR = ACTION_PREFIX + "DISPLAY_DOCTOR";
	public final String ACTION_HIDE_DOCTOR = ACTION_PREFIX + "HIDE_DOCTOR";
	/** 显示/隐藏会诊未读提示 */
	public final String ACTION_DISPLAY_HUIZHEN = ACTION_PREFIX + "DISPLAY_HUIZHEN";
	public final String ACTION_HIDE_HUIZHEN = ACTION_PREFIX + "HIDE_HUIZHEN";
	/** 显示/隐藏转诊未读提示 */
	public final String ACTION_DISPLAY_ZHUANZHEN = ACTION_PREFIX + "DISPLAY_ZHUANZHEN";
	public final String ACTION_HIDE_ZHUANZHEN = ACTION_PREFIX + "HIDE_ZHUANZHEN";
	/** 显示/隐藏解读未读提示 */
	public final String ACTION_DISPLAY_JIEDU = ACTION_PREFIX + "DISPLAY_JIEDU";
	public final String ACTION_HIDE_JIEDU = ACTION_PREFIX + "HIDE_JIEDU";
	/** 显示/隐藏留言未读提示 */
	public final String ACTION_DISPLAY_LIUYAN = ACTION_PREFIX + "DISPLAY_LIUYAN";
	public final String ACTION_HIDE_LIUYAN = ACTION_PREFIX + "HIDE_LIUYAN";
	/** 关闭主页面 */
	public final String FINISH_MAIN_ACTIVITY = ACTION_PREFIX + "FINISH_MAIN_ACTIVITY";

	/** 会诊列表进入填写会诊意见的请求码 */
	public final int INDEX_TO_HUIZHEN_WRITE = 2001;

	/** 医生留言列表(H5): {0}=医生id, {1}=是否已回复, {2}=屏幕高度(px) */
	public final String LIUYAN_URL = "http://app.example:52106/html5/zhyl/index.php/doctor/messageList"
			+ "?doc_id={0}&is_reply={1}&height={2,number,#}";

	/** 随访详情(H5): {0}=报告id, {1}=医生id */
	public final String SUIFANG_URL = "http://app.example:52106/html5/zhyl/index.php/report/interviewInfoExpert"
			+ "?report_id={0}&doc_id={1}{2}";

	/**
	 * Formats a unix time in seconds for display: "HH:mm" today, "MM-dd HH:mm" earlier this year,
	 * "yyyy-MM-dd HH:mm" before.
	 */
	public String conversionDate(long time) {
		// The seconds are multiplied by 1000 because Date takes milliseconds.
		Date date = new Date(time * 1000);
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		String pattern;
		// The year is compared first, so a time on the same day of the year but in another year
		// still gets the full pattern.
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
			pattern = "yyyy-MM-dd HH:mm";
		} else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
			pattern = "MM-dd HH:mm";
		} else {
			pattern = "HH:mm";
		}
		// A new formatter is built on each call, using the default locale and time zone;
		// SimpleDateFormat instances are not safe to share across threads.
		return new SimpleDateFormat(pattern).format(date);
	}

	/** 判断是否有可用网络连接 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and a missing active network both count as disconnected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** dp 转 px */
	public static int dip2px(Context context, int dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5
		// + 0.5 = 8 px rather than 7.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean copyFile(File src, File dst) {
		// This passes through to FileUtil, which creates the target's parent folders and returns
		// false on an I/O error.
		return FileUtil.copyFile(src, dst);
	}

	public static void closeSilently(Closeable c) {
		FileUtil.closeSilently(c);
	}
}
