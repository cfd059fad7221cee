/*
 * Serializable profile of the other party in a chat, all Strings; the closed-question list shows
 * true_name, else nickname, else a formatted user_name.
 */
package com.jalbenia.guanxinbing.expert.question.bean;

import java.io.Serializable;

/**
 * description:pair_user_info
 */
public class PairUserInfoBean implements Serializable {

	private static final long serialVersionUID = -5875450974038695089L;

	public String user_type;

	public String user_name;

	public String true_name;

	public String nickname;

	public String mobile_no;

	public String avatar;

	public String area_id;

	public String area_name;

	public String birthday;
	/**
	 * 性別
	 */
	public String gender;

	public String facetime;
	/**
	 * 年龄
	 */
	public String age;
}
