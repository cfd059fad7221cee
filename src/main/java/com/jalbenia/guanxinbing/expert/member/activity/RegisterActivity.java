/*
 * Registers a new user by mobile number, password and SMS verification code. Tapping the code
 * button checks the number and posts an SMS request. On a success code, a Timer ticks once a
 * second and posts messages to the UI Handler, which counts down a 60-second lock on the button
 * and then restores it. Tapping register checks every field and the terms checkbox, then posts the
 * registration; on a success code it caches the login model, stores the session, opens the profile
 * screen, sets the push alias and closes. The flag field, shared by the click handler, the network
 * callbacks and the countdown, gates new code requests.
 */
package com.jalbenia.guanxinbing.expert.member.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.bean.BaseResponse;
import com.jalbenia.guanxinbing.expert.member.bean.LoginResponse;
import com.jalbenia.guanxinbing.expert.util.RegistratJpushUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code checked in onActivityResult: when a screen launched under it returns RESULT_OK,
	 * this screen also returns RESULT_OK and finishes.
	 */
	private static final int REQ_FILL_BASE_INFO = 1000;
	@ViewInject(R.id.etMobileNo)
	private EditText etMobileNo;
	@ViewInject(R.id.etPassword)
	private EditText etPassword;
	@ViewInject(R.id.etConfirmPassword)
	private EditText etConfirmPassword;
	@ViewInject(R.id.btnGetVerifyCode)
	private Button btnGetVerifyCode;
	@ViewInject(R.id.btnRegister)
	private Button btnRegister;
	@ViewInject(R.id.etVerifyCode)
	private EditText etVerifyCode;
	@ViewInject(R.id.cbTerms)
	private CheckBox cbTerms;
	@ViewInject(R.id.tvTerms)
	private TextView tvTerms;
	/**
	 * When true, a tap on the code button may send a request. It is false while a request is in
	 * flight and on each countdown tick except the last.
	 */
	private boolean flag = true;
	/**
	 * What-code the timer task posts each second; it shares the value 1000 with the request code,
	 * but it is only compared inside this handler.
	 */
	private static final int MSG_SEND_AGAIN = 1000;
	private Timer timer;
	/**
	 * Milliseconds left in the resend lock; each tick takes 1000 off.
	 */
	private long time_surplus = 60*1000;
	
	/**
	 * Runs on the main thread, so the button can be changed here even though the Timer fires on
	 * its own thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_SEND_AGAIN:
				// The first tick fires at once (delay 0), so the button shows 59s straight away;
				// after 60 ticks the value reaches 0.
				time_surplus -= 1000;
				// At zero, the count is reset for the next send, the button is restored and the
				// timer stops. Otherwise the remaining seconds show on the button, e.g. 45000 ms
				// shows (45s).
				if(time_surplus == 0){
					time_surplus = 60*1000;
					flag = true;
					btnGetVerifyCode.setBackgroundResource(R.drawable.bg_button_selector);
					btnGetVerifyCode.setText(R.string.send_verify_code);
					timer.cancel();
				}else{
					flag = false;
					btnGetVerifyCode.setText(getString(R.string.send_again)+"("+(time_surplus/1000)+"s)");
				}
				
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		ViewUtils.inject(this);
		setTitle(R.string.register);
		
		initTitleBackView();
		init();
		
	}
	/**
	 * Builds the terms text from three strings, of which only the middle one is clickable and red,
	 * then wires both buttons to onClick.
	 */
	private void init() {
		String s1 = getString(R.string.register_term_of_service_agree1);
		String s2 = getString(R.string.register_term_of_service_agree2);
		String s3 = getString(R.string.register_term_of_service_agree3);
		SpannableString spannableString = new SpannableString(s1+s2+s3);
		// The span covers s1.length() up to s1.length()+s2.length(); e.g. with s1 of 4 chars and
		// s2 of 6, it covers chars 4 to 9.
		spannableString.setSpan(new ClickableSpan() {
			@Override
            public void updateDrawState(TextPaint ds) {
			     // Keeps the paint's link colour; the ForegroundColorSpan below sets the visible
			     // red.
			     ds.setColor(ds.linkColor);
			     ds.setUnderlineText(false); //去除超链接的下划线
        }
			@Override
			public void onClick(View view) {
				Intent it = new Intent(RegisterActivity.this,ServiceAgreementActivity.class);
				it.putExtra("title", getString(R.string.register_term_of_service_title));
				it.putExtra("rule", getString(R.string.register_term_of_service_title));
				startActivity(it);
			}
		}, s1.length(), s1.length()+s2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new ForegroundColorSpan(Color.argb(255, 230, 0, 18)), s1.length(),
				s1.length()+s2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvTerms.setText(spannableString);
		// Without LinkMovementMethod, the ClickableSpan would not receive taps.
		tvTerms.setMovementMethod(LinkMovementMethod.getInstance());
		btnGetVerifyCode.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the countdown so the Timer thread stops posting ticks once the screen is gone.
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnGetVerifyCode:
			// Taps are ignored while flag is false, that is while a request is pending or the lock
			// is counting down.
			if(flag){
				String mobileNo = etMobileNo.getText().toString();
				if(mobileNo != null && !mobileNo.equals("")){
					// Only the length is checked, so any 11-character input is sent.
					if(mobileNo.length()!=11){
						toastLong(R.string.mobile_no_warn2);
						return;
					}
					// Cleared before the request so repeated taps do not send duplicates; both
					// callbacks set it back.
					flag = false;
					acquireSmsVerify(mobileNo);
				}else{
					toastLong(R.string.mobile_no_warn);
				}
			}
			break;
		case R.id.btnRegister:
			String mobileNo = etMobileNo.getText().toString();
			String password = etPassword.getText().toString();
			String confirmPassword = etConfirmPassword.getText().toString();
			String verifyCode = etVerifyCode.getText().toString();
			// Checks run in order and stop at the first failure, each with its own toast: number
			// present and 11 chars, password at least 6 chars and equal to the confirmation, code
			// non-empty, terms checked.
			if(mobileNo != null && !mobileNo.equals("")){
				if(mobileNo.length()!=11){
					toastLong(R.string.mobile_no_warn2);
					return;
				}
			}else{
				toastLong(R.string.mobile_no_warn);
				return;
			}
			if(password != null && !password.equals("")){
				if(password.length()<6){
					toastLong(R.string.password_warn1);
					return;
				}
				if(!password.equals(confirmPassword)){
					toastLong(R.string.password_warn2);
					return;
				}
			}else{
				toastLong(R.string.password_warn);
				return;
			}
			if(verifyCode == null || verifyCode.equals("")){
				toastLong(R.string.verify_code_warn);
				return;
			}
			if(!cbTerms.isChecked()){
				toastLong(R.string.register_term_of_service_agree_warn);
				return;
			}
			register(mobileNo,password,verifyCode);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && requestCode == REQ_FILL_BASE_INFO){
			Intent it = new Intent();
			setResult(RESULT_OK, it);
			finish();
		}
	}

	/**
	 * Posts the form with user_type 2 plus the common parameters from CommonUtil. A loading dialog
	 * shows from onStart until success or failure.
	 */
	private void register(String mobileNo,String password,String verifyCode) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile_no", mobileNo);
		params.addBodyParameter("passwd", password);
		params.addBodyParameter("verif_code", verifyCode);
		params.addBodyParameter("user_type", "2");
		CommonUtil.getInstance().addCommonBodyParameter(this, params);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.heartcare.example:52106/public/index.php/api/user/register",
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog(R.string.register_loading);
					}
					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						dismissLoadingDialog();
						// the response body carries the session key, so only the status is logged
						LogUtils.d("注册："+responseInfo.statusCode);
						// A null body or null code only closes the dialog. Code "0" means success;
						// any other code shows the server's message.
						if(responseInfo.result != null){
							LoginResponse loginResponse = jsonUtils.parseLoginResponse(responseInfo.result);
							if(loginResponse.code != null){
								if(loginResponse.code.equals("0")){
									// The login model is cached and the session saved before the
									// next screen starts, which may read them.
									cacheManager.putObject("login_model", loginResponse.loginModel);
									saveUserInfo(loginResponse.loginModel.session_key,loginResponse.loginModel.user_id);
									LogUtils.i(loginResponse.loginModel.user_id);
									Intent it = new Intent(RegisterActivity.this,RegisterUserInfoActivity.class);
									startActivity(it);
									String setuid = loginResponse.loginModel.user_id;
									// Binds the push alias to the new user id.
									RegistratJpushUtil mReg = new RegistratJpushUtil(setuid,RegisterActivity.this);
									mReg.setAlias();
									finish();
								}else{
									toastLong(loginResponse.message);
								}
							}
						}
					}
					
					@Override
					public void onFailure(HttpException error,
							String msg) {
						dismissLoadingDialog();
						LogUtils.d("注册："+msg);
						toastLong(msg);
					}
				});
	}

	/**
	 * Requests an SMS code with code_usage 1 for user_type 2; the countdown starts only when the
	 * reply code is "0".
	 */
	private void acquireSmsVerify(String mobileNo) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile_no", mobileNo);
		params.addBodyParameter("code_usage", "1");
		params.addBodyParameter("user_type", "2");
		CommonUtil.getInstance().addCommonBodyParameter(this, params);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://app.heartcare.example:52106/public/index.php/api/user/acquire-sms-verif", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d("发送验证码："+ responseInfo.result);
						BaseResponse response = jsonUtils.parseBaseResponse(responseInfo.result);
						if(response != null){
							if(response.code.equals("0")){
								toastLong("验证码发送成功");
								btnGetVerifyCode.setBackgroundResource(R.drawable.bg_button_low_gray);
								// A new Timer is made for each successful send. The handler
								// cancels it at zero, and onDestroy cancels the one the field
								// holds.
								timer = new Timer();
								TimerTask timerTask = new TimerTask() {
									@Override
									public void run() {
										Message msg = new Message();
										msg.what = MSG_SEND_AGAIN;
										handler.sendMessage(msg);
									}
								};
								// Ticks every 1000 ms, starting immediately.
								timer.schedule(timerTask, 0, 1000);
							}else{
								toastLong(response.message);
							}
						}
						// Reset whether or not the send succeeded; after a success, the next tick
						// sets it false again until the count ends.
						flag = true;
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.d("发送验证码：" +msg);
						flag = true;
						toastLong(msg);
					}
				});
	}

	
}
