/*
 * Shows one patient evaluation in full, taken from the "evaluationBean" Serializable extra that
 * PatientEvaluationActivity puts on the intent; no network request is made. The injected views are
 * filled once in onCreate.
 */
package com.jalbenia.guanxinbing.expert.member.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbenia.guanxinbing.common.util.DateCommonUtils;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.member.bean.EvaluationBean;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 患者评价详情界面
 * 
 * 
 */
public class PatientEvaluationDetailActivity extends BaseActivity {

	@ViewInject(R.id.ivPatientImg)
	private ImageView ivPatientImg;

	@ViewInject(R.id.tvPatientName)
	private TextView tvPatientName;

	@ViewInject(R.id.tvServiceAttitude)
	private TextView tvServiceAttitude;

	@ViewInject(R.id.tvMedicalGuide)
	private TextView tvMedicalGuide;

	@ViewInject(R.id.tvEvaluationDetail)
	private TextView tvEvaluationDetail;

	@ViewInject(R.id.tvEvaluateTime)
	private TextView tvEvaluateTime;

	private EvaluationBean evaluationBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patient_evaluation_detail_layout);
		ViewUtils.inject(this);

		setTitle(R.string.evaluation_detail);
		initTitleBackView();

		// The extra is cast and dereferenced immediately, so this screen expects to be started
		// with it.
		evaluationBean = (EvaluationBean) getIntent().getSerializableExtra("evaluationBean");

		// The avatar URL is passed unscaled, unlike the list's 100 by 100 request. With a null or
		// empty avatar, the layout's own image stays.
		if (evaluationBean.avatar != null && !evaluationBean.avatar.equals("")) {
			bitmapUtils.display(ivPatientImg, evaluationBean.avatar);
		}

		tvPatientName.setText("患者：" + evaluationBean.true_name);
		tvMedicalGuide.setText("医术水平：" + evaluationBean.medical_stars + "分");
		tvServiceAttitude.setText("服务态度：" + evaluationBean.server_stars + "分");
		// comment_content is shown as received, without the trim the list row applies.
		tvEvaluationDetail.setText(evaluationBean.comment_content);
		tvEvaluateTime.setText("发表于"
				+ DateCommonUtils.getInstance().formatPhpTime("yyyy年MM月dd日 HH:mm", evaluationBean.add_time));
	}
}
