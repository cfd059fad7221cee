/*
 * Resets a doctor's password by phone: the user requests an SMS code, then submits phone, code and
 * a new password entered twice. A successful code request starts a java.util.Timer whose task
 * posts a message every second to a Handler bound to the main thread. The handler counts
 * time_surplus down from 60000 ms and updates the button label; at zero it restores the value and
 * the button and cancels the timer. A time_surplus of 60000 doubles as the idle state, so code
 * requests are ignored while a countdown runs. A successful reset closes the screen, and the timer
 * is also cancelled in onDestroy.
 */
package com.jalbenia.guanxinbing.expert.member.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.bean.BaseResponse;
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

/**
 * The findPassword Activity
 * <p/>
 * <pre>
 * 找回密码界面
 * </pre>
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.btnGetVerifyCode)
    private Button btnGetVerifyCode;
    @ViewInject(R.id.btnCommit)
    private Button btnCommit;

    @ViewInject(R.id.etVerifyCode)
    private EditText etVerifyCode;
    @ViewInject(R.id.etConfirmPassword)
    private EditText etConfirmPassword;
    @ViewInject(R.id.etPassword)
    private EditText etPassword;
    @ViewInject(R.id.etMobileNo)
    private EditText etMobileNo;

    // 重新获取验证码的倒计时剩余毫秒数
    private long time_surplus = 60000;
    /**
     * Created anew for each successful code request and cancelled at the end of the countdown or
     * in onDestroy.
     */
    private Timer timer;
    private static final int MSG_SEND_AGAIN = 1000;
    /**
     * Created during activity construction on the main thread, so ticks from the Timer's
     * background thread reach the button through this handler rather than touching views directly.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEND_AGAIN:
                    // Each tick removes one second. The first tick arrives at once, so the label
                    // starts at 59 and the 60th tick reaches 0; e.g. 60000 becomes 59000 and shows
                    // "59秒后重新获取".
                    time_surplus = time_surplus - 1000;
                    // At zero the idle value is restored before cancelling, which lets onClick
                    // send requests again, and the button returns to its normal background with a
                    // retry label.
                    if (time_surplus == 0) {
                        time_surplus = 60000;
                        btnGetVerifyCode.setBackgroundResource(R.drawable.bg_button_selector);
                        btnGetVerifyCode.setText("重新获取");
                        timer.cancel();
                    } else {
                        btnGetVerifyCode.setText((time_surplus / 1000) + "秒后重新获取");
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_password_layout);
        ViewUtils.inject(this);
        setTitle(R.string.find_pwd);
        initTitleBackView();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so no further ticks are scheduled for a destroyed screen.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void init() {
        btnGetVerifyCode.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 获取验证码
            case R.id.btnGetVerifyCode:
                // Clicks during a countdown do nothing, because time_surplus is below 60000 then.
                if (time_surplus == 60000) {
                    String mobileNo = etMobileNo.getText().toString();
                    if (mobileNo != null && !mobileNo.equals("")) {
                        acquireSmsVerify(mobileNo);
                    } else {
                        toastLong(R.string.mobile_no_warn);
                    }
                }
                break;
            // 提交密码修改
            case R.id.btnCommit:
                String mobileNo = etMobileNo.getText().toString();
                String password = etPassword.getText().toString();
                String confirmPassword = etConfirmPassword.getText().toString();
                String verifyCode = etVerifyCode.getText().toString();
                // Checks run in the order phone, code, empty password, length under 6,
                // confirmation match, and only the first failure is reported; e.g. a
                // five-character password with a phone and code filled in shows password_warn1
                // even if the confirmation differs.
                if (mobileNo != null && !mobileNo.equals("")) {
                    if (verifyCode != null && !verifyCode.equals("")) {
                        if (password == null || password.equals("")) {
                            toastLong(R.string.password_warn);
                        } else if (password.length() < 6) {
                            toastLong(R.string.password_warn1);
                        } else if (!password.equals(confirmPassword)) {
                            toastLong(R.string.password_warn2);
                        } else {
                            passwordReset(mobileNo, password, verifyCode);
                        }
                    } else {
                        toastLong(R.string.verify_code_warn);
                    }
                } else {
                    toastLong(R.string.mobile_no_warn);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 获取验证码
     */
    private void acquireSmsVerify(String mobileNo) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobile_no", mobileNo);
        // code_usage and user_type are fixed strings; user_type "2" is the doctor value, as noted
        // in passwordReset.
        params.addBodyParameter("code_usage", "2");
        params.addBodyParameter("user_type", "2");
        // 添加通用请求参数
        CommonUtil.getInstance().addCommonBodyParameter(this, params);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example:52106/public/index.php/api/user/acquire-sms-verif", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingDialog(R.string.doing);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.d("发送验证码：" + responseInfo.result);
                        dismissLoadingDialog();
                        // jsonUtils is inherited from BaseActivity; a null parse result ends
                        // handling silently and leaves the button unchanged.
                        BaseResponse baseResponse = jsonUtils.parseBaseResponse(responseInfo.result);
                        if (baseResponse != null) {
                            if (baseResponse.code.equals("0")) {
                                toastLong("验证码发送成功");
                                // On code "0" the button is greyed and a Timer with zero delay and
                                // a one-second period starts the countdown; its task runs on the
                                // Timer's own thread, hence the Handler message instead of direct
                                // view changes.
                                btnGetVerifyCode.setBackgroundResource(R.drawable.bg_button_low_gray);
                                timer = new Timer();
                                TimerTask timerTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        Message msg = new Message();
                                        msg.what = MSG_SEND_AGAIN;
                                        handler.sendMessage(msg);
                                    }
                                };
                                timer.schedule(timerTask, 0, 1000);
                            } else {
                                toastLong(baseResponse.message);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A failed send leaves time_surplus at 60000, so the user can tap again
                        // immediately.
                        LogUtils.d("发送验证码：" + msg);
                        showNetOrSystemToast();
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * 修改密码
     *
     * @param mobileNo         手机号
     * @param password         新密码
     * @param verificationCode 验证码
     */
    private void passwordReset(String mobileNo, String password, String verificationCode) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobile_no", mobileNo);
        params.addBodyParameter("password", password);
        params.addBodyParameter("verif_code", verificationCode);
        //1表示患者，2表示医生
        params.addBodyParameter("user_type", "2");
        // 添加通用请求参数
        CommonUtil.getInstance().addCommonBodyParameter(this, params);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example:52106/public/index.php/api/user/passwd-reset", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingDialog(R.string.doing);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dismissLoadingDialog();
                        LogUtils.d("密码重置：" + responseInfo.result);
                        // Code "0" toasts and finishes back to the previous screen, another code
                        // shows the server message, and a null code is ignored.
                        if (responseInfo.result != null) {
                            BaseResponse baseResponse = jsonUtils.parseBaseResponse(responseInfo.result);
                            if (baseResponse.code != null) {
                                if (baseResponse.code.equals("0")) {
                                    toastLong("密码重置成功");
                                    finish();
                                } else {
                                    toastLong(baseResponse.message);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Failure keeps the form filled in, so the user can resubmit after the
                        // error toast.
                        dismissLoadingDialog();
                        showNetOrSystemToast();
                        LogUtils.d("密码重置：" + msg);
                    }
                });
    }
}
