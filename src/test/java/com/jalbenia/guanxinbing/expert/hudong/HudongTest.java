/*
 * Robolectric tests drive the expert app from a real login through its chat, new-patient and
 * patient-record screens, tapping views as a user would. They check both what the screens show and
 * what the test backend kept in AppHost.server().store. Each test first calls openTab, which logs
 * in and opens one tab of the main screen. It then moves from screen to screen with
 * host.waitForStart, and hands a finished screen's result back to its caller with returnResult.
 * Screens fill in after the server answers, so checks wait on conditions with AppHost.waitFor
 * instead of asserting at once. The list helpers unwrap the header adapter around the
 * pull-to-refresh lists and find rows by contact name, while the backend helpers filter the stored
 * chat and order records.
 */
package com.jalbenia.guanxinbing.expert.hudong;

import static com.jalbenia.guanxinbing.expert.AppHost.returnResult;
import static com.jalbenia.guanxinbing.expert.AppHost.clickDialogButton;
import static com.jalbenia.guanxinbing.expert.AppHost.click;
import static com.jalbenia.guanxinbing.expert.AppHost.type;
import static com.jalbenia.guanxinbing.expert.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbenia.android.common.cache.CacheManager;
import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshListView;
import com.jalbenia.guanxinbing.expert.AppHost;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.fucha.activity.FuChaDetailActivity;
import com.jalbenia.guanxinbing.expert.hudong.activity.ChatToDoctorActivity;
import com.jalbenia.guanxinbing.expert.hudong.activity.ChatToDoctorDetailActivity;
import com.jalbenia.guanxinbing.expert.hudong.activity.ChatToPatientDetailActivity;
import com.jalbenia.guanxinbing.expert.hudong.activity.HuDongPatientsActivity;
import com.jalbenia.guanxinbing.expert.hudong.activity.HuDongPatientsDetail;
import com.jalbenia.guanxinbing.expert.hudong.activity.HudongPatientCasesActivity;
import com.jalbenia.guanxinbing.expert.hudong.activity.NewPatientActivity;
import com.jalbenia.guanxinbing.expert.hudong.activity.PatientInterviewDetailActivity;
import com.jalbenia.guanxinbing.expert.hudong.activity.PatientsCaseDetailActivity;
import com.jalbenia.guanxinbing.expert.hudong.activity.PatientsInterviewListActivity;
import com.jalbenia.guanxinbing.expert.hudong.activity.PatientsReviewListActivity;
import com.jalbenia.guanxinbing.expert.hudong.activity.PersonalDoctorActivity;
import com.jalbenia.guanxinbing.expert.hudong.activity.PicturePreviewActivtiy;
import com.jalbenia.guanxinbing.expert.hudong.bean.ChatListBean;
import com.jalbenia.guanxinbing.expert.hudong.bean.ChatObject;
import com.jalbenia.guanxinbing.expert.member.activity.UserLoginActivity;
import com.jalbenia.guanxinbing.expert.view.CommonImgView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Chats with doctors and patients, new one-to-one patients, a patient's records, pictures. */
@RunWith(RobolectricTestRunner.class)
public class HudongTest {
	/**
	 * JUnit makes a new test instance for each test method, so every test gets its own AppHost,
	 * through which screens are launched, followed and awaited.
	 */
	private final AppHost host = new AppHost();

	/**
	 * Checks the doctor list and its unread badge, then opens one thread, which marks its messages
	 * read on the server. It sends an empty text, a long text and a voice clip, checking the rows
	 * and the stored records after each, and finally returns to the list, where the badge is gone.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, for the long message's wrapping
	public void chatWithDoctor() throws Exception {
		Activity list = openTab(R.id.llConsultationTab, ChatToDoctorActivity.class);
		ListView contacts = ((PullToRefreshListView) list.findViewById(R.id.list_chat)).getRefreshableView();
		// contactRow stays at -1 until the list's data has arrived, so this waits for the first
		// load from the server.
		AppHost.waitFor(() -> contactRow(contacts, "陈志强") > 0);
		// data() counts only the wrapped adapter's rows, without the header and footer positions,
		// so 3 is the number of contacts.
		assertEquals(3, data(contacts).getCount());
		// badge() returns the badge's text only while it is visible; "2" is the unread count that
		// the backend's data holds for this contact.
		assertEquals("2", badge(contacts, "陈志强"));

		Activity thread = openRow(contacts, "陈志强", ChatToDoctorDetailActivity.class);
		// Waits until the thread holds exactly three messages, and keeps the live adapter so that
		// later getCount calls see new rows.
		ListAdapter rows = waitRows(thread, 3);
		// bean reads the adapter's own chatList by reflection, so index 2 is the third message,
		// without any header offset.
		assertEquals("患者近两天胸闷有加重。", ((ChatListBean) bean(rows, 2)).msg_text);
		assertTrue(AppHost.visibleTexts(thread).contains("患者近两天胸闷有加重。"));
		// unread counts the messages addressed to 1001 from 1021 whose read_flag is still "0";
		// zero shows that opening the thread updated the server.
		assertEquals(0, unread("1001", "1021"));

		// an empty text sends nothing
		type(thread, R.id.input_et, "   ");
		// With only spaces in the box, the send tap shows a toast, and the stored count below
		// stays at 3.
		click(thread, R.id.tv_control_text);
		assertEquals("请输入文本", ShadowToast.getTextOfLatestToast());
		assertEquals(3, chats("1001", "1021").size());

		String text = "支架术后一年可以考虑停用氯吡格雷，阿司匹林需要长期服用。";
		sendText(thread, text);
		// Waits until the fourth row's mark field turns to "0" before the stored record is
		// compared with the sent text.
		AppHost.waitFor(() -> "0".equals(((ChatListBean) bean(rows, 3)).mark));
		assertEquals(text, last("1001", "1021").get("msg_text"));
		assertEquals(4, rows.getCount());
		// the long message wraps inside the screen, beside the avatar
		AppHost.idleFor(100);
		// shownBubble looks only at the list's laid-out children, so the new message must be
		// visible on screen.
		TextView bubble = shownBubble(thread, text);
		int[] at = new int[2];
		bubble.getLocationOnScreen(at);
		// An x of 0 or more means the bubble starts inside the screen, and more than one line
		// means the text wrapped. The failure message shows both values.
		assertTrue(at[0] + " " + bubble.getLineCount(), at[0] >= 0 && bubble.getLineCount() > 1);

		sendVoice(thread);
		// Both conditions are needed: the fifth row can appear before its mark reaches "0".
		AppHost.waitFor(() -> rows.getCount() == 5 && "0".equals(((ChatListBean) bean(rows, 4)).mark));
		assertEquals("3", last("1001", "1021").get("msg_type"));
		// The stored voice field holds an http URL rather than a local path, so the recording went
		// to the server as a file.
		assertTrue(((String) last("1001", "1021").get("msg_voice")).startsWith("http://"));

		// back on the list the count is gone
		click(thread, R.id.main_back);
		// The list receives the thread's result and reloads, and only after that does its badge
		// for this contact disappear.
		returnResult(list, thread);
		assertEquals("", badge(contacts, "陈志强"));
	}

	/**
	 * Does the same round for a patient chat from the interaction tab: the badge, reading, a text,
	 * a voice clip, the badge cleared on return. It then searches the patient list by part of a
	 * name.
	 */
	@Test
	public void chatWithPatientAndSearch() throws Exception {
		Activity list = openTab(R.id.llInteractionTab, PersonalDoctorActivity.class);
		ListView patients = ((PullToRefreshListView) list.findViewById(R.id.list_chat)).getRefreshableView();
		AppHost.waitFor(() -> contactRow(patients, "陈丽") > 0);
		assertEquals("2", badge(patients, "陈丽"));

		Activity thread = openRow(patients, "陈丽", ChatToPatientDetailActivity.class);
		ListAdapter rows = waitRows(thread, 3);
		// Type "2" is the one the picture test stores together with msg_img, so the third message
		// here is a picture.
		assertEquals("2", ((ChatListBean) bean(rows, 2)).msg_type);
		assertEquals(0, unread("1001", "2004"));

		sendText(thread, "请按时服药");
		AppHost.waitFor(() -> rows.getCount() == 4);
		assertEquals("请按时服药", last("1001", "2004").get("msg_text"));

		sendVoice(thread);
		AppHost.waitFor(() -> rows.getCount() == 5);
		assertEquals("3", ((ChatListBean) bean(rows, 4)).msg_type);
		// The row shows the same voice URL that the server stored, so the list holds the server's
		// record rather than a local file.
		assertEquals(last("1001", "2004").get("msg_voice"), ((ChatListBean) bean(rows, 4)).msg_voice);
		// After release the voice button goes back to its idle label.
		assertEquals("按住说话", ((Button) thread.findViewById(R.id.btn_voice_control)).getText().toString());
		// back on the list her count is gone
		click(thread, R.id.main_back);
		returnResult(list, thread);
		assertEquals("", badge(patients, "陈丽"));

		// the search box finds a patient by name
		type(list, R.id.layout_search_edit, "王德");
		ListView found = (ListView) list.findViewById(R.id.list_search);
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("王德明", ((ChatObject) found.getAdapter().getItem(0)).pair_user_info.true_name);
	}

	/**
	 * Accepts one waiting order and refuses another with a reason, checking each order's stored
	 * state. Back on the list, only the accepted patient appears.
	 */
	@Test
	public void newPatientsAcceptAndRefuse() {
		Activity list = openTab(R.id.llInteractionTab, PersonalDoctorActivity.class);
		ListView patients = ((PullToRefreshListView) list.findViewById(R.id.list_chat)).getRefreshableView();
		AppHost.waitFor(() -> contactRow(patients, "陈丽") > 0);
		// Position 2 of the patient list opens the waiting-orders screen rather than a chat.
		patients.performItemClick(patients.getAdapter().getView(2, null, patients), 2, 2);
		Activity orders = host.waitForStart(NewPatientActivity.class);
		ListView waiting = ((PullToRefreshListView) orders.findViewById(R.id.list_patients)).getRefreshableView();
		AppHost.waitFor(() -> data(waiting).getCount() >= 2);
		// The count is kept so that accepting can be checked as exactly one fewer waiting row.
		int count = data(waiting).getCount();

		// accept 赵海: he joins the patient list
		View zhao = rowView(waiting, "赵海");
		// rowView builds a fresh row view, so the price text is read as the adapter renders it.
		assertEquals("¥ 600/月", ((TextView) zhao.findViewById(R.id.text_order_price)).getText().toString());
		zhao.findViewById(R.id.button_accept).performClick();
		// Accepting goes through a confirm dialog; the order changes only after its button.
		clickDialogButton("确定");
		AppHost.waitFor(() -> "添加患者成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", order("12").get("order_state"));
		// The accepted order leaves the waiting list right away, without a reload being triggered
		// by the test.
		assertEquals(count - 1, data(waiting).getCount());

		// refusing asks for a reason and keeps it
		rowView(waiting, "李秀英").findViewById(R.id.button_disaccept).performClick();
		Dialog refuse = ShadowDialog.getLatestDialog();
		// Confirming with an empty reason is refused by a toast, and the order's state stays "1".
		refuse.findViewById(R.id.button_ensure).performClick();
		assertEquals("请填写拒绝理由!", ShadowToast.getTextOfLatestToast());
		assertEquals("1", order("11").get("order_state"));
		((EditText) refuse.findViewById(R.id.edit_resean)).setText("近期行程已满");
		refuse.findViewById(R.id.button_ensure).performClick();
		// With a reason filled in, the order moves to state "4" and its reason is stored in
		// refuse_reason.
		AppHost.waitFor(() -> "4".equals(order("11").get("order_state")));
		assertEquals("近期行程已满", order("11").get("refuse_reason"));

		click(orders, R.id.main_back);
		returnResult(list, orders);
		// Returning to the patient list reloads it: the accepted patient appears, and the refused
		// one is still absent (-1).
		AppHost.waitFor(() -> contactRow(patients, "赵海") > 0);
		assertEquals(-1, contactRow(patients, "李秀英"));
	}

	/**
	 * Goes from a patient's chat to the account list and the patient's detail, where the first
	 * load fails on the network and a retry succeeds. From that detail it opens the case, report
	 * and follow-up lists and one item of each.
	 */
	@Test
	public void patientRecords() {
		Activity list = openTab(R.id.llInteractionTab, PersonalDoctorActivity.class);
		ListView patients = ((PullToRefreshListView) list.findViewById(R.id.list_chat)).getRefreshableView();
		AppHost.waitFor(() -> contactRow(patients, "张建国") > 0);
		Activity thread = openRow(patients, "张建国", ChatToPatientDetailActivity.class);
		click(thread, R.id.tv_right_word);
		Activity accounts = host.waitForStart(HuDongPatientsActivity.class);
		ListView members = (ListView) accounts.findViewById(R.id.lv_hudong_patient);
		// The account list is a plain ListView without the pull-to-refresh wrapper, so its own
		// adapter count is the member count.
		AppHost.waitFor(() -> members.getAdapter().getCount() == 1);

		// the detail retries after a network failure
		String port = System.getProperty("http.proxyPort");
		// The proxy port is changed so that the detail's requests fail until it is restored; the
		// saved value goes back before the retry.
		System.setProperty("http.proxyPort", "1");
		members.performItemClick(members.getAdapter().getView(0, null, members), 0, 0);
		Activity detail = host.waitForStart(HuDongPatientsDetail.class);
		// The error layout becoming visible shows that the failed request was handled.
		AppHost.waitFor(() -> detail.findViewById(R.id.llError).getVisibility() == View.VISIBLE);
		System.setProperty("http.proxyPort", port);
		// Retrying with the port restored loads the detail, whose counts then fill in.
		click(detail, R.id.btnTestAgain);
		AppHost.waitFor(() -> text(detail, R.id.text_case_num).length() > 0);
		assertEquals("1", text(detail, R.id.text_case_num));
		assertEquals("11", text(detail, R.id.tv_report_num));
		assertEquals("12", text(detail, R.id.text_interview_num));
		assertEquals("男", text(detail, R.id.text_gender));

		// The detail screen stays alive under the lists it opens, so the later clicks on it still
		// work.
		click(detail, R.id.rl_cases);
		Activity cases = host.waitForStart(HudongPatientCasesActivity.class);
		ListView caseList = ((PullToRefreshListView) cases.findViewById(R.id.lv_hudong_patient_case)).getRefreshableView();
		AppHost.waitFor(() -> data(caseList).getCount() == 1);
		// Position 1 is counted in the header-wrapped adapter, as performItemClick expects.
		caseList.performItemClick(caseList.getAdapter().getView(1, null, caseList), 1, 1);
		Activity oneCase = host.waitForStart(PatientsCaseDetailActivity.class);
		assertEquals("首都医科大学附属北京安贞医院", text(oneCase, R.id.text_hos_name));

		click(detail, R.id.rl_review);
		Activity reports = host.waitForStart(PatientsReviewListActivity.class);
		ListView reportList = ((PullToRefreshListView) reports.findViewById(R.id.ls_patients_review)).getRefreshableView();
		// The report list shows its first ten rows.
		AppHost.waitFor(() -> data(reportList).getCount() == 10);
		reportList.performItemClick(reportList.getAdapter().getView(1, null, reportList), 1, 1);
		// The report detail is not awaited as a screen; its intent is read from the application's
		// started list to check the ids it carries.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FuChaDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("201", open.getStringExtra("report_id"));
		assertEquals("2001", open.getStringExtra("user_id"));

		click(detail, R.id.layout_interview);
		Activity interviews = host.waitForStart(PatientsInterviewListActivity.class);
		ListView interviewList = ((PullToRefreshListView) interviews.findViewById(R.id.ls_patients_review)).getRefreshableView();
		AppHost.waitFor(() -> data(interviewList).getCount() == 10);
		interviewList.performItemClick(interviewList.getAdapter().getView(1, null, interviewList), 1, 1);
		Activity page = host.waitForStart(PatientInterviewDetailActivity.class);
		assertEquals("2024-06-28 随访", text(page, R.id.title_txt));
		String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		// The follow-up page loads its content in a WebView, whose URL carries both the report id
		// and the doctor's id.
		assertTrue(url, url.contains("interviewInfoExpert?report_id=101&doc_id=1001"));
	}

	/**
	 * A picture in a thread opens in the full-size viewer. A camera picture goes through a preview
	 * first, and only a confirmed one is sent and stored.
	 */
	@Test
	public void picturesOpenFullSizeAndCameraIsPreviewed() throws Exception {
		Activity list = openTab(R.id.llConsultationTab, ChatToDoctorActivity.class);
		ListView contacts = ((PullToRefreshListView) list.findViewById(R.id.list_chat)).getRefreshableView();
		AppHost.waitFor(() -> contactRow(contacts, "李晓梅") > 0);
		Activity thread = openRow(contacts, "李晓梅", ChatToDoctorDetailActivity.class);
		ListAdapter rows = waitRows(thread, 3);
		ListView chat = ((PullToRefreshListView) thread.findViewById(R.id.ls_expert_chat)).getRefreshableView();

		// a picture in the thread opens full size
		chat.getAdapter().getView(headers(chat) + 2, null, chat).findViewById(R.id.iv_chat_left_img).performClick();
		Activity big = host.waitForStart(CommonImgView.class);
		// The viewer gets the picture's URL as the first entry of the imagesList extra.
		assertEquals("http://app.example:52106/files/case_ct.png", big.getIntent().getStringArrayListExtra("imagesList").get(0));

		// a taken picture is previewed; cancelled it is not sent, confirmed it is
		for (boolean confirm : new boolean[] { false, true }) {
			click(thread, R.id.btn_control_pic);
			click(thread, R.id.ll_pic_items_one);
			ShadowActivity.IntentForResult camera = shadowOf(thread).getNextStartedActivityForResult();
			// The same start is also queued on the application; taking it off here keeps later
			// getNextStartedActivity calls for newer starts.
			shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
			// Writes a real image at the path the app passed in EXTRA_OUTPUT, as a camera would.
			writePicture(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			// The result carries no data intent, so the app has to read the picture from the path
			// it chose.
			shadowOf(thread).receiveResult(camera.intent, Activity.RESULT_OK, null);
			Activity preview = host.waitForStart(PicturePreviewActivtiy.class);
			assertTrue(new File(preview.getIntent().getStringExtra("imagepath")).isFile());
			// Nothing is sent while the preview is open, so the thread still holds three rows.
			assertEquals(3, rows.getCount());
			click(preview, confirm ? R.id.tv_img_ok : R.id.tv_img_cancel);
			returnResult(thread, preview);
		}
		// Four stored chats after both passes show that the cancelled picture never reached the
		// server.
		AppHost.waitFor(() -> chats("1001", "1010").size() == 4);
		assertEquals(4, rows.getCount());
		assertEquals("2", last("1001", "1010").get("msg_type"));
		assertTrue(((String) last("1001", "1010").get("msg_img")).matches("http://.*/files/\\w+\\.jpg"));
	}

	// ---- the way there: a real login, then the main screen's tab

	private Activity openTab(int tab, Class<? extends Activity> page) {
		CacheManager.init(RuntimeEnvironment.getApplication());
		CacheManager.instance().putObject("firstStart", "1");
		host.launch();
		// Idling lets the launch screen hand over before follow() takes the login screen.
		AppHost.idleFor(1000);
		Activity login = host.follow();
		assertTrue(login instanceof UserLoginActivity);
		type(login, R.id.etUserName, "13800000001");
		type(login, R.id.etPassword, "123456");
		click(login, R.id.btnLogin);
		// Waits until the screen after login is current and already has the tab's view.
		AppHost.waitFor(() -> host.follow() != login && host.current().findViewById(tab) != null);
		host.current().findViewById(tab).performClick();
		return host.waitForStart(page);
	}

	/**
	 * contactRow returns a position in the header-wrapped adapter, which is what both getView and
	 * performItemClick expect.
	 */
	private Activity openRow(ListView list, String name, Class<? extends Activity> next) {
		int row = contactRow(list, name);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return host.waitForStart(next);
	}

	private static ListAdapter waitRows(Activity thread, int count) {
		ListView chat = ((PullToRefreshListView) thread.findViewById(R.id.ls_expert_chat)).getRefreshableView();
		AppHost.waitFor(() -> data(chat).getCount() == count);
		// Idling after the count is reached lets the list finish laying out before callers read
		// rows or views.
		AppHost.idle();
		return data(chat);
	}

	/**
	 * Types into the input box and taps the send control; the caller waits for the result.
	 */
	private static void sendText(Activity thread, String text) {
		type(thread, R.id.input_et, text);
		click(thread, R.id.tv_control_text);
	}

	/** Holds the voice button for a second; the recording is the file the recorder was given. */
	private static void sendVoice(Activity thread) throws Exception {
		// Switches the input area to voice mode so that the hold-to-talk button is in use.
		click(thread, R.id.btn_voice_view);
		View button = thread.findViewById(R.id.btn_voice_control);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Sleeps in real time while the button is held, so the recording lasts just over a second.
		Thread.sleep(1100);
		// mRecordPath is read on the activity's runtime class; a few bytes are written there so
		// that a file exists when the button is released.
		Field path = thread.getClass().getDeclaredField("mRecordPath");
		path.setAccessible(true);
		try (FileOutputStream out = new FileOutputStream((String) path.get(thread))) {
			out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		}
		// Releasing the button ends the recording; idling then lets the app handle the release.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		AppHost.idle();
	}

	// ---- lists

	private static ListAdapter data(ListView list) {
		// The pull-to-refresh lists wrap their data adapter in a HeaderViewListAdapter; any other
		// adapter fails the cast.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static int headers(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getHeadersCount();
	}

	/**
	 * Reads the adapter's private chatList field, declared on its own class. Any reflection
	 * failure becomes an AssertionError so that the test fails plainly.
	 */
	private static Object bean(ListAdapter rows, int i) {
		try {
			Field f = rows.getClass().getDeclaredField("chatList");
			f.setAccessible(true);
			return ((List<?>) f.get(rows)).get(i);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The list position of the contact (or order) with that name, -1 if none. */
	private static int contactRow(ListView list, String name) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			Object item = a.getItem(i);
			// Header and footer positions do not hold a ChatObject and are skipped; if two
			// contacts share a name, the first wins.
			if (item instanceof ChatObject && name.equals(((ChatObject) item).pair_user_info.true_name)) {
				return i;
			}
		}
		return -1;
	}

	/** The doctor's own bubble with this text, as the thread's list shows it. */
	private static TextView shownBubble(Activity thread, String text) {
		ListView chat = ((PullToRefreshListView) thread.findViewById(R.id.ls_expert_chat)).getRefreshableView();
		for (int i = 0; i < chat.getChildCount(); i++) {
			TextView t = chat.getChildAt(i).findViewById(R.id.tv_chat_right_text);
			if (t != null && t.isShown() && text.equals(t.getText().toString())) {
				return t;
			}
		}
		throw new AssertionError("no bubble " + text);
	}

	/**
	 * Builds a fresh view for each position, with no view to reuse, and returns the first whose
	 * user-name text matches; it throws when none does.
	 */
	private static View rowView(ListView list, String name) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			TextView t = v.findViewById(R.id.text_user_name);
			if (t != null && name.equals(t.getText().toString())) {
				return v;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/**
	 * Hidden badges read as "", so a cleared count and an absent one compare the same.
	 */
	private static String badge(ListView list, String name) {
		int row = contactRow(list, name);
		TextView b = list.getAdapter().getView(row, null, list).findViewById(R.id.unreadMessageCountBadge);
		return b.getVisibility() == View.VISIBLE ? b.getText().toString() : "";
	}

	// ---- the backend's kept state

	private static List<Map<String, Object>> chats(String a, String b) {
		return AppHost.server().store.filter("chats", m -> a.equals(m.get("uid_from")) && b.equals(m.get("uid_to"))
				|| b.equals(m.get("uid_from")) && a.equals(m.get("uid_to")));
	}

	/**
	 * Takes the last matching record; with no records the list index is -1 and get throws.
	 */
	private static Map<String, Object> last(String a, String b) {
		List<Map<String, Object>> all = chats(a, b);
		return all.get(all.size() - 1);
	}

	/**
	 * Only messages addressed to the reader whose read_flag is still "0" count.
	 */
	private static int unread(String reader, String other) {
		return (int) chats(reader, other).stream().filter(m -> reader.equals(m.get("uid_to")) && "0".equals(m.get("read_flag"))).count();
	}

	/**
	 * Finds the new-patient order by order_id in the private_orders records.
	 */
	private static Map<String, Object> order(String id) {
		return AppHost.server().store.find("private_orders", "order_id", id);
	}

	// ---- screens

	/** Hands the finished screen's result to the screen that started it for a result. */

	private static void writePicture(String path) throws Exception {
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
