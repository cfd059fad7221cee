/*
 * Lets an expert write a consultation conclusion, attach a photo from the camera or the album, and
 * submit both. Picked images appear as thumbnails in photo_view_layout and are kept in
 * photoBitmapList, keyed by the string form of each thumbnail view's id; album picks also keep
 * their file path in imglist. Submitting first uploads the image through submitPicGo and
 * submitPic, which collect the returned URLs in casePics. Only after the last upload succeeds does
 * submitAsync post the text and URLs. Pending requests, the cached upload file and the bitmaps are
 * released in onDestroy.
 */
package com.jalbenia.guanxinbing.expert.huizhen.activity;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.jalbenia.guanxinbing.expert.activity.MainActivity;
import com.jalbenia.guanxinbing.expert.activity.ShowBigPic;
import com.jalbenia.guanxinbing.expert.util.SystemUtils;
import com.jalbenia.guanxinbing.expert.view.CameraDialog;
import com.jalbenia.guanxinbing.expert.view.CommonDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会诊 写意见
 */
@SuppressWarnings("deprecation")
public class HuiZhenWriteSuggActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hui_zhen_write_sugg);
		ViewUtils.inject(this);
		// Kept for parsePhotoData, which resolves an album item's file path through it.
		contentResolver = getContentResolver();
		// Reads order_id and consult_doc_id from the intent before any submit can use them.
		getIntentInfo();
		setTitle("我的会诊结果");
		initTitleBackView();
	}
	
	/** 意见 */
	@ViewInject(R.id.et_yijian)
	EditText et_yijian;
	
	/** 相片 的点击事件 */
	@ViewInject(R.id.rl_zhaopian)
	RelativeLayout rl_zhaopian;
	/** 存放照片 的容器 */
	@ViewInject(R.id.photo_view_layout)
	LinearLayout photo_view_layout;
	/** 签名 的点击事件 */
	@ViewInject(R.id.rl_qianming)
	RelativeLayout rl_qianming;
	/** 确认的按钮 */
	@ViewInject(R.id.btn_submit)
	Button btn_submit;
	
	CameraDialog cameraDialog = null;
	/**
	 * Uploaded picture URLs joined with "|"; loopFirst empties it at the start of each submit.
	 */
	private String casePics = "";
	/**
	 * The key is the thumbnail ImageView's id as a String, so a view's click handlers can look up
	 * their own bitmap.
	 */
	HashMap<String, Bitmap> photoBitmapList = new HashMap<String, Bitmap>();
	String consult_doc_id;
	String order_id;
	
	@Override
	protected void onDestroy() {
		// Stops an upload or conclusion request still running when the screen closes.
		if (httpHandler != null)
			httpHandler.cancel();
		if (httpHandlerPost != null)
			httpHandlerPost.cancel();
		// After a successful submit delFile has already run; the isRecycled check makes this
		// second pass harmless.
		delFile();
		super.onDestroy();
	}
	
	/** 选择照片 网络上传 */
	File imageUpload = null;
	HttpHandler httpHandler = null, httpHandlerPost = null;
	Bitmap cameraBitmap;
	/**
	 * Shared cursor over photoBitmapList; submitPicGo advances it, and the upload callbacks test
	 * hasNext to tell whether the current upload was the last.
	 */
	private Iterator iterAll = null;
	/** 是否正在上传 */
	boolean isUpLoading = false;
	
	@OnClick(R.id.rl_zhaopian)
	public void clickZhaoPian(View v) {
		// Only one picture is allowed here; a second tap shows a toast instead of the picker.
		if (photoBitmapList.size() >= 1) {
			toastShort("只能添加1张图片");
		} else {
			photoSelectDialog();
		}
	}
	
	@OnClick(R.id.btn_submit)
	public void clickSubmitButton(View button) {
		// The conclusion must contain something other than whitespace, since it is trimmed before
		// the emptiness check.
		if (et_yijian.getText().toString() == null
				|| TextUtils
						.isEmpty(et_yijian.getText().toString().trim())) {
			toastShort("请填写会诊结果");
			return;
		}
		// A photo is required; without one the conclusion is never sent.
		if (photoBitmapList != null && photoBitmapList.size() > 0) {
			loopFirst();
		} else {
			toastShort("请上传照片");
		}
	}
	
	/** 初始化迭代器 */
	private void loopFirst() {
		// Cleared so URLs from an earlier attempt are not sent again.
		casePics = "";
		imageUpload = new File(getExternalCacheDir().getAbsolutePath(),
				System.currentTimeMillis() + ".png");
		// Entries come in HashMap order, not in the order the pictures were added.
		iterAll = photoBitmapList.entrySet().iterator();
		submitPicGo();
	}
	
	/** 接收传过来的参数 */
	public void getIntentInfo() {
		try {
			Intent gintent = getIntent();
			consult_doc_id = gintent.getStringExtra("consult_doc_id");
			order_id = gintent.getStringExtra("order_id");
		} catch (Exception e) {}
	}
	
	/** 提交照片的迭代器 */
	private void submitPicGo() {
		// Uploads one entry at a time. The loop exits once onStart sets isUpLoading, and onSuccess
		// clears the flag and calls back in to take the next entry.
		while (iterAll.hasNext() && (!isUpLoading)) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, Bitmap> entry = (Map.Entry<String, Bitmap>) iterAll
					.next();
			BitmapUtil.saveImageCacheData(entry.getValue(), imageUpload);
			submitPic();
		}
	}
	
	/**
	 * 用于提交照片
	 * 
	 */
	public void submitPic() {
		// saveInPutImg assigns imageUpload a new timestamped file and writes the bitmaps into it,
		// so that file is what is sent as "pic". It returns false only when no photo is held.
		if (!saveInPutImg()) {
			toastShort("请上传照片");
			return;
		}
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", uid);
		params.addBodyParameter("pic", imageUpload);
		HttpUtils http = new HttpUtils();
		CommonUtil.getInstance().addCommonBodyParameter(this, params);
		httpHandler = http
				.send(HttpRequest.HttpMethod.POST,
						"http://server.example:52106/public/index.php/api/common/upload-one-pic",
						params, new RequestCallBack<String>() {
					
					@Override
					public void onStart() {
						showLoadingDialog("正在提交");
						// Set in onStart; this flag is what ends the while loop in submitPicGo.
						isUpLoading = true;
					}
					
					@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("提交图片：" + responseInfo.result);
				// 检验是否重复登录
				if (!checkLoginStatus(
						HuiZhenWriteSuggActivity.this,
								responseInfo.result)) {
					return;
				}
						try {
							JSONObject jsons = new JSONObject(
									responseInfo.result);
							String code = jsons.getString("code");
							// Only code "0" counts as success; the server returns the stored
							// address in data.pic_url.
							if ("0".equals(code)) {
								String pic_url = jsons
										.getJSONObject("data")
										.getString("pic_url");
								// 拼接上传的图片
								if (casePics != null
										&& !casePics
												.equals("")) {
									// Example: a first URL "a" gives casePics "a", and a second
									// URL "b" then gives "a|b".
									casePics = casePics
											+ "|"
											+ pic_url;
								} else {
									casePics = casePics
											+ pic_url;
								}
								// The conclusion is posted only when the entry just uploaded was
								// the last one. A failed last upload only closes the loading
								// dialog.
								if (!iterAll.hasNext())
									submitAsync();
							} else {
								toastShort("提交失败");
								if (!iterAll.hasNext())
									dismissLoadingDialog();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (!iterAll.hasNext())
								dismissLoadingDialog();
						}
						// The flag is cleared before calling submitPicGo so its while loop can
						// move on to the next entry.
						isUpLoading = false;
						submitPicGo();
					}
					
					@Override
					public void onFailure(HttpException error,
							String msg) {
						// No call to submitPicGo here, so the remaining entries wait until the
						// user submits again through loopFirst.
						dismissLoadingDialog();
						toastShort("提交失败");
						isUpLoading = false;
					}
				});
	}
	
	/**
	 * 签字+建议
	 * 
	 */
	public void submitAsync() {
		RequestParams params = new RequestParams();
		// The value sent as consult_doc_id is uid; the consult_doc_id field read from the intent
		// is not used in this request.
		params.addBodyParameter("consult_doc_id", uid);
		params.addBodyParameter("order_id", order_id);
		params.addBodyParameter("consult_conclusion", et_yijian
				.getText().toString());
		// This is the "|"-joined URL list built by the upload callbacks.
		params.addBodyParameter("consult_conclusion_pic",
				casePics);
		CommonUtil.getInstance()
				.addCommonBodyParameter(this, params);
		HttpUtils http = new HttpUtils();
		httpHandlerPost = http
				.send(HttpRequest.HttpMethod.POST,
						"http://server.example:52106/public/index.php/api/consult/add-conclusion", params,
						new RequestCallBack<String>() {
					
					@Override
					public void onStart() {
						showLoadingDialog("正在提交");
					}
					
					@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 检验是否重复登录
				if (!checkLoginStatus(
						HuiZhenWriteSuggActivity.this,
								responseInfo.result)) {
					return;
				}
						try {
							JSONObject jsons = new JSONObject(
									responseInfo.result);
							String code = jsons.getString("code");
							Log.i("sysout", responseInfo.result);
							if ("0".equals(code)) {
								// Deletes the cached file and recycles the thumbnails before
								// leaving this screen.
								delFile();
								toastShort("提交成功");
								// 跳转到主页面
								Intent tointent = new Intent(
										HuiZhenWriteSuggActivity.this,
										MainActivity.class);
								// CLEAR_TOP returns to an existing MainActivity and removes the
								// screens above it; subTabNum 0 is passed along to it.
								tointent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								tointent.putExtra("subTabNum", 0);
								startActivity(tointent);
								// Reports success to whichever screen started this one for a
								// result.
								setResult(RESULT_OK);
								finish();
							} else {
								toastShort("提交失败");
								dismissLoadingDialog();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							dismissLoadingDialog();
							toastShort("提交失败");
						}
					}
					
					@Override
					public void onFailure(HttpException error,
							String msg) {
						dismissLoadingDialog();
						toastShort("提交失败4");
						// Only the cached file is removed; the bitmaps stay so the user can submit
						// again.
						if (imageUpload != null && imageUpload.exists()) {
							imageUpload.delete();
						}
					}
				});
	}
	
	/** 退出AS 转到首页 */
	public void exitMain() {
		// 发广播至 首页AS销毁
		Intent intentF = new Intent();
		intentF.setAction(SystemUtils.getInstance()
				.FINISH_MAIN_ACTIVITY);
		sendBroadcast(intentF);
	}
	
	/** 转到首页 */
	public void goMain() {
		Intent intent = new Intent(
				HuiZhenWriteSuggActivity.this,
				MainActivity.class);
		startActivity(intent);
	}
	
	/** 删除缓存中的文件 */
	public void delFile() {
		// Removes the upload file, then recycles every held bitmap. The map entries are left in
		// place.
		if (imageUpload != null && imageUpload.exists()) {
			imageUpload.delete();
		}
		// 删除容器中的图片
		@SuppressWarnings("rawtypes")
		Iterator iter = photoBitmapList.entrySet().iterator();
		while (iter.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, Bitmap> entry = (Map.Entry<String, Bitmap>) iter
					.next();
			Bitmap b = entry.getValue();
			if (b != null && !b.isRecycled()) {
				b.recycle();
			}
		}
		// System.gc only asks the runtime to collect; it does not force it.
		System.gc();
	}
	
	/**
	 * 保存上传照片
	 * 
	 */
	public boolean saveInPutImg() {
		// 检验照片
		boolean b = true;
		// Each call picks a new timestamped name, so this replaces the file loopFirst created.
		imageUpload = new File(getExternalCacheDir().getAbsolutePath(),
				System.currentTimeMillis() + ".png");
		if (photoBitmapList != null && photoBitmapList.size() != 0) {
			// 遍历所有照片
			@SuppressWarnings("rawtypes")
			Iterator iter = photoBitmapList.entrySet().iterator();
			// Every bitmap is written to the same file. With the single photo that clickZhaoPian
			// allows, that file is that photo.
			while (iter.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, Bitmap> entry = (Map.Entry<String, Bitmap>) iter
						.next();
				BitmapUtil.saveImageCacheData(entry
						.getValue(), imageUpload);
			}
			// From KitKat on, apps may not send ACTION_MEDIA_MOUNTED, so newer devices scan
			// FILE_PIC_SCREENSHOT directly. Older devices instead broadcast a rescan of the whole
			// external storage.
			if (Integer
					.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.KITKAT) {
				MediaScannerConnection
						.scanFile(
								this,
								new String[] { FILE_PIC_SCREENSHOT.getPath() },
								null, null);
			} else {
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_MOUNTED,
						Uri.parse("file://"
								+ Environment
										.getExternalStorageDirectory())));
			}
		} else {
			b = false;
		}
		return b;
	}
	
	/** 用户选择相机或相册 */
	private void photoSelectDialog() {
		// The dialog is shown first; its window is then moved to the bottom and given the picker
		// layout.
		final CommonDialog dlg = new CommonDialog(
				HuiZhenWriteSuggActivity.this);
		dlg.show();
		Window window = dlg.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.bottom_dialog_style);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setContentView(R.layout.photo_select_dialog);
		
		RelativeLayout relativeLayoutCamera = (RelativeLayout) window
				.findViewById(R.id.rl_camera);
		RelativeLayout relativeLayoutPhone = (RelativeLayout) window
				.findViewById(R.id.rl_phone);
		Button cancel = (Button) window.findViewById(R.id.btn_no);
		relativeLayoutCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectCamera();
				dlg.dismiss();
			}
		});
		relativeLayoutPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						HuiZhenWriteSuggActivity.this,
						PhotoAlbumActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Asks the album screen for one photo; its result arrives in onActivityResult
				// under PHOTO_WITH_DATA.
				intent.putExtra("photoSelectNum", 1);
				startActivityForResult(intent, PHOTO_WITH_DATA);
				dlg.dismiss();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}
	
	// 选择相机
	private void selectCamera() {
		// Nothing happens when external storage is not mounted.
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			try {
				slocalTempImageFileName = "";
				slocalTempImageFileName = String
						.valueOf(System.currentTimeMillis())
						+ ".png";
				File filePath = FILE_PIC_SCREENSHOT;
				if (!filePath.exists()) {
					filePath.mkdirs();
				}
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				File f = new File(filePath, slocalTempImageFileName);
				// The camera writes the full image to this file Uri, which onActivityResult later
				// decodes from imageUri.getPath().
				imageUri = Uri.fromFile(f);
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent, CAMEREA);
			} catch (Exception e) {}
		}
	}
	
	/**
	 * These request codes tell the album result apart from the camera result in onActivityResult.
	 */
	private static final int PHOTO_WITH_DATA = 3022;
	private static final int CAMEREA = 3023;
	public static final String IMAGE_PATH = "guanxinbing_expert";
	public static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	public static final File FILE_LOCAL = new File(
			FILE_SDCARD, IMAGE_PATH);
	/**
	 * Camera shots are stored in external storage under guanxinbing_expert/images/screenshots; the
	 * path is built once, when the class loads.
	 */
	public static final File FILE_PIC_SCREENSHOT = new File(
			FILE_LOCAL, "images/screenshots");
	public static String slocalTempImageFileName = "";
	Bitmap map;
	private ContentResolver contentResolver;
	/**
	 * Paths of the album photos, in the same order as the album-tagged views in photo_view_layout;
	 * getPositipon maps a view to its index here.
	 */
	private ArrayList<String> imglist = new ArrayList<String>();
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Cancelled or failed results are ignored for both request codes.
		if (resultCode == RESULT_OK) {
			if (requestCode == PHOTO_WITH_DATA) {
				PhotoAibum aibum = (PhotoAibum) data
						.getExtras().getSerializable(
								"aibum");
				parsePhotoData(aibum);
			} else if (requestCode == CAMEREA) {
				// 相机拍照的图片
				cameraBitmap = BitmapUtils.getInstance()
						.decodeLocalFileToBitmapFine(
						imageUri.getPath(), Bitmap.Config.RGB_565);
				// 照片旋转角度
				int degree = BitmapUtils.getInstance()
						.readPictureDegree(
								imageUri.getPath());
				// The EXIF rotation read above is applied so the photo displays upright. If
				// decoding fails, nothing is added.
				if (cameraBitmap != null) {
					cameraBitmap = BitmapUtils.getInstance()
							.rotaingImageView(degree,
									cameraBitmap);
				} else
					return;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				cameraBitmap.compress(
						Bitmap.CompressFormat.PNG, 30,
						baos);
				if (cameraBitmap != null) {
					// 添加显示
					ImageView view = new ImageView(
							HuiZhenWriteSuggActivity.this);
					// The id is the current time cut to an int; its string form is the map key
					// that links this view to its bitmap. Camera views get no tag, so getPositipon
					// skips them and imglist holds no path for them.
					view.setId((int) System
							.currentTimeMillis());
					// Thumbnails are 150 by 150 pixels with a 5 pixel padding.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							150, 150);
					view.setLayoutParams(params);
					view.setScaleType(ImageView.ScaleType.FIT_XY);
					view.setPadding(5, 5, 5, 5);
					view.setImageBitmap(cameraBitmap);
					photo_view_layout.addView(view);
					photoBitmapList.put(view
							.getId() + "", cameraBitmap);
					// 照片的长按事件
					view.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(
								final View v) {
							// A long press asks for confirmation; "取消" only closes the dialog.
							dialogShowRemind(
									"提示",
									"确定要删除此图片吗？",
									"取消",
									"确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
										
									},
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Removes the view and its map entry, then recycles
											// the bitmap once the view no longer shows it.
											String tag = ""
													+ v.getId();
											Bitmap bitmap = photoBitmapList
													.get(tag);
											photo_view_layout
													.removeView(v);
											photoBitmapList
													.remove(tag);
											if (bitmap != null) {
												bitmap.recycle();
											}
											dialog.dismiss();
										}
										
									});
							return true;
						}
					});
					// 照片的点击事件
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent tobigpic = new Intent(
									HuiZhenWriteSuggActivity.this,
									ShowBigPic.class);
							// The bitmap is recompressed as JPEG at quality 10, so the bytes
							// passed in the extra stay small.
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							photoBitmapList
									.get(v.getId()
											+ "")
									.compress(
											Bitmap.CompressFormat.JPEG,
											10, baos);
							byte[] bitmapByte = baos
									.toByteArray();
							tobigpic.putExtra(
									"bitmap",
									bitmapByte);
							startActivity(tobigpic);
						}
					});
				}
			}
		}
	}
	
	private void parsePhotoData(PhotoAibum aibum) {
		// The nine-picture check is made once, before the loop, so every selected item of this
		// album result is added.
		if (aibum != null
				&& photoBitmapList.size() < 9) {
			List<PhotoItem> list = aibum.getBitList();
			for (PhotoItem item : list) {
				if (item.isSelect()) {
					// The MINI_KIND thumbnail is what is shown and later uploaded; the full file
					// path goes to imglist for the large view.
					map = MediaStore.Images.Thumbnails
							.getThumbnail(
									getContentResolver(),
									item.getPhotoID(),
									MediaStore.Images.Thumbnails.MINI_KIND,
									null);
					String path = BitmapUtil
							.getImage(contentResolver,
									item.getPhotoID());
					imglist.add(path);
					if (map != null) {
						// 添加显示
						ImageView view = new ImageView(
								HuiZhenWriteSuggActivity.this);
						view.setId((int) System
								.currentTimeMillis());
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								150, 150);
						view.setLayoutParams(params);
						view.setScaleType(ImageView.ScaleType.FIT_XY);
						view.setPadding(5, 5, 5, 5);
						// This tag marks album views so getPositipon can count only them.
						view.setTag("image_type_photo");
						view.setImageBitmap(map);
						photo_view_layout
								.addView(view);
						
						photoBitmapList
								.put(view
										.getId()
										+ "", map);
						// 照片的长按事件
						view.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(
									final View v) {
								dialogShowRemind(
										"提示",
										"确定要删除此图片吗？",
										"取消",
										"确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
											
										},
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												String tag = ""
														+ v.getId();
												// The index is looked up before removeView while v
												// is still a child. The int overload removes by
												// position, not by value.
												imglist.remove(getPositipon(v));
												Bitmap bitmap = photoBitmapList
														.get(tag);
												photo_view_layout
														.removeView(v);
												photoBitmapList
														.remove(tag);
												if (bitmap != null) {
													bitmap.recycle();
												}
												dialog.dismiss();
											}
											
										});
								return true;
							}
						});
						// 照片的点击事件
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(
									View v) {
								Intent intent = new Intent(
										HuiZhenWriteSuggActivity.this,
										ShowBigPic.class);
								// The large view opens the photo from its file path rather than
								// from the thumbnail.
								int position = getPositipon(v);
								intent.putExtra(
										"path",
										imglist.get(position));
								startActivity(intent);
							}
						});
					}
				}
			}
		}
	}
	
	/** 返回该照片在相册所选照片中的位置 */
	private int getPositipon(View v) {
		// Example: children [camera, album A, album B] with v = B. i=0 is skipped, i=1 raises
		// position to 1, and i=2 returns 1, which is B's index in imglist.
		int position = 0;
		// The bound uses the map size as the child count, since every view added to the layout has
		// one map entry.
		for (int i = 0; i < photoBitmapList.size(); i++) {
			View child = photo_view_layout
					.getChildAt(i);
			String tag = (String) child.getTag();
			if ("image_type_photo".equals(tag)) {
				if (v.getId() == child.getId()) {
					return position;
				} else {
					position++;
				}
			} else {
				continue;
			}
		}
		// When v is not found, this is the number of album views scanned.
		return position;
	}
}
