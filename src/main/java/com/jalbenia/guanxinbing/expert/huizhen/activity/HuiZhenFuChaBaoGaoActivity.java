/*
 * Shows a paged, pull-to-refresh list of a patient's re-check reports and opens the detail screen
 * for a tapped row. onCreate reads the user, patient and doctor ids from the launching Intent,
 * starts the first page request, and then connects the list view to an adapter that wraps the
 * shared huiZhenList. getHuiZhenList sends a GET request whose start offset is either 0 or the
 * current list size. Its callback replaces or extends the list with rows parsed by
 * getHuiZhenJieDuList. The isLoading flag stops pull-up paging from starting a second request
 * while one is running, and httpHandler holds the latest request so onDestroy can cancel it.
 */
package com.jalbenia.guanxinbing.expert.huizhen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshBase;
import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshListView;
import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.fucha.activity.FuChaDetailActivity;
import com.jalbenia.guanxinbing.expert.huizhen.bean.HuiZhenJieDuModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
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

public class HuiZhenFuChaBaoGaoActivity extends BaseActivity {
	@ViewInject(R.id.lv_huizhen)
	PullToRefreshListView huiZhenLv;

	private String doc_id;
	private String patient_id;
	private String user_id;
	/**
	 * Page size, sent as a string in the query together with start.
	 */
	String row = "10";
	// start start表示第几个。比如我原来有10个，我现在想获取后面10个，那么start=10,row=10
	LinearLayout bottomLoadLl = null;
	HuiZhenListAdapter huiZhenListAdapter = null;
	/**
	 * Backing data shared by reference with HuiZhenListAdapter, so the view updates when this list
	 * changes and notifyDataSetChanged is called; its size is also the next start offset.
	 */
	private ArrayList<HuiZhenJieDuModel> huiZhenList = new ArrayList<HuiZhenJieDuModel>();
	BitmapUtils bitmapUtils = null;
	/**
	 * Set to true in a request's onStart and cleared on failure or on a success that passes the
	 * login check; only the pull-up handler checks it.
	 */
	boolean isLoading = false;
	/**
	 * Handle of the latest request, cancelled in onDestroy so its callback does not touch a
	 * destroyed screen.
	 */
	HttpHandler httpHandler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huizhen_fucha_list_layout);
		ViewUtils.inject(this);
		getIntentInfo();
		initBitMapUtils();
		setTitle("复查报告");
		initTitleBackView();
		// The request starts before the adapter exists; its callbacks use huiZhenListAdapter and
		// bottomLoadLl, which the next line creates before callbacks are delivered on the main
		// thread.
		getHuiZhenList(false);
		initHuiZhenAdapter();
	}

	@Override
	protected void onDestroy() {
		if (httpHandler != null) {
			httpHandler.cancel();
		}
		super.onDestroy();
	}

	public void getIntentInfo() {
		// Any exception while reading extras is swallowed, which leaves the ids null.
		try {
			Intent gintent = getIntent();
			user_id = gintent.getStringExtra("user_id");
			patient_id = gintent.getStringExtra("patient_id");
			doc_id = gintent.getStringExtra("doc_id");
		} catch (Exception e) {
		}
	}

	public void initBitMapUtils() {
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configMemoryCacheEnabled(true);
		bitmapUtils.configDiskCacheEnabled(true);
	}

	public void initHuiZhenAdapter() {
		// BOTH enables pull-down, which reloads from offset 0, and pull-up, which loads the next
		// page.
		huiZhenLv.setMode(PullToRefreshBase.Mode.BOTH);
		// Pauses bitmap loading while the list is scrolled or flung.
		huiZhenLv.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, true, true));
		huiZhenLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				getHuiZhenList(true);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				if (!isLoading) {
					getHuiZhenList(false);
				}
			}
		});
		huiZhenLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HuiZhenJieDuModel bean = (HuiZhenJieDuModel) parent.getItemAtPosition(position);
				Intent intent = new Intent(HuiZhenFuChaBaoGaoActivity.this, FuChaDetailActivity.class);
                // The ids are turned into strings by concatenating them with an empty string
                // before they go into the extras.
                intent.putExtra("report_id",""+bean.report_id);
                intent.putExtra("user_id",""+bean.user_id);
				startActivity(intent);
			}
		});
		huiZhenListAdapter = new HuiZhenListAdapter(huiZhenList);
		huiZhenLv.setAdapter(huiZhenListAdapter);
		// Footer that is shown during next-page loads and hidden on success; it is inflated here
		// without a parent.
		bottomLoadLl = (LinearLayout) getLayoutInflater().inflate(R.layout.common_bottom_load_layout, null);
	}

	/**
	 * ref=true asks for offset 0 and clears the list on success; ref=false asks for offset
	 * huiZhenList.size() and appends. For example, with 20 rows shown, a pull-up sends
	 * start=20,row=10.
	 */
	public void getHuiZhenList(final boolean ref) {
		String url = "http://app.clinic.example:52106/public/index.php/api/report/check-list";
		String start;
		if (ref) {
			start = "0";
		} else {
			start = huiZhenList.size() + "";
		}

		RequestParams params=new RequestParams();//请求参数
        params.addBodyParameter("user_id",user_id);
        params.addBodyParameter("patient_id",patient_id);
        params.addBodyParameter("doc_id",uid);
		params.addBodyParameter("start",start);
        params.addBodyParameter("row",row);
		try {
			// The form-encoded body parameters are moved into the query string because the request
			// is a GET; if encoding fails, the URL is sent without them.
			url+="?"+EntityUtils.toString(params.getEntity());
		} catch (IOException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20 * 1000);
		// An expiry of 0 makes every call reach the server instead of reusing a cached response.
		http.configDefaultHttpCacheExpiry(0);
		LogUtils.d("huizhenreporturl" + url);
		url= CommonUtil.getInstance().addUrlVersionSessionKey(this,url);
		httpHandler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String message) {
				dismissLoadingLayout();
				huiZhenLv.onRefreshComplete();
				isLoading = false;
				showNetOrSystemErrorLayout(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Retry continues from the current list size, not from 0.
						getHuiZhenList(false);
					}
				});
			}

			@Override
			public void onStart() {
				isLoading = true;
				// An empty list gets the full-screen loading view; a non-empty list shows the
				// footer only for a next-page load.
				if (huiZhenList.size() == 0) {
					showLoadingLayout();
				} else if(!ref){
					bottomLoadLl.setVisibility(View.VISIBLE);
				}
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// When checkLoginStatus returns false, nothing below runs, so isLoading stays true
				// and the refresh indicator is not completed.
				if (checkLoginStatus(HuiZhenFuChaBaoGaoActivity.this, responseInfo.result)) {
					isLoading = false;
					dismissLoadingLayout();
					dismissErrorLayout();
					bottomLoadLl.setVisibility(View.GONE);
					if (ref) {
						// The list is cleared before parsing, so a refresh whose response is an
						// error leaves the list empty.
						huiZhenList.clear();
						huiZhenListAdapter.notifyDataSetChanged();
					}
					ArrayList<HuiZhenJieDuModel> templist = getHuiZhenJieDuList(responseInfo.result);
					// Cases: new rows are appended; no new rows with earlier rows present leaves
					// the list as it is; an empty result with an empty list shows the empty-state
					// message; a null result with an empty list adds nothing, because
					// getHuiZhenJieDuList has already shown the error layout.
					if ((templist != null && templist.size() != 0) || huiZhenList.size() != 0) {
						if (templist != null) {
							huiZhenList.addAll(templist);
						}
						huiZhenListAdapter.notifyDataSetChanged();
					} else if (templist != null) {
						showErrorLayout(R.drawable.icon_smile, "还没有相应信息哦！", null);
					}
					huiZhenLv.onRefreshComplete();
				}
			}
		});
	}

	/**
	 * Any code other than "0" shows the error layout with a reload action, code "-1" returns null
	 * at once, and otherwise the data array is serialised again and handed to Gson. A JSON error
	 * also shows the error layout and yields null; code "0" with data [] yields an empty list.
	 */
	public ArrayList<HuiZhenJieDuModel> getHuiZhenJieDuList(String result) {
		ArrayList<HuiZhenJieDuModel> list = null;
		JSONObject jsons = null;
		String data = null;
		// Reload starts again from offset 0 and replaces whatever is shown.
		View.OnClickListener reload = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissErrorLayout();
				showLoadingLayout();
				getHuiZhenList(true);
			}
		};
		try {
			jsons = new JSONObject(result);
			String code = jsons.getString("code");
			if (!code.equals("0")) {
				showErrorLayout(R.drawable.icon_error4, getString(R.string.common_loading_error), reload);
			}
			if (code.equals("-1")) {
				return list;
			}
			// Reached for every code except "-1", so a non-zero code that comes with a valid data
			// array still returns parsed rows.
			data = jsons.getJSONArray("data").toString();
		} catch (JSONException e) {
			e.printStackTrace();
			showErrorLayout(R.drawable.icon_error4, getString(R.string.common_loading_error), reload);
		}
		if (jsons != null && data != null) {
			Gson gson = new Gson();
			list = gson.fromJson(data, new TypeToken<ArrayList<HuiZhenJieDuModel>>() {
			}.getType());
		}
		return list;
	}

	/**
	 * HuiZhenList继承BaseAdapter
	 *
	 */
	class HuiZhenListAdapter extends BaseAdapter {
		ArrayList<HuiZhenJieDuModel> list;

		public HuiZhenListAdapter(ArrayList<HuiZhenJieDuModel> list) {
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
			// The position doubles as the id, so ids follow list order rather than report
			// identity.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final HuiZhenJieDuModel bean = (HuiZhenJieDuModel) getItem(position);
			ViewHolder holder;
			// Rows are recycled: a new row is inflated only when no convertView is offered, and
			// its TextView lookup is cached in a ViewHolder tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(HuiZhenFuChaBaoGaoActivity.this).inflate(R.layout.huizhen_jiedu_list_item, null);
				holder = new ViewHolder();
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// With check_sort 3, for example, the title begins 第3次复查报告- and is followed by
			// check_time.
			holder.tv_title.setText("第"+bean.check_sort+"次复查报告-"+bean.check_time);
			return convertView;
		}
	}

	static class ViewHolder {
		TextView tv_title;
	}
}
