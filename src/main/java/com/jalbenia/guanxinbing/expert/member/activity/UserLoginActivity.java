package com.jalbenia.guanxinbing.expert.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.activity.MainActivity;
import com.jalbenia.guanxinbing.expert.activity.StartActivity;
import com.jalbenia.guanxinbing.expert.bean.BaseConfig;
import com.jalbenia.guanxinbing.expert.fucha.activity.FuChaDetailActivity;
import com.jalbenia.guanxinbing.expert.hudong.activity.PatientInterviewDetailActivity;
import com.jalbenia.guanxinbing.expert.huizhen.activity.HuizhenDetailActivity;
import com.jalbenia.guanxinbing.expert.member.bean.LoginModel;
import com.jalbenia.guanxinbing.expert.member.bean.MessagePushBean;
import com.jalbenia.guanxinbing.expert.member.bean.NoticeBean;
import com.jalbenia.guanxinbing.expert.member.bean.NoticeResponse;
import com.jalbenia.guanxinbing.expert.util.AnalysisJsonUtil;
import com.jalbenia.guanxinbing.expert.util.JsonUtils;
import com.jalbenia.guanxinbing.expert.util.NotifyCationCenter;
import com.jalbenia.guanxinbing.expert.util.RegistratJpushUtil;
import com.jalbenia.guanxinbing.expert.zhuanzhen.activity.ZhuanZhenDetailActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;

import org.apache.http.util.EntityUtils;

/**
 * <li>摘要说明: 医师登录界面</li>
 */
public class UserLoginActivity extends BaseActivity {
	private static final int REQ_REGISTER = 1000;

	@ViewInject(R.id.etUserName)
	private EditText userNameEt;

	@ViewInject(R.id.etPassword)
	private EditText passwordEt;

	@ViewInject(R.id.btnLogin)
	private Button loginBtn;
	@ViewInject(R.id.tvForgetPassword)
	private TextView tvForgetPassword;

	private boolean flag = true;

	private boolean isShowBack = false;

	private MessagePushBean messagePushBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login_layout);
		ViewUtils.inject(this);
		setTitle(R.string.login);
		messagePushBean = (MessagePushBean) cacheManager.getObject(BaseConfig.MESSAGE_SWITCH_KEY);
		if (messagePushBean == null) {
			messagePushBean = new MessagePushBean();
		}
		
		initRightWordView(R.string.register, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(UserLoginActivity.this,
						RegisterActivity.class);
				startActivity(intent);
			}
		});
		isShowBack = getIntent().getBooleanExtra("isOpenBack", false);
		if (isShowBack) {
			initTitleBackView();
		}

	}

	/**
	 * 登录
	 */
	@OnClick(R.id.btnLogin)
	public void loginClick(View view) {
		String userName = userNameEt.getText().toString();
		String password = passwordEt.getText().toString();
		if (userName == null || userName.equals("")) {
			toastLong(R.string.mobile_no_warn);
			return;
		}
		if (password == null || password.equals("")) {
			toastLong(R.string.password_warn);
			return;
		}
		if (flag) {
			flag = false;
		} else {
			return;
		}

		postLogin(userName, password, "2");
	}

	/**
	 * 忘记密码
	 */
	@OnClick(R.id.tvForgetPassword)
	public void passwordReset(View view) {
		Intent intent = new Intent(this, FindPasswordActivity.class);
		startActivity(intent);
	}

	/**
	 * 登录
	 */
	public void postLogin(String userName, String password, String userType) {
		String url = "http://app.example:52106/public/index.php/api/user/login";
		HttpUtils http = new HttpUtils(20 * 1000);
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("mobile_no", userName);
		params.addBodyParameter("passwd", password);
		params.addBodyParameter("user_type", userType);

		Log.i("sysout", url);

		HttpRequest.HttpMethod method = HttpRequest.HttpMethod.POST;
		http.send(method, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog("正在登录...");

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				showNetOrSystemToast();
				dismissLoadingDialog();
				flag = true;
				LogUtils.d("登录：" + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				flag = true;
				dismissLoadingDialog();
				LoginModel lm;
				if ((responseInfo == null) || (responseInfo.result == null)) {
					return;
				} else {
					lm = AnalysisJsonUtil.getInstance().parseLogin(
							responseInfo.result);
				}

				if (!lm.code.equals("0")) {
					toastLong(lm.message);

					if (lm.doc_status != null) {
						cacheManager.putObject("uid", lm.user_id);
						saveUserInfo(lm.session_key, lm.user_id);
						LogUtils.i(lm.user_id);
						if ("0".equals(lm.doc_status)) {
							Intent intent = new Intent(UserLoginActivity.this,
									CheckUserInfoActivity.class);
							startActivity(intent);
						} else if ("1".equals(lm.doc_status)) {
							cacheManager.putObject("login_model", lm);
							Intent intent = new Intent(UserLoginActivity.this,
									StartActivity.class);
							startActivity(intent);
						} else if ("2".equals(lm.doc_status)) {
							Intent intent = new Intent(UserLoginActivity.this,
									PassCheckInfoActivity.class);
							startActivity(intent);
						} else if ("3".equals(lm.doc_status)) {
							Intent intent = new Intent(UserLoginActivity.this,
									ResubmitInfoActivity.class);
							startActivity(intent);
						} else if ("4".equals(lm.doc_status)) {
							Intent intent = new Intent(UserLoginActivity.this,
									RegisterUserInfoActivity.class);
							startActivity(intent);
						}

					}
				} else {
					cacheManager.putObject("login_model", lm);
					saveUserInfo(lm.session_key, lm.user_id);
					LogUtils.i(lm.user_id);
					
					String setuid = lm.user_id;
					
					Intent intent = new Intent(UserLoginActivity.this,
							MainActivity.class);			

					// 注册推送别名
					RegistratJpushUtil utils = new RegistratJpushUtil(setuid,
							UserLoginActivity.this);
					utils.setAlias();
					startActivity(intent);
					
					queryNoticeList(setuid, "0", "100");
					

				}
			}

		});
	}

	private void queryNoticeList(final String uid, String start, String row) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", uid);
		params.addBodyParameter("start", "" + start);
		params.addBodyParameter("row", "" + row);
		params.addBodyParameter("read_flag", "0");

		String url = CommonUtil.getInstance().addUrlVersionSessionKey(this,
				"http://app.example:52106/public/index.php/api/user/message-list");
		try {
			url = url + "&" + EntityUtils.toString(params.getEntity());
		} catch (IOException e) {
			e.printStackTrace();
		}

		HttpUtils http = new HttpUtils(20 * 1000);
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JsonUtils jsonUtils = new JsonUtils();
						NoticeResponse response = jsonUtils
								.parseNoticeResponse(responseInfo.result);

						for (NoticeBean bean : response.noticeBeans) {
							if (bean.relate_type.equals("consult_order")) {
								if (messagePushBean.kMessage.equals("1")) {
									Intent intent = new Intent();
									intent.setClass(UserLoginActivity.this,
											HuizhenDetailActivity.class);
									intent.putExtra("order_id", bean.relate_id);
									intent.putExtra("consult_doc_id", uid);
									NotifyCationCenter.getInstance(
											UserLoginActivity.this).sendNotify(
											Integer.valueOf(bean.msg_id),
											bean.msg_content, "",
											Long.valueOf(bean.add_time), intent);
									Log.i("sysout", "1111111");
								}

							} else if (bean.relate_type
									.equals("transfer_order")) {
								if (messagePushBean.kMessage.equals("1")) {
									Intent intent = new Intent();
									intent.setClass(UserLoginActivity.this,
											ZhuanZhenDetailActivity.class);
									intent.putExtra("order_id", bean.relate_id);
									intent.putExtra("doc_id", uid);
									NotifyCationCenter.getInstance(
											UserLoginActivity.this).sendNotify(
											Integer.valueOf(bean.msg_id),
											bean.msg_content, "",
											Long.valueOf(bean.add_time), intent);
								}
							} else if (bean.relate_type
									.equals("report_interview")) {
								if (messagePushBean.kMessage.equals("1")) {
									Intent intent = new Intent();
									intent.setClass(UserLoginActivity.this,
											PatientInterviewDetailActivity.class);
									intent.putExtra("report_id", bean.relate_id);
									NotifyCationCenter.getInstance(
											UserLoginActivity.this).sendNotify(
											Integer.valueOf(bean.msg_id),
											bean.msg_content, "",
											Long.valueOf(bean.add_time), intent);
								}

							} else if (bean.relate_type.equals("report_check")) {
								if (messagePushBean.kMessage.equals("1")) {
									Intent intent = new Intent();
									intent.setClass(UserLoginActivity.this,
											FuChaDetailActivity.class);
									intent.putExtra("report_id", bean.relate_id);
									NotifyCationCenter.getInstance(
											UserLoginActivity.this).sendNotify(
											Integer.valueOf(bean.msg_id),
											bean.msg_content, "",
											Long.valueOf(bean.add_time), intent);
								}

							} else if (bean.relate_type.equals("private_order")) {
								if (messagePushBean.kMessage.equals("1")) {
									Intent intent = new Intent();
									intent.setClass(UserLoginActivity.this,
											PersonalExpertDetailActivity.class);
									intent.putExtra("order_id", bean.relate_id);
									NotifyCationCenter.getInstance(
											UserLoginActivity.this).sendNotify(
											Integer.valueOf(bean.msg_id),
											bean.msg_content, "",
											Long.valueOf(bean.add_time), intent);
								}
							}
						}
						UserLoginActivity.this.finish();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.d("查询通知列表：" + msg);
						UserLoginActivity.this.finish();
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isShowBack) {
				finish();
			} else {
				Intent intent = new Intent();
				intent.setClass(this, StartActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 清空堆栈
				intent.putExtra("exit", "1");
				startActivity(intent);
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
