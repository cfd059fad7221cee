/*
 * Exercises the doctor's own pages reached from the 我 tab. Each test launches the app, logs in and
 * opens MemberCenterActivity with me(), then walks to one page by clicking a view and waiting for
 * the expected activity with open. Assertions cover what the screens show, toasts, started
 * intents, and the rows the host's test server stored under AppHost.server().store. Private
 * helpers answer a camera request with a written PNG, read list rows and dialog buttons, and find
 * a WebView with its last loaded URL. tearDown calls host.destroyAll after each test.
 */
package com.jalbenia.guanxinbing.expert.member.activity;

import static com.jalbenia.guanxinbing.expert.AppHost.waitToast;
import static com.jalbenia.guanxinbing.expert.AppHost.click;
import static com.jalbenia.guanxinbing.expert.AppHost.fetch;
import static com.jalbenia.guanxinbing.expert.AppHost.field;
import static com.jalbenia.guanxinbing.expert.AppHost.link;
import static com.jalbenia.guanxinbing.expert.AppHost.pageStarted;
import static com.jalbenia.guanxinbing.expert.AppHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbenia.android.common.cache.CacheManager;
import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshBase;
import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshListView;
import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshWebView;
import com.jalbenia.guanxinbing.expert.AppHost;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.MainActivity;
import com.jalbenia.guanxinbing.expert.activity.NomalWebActivity;
import com.jalbenia.guanxinbing.expert.huizhen.activity.HuizhenDetailActivity;
import com.jalbenia.guanxinbing.expert.liuyan.activity.LiuyanMyActivity;
import com.jalbenia.guanxinbing.expert.liuyan.activity.LiuyanRevertActivity;
import com.jalbenia.guanxinbing.expert.view.CommonImgView;
import com.lidroid.xutils.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The doctor's own pages under "我", from the launch and a login. */
@RunWith(RobolectricTestRunner.class)
public class MemberMeTest {
	/**
	 * Each JUnit test gets its own instance and so its own host.
	 */
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		host.destroyAll();
	}

	@Test
	public void myInfoShowsProfileAndOpensPictureFullSize() {
		Activity info = open(me(), R.id.rl_my_info, MyInfoActivity.class);
		// Waits on the name because the profile arrives after the page opens; the other fields are
		// then read at once.
		AppHost.waitFor(() -> "王建华".equals(text(info, R.id.tv_myname)));
		assertEquals("北京协和医院", text(info, R.id.tv_hos_name));
		assertEquals("男", text(info, R.id.tv_gender));
		assertEquals("010-69151234", text(info, R.id.tv_dept_phone));
		assertEquals(info.getString(R.string.modify), text(info, R.id.tv_right_word));
		// The profile starts with one certificate picture; the edit test adds a second.
		assertEquals(1, ((LinearLayout) info.findViewById(R.id.llPhotoView)).getChildCount());
		click(info, R.id.iv_card_pic);
		// The full-size viewer's title counts the picture as 1 of 1. Its pager holds one ImageView
		// whose drawable is filled in later, hence the wait.
		Activity big = host.waitForStart(CommonImgView.class);
		assertEquals("图片预览(1/1)", text(big, R.id.title_txt));
		ViewPager pager = (ViewPager) big.findViewById(R.id.ViewPage);
		AppHost.waitFor(() -> pager.getChildCount() == 1 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
	}

	@Test
	public void editedInfoIsPendingAudit() throws Exception {
		Activity info = open(me(), R.id.rl_my_info, MyInfoActivity.class);
		AppHost.waitFor(() -> "王建华".equals(text(info, R.id.tv_myname)));
		ModifyMyInfoActivity edit = (ModifyMyInfoActivity) open(info, R.id.tv_right_word, ModifyMyInfoActivity.class);
		// Waits for both the department array and the bank_all cache entry before the department
		// and bank dialogs below are opened.
		AppHost.waitFor(() -> edit.departmentArray != null && CacheManager.instance().getObject("bank_all") != null);
		assertEquals("心内科", text(edit, R.id.tv_department));
		// A name of a single space counts as empty: the save is refused at once with the 请输入姓名！
		// toast.
		type(edit, R.id.et_my_name, " ");
		click(edit, R.id.tv_right_word);
		assertEquals("请输入姓名！", ShadowToast.getTextOfLatestToast());

		type(edit, R.id.et_my_name, "王建国");
		click(edit, R.id.report_type_department);
		// Picks index 1, which the audit screen later shows in place of 心内科.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// the hospital list opened a second time lists each hospital once, and its last one can be chosen
		click(edit, R.id.tv_hos_name);
		// The first opening waits for the dialog's title, and its item count is kept to compare
		// with the second opening.
		AppHost.waitFor(() -> "请选择医院".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		int hospitals = ShadowAlertDialog.getLatestAlertDialog().getListView().getCount();
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		click(edit, R.id.tv_hos_name);
		ListView hospitalList = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// Reopening must not add the hospitals again. The count stays equal, and the last item can
		// be picked and appears in tv_hos_name.
		assertEquals(hospitals, hospitalList.getCount());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(hospitals - 1);
		assertEquals(hospitalList.getItemAtPosition(hospitals - 1), text(edit, R.id.tv_hos_name));
		click(edit, R.id.tv_bank);
		// Bank index 1 is stored as bank_type "2" and shown as 中国建设银行 on the audit page.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		type(edit, R.id.tv_bank_account, "6217000010001234567");
		// a second certificate through the camera
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(edit, R.id.btnAddPicture);
		clickInLatestDialog(R.id.rl_camera);
		takePicture(edit);
		// Two children now: the profile's picture plus the camera's.
		assertEquals(2, ((LinearLayout) edit.findViewById(R.id.llPhotoView)).getChildCount());
		click(edit, R.id.tv_right_word);
		// Saving first asks for confirmation; 是 submits it.
		clickInLatestDialog("是");

		Activity audit = host.waitForStart(MyInfoAuditActivity.class);
		AppHost.waitFor(() -> "王建国".equals(text(audit, R.id.tv_myname)));
		String department = text(audit, R.id.tv_department);
		assertTrue(!department.isEmpty() && !"心内科".equals(department));
		assertEquals("中国建设银行", text(audit, R.id.tv_bank));
		assertEquals(2, ((LinearLayout) audit.findViewById(R.id.llPhotoView)).getChildCount());
		Map<String, Object> kept = AppHost.server().store.find("doc_audits", "doc_id", "1001");
		assertEquals("1", kept.get("audit_state"));
		assertEquals("2", kept.get("bank_type"));
		// the profile itself waits for the audit; its next load shows the pending state
		click(audit, R.id.main_back);
		// Backing out of the audit page starts a fresh MyInfoActivity rather than returning to the
		// first one, hence the check that it differs from info.
		host.waitForStart(MyInfoActivity.class);
		Activity again = host.current();
		assertTrue(again instanceof MyInfoActivity && again != info);
		// The fresh profile shows the audit label in place of modify, while the name stays 王建华.
		AppHost.waitFor(() -> again.getString(R.string.audit).equals(text(again, R.id.tv_right_word)));
		assertEquals("王建华", text(again, R.id.tv_myname));
	}

	@Test
	public void changedPasswordIsNeededToLogIn() {
		Activity pwd = open(me(), R.id.rl_update_pwd, ModifyPasswordActivity.class);
		// New password and confirmation differ, so the refusal toast is there at once with no
		// wait.
		fillPassword(pwd, "123456", "abc123", "abc124");
		assertEquals(pwd.getString(R.string.confirm_new_warn), ShadowToast.getTextOfLatestToast());
		fillPassword(pwd, "111111", "abc123", "abc123");
		// A wrong old password is answered by the server later, hence waitToast instead of a
		// direct read.
		waitToast("原密码错误");
		fillPassword(pwd, "123456", "abc123", "abc123");
		waitToast(pwd.getString(R.string.commit_success));
		assertTrue(pwd.isFinishing());

		// A fresh login screen: the old password is now refused and the new one starts
		// MainActivity.
		Activity login = host.start(new Intent(RuntimeEnvironment.getApplication(), UserLoginActivity.class));
		type(login, R.id.etUserName, "13800000001");
		type(login, R.id.etPassword, "123456");
		click(login, R.id.btnLogin);
		waitToast("手机号或密码错误");
		type(login, R.id.etPassword, "abc123");
		click(login, R.id.btnLogin);
		// peekNextStartedActivity leaves the intent queued while polling; the condition holds once
		// the next started intent names MainActivity.
		AppHost.waitFor(() -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
		});
	}

	@Test
	public void pushSwitchIsKeptAcrossRestartAndGatesTheLoginsNotices() throws Exception {
		Activity setting = open(me(), R.id.rl_setting, SettingActivity.class);
		Activity notice = open(setting, R.id.rl_notice, NoticeSettingActivity.class);
		// The switch's state is read from the resource its background was created from; it starts
		// on.
		AppHost.waitFor(() -> switchOf(notice) == R.drawable.bg_switch_on);
		click(notice, R.id.ib_consultation);
		waitToast("新消息推送关闭");
		notice.finish();
		// Dropping the cached MESSAGE_SWITCH_KEY means the state shown after reopening must come
		// back from the server, which now holds off.
		CacheManager.instance().remove("MESSAGE_SWITCH_KEY");
		Activity again = host.start(new Intent(setting, NoticeSettingActivity.class));
		// the layout starts off: the server's answer is in once the screen has cached it
		AppHost.waitFor(() -> CacheManager.instance().getObject("MESSAGE_SWITCH_KEY") != null);
		assertEquals(R.drawable.bg_switch_off, switchOf(again));

		// the first login, switch on, posted the unread notices; with the switch off a new login posts none
		NotificationManager manager = (NotificationManager) setting.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits for the first login's notifications, then clears them so the later count covers
		// only the second login.
		AppHost.waitFor(() -> shadowOf(manager).size() > 0);
		manager.cancelAll();
		// Empties the queue of started intents before the second login navigates.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		host.logIn("13800000001", "123456");
		// once no request is in flight and the looper is idle, the login's notice list has been handled
		Field executor = HttpUtils.class.getDeclaredField("EXECUTOR");
		executor.setAccessible(true);
		ThreadPoolExecutor requests = (ThreadPoolExecutor) executor.get(null);
		// ThreadPoolExecutor.getActiveCount is approximate. Zero active tasks followed by an idle
		// looper is taken as the end of the login's requests.
		AppHost.waitFor(() -> requests.getActiveCount() == 0);
		AppHost.idle();
		assertEquals(0, shadowOf(manager).size());
	}

	@Test
	public void noticesArePagedAndOpenTheirOrder() throws Exception {
		Activity setting = open(me(), R.id.rl_setting, SettingActivity.class);
		Activity center = open(setting, R.id.tv_right_word, NoticeCenterActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) center.findViewById(R.id.lvNotice);
		ListView rows = list.getRefreshableView();
		// The first page holds 10 notices; items subtracts both header and footer views.
		AppHost.waitFor(() -> items(rows) == 10);
		assertEquals("您有一个新的会诊申请，请及时审核", text(rows, 0));
		// The listener is private in PullToRefreshBase, so it is read by reflection and
		// onPullUpToRefresh is called directly, without a touch gesture; the cast below is
		// unchecked.
		java.lang.reflect.Field pull = PullToRefreshBase.class.getDeclaredField("onRefreshListener2");
		pull.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) pull.get(list)).onPullUpToRefresh(list);
		// The next page adds 2 notices, for 12.
		AppHost.waitFor(() -> items(rows) == 12);
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		// The row click is checked through the application's queue of started intents.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HuizhenDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("order_id"));
		assertEquals("1001", next.getStringExtra("consult_doc_id"));
	}

	@Test
	public void feedbackIsKeptAndEmptyIsRefused() {
		Activity setting = open(me(), R.id.rl_setting, SettingActivity.class);
		Activity feedback = open(setting, R.id.rl_feedback, FeedbackActivity.class);
		// Submitting with nothing typed is refused at once with a toast.
		click(feedback, R.id.tv_right_word);
		assertEquals("请填写您的反馈意见！", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.et_suggestion, "希望增加夜间模式");
		click(feedback, R.id.tv_right_word);
		// Waits for a showing dialog containing 感谢, which comes after the server has kept the
		// feedback. Its 确定 button then finishes the page.
		AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& !views(ShadowDialog.getLatestDialog(), "感谢").isEmpty());
		assertEquals("希望增加夜间模式", AppHost.server().store.find("feedbacks", "user_id", "1001").get("fb_content"));
		clickInLatestDialog("确定");
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void articleWithPictureIsPublished() throws Exception {
		Activity article = open(me(), R.id.rl_appear_article, AppearArticleActivity.class);
		type(article, R.id.appear_article_content, "冠心病患者的日常运动建议");
		click(article, R.id.appear_article_commit);
		// Content without a title is refused before any picture is added.
		assertEquals(article.getString(R.string.toast_title), ShadowToast.getTextOfLatestToast());

		type(article, R.id.appear_article_title, "运动与冠心病");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(article, R.id.appear_article_upload_photo);
		clickInLatestDialog(R.id.rl_camera);
		takePicture(article);
		assertEquals(1, ((LinearLayout) article.findViewById(R.id.photo_view_layout)).getChildCount());
		click(article, R.id.appear_article_commit);
		waitToast(article.getString(R.string.commit_success));
		Map<String, Object> kept = AppHost.server().store.find("articles", "author_id", "1001");
		assertEquals("运动与冠心病", kept.get("article_title"));
		assertEquals("冠心病患者的日常运动建议", kept.get("article_content"));
		// attach_img holds a URL. Fetching it with null as the body, as for the other page loads,
		// must give a non-empty answer.
		assertTrue(fetch((String) kept.get("attach_img"), null).length() > 0);
		assertTrue(article.isFinishing());
	}

	@Test
	public void aboutContactAndTermsOpenWithTheirText() throws Exception {
		Activity setting = open(me(), R.id.rl_setting, SettingActivity.class);
		Activity about = open(setting, R.id.rl_about_us, AboutusActivity.class);
		assertTrue(text(about, R.id.tv_about_us).contains("一站式"));
		assertTrue(text(about, R.id.tv_ver_app).startsWith("Android"));
		Activity contact = open(setting, R.id.rl_contact_us, ContactusActivity.class);
		assertTrue(AppHost.visibleTexts(contact).contains(contact.getString(R.string.contact_us)));
		assertTrue(AppHost.visibleTexts(contact).stream().anyMatch(t -> t.contains("意见反馈")));
		Activity terms = open(setting, R.id.rl_service_agreement, ServiceAgreementActivity.class);
		// The WebView is found by walking the decor view. Its last loaded URL must name
		// protocolExpert, and that page's body must contain 服务协议.
		String url = loadedUrl(findWebView(terms.getWindow().getDecorView()));
		assertTrue(url.contains("/circle/protocolExpert"));
		assertTrue(fetch(url, null).contains("服务协议"));
	}

	@Test
	public void leaveMessageIsRepliedThroughTheWebPages() throws Exception {
		Activity list = open(me(), R.id.rl_liuyan, NomalWebActivity.class);
		WebView listWeb = ((PullToRefreshWebView) list.findViewById(R.id.wv_common)).getRefreshableView();
		String listUrl = loadedUrl(listWeb);
		// The URL is the failure message, so a wrong query shows what was loaded.
		assertTrue(listUrl, listUrl.contains("/doctor/messageList?doc_id=1001&is_reply=no"));
		String listPage = fetch(listUrl, null);
		assertTrue(listPage.contains("陈先生") && !listPage.contains("孙先生"));

		// opening the first message starts the detail screen with its URL
		String detailUrl = link(listUrl, listPage, "messageDetail");
		// Replays the list WebView starting to load the detail URL; the app answers by starting
		// LiuyanMyActivity, which must load that same URL.
		pageStarted(listWeb, detailUrl);
		Activity detail = host.waitForStart(LiuyanMyActivity.class);
		WebView detailWeb = ((PullToRefreshWebView) detail.findViewById(R.id.liuyan_my_web)).getRefreshableView();
		assertEquals(detailUrl, loadedUrl(detailWeb));
		String replyUrl = link(detailUrl, fetch(detailUrl, null), "toMessageReply");
		// Likewise, the reply link from the detail page starts LiuyanRevertActivity on the reply
		// URL.
		pageStarted(detailWeb, replyUrl);
		Activity revert = host.waitForStart(LiuyanRevertActivity.class);
		WebView revertWeb = ((PullToRefreshWebView) revert.findViewById(R.id.liuyan_revert)).getRefreshableView();
		assertEquals(replyUrl, loadedUrl(revertWeb));

		// 提交 runs the page's script, which posts its form; the answer leads back to the detail
		String form = fetch(replyUrl, null);
		// The submit button only loads javascript:fnReplyComment() into the WebView and
		// Robolectric does not run it. So the test checks that the page defines the function and
		// posts the form itself below.
		assertTrue(form.contains("function fnReplyComment()"));
		click(revert, R.id.tv_right_word);
		assertEquals("javascript:fnReplyComment()", loadedUrl(revertWeb));
		// Posts the form's comment_id and session_key with the URL-encoded reply to messageReply,
		// resolved against the reply page's URL.
		String done = fetch(URI.create(replyUrl).resolve("messageReply").toString(), "comment_id=" + field(form, "comment_id")
				+ "&session_key=" + field(form, "session_key") + "&reply_content=" + URLEncoder.encode("建议尽快复查心电图", "UTF-8"));
		// Handing the answer's messageDetail link to the reply WebView is what finishes the reply
		// screen.
		pageStarted(revertWeb, link(replyUrl, done, "messageDetail"));
		assertTrue(revert.isFinishing());
		// The reply now appears on the detail page and as a stored comment.
		assertTrue(fetch(detailUrl, null).contains("建议尽快复查心电图"));
		assertNotNull(AppHost.server().store.find("comments", "comment_content", "建议尽快复查心电图"));
	}

	/** Launch, log in as the active doctor 13800000001 and open the 我 tab. */
	private Activity me() {
		Activity main = host.launchAndLogIn("13800000001", "123456");
		click(main, R.id.llMeTab);
		return host.waitForStart(MemberCenterActivity.class);
	}

	/**
	 * Clicks a view on the from page and returns the activity of the given class once the host has
	 * started it.
	 */
	private Activity open(Activity from, int id, Class<? extends Activity> next) {
		click(from, id);
		return host.waitForStart(next);
	}

	/**
	 * Fills old, new and confirmation fields in that order, then submits; callers check the
	 * resulting toast.
	 */
	private static void fillPassword(Activity a, String old, String pwd, String confirm) {
		type(a, R.id.et_old_pwd, old);
		type(a, R.id.et_new_pwd, pwd);
		type(a, R.id.et_confirm_pwd, confirm);
		click(a, R.id.btn_submit);
	}

	/** Answers the camera the screen asked for with a picture written where it wants it. */
	private static void takePicture(Activity a) throws Exception {
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		// The same start is also queued on the application; this drains it so later checks there
		// don't see the camera intent.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The screen names its output file through EXTRA_OUTPUT. The picture is written at that
		// path, with missing parent folders created first.
		File f = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Writes a 60 by 40 PNG; the quality 100 has no effect because PNG is lossless.
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// RESULT_OK with no data intent, since the picture is already in the output file. The idle
		// lets the screen handle it before the caller counts pictures.
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		AppHost.idle();
	}

	private static int switchOf(Activity a) {
		// getCreatedFromResId returns the drawable's resource id, for example
		// R.drawable.bg_switch_on while the switch is on.
		return shadowOf(a.findViewById(R.id.ib_consultation).getBackground()).getCreatedFromResId();
	}

	private static int items(ListView l) {
		// The adapter count includes headers and footers, so 12 entries with one header and one
		// footer give 10 items.
		return l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static String text(ListView l, int item) {
		// Builds the row fresh from the adapter at item plus the header count, so rows off screen
		// can be read too; item 0 is the first data row.
		View row = l.getAdapter().getView(item + l.getHeaderViewsCount(), null, l);
		return ((TextView) row.findViewById(R.id.tv_notice)).getText().toString();
	}

	/**
	 * Depth-first search returning the first WebView found, or null when the tree has none.
	 */
	private static WebView findWebView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = findWebView(((ViewGroup) v).getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}

	private static String loadedUrl(WebView w) {
		// Robolectric records every loadUrl, javascript: URLs included, so this is whatever was
		// loaded last.
		return shadowOf(w).getLastLoadedUrl();
	}

	private static void clickInLatestDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Clicks the view with this id inside the latest dialog, such as rl_camera in the picture
		// dialog, then idles so the click's effects run.
		dialog.getWindow().findViewById(id).performClick();
		AppHost.idle();
	}

	/** Clicks the button of the latest dialog that shows the given word. */
	private static void clickInLatestDialog(String word) {
		// findViewsWithText matches text that contains the word, ignoring case, so several views
		// may be found. Only the first visible Button is clicked, and none found ends in
		// AssertionError.
		for (View v : views(ShadowDialog.getLatestDialog(), word)) {
			if (v instanceof Button && v.getVisibility() == View.VISIBLE) {
				v.performClick();
				AppHost.idle();
				return;
			}
		}
		throw new AssertionError("no button " + word);
	}

	private static List<View> views(Dialog dialog, String word) {
		ArrayList<View> found = new ArrayList<>();
		dialog.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		return found;
	}

	private static String text(Activity a, int id) {
		// The id must name a TextView, otherwise the cast throws.
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
