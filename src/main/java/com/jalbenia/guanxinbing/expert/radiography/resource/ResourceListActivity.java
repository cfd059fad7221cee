/*
 * Lists the angiography cameras at a consultation's field hospital and opens the live screen for
 * the one tapped. The consultation record arrives as the "huiZhenModel" extra and drives a single
 * POST on creation. On a tap, the record goes on to LiveActivity together with the chosen camera's
 * name and id, and the camera itself is stored in TempData. A successful reply carries camera data
 * as XML, which fills the list; otherwise the server's message is shown.
 */
package com.jalbenia.guanxinbing.expert.radiography.resource;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hikvision.vmsnetsdk.CameraInfo;
import com.hikvision.vmsnetsdk.XMLParser;
import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.huizhen.bean.HuiZhenListModel;
import com.jalbenia.guanxinbing.expert.huizhen.bean.ZaoYingResponse;
import com.jalbenia.guanxinbing.expert.radiography.data.TempData;
import com.jalbenia.guanxinbing.expert.radiography.live.LiveActivity;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

/**
 * 造影监控点列表：会诊医院的监控点，点选后进入直播；医院没有监控点时显示服务器的说明
 */
public class ResourceListActivity extends BaseActivity {
	private HuiZhenListModel huiZhenModel;
	/**
	 * Holds the cameras in the same order as the adapter's names, so a list position indexes it
	 * directly.
	 */
	private ArrayList<CameraInfo> cameraInfoList = new ArrayList<CameraInfo>();
	private ListView ctrlunit_list;
	private TextView tv_message;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resource);
		setTitle("造影监控点");
		initTitleBackView();
		huiZhenModel = (HuiZhenListModel) getIntent().getSerializableExtra(
				"huiZhenModel");
		tv_message = (TextView) findViewById(R.id.textView3);
		ctrlunit_list = (ListView) findViewById(R.id.ctrlunit_list);
		ctrlunit_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CameraInfo camera = cameraInfoList.get(position);
				Intent intent = new Intent(ResourceListActivity.this,
						LiveActivity.class);
				intent.putExtra("huiZhenModel", huiZhenModel);
				intent.putExtra("hos_name", camera.name);
				intent.putExtra("camera_id", camera.cameraID);
				// The camera is stored in the shared TempData, as well as passed by name and id in
				// the extras.
				TempData.getIns().setCameraInfo(camera);
				startActivity(intent);
			}
		});
		getCameraList();
	}

	// 查询会诊医院的造影监控点
	private void getCameraList() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("order_id", huiZhenModel.order_id);
		params.addBodyParameter("doc_id", huiZhenModel.consult_doc_id);
		// field_hos_id is turned into text by concatenation, because body parameters are strings.
		params.addBodyParameter("hos_id", huiZhenModel.field_hos_id + "");
		// The app's shared request parameters are added to the same body.
		CommonUtil.getInstance().addCommonBodyParameter(this, params);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://app.example:52106/public/index.php/api/consult/hospital-zy",
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						showLoadingDialog(R.string.loading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The dialog is closed before the login check, so it does not stay up when
						// that check rejects the response.
						dismissLoadingDialog();
						if (!checkLoginStatus(ResourceListActivity.this,
								responseInfo.result)) {
							return;
						}
						ZaoYingResponse response = jsonUtils
								.parseZaoYingResponse(responseInfo.result);
						// The list is cleared first, so a reply with any code other than "0"
						// leaves it empty rather than holding stale entries.
						cameraInfoList.clear();
						if ("0".equals(response.code)) {
							XMLParser.parseCameraListInfo(response.data,
									cameraInfoList);
						}
						ArrayList<String> cameraNames = new ArrayList<String>();
						for (CameraInfo cameraInfo : cameraInfoList) {
							cameraNames.add(cameraInfo.name);
						}
						ctrlunit_list.setAdapter(new ArrayAdapter<String>(
								ResourceListActivity.this,
								R.layout.common_spinner_item_layout, cameraNames));
						// For example, a reply with code "1" and a message shows that message
						// above an empty list, while code "0" clears the text.
						tv_message.setText("0".equals(response.code) ? ""
								: response.message);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On a network failure only a toast appears, and the list keeps what it
						// had.
						dismissLoadingDialog();
						showNetOrSystemToast();
					}
				});
	}
}
