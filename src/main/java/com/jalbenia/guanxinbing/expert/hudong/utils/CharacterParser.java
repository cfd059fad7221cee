/*
 * Delegates to MatchSearch.toPinyin in full-syllable mode, so both use one pinyin conversion.
 */
package com.jalbenia.guanxinbing.expert.hudong.utils;

import com.jalbenia.guanxinbing.common.util.MatchSearch;

/**
 * 汉字转换成拼音，用于联系人按首字母排序
 */
public class CharacterParser {

	/**
	 * 汉字取第一个读音的拼音（如“张三”为zhangsan），其它字符小写后保留
	 */
	public String getSelling(String chs) {
		return MatchSearch.toPinyin(chs, false);
	}
}
