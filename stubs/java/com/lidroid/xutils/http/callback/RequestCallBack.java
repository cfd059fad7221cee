/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the callback of
 * HttpUtils.send. onStart runs on the main thread before the request goes out, onSuccess or
 * onFailure on the main looper once it is answered.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
