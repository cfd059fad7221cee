/*
 * Common response envelope carrying a string code and a message.
 */
package com.jalbenia.guanxinbing.expert.bean;

public class BaseResponse {

	public String code;
	public String message;
}
