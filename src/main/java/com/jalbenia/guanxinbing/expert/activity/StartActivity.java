/*
 * Launch router. With no "firstStart" cache entry it opens GuideActivity; otherwise it opens
 * MainActivity when loginModel is set and login when it is not. It does not finish after routing,
 * so it stays beneath and later handles onNewIntent: exit "1" closes it, and anything else reopens
 * login.
 */
package com.jalbenia.guanxinbing.expert.activity;

import android.content.Intent;
import android.os.Bundle;

import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.member.activity.UserLoginActivity;
import com.lidroid.xutils.util.LogUtils;

/**
 * 启动页
 */
public class StartActivity extends BaseActivity {

	String exit = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_layout);
		
		Intent intent;

		String firstStart = (String) cacheManager.getObject("firstStart");

		if (firstStart == null || "".equals(firstStart) ) {//是否第一次启动程序，是则引导程序
			intent =new Intent(StartActivity.this,GuideActivity.class);
			startActivity(intent);
		} else {// 否则已登录进入主界面，未登录跳转到登录界面
			if (loginModel != null) {
				intent =new Intent(StartActivity.this,MainActivity.class);
			} else {
				intent =new Intent(StartActivity.this,UserLoginActivity.class);
				intent.putExtra("isOpenBack", false);
			}
			startActivity(intent);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		exit = intent.getStringExtra("exit");
		LogUtils.d("exit:"+exit);
		
		// GuideActivity's back key sends exit "1", which closes this screen.
		if("1".equals(exit)){
			finish();
		} else {
			Intent loginIntent = new Intent();
			loginIntent.setClass(StartActivity.this, UserLoginActivity.class);
			loginIntent.putExtra("isOpenBack", false);
			startActivity(loginIntent);
			// anim_stay is used for both enter and exit, so the login screen appears without a
			// visible transition.
			overridePendingTransition(R.anim.anim_stay, R.anim.anim_stay);
		}
	}

}
