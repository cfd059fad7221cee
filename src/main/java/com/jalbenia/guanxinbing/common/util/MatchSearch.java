/*
 * Converts a name to pinyin with pinyin4j, either as full syllables or as their first letters, and
 * checks whether the lowercased query occurs anywhere in that text. Both contains methods build
 * their text with toPinyin, which CharacterParser also uses.
 */
package com.jalbenia.guanxinbing.common.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Locale;

/**
 * 按拼音首字母或全拼搜索姓名，不分大小写
 */
public class MatchSearch {

	/**
	 * 姓名拼音首字母是否包含query，如“张三”的zs
	 */
	public static boolean containsUpLetters(String name, String query) {
		// The query is lowercased to match toPinyin's lowercase output, so "ZS" matches "张三"
		// through "zs".
		return toPinyin(name, true).contains(query.toLowerCase(Locale.ROOT));
	}

	/**
	 * 姓名全拼是否包含query，如“张三”的zhangsan
	 */
	public static boolean containsPinyin(String name, String query) {
		return toPinyin(name, false).contains(query.toLowerCase(Locale.ROOT));
	}

	/**
	 * 汉字取第一个读音，其它字符小写后原样保留
	 */
	public static String toPinyin(String name, boolean initialsOnly) {
		// Lowercase and without tones, with ü written as v, so every syllable is plain ASCII
		// letters.
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (char c : name.toCharArray()) {
			String[] pinyins = null;
			try {
				// pinyin4j returns null for characters that are not Chinese; those characters fall
				// through to the else branch.
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyins != null && pinyins.length > 0) {
				// With initialsOnly, "张三" gives "zs"; otherwise it gives "zhangsan".
				sb.append(initialsOnly ? pinyins[0].substring(0, 1) : pinyins[0]);
			} else {
				// Letters, digits and spaces are kept, so "Li 张" becomes "li zhang".
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}
}
