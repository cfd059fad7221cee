/*
 * Robolectric tests cover the consult orders: accepting or refusing one, starting a consultation
 * in a room or through a hospital camera, editing the case, writing the conclusion, and paging the
 * patient's follow-up and re-check lists. setUp readies the cache and external storage before each
 * test. logIn then signs in once, or reuses the current screen, and waits for the order list to
 * have rows, and open taps an order by id and waits for its detail. Tests check the records in the
 * backend's consults and cases stores and the intents the app starts. returnResult hands results
 * back, and nextStarted reads the application's queue of started intents after idling.
 */
package com.jalbenia.guanxinbing.expert.huizhen;

import static com.jalbenia.guanxinbing.expert.AppHost.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbenia.android.common.cache.CacheManager;
import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshListView;
import com.jalbenia.guanxinbing.expert.AppHost;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.MainActivity;
import com.jalbenia.guanxinbing.expert.fucha.activity.FuChaDetailActivity;
import com.jalbenia.guanxinbing.expert.hudong.activity.PatientInterviewDetailActivity;
import com.jalbenia.guanxinbing.expert.huizhen.activity.HuiZhenFuChaBaoGaoActivity;
import com.jalbenia.guanxinbing.expert.huizhen.activity.HuiZhenSuiFangListActivity;
import com.jalbenia.guanxinbing.expert.huizhen.activity.HuiZhenWriteSuggActivity;
import com.jalbenia.guanxinbing.expert.huizhen.activity.HuizhenActivity;
import com.jalbenia.guanxinbing.expert.huizhen.activity.HuizhenDetailActivity;
import com.jalbenia.guanxinbing.expert.huizhen.activity.HuizhenModifyPatientActivity;
import com.jalbenia.guanxinbing.expert.huizhen.activity.HuizhenRoomActivity;
import com.jalbenia.guanxinbing.expert.huizhen.activity.HuizhenSelectActivity;
import com.jalbenia.guanxinbing.expert.huizhen.bean.HuiZhenListModel;
import com.jalbenia.guanxinbing.expert.radiography.live.LiveActivity;
import com.jalbenia.guanxinbing.expert.radiography.resource.ResourceListActivity;
import com.jalbenia.guanxinbing.expert.util.SystemUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Examine an order, start the consultation, edit the case, write the conclusion, the patient's lists. */
@RunWith(RobolectricTestRunner.class)
public class HuizhenTest {
	/**
	 * A fresh AppHost for each test instance; logIn reuses its current screen within one test.
	 */
	private final AppHost host = new AppHost();

	/**
	 * Runs before each test, so every login starts with the cache set up, its firstStart entry
	 * stored and external storage reported as mounted.
	 */
	@Before
	public void setUp() {
		CacheManager.init(RuntimeEnvironment.getApplication());
		CacheManager.instance().put("firstStart", "1");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Accepts order 1 and refuses order 2 with a reason, checking the stored states, then checks
	 * that the list row of each shows its new state.
	 */
	@Test
	public void examineAcceptsOrRefusesAnOrderAndTheListShowsBoth() {
		HuizhenDetailActivity detail = open(logIn(), "1");
		assertTrue(AppHost.visibleTexts(detail).contains("张建国"));
		assertTrue(AppHost.visibleTexts(detail).contains("反复胸闷胸痛两月，活动后加重，休息后缓解。"));
		click(detail, R.id.btn_ok);
		// Accepting sets the stored order_state to "40".
		AppHost.waitFor(() -> "40".equals(order("1").get("order_state")));
		// the server has kept the state; the app starts the main screen once its answer arrives
		AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// peekNextStartedActivity leaves the intent queued; the main screen is asked to open its
		// first sub-tab (0).
		Intent main = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The default -1 tells a missing extra apart from the expected 0.
		assertEquals(0, main.getIntExtra("subTabNum", -1));

		// host.current() is already set, so logIn logs in no further and only waits for the list
		// to be current again.
		detail = open(logIn(), "2");
		click(detail, R.id.btn_cancel);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.getWindow().findViewById(R.id.btn_ok).performClick();
		// Confirming the refusal with an empty reason only shows a toast; the order's state is
		// checked after a reason is given.
		assertEquals("请输入拒绝原因", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.getWindow().findViewById(R.id.et_content)).setText("请补充冠脉造影结果");
		dialog.getWindow().findViewById(R.id.btn_ok).performClick();
		// Refusing with a reason sets state "20" and stores the reason text.
		AppHost.waitFor(() -> "20".equals(order("2").get("order_state")));
		assertEquals("请补充冠脉造影结果", order("2").get("refuse_reason"));

		Activity list = logIn();
		assertEquals("待会诊", rowText(list, "1", R.id.tv_state));
		assertEquals("待完善资料", rowText(list, "2", R.id.tv_state));
	}

	/**
	 * Starts the consultation of order 4 in the room, checking that leaving the room broadcasts
	 * the finish action and starts the main screen. It then takes the camera path: with two
	 * cameras a choice comes first, and for a hospital without a camera, opened from history, the
	 * resource list says so.
	 */
	@Test
	public void startingTheConsultationOpensTheRoomOrTheHospitalsCamera() {
		HuizhenDetailActivity detail = open(logIn(), "4");
		click(detail, R.id.btn_write_huizhen);
		Activity select = host.waitForStart(HuizhenSelectActivity.class);
		// Opening the select screen makes the server record a consult time for the order.
		AppHost.waitFor(() -> !order("4").get("consult_time").toString().isEmpty());
		click(select, R.id.ll_room);
		Activity room = host.waitForStart(HuizhenRoomActivity.class);
		click(room, R.id.back_button);
		// The room's back button finishes the room, broadcasts FINISH_MAIN_ACTIVITY and starts the
		// main screen again.
		assertTrue(room.isFinishing());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> SystemUtils.getInstance().FINISH_MAIN_ACTIVITY.equals(i.getAction())));
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

		// two cameras in the hospital: a choice first, then the camera's live screen
		click(detail, R.id.btn_write_huizhen);
		select = host.waitForStart(HuizhenSelectActivity.class);
		click(select, R.id.ll_phone);
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ListView cameras = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals(2, cameras.getCount());
		// Position 1 picks the second camera in the dialog; its id is passed to the live screen as
		// camera_id.
		cameras.performItemClick(null, 1, 1);
		Activity live = host.waitForStart(LiveActivity.class);
		assertEquals("50010002", live.getIntent().getStringExtra("camera_id"));
		assertTrue(AppHost.visibleTexts(live).contains("安贞医院导管室二"));

		// opened from the history list (no order in the extras); the hospital has no camera
		Activity fromHistory = host.start(new Intent(RuntimeEnvironment.getApplication(), HuizhenDetailActivity.class)
				.putExtra("consult_doc_id", "1021").putExtra("order_id", "8"));
		// The ll_daiyijian layout becoming visible shows that the order loaded.
		AppHost.waitFor(() -> shown(fromHistory, R.id.ll_daiyijian));
		click(fromHistory, R.id.btn_write_huizhen);
		select = host.waitForStart(HuizhenSelectActivity.class);
		click(select, R.id.ll_phone);
		Activity resources = host.waitForStart(ResourceListActivity.class);
		AppHost.waitFor(() -> "该医院暂无造影设备".equals(text(resources, R.id.textView3)));
	}

	/**
	 * The field doctor adds a photo and new text to the case of order 7. A first submission is
	 * refused while the order belongs to another doctor, and the second one succeeds and is shown
	 * in the detail.
	 */
	@Test
	public void theFieldDoctorEditsTheCaseAndTheDetailShowsIt() throws Exception {
		HuizhenDetailActivity detail = open(logIn(), "7");
		click(detail, R.id.ll_dai_zhuanjia_shenhe);
		Activity modify = host.waitForStart(HuizhenModifyPatientActivity.class);
		// Waits until the form holds the case text loaded from the server before anything is
		// changed.
		AppHost.waitFor(() -> "心悸一周。".equals(text(modify, R.id.et_yijian)));
		click(modify, R.id.rl_suifang_jilu);
		// Taps the follow-up entry and takes the started intent, which carries the patient's user
		// and patient ids.
		Intent lists = nextStarted();
		assertEquals("2004", lists.getStringExtra("user_id"));
		assertEquals("4", lists.getStringExtra("patient_id"));

		// Takes a picture through the photo dialog; the form then holds one photo view.
		takePicture(modify, R.id.rl_zhaopian, R.id.rl_camera);
		LinearLayout photos = (LinearLayout) modify.findViewById(R.id.photo_view_layout);
		assertEquals(1, photos.getChildCount());
		photos.getChildAt(0).performClick();
		// Tapping the photo opens a screen that receives the picture as a non-empty byte array.
		assertTrue(nextStarted().getByteArrayExtra("bitmap").length > 0);
		((EditText) modify.findViewById(R.id.et_yijian)).setText("心悸一周，动态心电图见频发室早。");
		// the order is not his for a moment: the server refuses, and he submits again
		Map<String, Object> order = order("7");
		// Changing field_doc_id in the stored order makes the server refuse the next submission;
		// restoring it lets the following one through.
		order.put("field_doc_id", "1021");
		click(modify, R.id.btn_submit);
		AppHost.waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
		order.put("field_doc_id", "1001");
		click(modify, R.id.btn_submit);
		AppHost.waitFor(modify::isFinishing);
		Map<String, Object> kept = AppHost.server().store.find("cases", "case_id", "4");
		assertEquals("心悸一周，动态心电图见频发室早。", kept.get("case_content"));
		// the picture sent before the refusal is not sent a second time
		assertEquals(1, kept.get("case_pics").toString().split("\\|").length);
		for (String url : kept.get("case_pics").toString().split("\\|")) {
			// Each stored picture URL ends in 32 hex digits and .png under /files.
			assertTrue(url, url.matches("http://[^/]+/files/[0-9a-f]{32}\\.png"));
		}

		// The detail receives the form's result and reloads, after which it shows the new text,
		// its state text and the gallery.
		returnResult(detail, modify);
		AppHost.waitFor(() -> "心悸一周，动态心电图见频发室早。".equals(text(detail, R.id.tv_miaoshu)));
		assertEquals("待审核", text(detail, R.id.tv_yuyue_zhuangtai));
		assertTrue(shown(detail, R.id.gallery_images));
	}

	/**
	 * Submitting without text is refused with a toast. With a conclusion and a picture the order
	 * moves to state "60", the main screen is started on sub-tab 0, and the list row's state
	 * changes.
	 */
	@Test
	public void theExpertWritesTheConclusionAndReturnsToTheList() throws Exception {
		Activity list = logIn();
		// Uses the submit button inside the list row of order 4, not a button on the detail.
		rowView(list, "4").findViewById(R.id.btn_submit).performClick();
		Activity write = host.waitForStart(HuiZhenWriteSuggActivity.class);
		click(write, R.id.btn_submit);
		assertEquals("请填写会诊结果", ShadowToast.getTextOfLatestToast());

		((EditText) write.findViewById(R.id.et_yijian)).setText("建议行冠脉介入治疗，术后规律服药。");
		takePicture(write, R.id.rl_zhaopian, R.id.rl_camera);
		click(write, R.id.btn_submit);
		AppHost.waitFor(write::isFinishing);
		Map<String, Object> order = order("4");
		assertEquals("60", order.get("order_state"));
		assertEquals("建议行冠脉介入治疗，术后规律服药。", order.get("consult_conclusion"));
		// The conclusion picture is stored as an uploaded URL of 32 hex digits and .png.
		assertTrue(order.get("consult_conclusion_pic").toString().matches("http://[^/]+/files/[0-9a-f]{32}\\.png"));

		Intent main = nextStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(0, main.getIntExtra("subTabNum", -1));
		returnResult(list, write);
		// The list reloads after receiving the writer's result, and the row then shows the new
		// state.
		AppHost.waitFor(() -> "专家已出意见".equals(rowText(list, "4", R.id.tv_state)));
	}

	/**
	 * Pages through the follow-up and re-check lists of order 1's patient by pulling up, then
	 * opens the last row of each and checks the ids in the started intent.
	 */
	@Test
	public void theOrdersPatientsFollowUpsAndReChecksShowPageAndOpen() {
		HuizhenDetailActivity detail = open(logIn(), "1");
		click(detail, R.id.rl_suifang_jilu);
		Activity followUps = host.waitForStart(HuiZhenSuiFangListActivity.class);
		// The first page holds 10 rows; the first pull adds the remaining 2.
		AppHost.waitFor(() -> rows(followUps) == 10);
		pullUp(followUps);
		AppHost.waitFor(() -> rows(followUps) == 12);
		pullUp(followUps);
		// A third pull finds no more rows; once refreshing stops, the count is still 12.
		AppHost.waitFor(() -> !((PullToRefreshListView) followUps.findViewById(R.id.lv_huizhen)).isRefreshing());
		assertEquals(12, rows(followUps));
		// Row 11 is the twelfth and last follow-up, whose report id is "112".
		clickRow(followUps, 11);
		Intent interview = nextStarted();
		assertEquals(PatientInterviewDetailActivity.class.getName(), interview.getComponent().getClassName());
		assertEquals("112", interview.getStringExtra("report_id"));

		click(detail, R.id.rl_fucha_baogao);
		Activity reChecks = host.waitForStart(HuiZhenFuChaBaoGaoActivity.class);
		AppHost.waitFor(() -> rows(reChecks) == 10);
		// Position 1 is the first data row after the header; its title includes the re-check
		// number and date.
		assertEquals("第11次复查报告-2024-06-25", text(list(reChecks).getAdapter().getView(1, null, list(reChecks)), R.id.tv_title));
		pullUp(reChecks);
		AppHost.waitFor(() -> rows(reChecks) == 11);
		// Row 10 is the eleventh re-check, which opens the report with id "211" for user "2001".
		clickRow(reChecks, 10);
		Intent report = nextStarted();
		assertEquals(FuChaDetailActivity.class.getName(), report.getComponent().getClassName());
		assertEquals("211", report.getStringExtra("report_id"));
		assertEquals("2001", report.getStringExtra("user_id"));
	}

	/** Logs the expert of the data file in, or brings the main screen back; returns its 会诊 page once the list is in. */
	private Activity logIn() {
		if (host.current() == null) {
			host.logIn("13800000001", "123456");
		}
		AppHost.waitFor(() -> host.follow() instanceof HuizhenActivity && rows(host.current()) > 0);
		return host.current();
	}

	/** Taps the order's row in the 会诊 list and waits for its detail. */
	private HuizhenDetailActivity open(Activity list, String orderId) {
		// position() returns a header-inclusive list position, so it goes unchanged to
		// performItemClick.
		int position = position(list, orderId);
		list(list).performItemClick(null, position, position);
		host.waitForStart(HuizhenDetailActivity.class);
		// The detail is taken from host.current() after the wait and cast, so its concrete type is
		// what gets returned.
		HuizhenDetailActivity detail = (HuizhenDetailActivity) host.current();
		// The order number text fills in only once the order has loaded.
		AppHost.waitFor(() -> !text(detail, R.id.tv_dingdan).isEmpty());
		return detail;
	}

	private static Map<String, Object> order(String orderId) {
		// Finds the consult order by order_id in the consults records.
		return AppHost.server().store.find("consults", "order_id", orderId);
	}

	private static ListView list(Activity page) {
		return ((PullToRefreshListView) page.findViewById(R.id.lv_huizhen)).getRefreshableView();
	}

	/**
	 * Returns 0 before the list has an adapter; otherwise the count without header and footer
	 * positions.
	 */
	private static int rows(Activity page) {
		ListView list = list(page);
		return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * Scans list positions, header ones included, for the HuiZhenListModel with this order id; it
	 * throws an AssertionError when none matches.
	 */
	private static int position(Activity page, String orderId) {
		ListView list = list(page);
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof HuiZhenListModel && orderId.equals(((HuiZhenListModel) item).order_id)) {
				return i;
			}
		}
		throw new AssertionError("no order " + orderId);
	}

	private static View rowView(Activity page, String orderId) {
		ListView list = list(page);
		return list.getAdapter().getView(position(page, orderId), null, list);
	}

	private static String rowText(Activity page, String orderId, int id) {
		return text(rowView(page, orderId), id);
	}

	private static void clickRow(Activity page, int row) {
		// Adds the header count to turn a data row index into a list position; for example, row 11
		// with one header is position 12.
		int position = row + list(page).getHeaderViewsCount();
		list(page).performItemClick(null, position, position);
	}

	/** A finger pulling the list up from its end. */
	private static void pullUp(Activity page) {
		View ptr = page.findViewById(R.id.lv_huizhen);
		list(page).setSelection(list(page).getCount() - 1);
		AppHost.idle();
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], x, y - 300 * Math.min(i, 2), 0));
		}
	}

	/** Chooses the camera in the screen's photo dialog; the camera writes a picture where it was asked to. */
	private static void takePicture(Activity a, int opener, int camera) throws Exception {
		click(a, opener);
		ShadowDialog.getLatestDialog().getWindow().findViewById(camera).performClick();
		ShadowActivity.IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		File file = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
		AppHost.idle();
	}

	/** Hands the finished screen's result to the screen that started it for a result. */
	private static void returnResult(Activity caller, Activity callee) {
		// The callee's own intent stands in for the request intent; the result code and data come
		// from what the callee set before finishing.
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		AppHost.idle();
	}

	private static Intent nextStarted() {
		// Idles first so that pending starts are recorded; the intent is taken off the queue, and
		// null comes back if there is none.
		AppHost.idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static boolean shown(Activity a, int id) {
		// Returns false when the activity is null or the view is missing, instead of throwing.
		return a != null && a.findViewById(id) != null && a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String text(Activity a, int id) {
		// Throws a ClassCastException if the view with this id is not a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
