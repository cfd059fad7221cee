/*
 * Gson model of the doctor details (title, hospital, department) carried as ChatObject.info, with
 * each field null when its key is missing.
 */
package com.jalbenia.guanxinbing.expert.hudong.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserInfo implements Serializable {
    @SerializedName("job_title")
    public String jobTitle; // 职称
    @SerializedName("hos_name")
    public String hosName;  // 医院
    @SerializedName("department")
    public String department;  //科室
}
