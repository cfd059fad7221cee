/*
 * Lets the user choose how to hold a consultation video session: a room session, or a phone
 * session that uses monitoring cameras. The phone path posts the order, doctor and hospital ids
 * from the incoming Intent and parses any returned camera list. It offers a picker when there are
 * several cameras, then logs into VMSNetSDK on a worker thread. MsgHandler then runs on the main
 * thread and opens LiveActivity or ResourceListActivity. The fields isPlay, cameraInfoList and
 * cameraPosition must be set before loadPhoneHuizhen runs, because the handler reads them once
 * login finishes.
 */
package com.jalbenia.guanxinbing.expert.huizhen.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.huizhen.bean.HuiZhenListModel;
import com.jalbenia.guanxinbing.expert.huizhen.bean.ZaoYingResponse;
import com.jalbenia.guanxinbing.expert.radiography.data.TempData;
import com.jalbenia.guanxinbing.expert.radiography.live.LiveActivity;
import com.jalbenia.guanxinbing.expert.radiography.resource.ResourceListActivity;
import com.hikvision.vmsnetsdk.CameraInfo;
import com.hikvision.vmsnetsdk.ServInfo;
import com.hikvision.vmsnetsdk.VMSNetSDK;
import com.hikvision.vmsnetsdk.XMLParser;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

//会诊视频方式选择
public class HuizhenSelectActivity extends BaseActivity {

	/**
	 * Created when the activity is constructed, so it is bound to the main thread's Looper and its
	 * handleMessage runs on the UI thread.
	 */
	private MsgHandler handler = new MsgHandler();
	/**
	 * Server address and credentials passed to VMSNetSDK.login in loadPhoneHuizhen.
	 */
	private String servAddr = "http://203.0.113.10:10025";
	private String userName = "admin";
	private String password = "YOUR_PASSWORD";
	/**
	 * Filled in by a successful login and then stored in TempData.
	 */
	private ServInfo servInfo = new ServInfo();
	private CameraInfo cameraInfo = new CameraInfo();
	/**
	 * Stays null until a response with code "0" arrives; the handler reads it only when isPlay is
	 * true.
	 */
	private ArrayList<CameraInfo> cameraInfoList;
	HuiZhenListModel huiZhenModel = null;
	private ZaoYingResponse response = null;
	/**
	 * Tells the handler which screen to open after login: true opens LiveActivity with a camera,
	 * false opens ResourceListActivity.
	 */
	private boolean isPlay = false;
	private String order_id;
	private String doc_id;
	private int hos_id;
	/**
	 * Index into cameraInfoList, set either by the picker or as 0 when there is one camera.
	 */
	private int cameraPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huizhen_select_alert_layout);
		ViewUtils.inject(this);

		// Must run before any click, since getZaoYing sends order_id, doc_id and hos_id.
		getIntentInfo();
		initView();
	}

	private void initView() {
		RelativeLayout ll_phone = (RelativeLayout) findViewById(R.id.ll_phone);
		RelativeLayout ll_room = (RelativeLayout) findViewById(R.id.ll_room);

		ll_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getZaoYing();
			}
		});
		ll_room.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HuizhenSelectActivity.this,
						HuizhenRoomActivity.class);
				startActivity(intent);
				// Picking the room option replaces this chooser rather than stacking on top of it.
				finish();
			}
		});

		Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	// 查询造影监控点信息
	private void getZaoYing() {
		String url = "http://app.example:52106/public/index.php/api/consult/hospital-zy";
		RequestParams params = new RequestParams();
		params.addBodyParameter("order_id", order_id);
		params.addBodyParameter("doc_id", doc_id);
		params.addBodyParameter("hos_id", hos_id + "");

		CommonUtil.getInstance().addCommonBodyParameter(this, params);
		{
			try {
				// Appends the encoded body parameters to the URL so the log line shows the full
				// request; the same params are still sent as the POST body.
				url += "?" + EntityUtils.toString(params.getEntity());
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Log.i("sysout", url);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// This loading dialog is closed by onFailure, by the picker's dismiss
						// listener, or by MsgHandler cases 4 and 5.
						showLoadingDialog(R.string.loading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d("查询造影结果：" + responseInfo.result);
						if (responseInfo.result != null) {
							response = jsonUtils
									.parseZaoYingResponse(responseInfo.result);
							if (response.code != null) {
								// Only code "0" carries camera-list XML in data; any other code,
								// or no code, still logs in but with isPlay false, which leads to
								// ResourceListActivity.
								if (response.code.equals("0")) {
									isPlay = true;
									cameraInfoList = new ArrayList<CameraInfo>();
									XMLParser.parseCameraListInfo(
											response.data, cameraInfoList);
									LogUtils.d("监控点数据："
											+ response.data);
									// With two or more cameras the user picks one; the list's
									// names are in the same order as cameraInfoList, so which
									// doubles as the index.
									if (cameraInfoList.size() > 1) {
										ArrayList<String> cameraNames = new ArrayList<String>();
										for (final CameraInfo cameraInfo : cameraInfoList) {
											cameraNames.add(cameraInfo.name);
										}
										AlertDialog.Builder builder = new AlertDialog.Builder(
												HuizhenSelectActivity.this);
										builder.setTitle("请选择");
										ArrayAdapter<String> cameraAdapter = new ArrayAdapter<String>(
												HuizhenSelectActivity.this,
												R.layout.common_spinner_item_layout,
												cameraNames);
										builder.setAdapter(cameraAdapter,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														if (!cameraInfoList
																.get(which).isOnline) {

														}
														cameraPosition = which;
														loadPhoneHuizhen();
													}
												});
										AlertDialog alertDialog = builder
												.create();
										// Closes the loading dialog whenever the picker goes away,
										// whether the user picked an item or cancelled.
										alertDialog
												.setOnDismissListener(new DialogInterface.OnDismissListener() {

													@Override
													public void onDismiss(
															DialogInterface dialog) {
														dismissLoadingDialog();
													}
												});
										alertDialog.show();
									} else {
										// A list of one gives isPlay true at index 0; an empty
										// list gives isPlay false, so the handler never indexes an
										// empty list.
										isPlay = cameraInfoList.size() == 1;
										cameraPosition = 0;
										loadPhoneHuizhen();
									}
								} else {
									isPlay = false;
									loadPhoneHuizhen();
								}
							} else {
								isPlay = false;
								loadPhoneHuizhen();
							}
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						showNetOrSystemToast();
						dismissLoadingDialog();
					}
				});
	}

	/**
	 * Runs the blocking SDK login off the UI thread and reports back through the handler: message
	 * 4 means success and 5 means failure.
	 */
	private void loadPhoneHuizhen() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// MsgHandler has no case for 2, so this message has no effect.
				handler.sendEmptyMessage(2);
				String macAddress = getMac();
				boolean ret = VMSNetSDK.getInstance().login(servAddr, userName,
						password, 2, macAddress, servInfo);
				if (ret) {
					// Keeps the login result available to the screens opened afterwards.
					TempData.getIns().setLoginData(servInfo);
					handler.sendEmptyMessage(4);
				} else {
					handler.sendEmptyMessage(5);
				}
			}
		}).start();
	}

	/**
	 * Reads the ids used by getZaoYing from the Serializable huiZhenModel extra.
	 */
	public void getIntentInfo() {
		huiZhenModel = (HuiZhenListModel) getIntent().getSerializableExtra(
				"huiZhenModel");
		order_id = huiZhenModel.order_id;
		doc_id = huiZhenModel.consult_doc_id;
		hos_id = huiZhenModel.field_hos_id;
	}

	/**
	 * Gets the Wi-Fi MAC address for the login call and returns an empty string instead of null.
	 */
	protected String getMac() {
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		String mac = wm.getConnectionInfo().getMacAddress();
		if (mac == null) {
			mac = "";
		}
		return mac;
	}

	/**
	 * Case 4 passes the chosen camera's name and cameraID to LiveActivity and stores its
	 * CameraInfo in TempData. Case 5 hides the selection layout, shows an error toast and closes
	 * this activity.
	 */
	@SuppressLint("HandlerLeak")
	private final class MsgHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4:// 登陆成功 打开直播界面
				dismissLoadingDialog();

				if (isPlay) {
					LogUtils.d("监控点CAMERA_ID："
							+ cameraInfoList.get(cameraPosition).name + "-"
							+ cameraInfoList.get(cameraPosition).cameraID);
					Intent intent = new Intent(HuizhenSelectActivity.this,
							LiveActivity.class);
					intent.putExtra("huiZhenModel", huiZhenModel);
					intent.putExtra("hos_name",
							cameraInfoList.get(cameraPosition).name);
					intent.putExtra("camera_id",
							cameraInfoList.get(cameraPosition).cameraID);
					TempData.getIns().setCameraInfo(
							cameraInfoList.get(cameraPosition));
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(HuizhenSelectActivity.this,
							ResourceListActivity.class);
					intent.putExtra("huiZhenModel", huiZhenModel);
					startActivity(intent);
					finish();
				}
				break;
			case 5:
				ll_select.setVisibility(View.GONE);
				dismissLoadingDialog();
				showNetOrSystemToast();
				finish();
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Injected by ViewUtils.inject in onCreate and hidden by MsgHandler case 5.
	 */
	@ViewInject(R.id.ll_huizhen_select)
	private LinearLayout ll_select;

}
