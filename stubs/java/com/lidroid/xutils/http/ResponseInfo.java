/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the answer handed to
 * RequestCallBack.onSuccess, with the body read as UTF-8 and the HTTP status code.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;
	public final int statusCode;

	public ResponseInfo(T result, int statusCode) {
		this.result = result;
		this.statusCode = statusCode;
	}
}
