/*
 * Serializable consultation order carrying patient, case, payment, doctor, conclusion and
 * order-state details. HuizhenSelectActivity receives it as the huiZhenModel Intent extra and
 * forwards it to the next screen.
 */
package com.jalbenia.guanxinbing.expert.huizhen.bean;

import com.jalbenia.guanxinbing.expert.bean.PatientModel;

import java.io.Serializable;

public class HuiZhenListModel implements Serializable {
	public String user_id;
	/**
	 * Sent as order_id by HuizhenSelectActivity.getZaoYing.
	 */
	public String order_id;
	public int patient_id;
	public String patient_name;
	public String service_date;
	public String service_day_stage;
	public String case_id;
	public String case_content;
	public String case_pic;
	public String pay_time;
	public String hos_name;
	public String doc_name;
	public String doc_remark;
	public String consult_time;
	public String consult_conclusion;
	public String consult_conclusion_pic;
	public String field_hos_name;
	public String field_doc_name;
	public String field_conclusion;
	public String field_conclusion_pic;
	public PatientModel patient_info;
	/**
	 * Sent as doc_id by HuizhenSelectActivity.getZaoYing.
	 */
	public String consult_doc_id;
	public String consult_doc_name;
	/**
	 * An int, unlike most ids here; getZaoYing sends it as the string form of hos_id.
	 */
	public int field_hos_id;
	public String field_doc_id;
	public String order_sn;
	public String order_state;
	public String order_state_name;
	public String add_time;
	public String approve_time;
}
