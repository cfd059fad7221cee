/*
 * Loads the logged-in doctor's service settings with one GET request when the screen is created,
 * then fills eight text views with fees, availability flags and remaining slot counts. Four
 * tappable rows lead on: three open the same ScheduleActivity, told apart only by a schedule type
 * string and a title, and the fourth opens ScheduleExpertActivity. A loading layout shows while
 * the request runs. If parsing fails or the network fails, an error layout replaces it, and
 * tapping that layout dismisses it and repeats the request.
 */
package com.jalbenia.guanxinbing.expert.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.bean.HttpUrlString;
import com.jalbenia.guanxinbing.expert.member.bean.ServiceSetBean;
import com.jalbenia.guanxinbing.expert.member.bean.YiZhenListBean;
import com.jalbenia.guanxinbing.expert.util.AnalysisJsonUtil;
import com.jalbenia.guanxinbing.expert.util.DoFormatTime;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;

import org.apache.http.util.EntityUtils;

/**
 * 服务设置: the doctor's stored fees and service flags (private/doc-setting-info), and the ways into
 * the 会诊, 转诊 and 手术 schedules (ScheduleActivity) and the combined week with the phone slots
 * (ScheduleExpertActivity).
 */
public class ServiceSetActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * ViewUtils.inject in onCreate fills all eight views, so they are null before that call;
	 * showServiceSet reads them only later.
	 */
	@ViewInject(R.id.basis_long_range_price)
	private TextView basis_long_range_price;
	@ViewInject(R.id.basis_long_range_state)
	private TextView basis_long_range_state;
	@ViewInject(R.id.basis_appointment_price)
	private TextView basis_appointment_price;
	@ViewInject(R.id.basis_date)
	private TextView basis_date;
	@ViewInject(R.id.text_yuan_price)
	private TextView text_yuan_price;
	@ViewInject(R.id.service_unit)
	private TextView service_unit;
	@ViewInject(R.id.oneforone_unit_price)
	private TextView oneforone_unit_price;
	@ViewInject(R.id.service_state)
	private TextView service_state;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_service_setting);
		ViewUtils.inject(this);
		setTitle(R.string.service_set);
		initTitleBackView();
		findViewById(R.id.long_range_schedule_setting).setOnClickListener(this);
		findViewById(R.id.schedule_setting).setOnClickListener(this);
		findViewById(R.id.schedule_setting_shoushu).setOnClickListener(this);
		findViewById(R.id.layout_oneforone).setOnClickListener(this);
		// The values are fetched once per creation, so coming back from a schedule page does not
		// reload them.
		getServiceSet();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.long_range_schedule_setting:
			// Type "1" is the consultation schedule, "2" referral and "3" surgery;
			// ScheduleActivity receives the string, not a number.
			openSchedule("1", R.string.consultation_schedule);
			break;
		case R.id.schedule_setting:
			openSchedule("2", R.string.referral_schedule);
			break;
		case R.id.schedule_setting_shoushu:
			openSchedule("3", R.string.surgery_schedule);
			break;
		case R.id.layout_oneforone:
			startActivity(new Intent(this, ScheduleExpertActivity.class));
			break;
		default:
			break;
		}
	}

	private void openSchedule(String schType, int titleId) {
		Intent intent = new Intent(this, ScheduleActivity.class);
		intent.putExtra("sch_type", schType);
		// The title is resolved to text here, so the receiving screen reads a String extra rather
		// than a resource id.
		intent.putExtra("title", getString(titleId));
		startActivity(intent);
	}

	public void getServiceSet() {
		RequestParams params = new RequestParams();
		// doc_id is the uid inherited from BaseActivity.
		params.addBodyParameter("doc_id", uid);
		String url = CommonUtil.getInstance().addUrlVersionSessionKey(this, HttpUrlString.SERVICE_SET);
		try {
			// A GET carries no body, so the form body is encoded to name=value text and appended
			// after '&' as extra query parameters; if encoding throws, the request goes out
			// without doc_id.
			url = url + "&" + EntityUtils.toString(params.getEntity());
		} catch (IOException e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				showLoadingLayout();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (checkLoginStatus(ServiceSetActivity.this, responseInfo.result)) {
					dismissLoadingLayout();
					ServiceSetBean bean = AnalysisJsonUtil.getInstance().getServiceSetData(responseInfo.result);
					// the parser fills yiZhenList last, so it is set only when every field was read
					if (bean != null && bean.yiZhenList != null) {
						showServiceSet(bean);
					} else {
						// Retry dismisses the error layout first, then repeats the whole request,
						// which shows the loading layout again in onStart.
						showErrorLayout(R.drawable.icon_error4, getString(R.string.common_loading_error), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dismissErrorLayout();
								getServiceSet();
							}
						});
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A transport failure gets the generic network or system error layout, with the
				// same retry path.
				dismissLoadingLayout();
				showNetOrSystemErrorLayout(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissErrorLayout();
						getServiceSet();
					}
				});
			}
		});
	}

	private void showServiceSet(ServiceSetBean bean) {
		basis_long_range_price.setText("¥" + DoFormatTime.doNumformat(bean.consult_fee));
		// Only the exact string "1" counts as available; null or any other value shows 不可用.
		basis_long_range_state.setText("1".equals(bean.yizhen_flag) ? "可用" : "不可用");
		basis_appointment_price.setText("¥" + DoFormatTime.doNumformat(bean.transfer_fee));
		StringBuilder yizhen = new StringBuilder();
		for (YiZhenListBean day : bean.yiZhenList) {
			// The newline goes before every entry except the first; for example, a day with
			// remain_count 3 and yizhen_count 5 adds "  剩余3/5人" after its date.
			yizhen.append(yizhen.length() > 0 ? "\n" : "").append(day.yizhen_date)
					.append("  剩余" + day.remain_count + "/" + day.yizhen_count + "人");
		}
		// An empty list shows 无 instead of a blank view.
		basis_date.setText(yizhen.length() > 0 ? yizhen : "无");
		text_yuan_price.setText("¥" + DoFormatTime.doNumformat(bean.private_fee_day));
		// 1周 2月 3年, as ServiceSetBean documents private_fee_unit
		service_unit.setText("1".equals(bean.private_fee_unit) ? "周" : "2".equals(bean.private_fee_unit) ? "月" : "3".equals(bean.private_fee_unit) ? "年" : "");
		// The price is always displayed, followed by （不显示） unless regular_fee_show_flag is exactly
		// "1".
		oneforone_unit_price.setText("¥" + DoFormatTime.doNumformat(bean.regular_private_fee_day)
				+ ("1".equals(bean.regular_fee_show_flag) ? "" : "（不显示）"));
		service_state.setText("1".equals(bean.pay_type) ? "可用" : "不可用");
	}
}
