/*
 * Password change screen: a tap on submit reads the three fields and checks them in a fixed order,
 * and it stops at the first rule that fails and shows a toast. When every check passes, modifyPwd
 * posts the user id with the old and new passwords and the shared common parameters. A response
 * code of "0" shows a success toast and closes the screen, and any other code shows the server's
 * message. The fields old_pwd and new_pwd are filled in onClick and read by modifyPwd, so the
 * request must follow the validation.
 */
package com.jalbenia.guanxinbing.expert.member.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.bean.BaseResponse;
import com.jalbenia.guanxinbing.expert.util.AnalysisJsonUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.et_old_pwd)
    private EditText et_old_pwd;
    @ViewInject(R.id.et_new_pwd)
    private EditText et_new_pwd;
    @ViewInject(R.id.et_confirm_pwd)
    private EditText et_confirm_pwd;
    @ViewInject(R.id.btn_submit)
    private Button btn_submit;
    private String old_pwd;
    private String new_pwd;
    private String confirm_pwd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_password_layout);
        ViewUtils.inject(this);

        initTitleBackView();
        setTitle(R.string.modify_pwd);

        btn_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                old_pwd = et_old_pwd.getText().toString();
                new_pwd = et_new_pwd.getText().toString();
                confirm_pwd = et_confirm_pwd.getText().toString();
                // Checks run in this order: old password empty, new password empty, new password
                // under 6 characters (for example "abc12", 5 characters, is rejected, while
                // "abc123" passes), confirmation empty, then a mismatch. The confirmation gets no
                // separate length check because it must equal the new password.
                if (old_pwd == null || "".equals(old_pwd)) {
                    toastShort(R.string.old_pwd_warn);
                } else if (new_pwd == null || "".equals(new_pwd)) {
                    toastShort(R.string.new_pwd_warn);
                } else if (new_pwd.length() < 6) {
                    toastLong(R.string.password_warn1);
                } else if (confirm_pwd == null || "".equals(confirm_pwd)) {
                    toastShort(R.string.confirm_pwd_warn);
                } else if (!new_pwd.equals(confirm_pwd)) {
                    toastShort(R.string.confirm_new_warn);
                } else {
                    modifyPwd();
                }
                break;
        }
    }

    public void modifyPwd() {

        // The parameters are sent as POST body fields, not as a query string.
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", uid);
        params.addBodyParameter("passwd", old_pwd);
        params.addBodyParameter("new_passwd", new_pwd);
        params.addBodyParameter("user_type", "2");
        // The CommonUtil singleton appends its shared fields to the same params object before the
        // request is sent.
        CommonUtil.getInstance().addCommonBodyParameter(this, params);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example:52106/public/index.php/api/user/change-passwd", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // The loading dialog shown here is dismissed in onFailure and in onSuccess once
                // the login check passes.
                showLoadingDialog(R.string.committing);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // When checkLoginStatus returns false, the method returns at once and skips the
                // dialog dismissal and the parsing below.
                if (!checkLoginStatus(ModifyPasswordActivity.this, responseInfo.result)) return;
                dismissLoadingDialog();
                LogUtils.d("修改秘密结果：" + responseInfo.result);
                BaseResponse response = AnalysisJsonUtil.getInstance().parseBaseResponse(responseInfo.result);
                // If the body cannot be parsed into a BaseResponse, no toast is shown and the
                // screen stays open.
                if (response != null) {
                    if (response.code.equals("0")) {
                        toastShort(R.string.commit_success);
                        ModifyPasswordActivity.this.finish();
                    } else {
                        // The server's own message text is shown for any code other than "0".
                        toastShort(response.message);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dismissLoadingDialog();
                showNetOrSystemToast();
            }
        });
    }
}
