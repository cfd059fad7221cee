/*
 * Serializable question entry holding the asker's id and profile, the patient's id and details,
 * the question text, the attached pictures, a completion flag and a creation time.
 */
package com.jalbenia.guanxinbing.expert.question.bean;

import com.jalbenia.guanxinbing.expert.hudong.bean.Patient;

import java.io.Serializable;

public class QuestionLibraryBean implements Serializable {
	public static final long serialVersionUID = -5770620081098333226L;
	public String question_id;
	public String user_id;
	public UserInfoBean user_info;
	public String patient_id;
	public Patient patient_info;
	public String question_content;
	public String attach_pics;
	public String complete_flag;
	public String add_time;
}
