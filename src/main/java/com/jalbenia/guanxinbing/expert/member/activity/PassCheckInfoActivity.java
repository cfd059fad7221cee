/*
 * Shows a doctor's submitted registration details once review has passed. onCreate wires the
 * continue button and a login shortcut, then getDocInfo sends a GET carrying doc_id and the common
 * parameters as a query string. On success the JSON is parsed into myInfoBean, and init fills the
 * text views, the avatar and one image view per non-empty certificate path. The pending request's
 * handle is kept so onDestroy can cancel it. The continue button opens AddInfoActivity and closes
 * this screen.
 */
package com.jalbenia.guanxinbing.expert.member.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.member.bean.MyInfoBean;
import com.jalbenia.guanxinbing.expert.util.JsonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;

import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

/**
 * 审核通过信息展示页面
 * 
 * 
 */
public class PassCheckInfoActivity extends BaseActivity implements View.OnClickListener {
	
	/** 我的基本信息对象 */
	private MyInfoBean myInfoBean;
	
	@ViewInject(R.id.check_myname)
	private TextView check_myname;
	
	@ViewInject(R.id.check_hos_name)
	private TextView check_hos_name;
	
	@ViewInject(R.id.check_department)
	private TextView check_department;
	
	@ViewInject(R.id.check_job_title)
	private TextView check_job_title;
	
	@ViewInject(R.id.check_myavator)
	private ImageView check_myavator;
	
	@ViewInject(R.id.check_dept_phone)
	private TextView check_dept_phone;
	
	/** 填写过的证件照layout */
	@ViewInject(R.id.llPhotoView)
	private LinearLayout llPhotoView;

	
	/** 继续完善资料按钮 */
	@ViewInject(R.id.checkBtn)
	private Button passCheckBtn;
	
	/** 已提交存放证件照集合 */
	String[] images = {};

	String mmimage = null;

	String[] mimages = {};
	
	/** 证件照地址以“|”拼接的字符串 */
	private String certificate_pic = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pass_info_layout);
		// Injection must follow setContentView and come before any injected field is used;
		// passCheckBtn is null until this runs.
		ViewUtils.inject(this);
		setTitle(R.string.regist_info);
		
		
		
		passCheckBtn.setText("审核成功，继续完善资料");
		passCheckBtn.setOnClickListener(this);
		
		// The title bar's right-side action opens the login screen with isOpenBack set to true.
		// Unlike the continue button, it does not finish this screen, so the screen stays
		// underneath.
		initRightWordView("登录", new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				
				Intent intent = new Intent(PassCheckInfoActivity.this, UserLoginActivity.class);
				intent.putExtra("isOpenBack", true);
				startActivity(intent);
			}
		});
		
		// uid is inherited from BaseActivity. The fetch is asynchronous, so the views stay empty
		// until onSuccess parses the reply and calls init.
		getDocInfo(uid);
	}
	
	@TargetApi(9)
	public void init() {
		
		
		// A null bean only triggers a toast; the separate check below then skips every view
		// update.
		if (myInfoBean == null) {
			toastLong("数据为空");
		}
		if (myInfoBean != null) {
			
			check_myname.setText(myInfoBean.true_name);
			check_hos_name.setText(myInfoBean.hos_name);
			check_department.setText(myInfoBean.department);
			check_job_title.setText(myInfoBean.job_title);
			
			
			bitmapUtils.display(check_myavator, myInfoBean.avatar);

			check_dept_phone.setText(myInfoBean.dept_phone);
			// Java's split drops trailing empty strings, so "a.jpg|b.jpg|" gives two elements.
			// "a||b" gives an empty middle element, which the loop below skips.
			images = myInfoBean.certificate_pic.split("\\|");
			LogUtils.d("images" + images.length);

			for (int i = 0; i < images.length; i++) {
				if (images[i] != null && !"".equals(images[i])) {
					// 预览
					ImageView bgPhotoItem = new ImageView(PassCheckInfoActivity.this);
					bgPhotoItem.setId((int) System.currentTimeMillis());
					// The values are pixels, giving each preview a fixed 155 by 155 box with 5
					// pixels of padding on each side.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(155, 155);
					bgPhotoItem.setLayoutParams(params);
					bgPhotoItem.setScaleType(ImageView.ScaleType.FIT_XY);
					bgPhotoItem.setPadding(5, 5, 5, 5);

					LogUtils.d("images" + images[i]);
					
					// Rebuilds the joined string with each non-empty path followed by "|", e.g.
					// "a.jpg|b.jpg|". It appends to the field's current value rather than
					// resetting it.
					certificate_pic = certificate_pic + images[i] + "|";
					
					
					bitmapUtils.display(bgPhotoItem, images[i]);
					// Previews are appended to llPhotoView without clearing it first.
					llPhotoView.addView(bgPhotoItem);
				}
			}
		}
	}
	
	
	/**
	 * The body parameters are serialized by EntityUtils into a form-encoded string and placed
	 * after "?", so they travel as a GET query. A ParseException or IOException is only printed,
	 * and paramsURL then stays null.
	 */
	public void getDocInfo(String uid) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("doc_id", uid);
		CommonUtil.getInstance().addCommonBodyParameter(this, params);
		String paramsURL = null;
		try {
			paramsURL = EntityUtils.toString(params.getEntity());
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String url = "http://app.example:52106/public/index.php/api/doctor/detail?" + paramsURL;
		LogUtils.i(url);
		// The returned handle is kept so onDestroy can cancel the request.
		httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d("用户：" + responseInfo.result);
				
				// A non-null body is parsed and handed to init, which copes with a null bean by
				// showing a toast.
				if (responseInfo.result != null) {
					myInfoBean = JsonUtils.parseDocInfo(responseInfo.result);
					init();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failure only dismisses the dialog and logs the message; the detail views stay
				// empty.
				dismissLoadingDialog();
				LogUtils.d("用户：" + msg);
			}
		});
	}
	
	private HttpHandler httpHandler;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the callback from reaching init after the activity is gone. Nulling the
		// field makes a repeated call a no-op.
		if (httpHandler != null) {
			httpHandler.cancel();
			httpHandler = null;
		}
	}
	
	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		
		// finish() removes this screen from the back stack, so back from AddInfoActivity does not
		// return here.
		case R.id.checkBtn:
			intent = new Intent(PassCheckInfoActivity.this, AddInfoActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

}
