package com.jalbenia.guanxinbing.expert.hudong.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 复查报告: one check report of a patient (report/check-list); flag "1" once interpreted.
 */
public class Report {

    @SerializedName("report_id")
    public String id;

    @SerializedName("check_sort")
    public String checkSort;

    @SerializedName("interpret_flag")
    public String flag;
}
