/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the error handed to
 * RequestCallBack.onFailure when a request fails or answers with a status outside 2xx.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
