package com.jalbenia.guanxinbing.expert.activity;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.fucha.activity.WorkFuChaDetailActivity;
import com.jalbenia.guanxinbing.expert.hudong.activity.ChatToDoctorActivity;
import com.jalbenia.guanxinbing.expert.hudong.activity.PersonalDoctorActivity;
import com.jalbenia.guanxinbing.expert.huizhen.activity.HuizhenActivity;
import com.jalbenia.guanxinbing.expert.jiedu.activity.JieDuActivity;
import com.jalbenia.guanxinbing.expert.liuyan.activity.LiuYanActivity;
import com.jalbenia.guanxinbing.expert.member.activity.MemberCenterActivity;
import com.jalbenia.guanxinbing.expert.questionlibrary.QuestionTabActivity;
import com.jalbenia.guanxinbing.expert.util.SystemUtils;
import com.jalbenia.guanxinbing.expert.zhuanzhen.activity.ZhuanZhenActivity;

/**
 * 主界面：底部标签 工作台（会诊/转诊/解读）、医生、患者、留言、我。
 * Each page is a real activity started in this task and kept: choosing it again brings it to the
 * front. This activity follows its pages through the Application's lifecycle callbacks, puts the tab
 * bar (and, on the work bench pages, the 会诊/转诊/解读 header) around each page's content and calls
 * the pages' hooks. Extras: selectNo (tab), subTabNum (work bench page).
 */
public class MainActivity extends BaseActivity implements Application.ActivityLifecycleCallbacks {

	/** Pages: 0-2 the work bench's subTabNum, then tabs 1-4 (selectNo + 2). */
	private static final Class<?>[] PAGES = { HuizhenActivity.class, ZhuanZhenActivity.class, JieDuActivity.class,
			ChatToDoctorActivity.class, PersonalDoctorActivity.class, LiuYanActivity.class, MemberCenterActivity.class };
	private static final int[] TABS = { R.id.llWorkStationTab, R.id.llConsultationTab, R.id.llInteractionTab,
			R.id.ll_liu_yan, R.id.llMeTab };
	private static final int[] SUB_TABS = { R.id.layout_huizhen, R.id.layout_zhuanzhen, R.id.layout_jiedu };
	/** Red dots and the default preferences that keep them; the work bench dot sums up the first three. */
	private static final int[] BADGES = { R.id.img_notice_tip_huizhen, R.id.img_notice_tip_zhuanzhen,
			R.id.img_notice_tip_jiedu, R.id.img_notice_tip_doctor, R.id.img_notice_tip_patient,
			R.id.img_notice_tip_workbench };
	private static final String[] FLAGS = { "flag_huizhen", "flag_zhuanzhen", "flag_jiedu", "flag_doctor",
			"flag_patient", "flag_wordk_benck" };
	/** Marks a page's intent with the MainActivity that started it. */
	private static final String EXTRA_MAIN = "main_activity";
	private static final int REQUEST_WRITE_JIEDU = 10009;

	private final Activity[] pages = new Activity[PAGES.length];
	private int subTabNum;
	private boolean opening;
	private String[] displayActions, hideActions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		SystemUtils su = SystemUtils.getInstance();
		displayActions = new String[] { su.ACTION_DISPLAY_HUIZHEN, su.ACTION_DISPLAY_ZHUANZHEN, su.ACTION_DISPLAY_JIEDU,
				su.ACTION_DISPLAY_DOCTOR, su.ACTION_DISPLAY_PATIENT };
		hideActions = new String[] { su.ACTION_HIDE_HUIZHEN, su.ACTION_HIDE_ZHUANZHEN, su.ACTION_HIDE_JIEDU,
				su.ACTION_HIDE_DOCTOR, su.ACTION_HIDE_PATIENT };
		IntentFilter filter = new IntentFilter(su.FINISH_MAIN_ACTIVITY);
		for (int i = 0; i < displayActions.length; i++) {
			filter.addAction(displayActions[i]);
			filter.addAction(hideActions[i]);
		}
		registerReceiver(receiver, filter);
		getApplication().registerActivityLifecycleCallbacks(this);
		initBar(getWindow().getDecorView());
		open(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// with CLEAR_TOP the pages above this activity are being finished
		for (int i = 0; i < pages.length; i++) {
			pages[i] = null;
		}
		open(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// seen again without a page to show: the user has gone back past the last page
		if (opening) {
			opening = false;
		} else {
			finish();
		}
	}

	private void open(Intent intent) {
		select(intent.getIntExtra("selectNo", 0), intent.getIntExtra("subTabNum", 0));
	}

	/** Shows the page of a tab (and of a work bench sub tab), starting it the first time. */
	private void select(int tab, int subTab) {
		if (tab == 0) {
			subTabNum = subTab;
		}
		int index = tab == 0 ? subTabNum : tab + 2;
		Activity page = pages[index];
		startActivity(new Intent(this, PAGES[index]).putExtra(EXTRA_MAIN, hashCode())
				.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
		opening = true;
		if (page != null) {
			shown(page, false);
		}
		setSelected(getWindow().getDecorView(), index);
	}

	/** The hook a page runs when it comes on screen; HuizhenActivity and LiuYanActivity run it in onCreate. */
	private void shown(Activity page, boolean created) {
		if (page instanceof ZhuanZhenActivity) {
			((ZhuanZhenActivity) page).invisibleOnScreen();
		} else if (page instanceof JieDuActivity) {
			((JieDuActivity) page).invisibleOnScreen();
		} else if (!created && page instanceof HuizhenActivity) {
			((HuizhenActivity) page).invisibleOnScreen();
		} else if (!created && page instanceof LiuYanActivity) {
			((LiuYanActivity) page).invisibleOnScreen();
		}
	}

	private void initBar(View root) {
		for (int i = 0; i < TABS.length; i++) {
			final int tab = i;
			root.findViewById(TABS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select(tab, subTabNum);
					// on a page's own bar this activity stays hidden, so no onResume will clear the flag
					opening &= v.getRootView() == getWindow().getDecorView();
					MyApplication.OnTabClickListener listener = ((MyApplication) getApplication()).mOnTabClickListener;
					if (listener != null) {
						listener.refresh(tab);
					}
				}
			});
		}
		for (int i = 0; i < SUB_TABS.length; i++) {
			final int subTab = i;
			View v = root.findViewById(SUB_TABS[i]);
			if (v != null) {
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						select(0, subTab);
						opening &= v.getRootView() == getWindow().getDecorView();
					}
				});
			}
		}
		showBadges(root);
	}

	private void setSelected(View root, int index) {
		for (int i = 0; i < TABS.length; i++) {
			root.findViewById(TABS[i]).setSelected(i == (index < 3 ? 0 : index - 2));
		}
		for (int i = 0; i < SUB_TABS.length; i++) {
			View v = root.findViewById(SUB_TABS[i]);
			if (v != null) {
				v.setSelected(i == index);
			}
		}
	}

	private void showBadges(View root) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		for (int i = 0; i < BADGES.length; i++) {
			View v = root.findViewById(BADGES[i]);
			if (v != null) {
				v.setVisibility(sp.getBoolean(FLAGS[i], false) ? View.VISIBLE : View.GONE);
			}
		}
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(SystemUtils.getInstance().FINISH_MAIN_ACTIVITY)) {
				finish();
				return;
			}
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
			SharedPreferences.Editor ed = sp.edit();
			for (int i = 0; i < displayActions.length; i++) {
				if (action.equals(displayActions[i]) || action.equals(hideActions[i])) {
					ed.putBoolean(FLAGS[i], action.equals(displayActions[i])).commit();
				}
			}
			ed.putBoolean(FLAGS[5], sp.getBoolean(FLAGS[0], false) || sp.getBoolean(FLAGS[1], false)
					|| sp.getBoolean(FLAGS[2], false)).commit();
			showBadges(getWindow().getDecorView());
			for (Activity page : pages) {
				if (page != null) {
					showBadges(page.getWindow().getDecorView());
				}
			}
		}
	};

	/** Takes in a page this activity started: the bars around its content, and its hooks. */
	@Override
	public void onActivityStarted(Activity activity) {
		int index = -1;
		for (int i = 0; i < PAGES.length; i++) {
			if (PAGES[i] == activity.getClass()) {
				index = i;
			}
		}
		if (index < 0 || pages[index] == activity || activity.getIntent().getIntExtra(EXTRA_MAIN, 0) != hashCode()) {
			return;
		}
		pages[index] = activity;
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		View pageView = content.getChildAt(0);
		content.removeView(pageView);
		LinearLayout frame = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.main_layout, content, false);
		frame.addView(pageView, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		if (index < 3) {
			frame.addView(activity.getLayoutInflater().inflate(R.layout.work_bench_layout, frame, false), 0);
		}
		content.addView(frame);
		initBar(frame);
		setSelected(frame, index);
		if (activity instanceof JieDuActivity) {
			final JieDuActivity jieDu = (JieDuActivity) activity;
			jieDu.setOnActivityCallback(new JieDuActivity.OnActivityCallback() {
				@Override
				public void onCallback(Intent intent) {
					// the result comes back to JieDuActivity.onActivityResult, which takes the row off the list
					intent.setClass(jieDu, WorkFuChaDetailActivity.class);
					jieDu.startActivityForResult(intent, REQUEST_WRITE_JIEDU);
				}
			});
		}
		if (activity instanceof PersonalDoctorActivity) {
			// the patients' questions (pool, not replied, replied) open from the 患者 page's title
			final Activity page = activity;
			View entry = activity.findViewById(R.id.tv_right_word);
			((TextView) entry).setText(R.string.question_library);
			entry.setVisibility(View.VISIBLE);
			entry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					page.startActivity(new Intent(page, QuestionTabActivity.class));
				}
			});
		}
		shown(activity, true);
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		for (int i = 0; i < pages.length; i++) {
			if (pages[i] == activity) {
				pages[i] = null;
			}
		}
	}

	@Override
	public void finish() {
		for (Activity page : pages) {
			if (page != null) {
				page.finish();
			}
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		getApplication().unregisterActivityLifecycleCallbacks(this);
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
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
