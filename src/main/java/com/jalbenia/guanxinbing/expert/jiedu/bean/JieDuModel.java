/*
 * Plain serializable record of one report-reading entry: report, check and interview fields plus
 * the user who submitted it.
 */
package com.jalbenia.guanxinbing.expert.jiedu.bean;

import java.io.Serializable;

public class JieDuModel implements Serializable{
	public String report_id;
	public String report_name;
	public String report_type;
	public String check_sort;
	public String check_time;
	public String interview_time;
	public String add_time;
	public String nickname;
	public String avatar;
	public String user_id;
	public String true_name;
	public String user_name;
}
