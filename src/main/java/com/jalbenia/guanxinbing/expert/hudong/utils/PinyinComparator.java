/*
 * Orders ChatObjects by the string order of sortLetters, with any "#" entry after all the others.
 */
package com.jalbenia.guanxinbing.expert.hudong.utils;

import com.jalbenia.guanxinbing.expert.hudong.bean.ChatObject;

import java.util.Comparator;

/**
 * 按首字母（sortLetters）排列联系人，“#”排在最后
 */
public class PinyinComparator implements Comparator<ChatObject> {

	@Override
	public int compare(ChatObject o1, ChatObject o2) {
		// This branch runs only when exactly one of the two is "#", and that one sorts last; two
		// "#" entries fall through to compareTo, which returns 0.
		if ("#".equals(o1.sortLetters) != "#".equals(o2.sortLetters)) {
			return "#".equals(o1.sortLetters) ? 1 : -1;
		}
		return o1.sortLetters.compareTo(o2.sortLetters);
	}
}
