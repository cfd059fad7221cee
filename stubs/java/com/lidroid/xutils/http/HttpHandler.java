/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: one request sent by
 * HttpUtils.send. It runs on HttpUtils' background thread through java.net.HttpURLConnection
 * (so the JVM's http.proxyHost/http.proxyPort apply) and posts the callback to the main looper;
 * cancel() stops that delivery and drops the connection.
 */
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

/**
 * Each request runs on a thread of HttpUtils' pool through HttpURLConnection, unlike xUtils 2,
 * whose HttpHandler is an async task that drives an Apache HttpClient.
 */
public class HttpHandler<T> implements Runnable {

	private final HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final RequestCallBack<String> callBack;
	private final int timeout;
	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** Made by HttpUtils.send; GET sends no body (the app puts GET parameters into the url). */
	public HttpHandler(HttpMethod method, String url, RequestParams params,
			RequestCallBack<String> callBack, int timeout) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.callBack = callBack;
		this.timeout = timeout;
	}

	/**
	 * A cancelled request gets no callback at all in this stub, unlike xUtils 2, which tells the
	 * callback through onCancelled.
	 */
	public void cancel() {
		cancelled = true;
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	@Override
	public void run() {
		if (cancelled) {
			return;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			connection = conn;
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method.name());
			if (method == HttpMethod.POST) {
				conn.setDoOutput(true);
				HttpEntity entity = params == null ? null : params.getEntity();
				if (entity == null) {
					conn.setFixedLengthStreamingMode(0);
					conn.getOutputStream().close();
				} else {
					conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
					if (entity.getContentLength() >= 0) {
						conn.setFixedLengthStreamingMode(entity.getContentLength());
					} else {
						conn.setChunkedStreamingMode(0);
					}
					OutputStream out = conn.getOutputStream();
					try {
						entity.writeTo(out);
					} finally {
						out.close();
					}
				}
			}
			int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String body = in == null ? "" : readUtf8(in);
			if (code >= 200 && code < 300) {
				deliverSuccess(new ResponseInfo<String>(body, code));
			} else {
				String msg = body.length() > 0 ? body : code + " " + conn.getResponseMessage();
				deliverFailure(new HttpException("HTTP " + code), msg);
			}
		} catch (IOException e) {
			deliverFailure(new HttpException(e), String.valueOf(e.getMessage()));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String readUtf8(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return new String(bytes.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	private void deliverSuccess(final ResponseInfo<String> info) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled) {
					callBack.onSuccess(info);
				}
			}
		});
	}

	private void deliverFailure(final HttpException error, final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled) {
					callBack.onFailure(error, msg);
				}
			}
		});
	}
}
