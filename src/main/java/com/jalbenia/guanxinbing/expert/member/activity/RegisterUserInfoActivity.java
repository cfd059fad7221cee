/*
 * Collects a doctor's registration details and submits them to the server: hospital, name,
 * department, job title, department phone, an avatar and up to five certificate photos. Department
 * and job title choices are fetched at start and delivered through uploadhandler. The same handler
 * applies the chosen hospital and shows and uploads a new avatar. Picker and camera results arrive
 * in onActivityResult, dispatched by request code, and certificate bitmaps are kept in
 * photoBitmapList keyed by their thumbnail view's id. On save, commit validates the fields, then
 * loopFirst and submitPicGo upload the certificates one at a time, joining the returned URLs with
 * "|", and the last success sends the info form.
 */
package com.jalbenia.guanxinbing.expert.member.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbenia.android.common.util.BitmapUtils;
import com.jalbenia.guanxinbing.common.photo.PhotoAibum;
import com.jalbenia.guanxinbing.common.photo.PhotoAlbumActivity;
import com.jalbenia.guanxinbing.common.photo.PhotoItem;
import com.jalbenia.guanxinbing.common.util.BitmapUtil;
import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.activity.ShowBigPic;
import com.jalbenia.guanxinbing.expert.member.bean.HospitalBean;
import com.jalbenia.guanxinbing.expert.member.bean.MyInfoBean;
import com.jalbenia.guanxinbing.expert.view.CommonDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUserInfoActivity extends BaseActivity implements OnClickListener {

	@ViewInject(R.id.register_myname)
	private EditText register_user_name;// 姓名
	@ViewInject(R.id.register_hos_name)
	private TextView register_hos_name; // 医院名称
	@ViewInject(R.id.register_department)
	private TextView register_department; // 科室名称
	@ViewInject(R.id.register_job_title)
	private TextView register_job_title; // 职称
	@ViewInject(R.id.register_dept_phone)
	private EditText register_dept_phone; // 科室电话
	@ViewInject(R.id.register_user_info)
	private ImageView register_user_info; // 用户头像
	@ViewInject(R.id.register_myavator)
	private ImageView iv_user_avator;
	public static final String IMAGE_PATH = "guanxinbing_expert";
	/**
	 * Certificate camera captures are written under FILE_PIC_SCREENSHOT, which resolves to
	 * guanxinbing_expert/images/screenshots on external storage.
	 */
	public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL, "images/screenshots");
	/**
	 * PHOTO_WITH_DATA and REQ_CAMERA add certificate photos, REQ_SELECT_AVATAR_PIC and
	 * REQ_SELECT_AVATAR_CAMERA set the avatar, and REQ_SELECT_HOSPITAL returns a hospital;
	 * onActivityResult branches on these values.
	 */
	private static final int PHOTO_WITH_DATA = 1005;
	private static final int REQ_SELECT_AVATAR_PIC = 1001; // 本地图库
	private static final int REQ_SELECT_AVATAR_CAMERA = 1000; // 相机
	private static final int REQ_SELECT_HOSPITAL = 1009;
	private static final int REQ_CAMERA = 1004;
	private int pic_category;
	private String userName;// 用户名
	private String dept_phone;// 科室的电话
	private String department;// 科室名称
	private String job_title; // 职称
	private String hos_id = null; // 医院ID
	private String hos_name;// 医院名称
	private MyInfoBean myInfoBean;
	/**
	 * Cleared at the start of every commit and rebuilt by submitPic as each certificate upload
	 * succeeds.
	 */
	private String certificate_pic = ""; // 上传证书地址,多个用｜分开
	private String origin_certificate_pic = "";
	/**
	 * Holds the camera output name: milliseconds since the epoch followed by ".png".
	 */
	public static String slocalTempImageFileName = "";
	@ViewInject(R.id.btnAddRegistPicture)
	private ImageButton btn_addPicture;// 添加图片按钮
	@ViewInject(R.id.btn_registSave)
	private Button btn_save;
	@ViewInject(R.id.llPhotoView)
	private LinearLayout llPhotoView; // 相册
	// 图片地址
	String[] images = new String[] {};
	String[] mimages = new String[] {};
	/**
	 * Stays null until the list request answers, and while null a click on the row sends the
	 * request again instead of opening a picker.
	 */
	String[] departmentArray = null; // 科室数组
	String[] titleJobArray = null; // 职称列表
	String picturePath;
	String mmimage = null;
	private String avatar = "";
	PopupWindow commentpop;
	/**
	 * isUpLoading is true while one certificate request is in flight, which makes submitPicGo
	 * stop; iterAll is the cursor over photoBitmapList that the upload chain resumes from.
	 */
	private Boolean aBoolean = false;
	private File imageUpload = null;
	private boolean isUpLoading = false;
	private Iterator iterAll = null;
	/**
	 * Keys are the decimal string of the thumbnail ImageView's id, so click and long-click
	 * handlers find their bitmap with "" + v.getId().
	 */
	HashMap<String, Bitmap> photoBitmapList = new HashMap<String, Bitmap>();
	HashMap<String, String> photoUrlList = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_info_layout);
		// Injection must run before init and the listener calls below, because the @ViewInject
		// fields are null until then.
		ViewUtils.inject(this);

		init();

		register_user_info.setOnClickListener(this);
		btn_addPicture.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		
		// Right-hand title action that opens the login screen with isOpenBack set to true.
		initRightWordView("登录", new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(RegisterUserInfoActivity.this, UserLoginActivity.class);
				intent.putExtra("isOpenBack", true);
				startActivity(intent);
			}
		});

	}

	@OnClick(R.id.register_hos_name)
	public void selectHospital(final View v) {
		Intent intent = new Intent(RegisterUserInfoActivity.this, SelectHospitalActivity.class);
		startActivityForResult(intent, REQ_SELECT_HOSPITAL);
	}

	/**
	 * Opens a picker over departmentArray; a click made before the list has arrived only triggers
	 * a fetch, and the user must click again once it loads.
	 */
	@OnClick(R.id.register_department)
	public void basisJobTitleOnclick(final View v) {
		if (departmentArray == null) {
			queryDepartmentList();
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(RegisterUserInfoActivity.this);
		builder.setTitle("请选择部门");
		ArrayAdapter<String> hospitalAdapter = new ArrayAdapter<String>(this, R.layout.common_spinner_item_layout,
				departmentArray);
		builder.setAdapter(hospitalAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The chosen text is what commit later reads as the department.
				register_department.setText(departmentArray[which]);
			}
		});

		AlertDialog dialog2 = builder.create();
		dialog2.show();

	}

	/**
	 * Same as the department picker, but over titleJobArray and writing into the job title row.
	 */
	@OnClick(R.id.register_job_title)
	public void basisDepartmentOnclick(final View v) {
		if (titleJobArray == null) {
			queryTitleJobList();
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(RegisterUserInfoActivity.this);
		builder.setTitle("请选择职称");
		ArrayAdapter<String> hospitalAdapter = new ArrayAdapter<String>(this, R.layout.common_spinner_item_layout,
				titleJobArray);
		builder.setAdapter(hospitalAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				register_job_title.setText(titleJobArray[which]);
			}
		});

		AlertDialog dialog2 = builder.create();
		dialog2.show();

	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void init() {
		setTitle(R.string.regist_info);
		queryDepartmentList();
		queryTitleJobList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_user_info:
			initImagepop(iv_user_avator);
			break;
		case R.id.btnAddRegistPicture:
			// Caps certificates at five: with five bitmaps stored, 5 > 4 blocks the dialog, while
			// with four a fifth can still be added.
			if (photoBitmapList.size() > 4) {
				toastShort("最多只能上传五张证书");
			} else {
				addPicture();
			}
			break;
		case R.id.btn_registSave:
			commit();
			break;
		default:
			break;
		}

	}

	/**
	 * Reads every field, then checks them in a fixed order and toasts the first one that fails;
	 * only when all pass does the certificate upload chain start.
	 */
	private void commit() {
		hos_name = register_hos_name.getText().toString().trim();
		userName = register_user_name.getText().toString().trim();
		dept_phone = register_dept_phone.getText().toString().trim();
		department = register_department.getText().toString().trim();
		job_title = register_job_title.getText().toString().trim();
		LogUtils.i(hos_name);
		// Cleared before the checks so a repeated save rebuilds the URL list from scratch. As a
		// result, the certificate branch below is reached only when photoBitmapList has entries.
		certificate_pic = "";
		// Rejects the placeholder text the row shows before a hospital is picked, as well as blank
		// input.
		if (hos_name.equals("请选择") || TextUtils.isEmpty(hos_name.trim()) || hos_name == null) {
			toastShort("请选择您所在的医院！");
		} else if (userName.equals("") || TextUtils.isEmpty(userName.trim()) || userName == null) {
			toastShort("请选择您的真实姓名！");
		} else if (avatar == null || avatar.equals("")) {
			toastShort("请先上传头像");
		} else if (department.equals("") || TextUtils.isEmpty(department.trim()) || department == null) {
			toastShort("请填写您的科室名称！");
		} else if (job_title.equals("") || TextUtils.isEmpty(job_title.trim()) || job_title == null) {
			toastShort("请填写您的职称！");
		} else if (dept_phone.equals("") || TextUtils.isEmpty(dept_phone.trim()) || dept_phone == null) {
			toastShort("请填写您的科室电话！");
		} else if ((photoBitmapList != null && !photoBitmapList.isEmpty())
				|| (certificate_pic != null && !"".equals(certificate_pic) && certificate_pic.length() != 0)) {
			if (photoBitmapList.size() > 5) {
				toastShort("最多只能上传五张证书");
			} else {
				// Hands off to the sequential uploader; the form itself is sent from submitPic
				// after the last certificate succeeds.
				loopFirst();
			}
		} else {
			toastShort("请至少选择一张证书上传");
		}
	}

	/**
	 * Bottom dialog for adding a certificate: the camera row calls selectCamera, which returns
	 * with REQ_CAMERA, and the album row opens the album with photoSelectNum 1, which returns with
	 * PHOTO_WITH_DATA.
	 */
	private void addPicture() {

		final CommonDialog	dlg = new CommonDialog(this);
		dlg.show();
		Window window = dlg.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.bottom_dialog_style); // 添加动画
		// A ColorDrawable of 0 is fully transparent, so only the dialog layout's own background
		// shows.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setContentView(R.layout.photo_select_dialog);   //设置显示的XMl
		RelativeLayout rl_camera = (RelativeLayout) window.findViewById(R.id.rl_camera);
		RelativeLayout rl_photo = (RelativeLayout) window.findViewById(R.id.rl_phone);
		Button btn_no = (Button) window.findViewById(R.id.btn_no);
		rl_camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selectCamera();
				dlg.dismiss();
			}
		});

		rl_photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(RegisterUserInfoActivity.this, PhotoAlbumActivity.class);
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

	private void selectCamera() {
		// 判断是否有SdCard
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				slocalTempImageFileName = "";
				slocalTempImageFileName = String.valueOf((new Date()).getTime()) + ".png";
				File filePath = FILE_PIC_SCREENSHOT;
				if (!filePath.exists()) {
					filePath.mkdirs();
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File f = new File(filePath, slocalTempImageFileName);
				// imageUri is kept because EXTRA_OUTPUT makes the camera write the full image to
				// that file, and onActivityResult decodes it from this path.
				imageUri = Uri.fromFile(f);
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent, REQ_CAMERA);
			} catch (Exception e) {
				e.printStackTrace();
				toastShort("无法打开相机");
			}
		}
	}

	// 照相
	private void selectCamera1() {
		// 判断是否有SdCard
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				slocalTempImageFileName = "";
				slocalTempImageFileName = String.valueOf((new Date()).getTime()) + ".png";
				File filePath = FILE_PIC_SCREENSHOT;
				if (!filePath.exists()) {
					filePath.mkdirs();
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File f = new File(filePath, slocalTempImageFileName);
				imageUri = Uri.fromFile(f);
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				// Differs from selectCamera only in this request code, which routes the capture to
				// the avatar branch of onActivityResult.
				startActivityForResult(intent, REQ_SELECT_AVATAR_CAMERA);
			} catch (Exception e) {
				e.printStackTrace();
				toastShort("无法打开相机");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers may return null data, so the early return keeps every branch below
		// from reading it.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == PHOTO_WITH_DATA) { //选择照片上传
			Bundle bundle = data.getExtras();
			PhotoAibum aibum = (PhotoAibum) bundle.getSerializable("aibum");
			parsePhotoData(aibum);
		} else if (requestCode == REQ_CAMERA) {

			// Decodes the captured file as RGB_565, at 2 bytes per pixel, and reads its
			// orientation so the bitmap can be rotated upright before display.
			Bitmap cameraBitmap = BitmapUtils.getInstance().decodeLocalFileToBitmapFine(imageUri.getPath(), Bitmap.Config.RGB_565);
			int degree = BitmapUtils.getInstance().readPictureDegree(imageUri.getPath());
			if (cameraBitmap == null) {
				// A failed decode closes the whole registration screen, not just the camera flow.
				finish();// 拍照失败
			} else {
				cameraBitmap = BitmapUtils.getInstance().rotaingImageView(degree, cameraBitmap);
				if (cameraBitmap != null) {
					ImageView view = new ImageView(this);
					// The id comes from the current time in milliseconds cast to int, and it
					// doubles as the photoBitmapList key.
					view.setId((int) System.currentTimeMillis());
					// Thumbnails are 155 by 155 pixels with 5 pixels of padding, and FIT_XY
					// stretches the bitmap to fill them.
					LayoutParams params = new LayoutParams(155, 155);
					view.setLayoutParams(params);
					view.setScaleType(ScaleType.FIT_XY);
					view.setPadding(5, 5, 5, 5);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
					view.setImageBitmap(cameraBitmap);
					llPhotoView.addView(view);

					photoBitmapList.put("" + view.getId(), cameraBitmap);
					view.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// After confirmation, removes the view and its map entry and recycles
							// the bitmap; returning true consumes the long press so the click
							// listener does not also fire.
							dialogShowRemind("提示", "确定要删除此图片吗？", "取消", "确定", null, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									String tag = "" + v.getId();
									Bitmap bitmap = photoBitmapList.get(tag);
									llPhotoView.removeView(v);
									LogUtils.e("tag:" + tag);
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

					// A final copy is needed for the listener. ShowBigPic receives the image as
					// JPEG bytes at quality 10 under the "bitmap" extra.
					final Bitmap finalCameraBitmap = cameraBitmap;
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent tobigpic = new Intent(RegisterUserInfoActivity.this, ShowBigPic.class);
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							finalCameraBitmap.compress(CompressFormat.JPEG, 10, baos);
							byte[] bitmapByte = baos.toByteArray();
							tobigpic.putExtra("bitmap", bitmapByte);
							startActivity(tobigpic);
						}
					});
				}
			}
		} else if (requestCode == REQ_SELECT_AVATAR_PIC) {// 选择头像从相册
			Bundle bundle = data.getExtras();
			PhotoAibum aibum = (PhotoAibum) bundle.getSerializable("aibum");
			if (aibum != null) {
				// Each selected album item with a loadable thumbnail is saved to a cache file and
				// triggers its own message 1, which shows it as the avatar and uploads it.
				for (PhotoItem item : aibum.getBitList()) {
					if (item.isSelect()) {
						bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), item.getPhotoID(), Images.Thumbnails.MINI_KIND, null);
						if (bitmap == null) {
							continue;
						}
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
						// 设置压缩文件到FILE中
						imgfileupload = new File(getExternalCacheDir().getAbsolutePath(), System.currentTimeMillis() + ".png");

						LogUtils.e("bitmap.toString()" + bitmap.toString());
						// The file is first written by saveImageCacheData and then overwritten
						// below with a quality-80 JPEG, because FileOutputStream without append
						// truncates.
						BitmapUtil.saveImageCacheData(bitmap, imgfileupload);
						try {
							BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imgfileupload));
							bitmap.compress(CompressFormat.JPEG, 80, bos);
							bos.flush();
							bos.close();
							// 交给handler显示并上传头像
							uploadhandler.sendEmptyMessage(1);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} else if (requestCode == REQ_SELECT_AVATAR_CAMERA) {
			// The avatar camera path saves a quality-30 JPEG into the cache directory and then
			// uses the same message 1 as the album path.
			bitmap = BitmapUtils.getInstance().decodeLocalFileToBitmapFine(imageUri.getPath(),
					Config.RGB_565);
			int degree = BitmapUtils.getInstance().readPictureDegree(imageUri.getPath());
			if (bitmap == null) {
				finish();// 拍照失败
			} else {
				bitmap = BitmapUtils.getInstance().rotaingImageView(degree, bitmap);
				imgfileupload = new File(getExternalCacheDir().getAbsolutePath(), System.currentTimeMillis() + ".png");
				try {
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imgfileupload));
					bitmap.compress(CompressFormat.JPEG, 30, bos);
					bos.flush();
					bos.close();
					uploadhandler.sendEmptyMessage(1);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == REQ_SELECT_HOSPITAL) {
			// The hospital is passed to the handler as message 2 from a short-lived thread; the
			// handler applies it on the thread that created it.
			final HospitalBean hospital = (HospitalBean) data.getExtras().get("hospital");
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message message = new Message();
					message.obj = hospital;
					message.what = 2;
					uploadhandler.sendMessage(message);
				}
			}).start();
		}
	}

	/**
	 * 解析客户相册交互
	 * 
	 * @param aibum
	 */
	private void parsePhotoData(PhotoAibum aibum) {
		// A null album is ignored; each selected item whose MINI_KIND thumbnail loads gets a
		// clickable thumbnail that is also stored in photoBitmapList.
		if (aibum != null) {
			List<PhotoItem> list = aibum.getBitList();

			for (PhotoItem item : list) {
				if (item.isSelect()) {
					Bitmap map = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), item.getPhotoID(),
							Images.Thumbnails.MINI_KIND, null);
					if (map != null) {
						ImageView view = new ImageView(this);
						view.setId((int) System.currentTimeMillis());
						LayoutParams params = new LayoutParams(155, 155);
						view.setLayoutParams(params);
						view.setScaleType(ScaleType.FIT_XY);
						view.setPadding(5, 5, 5, 5);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						map.compress(Bitmap.CompressFormat.JPEG, 30, baos);
						view.setImageBitmap(map);
						llPhotoView.addView(view);
						photoBitmapList.put("" + view.getId(), map);
						view.setOnLongClickListener(new OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								dialogShowRemind("提示", "确定要删除此图片吗？", "取消", "确定", null, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										String tag = "" + v.getId();
										Bitmap bitmap = photoBitmapList.get(tag);
										llPhotoView.removeView(v);
										LogUtils.e("tag:" + tag);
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
								Intent tobigpic = new Intent(RegisterUserInfoActivity.this, ShowBigPic.class);
								String tag = "" + v.getId();
								// The bitmap is looked up by tag at click time rather than
								// captured, so the view and its map entry stay tied through the id
								// key.
								Bitmap finalCameraBitmap = photoBitmapList.get(tag);
								LogUtils.e("tagtagtag" + tag);
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								finalCameraBitmap.compress(CompressFormat.JPEG, 10, baos);
								byte[] bitmapByte = baos.toByteArray();
								tobigpic.putExtra("bitmap", bitmapByte);
								startActivity(tobigpic);
							}
						});
					}
				}

			}

		}
	}

	/**
	 * Created during field initialisation, so it is bound to the main thread's looper. what=1
	 * shows and uploads the avatar, 2 applies a hospital, 3 stores departments and 4 stores job
	 * titles.
	 */
	Handler uploadhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				pic_category = 1;
				// Hides the default avatar image and shows the new bitmap in the tappable avatar
				// view before the upload starts.
				iv_user_avator.setVisibility(View.INVISIBLE);
				register_user_info.setBackgroundResource(R.drawable.chat_head);
				register_user_info.setImageBitmap(bitmap);
				uploadAvator(imgfileupload);
			}
			if (msg.what == 2) {
				HospitalBean hospital = (HospitalBean) msg.obj;
				register_hos_name.setText(hospital.hos_name);
				hos_id = hospital.hos_id;
			}
			if (msg.what == 3) {
				departmentArray = (String[]) msg.obj;
				// An empty list leaves the row text unchanged; otherwise the first entry becomes
				// the default choice.
				if (departmentArray.length > 0) {
					register_department.setText(departmentArray[0]);
				}
			}
			if (msg.what == 4) {
				titleJobArray = (String[]) msg.obj;
				if (titleJobArray.length > 0) {
					register_job_title.setText(titleJobArray[0]);
				}
			}
		}
	};

	/**
	 * bitmap and imgfileupload are handed from onActivityResult to message 1 through these fields.
	 */
	Bitmap bitmap;
	private File imgfileupload = null;

	/**
	 * Uploads one avatar file as "pic" with the user id plus the common parameters. On a success
	 * response with code "0", it stores the returned URL in avatar, which commit requires and
	 * uploadJibenInfo sends as doc_pic.
	 */
	public void uploadAvator(File pic) {
		String url = "http://app.service.example:52106/public/index.php/api/common/upload-one-pic";
		HttpUtils http = new HttpUtils(200000);
		RequestParams params = new RequestParams("UTF-8");
		LogUtils.i(uid);
		params.addBodyParameter("user_id", uid);
		
		params.addBodyParameter("pic", pic);
		LogUtils.e("pic+" + pic.length());
		CommonUtil.getInstance().addCommonBodyParameter(this, params);
		http.configDefaultHttpCacheExpiry(0);
		uploadAvatorHttpHandler = httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dismissLoadingDialog();
				showNetOrSystemToast();
			}

			@Override
			public void onStart() {
				showLoadingDialog("正在提交");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// The JSON is read only when checkLoginStatus accepts the response; otherwise none
				// of the code below runs.
				if (checkLoginStatus(RegisterUserInfoActivity.this, arg0.result)) {
					dismissLoadingDialog();
					try {
						JSONObject jsons = new JSONObject(arg0.result);
						String code = jsons.getString("code");
						if ("0".equals(code)) {
							String pic_url = jsons.getJSONObject("data").getString("pic_url");
							avatar = pic_url;
							toastShort("上传成功");
							aBoolean = true;
						} else {
							toastShort("提交失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 弹框
	 * 
	 * @param view
	 */
	public void initImagepop(View view) {
		// Same bottom dialog as addPicture, but both choices use the avatar request codes so the
		// result replaces the avatar instead of adding a certificate.
		final CommonDialog	dlg = new CommonDialog(this);
		dlg.show();
		Window window = dlg.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.bottom_dialog_style); // 添加动画
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setContentView(R.layout.photo_select_dialog);
		RelativeLayout tv1 = (RelativeLayout) window.findViewById(R.id.rl_camera);
		RelativeLayout tv2 = (RelativeLayout) window.findViewById(R.id.rl_phone);
		Button bt = (Button) window.findViewById(R.id.btn_no);
		tv1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectCamera1();
				dlg.dismiss();
			}
		});
		tv2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterUserInfoActivity.this, PhotoAlbumActivity.class);
				intent.putExtra("photoSelectNum",1);
				startActivityForResult(intent, REQ_SELECT_AVATAR_PIC);
				dlg.dismiss();
			}
		});
		bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	/**
	 * Sends the form, taking the text fields from the parameters and hos_id, avatar and
	 * certificate_pic from the fields. On code "0" it moves to CheckUserInfoActivity and closes
	 * this screen; any other code keeps the user here with no message.
	 */
	public void uploadJibenInfo(String hos_name, String department, String dept_phone, String userName,
			String job_title) {
		String url = "http://app.service.example:52106/public/index.php/api/user/submit-doc-info";
		HttpUtils http = new HttpUtils(200000);
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("doc_id", uid);
		params.addBodyParameter("doc_pic", avatar);
		params.addBodyParameter("hos_id", hos_id);
		params.addBodyParameter("department", department);
		params.addBodyParameter("dept_phone", dept_phone);
		params.addBodyParameter("true_name", userName);
		params.addBodyParameter("job_title", job_title);
		// certificate_pic is the "|"-joined list built by submitPic, for example "a" after one
		// upload and "a|b" after two.
		params.addBodyParameter("certificate_pic", certificate_pic);
		params.addBodyParameter("op_type", "1");
		CommonUtil.getInstance().addCommonBodyParameter(this, params);
		LogUtils.d("到底少哪？" + avatar + "," + department + "," + hos_id + "," + dept_phone + "," + userName + ","
				+ job_title + "," + certificate_pic + "," + uid);
		http.configDefaultHttpCacheExpiry(0);
		uploadJibenInfoHttpHandler = httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dismissLoadingDialog();
				showNetOrSystemToast();
			}

			@Override
			public void onStart() {
				showLoadingDialog("正在提交");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissLoadingDialog();
				if (responseInfo.result != null) {
					try {
						JSONObject jsons = new JSONObject(responseInfo.result);
						String code = jsons.getString("code");
						if ("0".equals(code)) {
							Intent intent = new Intent(RegisterUserInfoActivity.this, CheckUserInfoActivity.class);
							startActivity(intent);
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * One temporary file is reused for every certificate, and each upload overwrites it before
	 * sending. Upload order follows HashMap iteration, not the order in which photos were added.
	 */
	private void loopFirst() {
		imageUpload = new File(getExternalCacheDir().getAbsolutePath(), System.currentTimeMillis() + ".png");
		iterAll = photoBitmapList.entrySet().iterator();
		submitPicGo();

	}

	/**
	 * 提交图片
	 */
	private void submitPicGo() {
		// Each call starts at most one upload: submitPic sets isUpLoading, so the next pass
		// breaks, and the chain resumes from the success callback.
		while (iterAll.hasNext()) {
			if (!isUpLoading) {
				LogUtils.e("photo----" + imageUpload.toString());
				Entry entry = (Entry) iterAll.next();
				// The bitmap is written to the shared file before submitPic builds the request
				// that reads it.
				BitmapUtil.saveImageCacheData((Bitmap) entry.getValue(), imageUpload);
				submitPic();
			} else {
				break;
			}
		}
	}

	/**
	 * 提交单张图片，地址以｜拼接到证书地址中
	 */
	public void submitPic() {
		// Set before sending so submitPicGo's loop exits instead of overwriting the file
		// mid-upload.
		isUpLoading = true;
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", uid);
		params.addBodyParameter("pic", imageUpload);
		CommonUtil.getInstance().addCommonBodyParameter(this, params);
		loopFirstHttpHandler = httpUtils.send(HttpMethod.POST,
				"http://app.service.example:52106/public/index.php/api/common/upload-one-pic", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						isUpLoading = true;
						showLoadingDialog(R.string.committing);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsons = new JSONObject(responseInfo.result);
							String code = jsons.getString("code");
							if ("0".equals(code)) {
								String pic_url = jsons.getJSONObject("data").getString("pic_url");
								if ("".equals(certificate_pic)) {
									certificate_pic = certificate_pic + pic_url;
								} else {
									certificate_pic = certificate_pic + "|" + pic_url;
								}
								// Once the final entry's URL is recorded the form is sent; the
								// submitPicGo call below then finds no entries left and returns.
								if (!iterAll.hasNext()) {
									uploadJibenInfo(hos_name, department, dept_phone, userName, job_title);
								}

							} else {
								toastShort("提交失败");
								// A failed response ends the chain and leaves the remaining
								// entries unsent; a new save calls loopFirst again, which takes a
								// fresh iterator after commit has cleared certificate_pic.
								isUpLoading = false;
								dismissLoadingDialog();
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							isUpLoading = false;
							dismissLoadingDialog();
							toastShort("提交失败");
							return;
						}
						// 继续上传下一张
						isUpLoading = false;
						submitPicGo();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						isUpLoading = false;
						dismissLoadingDialog();
						toastShort("提交失败");
					}
				});
	}

	// 科室列表
	private void queryDepartmentList() {
		// Fetches department names, with the version and session key appended to the URL, and
		// delivers them to the handler as message 3.
		String url = "http://app.service.example:52106/public/index.php/api/common/department-list";
		url = CommonUtil.getInstance().addUrlVersionSessionKey(this, url);
		LogUtils.d("queryAreaList：" + url);
		queryDepartmentListHttpHandler = httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);
				ArrayList<String> deparstNameList = jsonUtils.parseDepartmentResponse(responseInfo.result);
				// A null parse result gives a zero-length array that is not null, so later clicks
				// open an empty picker instead of fetching again.
				departmentArray = new String[deparstNameList == null ? 0 : deparstNameList.size()];
				if (deparstNameList != null && !deparstNameList.isEmpty()) {
					for (int i = 0; i < deparstNameList.size(); i++) {
						departmentArray[i] = deparstNameList.get(i);
					}
				}
				Message message = new Message();
				message.obj = departmentArray;
				message.what = 3;
				uploadhandler.sendMessage(message);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});

	}

	// 职称列表
	private void queryTitleJobList() {
		// Mirrors queryDepartmentList for job titles, delivering message 4; a failure likewise
		// leaves titleJobArray null so a later click retries.
		String url = "http://app.service.example:52106/public/index.php/api/common/job-title-list";
		url = CommonUtil.getInstance().addUrlVersionSessionKey(this, url);
		LogUtils.d("querytitleJobList：" + url);
		queryTitleJobListHttpHandler = httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);
				ArrayList<String> titleJobNameList = jsonUtils.parseTitleJobResponse(responseInfo.result);
				titleJobArray = new String[titleJobNameList == null ? 0 : titleJobNameList.size()];
				if (titleJobNameList != null && !titleJobNameList.isEmpty()) {
					for (int i = 0; i < titleJobNameList.size(); i++) {
						titleJobArray[i] = titleJobNameList.get(i);
					}
				}
				Message message = new Message();
				message.obj = titleJobArray;
				message.what = 4;
				uploadhandler.sendMessage(message);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});

	}

	/**
	 * Each request's handle is kept so onDestroy can cancel whatever is still running.
	 */
	private HttpHandler uploadJibenInfoHttpHandler, loopFirstHttpHandler, queryDepartmentListHttpHandler,
			queryTitleJobListHttpHandler, uploadAvatorHttpHandler;

	@Override
	protected void onDestroy() {
		// Cancels and clears all five handles, each only if it was set, so callbacks from requests
		// still in flight cannot reach this destroyed activity.
		super.onDestroy();
		if (uploadJibenInfoHttpHandler != null) {
			uploadJibenInfoHttpHandler.cancel();
			uploadJibenInfoHttpHandler = null;
		}
		if (loopFirstHttpHandler != null) {
			loopFirstHttpHandler.cancel();
			loopFirstHttpHandler = null;
		}
		if (queryDepartmentListHttpHandler != null) {
			queryDepartmentListHttpHandler.cancel();
			queryDepartmentListHttpHandler = null;
		}
		if (queryTitleJobListHttpHandler != null) {
			queryTitleJobListHttpHandler.cancel();
			queryTitleJobListHttpHandler = null;
		}
		if (uploadAvatorHttpHandler != null) {
			uploadAvatorHttpHandler.cancel();
			uploadAvatorHttpHandler = null;
		}
	}
}
