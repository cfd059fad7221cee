package com.jalbenia.guanxinbing.expert.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

/**
 * Registers the push alias of the logged-in doctor (an empty alias clears it on logout). A
 * timeout (code 6002) is retried after 60 s while the device is online.
 */
public class RegistratJpushUtil {

	private static final int MSG_SET_ALIAS = 1001;

	private final String alias;
	private final Context context;

	public RegistratJpushUtil(String alias, Context context) {
		this.alias = alias;
		this.context = context.getApplicationContext();
	}

	public void setAlias() {
		if (alias != null) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
		}
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_SET_ALIAS) {
				JPushInterface.setAliasAndTags(context, (String) msg.obj, null, mAliasCallback);
			}
		}
	};

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			// 超时，联网时60秒后重试
			if (code == 6002 && JpushUtil.isConnected(context)) {
				mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
			}
		}
	};
}
