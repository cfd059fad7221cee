/*
 * Serializable follow-up entry: interview time, report id and an interpretation flag.
 */
package com.jalbenia.guanxinbing.expert.huizhen.bean;

import java.io.Serializable;

public class SuiFangModel implements Serializable {
	public String interview_time;
	public String report_id;
	public String interpret_flag;
}
