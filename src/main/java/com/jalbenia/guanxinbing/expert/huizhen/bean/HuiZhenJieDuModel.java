/*
 * Serializable interpretation record that pairs a PatientModel with an array of InterpretModel
 * entries. It adds string fields for the report and user ids, check times, item, sort order,
 * content and pictures, privacy and interpretation flags, the doctor id and the operation time.
 */
package com.jalbenia.guanxinbing.expert.huizhen.bean;

import com.jalbenia.guanxinbing.expert.bean.InterpretModel;
import com.jalbenia.guanxinbing.expert.bean.PatientModel;

import java.io.Serializable;

/**
 * 解读信息
 */
public class HuiZhenJieDuModel implements Serializable {
	public PatientModel patient_info;
	public InterpretModel[] interpret_info;
	public String patient_id;
	public String user_id;
	public String report_id;
	public String check_time;
	public String next_check_time;
	public String check_item;
	public String check_sort;
	public String check_content;
	public String check_pics;
	public String private_flag;
	public String interpret_flag;
	public String doc_id;
	public String operation_time;
}
