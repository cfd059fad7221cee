/*
 * Response type that extends BaseResponse and holds a list of QuestionLibraryBean entries.
 */
package com.jalbenia.guanxinbing.expert.question.bean;

import com.jalbenia.guanxinbing.expert.bean.BaseResponse;

import java.util.ArrayList;

public class QuestionLibraryResponse extends BaseResponse {
	private ArrayList<QuestionLibraryBean> questionLibraryList;
}
