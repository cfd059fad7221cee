/*
 * Serializable patient record with String fields for owning user, name, gender, age and area; it
 * has no relation field, unlike PatientInfo.
 */
package com.jalbenia.guanxinbing.expert.question.bean;

import java.io.Serializable;

public class PatientInfoBean implements Serializable {

	public static final long serialVersionUID = 4632337379205869405L;

	public String user_id;

	public String patient_name;

	public String patient_gender;

	public String patient_age;

	public String area_id;
}
