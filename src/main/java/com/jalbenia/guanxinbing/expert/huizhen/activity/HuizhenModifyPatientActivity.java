/*
 * Lets an expert edit a consultation patient's case record. It loads the existing case text and
 * picture URLs from the server, lets the user add photos from the camera or an album picker or
 * delete them, then saves the edited case. New photos are held as bitmaps in photoBitmapList,
 * keyed by the string of their view id, while pictures already on the server live only as URLs in
 * the pipe-terminated case_pics string. On submit, queued bitmaps are uploaded one at a time
 * through a shared iterator and the isUpLoading flag, and each returned URL is appended to
 * case_pics; the edit request goes out only after the last upload succeeds. getBingLiDetail must
 * have succeeded first, because the edit request copies hospital and time fields from the loaded
 * model.
 */
package com.jalbenia.guanxinbing.expert.huizhen.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalbenia.android.common.util.BitmapUtils;
import com.jalbenia.guanxinbing.common.photo.PhotoAibum;
import com.jalbenia.guanxinbing.common.photo.PhotoAlbumActivity;
import com.jalbenia.guanxinbing.common.photo.PhotoItem;
import com.jalbenia.guanxinbing.common.util.BitmapUtil;
import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.activity.ShowBigPic;
import com.jalbenia.guanxinbing.expert.huizhen.bean.BingLiModel;
import com.jalbenia.guanxinbing.expert.util.AnalysisJsonUtil;
import com.jalbenia.guanxinbing.expert.view.CameraDialog;
import com.jalbenia.guanxinbing.expert.view.CommonDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HuizhenModifyPatientActivity extends BaseActivity {
	@ViewInject(R.id.rl_fucha_baogao)
	RelativeLayout rl_fucha_baogao;
	@ViewInject(R.id.rl_suifang_jilu)
	RelativeLayout rl_suifang_jilu;
	@ViewInject(R.id.rl_zhaopian)
	RelativeLayout rl_zhaopian;
	@ViewInject(R.id.et_yijian)
	EditText et_yijian;
	@ViewInject(R.id.photo_view_layout)
	LinearLayout photo_view_layout;

	/**
	 * Built once in initDialog; its buttons route to the album picker (cancel button) or the
	 * camera (positive button).
	 */
	CameraDialog cameraDialog;

	private ContentResolver contentResolver;

	public static final String IMAGE_PATH = "guanxinbing_expert";
	private static final int PHOTO_WITH_DATA = 3022;// 图库选取图片
	private static final int PHOTO_WITH_CAMERA = 6;// 拍摄照片
	/**
	 * Photos taken with the camera are written under this external-storage root, in
	 * guanxinbing_expert/images/screenshots.
	 */
	public static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);// 自定义文件路径
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,
			"images/screenshots");// 本地存放拍摄照片的路径
	/**
	 * Static, so the latest camera file name is shared by every instance of this screen;
	 * selectCamera overwrites it on each capture.
	 */
	public static String slocalTempImageFileName = "";// 存放拍摄照片文件名称

	@ViewInject(R.id.btn_submit)
	Button btn_submit;
	/**
	 * Pipe-terminated list of picture URLs to save, for example "u1|u2|". It is seeded from the
	 * server's existing pictures and grows with each successful upload. submitAsync drops the
	 * final pipe before sending.
	 */
	private String case_pics = "";
	String case_id;
	String order_id;

	/**
	 * Holds the split segments of the server's case_pics string after initPicLayout runs.
	 */
	String[] images = new String[] {};
	/**
	 * Pictures picked or shot in this session and not yet uploaded. The key is "" + the ImageView
	 * id, so a long-click on a view can find its bitmap. Entries are removed as uploads succeed or
	 * when the user deletes the picture.
	 */
	HashMap<String, Bitmap> photoBitmapList = new HashMap<String, Bitmap>();
	/**
	 * Stays null until the detail request returns at least one model; submitAsync refuses to send
	 * while it is null.
	 */
	BingLiModel bingLiModel = null;

	/**
	 * One cache file reused for every upload; each bitmap is written into it just before its own
	 * request, so only one upload may run at a time.
	 */
	File imageUpload = null;
	/**
	 * True while a picture upload is in flight; submitPicGo stops looping while it is set.
	 */
	boolean isUpLoading = false;

	/**
	 * Order matters: views are injected before anything touches them, and case_id must be read
	 * from the intent before getBingLiDetail builds its URL.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huizhen_modify_patient_layout);
		ViewUtils.inject(this);
		contentResolver = getContentResolver();
		getIntentInfo();
		setTitle("患者病历资料");
		initTitleBackView();
		initDialog();
		getBingLiDetail();
	}

	/**
	 * Forwards the user_id and patient_id extras this screen was started with.
	 */
	@OnClick(R.id.rl_fucha_baogao)
	public void fuChaBaoGaoClick(View v) {
		Intent intent = new Intent(this, HuiZhenFuChaBaoGaoActivity.class);
		intent.putExtra("user_id", getIntent().getStringExtra("user_id"));
		intent.putExtra("patient_id", getIntent().getStringExtra("patient_id"));
		startActivity(intent);
	}

	@OnClick(R.id.rl_suifang_jilu)
	public void suiFangClick(View v) {
		Intent intent = new Intent(this, HuiZhenSuiFangListActivity.class);
		intent.putExtra("patient_id", getIntent().getStringExtra("patient_id"));
		intent.putExtra("user_id", getIntent().getStringExtra("user_id"));
		startActivity(intent);
	}

	@OnClick(R.id.rl_zhaopian)
	public void clickZhaoPian(View v) {
		photoSelectDialog();
	}

	/**
	 * Shows a bottom sheet with camera, album and cancel choices. show() is called before
	 * setContentView on the window so the custom layout replaces the dialog's default content.
	 */
	private void photoSelectDialog() {
		final CommonDialog dlg = new CommonDialog(HuizhenModifyPatientActivity.this);
		dlg.show();
		Window window = dlg.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.bottom_dialog_style);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setContentView(R.layout.photo_select_dialog);
		RelativeLayout rl_camera = (RelativeLayout) window
				.findViewById(R.id.rl_camera);
		RelativeLayout rl_phone = (RelativeLayout) window
				.findViewById(R.id.rl_phone);
		Button btn_no = (Button) window.findViewById(R.id.btn_no);
		rl_camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selectCamera();
				dlg.dismiss();
			}
		});
		rl_phone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HuizhenModifyPatientActivity.this,
						PhotoAlbumActivity.class);
				// Limits the album picker to a single selection per visit.
				intent.putExtra("photoSelectNum", 1);
				startActivityForResult(intent, PHOTO_WITH_DATA);
				dlg.dismiss();
			}
		});
		btn_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
			}
		});

	}

	/**
	 * A blank or whitespace-only description blocks submission. With no queued bitmaps the case is
	 * saved at once; otherwise the uploads run first and submitAsync is reached from the last
	 * upload's callback.
	 */
	@OnClick(R.id.btn_submit)
	public void clickSubmitButton(View v) {
		if (et_yijian.getText().toString() == null
				|| "".equals(et_yijian.getText().toString().trim())) {
			toastShort("请填写病情描述");
		} else {
			if (photoBitmapList == null || photoBitmapList.isEmpty()) {
				LogUtils.e("photoBitmapList.toString()------1"
						+ photoBitmapList.toString());
				submitAsync();
			} else {
				LogUtils.e("photoBitmapList.toString()------2"
						+ photoBitmapList.toString());
				loopFirst();
			}

		}
	}

	/**
	 * Any exception while reading the extras is swallowed, leaving case_id and order_id null.
	 */
	public void getIntentInfo() {
		try {
			Intent gintent = getIntent();
			case_id = gintent.getStringExtra("case_id");
			order_id = gintent.getStringExtra("order_id");
		} catch (Exception e) {
		}
	}

	/**
	 * Raw iterator over photoBitmapList, shared by loopFirst, submitPicGo and the upload callback
	 * so the queue can resume across asynchronous responses.
	 */
	Iterator iterAll = null;

	/**
	 * Makes a fresh cache file named by the current time, for example 1700000000000.png, and
	 * starts the upload chain.
	 */
	private void loopFirst() {
		imageUpload = new File(getExternalCacheDir().getAbsolutePath(),
				System.currentTimeMillis() + ".png");
		iterAll = photoBitmapList.entrySet().iterator();
		submitPicGo();
	}

	// 逐张上传图片，上一张完成后再继续
	private void submitPicGo() {

		// Takes at most one entry per call: submitPic sets isUpLoading to true at once, so the
		// loop ends after the first iteration. The success callback clears the flag and calls this
		// again for the next entry. The bitmap is not removed from the iterator here; that happens
		// only after the server confirms it.
		while (iterAll.hasNext() && !isUpLoading) {
			Map.Entry entry = (Map.Entry) iterAll.next();
			BitmapUtil.saveImageCacheData((Bitmap) entry.getValue(),
					imageUpload);
			submitPic();
		}
	}

	/**
	 * Posts the current contents of imageUpload as the "pic" field with the user id and the common
	 * parameters. httpHandler is overwritten, so onDestroy can cancel only the latest upload.
	 */
	public void submitPic() {

		isUpLoading = true;
		com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
		params.addBodyParameter("user_id", uid);

		params.addBodyParameter("pic", imageUpload);

		CommonUtil.getInstance().addCommonBodyParameter(this, params);

		HttpUtils http = new HttpUtils();
		httpHandler = http
				.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST,
						"http://api.example:52106/public/index.php/api/common/upload-one-pic", params,
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
								isUpLoading = true;
								showLoadingDialog("正在提交");
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								LogUtils.i("上传图片结果："
										+ responseInfo.result);
								// When the login check fails nothing below runs, so isUpLoading
								// stays true and the chain stops.
								if (checkLoginStatus(
										HuizhenModifyPatientActivity.this,
										responseInfo.result)) {
									try {
										JSONObject jsons = new JSONObject(
												responseInfo.result);
										String code = jsons.getString("code");
										if ("0".equals(code)) {
											String pic_url = jsons
													.getJSONObject("data")
													.getString("pic_url");
											// Appends the returned URL with a trailing pipe, for
											// example "a|" becomes "a|b|".
											case_pics += pic_url + "|";
											// Removes the uploaded bitmap from photoBitmapList
											// through the iterator, without recycling it.
											iterAll.remove();
											// When this was the last queued picture, the edit
											// request is sent here. The submitPicGo call below
											// then finds nothing left and does nothing.
											if (!iterAll.hasNext()) {
												submitAsync();
											}
										} else {
											// A non-zero code stops the chain. The failed bitmap
											// stays in the map, and the URLs already added remain
											// in case_pics.
											isUpLoading = false;
											dismissLoadingDialog();
											toastShort("提交失败");
											return;
										}
									} catch (JSONException e) {

										e.printStackTrace();
										isUpLoading = false;
										dismissLoadingDialog();
										toastShort("提交失败");
										return;
									}
									isUpLoading = false;
									submitPicGo();
								}
							}

							// Network failure also stops the chain, leaving the unsent bitmap and
							// the remaining iterator position as they are.
							@Override
							public void onFailure(HttpException error,
									String msg) {
								isUpLoading = false;
								dismissLoadingDialog();
								toastShort("提交失败");
							}
						});

	}

	/**
	 * httpHandler is shared by the detail fetch and the picture uploads; httpHandlerPost2 tracks
	 * the edit request.
	 */
	HttpHandler httpHandler = null;
	HttpHandler httpHandlerPost = null;
	HttpHandler httpHandlerPost2 = null;

	/**
	 * Pending requests are cancelled before teardown, so their callbacks stop touching the views.
	 * delFile then releases the temp file and any bitmaps still queued.
	 */
	@Override
	protected void onDestroy() {
		if (httpHandler != null) {
			httpHandler.cancel();
		}
		if (httpHandlerPost != null) {
			httpHandlerPost.cancel();
		}
		if (httpHandlerPost2 != null) {
			httpHandlerPost2.cancel();
		}
		super.onDestroy();
		delFile();
	}

	/**
	 * Sends the full edited case. The hospital fields and diagnose_time come unchanged from the
	 * loaded model, and the description comes from the text field.
	 */
	public void submitAsync() {
		// Covers a submit made before the detail request has filled bingLiModel.
		if (bingLiModel == null) {
			dismissLoadingDialog();
			toastShort("提交失败");
			return;
		}
		com.lidroid.xutils.http.RequestParams params2 = new com.lidroid.xutils.http.RequestParams();
		params2.addBodyParameter("doc_id", uid);
		params2.addBodyParameter("case_id", case_id);
		params2.addBodyParameter("order_id", order_id);
		params2.addBodyParameter("hos_name", bingLiModel.hos_name);
		params2.addBodyParameter("hos_id", bingLiModel.hos_id);
		params2.addBodyParameter("diagnose_time", bingLiModel.diagnose_time);
		params2.addBodyParameter("case_content", "" + et_yijian.getText().toString());
		// At least one picture URL is required, whether old or newly uploaded.
		if (case_pics == null || "".equals(case_pics)) {
			toastShort("请添加至少一张病历图片");
		} else {
			// Strips the trailing pipe, so "u1|u2|" is sent as "u1|u2".
			params2.addBodyParameter("case_pics", case_pics.substring(0, case_pics.length() - 1));
			CommonUtil.getInstance().addCommonBodyParameter(this, params2);
			try {
				// Reads the encoded request body only to log it.
				String i = EntityUtils.toString(params2.getEntity());
				LogUtils.e(i);
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			HttpUtils http1 = new HttpUtils();
			httpHandlerPost2 = http1.send(HttpRequest.HttpMethod.POST,
					"http://api.example:52106/public/index.php/api/case/edit-case", params2,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							showLoadingDialog("正在提交");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// The loading dialog is dismissed only inside the login check, so it
							// stays up when that check fails.
							if (checkLoginStatus(HuizhenModifyPatientActivity.this, responseInfo.result)) {
								dismissLoadingDialog();
								try {
									JSONObject jsons = new JSONObject(responseInfo.result);
									String code = jsons.getString("code");
									String message = jsons.optString("message");
									// On success the temp file and remaining bitmaps are released
									// and RESULT_OK is returned to the caller before the screen
									// closes.
									if ("0".equals(code)) {
										delFile();
										toastShort("提交成功");
										setResult(Activity.RESULT_OK);
										finish();

									} else {
										LogUtils.e("message" + message);
										toastShort("提交失败");

									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							dismissLoadingDialog();
							LogUtils.e("msg" + msg);
							toastShort("提交失败");
						}
					});
		}

	}

	/**
	 * Deletes the shared upload file and recycles every bitmap still in photoBitmapList, without
	 * removing the entries. Bitmaps already removed by successful uploads are not reached here.
	 */
	public void delFile() {
		if (imageUpload != null && imageUpload.exists()) {
			imageUpload.delete();
		}
		Iterator<Entry<String, Bitmap>> iter = photoBitmapList.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Bitmap> entry = iter.next();
			Bitmap b = entry.getValue();
			if (b != null && !b.isRecycled()) {
				b.recycle();
			}
		}
	}

	/**
	 * Writes every queued bitmap into one new cache file in turn, so the file ends up holding the
	 * last one. It then asks the media scanner to pick up the camera folder.
	 */
	public void saveInPutImg() {
		imageUpload = new File(getExternalCacheDir().getAbsolutePath(),
				System.currentTimeMillis() + ".png");

		Iterator<Entry<String, Bitmap>> iter = photoBitmapList.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Bitmap> entry = iter.next();
			BitmapUtil.saveImageCacheData(entry.getValue(), imageUpload);
		}

		// Build.VERSION.SDK is the API level as a string. From level 19 a direct scan of the
		// folder path is used; older levels get the ACTION_MEDIA_MOUNTED broadcast for the whole
		// external storage root.
		if (Integer.parseInt(Build.VERSION.SDK) >= 19) {

			MediaScannerConnection.scanFile(HuizhenModifyPatientActivity.this,
					new String[] { FILE_PIC_SCREENSHOT.getPath() }, null, null);
		} else {// 启动系统媒体扫描
			HuizhenModifyPatientActivity.this.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
							+ Environment.getExternalStorageDirectory())));
		}
	}

	/**
	 * Only prepares the dialog; showing it is left to callers. The picture row uses
	 * photoSelectDialog instead.
	 */
	private void initDialog() {
		cameraDialog = new CameraDialog(this);
		cameraDialog.setTitle("提示");
		cameraDialog.setMessage("请选择");
		cameraDialog.setCancelBtnListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				cameraDialog.dismiss();
				// 从相册中选择
				Intent intent = new Intent(HuizhenModifyPatientActivity.this,
						PhotoAlbumActivity.class);
				startActivityForResult(intent, PHOTO_WITH_DATA);

			}
		});
		cameraDialog.setPositiveBtnListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				cameraDialog.dismiss();
				// 拍照获取图片
				selectCamera();
			}
		});
		Window window = cameraDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.bottom_dialog_style);

	}

	/**
	 * Does nothing unless external storage is mounted. Any exception while setting up the capture
	 * is swallowed, so the tap then has no visible effect.
	 */
	private void selectCamera() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡
			try {
				// The file name is the current time in milliseconds plus .png, for example
				// 1700000000000.png.
				slocalTempImageFileName = "";
				slocalTempImageFileName = String.valueOf(System
						.currentTimeMillis())
						+ ".png";
				File filePath = FILE_PIC_SCREENSHOT;
				if (!filePath.exists()) {
					filePath.mkdirs();
				}
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				File f = new File(filePath, slocalTempImageFileName);
				Uri u = Uri.fromFile(f);
				// Kept in a field because the camera writes to EXTRA_OUTPUT; onActivityResult
				// reads the photo back from this path rather than from the returned intent.
				imageUri = u;
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(intent, PHOTO_WITH_CAMERA);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 处理选择完图片后的操作
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with other request codes, and cancelled results, are ignored.
		switch (requestCode) {
		// 相册选择
		case PHOTO_WITH_DATA:
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				PhotoAibum aibum = (PhotoAibum) extras
						.getSerializable("aibum");
				// The picker returns its selection as a serialized album under the "aibum" key; a
				// missing one ends the handling.
				if (aibum == null) {
					return;
				}
				parsePhotoData(aibum);
			}
			break;
		case PHOTO_WITH_CAMERA: // 照相
			if (resultCode == RESULT_OK) {
				// Decodes the saved full-size file as RGB_565, which uses two bytes per pixel,
				// then rotates it by the EXIF angle read from the same file so it displays
				// upright.
				Bitmap cameraBitmap = BitmapUtils.getInstance()
						.decodeLocalFileToBitmapFine(imageUri.getPath(),
								Config.RGB_565);
				int degree = BitmapUtils.getInstance().readPictureDegree(
						imageUri.getPath());
				if (cameraBitmap == null) {
					toastShort("照片获取失败");
				} else {
					cameraBitmap = BitmapUtils.getInstance().rotaingImageView(
							degree, cameraBitmap);

					if (cameraBitmap != null) {
						final ImageView view = new ImageView(this);
						// The id comes from the current time cast to int and also serves as the
						// map key, which lets the delete handler find the bitmap from the view.
						view.setId((int) System.currentTimeMillis());
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								150, 150);
						view.setLayoutParams(params);
						view.setScaleType(ScaleType.FIT_XY);
						view.setPadding(5, 5, 5, 5);
						view.setImageBitmap(cameraBitmap);
						photo_view_layout.addView(view);
						// From here the bitmap counts as queued for upload on the next submit.
						photoBitmapList.put("" + view.getId(), cameraBitmap);

						view.setOnLongClickListener(new OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								// Confirming removes the view and its map entry and recycles the
								// bitmap, so it will not be uploaded. Returning true consumes the
								// long press, so no click follows it.
								dialogShowRemind("提示", "确定要删除此图片吗？", "取消", "确定",
										null, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												String tag = "" + v.getId();
												Bitmap bitmap = photoBitmapList
														.get(tag);
												photo_view_layout
														.removeView(v);
												photoBitmapList.remove(tag);
												if (bitmap != null) {
													bitmap.recycle();
												}
												dialog.dismiss();
											}
										});
								return true;
							}
						});
						final Bitmap finalCameraBitmap = cameraBitmap;
						view.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent tobigpic = new Intent(
										HuizhenModifyPatientActivity.this,
										ShowBigPic.class);

								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								// The preview is passed as JPEG bytes at quality 10 in an intent
								// extra, which keeps the payload small at the cost of detail.
								finalCameraBitmap.compress(
										Bitmap.CompressFormat.JPEG, 10, baos);
								byte[] bitmapByte = baos.toByteArray();
								tobigpic.putExtra("bitmap", bitmapByte);

								startActivity(tobigpic);
							}
						});

					}
				}
			}
			break;
		}
	}

	// 图片选取后缩放处理
	private void parsePhotoData(PhotoAibum aibum) {
		// Each selected item becomes a thumbnail view. Unselected items are skipped, as is any
		// item whose thumbnail cannot be loaded.
		if (aibum != null) {
			List<PhotoItem> list = aibum.getBitList();
			for (PhotoItem item : list) {
				if (item.isSelect()) {
					// Kind 1 is MediaStore's MINI_KIND thumbnail. That smaller bitmap, not the
					// full image, is what gets queued and uploaded.
					Bitmap map = MediaStore.Images.Thumbnails.getThumbnail(
							getContentResolver(), item.getPhotoID(), 1, null);
					// The full image path is resolved separately so the enlarged preview can open
					// the original file.
					final String path = BitmapUtil.getImage(contentResolver,
							item.getPhotoID());

					if (map != null) {
						final ImageView view = new ImageView(this);
						view.setId((int) System.currentTimeMillis());
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								150, 150);
						view.setLayoutParams(params);
						view.setScaleType(ScaleType.FIT_XY);
						view.setPadding(5, 5, 5, 5);
						view.setImageBitmap(map);
						photo_view_layout.addView(view);
						// Items selected in the same millisecond get the same id, and then the
						// same key, so a later one replaces the earlier bitmap in the map.
						photoBitmapList.put("" + view.getId(), map);

						view.setOnLongClickListener(new OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								dialogShowRemind("提示", "确定要删除此图片吗？", "取消", "确定",
										null, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												String tag = "" + v.getId();
												Bitmap bitmap = photoBitmapList
														.get(tag);
												photo_view_layout
														.removeView(v);
												photoBitmapList.remove(tag);
												if (bitmap != null) {
													bitmap.recycle();
												}
												dialog.dismiss();
											}
										});
								return true;
							}
						});

						view.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent tobigpic = new Intent(
										HuizhenModifyPatientActivity.this,
										ShowBigPic.class);
								// Unlike camera shots, album pictures are previewed by file path
								// rather than by bytes.
								tobigpic.putExtra("path", path);
								startActivity(tobigpic);
							}
						});

					}

				}

			}
		}
	}

	/**
	 * Attaches the delete-on-long-press handler to every child of the photo row, casting each one
	 * to ImageView.
	 */
	public void initPhotoAddView() {
		for (int i = 0; i < photo_view_layout.getChildCount(); i++) {
			ImageView imgView = (ImageView) photo_view_layout.getChildAt(i);
			imgView.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					dialogShowRemind("提示", "确定要删除此图片吗？", "取消", "确定", null,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									String tag = "" + v.getId();
									Bitmap bitmap = photoBitmapList
											.get(tag);
									photo_view_layout.removeView(v);
									photoBitmapList.remove(tag);
									if (bitmap != null) {
										bitmap.recycle();
									}
									dialog.dismiss();
								}
							});
					// Returning false leaves the long press unconsumed, so a click may also be
					// delivered after it.
					return false;
				}
			});
		}
	}

	/**
	 * Fetches the case by id. A null case_id is sent as an empty value, and the second format
	 * argument has no placeholder in the pattern.
	 */
	public void getBingLiDetail() {

		String url = "http://api.example:52106/public/index.php/api/case/case-info?case_id={0}";
		try {
			url = MessageFormat.format(url,
					URLEncoder.encode((case_id == null ? "" : case_id), "UTF-8"),
					"");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Uses a 20-second timeout and a cache expiry of zero, so each visit asks the server
		// again.
		HttpUtils http = new HttpUtils(20 * 1000);
		http.configDefaultHttpCacheExpiry(0);
		// Adds the version and session parameters after formatting, so the case_id placeholder is
		// already filled.
		url = CommonUtil.getInstance().addUrlVersionSessionKey(this, url);

		httpHandler = http.send(HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dismissLoadingLayout();
					}

					@Override
					public void onStart() {
						showLoadingLayout();
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Only the first parsed model is used. With an empty or null list the form
						// stays blank, and submitAsync will refuse to send.
						if (checkLoginStatus(
								HuizhenModifyPatientActivity.this, arg0.result)) {
							dismissLoadingLayout();
							ArrayList<BingLiModel> templist = AnalysisJsonUtil
									.getInstance().getBingLiDetail(arg0.result);

							if (templist != null && templist.size() != 0) {
								bingLiModel = templist.get(0);
								initView();
								initPicLayout();
							}
						}

					}
				});

	}

	/**
	 * Fills the description field with the stored case text, which the user then edits.
	 */
	private void initView() {
		et_yijian.setText(bingLiModel.case_content);
	}

	/**
	 * Shows each existing server picture as a view and adds its URL to case_pics, so saving keeps
	 * it unless the user deletes it. These pictures are loaded by URL and never enter
	 * photoBitmapList.
	 */
	public void initPicLayout() {
		if (bingLiModel.case_pics == null
				|| "".equals(bingLiModel.case_pics)) {
		} else {
			// A value without a pipe is treated as one whole URL and handled in the else branch.
			if (bingLiModel.case_pics.contains("|")) {
				// For example, "a|b" splits into ["a","b"]. Empty segments, such as the one a
				// leading pipe produces, are skipped below.
				images = bingLiModel.case_pics.split("\\|");
				LogUtils.e("images" + images.length);
				for (int i = 0; i < images.length; i++) {
					if (images[i] == null || "".equals(images[i])) {
					} else {
						final ImageView view = new ImageView(this);
						view.setId((int) System.currentTimeMillis());
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								150, 150);
						view.setLayoutParams(params);
						view.setScaleType(ScaleType.FIT_XY);
						view.setPadding(5, 5, 5, 5);
						LogUtils.e("images" + images[i]);
						// Appends rather than assigns, so anything already in case_pics is kept;
						// "a|b" yields "a|b|" when starting empty.
						case_pics += images[i] + "|";
						final String s = images[i];
						bitmapUtils.display(view, images[i]);
						view.setOnLongClickListener(new OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								dialogShowRemind("提示", "确定要删除此图片吗？", "取消",
										"确定", null, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												photo_view_layout
														.removeView(v);
												// Deleting an existing picture removes every
												// occurrence of its URL followed by a pipe from
												// case_pics, so it is left out of the saved list.
												case_pics = case_pics
														.replace(s + "|", "");
												dialog.dismiss();
											}
										});
								return true;
							}
						});

						view.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent tobigpic = new Intent(
										HuizhenModifyPatientActivity.this,
										ShowBigPic.class);
								tobigpic.putExtra("imageUrl", s);
								startActivity(tobigpic);
							}
						});

						photo_view_layout.addView(view);

					}
				}

			} else {
				final ImageView view = new ImageView(this);
				view.setId((int) System.currentTimeMillis());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						150, 150);
				view.setLayoutParams(params);
				view.setScaleType(ScaleType.FIT_XY);
				view.setPadding(5, 5, 5, 5);
				// For a single picture case_pics is assigned, not appended, giving for example
				// "a|".
				case_pics = bingLiModel.case_pics + "|";
				bitmapUtils.display(view, bingLiModel.case_pics);
				view.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						dialogShowRemind("提示", "确定要删除此图片吗？", "取消", "确定",
								null, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {

										photo_view_layout.removeView(v);
										// Removes the single stored URL and its pipe, which can
										// leave case_pics empty and make submitAsync ask for a
										// picture.
										case_pics = case_pics.replace(
												bingLiModel.case_pics + "|", "");
										dialog.dismiss();
									}
								});
						return true;
					}
				});

				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent tobigpic = new Intent(
								HuizhenModifyPatientActivity.this,
								ShowBigPic.class);
						// Existing pictures are previewed by URL, unlike local ones, which are
						// passed as bytes or as a file path.
						tobigpic.putExtra("imageUrl", bingLiModel.case_pics);
						startActivity(tobigpic);
					}
				});

				photo_view_layout.addView(view);
			}
		}

	}

}
