/*
 * Drives the app end to end under Robolectric against the backend that AppHost.server() exposes.
 * Each test logs in with a real account, switches a main-screen tab, then clicks rows and buttons,
 * checking both the screens and the backend store. The shared helpers find list rows by their
 * model item, click them and wait for the next started activity. transfer and report read the
 * server's kept rows directly, so assertions see what was saved rather than what a screen shows.
 * Screen updates follow server replies that do not arrive at once, so checks are polled through
 * AppHost.waitFor.
 */
package com.jalbenia.guanxinbing.expert.zhuanzhen;

import static com.jalbenia.guanxinbing.expert.AppHost.returnResult;
import static com.jalbenia.guanxinbing.expert.AppHost.clickDialogButton;
import static com.jalbenia.guanxinbing.expert.AppHost.fetch;
import static com.jalbenia.guanxinbing.expert.AppHost.field;
import static com.jalbenia.guanxinbing.expert.AppHost.link;
import static com.jalbenia.guanxinbing.expert.AppHost.pageStarted;
import static com.jalbenia.guanxinbing.expert.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalbenia.android.common.cache.CacheManager;
import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshListView;
import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshWebView;
import com.jalbenia.guanxinbing.expert.AppHost;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.MainActivity;
import com.jalbenia.guanxinbing.expert.activity.NomalWebActivity;
import com.jalbenia.guanxinbing.expert.fucha.activity.FuChaDetailActivity;
import com.jalbenia.guanxinbing.expert.fucha.activity.FuChaWritelActivity;
import com.jalbenia.guanxinbing.expert.fucha.activity.WorkFuChaDetailActivity;
import com.jalbenia.guanxinbing.expert.huizhen.activity.HuiZhenFuChaBaoGaoActivity;
import com.jalbenia.guanxinbing.expert.huizhen.activity.HuizhenActivity;
import com.jalbenia.guanxinbing.expert.huizhen.bean.HuiZhenJieDuModel;
import com.jalbenia.guanxinbing.expert.jiedu.activity.JieDuActivity;
import com.jalbenia.guanxinbing.expert.jiedu.bean.JieDuModel;
import com.jalbenia.guanxinbing.expert.liuyan.activity.LiuYanActivity;
import com.jalbenia.guanxinbing.expert.liuyan.activity.LiuyanMyActivity;
import com.jalbenia.guanxinbing.expert.liuyan.bean.MessageListModel;
import com.jalbenia.guanxinbing.expert.zhuanzhen.activity.ZhuanZhenActivity;
import com.jalbenia.guanxinbing.expert.zhuanzhen.activity.ZhuanZhenDetailActivity;
import com.jalbenia.guanxinbing.expert.zhuanzhen.activity.ZhuanZhenWriteSuggActivity;
import com.jalbenia.guanxinbing.expert.zhuanzhen.bean.ZhuanZhenListModel;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 转诊 examine and conclusion, interpreting re-check reports, follow-ups from 解读, the 留言 list. */
@RunWith(RobolectricTestRunner.class)
public class ZhuanzhenTest {
	/**
	 * JUnit makes a new instance for each test method, so every test gets its own host and no
	 * activity state carries over.
	 */
	private final AppHost host = new AppHost();

	@Before
	public void setUp() {
		// CacheManager must be initialised against the Robolectric application before the put, so
		// that firstStart already holds "1" when launchAndLogIn starts the app.
		CacheManager.init(RuntimeEnvironment.getApplication());
		CacheManager.instance().put("firstStart", "1");
	}

	@Test
	public void examineTransfer() {
		// Logs in with mobile 13800000001 and opens the 转诊 tab; the orders it lists come from the
		// backend store.
		Activity list = tab("13800000001", R.id.layout_zhuanzhen, ZhuanZhenActivity.class);
		ZhuanZhenDetailActivity detail = openTransfer(list, "1");
		assertEquals("男", text(detail, R.id.tv_xingbie));
		// Order 1 shows the ll_daishenhe block, whose btn_ok and btn_cancel are used below.
		assertTrue(shown(detail, R.id.ll_daishenhe));
		// the case's pictures without "暂无图片"; a case without any says so
		assertTrue(shown(detail, R.id.gallery_images) && !shown(detail, R.id.no_photo));
		// Order 4 is opened from the same list; openTransfer waits for its order number, so the
		// check runs on the loaded detail.
		assertTrue(shown(openTransfer(list, "4"), R.id.no_photo));

		// accepting asks first, then moves the order to 40 and goes back to the 转诊 page
		detail.findViewById(R.id.btn_ok).performClick();
		// The accept click only opens a confirm dialog; nothing is posted until its 确定 button is
		// pressed.
		clickDialogButton("确定");
		// The store row moves to state 40 once the accept is posted, which happens after the click
		// returns.
		AppHost.waitFor(() -> "40".equals(transfer("1").get("order_state")));
		// On success the screen starts MainActivity with subTabNum 1 rather than only finishing.
		assertMainStarted(1);

		// refusing asks for a reason, and keeps it
		detail = openTransfer(list, "2");
		detail.findViewById(R.id.btn_cancel).performClick();
		// The refusal dialog holds its own btn_ok and et_content, so they are looked up in the
		// dialog's decor view, not in the activity.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		dialog.findViewById(R.id.btn_ok).performClick();
		// An empty reason is rejected with a toast and no request.
		assertEquals("请输入拒绝原因", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.et_content)).setText("本院暂无床位");
		dialog.findViewById(R.id.btn_ok).performClick();
		AppHost.waitFor(() -> "90".equals(transfer("2").get("order_state")));
		// The typed text is kept on the order as refuse_reason, and the state becomes 90.
		assertEquals("本院暂无床位", transfer("2").get("refuse_reason"));
		assertMainStarted(1);

		// an examine the server refuses keeps the screen
		detail = openTransfer(list, "3");
		// serve handles each request while holding the store's lock, so taking the same lock
		// changes order 3 without overlapping a request.
		synchronized (AppHost.server().store) {
			// Setting order 3 to 40 after its detail loaded makes the server refuse the accept.
			transfer("3").put("order_state", "40");
		}
		detail.findViewById(R.id.btn_ok).performClick();
		clickDialogButton("确定");
		AppHost.waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
		// A refused submit starts no activity, so the detail screen stays.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void writeTransferConclusion() throws Exception {
		Activity list = tab("13800000001", R.id.layout_zhuanzhen, ZhuanZhenActivity.class);
		ZhuanZhenDetailActivity detail = openTransfer(list, "7");
		// Order 7's detail shows btn_huizhen, the way into the conclusion form.
		assertTrue(shown(detail, R.id.btn_huizhen));
		detail.findViewById(R.id.btn_huizhen).performClick();
		ZhuanZhenWriteSuggActivity write = (ZhuanZhenWriteSuggActivity) host.waitForStart(ZhuanZhenWriteSuggActivity.class);

		// text, the surgery choice and a picture are each asked for
		write.findViewById(R.id.btn_submit).performClick();
		// Each click shows only the first missing item's toast, in this order: text, then surgery
		// choice, then picture.
		assertEquals("请填写转诊结果", ShadowToast.getTextOfLatestToast());
		((EditText) write.findViewById(R.id.et_yijian)).setText("建议药物保守治疗，三个月后复查。");
		write.findViewById(R.id.btn_submit).performClick();
		assertEquals("请选择需不需要手术", ShadowToast.getTextOfLatestToast());
		// rl_no_shoushu picks the answer later posted as operation_flag "0".
		write.findViewById(R.id.rl_no_shoushu).performClick();
		write.findViewById(R.id.btn_submit).performClick();
		assertEquals("请添加图片", ShadowToast.getTextOfLatestToast());

		// a picture from the camera
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// rl_zhaopian opens a chooser dialog, and rl_camera in it starts the capture intent for a
		// result.
		write.findViewById(R.id.rl_zhaopian).performClick();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.rl_camera).performClick();
		// Robolectric records the camera intent instead of running a camera app, so the test plays
		// the camera's part.
		ShadowActivity.IntentForResult camera = shadowOf(write).getNextStartedActivityForResult();
		// The same start is also queued on the application; taking it here keeps assertMainStarted
		// from reading the camera intent instead of MainActivity.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The app chose the output file through EXTRA_OUTPUT; a real 60x40 PNG is written there,
		// parent folders first, so the result handler finds an image to decode.
		String path = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// RESULT_OK with the original intent plays the camera's return, and the form adds one
		// thumbnail to photo_view_layout.
		shadowOf(write).receiveResult(camera.intent, Activity.RESULT_OK, null);
		LinearLayout photos = (LinearLayout) write.findViewById(R.id.photo_view_layout);
		assertEquals(1, photos.getChildCount());

		write.findViewById(R.id.btn_submit).performClick();
		// With all three items filled, the post moves order 7 to state 60.
		AppHost.waitFor(() -> "60".equals(transfer("7").get("order_state")));
		assertEquals("建议药物保守治疗，三个月后复查。", transfer("7").get("transfer_conclusion"));
		assertEquals("0", transfer("7").get("operation_flag"));
		// The uploaded picture's URL is kept as transfer_conclusion_pic and fetched back, which
		// proves the file reached the server.
		assertTrue(fetch((String) transfer("7").get("transfer_conclusion_pic"), null).length() > 0);
		AppHost.waitFor(write::isFinishing);
		// the closing screen shows no picture whose bitmap is already freed
		for (int i = 0; i < photos.getChildCount(); i++) {
			// Drawing a recycled bitmap throws, so every thumbnail still in the layout must keep a
			// live bitmap after finish.
			assertFalse(((BitmapDrawable) ((ImageView) photos.getChildAt(i)).getDrawable()).getBitmap().isRecycled());
		}
		assertMainStarted(1);
	}

	@Test
	public void interpretReport() {
		// The cast is kept because getJieDuList is called on it later.
		JieDuActivity jiedu = (JieDuActivity) tab("13800000001", R.id.layout_jiedu, JieDuActivity.class);
		ListView rows = list(jiedu, R.id.lv_jiedu);
		// getCount includes header views, so they are subtracted to count data rows; four are
		// expected here.
		AppHost.waitFor(() -> rows.getCount() - rows.getHeaderViewsCount() == 4);
		AppHost.waitFor(() -> shown(jiedu, R.id.img_notice_tip_jiedu));
		// 李秀英's one-to-one order still waits: her report is not his to interpret, so not listed
		assertEquals(-1, position(rows, m -> "221".equals(((JieDuModel) m).report_id)));

		// the pending report opens from the 解读 page; the interpretation is asked for, then kept
		click(rows, position(rows, m -> "201".equals(((JieDuModel) m).report_id)));
		// The report name arrives from the server, so waiting for it makes sure the detail is
		// loaded before submitting.
		Activity work = host.waitForStart(WorkFuChaDetailActivity.class);
		AppHost.waitFor(() -> "第11次复查报告-2024-06-25".equals(text(work, R.id.tv_report_name)));
		work.findViewById(R.id.btn_submit).performClick();
		Activity write = host.waitForStart(FuChaWritelActivity.class);
		// started for a result, as Android records it
		shadowOf(write).setCallingActivity(new ComponentName(work, WorkFuChaDetailActivity.class));
		write.findViewById(R.id.btn_submit).performClick();
		// An empty interpretation is refused with a toast before any request.
		assertEquals("请填写解读意见", ShadowToast.getTextOfLatestToast());
		((EditText) write.findViewById(R.id.et_fucha_yijian)).setText("血脂略高，建议调整他汀剂量。");
		write.findViewById(R.id.btn_submit).performClick();
		AppHost.waitFor(write::isFinishing);
		// The server marks report 201 with interpret_flag "1".
		assertEquals("1", report("201").get("interpret_flag"));
		// The form returns report_id in its result intent and starts nothing itself.
		assertEquals("201", shadowOf(write).getResultIntent().getStringExtra("report_id"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// the result goes back to the 解读 page, which drops the row; reloaded, the badge follows the count
		returnResult(work, write);
		// Results pass one hop at a time, form to work detail and then work detail to the 解读 page,
		// which removes the row without a reload, leaving 3.
		returnResult(jiedu, work);
		assertEquals(3, rows.getCount() - rows.getHeaderViewsCount());
		jiedu.getJieDuList();
		AppHost.waitFor(() -> !shown(jiedu, R.id.img_notice_tip_jiedu));
		// After the reload the row is still absent, so the server no longer lists the report.
		assertEquals(-1, position(rows, m -> "201".equals(((JieDuModel) m).report_id)));

		// from the patient's check-report list the report reads with its interpretation
		Activity reports = host.start(new Intent(jiedu, HuiZhenFuChaBaoGaoActivity.class).putExtra("user_id", "2001")
				.putExtra("patient_id", "1").putExtra("doc_id", "1001"));
		// The report list needs the user_id, patient_id and doc_id extras; its rows appear once
		// loaded.
		ListView reportRows = list(reports, R.id.lv_huizhen);
		AppHost.waitFor(() -> reportRows.getCount() > reportRows.getHeaderViewsCount());
		click(reportRows, position(reportRows, m -> "201".equals(((HuiZhenJieDuModel) m).report_id)));
		Activity read = host.waitForStart(FuChaDetailActivity.class);
		AppHost.waitFor(() -> AppHost.visibleTexts(read).contains("血脂略高，建议调整他汀剂量。"));
		assertTrue(AppHost.visibleTexts(read).contains("王建华（北京协和医院）"));
		// Read from this list, the report has no submit button, unlike the work detail.
		assertFalse(shown(read, R.id.btn_submit));
	}

	@Test
	public void followUpOpensItsPage() throws Exception {
		Activity jiedu = tab("13800000001", R.id.layout_jiedu, JieDuActivity.class);
		ListView rows = list(jiedu, R.id.lv_jiedu);
		AppHost.waitFor(() -> rows.getCount() - rows.getHeaderViewsCount() == 4);
		click(rows, position(rows, m -> "101".equals(((JieDuModel) m).report_id)));
		// A follow-up row opens a generic web page rather than a report detail.
		Activity web = host.waitForStart(NomalWebActivity.class);
		assertEquals("2024-06-28 随访", web.getIntent().getStringExtra("title"));
		WebView view = ((PullToRefreshWebView) web.findViewById(R.id.wv_common)).getRefreshableView();
		// The shadow WebView records the URL without rendering it, so the page is fetched directly
		// and checked as text.
		String url = shadowOf(view).getLastLoadedUrl();
		// The URL carries the row's report_id and the logged-in doctor's doc_id.
		assertTrue(url, url.contains("/report/interviewInfoExpert?report_id=101&doc_id=1001"));
		String page = fetch(url, null);
		assertTrue(page, page.contains("张建国") && page.contains("2024-06-28 随访"));

		// its 填写解读意见 leads to the form; once posted, the follow-up is interpreted and leaves the list
		String form = link(url, page, "tosuggest");
		// pageStarted tells the activity that the WebView began loading the form URL, and the
		// title bar then reads 填写解读意见.
		pageStarted(view, form);
		assertEquals("填写解读意见", text(web, R.id.title_txt));
		String fields = fetch(form, null);
		// The form's POST is made by hand: report_id and session_key are copied from its fields,
		// the text is URL-encoded as UTF-8, and the target resolves against the form URL to its
		// sibling suggest.
		String done = fetch(URI.create(form).resolve("suggest").toString(), "report_id=" + field(fields, "report_id")
				+ "&session_key=" + field(fields, "session_key") + "&interpret_content=" + URLEncoder.encode("随访指标平稳，继续当前用药。", "UTF-8"));
		assertTrue(fetch(link(form, done, "interviewInfoExpert"), null).contains("已解读"));
		((JieDuActivity) jiedu).getJieDuList();
		// Reloading drops the follow-up once it is interpreted, so 4 rows become 3.
		AppHost.waitFor(() -> rows.getCount() - rows.getHeaderViewsCount() == 3);
		assertEquals(-1, position(rows, m -> "101".equals(((JieDuModel) m).report_id)));
	}

	@Test
	public void patientMessagesPageAndOpen() throws Exception {
		// A different account, whose 留言 tab is reached through ll_liu_yan.
		LiuYanActivity liuyan = (LiuYanActivity) tab("13800000021", R.id.ll_liu_yan, LiuYanActivity.class);
		ListView rows = list(liuyan, R.id.lv_liuyan);
		// The first page holds ten rows.
		AppHost.waitFor(() -> rows.getCount() - rows.getHeaderViewsCount() == 10);
		assertTrue(AppHost.visibleTexts(liuyan).contains("最近晚上心慌，需要调整药量吗？"));

		// the next page follows the rows shown (what a pull up asks for)
		liuyan.getLiuYanList(false);
		// Passing false asks for the next page, which is appended after the ten shown; two more
		// arrive, making twelve.
		AppHost.waitFor(() -> rows.getCount() - rows.getHeaderViewsCount() == 12);
		// Positions count the header views, so the twelfth data row sits at the header count plus
		// 11.
		MessageListModel last = (MessageListModel) rows.getItemAtPosition(rows.getHeaderViewsCount() + 11);
		assertEquals("谢谢医生的耐心解答。", last.comment_content);

		click(rows, rows.getHeaderViewsCount() + 11);
		// the row opens its message's detail page, which leads to the reply
		Activity detail = host.waitForStart(LiuyanMyActivity.class);
		String url = shadowOf(((PullToRefreshWebView) detail.findViewById(R.id.liuyan_my_web)).getRefreshableView()).getLastLoadedUrl();
		// The detail URL carries the message's comment_id, 32, followed by further parameters.
		assertTrue(url, url.contains("/doctor/messageDetail?comment_id=32&"));
		String page = fetch(url, null);
		assertTrue(page, page.contains("谢谢医生的耐心解答。") && page.contains("toMessageReply?comment_id=32"));
	}

	// ---- the way there: launch, a real login, the main screen's tabs

	private Activity tab(String mobile, int tab, Class<? extends Activity> page) {
		// Launches the app and logs in through the login screen with password 123456, then waits
		// for HuizhenActivity, the screen that holds the tab views, before clicking the requested
		// one.
		host.launchAndLogIn(mobile, "123456");
		page(HuizhenActivity.class).findViewById(tab).performClick();
		return page(page);
	}

	private Activity page(Class<? extends Activity> cls) {
		// Polls host.follow() until it yields an instance of cls, then returns host.current().
		AppHost.waitFor(() -> cls.isInstance(host.follow()));
		return host.current();
	}

	private ZhuanZhenDetailActivity openTransfer(Activity list, String orderId) {
		ListView rows = list(list, R.id.lv_zhuanzhen);
		// Waits for at least one data row so that position searches a loaded list.
		AppHost.waitFor(() -> rows.getCount() > rows.getHeaderViewsCount());
		click(rows, position(rows, m -> orderId.equals(((ZhuanZhenListModel) m).order_id)));
		ZhuanZhenDetailActivity detail = (ZhuanZhenDetailActivity) host.waitForStart(ZhuanZhenDetailActivity.class);
		// The detail counts as loaded only when its order number matches the order_sn the store
		// keeps for orderId.
		AppHost.waitFor(() -> text(detail, R.id.tv_dingdan).equals(transfer(orderId).get("order_sn")));
		return detail;
	}

	private static void assertMainStarted(int subTab) {
		// Peeks first so the wait does not take the intent away; any earlier start still queued
		// would be read instead of MainActivity.
		AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(main);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The -1 default makes a missing subTabNum fail the check.
		assertEquals(subTab, main.getIntExtra("subTabNum", -1));
	}

	/** Hands the finished screen's result to the screen that started it for a result. */

	// ---- views

	private static ListView list(Activity a, int id) {
		// The id names the pull-to-refresh wrapper; the rows live in the ListView inside it.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private static int position(ListView rows, Predicate<Object> item) {
		// The scan starts after the header views, since those positions hold no model.
		for (int i = rows.getHeaderViewsCount(); i < rows.getCount(); i++) {
			// Null items are skipped so each predicate can cast without its own null check.
			if (rows.getItemAtPosition(i) != null && item.test(rows.getItemAtPosition(i))) {
				return i;
			}
		}
		// -1 means no row matched; click rejects it, and tests assert it for rows that must be
		// absent.
		return -1;
	}

	private static void click(ListView rows, int position) {
		assertTrue(position >= 0);
		// Builds the row view through the adapter and fires the item click with the position used
		// as both position and id, then calls AppHost.idle so the click's work runs before the
		// caller goes on.
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
		AppHost.idle();
	}

	private static boolean shown(Activity a, int id) {
		// isShown is false when the view or any of its ancestors is not visible.
		return a.findViewById(id).isShown();
	}

	// ---- the backend's kept state

	private static Map<String, Object> transfer(String id) {
		// The row is looked up on every call, so a polled wait sees updates the server makes after
		// the call begins.
		return AppHost.server().store.find("transfers", "order_id", id);
	}

	private static Map<String, Object> report(String id) {
		// Reads the reports table by report_id the same way transfer reads transfers.
		return AppHost.server().store.find("reports", "report_id", id);
	}
}
