/*
 * Lets a doctor review and resubmit profile details: onCreate loads the saved profile by uid, and
 * initView fills the form and shows each certificate URL from the '|'-separated certificate_pic
 * string. Hospital, department and title pickers, and an avatar taken by camera or from the album,
 * feed shared fields; the avatar is uploaded at once and its URL is kept in avatar. New
 * certificate photos are kept in photoBitmapList, keyed by their view id. On save, commit
 * validates the form, then loopFirst, submitPicGo and submitPic upload the new photos one at a
 * time, appending each returned URL to certificate_pic, before uploadJibenInfo posts the whole
 * profile. Network callbacks reach the UI through uploadhandler (codes 1 to 4), and onDestroy
 * cancels pending requests.
 */
package com.jalbenia.guanxinbing.expert.member.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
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

import com.jalbenia.android.common.cache.CacheManager;
import com.jalbenia.android.common.util.BitmapUtils;
import com.jalbenia.guanxinbing.common.photo.PhotoAibum;
import com.jalbenia.guanxinbing.common.photo.PhotoAlbumActivity;
import com.jalbenia.guanxinbing.common.photo.PhotoItem;
import com.jalbenia.guanxinbing.common.util.BitmapUtil;
import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.activity.ShowBigPic;
import com.jalbenia.guanxinbing.expert.bean.Content;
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

import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交个人信息
 *
 */
public class ResubmitInfoActivity extends BaseActivity implements OnClickListener {

	/** 选择照片后的回调 */
	private static final int PHOTO_WITH_DATA = 1005;
	/**
	 * Request codes passed to startActivityForResult so onActivityResult can route each result:
	 * 1004 is a certificate photo from the camera, 1000 and 1001 are the avatar from the camera
	 * and the album, 1009 is the hospital picker, and 1005 above is a certificate from the album.
	 */
	private static final int REQ_CAMERA = 1004;
	private static final int REQ_SELECT_AVATAR_CAMERA = 1000;
	private static final int REQ_SELECT_AVATAR_PIC = 1001;
	private static final int REQ_SELECT_HOSPITAL = 1009;

	// ------------------------手机SD卡的路径---------------------------//
	public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();

	// ------------------------整个程序使用的文件夹路径---------------------------//
	public static final String IMAGE_PATH = "guanxinbing_expert";
	/**
	 * App folder on external storage; selectCamera and selectCamera1 put camera output under its
	 * images/screenshots subfolder.
	 */
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);

	// ------------------------App截屏图片路径---------------------------//
	/** App截屏图片缓存文件夹 */
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL, "images/screenshots");

	/** 照相图片路径 */
	public static String slocalTempImageFileName = "";

	/**
	 * These views are bound by ViewUtils.inject in onCreate and are null before that call.
	 */
	@ViewInject(R.id.llPhotoView)
	private LinearLayout llPhotoView;
	@ViewInject(R.id.btn_registSave)
	private Button btn_save;
	@ViewInject(R.id.btnAddRegistPicture)
	private ImageButton btn_addPicture;
	@ViewInject(R.id.register_myname)
	private EditText et_user_name;

	@ViewInject(R.id.register_myavator)
	private ImageView iv_user_avator;

	@ViewInject(R.id.register_hos_name)
	private TextView register_hos_name;

	@ViewInject(R.id.register_department)
	private TextView register_department;
	@ViewInject(R.id.register_job_title)
	private TextView register_job_title;
	@ViewInject(R.id.register_dept_phone)
	private EditText register_dept_phone;
	@ViewInject(R.id.refuse)
	private TextView refuse;
	PopupWindow commentpop;

	/**
	 * Latest avatar image from the camera or album; message 1 of uploadhandler displays it.
	 */
	Bitmap bitmap;
	String picturePath;
	CacheManager cacheManager;

	/**
	 * Hospital id sent on submit; it comes from the loaded profile or from the hospital picker via
	 * message 2.
	 */
	private String hos_id = "";
	/**
	 * Certificate URLs joined by '|', for example "a|bb|c": loaded from the profile, shortened by
	 * long-press deletes and extended by submitPic after each upload.
	 */
	private String certificate_pic = "";
	/**
	 * Snapshot of certificate_pic taken in loopFirst; every upload or submit failure restores it,
	 * so URLs appended during a failed attempt are not kept for the next attempt.
	 */
	private String origin_certificate_pic = "";
	String[] images = new String[] {};
	String[] mimages = new String[] {};
	String[] departmentArray = null;
	String[] titleJobArray = null;
	String mmimage = null;
	/**
	 * Server URL of the avatar; commit refuses to submit while it is empty.
	 */
	private String avatar = "";
	private Boolean aBoolean = false;
	private File imageUpload = null;
	private String hos_name;
	private String department;
	private String job_title;
	private String userName;
	private String dept_phone;
	/**
	 * True while a certificate upload is in flight; submitPicGo stops pulling entries while it is
	 * set, so only one upload runs at a time.
	 */
	private boolean isUpLoading = false;
	/**
	 * Iterator over photoBitmapList entries; loopFirst creates it and submitPicGo advances it once
	 * per finished upload.
	 */
	private Iterator iterAll = null;
	/**
	 * Certificate photos added in this session, keyed by the string form of their ImageView id, so
	 * delete and preview handlers can find the bitmap from the clicked view.
	 */
	HashMap<String, Bitmap> photoBitmapList = new HashMap<String, Bitmap>();
	HashMap<String, String> photoUrlList = new HashMap<String, String>();

	private int pic_category;

	private HttpHandler httpHandler;

	/**
	 * Request handles kept so onDestroy can cancel requests still running.
	 */
	private HttpHandler queryDepartmentListHttpHandler;

	private HttpHandler queryTitleJobListHttpHandler;

	private HttpHandler uploadAvatorHttpHandler;

	private HttpHandler uploadJibenInfoHttpHandler;

	private HttpHandler loopFirstHttpHandler;

	/**
	 * Null until getDocInfo succeeds; messages 3 and 4 check it so that the first list entry does
	 * not replace a department or title already stored in the profile.
	 */
	private MyInfoBean myInfoBean;
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views posted from
	 * background threads or callbacks.
	 */
	Handler uploadhandler = new Handler() {
		public void handleMessage(Message msg) {
			// Message 1 means an avatar was written to imgfileupload and bitmap holds it: show it
			// in register_user_info, hide the old avatar view, then start the upload.
			if (msg.what == 1) {
				pic_category = 1;
				iv_user_avator.setVisibility(View.INVISIBLE);
				register_user_info.setBackgroundResource(R.drawable.chat_head);
				register_user_info.setImageBitmap(bitmap);
				uploadAvator(imgfileupload);

			}
			// Message 2 carries the HospitalBean picked in SelectHospitalActivity.
			if (msg.what == 2) {
				HospitalBean hospital = (HospitalBean) msg.obj;
				register_hos_name.setText(hospital.hos_name);
				hos_id = hospital.hos_id;
				Log.i("sysout", "555555555");
			}
			if (msg.what == 3) {
				departmentArray = (String[]) msg.obj;
				// Defaults to the first entry only when the profile has no department; if the list
				// arrives first, initView later overwrites it with the profile value.
				if ((myInfoBean == null || TextUtils.isEmpty(myInfoBean.department)) && departmentArray.length > 0) {
					register_department.setText(departmentArray[0]);
				}
			}
			if (msg.what == 4) {
				titleJobArray = (String[]) msg.obj;
				// Same rule as message 3, for the job title list.
				if ((myInfoBean == null || TextUtils.isEmpty(myInfoBean.job_title)) && titleJobArray.length > 0) {
					register_job_title.setText(titleJobArray[0]);
				}
			}

		}

	};

	@ViewInject(R.id.register_user_info)
	private ImageView register_user_info;
	private File imgfileupload = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// inject must run before init, because init writes to the refuse view.
		setContentView(R.layout.resubmit_info_layout);
		ViewUtils.inject(this);
		init();
		register_user_info.setOnClickListener(this);
		btn_addPicture.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		// Right-hand title action opens the login screen with isOpenBack set to true.
		initRightWordView("登录", new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ResubmitInfoActivity.this, UserLoginActivity.class);
				intent.putExtra("isOpenBack", true);
				startActivity(intent);
			}
		});
		// The profile fetch runs last; its result fills the views through initView.
		getDocInfo(uid);
	}

	public void getDocInfo(String uid){

		// The form-encoded body entity is turned into a "key=value&..." string and appended after
		// '?', so the GET carries the same fields a POST body would.
		RequestParams params = new RequestParams();
		params.addBodyParameter("doc_id", uid);
		CommonUtil.getInstance().addCommonBodyParameter(ResubmitInfoActivity.this, params);
		String paramsURL = null;
		try {
			paramsURL = EntityUtils.toString(params.getEntity());
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String url = "http://app.example:52106/public/index.php/api/doctor/detail?"
				+ paramsURL;
		LogUtils.i(url);
		httpHandler = httpUtils.send(HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d("用户：" + responseInfo.result);
						// On success the parsed bean replaces myInfoBean and initView redraws the
						// form; on failure the form keeps its empty state.
						if (responseInfo.result != null) {
							myInfoBean = jsonUtils
									.parseDocInfo(responseInfo.result);
							initView();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissLoadingDialog();
						LogUtils.d("用户：" + msg);
					}
				});
	}

	//点击选择医院
	@OnClick({ R.id.register_hos_name_layout })
	public void selectHospital(View v) {
		// The picked hospital comes back under REQ_SELECT_HOSPITAL in the "hospital" extra.
		Intent intent = new Intent(ResubmitInfoActivity.this,SelectHospitalActivity.class);
		startActivityForResult(intent,REQ_SELECT_HOSPITAL);
	}


	@OnClick({ R.id.register_dept_layout })
	public void basisJobTitleOnclick(View view) {
		// If the department list has not arrived yet, the tap only re-requests it; the user must
		// tap again after message 3 fills the array. An empty array still opens an empty dialog.
		if (departmentArray == null) {
			queryDepartmentList();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择部门");
		ArrayAdapter<String> hospitalAdapter = new ArrayAdapter<String>(this, R.layout.common_spinner_item_layout, departmentArray);
		builder.setAdapter(hospitalAdapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				register_department.setText(departmentArray[which]);
			}
		});
		builder.create().show();
	}

	/**
	 * Picker for titleJobArray, with the same lazy re-query as the department picker above.
	 */
	@OnClick({ R.id.register_job_title_layout })
	public void basisDepartmentOnclick(View view) {
		if (titleJobArray == null) {
			queryTitleJobList();
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择职称");
		ArrayAdapter<String> hospitalAdapter = new ArrayAdapter<String>(this, R.layout.common_spinner_item_layout, titleJobArray);
		builder.setAdapter(hospitalAdapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				register_job_title.setText(titleJobArray[which]);
			}
		});
		builder.create().show();
	};


	/**
	 * Runs after getDocInfo parses the profile; with a null bean it only shows a toast and leaves
	 * the form as it is.
	 */
	public void initView() {
		if (myInfoBean == null) {
			toastLong("数据为空");
		}
		if (myInfoBean != null) {
			 et_user_name.setText(myInfoBean.true_name); register_hos_name.setText(myInfoBean.hos_name); register_department.setText(myInfoBean.department);
			 register_job_title.setText(myInfoBean.job_title); this.avatar = myInfoBean.avatar;
			 hos_id = myInfoBean.hos_id; certificate_pic = myInfoBean.certificate_pic;
			Log.i("sysout",certificate_pic); bitmapUtils.display(iv_user_avator, myInfoBean.avatar);
			// The split pattern escapes '|' because String.split takes a regex and a bare '|'
			// means alternation there.
			register_dept_phone.setText(myInfoBean.dept_phone); images =
			myInfoBean.certificate_pic.split("\\|"); LogUtils.d("images" +
			images.length); for(int i2 = 0; i2 < images.length; i2++){
				// Empty segments are skipped; for example "".split gives one empty string, and
				// "a||b" gives an empty middle entry.
				if(images[i2] == null || "".equals(images[i2])){
					continue;
				}
				// Views for loaded certificates are not added to photoBitmapList; they exist only
				// as URLs in certificate_pic.
				ImageView imageView = new ImageView(this); imageView.setId((int)
				System.currentTimeMillis()); LayoutParams params = new
				LayoutParams(155, 155); imageView.setLayoutParams(params);
				imageView.setScaleType(ScaleType.CENTER_CROP); 
				imageView.setPadding(5, 5, 5, 5);
				// The URL is copied into a final local so the click and long-click listeners can
				// capture it.
				LogUtils.d("images" + images[i2]); final String s = images[i2]; 
				bitmapUtils.display(imageView, images[i2]);

				llPhotoView.addView(imageView); imageView.setTag(s);


				// A tap opens the full image by URL through the "imageUrl" extra.
				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(ResubmitInfoActivity.this, ShowBigPic.class);
						intent.putExtra("imageUrl",s);
						startActivity(intent);
					}
				});
				imageView.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(final View v) {
						dialogShowRemind("提示", "确定要删除此图片吗？", "取消", "确定", null, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								llPhotoView.removeView(v);
								// The view is already removed; the branches below cut s and one
								// '|' separator out of certificate_pic.
								String[] certificates = certificate_pic.split("\\|");
								if(certificates.length>1){ 
									int index = certificate_pic.indexOf(s); 
									// Middle entry: for "a|bb|c" and s "bb", index is 2 and 5 > 4,
									// so "a|" + "c" gives "a|c".
									if(index>0 && certificate_pic.length()-1>s.length()+index){
										certificate_pic = certificate_pic.substring(0,index)+certificate_pic.substring(s.length()+index+1,certificate_pic.length());
									}else if(index>0 && certificate_pic.length() == s.length()+index){
										certificate_pic = certificate_pic.substring(0,index-1);
									}else if(index ==0 && certificate_pic.length()>s.length()+index){
										certificate_pic = certificate_pic.substring(s.length()+index+1,certificate_pic.length()); 
									} 
								}else{
									if(certificate_pic.equals(s)){
										certificate_pic = "";
									}
								}
								dialog.dismiss(); Log.i("sysout",s);
								Log.i("sysout", certificate_pic);
							}}); 
						return true;
					}});
			}
		
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void init() {

		setTitle(R.string.regist_info);

		// CacheManager must be initialized before instance() is used.
		CacheManager.init(this);
		cacheManager = CacheManager.instance();

		// A cached Content under "refuse_content" supplies the text shown in the refuse view; with
		// no cached value the view keeps its layout text.
		Content refuse_content = (Content) cacheManager.getObject("refuse_content");
		if (refuse_content != null) {
			refuse.setText(refuse_content.content);
		}

		// Both lists are requested up front so the pickers usually have data on the first tap.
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
			// Size above 4 means five new photos already exist; the count covers only photos added
			// in this session, not URLs loaded from the profile.
			if (photoBitmapList.size() > 4) {
				toastShort("最多只能上传五张证书");
			} else {
				addPicture();
			}
			break;
		// 提交
		case R.id.btn_registSave:
			commit();
			break;
		default:
			break;
		}

	}

	private void commit() {
		// Fields are read and trimmed into member fields because the upload chain later passes
		// them to uploadJibenInfo.
		hos_name = register_hos_name.getText().toString().trim();
		userName = et_user_name.getText().toString().trim();
		dept_phone = register_dept_phone.getText().toString().trim();
		department = register_department.getText().toString().trim();
		job_title = register_job_title.getText().toString().trim();

		LogUtils.i(hos_name);

		// Text equal to "请选择" counts as no hospital chosen. Checks run in order and the first
		// failure toasts and stops the submit.
		if (hos_name.equals("请选择") || TextUtils.isEmpty(hos_name.trim()) || hos_name == null) {
			toastShort("请选择您所在的医院！");
			return;
		}
		if (userName.equals("") || TextUtils.isEmpty(userName.trim()) || userName == null) {
			toastShort("请选择您的真实姓名！");
			return;
		}
		// The avatar URL comes from the profile or from a successful uploadAvator.
		if (avatar == null || avatar.equals("")) {
			toastShort("请先上传头像");
			return;
		}
		if (department.equals("") || TextUtils.isEmpty(department.trim()) || department == null) {
			toastShort("请填写您的科室名称！");
			return;
		}
		if (job_title.equals("") || TextUtils.isEmpty(job_title.trim()) || job_title == null) {
			toastShort("请填写您的职称！");
			return;
		}

		if (dept_phone.equals("") || TextUtils.isEmpty(dept_phone.trim()) || dept_phone == null) {
			toastShort("请填写您的科室电话！");
			return;
		}

		// At least one certificate is required, either a new photo or an existing URL.
		if (photoBitmapList == null || photoBitmapList.isEmpty()) {
			if (certificate_pic == null || "".equals(certificate_pic) || certificate_pic.length() == 0) {
				toastShort("请至少选择一张证书上传");
				return;
			}
		}

		if (photoBitmapList.size() > 5) {
			toastShort("最多只能上传五张证书");
		} else {
			// The field checks passed; the chained photo uploads and the final submit start from
			// here.
			loopFirst();
		}

	}

	/**
	 * 点击添加资质获取圖片
	 * 
	 */
	private void addPicture() {

		// Bottom-sheet dialog offering camera, album or cancel for a certificate photo.
		final CommonDialog dlg = new CommonDialog(ResubmitInfoActivity.this);
		dlg.show();

		Window window = dlg.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.bottom_dialog_style);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setContentView(R.layout.photo_select_dialog);
		RelativeLayout rl_camera = (RelativeLayout) window.findViewById(R.id.rl_camera);
		RelativeLayout rl_photo = (RelativeLayout) window.findViewById(R.id.rl_phone);
		Button btn_no = (Button) window.findViewById(R.id.btn_no);

		// 调用照相机
		rl_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectCamera();
				dlg.dismiss();
			}
		});

		// 调用本地相册
		rl_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The album allows one selection; the result returns as PHOTO_WITH_DATA with the
				// album under "aibum".
				Intent intent = new Intent(ResubmitInfoActivity.this, PhotoAlbumActivity.class);
				intent.putExtra("photoSelectNum", 1);
				startActivityForResult(intent, PHOTO_WITH_DATA);
				dlg.dismiss();
			}
		});

		btn_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
			}
		});
	}

	/**
	 * Starts a camera capture for a certificate; when external storage is not mounted it does
	 * nothing and shows no message.
	 */
	private void selectCamera() {
		File filePath;
		try {
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				slocalTempImageFileName = "";
				// The file name is the current time in milliseconds plus ".png", inside
				// FILE_PIC_SCREENSHOT.
				slocalTempImageFileName = String.valueOf((new Date()).getTime()) + ".png";
				filePath = FILE_PIC_SCREENSHOT;
				if (!filePath.exists()) {
					filePath.mkdirs();
				}
				Intent i1 = new Intent("android.media.action.IMAGE_CAPTURE");

				File f = new File(filePath, slocalTempImageFileName);
				// imageUri keeps the target so onActivityResult can decode the file the camera
				// writes.
				imageUri = Uri.fromFile(f);
				i1.putExtra("orientation", 0);
				// With EXTRA_OUTPUT the camera app writes the full image to this file rather than
				// returning a thumbnail in the result.
				i1.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

				startActivityForResult(i1, REQ_CAMERA);

			}
		} catch (Exception e) {
			e.printStackTrace();
			toastShort("无法打开相机");
		}

	}

	/**
	 * Same capture as selectCamera, but the result returns as REQ_SELECT_AVATAR_CAMERA and takes
	 * the avatar path.
	 */
	private void selectCamera1() {
		File filePath;
		try {
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				slocalTempImageFileName = "";
				slocalTempImageFileName = String.valueOf((new Date()).getTime()) + ".png";
				filePath = FILE_PIC_SCREENSHOT;
				if (!filePath.exists()) {
					filePath.mkdirs();
				}
				Intent i1 = new Intent("android.media.action.IMAGE_CAPTURE");

				File f = new File(filePath, slocalTempImageFileName);
				imageUri = Uri.fromFile(f);
				i1.putExtra("orientation", 0);
				i1.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

				startActivityForResult(i1, REQ_SELECT_AVATAR_CAMERA);

			}
		} catch (Exception e) {
			e.printStackTrace();
			toastShort("无法打开相机");
		}

	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled picker or camera leaves state unchanged.
		if (resultCode == this.RESULT_OK) {
			if (requestCode == PHOTO_WITH_DATA) {
				Bundle bundle = data.getExtras();
				PhotoAibum photoAibum = (PhotoAibum) bundle.getSerializable("aibum");
				parsePhotoData(photoAibum);
			} else if (requestCode == REQ_CAMERA) {
				// Decoding as RGB_565 uses 2 bytes per pixel instead of 4, halving memory for full
				// camera images.
				Bitmap cameraBitmap = BitmapUtils.getInstance().decodeLocalFileToBitmapFine(imageUri.getPath(), Config.RGB_565);
				// 旋转图片，使得上传后不会倾斜
				int degree = BitmapUtils.getInstance().readPictureDegree(imageUri.getPath());
				// If the captured file cannot be decoded, the whole activity finishes.
				if (cameraBitmap == null) {
					finish();
				} else {
					cameraBitmap = BitmapUtils.getInstance().rotaingImageView(degree, cameraBitmap);

					if (cameraBitmap != null) {
						ImageView imageView = new ImageView(this);
						imageView.setId((int) System.currentTimeMillis());
						LayoutParams params = new LayoutParams(155, 155);
						imageView.setLayoutParams(params);
						imageView.setScaleType(ScaleType.FIT_XY);
						imageView.setPadding(5, 5, 5, 5);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
						imageView.setImageBitmap(cameraBitmap);
						llPhotoView.addView(imageView);
						// The view id string is the key, matching the lookups in the delete and
						// preview listeners.
						photoBitmapList.put(imageView.getId() + "", cameraBitmap);

						imageView.setOnLongClickListener(new OnLongClickListener() {

							@Override
							public boolean onLongClick(final View v) {
								dialogShowRemind("提示", "确定要删除此图片吗？", "取消", "确定", null, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										String tag = v.getId() + "";

										Bitmap bm = photoBitmapList.get(tag);
										// The view is removed before the bitmap is recycled, so a
										// recycled bitmap is not drawn.
										llPhotoView.removeView(v);

										LogUtils.e("tag:" + tag);
										photoBitmapList.remove(tag);
										if (bm != null) {
											bm.recycle();
										}
										dialog.dismiss();
									}
								});
								return true;
							}
						});
						// A final copy lets the preview listener capture the rotated bitmap.
						final Bitmap finalCameraBitmap = cameraBitmap;

						imageView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent tobigpic = new Intent(ResubmitInfoActivity.this, ShowBigPic.class);
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								// Quality 10 keeps the byte array sent in the "bitmap" Intent
								// extra small.
								finalCameraBitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);
								byte[] bitmapByte = baos.toByteArray();
								tobigpic.putExtra("bitmap", bitmapByte);
								startActivity(tobigpic);
							}
						});
					}

				}
			} else if (requestCode == REQ_SELECT_AVATAR_PIC) {
				Bundle bundle = data.getExtras();
				PhotoAibum photoAibum = (PhotoAibum) bundle.getSerializable("aibum");
				if (photoAibum != null) {
					for (PhotoItem p : photoAibum.getBitList()) {
						if (p.isSelect()) {
							// Album avatars use the MINI_KIND thumbnail of the selected item;
							// items without a thumbnail are skipped.
							bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), p.getPhotoID(), MediaStore.Images.Thumbnails.MINI_KIND,
									null);
							if (bitmap == null) {
								continue;
							}
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
							imgfileupload = new File(getExternalCacheDir().getAbsolutePath(), System.currentTimeMillis() + ".png");
							LogUtils.e("bitmap.toString()" + bitmap.toString());
							// The cache write is followed by the stream below, which rewrites the
							// same file as a quality-80 JPEG before message 1 uploads it.
							BitmapUtil.saveImageCacheData(bitmap, imgfileupload);

							try {
								BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imgfileupload));
								bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
								bos.flush();
								bos.close();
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
				bitmap = BitmapUtils.getInstance().decodeLocalFileToBitmapFine(imageUri.getPath(), Config.RGB_565);
				
				// 旋转图片，使得上传后不会倾斜
				int degree = BitmapUtils.getInstance().readPictureDegree(imageUri.getPath());
				if (bitmap == null) {
					finish();
				} else {
					bitmap = BitmapUtils.getInstance().rotaingImageView(degree, bitmap);
					// The rotated camera avatar is written to a new file in the external cache dir
					// at quality 30, then message 1 displays and uploads it.
					imgfileupload = new File(getExternalCacheDir().getAbsolutePath(), System.currentTimeMillis() + ".png");
					try {
						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imgfileupload));
						bitmap.compress(Bitmap.CompressFormat.JPEG, 30, bos);
						bos.flush();
						bos.close();

						uploadhandler.sendEmptyMessage(1);

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				}
				
			}else if(requestCode==REQ_SELECT_HOSPITAL){
				Bundle bundle = data.getExtras();
				// The picked hospital is handed to uploadhandler as message 2, which applies the
				// name and id on the main thread.
				final HospitalBean hospital = (HospitalBean)bundle.get("hospital");
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						Message msg = new Message();
						msg.obj = hospital;
						msg.what = 2;
						uploadhandler.sendMessage(msg);
					}
				}).start();
				
			}
		}
	}

	/**
	 * Adds each selected album item as a 155x155 thumbnail view and stores its bitmap in
	 * photoBitmapList under the view id, with the same delete and preview behaviour as camera
	 * photos.
	 */
	private void parsePhotoData(PhotoAibum photoAibum) {
		if (photoAibum != null) {
			List<PhotoItem> photoList = photoAibum.getBitList();
			for (PhotoItem p : photoList) {

				if (p.isSelect()) {
					Bitmap cameraBitmap = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), p.getPhotoID(), MediaStore.Images.Thumbnails.MINI_KIND,
							null);

					if (cameraBitmap == null) {

						continue;
					}
					ImageView imageView = new ImageView(this);
					imageView.setId((int) System.currentTimeMillis());
					LayoutParams params = new LayoutParams(155, 155);
					imageView.setLayoutParams(params);
					imageView.setScaleType(ScaleType.CENTER_CROP);
					imageView.setPadding(5, 5, 5, 5);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					if (cameraBitmap != null) {
						cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
						imageView.setImageBitmap(cameraBitmap);

						llPhotoView.addView(imageView);
						photoBitmapList.put(imageView.getId() + "", cameraBitmap);

						imageView.setOnLongClickListener(new OnLongClickListener() {

							@Override
							public boolean onLongClick(final View v) {
								dialogShowRemind("提示", "确定要删除此图片吗？", "取消", "确定", null, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										String tag = v.getId() + "";

										Bitmap bm = photoBitmapList.get(tag);
										llPhotoView.removeView(v);

										LogUtils.e("tag:" + tag);
										photoBitmapList.remove(tag);
										if (bm != null) {
											bm.recycle();
										}
										dialog.dismiss();
									}
								});
								return true;
							}
						});

						imageView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent tobigpic = new Intent(ResubmitInfoActivity.this, ShowBigPic.class);
								String tag = arg0.getId() + "";
								// The preview looks the bitmap up by the tapped view's id rather
								// than capturing it.
								Bitmap finalCameraBitmap = photoBitmapList.get(tag);
								LogUtils.e("tagtagtag" + tag);
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								finalCameraBitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);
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

	public void uploadAvator(File pic) {

		// Uploads the avatar file as a multipart POST with user_id; a response code "0" stores
		// data.pic_url in avatar for commit to send.
		String url = "http://app.example:52106/public/index.php/api/common/upload-one-pic";

		HttpUtils http = new HttpUtils(200000);
		RequestParams params = new RequestParams("UTF-8");
		LogUtils.i(uid);
		params.addBodyParameter("user_id", uid);
		params.addBodyParameter("pic", pic);
		LogUtils.e("pic+" + pic.length());
		CommonUtil.getInstance().addCommonBodyParameter(ResubmitInfoActivity.this, params);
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
				// The body is parsed only when checkLoginStatus accepts the response.
				if (checkLoginStatus(ResubmitInfoActivity.this, arg0.result)) {

					dismissLoadingDialog();
					JSONObject jsons;
					try {
						jsons = new JSONObject(arg0.result);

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



	public void initImagepop(View view) {

		final CommonDialog dlg = new CommonDialog(ResubmitInfoActivity.this);
		dlg.show();

		Window window = dlg.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.bottom_dialog_style);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setContentView(R.layout.photo_select_dialog);
		RelativeLayout tv1 = (RelativeLayout) window.findViewById(R.id.rl_camera);
		RelativeLayout tv2 = (RelativeLayout) window.findViewById(R.id.rl_phone);
		Button bt = (Button) window.findViewById(R.id.btn_no);

		tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectCamera1();
				dlg.dismiss();
			}
		});
		tv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ResubmitInfoActivity.this, PhotoAlbumActivity.class);
				intent.putExtra("photoSelectNum", 1);
				startActivityForResult(intent, REQ_SELECT_AVATAR_PIC);
				dlg.dismiss();
			}
		});

		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	/**
	 * 提交个人基本信息
	 */
	public void uploadJibenInfo(String hos_name, String department, String dept_phone, String userName, String job_title) {

		// Posts the full profile, reading avatar, hos_id and certificate_pic from fields and the
		// rest from the arguments. Code "0" opens CheckUserInfoActivity and closes this screen;
		// any other code, or a network failure, restores certificate_pic from the snapshot taken
		// in loopFirst.
		String url = "http://app.example:52106/public/index.php/api/user/submit-doc-info";




		HttpUtils http = new HttpUtils(200000);
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("doc_id", uid);
		params.addBodyParameter("doc_pic", avatar);
		params.addBodyParameter("hos_id", hos_id);
		params.addBodyParameter("department", department);
		params.addBodyParameter("dept_phone", dept_phone);
		params.addBodyParameter("true_name", userName);
		params.addBodyParameter("job_title", job_title);
		params.addBodyParameter("certificate_pic", certificate_pic);
		// op_type "1" is sent with every submit from this screen.
		params.addBodyParameter("op_type", "1");
		CommonUtil.getInstance().addCommonBodyParameter(ResubmitInfoActivity.this, params);
		LogUtils.d("到底少哪？" +avatar+","+department+","+ hos_id+","+dept_phone+","+userName+","+job_title+","+certificate_pic+","+uid);
		http.configDefaultHttpCacheExpiry(0);

		uploadJibenInfoHttpHandler = httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				certificate_pic = origin_certificate_pic;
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
					Log.i("sysout", responseInfo.result);
					try {

						JSONObject json = new JSONObject(responseInfo.result);
						String code = json.getString("code");
						String message = json.getString("message");
						if ("0".equals(code)) {

							Intent intent = new Intent(ResubmitInfoActivity.this, CheckUserInfoActivity.class);
							startActivity(intent);
							toastLong("提交成功");
							finish();

						} else {
							certificate_pic = origin_certificate_pic;
							toastLong("提交失败");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		});

	}

	private void loopFirst() {

		// One temp file is reused for every photo; each upload finishes before submitPicGo
		// overwrites it with the next bitmap.
		imageUpload = new File(getExternalCacheDir().getAbsolutePath(), System.currentTimeMillis() + ".png");
		// Snapshot taken before any URL is appended, so failures can roll back.
		origin_certificate_pic = certificate_pic;
		iterAll = photoBitmapList.entrySet().iterator();
		Log.i("sysout", photoBitmapList.size() + "");
		submitPicGo();
	}

	/**
	 * Each call starts at most one upload: the loop sets isUpLoading, which ends it after one
	 * entry. With photos A and B, A uploads, its success calls back here for B, and B's success
	 * sees no next entry and submits.
	 */
	private void submitPicGo() {

		while (iterAll.hasNext() && !isUpLoading) {
			LogUtils.e("photo----" + imageUpload.toString());
			Entry entry = (Entry) iterAll.next();
			isUpLoading = true;
			BitmapUtil.saveImageCacheData((Bitmap) entry.getValue(), imageUpload);
			submitPic();
		}

		// With no new photos there is nothing to upload, so the profile is submitted directly if
		// certificate URLs exist.
		if (photoBitmapList.size() == 0) {
			if (!"".equals(certificate_pic)) {
				uploadJibenInfo(hos_name, department, dept_phone, userName, job_title);
			}
		}
	}

	public void submitPic() {
		isUpLoading = true;
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", uid);
		// The file is attached by reference, so it holds the bitmap written by submitPicGo just
		// before this call.
		params.addBodyParameter("pic", imageUpload);
		CommonUtil.getInstance().addCommonBodyParameter(ResubmitInfoActivity.this, params);
		loopFirstHttpHandler = httpUtils.send(HttpMethod.POST, "http://app.example:52106/public/index.php/api/common/upload-one-pic", params,
				new RequestCallBack<String>() {
					public void onStart() {
						showLoadingDialog(R.string.committing);
					}

					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jsons;
						try {
							jsons = new JSONObject(responseInfo.result);
							String code = jsons.getString("code");
							if ("0".equals(code)) {
								String pic_url = jsons.getJSONObject("data").getString("pic_url");

								String url = pic_url;

								// For an empty list the URL becomes the whole value; otherwise it
								// is joined with '|', so "a" plus URL u gives "a|u".
								if ("".equals(certificate_pic)) {
									certificate_pic = certificate_pic + url;
								} else {
									certificate_pic = certificate_pic + "|" + url;
								}

								// The last successful upload triggers the profile submit; the
								// submitPicGo call that follows finds no entries and a non-empty
								// map, so it does not submit again.
								if (!iterAll.hasNext()) {
									uploadJibenInfo(hos_name, department, dept_phone, userName, job_title);
								}
							} else {
								// A non-zero code rolls back the URLs and stops the chain; the
								// remaining photos are not uploaded.
								certificate_pic = origin_certificate_pic;
								isUpLoading = false;
								dismissLoadingDialog();
								toastShort("提交失败");
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A JSON parse error also reaches here, so the chain moves on to the next
						// photo.
						isUpLoading = false;
						submitPicGo();
					}

					// A network failure rolls back the URLs and ends the chain; pressing save
					// again restarts it from loopFirst.
					public void onFailure(HttpException error, String msg) {
						certificate_pic = origin_certificate_pic;
						isUpLoading = false;
						dismissLoadingDialog();
						toastShort("提交失败");
					}
				});
	}

	/**
	 * 查询科室列表
	 */
	private void queryDepartmentList() {
		String url = "http://app.example:52106/public/index.php/api/common/department-list";
		// The version and session key are added as URL query parameters because this is a GET.
		url = CommonUtil.getInstance().addUrlVersionSessionKey(ResubmitInfoActivity.this, url);
		LogUtils.d("queryAreaList：" + url);

		queryDepartmentListHttpHandler = httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);

				ArrayList<String> deparstNameList = jsonUtils.parseDepartmentResponse(responseInfo.result);
				// A null parse result gives an empty array, not null, so the picker opens an empty
				// list instead of re-querying.
				departmentArray = new String[deparstNameList == null ? 0 : deparstNameList.size()];
				if (deparstNameList != null && !deparstNameList.isEmpty()) {
					for (int i = 0; i < deparstNameList.size(); i++) {
						departmentArray[i] = deparstNameList.get(i);
					}
				}
				Message msg = new Message();
				msg.obj = departmentArray;
				msg.what = 3;
				// Message 3 hands the array to uploadhandler, which may preselect the first entry.
				uploadhandler.sendMessage(msg);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	/**
	 * 查询职位信息
	 */
	private void queryTitleJobList() {
		String url = "http://app.example:52106/public/index.php/api/common/job-title-list";
		url = CommonUtil.getInstance().addUrlVersionSessionKey(ResubmitInfoActivity.this, url);
		LogUtils.d("querytitleJobList：" + url);

		queryTitleJobListHttpHandler = httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);

				ArrayList<String> titleJobNameList = jsonUtils.parseTitleJobResponse(responseInfo.result);
				// Same handling as the department list, delivered as message 4.
				titleJobArray = new String[titleJobNameList == null ? 0 : titleJobNameList.size()];
				if (titleJobNameList != null && !titleJobNameList.isEmpty()) {
					for (int i = 0; i < titleJobNameList.size(); i++) {
						titleJobArray[i] = titleJobNameList.get(i);
					}
				}
				Message msg = new Message();
				msg.obj = titleJobArray;
				msg.what = 4;
				uploadhandler.sendMessage(msg);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Pending upload and list requests are cancelled and their handles cleared when the screen
		// is destroyed.
		super.onDestroy();
		if(uploadJibenInfoHttpHandler!=null){
			uploadJibenInfoHttpHandler.cancel();
			uploadJibenInfoHttpHandler = null;
		}
		
		if(loopFirstHttpHandler!=null){
			loopFirstHttpHandler.cancel();
			loopFirstHttpHandler = null;
		}
		
		if(queryDepartmentListHttpHandler!=null){
			queryDepartmentListHttpHandler.cancel();
			queryDepartmentListHttpHandler = null;
		}
		if(queryTitleJobListHttpHandler!=null){
			queryTitleJobListHttpHandler.cancel();
			queryTitleJobListHttpHandler = null;
		}
		
		
		if(uploadAvatorHttpHandler!=null){
			uploadAvatorHttpHandler.cancel();
			uploadAvatorHttpHandler = null;
		}
	}




}
