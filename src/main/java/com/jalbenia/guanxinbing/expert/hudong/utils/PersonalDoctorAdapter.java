/*
 * Shows the given list through ChatObjectAdapter, passing the same list for both list arguments
 * and false for the flag.
 */
package com.jalbenia.guanxinbing.expert.hudong.utils;

import android.content.Context;

import com.jalbenia.guanxinbing.expert.hudong.bean.ChatObject;

import java.util.List;

/**
 * 私人医生的患者列表：按list的顺序（PersonalDoctorActivity已按最后消息时间排好）逐行显示
 */
public class PersonalDoctorAdapter extends ChatObjectAdapter {

	public PersonalDoctorAdapter(Context context, int layout, List<ChatObject> list) {
		super(context, layout, list, list, false);
	}
}
