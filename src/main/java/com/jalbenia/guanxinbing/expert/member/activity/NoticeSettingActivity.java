/*
 * Manages a single push-notification switch (sync_type "2") held in the shared messagePushBean. On
 * start, getNoticeState fetches the saved state, falling back to the cached copy and then to a new
 * bean, sets the button background and caches the result. Each tap flips kMessage between "1" and
 * "0", updates the button and posts the whole bean as JSON through UploadSyncData. The upload
 * caches the bean when the server accepts it; on a server error or network failure, revertSwitch
 * flips it back.
 */
package com.jalbenia.guanxinbing.expert.member.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.bean.BaseResponse;
import com.jalbenia.guanxinbing.expert.member.bean.MessagePushBean;
import com.jalbenia.guanxinbing.expert.member.bean.MessagePushResponse;
import com.google.gson.Gson;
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
 * 通知设置
 */
public class NoticeSettingActivity extends BaseActivity {
	/**
	 * State shared by the load, the tap handler and the upload. It stays null until a load
	 * callback fills it, and taps are ignored until then.
	 */
	private MessagePushBean messagePushBean;
	@ViewInject(R.id.ib_consultation)
	private ImageButton ib_consultation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_setting_layout);
		ViewUtils.inject(this);
		init();
		getNativeState();
	}


	public void init() {
		setTitle("通知设置");
		initTitleBackView();
	}

	@OnClick(R.id.ib_consultation)
	public void takeOrderMessage(View v){
		if (messagePushBean == null) {
			return;
		}
		// "1" means on. Any other value is treated as off and becomes "1" when tapped.
		if (messagePushBean.kMessage.equals("1")) {
			ib_consultation.setBackgroundResource(R.drawable.bg_switch_off);
			messagePushBean.kMessage="0";
		}else{
			ib_consultation.setBackgroundResource(R.drawable.bg_switch_on);
			messagePushBean.kMessage="1";
		}
		UploadSyncData(messagePushBean);
	}
	
	public void getNativeState(){
		getNoticeState();
	}
	
	
	
	public void getNoticeState() {
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("user_id",uid);
		// sync_type "2" selects the push-notification settings; the upload sends the same value.
		rp.addBodyParameter("sync_type", "2");
		String url = CommonUtil.getInstance().addUrlVersionSessionKey(this, "http://app.notice.example:52106/public/index.php/api/user/app-sync");
		try {
			url += "&" + EntityUtils.toString(rp.getEntity());
		} catch (IOException e) {
			e.printStackTrace();
		}
		LogUtils.d("查询个人信息：" + url);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (checkLoginStatus(NoticeSettingActivity.this, responseInfo.result)) {
					if (responseInfo.result != null) {
						MessagePushResponse response = jsonUtils.parseMessagePushResponse(responseInfo.result);
						if (response.code != null) {
							if (response.code.equals("0")) {
								messagePushBean =response.messagePushBean;//把得到的网络数据赋值给对象
								if (messagePushBean ==null) {//如果得到的网络数据为null，跟本地中的值赋值
									messagePushBean =(MessagePushBean) cacheManager.getObject("MESSAGE_SWITCH_KEY");
								}
								if (messagePushBean==null) {//如果以上两个条件都不满足。给把对象给实例
									messagePushBean =new MessagePushBean();
								}
								// The background shows the on drawable only for "1", matching the
								// flip rule in takeOrderMessage.
								if (messagePushBean.kMessage.equals("1")) {
									ib_consultation.setBackgroundResource(R.drawable.bg_switch_on);
								}else{
									ib_consultation.setBackgroundResource(R.drawable.bg_switch_off);
								}
								// The resolved bean is cached even when it came from the cache or
								// was newly built, so later loads have a fallback.
								cacheManager.putObject("MESSAGE_SWITCH_KEY", messagePushBean);
						} else {
							toastLong(response.message);
						}
					}
				}
				dismissLoadingDialog();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.d("断网执行");
				if (messagePushBean ==null) {//如果对象为null，跟本地中的值赋值
					messagePushBean =(MessagePushBean) cacheManager.getObject("MESSAGE_SWITCH_KEY");
				}
				if (messagePushBean==null) {//如果以上两个条件都不满足。给把对象给实例
					messagePushBean =new MessagePushBean();
				}
				// On failure only the bean is resolved; the button background is not changed here.
				dismissLoadingDialog();
			}
		});
	}
	public void UploadSyncData(final MessagePushBean messagepushbean) {
		Gson g = new Gson();
		// The whole bean is serialized and sent as sync_data, not just the changed flag.
		String jsonString=g.toJson(messagepushbean);
		String url = "http://app.notice.example:52106/public/index.php/api/user/upload-app-sync";
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("user_id",uid);
		params.addBodyParameter("sync_type", "2");//推送通知类型
		params.addBodyParameter("sync_data", jsonString);//推送通知数据内容
		// The POST carries the common parameters in its body, where the GET requests add them to
		// the URL.
		CommonUtil.getInstance().addCommonBodyParameter(this, params);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog(R.string.committing);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (checkLoginStatus(NoticeSettingActivity.this, responseInfo.result)) {
					dismissLoadingDialog();
					LogUtils.d("提交结果：" + responseInfo.result);

					BaseResponse baseResponse = jsonUtils.parseBaseResponse(responseInfo.result);
					if (null != baseResponse) {
						if (baseResponse.code.equals("0")) {
							cacheManager.putObject("MESSAGE_SWITCH_KEY", messagepushbean);//存本地缓存
							if ("1".equals(messagepushbean.kMessage)) {
								toastShort("新消息推送开启");
							}else{
								toastShort("新消息推送关闭");
							}

						} else {
							// When called from a tap, messagepushbean is the same object as
							// messagePushBean, so reverting also restores the shared state.
							revertSwitch(messagepushbean);
							toastShort(baseResponse.message);
						}
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissLoadingDialog();
				revertSwitch(messagepushbean);
				showNetOrSystemToast();
			}
		});
	}

	/**
	 * Flips kMessage back and redraws the button: "1" becomes "0", and any other value becomes
	 * "1". For example, a rejected switch-on from "0" to "1" returns to "0" with the off drawable.
	 */
	private void revertSwitch(MessagePushBean bean) {
		bean.kMessage = "1".equals(bean.kMessage) ? "0" : "1";
		ib_consultation.setBackgroundResource("1".equals(bean.kMessage) ? R.drawable.bg_switch_on : R.drawable.bg_switch_off);
	}

}
