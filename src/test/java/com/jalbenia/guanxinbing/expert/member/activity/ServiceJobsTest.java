/*
 * Exercises the member center's service screens for one seeded expert account, reading expected
 * values straight from the server store that AppHost runs and, in some tests, editing its rows
 * before a screen loads. Each test enters through me(), which launches, logs in and opens the
 * member center, and open then clicks a link and waits for the next activity. Lists are read
 * through row and items, which build item views from the adapter and leave out header and footer
 * rows, while nextStarted takes a queued start without bringing that activity up. Dates are built
 * from today with day, so assertions follow the day the test runs on.
 */
package com.jalbenia.guanxinbing.expert.member.activity;

import static com.jalbenia.guanxinbing.expert.AppHost.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshBase;
import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshListView;
import com.jalbenia.guanxinbing.expert.AppHost;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.huizhen.activity.HuizhenDetailActivity;
import com.jalbenia.guanxinbing.expert.hudong.activity.PatientInterviewDetailActivity;
import com.jalbenia.guanxinbing.expert.zhuanzhen.activity.ZhuanZhenDetailActivity;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** Service settings, schedules, fees, reviews and service history, from the launch and a login. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
	/**
	 * A new host for each test; tearDown destroys every activity it started.
	 */
	private final AppHost host = new AppHost();
	/**
	 * The store the app's server reads from; the tests change its row maps in place and then check
	 * what the screens show after their next load.
	 */
	private final Store db = AppHost.server().store;

	@After
	public void tearDown() {
		host.destroyAll();
	}

	@Test
	public void serviceSettingsShowStoredFeesAndOpenEachSchedule() {
		Activity set = open(me(), R.id.rl_service_setting, ServiceSetActivity.class);
		AppHost.waitFor(() -> "¥500".equals(text(set, R.id.basis_long_range_price)));
		assertEquals("¥300", text(set, R.id.basis_appointment_price));
		assertEquals("¥20", text(set, R.id.text_yuan_price));
		assertEquals("月", text(set, R.id.service_unit));
		assertEquals("可用", text(set, R.id.service_state));
		// Only the first line of basis_date is compared: the date five days ahead followed by the
		// remaining count.
		assertEquals(day(5) + "  剩余4/10人", text(set, R.id.basis_date).split("\n")[0]);
		int[] links = { R.id.long_range_schedule_setting, R.id.schedule_setting, R.id.schedule_setting_shoushu };
		String[] titles = { "会诊排期", "转诊排期", "手术排期" };
		// Link i must open ScheduleActivity with sch_type i + 1 and the matching title, e.g. i = 0
		// gives "1" and the first title; nextStarted takes each start off the queue, so every
		// check sees only its own click.
		for (int i = 0; i < links.length; i++) {
			click(set, links[i]);
			Intent next = nextStarted(ScheduleActivity.class);
			assertEquals(String.valueOf(i + 1), next.getStringExtra("sch_type"));
			assertEquals(titles[i], next.getStringExtra("title"));
		}
		click(set, R.id.layout_oneforone);
		nextStarted(ScheduleExpertActivity.class);
	}

	@Test
	public void scheduleShowsSlotsInColoursKeepsChangesAndRefusesBooked() {
		Activity set = open(me(), R.id.rl_service_setting, ServiceSetActivity.class);
		Activity schedule = open(set, R.id.long_range_schedule_setting, ScheduleActivity.class);
		ListView days = (ListView) schedule.findViewById(R.id.lvSchedule);
		// Waiting for row 1's morning text as well as the 14 days means the slots have loaded, not
		// just the days.
		AppHost.waitFor(() -> days.getCount() == 14 && "可会诊".equals(text(row(days, 1), R.id.tvMorning)));
		assertEquals(color(R.color.schedule_can_consultation_color), background(row(days, 1), R.id.llMorning));
		assertEquals("已预约", text(row(days, 2), R.id.tvAfternoon));
		assertEquals(color(R.color.schedule_reservation_color), background(row(days, 2), R.id.llAfternoon));
		assertEquals(color(R.color.schedule_not_set_color), background(row(days, 3), R.id.llNight));

		// Tapping an empty slot must create its row in the store, and tapping a set slot must
		// remove it; slot looks up the type-1 row by date and day stage.
		row(days, 3).findViewById(R.id.llNight).performClick();
		AppHost.waitFor(() -> "可会诊".equals(text(row(days, 3), R.id.tvNight)));
		assertNotNull(slot(day(3), "3"));
		row(days, 1).findViewById(R.id.llMorning).performClick();
		AppHost.waitFor(() -> "".equals(text(row(days, 1), R.id.tvMorning)));
		assertNull(slot(day(1), "1"));
		// booked by a patient since the week was shown: the server refuses and the slot stays
		slot(day(3), "3").put("sch_flag", "1");
		row(days, 3).findViewById(R.id.llNight).performClick();
		AppHost.waitFor(() -> "该时段已被预约，不能修改".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(slot(day(3), "3"));

		// Confirming weekly repeat cuts the list to 7 days; a fresh ScheduleActivity with the same
		// extras must show 7 as well, so the setting is kept by the server.
		schedule.findViewById(R.id.ivRepeatWeekly).performClick();
		clickInLatestDialog("是");
		AppHost.waitFor(() -> days.getCount() == 7);
		Activity again = host.start(new Intent(set, ScheduleActivity.class).putExtra("sch_type", "1").putExtra("title", "会诊排期"));
		ListView weekDays = (ListView) again.findViewById(R.id.lvSchedule);
		AppHost.waitFor(() -> weekDays.getCount() == 7);
	}

	@Test
	public void scheduleWithoutSlotsShowsItsDays() {
		// Removes every type-3 row, reading sch_type through Store.str so that both string and
		// number values match, so the surgery schedule opens with no slots.
		db.table("schedules").removeIf(s -> "3".equals(Store.str(s.get("sch_type"))));
		Activity set = open(me(), R.id.rl_service_setting, ServiceSetActivity.class);
		Activity schedule = open(set, R.id.schedule_setting_shoushu, ScheduleActivity.class);
		ListView days = (ListView) schedule.findViewById(R.id.lvSchedule);
		// Child count is checked, idling 50 ms before each check, because the list must lay out
		// its rows and not merely hold them.
		AppHost.waitFor(() -> {
			AppHost.idleFor(50);
			return days.getChildCount() > 0;
		});
	}

	@Test
	public void phoneSlotsAreOpenedAndClosedAndTheWeekShowsThemOnReturn() {
		Activity set = open(me(), R.id.rl_service_setting, ServiceSetActivity.class);
		Activity week = open(set, R.id.layout_oneforone, ScheduleExpertActivity.class);
		ListView days = (ListView) week.findViewById(R.id.lvSchedule);
		AppHost.waitFor(() -> days.getCount() == 14 && "可电话".equals(text(row(days, 1), R.id.tvMorningCall)));
		assertEquals("电话已约", text(row(days, 2), R.id.tvAfternoonCall));
		row(days, 1).findViewById(R.id.llNight).performClick();
		// The for-result start is taken first so its intent can be handed back with the result
		// later.
		ShadowActivity.IntentForResult request = shadowOf(week).getNextStartedActivityForResult();
		Activity edit = host.waitForStart(SetScheduleActivity.class);
		GridView slots = (GridView) edit.findViewById(R.id.gvCallTime);
		// 07:00 is the first slot, each one 30 minutes on
		slots.performItemClick(null, 2, 2);
		// Counting from 07:00, position 2 is 08:00, 3 is 08:30 and 25 is 19:30; the first two were
		// open and disappear from the store, the last was closed and appears.
		AppHost.waitFor(() -> phoneSlot(day(1), "08:00") == null);
		slots.performItemClick(null, 3, 3);
		AppHost.waitFor(() -> phoneSlot(day(1), "08:30") == null);
		slots.performItemClick(null, 25, 25);
		AppHost.waitFor(() -> phoneSlot(day(1), "19:30") != null);
		// OK must finish the edit screen with RESULT_OK, and that result is then delivered to the
		// week by hand.
		click(edit, R.id.btnOk);
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		shadowOf(week).receiveResult(request.intent, Activity.RESULT_OK, null);
		// the week reloads from the server: the night slot open, the morning ones closed
		AppHost.waitFor(() -> "可电话".equals(text(row(days, 1), R.id.tvNightCall)) && "".equals(text(row(days, 1), R.id.tvMorningCall)));
	}

	@Test
	public void weeklyRepeatSwitchedFromALaterDayIsKept() {
		Activity set = open(me(), R.id.rl_service_setting, ServiceSetActivity.class);
		Activity week = open(set, R.id.layout_oneforone, ScheduleExpertActivity.class);
		ListView days = (ListView) week.findViewById(R.id.lvSchedule);
		AppHost.waitFor(() -> days.getCount() == 14 && "可电话".equals(text(row(days, 1), R.id.tvMorningCall)));
		// Row 10 lies in the second week, so the repeat switch is made from a day after the first
		// seven.
		row(days, 10).findViewById(R.id.llMorning).performClick();
		Activity edit = host.waitForStart(SetScheduleActivity.class);
		edit.findViewById(R.id.ivRepeatWeekly).performClick();
		clickInLatestDialog("是");
		LinearLayout weekDays = (LinearLayout) edit.findViewById(R.id.llRepeatWeeklyChecked);
		AppHost.waitFor(() -> weekDays.getVisibility() == View.VISIBLE && weekDays.getChildCount() == 7);
		// The switch is written to the expert's doc_settings row as repeat_flag "1".
		assertEquals("1", db.find("doc_settings", "doc_id", "1001").get("repeat_flag"));
	}

	@Test
	public void feeTotalsMatchTheStoredRowsAndEachListPagesAndOpensItsOrder() throws Exception {
		// an afternoon confirmation keeps its 24-hour time
		db.find("fees", "fee_id", "1").put("confirm_time",
				String.valueOf(LocalDate.now().minusDays(1).atTime(15, 30).atZone(ZoneId.systemDefault()).toEpochSecond()));
		Activity fees = open(me(), R.id.rl_service_message, ServiceFeeActivity.class);
		// Waits for the settled total, then checks the others; the current amount, 2100, equals
		// settled plus unsettled, 700 + 1400.
		AppHost.waitFor(() -> "¥700.0".equals(text(fees, R.id.tv_settled)));
		assertEquals("¥1400.0", text(fees, R.id.tv_unsettled));
		assertEquals("¥2560.0", text(fees, R.id.tv_history));
		assertEquals("2100.0", text(fees, R.id.current_money));

		ListView settled = feeList(open(fees, R.id.rl_settled_fee, ServiceFeeDetailActivity.class));
		AppHost.waitFor(() -> items(settled) == 2);
		ListView unsettled = feeList(open(fees, R.id.rl_unsettled_fee, ServiceFeeDetailActivity.class));
		AppHost.waitFor(() -> items(unsettled) == 3);
		// The first unsettled row shows yesterday at 15:30, the time written into fee 1 above.
		assertEquals(day(-1) + " 15:30", text(row(unsettled, 0), R.id.tv_date));
		// Item positions are offset by the list's header, as with i + 1 below, and the consult
		// detail must get the order id and the expert id.
		unsettled.performItemClick(null, 1, 1);
		Intent consult = nextStarted(HuizhenDetailActivity.class);
		assertEquals("6", consult.getStringExtra("order_id"));
		assertEquals("1001", consult.getStringExtra("consult_doc_id"));

		Activity historyPage = open(fees, R.id.rl_serviced_fee, ServiceFeeDetailActivity.class);
		ListView history = feeList(historyPage);
		// The history shows 10 rows at first and 14 after one pull-up loads the next page.
		AppHost.waitFor(() -> items(history) == 10);
		pullUp((PullToRefreshListView) historyPage.findViewById(R.id.lv_listView));
		AppHost.waitFor(() -> items(history) == 14);
		String[] kinds = { "转诊：", "一对一咨询：" };
		Class<?>[] targets = { ZhuanZhenDetailActivity.class, PersonalExpertDetailActivity.class };
		for (int k = 0; k < kinds.length; k++) {
			int i = 0;
			// Finds the first history row of each kind and checks that tapping it opens that
			// kind's detail screen with an order id.
			while (!kinds[k].equals(text(row(history, i), R.id.tv_server))) {
				i++;
			}
			history.performItemClick(null, i + 1, i + 1);
			assertNotNull(nextStarted(targets[k]).getStringExtra("order_id"));
		}
	}

	@Test
	public void reviewsPageAndOneOpensInFull() throws Exception {
		Activity reviews = open(me(), R.id.rl_patient_evaluation, PatientEvaluationActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) reviews.findViewById(R.id.lvEvaluation);
		ListView rows = list.getRefreshableView();
		// The reviews show 10 rows, then 12 after a pull-up; position 12 is the last item, whose
		// full review is brought up by follow.
		AppHost.waitFor(() -> items(rows) == 10);
		pullUp(list);
		AppHost.waitFor(() -> items(rows) == 12);
		rows.performItemClick(null, 12, 12);
		Activity review = host.follow();
		assertEquals("服务很周到，解答很耐心。", text(review, R.id.tvEvaluationDetail));
		assertEquals("患者：张建国", text(review, R.id.tvPatientName));
	}

	@Test
	public void historyShowsFinishedOrdersAndTheirDetails() {
		Activity history = open(me(), R.id.rl_myService_history, MyServiceHistoryActivity.class);
		ListView consults = list(open(history, R.id.tv_huizhen, MyHuizhenHistoryActivity.class), R.id.lvHuizhen);
		// The expected count comes from the store: orders with order_state of 70 or more in which
		// the expert is in either doctor column.
		long finished = db.filter("consults", o -> Integer.parseInt(Store.str(o.get("order_state"))) >= 70
				&& ("1001".equals(o.get("consult_doc_id")) || "1001".equals(o.get("field_doc_id")))).size();
		AppHost.waitFor(() -> items(consults) == finished);
		consults.performItemClick(null, 1, 1);
		assertEquals("1001", nextStarted(HuizhenDetailActivity.class).getStringExtra("consult_doc_id"));

		ListView transfers = list(open(history, R.id.tv_zhuanzhen, MyZhuanzhenHistoryAvtivity.class), R.id.lvZhuanzhen);
		AppHost.waitFor(() -> items(transfers) == 2);
		transfers.performItemClick(null, 1, 1);
		assertEquals("1001", nextStarted(ZhuanZhenDetailActivity.class).getStringExtra("doc_id"));

		// no one-to-one order finished yet: the page comes up empty and is filled when its tab is chosen again
		db.find("private_orders", "order_id", "1").put("order_state", "2");
		db.find("private_orders", "order_id", "2").put("order_state", "2");
		ListView orders = list(open(history, R.id.tv_hudong, PersonalExpertActivity.class), R.id.lv_personal_expert);
		// With no finished order the page shows its empty-list text; host.current reads it from
		// whichever activity is on top.
		AppHost.waitFor(() -> "还没有相应信息哦!".equals(text(host.current(), R.id.tvErrorInfo)));
		db.find("private_orders", "order_id", "1").put("order_state", "3");
		db.find("private_orders", "order_id", "2").put("order_state", "3");
		// Choosing the tab again must reorder the page to the front rather than start a new one,
		// and the page must then list both orders.
		click(history, R.id.tv_hudong);
		assertTrue((nextStarted(PersonalExpertActivity.class).getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		AppHost.waitFor(() -> items(orders) == 2);
		// The start time is set before the order opens, so the detail shows that value under its
		// label.
		db.find("private_orders", "order_id", "1").put("service_begin", "1714003600");
		orders.performItemClick(null, 1, 1);
		Activity order = host.follow();
		LinearLayout reports = (LinearLayout) order.findViewById(R.id.llReportList);
		AppHost.waitFor(() -> reports.getChildCount() > 0);
		assertEquals("张建国", text(order, R.id.tv_nickname));
		// each time under its own label, in this order
		List<String> shown = AppHost.visibleTexts(order);
		String[][] times = { { "支付时间", "1713996400" }, { "审核时间", "1714000000" }, { "服务开始", "1714003600" }, { "服务结束", "1716592000" } };
		// at holds the index of the last label found; each label must come later than the one
		// before, and the text after it must be its epoch seconds times 1000, formatted in the
		// local zone.
		int at = -1;
		for (String[] t : times) {
			assertTrue(t[0], shown.indexOf(t[0]) > at);
			at = shown.indexOf(t[0]);
			assertEquals(t[0], new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(t[1]) * 1000)), shown.get(at + 1));
		}
		reports.getChildAt(0).performClick();
		// The first report opens the interview detail with report id 101.
		assertEquals("101", nextStarted(PatientInterviewDetailActivity.class).getStringExtra("report_id"));
	}

	private Activity me() {
		// Logs in as the seeded expert and opens the Me tab; each test starts from the member
		// center it returns.
		Activity main = host.launchAndLogIn("13800000001", "123456");
		click(main, R.id.llMeTab);
		return host.waitForStart(MemberCenterActivity.class);
	}

	private Activity open(Activity from, int id, Class<? extends Activity> next) {
		click(from, id);
		return host.waitForStart(next);
	}

	/** The next activity the app started, which must be of the given class; it is not brought up. */
	private static Intent nextStarted(Class<?> cls) {
		// The start is taken off the queue, so the next call sees the one after it.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	private Map<String, Object> slot(String date, String stage) {
		// Only doc 1001's type-1 rows are searched; the live map is returned, so puts on it change
		// the store and null means no such slot.
		for (Map<String, Object> s : db.table("schedules")) {
			if ("1001".equals(s.get("doc_id")) && "1".equals(s.get("sch_type")) && date.equals(s.get("sch_date")) && stage.equals(s.get("sch_day_stage"))) {
				return s;
			}
		}
		return null;
	}

	private Map<String, Object> phoneSlot(String date, String time) {
		// Looks up doc 1001's phone slot by date and start time, returning the live map or null.
		for (Map<String, Object> s : db.table("phone_schedules")) {
			if ("1001".equals(s.get("doc_id")) && date.equals(s.get("sch_date")) && time.equals(s.get("sch_time"))) {
				return s;
			}
		}
		return null;
	}

	private static String day(int fromToday) {
		// LocalDate.toString gives the ISO yyyy-MM-dd form; day(5) is the date five days after
		// today.
		return LocalDate.now().plusDays(fromToday).toString();
	}

	private static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private static ListView feeList(Activity a) {
		return list(a, R.id.lv_listView);
	}

	@SuppressWarnings("unchecked")
	private static void pullUp(PullToRefreshListView list) throws Exception {
		// Reads the private onRefreshListener2 field by reflection and calls onPullUpToRefresh
		// directly, so the next page loads without a drag gesture.
		java.lang.reflect.Field pull = PullToRefreshBase.class.getDeclaredField("onRefreshListener2");
		pull.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) pull.get(list)).onPullUpToRefresh(list);
	}

	private static int items(ListView l) {
		// Counts data items only: an adapter of 12 with one header and one footer gives 10.
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** A fresh view of the list's item, as the list would show it. */
	private static View row(ListView l, int item) {
		// The item index is shifted by the header count, so item 0 is the first data row.
		return l.getAdapter().getView(item + l.getHeaderViewsCount(), null, l);
	}

	private static int color(int id) {
		return RuntimeEnvironment.getApplication().getResources().getColor(id);
	}

	private static int background(View row, int id) {
		// Assumes the view's background is a ColorDrawable and returns its colour, for comparison
		// with color.
		return ((ColorDrawable) row.findViewById(id).getBackground()).getColor();
	}

	private static void clickInLatestDialog(String word) {
		// Idles first so the dialog is up, then clicks the first touchable Button whose text
		// equals word, and throws AssertionError when there is none.
		AppHost.idle();
		View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		for (View v : root.getTouchables()) {
			if (v instanceof Button && word.equals(((Button) v).getText().toString())) {
				v.performClick();
				AppHost.idle();
				return;
			}
		}
		throw new AssertionError("no button " + word);
	}

	private static String text(Activity a, int id) {
		// Reads a TextView's text from an activity; the overload below reads it from a row view.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
