/*
 * Collects a referral result: a free-text conclusion, a choice between surgery and no surgery, and
 * one picture taken with the camera or picked from the album. Each picture's bitmap is kept in
 * photoBitmapList under the id of the thumbnail view added to photo_view_layout, and adding or
 * long-press removing a thumbnail updates both together. Submitting checks the three inputs,
 * writes the bitmap to a PNG file and uploads it, and only when that upload answers code "0" posts
 * the conclusion with the returned picture URL. onDestroy cancels both requests, deletes the
 * temporary file and recycles the bitmaps.
 */
package com.jalbenia.guanxinbing.expert.zhuanzhen.activity;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.jalbenia.guanxinbing.expert.util.DoFormatTime;
import com.jalbenia.guanxinbing.expert.view.CameraDialog;
import com.jalbenia.guanxinbing.expert.view.CommonDialog;
import com.jalbenia.guanxinbing.expert.view.CommonImgView;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：转诊结果填写
 *
 */
public class ZhuanZhenWriteSuggActivity extends BaseActivity {

    /** 返回相册 **/
    private static final int PHOTO_WITH_DATA = 4001;
    /** 返回照像 **/
    private static final int CAMERA = 4002;
    /** 照片路径 **/
    public static final String IMAGE_PATH = "guanxinbing_expert";
    /**
     * Resolved once when the class loads, so every path below is rooted in the external storage
     * directory reported at that moment.
     */
    public static final File FILE_SDCARD = Environment
            .getExternalStorageDirectory();
    /**
     * Parent folder for camera shots; selectCamera creates its images/screenshots subfolder
     * (FILE_PIC_SCREENSHOT) with mkdirs when it is missing.
     */
    public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
    /** 拍照存储路径 **/
    public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,
            "images/screenshots");
    /** 拍照文件名称 **/
    public static String slocalTempImageFileName = "";
    /** 相机 **/
    CameraDialog cameraDialog = null;

    /**
     * 关联布局id
     */

    @ViewInject(R.id.rl_yes_shoushu)
    RelativeLayout rl_yes_shoushu;

    /**
     * Like rl_yes_shoushu, its tag is "1" while this option is selected and "0" otherwise; the
     * click handlers in initShouShuLayout keep at most one of the two tagged "1".
     */
    @ViewInject(R.id.rl_no_shoushu)
    RelativeLayout rl_no_shoushu;

    @ViewInject(R.id.iv_yes_shoushu)
    ImageView iv_yes_shoushu;

    @ViewInject(R.id.iv_no_shoushu)
    ImageView iv_no_shoushu;

    @ViewInject(R.id.rl_zhaopian)
    RelativeLayout rl_zhaopian;

    /**
     * Holds the picture thumbnails; clickZhaoPian uses its child count as the number of attached
     * pictures.
     */
    @ViewInject(R.id.photo_view_layout)
    LinearLayout photo_view_layout;

    /**
     * Its text is sent unchanged as transfer_conclusion, while the empty check in
     * clickSubmitButton looks at the trimmed text.
     */
    @ViewInject(R.id.et_yijian)
    EditText et_yijian;

    @ViewInject(R.id.btn_submit)
    Button btn_submit;

    /**
     * Label of the surgery option, filled by initView from order_price; tv_no_operation shows
     * operation_price the same way.
     */
    @ViewInject(R.id.tv_order_price)
    TextView tv_order_price;

    @ViewInject(R.id.tv_no_operation)
    TextView tv_no_operation;

    @ViewInject(R.id.rl_qianming)
    RelativeLayout rl_qianming;


    /**
     * 成员变量
     */
    private ContentResolver contentResolver;
    /**
     * 拍照图片
     */
    Bitmap cameraBitmap;


    /**
     * 相册的图片
     */
    Bitmap map;
    /**
     * 图片集合
     */
    HashMap<String, Bitmap> photoBitmapList = new HashMap<String, Bitmap>();

    /**
     * intent传入值
     */
    String consult_doc_id;

    /**
     * Read from the launching Intent and sent with the conclusion; null when the extra is absent.
     */
    String order_id;

    /**
     * Shown in the no-surgery label, while order_price is shown in the surgery label; both are
     * only displayed, never sent.
     */
    String operation_price;

    String order_price;

    /**
     * Temporary PNG in the external cache dir, created by saveInPutImg; deleted once the upload
     * succeeds, and again by delFile.
     */
    File imageUpload = null;

    /**
     * Handle of the picture upload, while httpHandlerPost holds the conclusion post; onDestroy
     * cancels whichever is set.
     */
    HttpHandler httpHandler = null;

    HttpHandler httpHandlerPost = null;

    /**
     * The order matters: views must be injected before they are touched, and the Intent extras
     * must be read before initView formats the prices into the labels.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhuan_zhen_write_sugg);
        // Fills every @ViewInject field and binds the @OnClick methods, so it must follow
        // setContentView and come before any use of those fields.
        ViewUtils.inject(this);
        getIntentInfo();
        contentResolver = getContentResolver();
        setTitle("提交转诊结果");
        initTitleBackView();
        initDialog();
        initShouShuLayout();
        initView();

    }

    /**
     * 限制输入法输入
     */
    private void limitTextView() {
        // LengthFilter(2) caps the field at two characters; the override only adds a toast.
        // Example: the field holds "ab" and "c" is typed, so source length is 1 and dest length is
        // 2, the toast shows, and super.filter returns an empty result, leaving "ab".
        InputFilter[] filters = {new InputFilter.LengthFilter(2) {
            @Override
            public CharSequence filter(CharSequence source,
                                       int start, int end, Spanned dest, int dstart, int dend) {
                if (source.length() > 0 && dest.length() == 2) {
                    Toast.makeText(ZhuanZhenWriteSuggActivity.this, "多了", Toast.LENGTH_SHORT).show();
                }
                return super.filter(source, start, end, dest, dstart, dend);
            }
        }

        };
        // Replaces any filters already set on et_yijian.
        et_yijian.setFilters(filters);
    }

    /**
     * 初始化数据
     */
    private void initView() {
        // Both labels read order_price and operation_price, so getIntentInfo must have run first.
        tv_order_price.setText("需要手术（" + DoFormatTime.doNumformat(order_price) + "元）");
        tv_no_operation.setText("无需手术（" + DoFormatTime.doNumformat(operation_price) + "元服务费）");
    }

    @Override
    protected void onDestroy() {
        // Stops a request still in flight so its callbacks do not run after the screen is gone.
        if (httpHandler != null) {
            httpHandler.cancel();
        }
        if (httpHandlerPost != null) {
            httpHandlerPost.cancel();
        }
        // Removes the temporary upload file and recycles every held bitmap.
        delFile();
        super.onDestroy();
    }

    /**
     * 初始化手术标记
     */
    private void initShouShuLayout() {
        // Both tags start at "0", meaning nothing is chosen; clickSubmitButton refuses to submit
        // while both are still "0".
        rl_yes_shoushu.setTag("0");
        rl_no_shoushu.setTag("0");
        rl_yes_shoushu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                LogUtils.d("arg0.getTag()" + arg0.getTag());
                // A tap on an option that is already selected changes nothing, so a choice can be
                // switched to the other option but never cleared. Otherwise this option is tagged
                // "1", the icons are swapped, and the other option is reset to "0".
                if ("0".equals(arg0.getTag())) {
                    arg0.setTag("1");
                    iv_yes_shoushu.setImageResource(R.drawable.operator_check);
                    iv_no_shoushu.setImageResource(R.drawable.operator_uncheck);
                    rl_no_shoushu.setTag("0");
                }
            }
        });

        rl_no_shoushu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                LogUtils.d("arg0.getTag()" + arg0.getTag());
                // Mirror of the surgery handler: select this option, swap the icons, and reset the
                // other tag to "0".
                if ("0".equals(arg0.getTag())) {
                    arg0.setTag("1");
                    iv_yes_shoushu.setImageResource(R.drawable.operator_uncheck);
                    iv_no_shoushu.setImageResource(R.drawable.operator_check);
                    rl_yes_shoushu.setTag("0");
                }
            }
        });
    }

    /**
     * 点击照片按钮
     */
    @OnClick(R.id.rl_zhaopian)
    public void clickZhaoPian(View view) {
        // One-picture limit: the picker is not offered once any thumbnail is shown.
        if (photo_view_layout.getChildCount() >= 1) {
            toastShort("只能添加一张图片");
        } else {
            photoSelectDialog();
        }
    }

    /**
     * 选择照片方式
     */
    private void photoSelectDialog() {
        // The dialog is shown first and its window content replaced afterwards, so the
        // findViewById lookups below read from photo_select_dialog.
        final CommonDialog dlg = new CommonDialog(
                ZhuanZhenWriteSuggActivity.this);
        dlg.show();
        Window window = dlg.getWindow();
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.bottom_dialog_style); // 添加动画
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
                // The camera result comes back to onActivityResult under the CAMERA request code.
                selectCamera();
                dlg.dismiss();
            }
        });
        rl_phone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(ZhuanZhenWriteSuggActivity.this,
                        PhotoAlbumActivity.class);
                // Asks the album screen for a single pick; its result arrives in onActivityResult
                // under PHOTO_WITH_DATA.
                intent.putExtra("photoSelectNum", 1);
                ZhuanZhenWriteSuggActivity.this.startActivityForResult(intent,
                        PHOTO_WITH_DATA);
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

    @OnClick(R.id.btn_submit)
    public void clickSubmitButton(View view) {
        // Checks run in order: conclusion text, surgery choice, then picture; the first one that
        // fails shows its toast and stops the submit.
        if (et_yijian.getText().toString() == null
                || TextUtils.isEmpty(et_yijian.getText().toString().trim())) {
            toastShort("请填写转诊结果");
        } else {
            if (rl_yes_shoushu.getTag().equals("0")
                    && rl_no_shoushu.getTag().equals("0")) {
                toastShort("请选择需不需要手术");
            } else {
                if (photoBitmapList == null || photoBitmapList.isEmpty()) {
                    toastShort("请添加图片");
                } else {
                    // Starts the two-step chain: submitPic uploads the picture and, on success,
                    // calls submitAsync.
                    submitPic();
                }
            }

        }
    }

    /******************************************************************************/
    public void getIntentInfo() {
        // Missing extras leave the fields null, and any exception here is swallowed, so the screen
        // still opens with null values.
        try {
            Intent gintent = getIntent();
            consult_doc_id = gintent.getStringExtra("consult_doc_id");
            order_id = gintent.getStringExtra("order_id");
            operation_price = gintent.getStringExtra("operation_price");
            order_price = gintent.getStringExtra("order_price");
        } catch (Exception localException) {
        }
	}

	/**
	 * 提交上传图片
	 */
	public void submitPic() {
		// 保存图片到文件
		saveInPutImg();
		// saveInPutImg must run first so that imageUpload exists and holds the bitmap before it is
		// attached as the pic parameter.
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", uid);
		params.addBodyParameter("pic", imageUpload);
		HttpUtils http = new HttpUtils();
		// Adds the parameters shared by requests through CommonUtil to this request.
		CommonUtil.getInstance().addCommonBodyParameter(ZhuanZhenWriteSuggActivity.this, params);
		httpHandler = http.send(HttpRequest.HttpMethod.POST,
				"http://api.example:52106/public/index.php/api/common/upload-one-pic", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						showLoadingDialog("正在提交");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissLoadingDialog();
						// When checkLoginStatus returns false, nothing else happens here and no
						// second request is sent.
						if (checkLoginStatus(ZhuanZhenWriteSuggActivity.this, responseInfo.result)) {
							try {
								JSONObject jsons = new JSONObject(responseInfo.result);
								String code = jsons.getString("code");
								// Code "0" means the upload worked: the local file is no longer
								// needed, and data.pic_url is passed on as the picture reference
								// for the conclusion.
								if ("0".equals(code)) {
									// 删除图片
									if (imageUpload != null && imageUpload.exists()) {
										imageUpload.delete();
									}
									JSONObject data = jsons.getJSONObject("data");
									String pic_url = data.getString("pic_url");
									// 异步上传
									submitAsync(pic_url);
								} else {
									toastShort("提交失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								toastShort("提交失败");
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissLoadingDialog();
						toastShort("提交失败");
					}
				});
	}

	/**
	 * 异步提交数据
	 */
	public void submitAsync(String pic_url) {
		// doc_id is the same uid that submitPic sent as user_id.
		RequestParams params = new RequestParams();
		params.addBodyParameter("doc_id", uid);
		params.addBodyParameter("order_id", order_id);
		params.addBodyParameter("transfer_conclusion", et_yijian.getText().toString());
		params.addBodyParameter("transfer_conclusion_pic", pic_url);
		// operation_flag follows the surgery tag. Example: tapping the surgery option sets its tag
		// to "1", so the flag sent is "1"; if no-surgery was chosen, that tag stays "0" and the
		// flag is "0".
		if ("0".equals(rl_yes_shoushu.getTag())) {
			params.addBodyParameter("operation_flag", "0");
		} else {
			params.addBodyParameter("operation_flag", "1");
		}
		CommonUtil.getInstance().addCommonBodyParameter(ZhuanZhenWriteSuggActivity.this, params);

		HttpUtils http = new HttpUtils();
		httpHandlerPost = http.send(HttpRequest.HttpMethod.POST,
				"http://api.example:52106/public/index.php/api/transfer/add-conclusion", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						showLoadingDialog("正在提交");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissLoadingDialog();
						if (checkLoginStatus(ZhuanZhenWriteSuggActivity.this, responseInfo.result)) {
							try {
								JSONObject jsons = new JSONObject(responseInfo.result);
								String code = jsons.getString("code");
								// On success the bitmaps and file are released, this screen
								// finishes, and MainActivity opens with subTabNum 1;
								// FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
								// MainActivity in the task instead of stacking a new one.
								if ("0".equals(code)) {
									// 删除图片
									delFile();
									toastShort("提交成功");
									finish();
									Intent tointent = new Intent(ZhuanZhenWriteSuggActivity.this, MainActivity.class);
									/* 禁止启动多个相同的activity */
									tointent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									tointent.putExtra("subTabNum", 1);
									startActivity(tointent);
								} else {
									toastShort("提交失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								toastShort("提交失败");
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissLoadingDialog();
						toastShort("提交失败");
					}
				});
	}

	/**
	 * 删除存储了的图片
	 */
	public void delFile() {
		// Thumbnails are removed from the layout before their bitmaps are recycled, so no view is
		// left showing a recycled bitmap.
		if (imageUpload != null && imageUpload.exists()) {
			imageUpload.delete();
		}
		// 释放掉图片
		photo_view_layout.removeAllViews();
		Iterator<Entry<String, Bitmap>> iter = photoBitmapList
				.entrySet().iterator();
		while (iter.hasNext()) {
			@SuppressWarnings("rawtypes")
			Map.Entry entry = (Map.Entry) iter.next();
			Bitmap b = (Bitmap) entry.getValue();
			// Skips bitmaps already recycled, for example by a long-press removal.
			if (b != null && !b.isRecycled()) {
				b.recycle();
			}
		}
	}

	/**
	 * 保存到内存卡
	 */
	public void saveInPutImg() {
		// The file name comes from the current time in milliseconds, and every map entry is
		// written to this one file; with the one-picture limit there is a single write.
		imageUpload = new File(getExternalCacheDir().getAbsolutePath(),
				System.currentTimeMillis() + ".png");
		Iterator<Entry<String, Bitmap>> iter = photoBitmapList.entrySet()
				.iterator();
		while (iter.hasNext()) {
			@SuppressWarnings("rawtypes")
			Map.Entry entry = (Map.Entry) iter.next();
			Bitmap imageBitmap = (Bitmap) entry.getValue();
			BitmapUtil.saveImageCacheData(imageBitmap, imageUpload);
		}
		// On API 19 and above the camera folder is handed to MediaScannerConnection; older
		// versions get the whole-storage ACTION_MEDIA_MOUNTED broadcast instead.
		if (Integer.parseInt(Build.VERSION.SDK) >= 19) {
			MediaScannerConnection
					.scanFile(ZhuanZhenWriteSuggActivity.this,
							new String[]{FILE_PIC_SCREENSHOT.getPath()}, null, null);
		} else {
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
					Uri.parse("file://" + Environment
							.getExternalStorageDirectory())));
		}
	}

	private void initDialog() {
	}

	/**
	 * 选择拍照
	 */
	private void selectCamera() {
		// When external storage is not mounted, nothing happens and no message is shown.
		String sdState = Environment.getExternalStorageState();
		if (sdState.equals(Environment.MEDIA_MOUNTED)) {
			try {
				slocalTempImageFileName = "";
				// The file name comes from a millisecond timestamp, so each shot gets a new file
				// in FILE_PIC_SCREENSHOT.
				slocalTempImageFileName = String.valueOf((new Date()).getTime())
						+ ".png";
				File filePath = FILE_PIC_SCREENSHOT;
				if (!filePath.exists()) {
					filePath.mkdirs();
				}
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				File f = new File(filePath, slocalTempImageFileName);
				// The Uri is kept so that onActivityResult can decode the file the camera app
				// writes to EXTRA_OUTPUT.
				imageUri = Uri.fromFile(f);
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent, CAMERA);
			} catch (Exception localException) {
				toastShort("无法打开相机");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled camera or album leaves the screen unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == PHOTO_WITH_DATA) {
				// The album screen returns its selection as a serialized PhotoAibum under the key
				// "aibum".
				PhotoAibum aibum = (PhotoAibum) data.getExtras().getSerializable(
						"aibum");
				parsePhotoData(aibum);
			} else if (requestCode == CAMERA) {
				// 接收拍照
				cameraBitmap = BitmapUtils
						.getInstance()
						.decodeLocalFileToBitmapFine(imageUri.getPath(),
								Bitmap.Config.RGB_565);
				// The rotation stored in the photo file is read so the bitmap can be turned
				// upright before it is shown and uploaded.
				int degree = BitmapUtils
						.getInstance().readPictureDegree(imageUri.getPath());
				if (cameraBitmap != null) {
					cameraBitmap = BitmapUtils
							.getInstance().rotaingImageView(degree, cameraBitmap);
					// 获取压缩流
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					cameraBitmap.compress(CompressFormat.PNG, 30, baos);
					if (cameraBitmap != null) {
						ImageView view = new ImageView(ZhuanZhenWriteSuggActivity.this);
						// The view id is the current time cast to int, which keeps its low 32
						// bits; as a string it becomes the photoBitmapList key.
						view.setId((int) System.currentTimeMillis());
						// Thumbnails are 100 by 100 pixels, and FIT_XY stretches the photo to fill
						// them.
						LayoutParams params = new LayoutParams(100, 100);
						view.setLayoutParams(params);
						view.setScaleType(ScaleType.FIT_XY);
						view.setPadding(5, 5, 5, 5);
						view.setImageBitmap(cameraBitmap);
						photo_view_layout.addView(view);
						// Keying by view id lets the long-press handler find this bitmap again
						// from the view it receives.
						photoBitmapList.put("" + view.getId(), cameraBitmap);
						view.setOnLongClickListener(new OnLongClickListener() {
							@Override
							public boolean onLongClick(final View v) {
								dialogShowRemind("提示", "确定要删除此图片吗？", "取消", "确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
																int which) {
												dialog.dismiss();
											}
										}, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
																int which) {
												// Removal undoes the add: the view and the map entry
												// go first, then the bitmap is recycled.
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
								return true;
							}
						});

						view.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent tobigpic = new Intent(ZhuanZhenWriteSuggActivity.this,
										ShowBigPic.class);
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								// The large view gets a JPEG at quality 10 as a byte array extra
								// named "bitmap".
								cameraBitmap.compress(CompressFormat.JPEG, 10, baos);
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
     * Runs only while fewer than nine bitmaps are held. For each selected item it loads the
     * MINI_KIND thumbnail and records the full image path; the thumbnail, not the full image, is
     * what gets stored and later uploaded.
     */
    private void parsePhotoData(PhotoAibum aibum) {
        final ArrayList<String> imglist = new ArrayList<String>();
        if (aibum != null && photoBitmapList.size() < 9) {
            List<PhotoItem> list = aibum.getBitList();
            String path = "";
            for (PhotoItem item : list) {
                if (item.isSelect()) {

                    // This thumbnail bitmap is what goes into photoBitmapList and is later written
                    // to imageUpload.
                    map = MediaStore.Images.Thumbnails.getThumbnail(
                            getContentResolver(),
                            item.getPhotoID(), Images.Thumbnails.MINI_KIND,
                            null);

                    path = BitmapUtil.getImage(contentResolver,
                            item.getPhotoID());
                    imglist.add(path);

                    // A path is added to imglist even when no thumbnail comes back, but no view or
                    // map entry is made for it.
                    if (null != map) {
                        ImageView view = new ImageView(ZhuanZhenWriteSuggActivity.this);
                        view.setId((int) System.currentTimeMillis());
                        LayoutParams params = new LayoutParams(100, 100);
                        view.setLayoutParams(params);
                        view.setScaleType(ScaleType.FIT_XY);
                        view.setPadding(5, 5, 5, 5);
                        view.setImageBitmap(map);
                        photo_view_layout.addView(view);
                        photoBitmapList.put("" + view.getId(), map);
                        // 大图显示
                        view.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(
                                        ZhuanZhenWriteSuggActivity.this, CommonImgView.class);
                                // imglist is shared by every thumbnail from this call, so tapping
                                // any of them opens the whole list at position "0".
                                intent.putStringArrayListExtra(
                                        "imagesList", imglist);
                                intent.putExtra("postion", "0");
                                startActivity(intent);
                            }
                        });
                        view.setOnLongClickListener(new OnLongClickListener() {
                            @Override
                            public boolean onLongClick(final View v) {
                                dialogShowRemind("提示", "确定要删除此图片吗？", "取消", "确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();
                                            }
                                        }, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                // Same removal as for camera shots: the view and map
                                                // entry go first, then the bitmap is recycled.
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
                                return true;
                            }
                        });
                    }
                }
            }
        }
    }


}
