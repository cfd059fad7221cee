/*
 * Shows the current user's consultation orders as a paged, pull-to-refresh list that is loaded
 * from a remote endpoint, and opens a detail screen when a row is tapped. onCreate injects the
 * views, init wires the adapter and listeners, and getHuizhenList then requests one page described
 * by start and row. Each listener sets queryType before it requests, and the response callback
 * uses it to decide whether the page replaces or extends huiZhenList. The adapter renders that
 * same list instance, so changes only appear after notifyDataSetChanged. Failed loads show an
 * error layout whose retry button re-issues the request.
 */
package com.jalbenia.guanxinbing.expert.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshBase;
import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshListView;
import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.common.util.DateCommonUtils;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.huizhen.activity.HuizhenDetailActivity;
import com.jalbenia.guanxinbing.expert.huizhen.bean.HuiZhenListModel;
import com.jalbenia.guanxinbing.expert.util.AnalysisJsonUtil;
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
import org.json.JSONException;
import org.json.JSONObject;

public class MyHuizhenHistoryActivity extends BaseActivity {

	@ViewInject(R.id.lvHuizhen)
	private PullToRefreshListView lvHuizhen;
	private String workbench_flag = "2";
	HuiZhenListAdapter huiZhenListAdapter = null;

	/**
	 * The adapter keeps this same list instance, so the list is cleared and refilled in place and
	 * never reassigned.
	 */
	private ArrayList<HuiZhenListModel> huiZhenList = new ArrayList<HuiZhenListModel>(); // 会诊单列表
	/** 0:首次进入查询, 1:下拉刷新查询, 2加载更多查询 **/
	private int queryType = 0;
	/**
	 * Paging offset sent to the server; it grows by row only after a non-empty successful page, so
	 * 0 becomes 10 and then 20.
	 */
	private int start = 0;
	private int row = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_huizhen_history_layout);
		ViewUtils.inject(this);
		init();
		getHuizhenList();
	}

	/**
	 * Reloads only while nothing has been loaded yet; init builds a fresh adapter before the
	 * request is sent.
	 */
	public void invisibleOnScreen() {
		if (huiZhenList.size() == 0) {
			init();
			getHuizhenList();
		}
	}

	public void init() {
		huiZhenListAdapter = new HuiZhenListAdapter(huiZhenList);
		lvHuizhen.setAdapter(huiZhenListAdapter);
		// BOTH enables pull-down (reload from the top) and pull-up (load the next page).
		lvHuizhen.setMode(PullToRefreshBase.Mode.BOTH);
		lvHuizhen.getRefreshableView().setCacheColorHint(0);
		lvHuizhen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions reported by this listener are one higher than list indexes, so
				// position 1 maps to huiZhenList index 0.
				HuiZhenListModel bean = huiZhenList.get(position - 1);
				Intent intent = new Intent(MyHuizhenHistoryActivity.this, HuizhenDetailActivity.class);
				intent.putExtra("consult_doc_id", bean.consult_doc_id);
				intent.putExtra("order_id", bean.order_id);
				startActivity(intent);
			}
		});
		lvHuizhen.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				LogUtils.d("下拉刷新");
				queryType = 1;
				// Resetting the offset makes the request fetch the first page again, and queryType
				// 1 makes the callback replace the list instead of appending.
				start = 0;
				getHuizhenList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				LogUtils.d("上拉加载");
				// start is left as is, so this asks for the page after the rows already shown.
				queryType = 2;
				getHuizhenList();
			}
		});
		initPullToRefreshListViewHeader(lvHuizhen);
		initPullToRefreshListViewFooter(lvHuizhen);
	}

	public void getHuizhenList() {

		RequestParams params = new RequestParams();
		params.addBodyParameter("start", start + "");// 开始
		params.addBodyParameter("row", row + "");// 长度
		params.addBodyParameter("consult_doc_id", uid);// 当前用户id
		params.addBodyParameter("workbench_flag", workbench_flag);// 2 代表历史会诊单

		String url = "http://api.consult.example:52106/public/index.php/api/consult/consult-list";
		// The helper returns a URL that already has a query string, because the form-encoded body
		// parameters are appended after it with "&".
		url = CommonUtil.getInstance().addUrlVersionSessionKey(this, url);
		try {

			url += "&" + EntityUtils.toString(params.getEntity());

		} catch (IOException e) {
			e.printStackTrace();
		}
		LogUtils.d("HUIZHEN_LIST2");
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				// The full-screen loader appears only on the first load; refreshes rely on the
				// list's own header or footer indicator.
				if (queryType == 0)
					showLoadingLayout();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The list and loader are only updated when this login check passes.
				if (checkLoginStatus(MyHuizhenHistoryActivity.this, responseInfo.result)) {
					lvHuizhen.onRefreshComplete();
					dismissLoadingLayout();
					ArrayList<HuiZhenListModel> templist = AnalysisJsonUtil.getInstance().getHuiZhenList(responseInfo.result);
					// code stays null if the body is not valid JSON or lacks "code", so that
					// response falls into the error branch below.
					String code = null;
					// 错误校验
					try {
						JSONObject jsons = new JSONObject(responseInfo.result);
						code = jsons.getString("code");
						jsons.getString("message");

					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// "0" marks success; any other code, including null, goes to the error branch.
					if ("0".equals(code)) {
						if (templist != null && !templist.isEmpty()) {
							// First load and pull-down replace the list, and load-more appends.
							// Example: with 10 rows shown, a load-more page of 10 gives 20 rows
							// and start 20.
							if (queryType == 0 || queryType == 1)
								huiZhenList.clear();
							start += row;
							huiZhenList.addAll(templist);
							huiZhenListAdapter.notifyDataSetChanged();
						} else {
							// An empty first page or refresh shows the empty-state layout; an
							// empty load-more page only shows a toast.
							if (queryType == 0 || queryType == 1) {
								huiZhenList.clear();
								huiZhenListAdapter.notifyDataSetChanged();
								showErrorLayout(R.drawable.icon_smile, "还没有相应信息哦!", null);
							} else {
								toastShort(R.string.loading_no_more);
							}
						}

					} else {
						// For load-more, a non-zero code leaves the list as it is and shows
						// nothing.
						if (queryType == 0 || queryType == 1) {
							showErrorLayout(R.drawable.icon_error4, getString(R.string.common_loading_error), new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Retry reuses the current queryType and start, so it repeats
									// the same request.
									dismissErrorLayout();
									getHuizhenList();
								}
							});
						}
					}

				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Stops the pull indicator and removes the loader before the retryable error
				// layout is shown.
				lvHuizhen.onRefreshComplete();
				dismissLoadingLayout();
				showNetOrSystemErrorLayout(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissErrorLayout();
						getHuizhenList();
					}
				});

			}
		});

	}

	class HuiZhenListAdapter extends BaseAdapter {
		ArrayList<HuiZhenListModel> list;

		public HuiZhenListAdapter(ArrayList<HuiZhenListModel> list) {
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
			HuiZhenListModel bean = (HuiZhenListModel) getItem(position);
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in their tag, which avoids repeated
			// findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(MyHuizhenHistoryActivity.this).inflate(R.layout.my_huizhen_item, null);
				holder = new ViewHolder();
				holder.hostipalTv = (TextView) convertView.findViewById(R.id.tv_hospital);
				holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
				holder.tv_huanzhe = (TextView) convertView.findViewById(R.id.tv_huanzhe);
				holder.tv_yisheng = (TextView) convertView.findViewById(R.id.tv_yisheng);
				holder.tv_huizhen_time = (TextView) convertView.findViewById(R.id.tv_huizhen_time);
				holder.tv_xiadan_time = (TextView) convertView.findViewById(R.id.tv_xiadan_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.hostipalTv.setText(bean.field_hos_name);
			holder.tv_state.setText(bean.order_state_name);
			holder.tv_huanzhe.setText(bean.patient_name);
			// The doctor column shows the other party: the consulting doctor's name when the user
			// is the field doctor, and the field doctor's name when the user is the consulting
			// doctor. If the user matches neither, the TextView keeps its previous text.
			if (uid.equals(bean.field_doc_id)) {
				holder.tv_yisheng.setText(bean.consult_doc_name);
			} else if (uid.equals(bean.consult_doc_id)) {
				holder.tv_yisheng.setText(bean.field_doc_name);
			}
			// Stage "1" is shown as morning and "2" as afternoon; any other value is shown as
			// evening.
			if (bean.service_day_stage.equals("1"))
				holder.tv_huizhen_time.setText("会诊时间：" + bean.service_date + "  上午");
			else if (bean.service_day_stage.equals("2"))
				holder.tv_huizhen_time.setText("会诊时间：" + bean.service_date + "  下午");
			else
				holder.tv_huizhen_time.setText("会诊时间：" + bean.service_date + "  晚上");
			// add_time must parse as an int; it is formatted with the pattern yyyy-MM-dd HH:mm.
			holder.tv_xiadan_time.setText(DateCommonUtils.getInstance().formatPhpTime("yyyy-MM-dd HH:mm", Integer.parseInt(bean.add_time)));

			return convertView;
		}

	}

	static class ViewHolder {
		TextView hostipalTv;
		TextView tv_state;
		TextView tv_huanzhe;
		TextView tv_yisheng;
		TextView tv_huizhen_time;
		TextView tv_xiadan_time;
	}

}
