/*
 * String formatting helpers. doFormt turns a Unix time in seconds into a relative Chinese phrase
 * and uses getDate's yesterday string to tell yesterday from older dates. doFormatUser masks the
 * middle of a string, and doNumformat and doNumOneformat reformat numeric strings.
 */
package com.jalbenia.guanxinbing.expert.util;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DoFormatTime {
	public static String doFormt(String timeStr) {
		StringBuffer sb = new StringBuffer();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// timeStr holds seconds, hence the multiply by 1000; non-numeric input throws
		// NumberFormatException.
		long t = Long.parseLong(timeStr);
		long time = System.currentTimeMillis() - t * 1000;
		// time / 1000 is long division, so ceil changes nothing here; the later lines divide by a
		// float and round up.
		long mill = (long) Math.ceil(time / 1000);// 秒前
		long minute = (long) Math.ceil(time / 60 / 1000.0f);// 分钟前
		long hour = (long) Math.ceil(time / 60 / 60 / 1000.0f);// 小时
		// Ceil minus one: 30 hours elapsed gives ceil(1.25) - 1 = 1, while exactly 24 hours gives
		// 0.
		long day = (long) Math.ceil(time / 24 / 60 / 60 / 1000.0f) - 1;// 天前
		if (day > 0) {
			if (sdf.format(new Date(t * 1000)).equals(getDate())) {
				sb.append("昨天");
			} else {
				sb.append(sdf.format(new Date(t * 1000)));
			}
		} else {
			// hour - 1 > 0 means more than one hour has passed; for example, 90 minutes gives
			// ceil(1.5) = 2, shown as "2小时前".
			if (hour - 1 > 0) {
				if (hour >= 24) {
					sb.append("昨天");
				} else {
					sb.append(hour + "小时前");
				}
			} else {
				if (minute - 1 > 0) {
					if (minute == 60) {
						sb.append("1小时前");
					} else {
						sb.append(minute + "分钟前");
					}
				} else {
					if (mill - 1 > 0) {
						if (mill == 60) { 
							sb.append("1分钟前");
						} else {
							sb.append(mill + "秒前");
						}
					} else {
						sb.append("刚刚");
					}
				}
			}
		}
		return sb.toString();
	}

	// yesterday's date as yyyy-MM-dd
	private static String getDate() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -1);
		String time = c.get(Calendar.YEAR) + "-";
		if ((c.get(Calendar.MONTH) + 1) < 10) {
			time += "0" + (c.get(Calendar.MONTH) + 1) + "-";
		} else {
			time += (c.get(Calendar.MONTH) + 1) + "-";
		}
		if ((c.get(Calendar.DATE)) < 10) {
			time += "0" + c.get(Calendar.DATE);
		} else {
			time += c.get(Calendar.DATE);
		}
		return time;
	}
	
	public static String doFormatUser(String user_name){
		// Keeps characters 0–2 and 7–10 and puts four asterisks between them; input shorter than
		// 11 characters throws.
		String name = user_name.substring(0, 3)+"****"+user_name.substring(7,11) ;
		return name;
	}
	
	public static String doNumformat(String num) {
		double num1 = Double.parseDouble(num);
		double num2 = Math.floor(num1);
		String s;
		// For a finite whole number, Double's text has a decimal point, so BigDecimal's plain
		// string is used to drop the ".0", e.g. "5" gives "5"; fractions keep Double's form.
		if (num1 == num2) {
			String[] str1 = (num1 + "").split("\\.");
			if (str1.length == 1) {
				s = num1 + "";
			} else {
				int index = (num1 + "").lastIndexOf(".");
				s = index < 0 ? (num1 + "") : new BigDecimal(num1).toPlainString();
			}
		} else {
			s = num1 + "";
		}
		return s;
	}
	public static String doNumOneformat(String num){
		// Rounds half up to one decimal, e.g. "2.45" gives 2.5; the result passes through double,
		// so "3" becomes "3.0".
		double bd1 = new BigDecimal(num).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		return bd1+"";
	}

}
