/*
 * Holds latitude and longitude as process-wide static strings, initially null.
 */
package com.jalbenia.guanxinbing.expert.bean;

public class AppData {

	public static String latitude;
	public static String longitude;

}
