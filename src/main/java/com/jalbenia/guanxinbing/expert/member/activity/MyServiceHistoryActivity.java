package com.jalbenia.guanxinbing.expert.member.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;

/**
 * 服务情况: one tab each for the doctor's finished 会诊 (MyHuizhenHistoryActivity), 转诊
 * (MyZhuanzhenHistoryAvtivity) and one-to-one orders (PersonalExpertActivity). A tab starts its
 * page as an activity of its own; the host learns of the pages through ActivityLifecycleCallbacks
 * and, when a tab is chosen again, brings its page back and calls the page's invisibleOnScreen().
 */
public class MyServiceHistoryActivity extends BaseActivity implements View.OnClickListener, Application.ActivityLifecycleCallbacks {

	private MyHuizhenHistoryActivity huizhenPage;
	private MyZhuanzhenHistoryAvtivity zhuanzhenPage;
	private PersonalExpertActivity hudongPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_service_history_layout);
		setTitle(R.string.service_history);
		initTitleBackView();
		findViewById(R.id.tv_huizhen).setOnClickListener(this);
		findViewById(R.id.tv_zhuanzhen).setOnClickListener(this);
		findViewById(R.id.tv_hudong).setOnClickListener(this);
		getApplication().registerActivityLifecycleCallbacks(this);
	}

	@Override
	protected void onDestroy() {
		getApplication().unregisterActivityLifecycleCallbacks(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_huizhen:
			showPage(MyHuizhenHistoryActivity.class);
			if (huizhenPage != null) {
				huizhenPage.invisibleOnScreen();
			}
			break;
		case R.id.tv_zhuanzhen:
			showPage(MyZhuanzhenHistoryAvtivity.class);
			if (zhuanzhenPage != null) {
				zhuanzhenPage.invisibleOnScreen();
			}
			break;
		case R.id.tv_hudong:
			showPage(PersonalExpertActivity.class);
			if (hudongPage != null) {
				hudongPage.invisibleOnScreen();
			}
			break;
		default:
			break;
		}
	}

	/** Starts the page, or brings back the one already started. */
	private void showPage(Class<? extends Activity> page) {
		startActivity(new Intent(this, page).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		if (activity instanceof MyHuizhenHistoryActivity) {
			huizhenPage = (MyHuizhenHistoryActivity) activity;
		} else if (activity instanceof MyZhuanzhenHistoryAvtivity) {
			zhuanzhenPage = (MyZhuanzhenHistoryAvtivity) activity;
		} else if (activity instanceof PersonalExpertActivity) {
			hudongPage = (PersonalExpertActivity) activity;
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		if (activity == huizhenPage) {
			huizhenPage = null;
		} else if (activity == zhuanzhenPage) {
			zhuanzhenPage = null;
		} else if (activity == hudongPage) {
			hudongPage = null;
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}
}
