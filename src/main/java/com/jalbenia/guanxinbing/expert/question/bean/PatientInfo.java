/*
 * Plain serializable record of a patient's owning user, name, relation, gender, age and area, all
 * as Strings.
 */
package com.jalbenia.guanxinbing.expert.question.bean;

import java.io.Serializable;

public class PatientInfo implements Serializable {
	public String user_id;

	public String patient_name;

	public String patient_relate;

	public String patient_gender;

	public String patient_age;

	public String area_id;

}
