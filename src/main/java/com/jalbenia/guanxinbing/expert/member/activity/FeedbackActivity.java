/*
 * Collects a free-text suggestion and posts it to the feedback endpoint. The input is capped at
 * 400 characters by a filter that also warns when the box is full, and the title-bar submit action
 * rejects empty or whitespace-only text before calling submit. On a response that passes the login
 * check, code "0" shows a thank-you dialog whose confirm button closes the screen, and any other
 * code shows the server's message.
 */
package com.jalbenia.guanxinbing.expert.member.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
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

/**
 * <pre>
 * 意见反馈
 * </pre>
 */
public class FeedbackActivity extends BaseActivity {
    @ViewInject(R.id.et_suggestion)
    private EditText et_suggestion;
    @ViewInject(R.id.btn_submit)
    private Button btn_submit;
    // 用户意见反馈
    private String suggestion;
    // 用户手机号
    private String mobile_no;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        ViewUtils.inject(this);
        initTitleBackView();
        setTitle(R.string.feedback);
        limitTextView();
        initRightWordView(R.string.commit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input such as three spaces fails the trim check and only shows the toast;
                // anything with a visible character is sent untrimmed by submit.
                if (!et_suggestion.getText().toString().equals("") && !TextUtils.isEmpty(et_suggestion.getText().toString().trim()) && et_suggestion.getText().toString() != null) {
                    submit();
                } else {
                    toastShort("请填写您的反馈意见！");
                }
            }
        });
    }

    // 限制EditText可输入的字符数
    private void limitTextView() {
        InputFilter[] filters = new InputFilter[1];
        // LengthFilter keeps the text at no more than 400 characters by truncating or dropping new
        // input; the override only adds a warning before delegating.
        filters[0] = new InputFilter.LengthFilter(400) {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The toast fires only when the box is already exactly full: typing one more
                // character at 400 shows it and super returns an empty string, so nothing is
                // inserted, while pasting five characters at 399 keeps just one with no toast.
                if (source.length() > 0 && dest.length() == 400) {
                    toastShort("不能超过400个汉字，请简略填写");
                }
                return super.filter(source, start, end, dest, dstart, dend);
            }
        };
        et_suggestion.setFilters(filters);
    }

    public void submit() {
        suggestion = et_suggestion.getText().toString();
        RequestParams params = new RequestParams();
        // uid and uname are inherited from BaseActivity; uname is the value that goes out as
        // mobile_no.
        params.addBodyParameter("user_id", uid);
        // 意见反馈
        params.addBodyParameter("fb_content", suggestion);
        // 用户手机号
        params.addBodyParameter("mobile_no", uname);
        // 添加通用请求参数
        CommonUtil.getInstance().addCommonBodyParameter(this, params);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example:52106/public/index.php/api/common/add-feedback", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingDialog(R.string.committing);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                    	// Further handling, including dismissing the loading dialog, happens only
                    	// when checkLoginStatus accepts the result.
                    	if (checkLoginStatus(FeedbackActivity.this, responseInfo.result)) {
                    		dismissLoadingDialog();
                    		LogUtils.d("意见反馈结果：" + responseInfo.result);
                    		BaseResponse baseResponse = AnalysisJsonUtil.getInstance().parseBaseResponse(responseInfo.result);
                    		// A null parse result is ignored silently; code "0" means success, and
                    		// finish runs only after the user confirms the dialog.
                    		if (baseResponse != null) {
                    			if (baseResponse.code.equals("0")) {
                    				dialogShowRemind(null, "感谢您提出的宝贵意见，我们会尽快跟进处理", "确定", new DialogInterface.OnClickListener() {

                    					@Override
                    					public void onClick(DialogInterface dialog, int which) {
                    						// 点击确定按钮后生效操作
                    						finish();
                    					}
                    				});
                    			} else {
                    				toastShort(baseResponse.message);
                    			}
                    		}
                    	}
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A network or server failure closes the loading dialog and shows the
                        // generic error toast; the typed text stays, so the user can retry.
                        dismissLoadingDialog();
                        showNetOrSystemToast();
                    }
                });
    }

}
