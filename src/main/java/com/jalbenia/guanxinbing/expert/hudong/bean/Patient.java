/*
 * Gson model of a patient summary. Most values, including age and the counts, are Strings bound to
 * explicit JSON keys, and they stay null when a key is missing. It is Serializable.
 */
package com.jalbenia.guanxinbing.expert.hudong.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Patient implements Serializable {
    /**
     * The JSON key read is "aread_id", not "area_id", so a payload using the latter leaves areaId
     * null.
     */
    @SerializedName("aread_id")
    public String areaId;

    @SerializedName("patient_age")
    public String age;      // "年龄"
    @SerializedName("area_name")
    public String areaName;

    @SerializedName("case_count")
    public String caseCount;    // 门诊次数

    @SerializedName("check_interpret")
    public String checkCount; // 检查解读数量

    @SerializedName("check_all")
    public String check_all;

    @SerializedName("patient_gender")
    public String gender; // " 性别"

    @SerializedName("patient_id")
    public String id; // " 患者ID"

    @SerializedName("interview_interpret")
    public String interviewCount;

    @SerializedName("interview_all")
    public String interview_all;

    @SerializedName("patient_name")
    public String name;

    /**
     * The only primitive field, so it reads as 0 rather than null when the key is absent.
     */
    @SerializedName("other_patient_id")
    public int otherPatientId;

}
