/*
 * BaseResponse whose data string is parsed as camera-list XML by HuizhenSelectActivity.
 */
package com.jalbenia.guanxinbing.expert.huizhen.bean;

import com.jalbenia.guanxinbing.expert.bean.BaseResponse;

public class ZaoYingResponse extends BaseResponse {
	public String data;
}
