/*
 * Serializable report entry of four strings: an id, a sort value, a check time and an interview
 * time.
 */
package com.jalbenia.guanxinbing.expert.member.bean;

import java.io.Serializable;

public class ReportBean implements Serializable {

    public String report_id;
    public String check_sort;
    public String check_time;
    public String interview_time;
}
