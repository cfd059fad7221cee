/*
 * Serializable record of the latest message in a chat, with every field a String, so codes and
 * flags are compared as text.
 */
package com.jalbenia.guanxinbing.expert.question.bean;

import java.io.Serializable;

public class LastChatInfoBean implements Serializable {

	public static final long serialVersionUID = 4070925361904945754L;

	/*
	 * msg_type: 1 => 文字 2 => 图片 3 => 语音 4 => 预约通话
	 */

	public String chat_id;

	/**
	 * The closed-question list compares this to "1" through "4" and renders any other value as
	 * text, possibly with an image.
	 */
	public String msg_type;

	public String uid_from;

	public String uid_to;

	public String msg_text;

	public String msg_img;

	public String msg_voice;

	public String dingshi;

	public String add_time;

	public String msg_appt_call;

	public String read_flag;

	public String voice_played_flag;

	public String question_id;

	public String chat_type;
}
