/*
 * Serializable patient record where ids are ints while age and gender are strings.
 */
package com.jalbenia.guanxinbing.expert.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PatientModel implements Serializable {

    public int user_id;

    /**
     * Gson reads and writes this field under the JSON key other_patient_id instead of the field
     * name.
     */
    @SerializedName("other_patient_id")
    public int otherPatientId;

    public String patient_name;

    public String patient_gender;

    public String patient_age;

    public int area_id;

    public String area_name;

}
