/*
 * Serializable String fields for the hospital, department and job title attached to a question
 * entry.
 */
package com.jalbenia.guanxinbing.expert.question.bean;

import java.io.Serializable;

public class PairDocInfo implements Serializable {
	private static final long serialVersionUID = -3637552577823669649L;

	public String hos_name;
	public String department;
	public String job_title;
}
