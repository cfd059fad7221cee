/*
 * Lets a doctor type an interpretation for the follow-up report whose report_id arrived in the
 * intent, and posts it to the server as type "check". Pressing the button rejects empty text,
 * otherwise submitAsync sends the text with the inherited uid and shared parameters from
 * CommonUtil. A loading dialog is shown from onStart until success or failure. On code "0" the
 * activity sets RESULT_OK with the report_id and finishes, and onDestroy cancels any request still
 * running.
 */
package com.jalbenia.guanxinbing.expert.fucha.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.activity.MainActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

public class FuChaWritelActivity extends BaseActivity {

    @ViewInject(R.id.et_fucha_yijian)
    EditText et_fucha_yijian;

    @ViewInject(R.id.loading_layout)
    LinearLayout loadingLayoutLl;

    @ViewInject(R.id.btn_submit)
    Button btn_submit;

    /**
     * Set from the "report_id" extra, which FuChaDetailActivity fills from its loaded report.
     */
    String report_id;

    /**
     * Kept so that onDestroy can cancel a submit still in progress after the screen closes.
     */
    HttpHandler httpHandler = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fucha_write_layout);
        ViewUtils.inject(this);
        getIntentInfo();
        initTitleBackView();
        setTitle("填写解读意见");
    }

    @Override
    protected void onDestroy() {
        if (httpHandler != null) {
            httpHandler.cancel();
        }
        super.onDestroy();
    }

    /**
     * 录入解读
     *
     * @param view
     */
    @OnClick(R.id.btn_submit)
    public void btnSubmitClick(View view) {
        // Only an exactly empty string is rejected, so text made of spaces alone is still
        // submitted.
        if (et_fucha_yijian.getText() == null || "".equals(et_fucha_yijian.getText().toString())) {
            toastShort("请填写解读意见");
        } else {
            submitAsync();
        }

    }

    public void getIntentInfo() {
        try {
            Intent intent = getIntent();
            report_id = intent.getStringExtra("report_id");
        } catch (Exception e) {
        }
    }

    public void submitAsync() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("report_id", report_id);
        params.addBodyParameter("report_type", "check");
        params.addBodyParameter("interpret_content", et_fucha_yijian.getText().toString());
        params.addBodyParameter("interpret_doc_id", uid);
        HttpUtils http = new HttpUtils();
        // Shared parameters are added after the four report fields, so they travel in the same
        // POST body.
        CommonUtil.getInstance().addCommonBodyParameter(this,params);
        httpHandler = http.send(HttpRequest.HttpMethod.POST,
                "http://app.example:52106/public/index.php/api/report/report-interpret", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        showLoadingDialog(R.string.committing);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        dismissLoadingDialog();
                        // The reply is parsed only when checkLoginStatus returns true. The dialog
                        // was already dismissed above so it closes in every case.
                        if (checkLoginStatus(FuChaWritelActivity.this, responseInfo.result)) {
                            LogUtils.d("responseInfo" + responseInfo.result);
                            try {
                                JSONObject json = new JSONObject(responseInfo.result);
                                String code = json.getString("code");
                                // Any code other than "0", or a body that is not valid JSON with a
                                // "code" key, ends in the "提交失败" toast and the screen stays open.
                                if ("0".equals(code)) {
                                    toastShort("提交成功");
                                    // a caller waiting for the result (WorkFuChaDetailActivity) returns to the 解读 page itself
                                    if (getCallingActivity() == null) {
                                        Intent intent = new Intent(FuChaWritelActivity.this, MainActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        // Main screen flags: CLEAR_TOP brings an existing
                                        // MainActivity to the front, and subTabNum 2 is passed
                                        // along with it.
                                        intent.putExtra("subTabNum", 2);
                                        startActivity(intent);
                                    }

                                    // The result carries the same report_id so that a waiting
                                    // caller can tell which report received the interpretation.
                                    Intent intent2 = new Intent();
                                    intent2.putExtra("report_id", report_id);
                                    setResult(Activity.RESULT_OK, intent2);
                                    finish();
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
                        LogUtils.d("msg" + msg);
                        toastShort("提交失败");
                    }

                });

    }

}
