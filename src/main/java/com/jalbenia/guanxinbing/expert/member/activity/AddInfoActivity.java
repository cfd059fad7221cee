/*
 * Lets a doctor fill in expertise, background and academic details and posts them to the server. A
 * click on the add button re-reads the three fields and requires only expertise to be non-empty.
 * Then commit sends a POST with the doctor id and the common parameters. A response code of "0"
 * opens the start screen and finishes this activity. Any other code, a network failure or
 * unparseable JSON shows a failure toast instead. The request handle is kept so onDestroy can
 * cancel it.
 */
package com.jalbenia.guanxinbing.expert.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.activity.StartActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

public class AddInfoActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.tv_good_at)
	private EditText tv_good_at;
	@ViewInject(R.id.tv_background)
	private EditText tv_background;
	@ViewInject(R.id.tv_academic)
	private EditText tv_academic;
	@ViewInject(R.id.addBtn)
	private Button addBtn;
	
	private String good_at;
	private String background;
	private String academic;
	/**
	 * Set only by commit; stays null if no request was sent, and is reset to null after
	 * cancelling.
	 */
	private HttpHandler articleHttpHandler;//网络访问
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_info_layout);
		ViewUtils.inject(this);
		init();
		addBtn.setOnClickListener(this);
		// The title bar's right-hand word opens the login screen with isOpenBack set to true.
		initRightWordView("登录", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddInfoActivity.this,
						UserLoginActivity.class);
				intent.putExtra("isOpenBack", true);
				startActivity(intent);
			}
		});
	}
	
	public void init(){
		setTitle(R.string.regist_info);
	}
	
	@Override
	public void onClick(View v) {
		// Fields are re-read on every click, so the checks below always see the current trimmed
		// input.
		getInfo();
		switch (v.getId()) {
		case R.id.addBtn:
			if(good_at != null && !"".equals(good_at)){
				// Optional fields: a null or empty value becomes "", so the request always carries
				// all three parameters.
				if(background == null || "".equals(background)){
					background = "";
				}
				if(academic == null || "".equals(academic)){
					academic = "";
				}
				commit();
			}else{
				toastLong(R.string.toast_good_at);
			}
			break;
		default:
			break;
		}
	}
	
	private void getInfo(){
		good_at = tv_good_at.getText().toString().trim();
		background = tv_background.getText().toString().trim();
		academic = tv_academic.getText().toString().trim();
	}
	
	/**
	 * 添加提交
	 */
	private void commit(){
		RequestParams params = new RequestParams();
		// uid is inherited from BaseActivity and identifies the doctor whose details are updated.
		params.addBodyParameter("doc_id", uid);
		params.addBodyParameter("good_at", good_at);
		params.addBodyParameter("background", background);
		params.addBodyParameter("academic", academic);
		HttpUtils http = new HttpUtils();
		
		// Adds the shared body parameters to the same params object before sending.
		CommonUtil.getInstance().addCommonBodyParameter(this, params);
		articleHttpHandler = http.send(HttpRequest.HttpMethod.POST, "http://app.example:52106/public/index.php/api/user/update-doc-info", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFailure(HttpException exception, String strMsg) {
				toastLong(R.string.commit_failed);
				dismissLoadingDialog();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String code = json.getString("code");
					// getString also turns a numeric code into text, so both 0 and "0" count as
					// success. A missing code throws and ends in the catch below.
					if ("0".equals(code)) {						
						toastLong(R.string.commit_success);
						Intent intent = new Intent(AddInfoActivity.this, StartActivity.class);
				        startActivity(intent);
				        // Finishing removes this form from the back stack, so pressing Back on the
				        // start screen does not return here.
				        finish();
					}else{						
						toastLong(R.string.commit_failed);
						dismissLoadingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					toastLong(R.string.commit_failed);
					dismissLoadingDialog();
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a request that may still be running when the screen closes, then drops the
		// reference.
		if (articleHttpHandler != null) {  
			articleHttpHandler.cancel();
			articleHttpHandler = null;
		  }
	}
}
