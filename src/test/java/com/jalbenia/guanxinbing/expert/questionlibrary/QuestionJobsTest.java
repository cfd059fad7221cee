/*
 * Covers the question screens reached from the patient tab: the open pool, the not-replied and
 * replied lists, closed questions, one-to-one orders and the not-replied badge.
 * logInAndOpenQuestions logs in, opens the question tab host and keeps it in tabs, which openTab
 * needs, so it runs first in every test. Rows are found by question id through waitForRow and
 * hasRow, which read adapter items from position 1 on, past the pull header. Screens are closed
 * with close, which runs the activity's controller through pause, stop and destroy, after which
 * assertNotListening checks that none of its receivers stay registered. Results are checked both
 * on screen and in the server's store.
 */
package com.jalbenia.guanxinbing.expert.questionlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshListView;
import com.jalbenia.guanxinbing.expert.AppHost;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.hudong.bean.ChatListBean;
import com.jalbenia.guanxinbing.expert.hudong.activity.PersonalDoctorActivity;
import com.jalbenia.guanxinbing.expert.question.bean.QuestionBean;
import com.jalbenia.guanxinbing.expert.question.bean.QuestionLibraryBean;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The question pool, answering, the closed list, one-to-one orders, the badge. */
@RunWith(RobolectricTestRunner.class)
public class QuestionJobsTest {
	private final AppHost host = new AppHost();
	/**
	 * Set by logInAndOpenQuestions and null until it runs; openTab and the badge test use it.
	 */
	private QuestionTabActivity tabs;

	private void logInAndOpenQuestions() {
		// from the main screen: the 患者 tab, then its title's 问题库
		host.logIn("13800000001", "123456");
		host.current().findViewById(R.id.llInteractionTab).performClick();
		host.waitForStart(PersonalDoctorActivity.class).findViewById(R.id.tv_right_word).performClick();
		tabs = (QuestionTabActivity) host.waitForStart(QuestionTabActivity.class);
	}

	private <T extends Activity> T openTab(int tab, Class<T> page) {
		tabs.findViewById(tab).performClick();
		return page.cast(host.waitForStart(page));
	}

	/** The list's position (after the pull header) of the first row the test accepts. */
	private static int waitForRow(Activity a, int listId, java.util.function.Predicate<Object> row) {
		ListView list = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
		// The one-element array lets the lambda record the index it found for return after the
		// wait.
		int[] found = { -1 };
		AppHost.waitFor(() -> {
			for (int i = 1; i < list.getAdapter().getCount(); i++) {
				if (row.test(list.getAdapter().getItem(i))) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/**
	 * Checks the current items once, without waiting.
	 */
	private static boolean hasRow(Activity a, int listId, java.util.function.Predicate<Object> row) {
		ListView list = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			if (row.test(list.getAdapter().getItem(i))) {
				return true;
			}
		}
		return false;
	}

	private static java.util.function.Predicate<Object> question(String id) {
		// Any item that is not a QuestionBean is cast to QuestionLibraryBean, so an item of some
		// other type throws ClassCastException.
		return o -> o instanceof QuestionBean ? id.equals(((QuestionBean) o).question_id)
				: id.equals(((QuestionLibraryBean) o).question_id);
	}

	private QuestionDetailActivity openRow(Activity list, int listId, java.util.function.Predicate<Object> row) {
		int position = waitForRow(list, listId, row);
		((PullToRefreshListView) list.findViewById(listId)).getRefreshableView().performItemClick(null, position, 0);
		return (QuestionDetailActivity) host.waitForStart(QuestionDetailActivity.class);
	}

	/** Runs the screen to its end, as the back key does. */
	private void close(Activity a) {
		// Closes every controller whose activity is a, then idles so the work of the screen that
		// comes back runs.
		for (ActivityController<? extends Activity> c : host.stack) {
			if (c.get() == a) {
				c.pause().stop().destroy();
			}
		}
		AppHost.idle();
	}

	/** A closed page no longer gets the app's broadcasts. */
	private static void assertNotListening(Activity page) {
		// Compares each registered receiver's enclosing class with the page's class, so it catches
		// receivers declared as inner classes of the page.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertNotSame(page.getClass(), w.getBroadcastReceiver().getClass().getEnclosingClass());
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) throws Exception {
		// The field is always looked up on QuestionDetailActivity, whatever the class of o.
		Field f = QuestionDetailActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	private static Map<String, Object> row(String table, String column, String value) {
		return AppHost.server().store.find(table, column, value);
	}

	private static List<Map<String, Object>> messages(String questionId, String type) {
		// Only the expert's own messages, from uid 1001, of the given type are returned.
		return AppHost.server().store.filter("chats", m -> questionId.equals(m.get("question_id"))
				&& "1001".equals(m.get("uid_from")) && type.equals(m.get("msg_type")));
	}

	@Test
	public void acceptingAPoolQuestionMovesItToNotReplied() {
		logInAndOpenQuestions();
		QuestionLibraryActivity pool = openTab(R.id.layout_question_Library, QuestionLibraryActivity.class);
		// a row reused for a question sent as a picture alone shows no text of the row it showed before
		ListView rows = ((PullToRefreshListView) pool.findViewById(R.id.question_library_list)).getRefreshableView();
		// waitForRow's position already counts the header and is passed straight to getView; the
		// view built for 301 is then handed back as convertView for 303.
		View reused = rows.getAdapter().getView(waitForRow(pool, R.id.question_library_list, question("301")), null, rows);
		rows.getAdapter().getView(waitForRow(pool, R.id.question_library_list, question("303")), reused, rows);
		assertEquals("", ((TextView) reused.findViewById(R.id.question_content)).getText().toString());

		QuestionDetailActivity detail = openRow(pool, R.id.question_library_list, question("301"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.init_view).getVisibility());

		// Accepting and confirming must give the success toast and assign question 301 to the
		// expert in the store.
		detail.findViewById(R.id.btn_patents_agree).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		AppHost.waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1001", row("questions", "question_id", "301").get("doc_id"));

		// Closing the detail makes the pool reload: 301 must be gone while 302 stays.
		close(detail);
		AppHost.waitFor(() -> !hasRow(pool, R.id.question_library_list, question("301"))
				&& hasRow(pool, R.id.question_library_list, question("302")));
		QuestionNoReplyActivity noReply = openTab(R.id.layout_no_reply, QuestionNoReplyActivity.class);
		waitForRow(noReply, R.id.question_no_reply_list, question("301"));
		// Once the pool is closed, none of its receivers may remain registered.
		close(pool);
		assertNotListening(pool);
	}

	@Test
	public void answeringWithTextPictureAndVoiceMovesTheQuestionToReplied() throws Exception {
		logInAndOpenQuestions();
		QuestionNoReplyActivity noReply = openTab(R.id.layout_no_reply, QuestionNoReplyActivity.class);
		waitForRow(noReply, R.id.question_no_reply_list, question("311"));
		assertTrue(AppHost.visibleTexts(noReply).contains("（男 66）"));
		QuestionDetailActivity detail = openRow(noReply, R.id.question_no_reply_list, question("311"));
		// The chatList read by reflection is the activity's own list, so the waits below see
		// entries it adds later.
		List<ChatListBean> thread = field(detail, "chatList");
		AppHost.waitFor(() -> thread.size() == 1);

		// an empty text sends nothing
		detail.findViewById(R.id.tv_control_text).performClick();
		assertEquals("请输入文本", ShadowToast.getTextOfLatestToast());
		assertEquals(1, thread.size());

		((EditText) detail.findViewById(R.id.input_et)).setText("运动时心率控制在110次以内");
		detail.findViewById(R.id.tv_control_text).performClick();
		// Waits for the stored message and for the new thread entry's mark to become "0".
		AppHost.waitFor(() -> messages("311", "1").size() == 1 && "0".equals(thread.get(1).mark));
		assertEquals("运动时心率控制在110次以内", messages("311", "1").get(0).get("msg_text"));
		assertEquals("1", thread.get(1).msg_type);

		detail.findViewById(R.id.btn_control_pic).performClick();
		detail.findViewById(R.id.iv_camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(detail).getNextStartedActivityForResult();
		// The same start is also queued on the application and is taken off there as well.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The test plays the camera, writing a 60x40 PNG to the path in EXTRA_OUTPUT before
		// returning RESULT_OK.
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(detail).receiveResult(camera.intent, Activity.RESULT_OK, null);
		AppHost.waitFor(() -> messages("311", "2").size() == 1 && "0".equals(thread.get(2).mark));
		assertTrue(((String) messages("311", "2").get(0).get("msg_img")).contains("/files/"));

		detail.findViewById(R.id.btn_voice_view).performClick();
		View talk = detail.findViewById(R.id.btn_voice_control);
		// Pressing the talk button starts a recording; the test writes a few bytes to the file at
		// mRecordPath, holds the press for 1.1 s of real time and then releases it.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		AppHost.idle();
		// the microphone's recording
		try (FileOutputStream out = new FileOutputStream((String) field(detail, "mRecordPath"))) {
			out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		}
		Thread.sleep(1100);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		AppHost.waitFor(() -> messages("311", "3").size() == 1 && "0".equals(thread.get(3).mark));
		assertEquals("3", thread.get(3).msg_type);

		close(detail);
		AppHost.waitFor(() -> !hasRow(noReply, R.id.question_no_reply_list, question("311")));
		QuestionYesReplyActivity replied = openTab(R.id.layout_yes_reply, QuestionYesReplyActivity.class);
		waitForRow(replied, R.id.question_yes_list, question("311"));

		// the next reply empties the list at once, so a tap where the row was, before the answer comes, finds no row
		ListView rows = ((PullToRefreshListView) replied.findViewById(R.id.question_yes_list)).getRefreshableView();
		// y lies a few pixels inside the first item row, child 1, just below the header.
		int y = rows.getChildAt(1).getTop() + 5;
		// The broadcast and both taps happen while this thread holds the store's monitor; after it
		// is released, row 311 must show again.
		synchronized (AppHost.server().store) {
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent("question.reply"));
			AppHost.idleFor(100);
			rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
			rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
			AppHost.idle();
		}
		waitForRow(replied, R.id.question_yes_list, question("311"));
		close(replied);
		close(noReply);
		assertNotListening(replied);
		assertNotListening(noReply);
	}

	@Test
	public void closedQuestionsListAndOpenReadOnly() throws Exception {
		logInAndOpenQuestions();
		QuestionYesReplyActivity replied = openTab(R.id.layout_yes_reply, QuestionYesReplyActivity.class);
		replied.findViewById(R.id.question_yes_close).performClick();
		QuestionFinishActvity closed = (QuestionFinishActvity) host.waitForStart(QuestionFinishActvity.class);
		// The closed list opens read-only: the first thread entry has msg_type "5", the chat input
		// is hidden, and the question text is visible.
		waitForRow(closed, R.id.question_close_list, question("321"));
		QuestionDetailActivity detail = openRow(closed, R.id.question_close_list, question("322"));
		List<ChatListBean> thread = field(detail, "chatList");
		AppHost.waitFor(() -> thread.size() == 2);
		assertEquals("5", thread.get(0).msg_type);
		assertEquals(View.GONE, detail.findViewById(R.id.ll_chat_view).getVisibility());
		assertTrue(AppHost.visibleTexts(detail).contains("心电图提示ST段改变是什么意思？"));
	}

	private Dialog openPendingOrder() {
		logInAndOpenQuestions();
		QuestionNoReplyActivity noReply = openTab(R.id.layout_no_reply, QuestionNoReplyActivity.class);
		// The predicate casts to QuestionBean, and the dialog returned is the one the row for
		// order 21 opens.
		openRow(noReply, R.id.question_no_reply_list, o -> "21".equals(((QuestionBean) o).order_id));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void acceptingAOneToOneOrderIsKept() {
		// Agreeing must set order 21 to state "2" and chat pair 305's server_flag to "1".
		openPendingOrder().findViewById(R.id.btn_ok).performClick();
		AppHost.waitFor(() -> "同意成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("2", row("private_orders", "order_id", "21").get("order_state"));
		assertEquals("1", row("chat_pairs", "pair_id", "305").get("server_flag"));
	}

	@Test
	public void refusingAOneToOneOrderNeedsAndKeepsAReason() {
		openPendingOrder().findViewById(R.id.btn_cancel).performClick();
		Dialog reason = ShadowDialog.getLatestDialog();
		// Confirming with an empty reason must be refused and leave the order at state "1"; with a
		// reason, the state becomes "4" and the reason is stored.
		reason.findViewById(R.id.btn_ok).performClick();
		assertEquals("拒绝原因不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals("1", row("private_orders", "order_id", "21").get("order_state"));

		((EditText) reason.findViewById(R.id.et_content)).setText("近期出诊较忙");
		reason.findViewById(R.id.btn_ok).performClick();
		AppHost.waitFor(() -> "拒绝成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("4", row("private_orders", "order_id", "21").get("order_state"));
		assertEquals("近期出诊较忙", row("private_orders", "order_id", "21").get("refuse_reason"));
	}

	@Test
	public void notRepliedBadgeShowsTheCountAndHidesAtZero() {
		logInAndOpenQuestions();
		View badge = tabs.findViewById(R.id.img_notice_tip_no_reply);
		// The badge stays hidden until the not-replied tab loads its 4 questions.
		assertEquals(View.GONE, badge.getVisibility());
		openTab(R.id.layout_no_reply, QuestionNoReplyActivity.class);
		AppHost.waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("4", ((android.widget.TextView) badge).getText().toString());

		// Every chat pair is closed in the store before the broadcast, so the reload finds a count
		// of zero, which hides the badge while the tab host stays open.
		for (Map<String, Object> pair : AppHost.server().store.table("chat_pairs")) {
			pair.put("close_flag", "1");
		}
		// what the thread screen sends once something was answered
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("question.reply"));
		AppHost.waitFor(() -> badge.getVisibility() == View.GONE);
		assertFalse(tabs.isFinishing());
	}
}
