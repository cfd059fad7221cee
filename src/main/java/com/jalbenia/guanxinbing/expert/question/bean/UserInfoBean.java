/*
 * Serializable user profile with the same String fields as PairUserInfoBean, held as the asker's
 * profile inside QuestionLibraryBean.
 */
package com.jalbenia.guanxinbing.expert.question.bean;

import java.io.Serializable;

public class UserInfoBean implements Serializable {

	public static final long serialVersionUID = 1449455736980338748L;

	public String user_type;

	public String user_name;

	public String true_name;

	public String nickname;

	public String mobile_no;

	public String avatar;

	public String area_id;

	public String area_name;

	public String birthday;

	public String gender;

	public String facetime;

	public String age;
}
