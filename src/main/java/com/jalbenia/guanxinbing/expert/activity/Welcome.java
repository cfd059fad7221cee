/*
 * Splash screen that shows an image and, when a uid is present, registers a push alias. After one
 * second it either goes to StartActivity (no uid) or requests the user's info and routes by doctor
 * status. isFinish records that the splash has handed off, so onResume closes it if the user comes
 * back. onDestroy cancels both the pending delayed task and the request.
 */
package com.jalbenia.guanxinbing.expert.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbenia.guanxinbing.common.util.BitmapUtil;
import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.member.activity.CheckUserInfoActivity;
import com.jalbenia.guanxinbing.expert.member.activity.PassCheckInfoActivity;
import com.jalbenia.guanxinbing.expert.member.activity.RegisterUserInfoActivity;
import com.jalbenia.guanxinbing.expert.member.activity.ResubmitInfoActivity;
import com.jalbenia.guanxinbing.expert.member.bean.LoginResponse;
import com.jalbenia.guanxinbing.expert.util.RegistratJpushUtil;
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
 * APP启动页面初始化界面
 */
public class Welcome extends BaseActivity {

    @ViewInject(R.id.welcome_image)
    ImageView welcome_image;

    @ViewInject(R.id.version)
    TextView version;
    /**
     * Set whenever another screen has been started from here; onResume then finishes the splash.
     */
    private boolean isFinish;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        ViewUtils.inject(this);
        //初始化
        if(uid!=null&&!"".equals(uid)){
            RegistratJpushUtil registratJpushUtil = new RegistratJpushUtil(uid, this);
            registratJpushUtil.setAlias();
        }
        welcome_image.setImageBitmap(BitmapUtil.readBitMapHigh(Welcome.this, R.drawable.welcome).get());
        // Runs on the main thread after 1000 ms; onDestroy removes it, so leaving during the delay
        // cancels the routing.
        handler.postDelayed(new Runnable() {
            public void run() {
                // This branch does not call finish itself; isFinish lets onResume close the splash
                // when it is shown again.
                if (uid == null) {
                    isFinish=true;
                    Intent intent = new Intent(Welcome.this, StartActivity.class);
                    startActivity(intent);
                } else {
                    try {
                        getCode(uid);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, 1000);

    }

    /**
     * 获取用户信息
     *
     * @throws ParseException
     * @throws IOException
     */
    public void getCode(String uid) throws ParseException, IOException {
        // The GET query is made by serializing form body parameters (user_id plus the common ones)
        // and appending them after "?".
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", uid);
        CommonUtil.getInstance().addCommonBodyParameter(this, params);
        String param = EntityUtils.toString(params.getEntity());
        String url = "http://server.example:52106/public/index.php/api/user/info" + "?" + param;
        // Kept so onDestroy can cancel an unfinished request.
        httpHandler = httpUtils.send(
                HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.d("用户：" + responseInfo.result);
                        // When checkLoginStatus returns false, this callback starts no screen.
                        if (checkLoginStatus(Welcome.this, responseInfo.result)) {

                            LoginResponse loginResponse = jsonUtils.parseUserInfoResponse(responseInfo.result);
                            if (loginResponse.code != null) {
                                LogUtils.i(loginResponse.code);
                                if (loginResponse.loginModel != null) {
                                    LogUtils.i(loginResponse.loginModel.doc_status);
                                }

                                // With code "0", doc_status chooses the screen: "0"
                                // CheckUserInfoActivity, "1" toStart, "2" PassCheckInfoActivity,
                                // "3" ResubmitInfoActivity, "4" RegisterUserInfoActivity. For
                                // example, code "0" with status "2" sets isFinish, so the check
                                // after this block is skipped.
                                if (loginResponse.code.equals("0")) {
                                    String doc_status = loginResponse.loginModel.doc_status;
                                    if ("0".equals(doc_status)) {
                                        isFinish=true;
                                        Intent intent = new Intent(Welcome.this, CheckUserInfoActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else if ("1".equals(doc_status)) {
                                        toStart();
                                    } else if ("2".equals(doc_status)) {
                                        isFinish=true;
                                        Intent intent = new Intent(Welcome.this, PassCheckInfoActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else if ("3".equals(doc_status)) {
                                        isFinish=true;
                                        Intent intent = new Intent(Welcome.this, ResubmitInfoActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else if ("4".equals(doc_status)) {
                                        isFinish=true;
                                        Intent intent = new Intent(Welcome.this, RegisterUserInfoActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }



                            }
                            // Fallback for a null code, a code other than "0", or an unlisted
                            // status: each leaves isFinish false, and the flow goes to
                            // StartActivity.
                            if (!isFinish) {
                                toStart();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On network failure, the user sees a toast and still goes to
                        // StartActivity.
                        dismissLoadingDialog();
                        LogUtils.d("用户：" + msg);
                        showNetOrSystemToast();
                        toStart();
                    }
                });

    }

    /**
     * Goes on to StartActivity, which routes by the cached login, and closes the splash: for an active
     * doctor, and when user/info gives no status to route by.
     */
    private void toStart() {
        isFinish = true;
        startActivity(new Intent(Welcome.this, StartActivity.class));
        finish();
    }

    /**
     * 当前程序的handler
     */
    Handler handler = new Handler();

    private HttpHandler httpHandler;

    @Override
    protected void onDestroy() {
        // Drops the delayed routing task before teardown so it cannot start screens from a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        if (httpHandler != null) {
            httpHandler.cancel();
            httpHandler = null;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Closes the splash when the user returns to it after it has already handed off.
        if(isFinish){
            finish();
        }
    }
}
