/*
 * Drives the expert app's account screens end to end under Robolectric against the in-process
 * server that AppHost exposes, and checks both what the screens show and the rows the server
 * stores. Each test starts at the login screen through openLogin, which marks the guide as already
 * seen so that the launch lands on UserLoginActivity. From there a test types into fields, clicks
 * views and uses AppHost.waitFor to wait for the next activity or toast. SMS codes are read back
 * from the server's sms_codes table, and each wrong-code case builds a code that is sure to differ
 * from the real one.
 */
package com.jalbenia.guanxinbing.expert.member.activity;

import static com.jalbenia.guanxinbing.expert.AppHost.returnResult;
import static com.jalbenia.guanxinbing.expert.AppHost.waitToast;
import static com.jalbenia.guanxinbing.expert.AppHost.click;
import static com.jalbenia.guanxinbing.expert.AppHost.type;
import static com.jalbenia.guanxinbing.expert.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalbenia.android.common.cache.CacheManager;
import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshListView;
import com.jalbenia.guanxinbing.common.photo.PhotoAlbumActivity;
import com.jalbenia.guanxinbing.expert.AppHost;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.ShowBigPic;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;

/** Register, submit the qualification, the audit status screens, find password. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	/**
	 * A new host for each test instance; it keeps the activities this test started, so destroyAll
	 * in tearDown can reach every one of them.
	 */
	private final AppHost host = new AppHost();

	@After
	public void tearDown() {
		// ends the screens' SMS countdown timers
		host.destroyAll();
	}

	@Test
	public void register() {
		Activity register = openRegister();
		type(register, R.id.etMobileNo, "13900000001");
		click(register, R.id.btnGetVerifyCode);
		waitToast("验证码发送成功");
		// The code is read only after the send toast, because the sms_codes row exists only once
		// the send has gone through; the register screen's codes are looked up with usage "1".
		fillRegister(register, "abc123", code("13900000001", "1"));
		click(register, R.id.btnRegister);
		// Registration counts as done only when RegisterUserInfoActivity is started; the stored
		// user row is then checked for the status and password the server kept.
		assertNotNull(host.waitForStart(RegisterUserInfoActivity.class));
		Map<String, Object> user = AppHost.server().store.find("users", "mobile_no", "13900000001");
		assertEquals("4", user.get("doc_status"));
		assertEquals("abc123", user.get("passwd"));
	}

	@Test
	public void registerRefusesEmptyPasswordWrongCodeAndTakenNumber() {
		Activity register = openRegister();
		type(register, R.id.etMobileNo, "13900000002");
		click(register, R.id.btnGetVerifyCode);
		waitToast("验证码发送成功");
		fillRegister(register, "", code("13900000002", "1"));
		click(register, R.id.btnRegister);
		// The toast is read at once, without waiting, because the empty password is refused before
		// any request is sent.
		assertEquals(register.getString(R.string.password_warn), ShadowToast.getTextOfLatestToast());

		// Builds a six-digit code that differs from the real one: a real "000000" gives "111111",
		// and any other code gives "000000".
		fillRegister(register, "abc123", "000000".equals(code("13900000002", "1")) ? "111111" : "000000");
		click(register, R.id.btnRegister);
		waitToast("验证码错误");

		// Switches to a number that the seeded store already holds, so the refusal expected is the
		// one about the number, not the code.
		type(register, R.id.etMobileNo, "13800000001");
		fillRegister(register, "abc123", "000000");
		click(register, R.id.btnRegister);
		waitToast("该手机号已注册");
		// After the three refusals no activity was queued to start and no user row exists for the
		// new number.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		assertNull(AppHost.server().store.find("users", "mobile_no", "13900000002"));
	}

	@Test
	public void submitQualification() throws Exception {
		Activity form = login("13800000014", "123456", RegisterUserInfoActivity.class);
		// The form loads the job titles and departments on its own; waiting until both fields are
		// filled keeps the save click below from racing that load.
		AppHost.waitFor(() -> text(form, R.id.register_job_title).length() > 0 && text(form, R.id.register_department).length() > 0);
		click(form, R.id.btn_registSave);
		assertEquals("请选择您所在的医院！", ShadowToast.getTextOfLatestToast());

		// the photo through the camera
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(form, R.id.register_user_info);
		clickInLatestDialog(R.id.rl_camera);
		ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
		// The same start is also queued on the application; taking it off there keeps later waits
		// and peeks from seeing it again.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The test plays the camera: it writes a 60x40 PNG at the path the intent named as
		// EXTRA_OUTPUT, then delivers RESULT_OK so the form uploads that file.
		writePicture(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, null);
		waitToast("上传成功");

		// the hospital: province, city, hospital
		click(form, R.id.register_hos_name);
		Activity select = host.waitForStart(SelectHospitalActivity.class);
		PullToRefreshListView hospitals = (PullToRefreshListView) select.findViewById(R.id.remoteHos_listView);
		AppHost.waitFor(() -> hospitals.getRefreshableView().getAdapter().getCount() > 1);
		click(select, R.id.remoteHos_llSelectArea);
		ListView provinces = (ListView) select.findViewById(R.id.lv_hos_Province);
		// The area list is used only once all 4 provinces have loaded; picking item 2 and then
		// city item 1 narrows the hospital adapter to 2 entries, of which entry 1 is chosen.
		AppHost.waitFor(() -> provinces.getAdapter().getCount() == 4);
		clickItem(provinces, 2);
		clickItem((ListView) select.findViewById(R.id.lv_hos_City), 1);
		AppHost.waitFor(() -> hospitals.getRefreshableView().getAdapter().getCount() == 2);
		clickItem(hospitals.getRefreshableView(), 1);
		// The select screen's result is handed back to the form by hand, since nothing delivers
		// results between activities here.
		returnResult(form, select);
		AppHost.waitFor(() -> "深圳市人民医院".equals(text(form, R.id.register_hos_name)));

		// the pickers fill their own field
		click(form, R.id.register_department);
		// Item 1 of the department dialog and item 2 of the job title dialog are picked; the
		// asserts below tie each picker to its own field.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		click(form, R.id.register_job_title);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("心血管外科", text(form, R.id.register_department));
		assertEquals("主治医师", text(form, R.id.register_job_title));
		type(form, R.id.register_myname, "赵六");
		type(form, R.id.register_dept_phone, "0755-25531234");

		// a certificate through the album, then its preview
		Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);
		// MediaStand answers the album's queries under the media store authority, and the stub
		// bitmap gives every thumbnail request an image.
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		click(form, R.id.btnAddRegistPicture);
		clickInLatestDialog(R.id.rl_phone);
		Activity album = host.waitForStart(PhotoAlbumActivity.class);
		// the first time the album asks for the pictures: refused, it shows none; allowed, the phone's albums
		ShadowActivity.PermissionsRequest asked = shadowOf(album).getLastRequestedPermission();
		assertEquals(Manifest.permission.READ_MEDIA_IMAGES, asked.requestedPermissions[0]);
		// Denying the permission must leave the album showing its no-image toast.
		album.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals(album.getString(R.string.photo_no_image), ShadowToast.getTextOfLatestToast());
		// The grant goes onto the application before the second result because MediaStand checks
		// the permission itself and throws without it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
		album.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		// Picks the first album, then its first photo, then uploads, and returns the album's
		// result to the form, which must then show one certificate thumbnail.
		clickItem((AdapterView<?>) album.findViewById(R.id.album_gridview), 0);
		clickItem((AdapterView<?>) album.findViewById(R.id.photo_gridview), 0);
		click(album, R.id.btn_shangchuan);
		returnResult(form, album);
		LinearLayout certificates = (LinearLayout) form.findViewById(R.id.llPhotoView);
		assertEquals(1, certificates.getChildCount());
		// Tapping the thumbnail must open ShowBigPic with a drawable set; the preview is finished
		// so the form is back on top before saving.
		certificates.getChildAt(0).performClick();
		Activity preview = host.waitForStart(ShowBigPic.class);
		assertNotNull(((ImageView) preview.findViewById(R.id.iv_show_big_pic)).getDrawable());
		preview.finish();

		click(form, R.id.btn_registSave);
		// A successful save opens CheckUserInfoActivity, which must show each value that was
		// entered, while the server sets the user's doc_status to "0".
		Activity check = host.waitForStart(CheckUserInfoActivity.class);
		AppHost.waitFor(() -> "赵六".equals(text(check, R.id.check_myname)));
		assertEquals("深圳市人民医院", text(check, R.id.check_hos_name));
		assertEquals("心血管外科", text(check, R.id.check_department));
		assertEquals("主治医师", text(check, R.id.check_job_title));
		assertEquals("0755-25531234", text(check, R.id.check_dept_phone));
		assertEquals(1, ((LinearLayout) check.findViewById(R.id.llPhotoView)).getChildCount());
		assertEquals("0", AppHost.server().store.find("users", "user_id", "1014").get("doc_status"));
	}

	@Test
	public void passedAuditAddsSpecialtyAndReachesMain() {
		Activity pass = login("13800000012", "123456", PassCheckInfoActivity.class);
		AppHost.waitFor(() -> "张伟".equals(text(pass, R.id.check_myname)));
		assertEquals("广东省人民医院", text(pass, R.id.check_hos_name));
		click(pass, R.id.checkBtn);
		Activity add = host.waitForStart(AddInfoActivity.class);
		click(add, R.id.addBtn);
		assertEquals(add.getString(R.string.toast_good_at), ShadowToast.getTextOfLatestToast());
		type(add, R.id.tv_good_at, "冠心病介入治疗");
		click(add, R.id.addBtn);
		// The add screen finishes after a good save; follow then brings up the activity it
		// started, which must be the login screen.
		AppHost.waitFor(add::isFinishing);
		Activity again = host.follow();
		assertTrue(again instanceof UserLoginActivity);
		// The server keeps both the new status and the typed specialty, and logging in again must
		// then lead to the main screen.
		assertEquals("1", AppHost.server().store.find("users", "user_id", "1012").get("doc_status"));
		assertEquals("冠心病介入治疗", AppHost.server().store.find("doc_info", "doc_id", "1012").get("good_at"));
		type(again, R.id.etUserName, "13800000012");
		type(again, R.id.etPassword, "123456");
		click(again, R.id.btnLogin);
		waitForMain();
	}

	@Test
	public void rejectedApplicationIsResubmitted() {
		ResubmitInfoActivity form = (ResubmitInfoActivity) login("13800000013", "123456", ResubmitInfoActivity.class);
		// The two arrays are read straight from the form; once both are non-null the lists have
		// arrived, so the asserts below see the fields after that load could have changed them.
		AppHost.waitFor(() -> "刘洋".equals(text(form, R.id.register_myname)) && form.departmentArray != null
				&& form.titleJobArray != null);
		// the stored values stay, not the lists' first entries
		assertEquals("四川大学华西医院", text(form, R.id.register_hos_name));
		assertEquals("住院医师", text(form, R.id.register_job_title));
		type(form, R.id.register_dept_phone, "028-85420000");
		click(form, R.id.btn_registSave);
		Activity check = host.waitForStart(CheckUserInfoActivity.class);
		AppHost.waitFor(() -> "028-85420000".equals(text(check, R.id.check_dept_phone)));
		assertEquals("住院医师", text(check, R.id.check_job_title));
		// Resubmitting must show the new phone number on the check screen and set the user's
		// doc_status back to "0".
		assertEquals("0", AppHost.server().store.find("users", "user_id", "1013").get("doc_status"));
	}

	@Test
	public void findPassword() {
		Activity login = openLogin();
		click(login, R.id.tvForgetPassword);
		Activity find = host.waitForStart(FindPasswordActivity.class);
		type(find, R.id.etMobileNo, "13800000001");
		click(find, R.id.btnGetVerifyCode);
		waitToast("验证码发送成功");
		// The reset flow's codes are looked up with usage "2", and the wrong code is built the
		// same way as in the register test.
		String code = code("13800000001", "2");
		type(find, R.id.etVerifyCode, "000000".equals(code) ? "111111" : "000000");
		type(find, R.id.etPassword, "654321");
		type(find, R.id.etConfirmPassword, "654321");
		click(find, R.id.btnCommit);
		waitToast("验证码错误");
		type(find, R.id.etVerifyCode, code);
		click(find, R.id.btnCommit);
		waitToast("密码重置成功");
		// A successful reset finishes the find screen, so the login screen below it is the one
		// typed into next.
		assertTrue(find.isFinishing());

		type(login, R.id.etUserName, "13800000001");
		type(login, R.id.etPassword, "123456");
		click(login, R.id.btnLogin);
		// The old password must now fail, and only the new one leads to the main screen.
		waitToast("手机号或密码错误");
		type(login, R.id.etPassword, "654321");
		click(login, R.id.btnLogin);
		waitForMain();
	}

	/**
	 * A phone's media store holding one picture, for PhotoAlbumActivity. As on Android 6 to 9, it refuses
	 * a reader without the permission to read pictures.
	 */
	public static class MediaStand extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Any query without READ_MEDIA_IMAGES granted throws, which is what makes the denied
			// and granted results in submitQualification differ.
			if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
				throw new SecurityException("Permission Denial: reading the media store");
			}
			// The cursor takes the caller's projection and one row of two values, an id and a
			// name; a projection of any other length makes addRow throw.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { 7, "Camera" });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Every uri reports the same JPEG type.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not supported: insert returns null, and delete and update report 0 rows
			// changed.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private Activity openLogin() {
		// not the first start: the guide was seen before
		CacheManager.init(RuntimeEnvironment.getApplication());
		CacheManager.instance().putObject("firstStart", "1");
		// After the launch the clock idles for a second, then follow brings up the activity the
		// launch started, which must be the login screen.
		host.launch();
		AppHost.idleFor(1000);
		Activity login = host.follow();
		assertTrue(login instanceof UserLoginActivity);
		return login;
	}

	private Activity openRegister() {
		// The link on the right of the login title opens the register screen.
		Activity login = openLogin();
		click(login, R.id.tv_right_word);
		return host.waitForStart(RegisterActivity.class);
	}

	/**
	 * Logs in with the given account and returns the started activity of class next, so each test
	 * states where that account must land.
	 */
	private Activity login(String mobile, String password, Class<? extends Activity> next) {
		Activity login = openLogin();
		type(login, R.id.etUserName, mobile);
		type(login, R.id.etPassword, password);
		click(login, R.id.btnLogin);
		return host.waitForStart(next);
	}

	private static void fillRegister(Activity register, String password, String code) {
		// The same password goes into both fields so they always match, and the terms box is
		// ticked, leaving only the check a test sets up to fail.
		type(register, R.id.etPassword, password);
		type(register, R.id.etConfirmPassword, password);
		type(register, R.id.etVerifyCode, code);
		((CheckBox) register.findViewById(R.id.cbTerms)).setChecked(true);
	}

	/** The code the server "sent" by SMS (printed on its console). */
	private static String code(String mobile, String usage) {
		// Returns the code of the first sms_codes row that matches both the number and the usage;
		// with no match it throws AssertionError, so a send that failed shows up here.
		for (Map<String, Object> c : AppHost.server().store.table("sms_codes")) {
			if (mobile.equals(c.get("mobile_no")) && usage.equals(c.get("code_usage"))) {
				return (String) c.get("code");
			}
		}
		throw new AssertionError("no code for " + mobile);
	}

	private static void waitForMain() {
		AppHost.waitFor(() -> {
			// The start is only peeked, not taken, so it stays queued; any class name ending in
			// ".activity.MainActivity" matches.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return next != null && next.getComponent().getClassName().endsWith(".activity.MainActivity");
		});
	}

	/** Hands the finished screen's result to the screen that started it for a result. */

	private static void writePicture(String path) throws Exception {
		// The parent folders are made first, since FileOutputStream fails when the folder of the
		// path does not exist.
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void clickInLatestDialog(int id) {
		// Finds the view by id in the newest dialog's window and clicks it, then idles so the work
		// the click posted runs before the caller goes on.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.getWindow().findViewById(id).performClick();
		AppHost.idle();
	}

	private static void clickItem(AdapterView<?> list, int position) {
		// Builds a fresh view for the position from the adapter and passes the position as both
		// position and id, then idles so the click's work runs.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AppHost.idle();
	}
}
