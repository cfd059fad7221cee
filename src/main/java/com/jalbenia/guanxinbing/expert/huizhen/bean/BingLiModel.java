/*
 * Serializable case record holding hospital, patient, diagnosis time, case name, content and
 * pictures, all stored as strings.
 */
package com.jalbenia.guanxinbing.expert.huizhen.bean;

import java.io.Serializable;

public class BingLiModel implements Serializable {
	public String hos_id;
	public String hos_name;
	public String patient_id;
	public String diagnose_time;
	public String case_id;
	public String case_name;
	public String case_content;
	public String case_pics;
}
