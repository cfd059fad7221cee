/*
 * Drives the logged-in main screen through its pages in Robolectric. Each test logs in through its
 * own host, then moves between activities by clicking tab views and waiting until the host reaches
 * the expected activity class. It then asserts on list row counts, selected tabs, badge
 * visibility, dialog buttons and the intents started. tap clicks and then hands over to page,
 * while rows and pull reach the ListView inside a PullToRefreshListView. setUp initialises the
 * cache and stores a firstStart entry before each test.
 */
package com.jalbenia.guanxinbing.expert.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.jalbenia.android.common.cache.CacheManager;
import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshListView;
import com.jalbenia.guanxinbing.expert.AppHost;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.MainActivity;
import com.jalbenia.guanxinbing.expert.fucha.activity.WorkFuChaDetailActivity;
import com.jalbenia.guanxinbing.expert.hudong.activity.ChatToDoctorActivity;
import com.jalbenia.guanxinbing.expert.hudong.activity.PersonalDoctorActivity;
import com.jalbenia.guanxinbing.expert.huizhen.activity.HuizhenActivity;
import com.jalbenia.guanxinbing.expert.jiedu.activity.JieDuActivity;
import com.jalbenia.guanxinbing.expert.jiedu.bean.JieDuModel;
import com.jalbenia.guanxinbing.expert.liuyan.activity.LiuYanActivity;
import com.jalbenia.guanxinbing.expert.member.activity.MemberCenterActivity;
import com.jalbenia.guanxinbing.expert.member.activity.UserLoginActivity;
import com.jalbenia.guanxinbing.expert.util.SystemUtils;
import com.jalbenia.guanxinbing.expert.zhuanzhen.activity.ZhuanZhenActivity;
import com.jalbenia.guanxinbing.expert.zhuanzhen.bean.ZhuanZhenListModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen with its tabs and work bench, the badges, logging out, paging. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * JUnit creates a new instance for each test method, so each test gets its own host and its
	 * own host.stack.
	 */
	private final AppHost host = new AppHost();

	@Before
	public void setUp() {
		// The cache is initialised on the test's application before instance() is used, so the put
		// below and the later login_model checks reach it.
		CacheManager.init(RuntimeEnvironment.getApplication());
		// Set before any activity starts, so every test begins with this entry present.
		CacheManager.instance().put("firstStart", "1");
	}

	/** Logs the doctor of the data file in; the main screen opens on the 会诊 page. */
	private Activity logIn() {
		host.logIn("13800000001", "123456");
		// Returns the HuizhenActivity instance so callers can read its lists and click its tabs.
		return page(HuizhenActivity.class);
	}

	/** Brings up what the app started and checks that the newest screen is the page. */
	private Activity page(Class<? extends Activity> cls) {
		// The condition is passed as a lambda so it is evaluated again on each poll; isInstance
		// also accepts a subclass of cls.
		AppHost.waitFor(() -> cls.isInstance(host.follow()));
		return host.current();
	}

	/**
	 * Clicks the view with the given id and returns the activity of class cls that the host
	 * reaches afterwards. For example, tapping layout_zhuanzhen on the huizhen page returns the
	 * ZhuanZhenActivity.
	 */
	private Activity tap(Activity page, int id, Class<? extends Activity> cls) {
		page.findViewById(id).performClick();
		return page(cls);
	}

	private static ListView list(Activity page, int id) {
		// The id names the PullToRefreshListView wrapper and the rows live in its refreshable
		// ListView, so an id of any other view type fails with ClassCastException.
		return ((PullToRefreshListView) page.findViewById(id)).getRefreshableView();
	}

	private static int rows(Activity page, int id) {
		ListView list = list(page, id);
		// Counts data rows only. Header views are subtracted, so getCount 11 with one header gives
		// 10. A list with no adapter yet counts 0, which lets waitFor poll before the first load.
		// Footers are not subtracted here.
		return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount();
	}

	private static boolean shown(Activity page, int id) {
		return page.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** A finger pulling the list down from its top, or up from its end. */
	private static void pull(Activity page, int id, boolean up) {
		// Touch events go to the wrapper view; the inner list is only scrolled into place first.
		View ptr = page.findViewById(id);
		ListView list = list(page, id);
		if (up) {
			// For a pull up, jump to the last item so the list sits at its end.
			list.setSelection(list.getCount() - 1);
		}
		// Lets the selection lay out before the children's positions are read.
		AppHost.idle();
		// For a pull down, scroll back half a list height at a time until the first item is shown
		// with its top at 0, since a pull from mid-list would only scroll. With no children the
		// loop does not run.
		while (!up && list.getChildCount() > 0 && (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0)) {
			list.scrollListBy(-list.getHeight() / 2);
			AppHost.idle();
		}
		// The gesture starts at the wrapper's centre and travels 600 pixels, downward for a pull
		// down and upward (dy -600) for a pull up.
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f, dy = up ? -600 : 600;
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// Events are 20 ms apart, and Math.min(i, 2)/2 gives offsets 0, dy/2, dy, dy for DOWN,
			// MOVE, MOVE, UP. With dy 600 the finger goes y, y+300, y+600 and lifts at y+600.
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], x, y + dy * Math.min(i, 2) / 2, 0));
		}
	}

	/**
	 * Depth-first search from v for a Button whose text equals the given text. It returns the
	 * first performClick that reports true, or false when none does. A TextView with the same text
	 * is passed over.
	 */
	private static boolean clickText(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
			return v.performClick();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// A child whose click returned false lets the search continue with the next
				// sibling.
				if (clickText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void mainScreenOpensTheWorkBenchListsAndEveryTab() {
		Activity huizhen = logIn();
		// Waits for the list to hold 8 rows before reading the visible texts, since the list fills
		// after the page opens.
		AppHost.waitFor(() -> rows(huizhen, R.id.lv_huizhen) == 8);
		assertTrue(AppHost.visibleTexts(huizhen).contains("首都医科大学附属北京安贞医院"));
		assertTrue(huizhen.findViewById(R.id.layout_huizhen).isSelected());

		Activity zhuanzhen = tap(huizhen, R.id.layout_zhuanzhen, ZhuanZhenActivity.class);
		AppHost.waitFor(() -> rows(zhuanzhen, R.id.lv_zhuanzhen) == 10);
		Activity jiedu = tap(zhuanzhen, R.id.layout_jiedu, JieDuActivity.class);
		AppHost.waitFor(() -> rows(jiedu, R.id.lv_jiedu) == 4);

		// a re-check report opens its detail for a result; the interpreted report leaves the list
		ListView jieduList = list(jiedu, R.id.lv_jiedu);
		// Starts at 1 because position 0 is the header. If report 201 is missing, the loop runs
		// off the end of the list and throws.
		int position = 1;
		while (!"201".equals(((JieDuModel) jieduList.getItemAtPosition(position)).report_id)) {
			position++;
		}
		// With a null view, the item click listener still gets position and id both equal to the
		// found index.
		jieduList.performItemClick(null, position, position);
		ShadowActivity.IntentForResult detail = shadowOf(jiedu).getNextStartedActivityForResult();
		// Robolectric records the start both on the activity (for its result) and on the
		// application. This consumes the application's entry, so later started-activity checks
		// don't see it.
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(WorkFuChaDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
		assertEquals(10009, detail.requestCode);
		assertEquals("201", detail.intent.getStringExtra("report_id"));
		assertEquals("2001", detail.intent.getStringExtra("user_id"));
		// Returns RESULT_OK with the report_id; the row count then drops from 4 to 3 with no wait.
		shadowOf(jiedu).receiveResult(detail.intent, Activity.RESULT_OK, new Intent().putExtra("report_id", "201"));
		assertEquals(3, rows(jiedu, R.id.lv_jiedu));

		Activity doctors = tap(jiedu, R.id.llConsultationTab, ChatToDoctorActivity.class);
		Activity patients = tap(doctors, R.id.llInteractionTab, PersonalDoctorActivity.class);
		Activity liuyan = tap(patients, R.id.ll_liu_yan, LiuYanActivity.class);
		AppHost.waitFor(() -> rows(liuyan, R.id.lv_liuyan) == 3);
		Activity me = tap(liuyan, R.id.llMeTab, MemberCenterActivity.class);
		assertTrue(me.findViewById(R.id.llMeTab).isSelected());
		assertNull(me.findViewById(R.id.layout_huizhen));
		// the work bench opens on the sub page chosen last
		tap(me, R.id.llWorkStationTab, JieDuActivity.class);

		// backing out of every page closes the main screen instead of showing it empty
		ActivityController<?> main = host.stack.stream().filter(c -> c.get() instanceof MainActivity).findFirst().get();
		// Order matters. The main activity is stopped before its pages finish and restarted after,
		// so its restart and resume run with no pages left, as after backing out.
		main.pause().stop();
		host.stack.stream().filter(c -> c != main).forEach(c -> c.get().finish());
		main.restart().resume();
		assertTrue(main.get().isFinishing());
	}

	@Test
	public void subTabNumChoosesTheWorkBenchPageOnCreateAndOnNewIntent() {
		// The login leaves the main screen and its huizhen page on the host's stack, which the
		// CLEAR_TOP start below returns to.
		logIn();
		// as ZhuanZhenDetailActivity returns to the main screen
		host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				.putExtra("subTabNum", 1));
		Activity zhuanzhen = page(ZhuanZhenActivity.class);
		AppHost.waitFor(() -> rows(zhuanzhen, R.id.lv_zhuanzhen) == 10);
		// subTabNum 1 selects the zhuanzhen page, marking both its own layout and the workstation
		// tab as selected.
		assertTrue(zhuanzhen.findViewById(R.id.layout_zhuanzhen).isSelected());
		assertTrue(zhuanzhen.findViewById(R.id.llWorkStationTab).isSelected());

		// with the main screen still there (singleTop), the extra comes through onNewIntent
		@SuppressWarnings("unchecked")
		ActivityController<MainActivity> main = (ActivityController<MainActivity>) host.stack.get(host.stack.size() - 2);
		// subTabNum 2 goes to the jiedu page through the existing MainActivity, so the same
		// controller stays unfinished.
		main.newIntent(new Intent(main.get(), MainActivity.class).putExtra("subTabNum", 2));
		Activity jiedu = page(JieDuActivity.class);
		AppHost.waitFor(() -> rows(jiedu, R.id.lv_jiedu) == 4);
		assertFalse(main.get().isFinishing());

		// 会诊室 closes the main screen with its pages
		jiedu.sendBroadcast(new Intent(SystemUtils.getInstance().FINISH_MAIN_ACTIVITY));
		// Lets the broadcast reach its receivers before the finishing flags are checked.
		AppHost.idle();
		assertTrue(main.get().isFinishing());
		assertTrue(jiedu.isFinishing());
	}

	@Test
	public void badgesShowNewOrdersUntilAListReadsCountZero() {
		Activity huizhen = logIn();
		AppHost.waitFor(() -> rows(huizhen, R.id.lv_huizhen) == 8);
		// Idling once more after the rows are in lets remaining queued work update the badges
		// before they are read.
		AppHost.idle();
		assertTrue(shown(huizhen, R.id.img_notice_tip_huizhen));
		assertTrue(shown(huizhen, R.id.img_notice_tip_workbench));
		assertFalse(shown(huizhen, R.id.img_notice_tip_zhuanzhen));

		Activity zhuanzhen = tap(huizhen, R.id.layout_zhuanzhen, ZhuanZhenActivity.class);
		AppHost.waitFor(() -> shown(zhuanzhen, R.id.img_notice_tip_zhuanzhen));
		Activity again = tap(zhuanzhen, R.id.layout_huizhen, HuizhenActivity.class);
		// read again, the 会诊 list has nothing new: its dot hides, the 转诊 one keeps the work bench's
		AppHost.waitFor(() -> rows(again, R.id.lv_huizhen) == 8 && !shown(again, R.id.img_notice_tip_huizhen));
		assertTrue(shown(again, R.id.img_notice_tip_zhuanzhen));
		assertTrue(shown(again, R.id.img_notice_tip_workbench));
		// Read with default true, so a missing key fails just as a true value would.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(huizhen).getBoolean("flag_huizhen", true));
	}

	@Test
	public void logOutFromMeAsksFirstThenDropsTheLogin() {
		Activity me = tap(logIn(), R.id.llMeTab, MemberCenterActivity.class);
		me.findViewById(R.id.btnLoginOut).performClick();
		// The first answer is 取消: the cached login_model must survive and no activity may have
		// been started.
		assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消"));
		AppHost.idle();
		assertNotNull(CacheManager.instance().getObject("login_model"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		// The second time, 确定 clears login_model at once, before any wait. The login page then
		// comes up and the member center finishes.
		me.findViewById(R.id.btnLoginOut).performClick();
		assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
		assertNull(CacheManager.instance().getObject("login_model"));
		page(UserLoginActivity.class);
		assertTrue(me.isFinishing());
	}

	@Test
	public void pullingUpLoadsTheNextPageAndPullingDownReloads() {
		Activity zhuanzhen = tap(logIn(), R.id.layout_zhuanzhen, ZhuanZhenActivity.class);
		AppHost.waitFor(() -> rows(zhuanzhen, R.id.lv_zhuanzhen) == 10);
		// A pull up from the end loads the next page and 10 rows grow to 12. The last one sits at
		// adapter position 12, behind the header.
		pull(zhuanzhen, R.id.lv_zhuanzhen, true);
		AppHost.waitFor(() -> rows(zhuanzhen, R.id.lv_zhuanzhen) == 12);
		assertEquals("ZZ20240600012", ((ZhuanZhenListModel) list(zhuanzhen, R.id.lv_zhuanzhen).getItemAtPosition(12)).order_sn);

		// With everything loaded, another pull up only shows the 全部加载完成 toast and the count stays
		// at 12.
		pull(zhuanzhen, R.id.lv_zhuanzhen, true);
		AppHost.waitFor(() -> "全部加载完成".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, rows(zhuanzhen, R.id.lv_zhuanzhen));

		// Pulling down from the top reloads the first page, so the count returns to 10 rather than
		// staying at 12.
		pull(zhuanzhen, R.id.lv_zhuanzhen, false);
		AppHost.waitFor(() -> rows(zhuanzhen, R.id.lv_zhuanzhen) == 10);
	}
}
