/*
 * Shows a paged, pull-to-refresh list of patient evaluations for the doctor uid. queryEvaluateList
 * sends a GET with start, row and doc_id, and queryType records why it was called: 0 for the first
 * load, 1 for a pull-down refresh that resets start, 2 for a pull-up that loads more. A reply with
 * code "0" replaces (types 0 and 1) or extends (type 2) evaluationBeans, which the inner adapter
 * reads directly. start advances by row only when a non-empty page arrives. Tapping a row hands
 * that bean to the detail screen.
 */
package com.jalbenia.guanxinbing.expert.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshBase;
import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshListView;
import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.common.util.DateCommonUtils;
import com.jalbenia.guanxinbing.common.util.StringUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.member.bean.EvaluationBean;
import com.jalbenia.guanxinbing.expert.member.bean.EvaluationResponse;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.util.EntityUtils;

/**
 * 患者评价列表界面
 * 
 * 
 */
public class PatientEvaluationActivity extends BaseActivity {

	private EvaluationAdapter evaluationAdapter;

	@ViewInject(R.id.lvEvaluation)
	private PullToRefreshListView lvEvaluation;

	/**
	 * 0 means the initial load, 1 a pull-down refresh and 2 a pull-up load-more. Each callback
	 * below branches on this value.
	 */
	private int queryType = 0;
	private ArrayList<EvaluationBean> evaluationBeans = new ArrayList<EvaluationBean>();
	/**
	 * Offset of the next page. Example: the first load asks start=0; a non-empty reply moves it to
	 * 10, so the next pull-up asks start=10.
	 */
	private int start = 0;
	/**
	 * Page size sent to the server. It is also the step that start advances by after each
	 * non-empty page.
	 */
	private int row = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patient_evaluation_layout);
		ViewUtils.inject(this);

		initTitleBackView();
		setTitle(R.string.patient_evaluation);

		init();
		queryEvaluateList();
	}

	private void init() {
		// BOTH enables pull-down and pull-up, which map to the two listener methods set below.
		lvEvaluation.setMode(PullToRefreshBase.Mode.BOTH);
		lvEvaluation.getRefreshableView().setSelector(R.drawable.no);
		lvEvaluation.getRefreshableView().setCacheColorHint(0);
		lvEvaluation.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.no));
		lvEvaluation.getRefreshableView().setDividerHeight(0);
		initPullToRefreshListViewHeader(lvEvaluation);
		initPullToRefreshListViewFooter(lvEvaluation);

		evaluationAdapter = new EvaluationAdapter();
		lvEvaluation.setAdapter(evaluationAdapter);

		lvEvaluation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PatientEvaluationActivity.this, PatientEvaluationDetailActivity.class);
				// Reported positions are one higher than indexes into evaluationBeans, so tapping
				// position 1 opens evaluationBeans.get(0).
				intent.putExtra("evaluationBean", (Serializable) evaluationBeans.get(position - 1));
				startActivity(intent);
			}
		});

		lvEvaluation.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				queryType = 1;
				// A refresh restarts from the first page; the success handler also clears the list
				// for type 1.
				start = 0;
				queryEvaluateList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// start is left as the last non-empty page set it, so this requests the following
				// page.
				queryType = 2;
				queryEvaluateList();
			}
		});
	}

	private void queryEvaluateList() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("start", start + "");
		params.addBodyParameter("row", row + "");
		params.addBodyParameter("doc_id", uid);

		// The encoded parameters are joined with "&" after whatever query the common helper has
		// already put on the URL.
		String url = CommonUtil.getInstance().addUrlVersionSessionKey(this,
				"http://app.example:52106/public/index.php/api/doctor/evaluate-list");
		try {
			url += "&" + EntityUtils.toString(params.getEntity());
		} catch (IOException e) {
			e.printStackTrace();
		}

		LogUtils.e("查询评价列表：" + url);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				// Only the first load shows the full-screen loading layout; pulls rely on the
				// list's own indicator.
				if (queryType == 0) {
					showLoadingLayout();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				// When the login check fails, the method returns before onRefreshComplete and
				// before parsing, leaving the list and layouts as they were.
				if (!checkLoginStatus(PatientEvaluationActivity.this, responseInfo.result)) {
					// 如果登录状态失效，那么直接退出本方法
					return;
				}

				lvEvaluation.onRefreshComplete();
				dismissLoadingLayout();

				EvaluationResponse evaluationResponse = jsonUtils.parseEvaluationResponse(responseInfo.result);
				if (evaluationResponse != null) {
					if (evaluationResponse.code.equals("0")) {
						// Types 0 and 1 clear the list so the reply replaces it; type 2 keeps
						// existing rows and appends.
						if (queryType == 0 || queryType == 1) {
							evaluationBeans.clear();
						}
						if (evaluationResponse.evaluationBeans != null && !evaluationResponse.evaluationBeans.isEmpty()) {
							// start advances by row, not by the number returned, so a short page
							// of 4 still moves start from 10 to 20.
							start += row;
							evaluationBeans.addAll(evaluationResponse.evaluationBeans);
						} else {
							// An empty page shows the empty-state layout on the first load or a
							// refresh. On load-more it only shows a "no more" toast.
							if (queryType == 0 || queryType == 1) {
								showErrorLayout(R.drawable.icon_smile, "还没有相应信息哦!", null);
							} else {
								toastShort(R.string.loading_no_more);
							}
						}

						// Notifying even when nothing was added lets a just-cleared list redraw as
						// empty.
						evaluationAdapter.notifyDataSetChanged();
					} else {
						// A non-"0" code shows a retry layout only for types 0 and 1; a failed
						// load-more is silent. Retry reuses the current queryType and start.
						if (queryType == 0 || queryType == 1) {
							showErrorLayout(R.drawable.icon_error4, getString(R.string.common_loading_error),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dismissErrorLayout();
											queryEvaluateList();
										}
									});
						}
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.d("查询评价列表：" + msg);

				lvEvaluation.onRefreshComplete();
				dismissLoadingLayout();

				// As with a bad code, a network failure during load-more leaves the existing rows
				// and shows nothing.
				if (queryType == 0 || queryType == 1) {
					showNetOrSystemErrorLayout(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissErrorLayout();
							queryEvaluateList();
						}
					});
				}
			}
		});
	}

	/**
	 * Reads evaluationBeans directly. getItem returns null and getItemId returns 0, so the click
	 * listener indexes the list itself.
	 */
	class EvaluationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return evaluationBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EvaluationBean evaluationBean = evaluationBeans.get(position);
			ViewHolder viewHolder;

			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.patient_evaluation_item_layout, null);
				viewHolder.ivPatientImg = (ImageView) convertView.findViewById(R.id.ivPatientImg);
				viewHolder.tvPatientName = (TextView) convertView.findViewById(R.id.tvPatientName);
				viewHolder.tvServiceAttitude = (TextView) convertView.findViewById(R.id.tvServiceAttitude);
				viewHolder.tvMedicalGuide = (TextView) convertView.findViewById(R.id.tvMedicalGuide);
				viewHolder.tvEvaluationDetail = (TextView) convertView.findViewById(R.id.tvEvaluationDetail);
				viewHolder.tvEvaluateTime = (TextView) convertView.findViewById(R.id.tvEvaluateTime);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			String path = evaluationBean.avatar;
			// The avatar is requested through transImgUrl at 100 by 100. Otherwise the drawable is
			// cleared, because a recycled row could still show the previous patient's picture.
			if (path != null && !path.trim().equals("") && path.trim().length() != 0) {
				bitmapUtils.display(viewHolder.ivPatientImg, StringUtil.transImgUrl(path, 100, 100));
			} else {
				viewHolder.ivPatientImg.setImageDrawable(null);
			}
			viewHolder.tvPatientName.setText("患者：" + evaluationBean.true_name);
			viewHolder.tvMedicalGuide.setText("医术水平：" + evaluationBean.medical_stars + "分");
			viewHolder.tvServiceAttitude.setText("服务态度：" + evaluationBean.server_stars + "分");
			// The comment text is trimmed here; the detail screen shows it untrimmed.
			viewHolder.tvEvaluationDetail.setText(evaluationBean.comment_content.trim());
			// add_time is formatted by formatPhpTime using the year-month-day hour:minute pattern.
			viewHolder.tvEvaluateTime.setText("发表于"
					+ DateCommonUtils.getInstance().formatPhpTime("yyyy年MM月dd日 HH:mm", evaluationBean.add_time));

			return convertView;
		}

		/**
		 * Cached in the row's tag so recycled rows skip the findViewById lookups.
		 */
		class ViewHolder {
			ImageView ivPatientImg;
			TextView tvPatientName;
			TextView tvServiceAttitude;
			TextView tvMedicalGuide;
			TextView tvEvaluationDetail;
			TextView tvEvaluateTime;
		}
	}
}
