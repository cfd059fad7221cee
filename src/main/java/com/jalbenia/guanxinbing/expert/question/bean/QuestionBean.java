/*
 * One entry of the chat-pair list: order and question ids, status flags as String codes, the
 * counterpart's profile and doctor details, the patient and the last message. All of it is
 * Serializable, so the whole entry can travel as an Intent extra.
 */
package com.jalbenia.guanxinbing.expert.question.bean;

import com.jalbenia.guanxinbing.expert.hudong.bean.Patient;

import java.io.Serializable;

public class QuestionBean implements Serializable {

	public static final long serialVersionUID = -7151545612870937706L;
	public String order_id;
	public String order_state_name;
	public String pair_user_id;
	public PairUserInfoBean pair_user_info;
	public PairDocInfo pair_doc_info;
	public Patient patient_info;
	public String server_flag;
	public String question_id;
	public String close_flag;
	public String complete_flag;
	public String examine_flag;
	public String unread_num;
	public LastChatInfoBean last_chat_info;
}
