/*
 * Small string checks, thumbnail URL building and bitmap scaling that keeps the aspect ratio.
 */
package com.jalbenia.guanxinbing.common.util;

import android.graphics.Bitmap;

import org.json.JSONObject;

import java.util.regex.Pattern;

/**
 * 字符串与图片尺寸工具
 */
public class StringUtil {

	/**
	 * One or more word, dot, plus or minus characters, then '@', then a domain label followed by
	 * at least one dot-separated label.
	 */
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isEmpty(JSONObject json) {
		return json == null || json.length() == 0;
	}

	/**
	 * 是否是邮箱地址
	 */
	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str.trim()).matches();
	}

	/**
	 * 缩略图地址：http地址后加上宽高参数w、h，其它地址原样返回
	 */
	public static String transImgUrl(String url, int w, int h) {
		// The prefix check also lets https addresses through.
		if (isEmpty(url) || !url.startsWith("http")) {
			return url;
		}
		return url + (url.indexOf('?') < 0 ? "?" : "&") + "w=" + w + "&h=" + h;
	}

	/**
	 * 按宽度等比缩放
	 */
	public static Bitmap zoomImg(Bitmap bm, int width) {
		// Height is scaled by the ratio of the new width to the source width, rounded and kept at
		// least 1: a 400x300 bitmap scaled to width 200 gets height 150.
		int height = Math.max(1, Math.round((float) bm.getHeight() * width / bm.getWidth()));
		return Bitmap.createScaledBitmap(bm, width, height, true);
	}

	/**
	 * 按高度等比缩放
	 */
	public static Bitmap zoomImgByHeight(Bitmap bm, int height) {
		// Likewise for width: a 400x300 bitmap scaled to height 150 gets width 200.
		int width = Math.max(1, Math.round((float) bm.getWidth() * height / bm.getHeight()));
		return Bitmap.createScaledBitmap(bm, width, height, true);
	}
}
