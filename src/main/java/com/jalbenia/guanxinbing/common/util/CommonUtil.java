/*
 * Builds the common request parameters (the stored session key, the app's version name and fixed
 * device values) and attaches them either to a URL's query string or to an xUtils RequestParams
 * body. Both public adders call getCommonParameters afresh each time, so a session key saved later
 * is picked up on the next request.
 */
package com.jalbenia.guanxinbing.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.lidroid.xutils.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 接口公共参数：会话、版本和设备信息
 */
public class CommonUtil {

	private static CommonUtil instance;

	private CommonUtil() {
	}

	public static synchronized CommonUtil getInstance() {
		if (instance == null) {
			instance = new CommonUtil();
		}
		return instance;
	}

	/**
	 * 在url后追加公共参数，url里没有参数时以?开头，已有参数时以&开头
	 */
	public String addUrlVersionSessionKey(Context context, String url) {
		StringBuilder sb = new StringBuilder(url);
		char separator = url.indexOf('?') < 0 ? '?' : '&';
		for (Map.Entry<String, String> entry : getCommonParameters(context).entrySet()) {
			sb.append(separator).append(entry.getKey()).append('=');
			try {
				// Values are percent-encoded; UTF-8 is a charset every Java platform must support.
				sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Every pair after the first is joined with '&'.
			separator = '&';
		}
		return sb.toString();
	}

	/**
	 * 在请求参数里加入公共参数
	 */
	public void addCommonBodyParameter(Context context, RequestParams params) {
		for (Map.Entry<String, String> entry : getCommonParameters(context).entrySet()) {
			params.addBodyParameter(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * 应用的版本名
	 */
	public String getVersion(Context context) {
		try {
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// A missing versionName becomes "", so the ver parameter is never null.
			return versionName == null ? "" : versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * session_key是登录时BaseActivity.saveUserInfo存入默认SharedPreferences的
	 */
	private Map<String, String> getCommonParameters(Context context) {
		// LinkedHashMap keeps insertion order, so the appended query always reads session_key,
		// ver, device, device_type.
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		// Before login the key is absent and an empty value is sent.
		parameters.put("session_key", PreferenceManager.getDefaultSharedPreferences(context).getString("session_key", ""));
		parameters.put("ver", getVersion(context));
		parameters.put("device", "android");
		parameters.put("device_type", "2");
		return parameters;
	}
}
