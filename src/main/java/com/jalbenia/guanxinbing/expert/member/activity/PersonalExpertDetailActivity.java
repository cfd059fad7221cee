/*
 * Shows one order's details and its reports for the logged-in doctor. onCreate reads the order id
 * from the launching Intent and sends one GET request. Its success handler fills the header text
 * views and appends one clickable row per returned report to llReportList. Paging values and the
 * parsed order are kept in fields, so retry listeners and row click handlers read them later. Each
 * error layout offers a retry that calls getOrderInfo again.
 */
package com.jalbenia.guanxinbing.expert.member.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.common.util.DateCommonUtils;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.fucha.activity.FuChaDetailActivity;
import com.jalbenia.guanxinbing.expert.hudong.activity.PatientInterviewDetailActivity;
import com.jalbenia.guanxinbing.expert.member.bean.PersonalOrderInfoBean;
import com.jalbenia.guanxinbing.expert.member.bean.PersonalOrderInfoResponse;
import com.jalbenia.guanxinbing.expert.member.bean.ReportBean;
import com.jalbenia.guanxinbing.expert.util.DoFormatTime;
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

import org.apache.http.util.EntityUtils;

/**复查 管家
 * @tags 个人专家复查详情
 */
public class PersonalExpertDetailActivity extends BaseActivity {

	/**
	 * Views bound by ViewUtils.inject in onCreate, so they are null until that call has run.
	 */
	@ViewInject(R.id.tv_nickname)
	private TextView tv_nickname;
	@ViewInject(R.id.tv_order_state_name)
	private TextView tv_order_state_name;
	@ViewInject(R.id.tv_order_price)
	private TextView tv_order_price;
	@ViewInject(R.id.tv_add_time)
	private TextView tv_add_time;
	@ViewInject(R.id.tv_approve_time)
	private TextView tv_approve_time;
	@ViewInject(R.id.tv_order_sn)
	private TextView tv_order_sn;
	@ViewInject(R.id.tv_service_begin)
	private TextView tv_service_begin;
	@ViewInject(R.id.tv_service_end)
	private TextView tv_service_end;
	@ViewInject(R.id.tv_cycle_time)
	private TextView tv_cycle_time;
	/**
	 * Report rows are added here one by one by getOrderInfo, not through an adapter.
	 */
	@ViewInject(R.id.llReportList)
	private LinearLayout llReportList;

	/**
	 * Set only when a response carries an order bean; the FuChaDetailActivity click handlers read
	 * its user_id later.
	 */
	PersonalOrderInfoBean personalOrderInfoBean;
	/**
	 * Holds the report for the row being built in the loop; click handlers look reports up by
	 * position instead of reading this field.
	 */
	private ReportBean reportBean = null;
	/**
	 * Stays null if the Intent has no "order_id" extra, and is then sent as such in the request.
	 */
	private String order_id;
	// 下拉偏移量
	private int start = 0;
	// 下拉每页数据个数
	private int row = 10;

	/**
	 * The order of calls matters: views must be injected before init sets the title, and
	 * getIntentInfo must set order_id before getOrderInfo sends it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_expert_detail_layout);
		ViewUtils.inject(this);
		init();
		getIntentInfo();
		getOrderInfo();
	}

	/**
	 * Any exception from reading the extra is swallowed, which leaves order_id unchanged.
	 */
	public void getIntentInfo() {
		try {
			order_id = getIntent().getStringExtra("order_id");
		} catch (Exception e) {
		}
	}

	public void init() {
		setTitle(R.string.order_detail);
		initTitleBackView();
	}
	/**
	 * Builds the request from start, row, the doctor's uid and order_id, then renders the result.
	 * uid, httpUtils, jsonUtils and mInflater are not declared in this class.
	 */
	public void getOrderInfo() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("start", start + "");
		params.addBodyParameter("row", row + "");
		params.addBodyParameter("doc_id", uid);
		params.addBodyParameter("order_id", order_id);

		// The session-aware URL gets the version and session values before the form fields are
		// appended.
		String mUrl = CommonUtil.getInstance().addUrlVersionSessionKey(this,
				"http://app.example:52106/public/index.php/api/private/private-order-info");
		try {
			// The body parameters are encoded as form text and appended after "&", so the GET
			// request carries them in its query. If encoding throws IOException, the URL is sent
			// without them.
			mUrl += "&" + EntityUtils.toString(params.getEntity());
		} catch (IOException e) {
			e.printStackTrace();
		}
		LogUtils.e("查询订单详情：" + mUrl);
		httpUtils.send(HttpRequest.HttpMethod.GET, mUrl,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						showLoadingLayout();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// When checkLoginStatus returns false, this callback does nothing more,
						// and the loading layout is not dismissed here.
						if (checkLoginStatus(PersonalExpertDetailActivity.this,
								responseInfo.result)) {
							dismissLoadingLayout();
							PersonalOrderInfoResponse personalOrderInfoResponse = jsonUtils
									.parsePersonalOrderInfoResponse(responseInfo.result);
							if (personalOrderInfoResponse != null) {
								if (personalOrderInfoResponse.code
										.equals("0")) {
									if (personalOrderInfoResponse.personalOrderInfoBean != null) {
										personalOrderInfoBean = personalOrderInfoResponse.personalOrderInfoBean;
										// The display name falls back in order: a non-empty
										// true_name, then nickname unless it equals "", then
										// user_name formatted by doFormatUser. A null nickname
										// also takes the second branch.
										if (personalOrderInfoBean.true_name != null
												&& !personalOrderInfoBean.true_name
														.equals("")) {
											tv_nickname
													.setText(personalOrderInfoBean.true_name);
										}else if(!"".equals(personalOrderInfoBean.nickname)){
											tv_nickname.setText(personalOrderInfoBean.nickname);
										}else {
											tv_nickname.setText(DoFormatTime.doFormatUser(personalOrderInfoBean
													.user_name));
										}
										tv_add_time
												.setText(DateCommonUtils.getInstance().formatPhpTime(
														"yyyy-MM-dd HH:mm",
														personalOrderInfoBean
																.add_time));
										tv_order_state_name
												.setText(personalOrderInfoBean.order_state_name);
										tv_approve_time
												.setText(DateCommonUtils.getInstance().formatPhpTime(
														"yyyy-MM-dd HH:mm",
														personalOrderInfoBean
																.pay_time));
										// When the price is null or empty, the view keeps whatever
										// text the layout gave it.
										if (personalOrderInfoBean.order_price != null
												&& !""
														.equals(personalOrderInfoBean.order_price)) {
											tv_order_price
													.setText(DoFormatTime
															.doNumformat(personalOrderInfoBean.order_price));
										}
										tv_order_sn
												.setText(personalOrderInfoBean.order_sn);
										// A zero timestamp shows "--" instead of a formatted date.
										if (personalOrderInfoBean.approve_time != 0
												&& !""
														.equals(personalOrderInfoBean.approve_time)) {
											tv_service_begin
													.setText(DateCommonUtils.getInstance().formatPhpTime(
															"yyyy-MM-dd HH:mm",
															personalOrderInfoBean.approve_time));
										}else {
											tv_service_begin.setText("--");
										}
										// The service end view is filled from service_end.
										if (personalOrderInfoBean.service_end != 0
												&& !""
														.equals(personalOrderInfoBean.service_end)) {
											tv_service_end
													.setText(DateCommonUtils.getInstance().formatPhpTime(
															"yyyy-MM-dd HH:mm",
															personalOrderInfoBean.service_end));
										}else {
											tv_service_end.setText("--");
										}
										// tv_cycle_time is filled from service_begin and shows
										// "--" when that value is zero.
										if (personalOrderInfoBean.service_begin != 0
												&& !""
														.equals(personalOrderInfoBean.service_begin)) {
											tv_cycle_time
													.setText(DateCommonUtils.getInstance().formatPhpTime(
															"yyyy-MM-dd HH:mm",
															personalOrderInfoBean.service_begin));
										}else {
											tv_cycle_time.setText("--");
										}
									} else {
										// A successful code with no order bean still goes on to
										// render any reports below.
										showErrorLayout(
												R.drawable.icon_smile,
												"还没有相应信息哦!",
												null);
									}

									// Reports are rendered only for a non-empty list, whether or
									// not the order bean was present.
									if (personalOrderInfoResponse.reportBeans != null
											&& !personalOrderInfoResponse.reportBeans
													.isEmpty()) {
										// The offset advances once per successful page. With row
										// 10, the first request sends start=0; after it returns
										// reports, a retry sends start=10.
										start += row;
										for (int i = 0; i < personalOrderInfoResponse.reportBeans
												.size(); i++) {
											reportBean = personalOrderInfoResponse.reportBeans
													.get(i);
											View view;
											// Each row is inflated without a parent and then
											// attached to llReportList.
											view = mInflater
													.inflate(
															R.layout.huizhen_jiedu_list_item,
															null);
											TextView tv_title = (TextView) view
													.findViewById(R.id.tv_title);
											TextView tv_state = (TextView) view
													.findViewById(R.id.tv_state);
											ImageView iv_new = (ImageView) view
													.findViewById(R.id.iv_new);
											// A non-null interview_time marks an interview row,
											// titled by its time, which opens
											// PatientInterviewDetailActivity. Every other report
											// is a recheck row.
											if (reportBean.interview_time!=null) {
												
												tv_title.setText(reportBean.interview_time);
												tv_state.setText("已解读");
												tv_state.setTextColor(Color
														.parseColor("#DEDEDE"));
												tv_state.setVisibility(View.VISIBLE);
												iv_new.setVisibility(View.GONE);

												// The loop index goes through the tag into a final
												// local, so the click handler can find its report in
												// the response list.
												view.setTag(i);
												final int position = (Integer) view
														.getTag();
												view.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														Intent intent = new Intent(
																PersonalExpertDetailActivity.this,
																PatientInterviewDetailActivity.class);
														LogUtils.e(position
																+ "");
														intent.putExtra(
																"report_id",
																personalOrderInfoResponse.reportBeans
																		.get(position).report_id);
														intent.putExtra("interview_time",
																personalOrderInfoResponse.reportBeans
																.get(position).interview_time);
														startActivity(intent);
													}
												});
											}else {
												
												// The title is built from check_sort and check_time.
												// For check_sort 3, the number 3 appears between the
												// fixed text pieces, followed by the check time.
												tv_title.setText("第"
														+ reportBean.check_sort
														+ "次复查报告-"
														+ reportBean.check_time);
												tv_state.setText("已解读");
												tv_state.setTextColor(Color
														.parseColor("#DEDEDE"));
												tv_state.setVisibility(View.VISIBLE);
												iv_new.setVisibility(View.GONE);

												view.setTag(i);
												final int position = (Integer) view
														.getTag();
												view.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														Intent intent = new Intent(
																PersonalExpertDetailActivity.this,
																FuChaDetailActivity.class);
														LogUtils.e(position
																+ "");
														intent.putExtra(
																"report_id",
																personalOrderInfoResponse.reportBeans
																		.get(position).report_id);
														// The patient id comes from the order bean. This
														// relies on personalOrderInfoBean having been set
														// from this or an earlier response.
														intent.putExtra(
																"user_id",
																personalOrderInfoBean.user_id);
														startActivity(intent);
													}
												});
											}
											llReportList.addView(view);
										}
									}
								} else {
									// A non-"0" code shows an error whose retry hides it and sends
									// the whole request again with the current start.
									showErrorLayout(R.drawable.icon_error4,
											getString(R.string.common_loading_error),
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													dismissErrorLayout();
													getOrderInfo();
												}
											});
								}
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("查询订单详情："+msg);
						dismissLoadingLayout();
						// A network failure hides the loading layout and offers the same retry as
						// a server error.
						showNetOrSystemErrorLayout(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dismissErrorLayout();
								getOrderInfo();
							}
						});
					}
				});
	}

	/**
	 * List adapter over report beans that renders each one as a recheck row with a fixed state and
	 * hidden new-marker. The item id is simply the position.
	 */
	class ReportAdapter extends BaseAdapter {

		ArrayList<ReportBean> list;

		public ReportAdapter(ArrayList<ReportBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			ReportBean reportBean = (ReportBean) getItem(position);

			if (convertView == null) {
				convertView = LayoutInflater.from(
						PersonalExpertDetailActivity.this).inflate(
						R.layout.huizhen_jiedu_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewHolder.tv_state = (TextView) convertView
						.findViewById(R.id.tv_state);
				viewHolder.iv_new = (ImageView) convertView
						.findViewById(R.id.iv_new);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_title.setText("第" + reportBean.check_sort + "次复查报告-"
					+ reportBean.check_time);
			viewHolder.tv_state.setText("已解读");
			viewHolder.tv_state.setVisibility(View.VISIBLE);
			viewHolder.iv_new.setVisibility(View.GONE);

			return convertView;
		}
	}

	/**
	 * Caches a row's child views, so a recycled row does not need findViewById again.
	 */
	static class ViewHolder {
		TextView tv_title;
		TextView tv_state;
		ImageView iv_new;

	}

}
