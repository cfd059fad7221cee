/*
 * Serves as a menu for three question lists and keeps the 未回复 badge in step with a count that
 * QuestionNoReplyActivity broadcasts. While this screen is alive, it listens app-wide for newly
 * created activities and calls init() on any QuestionNoReplyActivity or QuestionYesReplyActivity
 * among them. onCreate registers both the lifecycle callbacks and the receiver, and onDestroy
 * removes both.
 */
package com.jalbenia.guanxinbing.expert.questionlibrary;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.view.BadgeView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 问题: the host of the three question lists (layout question_library). Its sub-tabs open
 * 问题库, 未回复 and 已回复; once a list page is created the host calls the init() it expects,
 * and the 未回复 badge shows the count that QuestionNoReplyActivity broadcasts.
 */
public class QuestionTabActivity extends BaseActivity {
	/**
	 * This field is injected in onCreate before the receiver is registered, so onReceive always
	 * finds it set.
	 */
	@ViewInject(R.id.img_notice_tip_no_reply)
	private BadgeView noReplyBadge;

	private BroadcastReceiver countReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// setBadgeText hides the badge when the count is null, empty or "0".
			noReplyBadge.setBadgeText(intent.getStringExtra("count"));
		}
	};

	private Application.ActivityLifecycleCallbacks pageCallbacks = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
			// told within the page's super.onCreate, before its layout is set: init() runs once onCreate has returned
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					// The callbacks fire for every activity in the application, so these type
					// checks pass over QuestionLibraryActivity and any unrelated screen.
					if (activity instanceof QuestionNoReplyActivity) {
						((QuestionNoReplyActivity) activity).init();
					} else if (activity instanceof QuestionYesReplyActivity) {
						((QuestionYesReplyActivity) activity).init();
					}
				}
			});
		}

		public void onActivityStarted(Activity activity) {}
		public void onActivityResumed(Activity activity) {}
		public void onActivityPaused(Activity activity) {}
		public void onActivityStopped(Activity activity) {}
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
		public void onActivityDestroyed(Activity activity) {}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_library);
		ViewUtils.inject(this);
		setTitle(R.string.question_library);
		initTitleBackView();
		getApplication().registerActivityLifecycleCallbacks(pageCallbacks);
		registerReceiver(countReceiver, new IntentFilter("question.no.count"));
	}

	@OnClick({ R.id.layout_question_Library, R.id.layout_no_reply, R.id.layout_yes_reply })
	private void onTabClick(View view) {
		// The library page is the default, which covers a click on layout_question_Library.
		Class<?> page = QuestionLibraryActivity.class;
		if (view.getId() == R.id.layout_no_reply) {
			page = QuestionNoReplyActivity.class;
		} else if (view.getId() == R.id.layout_yes_reply) {
			page = QuestionYesReplyActivity.class;
		}
		startActivity(new Intent(this, page));
	}

	@Override
	protected void onDestroy() {
		// Both registrations must be undone here; otherwise the application-level callbacks keep
		// this activity reachable after it is destroyed.
		getApplication().unregisterActivityLifecycleCallbacks(pageCallbacks);
		unregisterReceiver(countReceiver);
		super.onDestroy();
	}
}
