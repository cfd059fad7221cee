/*
 * BaseResponse subclass that adds a list of Case records and a raw string data field.
 */
package com.jalbenia.guanxinbing.expert.huizhen.bean;

import com.jalbenia.guanxinbing.expert.bean.BaseResponse;
import com.jalbenia.guanxinbing.expert.hudong.bean.Case;

import java.util.ArrayList;

public class CaseDetailResponse extends BaseResponse {
	public ArrayList<Case> case_list;
	public String data;
}
