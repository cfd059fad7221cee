/*
 * Process-wide Application object that installs CatchHandler, publishes itself through getIns and
 * registers with MlnxManager at startup. It also carries a tab-refresh callback slot and a login
 * flag for screens to share.
 */
package com.jalbenia.guanxinbing.expert.activity;

import android.app.Application;

import com.jalbenia.guanxinbing.common.util.MlnxManager;
import com.jalbenia.guanxinbing.expert.util.CatchHandler;

import org.apache.http.client.HttpClient;

public class MyApplication extends Application {
	private static MyApplication ins;
	private HttpClient httpClient;
	public OnTabClickListener mOnTabClickListener;
	public boolean isLogin = false;

	public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
		mOnTabClickListener = onTabClickListener;
	}

	public interface OnTabClickListener {
		public void refresh(int tabIndex);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		CatchHandler.getInstance().init(getApplicationContext());
		// getIns returns null until this assignment has run.
		ins = this;
		MlnxManager.registerMlnx(this);
	}

	public static MyApplication getIns() {
		return ins;
	}




}
