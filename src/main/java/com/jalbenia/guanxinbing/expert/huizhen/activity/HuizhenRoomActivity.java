/*
 * Consultation-room screen: on create it reads the consult_doc_id and order_id extras, sets the
 * title and back view, and prepares an image loader with caching. The back button broadcasts the
 * finish-main action, starts MainActivity and closes this screen.
 */
package com.jalbenia.guanxinbing.expert.huizhen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.activity.MainActivity;
import com.jalbenia.guanxinbing.expert.huizhen.bean.HuiZhenListModel;
import com.jalbenia.guanxinbing.expert.util.SystemUtils;
import com.jalbenia.guanxinbing.expert.view.CommonDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 会诊室会诊页
 */
public class HuizhenRoomActivity extends BaseActivity {
	String consult_doc_id;
	String order_id;
	private List<String> imagesList = new ArrayList<String>();
	BitmapUtils bitmapUtils = null;

	boolean isLoading = false;// 正在加载或是刷新标识
	HuiZhenListModel huiZhenModel = null;

	CommonDialog commonDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huizhen_room_layout);
		ViewUtils.inject(this);

		getIntentInfo();

		setTitle("会诊室会诊");
		initTitleBackView();
		initBitMapUtils();
	}


	@OnClick(R.id.back_button)
	public void btnClick(View view){
		// The finish-main broadcast is sent before the new MainActivity is started.
		Intent intentF = new Intent();
		intentF.setAction(SystemUtils.getInstance().FINISH_MAIN_ACTIVITY);
		sendBroadcast(intentF);


		Intent intent =new Intent(HuizhenRoomActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}


	/**
	 * 获取上一个页面传入的数据
	 */
	public void getIntentInfo() {
		// A missing extra leaves its field null; any exception while reading the intent is
		// swallowed and also leaves the fields null.
		try{
			Intent gintent = getIntent();
			consult_doc_id = gintent.getStringExtra("consult_doc_id");
			order_id = gintent.getStringExtra("order_id");
		}catch (Exception e){

		}

	}

	/**
	 * Both memory and disk caching are turned on.
	 */
	public void initBitMapUtils() {
		bitmapUtils = new BitmapUtils(HuizhenRoomActivity.this);
		bitmapUtils.configMemoryCacheEnabled(true);
		bitmapUtils.configDiskCacheEnabled(true);
	}

}
