/*
 * Shows a doctor's submitted registration details while they wait for review. On creation it
 * fetches the doctor record for the inherited uid over HTTP and parses it into myInfoBean; init
 * then fills the text views, the avatar and a row of certificate thumbnails. A receiver registered
 * at runtime listens for two actions and swaps this screen for the pass or resubmit screen,
 * finishing itself. The pending request and the receiver are both released in onDestroy.
 */
package com.jalbenia.guanxinbing.expert.member.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
 * 
* @Description: 用户审核信息显示界面
 */
public class CheckUserInfoActivity extends BaseActivity {
	@ViewInject(R.id.check_myname)
	private TextView check_myname;
	@ViewInject(R.id.check_hos_name)
	private TextView check_hos_name;
	@ViewInject(R.id.check_department)
	private TextView check_department;
	@ViewInject(R.id.check_job_title)
	private TextView check_job_title;
	// 存储医生基本信息
	private MyInfoBean myInfoBean;
	@ViewInject(R.id.check_myavator)
	private ImageView check_myavator;
	@ViewInject(R.id.check_dept_phone)
	private TextView check_dept_phone;
	@ViewInject(R.id.llPhotoView)
	private LinearLayout llPhotoView;
	/**
	 * Holds the pieces from the last certificate_pic split in init; the initial empty array only
	 * matters before a response arrives.
	 */
	String[] images = new String[] {};
	String[] mimages = new String[] {};
	String mmimage = null;
	@ViewInject(R.id.checkBtn)
	private Button checkBtn;
	/**
	 * Handle of the detail request, kept so onDestroy can cancel it if the screen closes before
	 * the response comes back.
	 */
	private HttpHandler httpHandler;
	// 保存从后台服务器请求下来的图片URL路径
	private String certificate_pic = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_info_layout);
		ViewUtils.inject(this);
		setTitle(R.string.regist_info);
		// The right title action opens login with isOpenBack set and leaves this screen on the
		// back stack beneath it, unlike the broadcast paths, which finish it.
		initRightWordView("登录", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CheckUserInfoActivity.this,
						UserLoginActivity.class);
				intent.putExtra("isOpenBack", true);
				startActivity(intent);
			}
		});
		// uid is inherited from BaseActivity; the response arrives asynchronously and its success
		// callback is what drives init.
		getDocInfo(uid);
		setBoradCast();
	}

	private void setBoradCast() {
		// 动态注册广播接收器
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("PassCheckInfoActivity");
		intentFilter.addAction("ResubmitInfoActivity");
		registerReceiver(BoradCast, intentFilter);
	}

	/**
	 * Either action replaces this screen: the matching activity is started and this one finished,
	 * so back does not return to the pending-review view. Other actions are ignored.
	 */
	private BroadcastReceiver BoradCast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("PassCheckInfoActivity".equals(intent.getAction())) {
				Intent intents = new Intent(CheckUserInfoActivity.this,
						PassCheckInfoActivity.class);
				startActivity(intents);
				CheckUserInfoActivity.this.finish();
			} else if ("ResubmitInfoActivity".equals(intent.getAction())) {
				Intent intents = new Intent(CheckUserInfoActivity.this,
						ResubmitInfoActivity.class);
				startActivity(intents);
				CheckUserInfoActivity.this.finish();
			}
		}
	};

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void init() {
		// Called from the success callback after parsing; a null bean only shows a toast and
		// leaves the views empty.
		if (myInfoBean == null) {
			toastLong("数据为空");
		}
		if (myInfoBean != null) {
			check_myname.setText(myInfoBean.true_name);
			check_hos_name.setText(myInfoBean.hos_name);
			check_department.setText(myInfoBean.department);
			check_job_title.setText(myInfoBean.job_title);
			// 加载个人头像
			bitmapUtils.display(check_myavator, myInfoBean.avatar);
			check_dept_phone.setText(myInfoBean.dept_phone);
			// certificate_pic is a pipe-separated list, and the pipe is escaped because split
			// takes a regex; for "a.jpg||b.jpg" the array is [a.jpg, "", b.jpg].
			images = myInfoBean.certificate_pic.split("\\|");
			LogUtils.d("images" + images.length);
			for (int i = 0; i < images.length; i++) {
				// Empty pieces from doubled or leading separators are skipped, so the example
				// above yields two thumbnails.
				if (images[i] != null && !"".equals(images[i])) {
					ImageView smallImageView = new ImageView(this);
					smallImageView.setId((int) System.currentTimeMillis());
					// LayoutParams sizes are in pixels, so each thumbnail is 155 by 155 px
					// whatever the screen density.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							155, 155);

					// 设置view的大小
					smallImageView.setLayoutParams(params);
					smallImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// 设置图片之间的间隙
					smallImageView.setPadding(5, 5, 5, 5);
					LogUtils.d("images" + images[i]);
					// Rebuilds the field from the kept pieces, each followed by a separator, so
					// the example gives "a.jpg|b.jpg|"; the field is not reset here, so a second
					// init call appends the same URLs again.
					certificate_pic = certificate_pic + images[i] + "|";
					// 加载图片
					bitmapUtils.display(smallImageView, images[i]);
					
					// 把小图片添加到容器里面
					llPhotoView.addView(smallImageView);
				}
			}

		}
	}

	// 获取用户信息
	public void getDocInfo(String uid) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("doc_id", uid);
		// 添加通用请求参数
		CommonUtil.getInstance().addCommonBodyParameter(this, params);
		String paramsURL = null;
		try {
			// The body entity is serialized into a form-encoded string and appended to the URL as
			// its query, so the request goes out as a GET carrying the same parameters.
			paramsURL = EntityUtils.toString(params.getEntity());
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String url = "http://app.example:52106/public/index.php/api/doctor/detail?"
				+ paramsURL;
		LogUtils.i(url);
		httpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d("用户：" + responseInfo.result);
						// A null result skips parsing and init, leaving the screen unfilled with
						// no message.
						if (responseInfo.result != null) {
							myInfoBean = JsonUtils
									.parseDocInfo(responseInfo.result);
							init();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissLoadingDialog();
						LogUtils.d("用户：" + msg);
					}
				});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (httpHandler != null) {
			httpHandler.cancel();
			httpHandler = null;
		}
		// Pairs with the registration in setBoradCast from onCreate; the field is always assigned,
		// so the receiver is unregistered on every destroy.
		if (BoradCast != null) {
			unregisterReceiver(BoradCast);
		}
	}
}
