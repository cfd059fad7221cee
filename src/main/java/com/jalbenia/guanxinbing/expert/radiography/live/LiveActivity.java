/*
 * Shows who takes part in an angiography consultation: the chosen camera's label, the field
 * doctor, the consulting expert and the patient, all taken from the intent.
 */
package com.jalbenia.guanxinbing.expert.radiography.live;

import android.os.Bundle;
import android.widget.TextView;

import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.huizhen.bean.HuiZhenListModel;

/**
 * 造影直播：会诊医院的造影监控点，以及会诊的医生、专家和患者。
 * 视频由监控设备提供，这里的设备 SDK 替身没有视频。
 */
public class LiveActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live);
		setTitle("造影会诊");
		initTitleBackView();
		// The model is the "huiZhenModel" extra that ResourceListActivity sends; there, "hos_name"
		// carries the chosen camera's name.
		HuiZhenListModel huiZhenModel = (HuiZhenListModel) getIntent()
				.getSerializableExtra("huiZhenModel");
		((TextView) findViewById(R.id.tv_hos_name)).setText(getIntent()
				.getStringExtra("hos_name"));
		((TextView) findViewById(R.id.tv_fied_name))
				.setText(huiZhenModel.field_doc_name);
		((TextView) findViewById(R.id.tv_doc_name))
				.setText(huiZhenModel.consult_doc_name);
		((TextView) findViewById(R.id.tv_patient_name))
				.setText(huiZhenModel.patient_name);
	}
}
