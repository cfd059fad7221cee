/*
 * Shows a paged, pull-to-refresh list of a patient's follow-up records and opens the interview
 * detail screen for a tapped row. Ids from the launching Intent fill a GET URL template through
 * MessageFormat, with start set to 0 for a refresh or to the current list size for the next page.
 * AnalysisJsonUtil parses the response, and the result replaces or extends huiZhenList, which the
 * adapter shares by reference. isLoading stops overlapping pull-up loads, and httpHandler keeps
 * the latest request so onDestroy can cancel it.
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
import com.jalbenia.guanxinbing.expert.hudong.activity.PatientInterviewDetailActivity;
import com.jalbenia.guanxinbing.expert.huizhen.bean.SuiFangModel;
import com.jalbenia.guanxinbing.expert.util.AnalysisJsonUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;

public class HuiZhenSuiFangListActivity extends BaseActivity {
	@ViewInject(R.id.lv_huizhen)
	PullToRefreshListView huiZhenLv;

	private String doc_id;
	private String patient_id;
	private String patient_name;
	private String user_id;
	String row = "10";
	// start start表示第几个。比如我原来有10个，我现在想获取后面10个，那么start=10,row=10
    LinearLayout bottomLoadLl=null;
	HuiZhenListAdapter huiZhenListAdapter=null;
	/**
	 * Shared with HuiZhenListAdapter; its size is the offset used for the next page.
	 */
	private ArrayList<SuiFangModel> huiZhenList = new ArrayList<SuiFangModel>();
	BitmapUtils bitmapUtils=null;
	boolean isLoading = false;
	HttpHandler httpHandler=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huizhen_fucha_list_layout);
		ViewUtils.inject(this);
		getIntentInfo();
		initBitMapUtils();
		setTitle("随访记录");
		initTitleBackView();
		// Callbacks use the adapter and footer created on the next line; they are delivered on the
		// main thread after onCreate finishes.
		getHuiZhenList(false);
		initHuiZhenAdapter();
	}

	@Override
	protected void onDestroy() {
		if(httpHandler!=null){
			httpHandler.cancel();
		}
		super.onDestroy();
	}

	public void getIntentInfo(){
		try {
			Intent gintent = getIntent();
			user_id = gintent.getStringExtra("user_id");
			patient_id = gintent.getStringExtra("patient_id");
			patient_name = gintent.getStringExtra("patient_name");
			// Exceptions are ignored; missing extras stay null and later become empty query
			// values.
			doc_id = gintent.getStringExtra("doc_id");
		} catch (Exception e) { }
	}

	public void initBitMapUtils() {
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configMemoryCacheEnabled(true);
		bitmapUtils.configDiskCacheEnabled(true);
	}

	public void initHuiZhenAdapter() {
		huiZhenLv.setMode(PullToRefreshBase.Mode.BOTH);
		huiZhenLv.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, true, true));
		huiZhenLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				getHuiZhenList(true);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Only pull-up is guarded, so a pull-down can start a request while another is
				// running.
				if (!isLoading) {
					getHuiZhenList(false);
				}
			}
		});
		huiZhenLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				SuiFangModel bean=(SuiFangModel)parent.getItemAtPosition(position);
				Intent intent = new Intent(HuiZhenSuiFangListActivity.this, PatientInterviewDetailActivity.class);
				// Extras keep the model fields' own types, so the receiving screen must read them
				// with the matching getters.
				intent.putExtra("report_id", bean.report_id);
				intent.putExtra("interview_time", bean.interview_time);
				startActivity(intent);
			}
		});
		huiZhenListAdapter = new HuiZhenListAdapter(huiZhenList);
		huiZhenLv.setAdapter(huiZhenListAdapter);
		bottomLoadLl = (LinearLayout)getLayoutInflater().inflate(R.layout.common_bottom_load_layout, null);
	}

	public void getHuiZhenList(final boolean ref)
	{
		// Placeholders {0} to {4} are filled by position below, so the argument order there must
		// stay user_id, patient_id, start, row, doc_id.
		String url = "http://app.clinic.example:52106/public/index.php/api/report/interview-list?user_id={0}&patient_id={1}&start={2}&row={3}&doc_id={4}";
		String start;
		if (ref)
		{
			start = "0";
		} else{
			start = huiZhenList.size() + "";
		}
		try {
			// Values are URL-encoded strings, so MessageFormat inserts them as they are instead of
			// number-formatting them (a number 1000 would become 1,000); a null id becomes empty,
			// giving patient_id= in the query. If encoding fails, the template is sent with its
			// braces.
			url = MessageFormat.format(url,
					user_id==null?"":URLEncoder.encode(user_id,"UTF-8"),
					patient_id==null?"":URLEncoder.encode(patient_id,"UTF-8"),
					start==""?"0":URLEncoder.encode(start,"UTF-8"),
					row==null?"":URLEncoder.encode(row,"UTF-8"),
					doc_id==null?"":URLEncoder.encode(doc_id,"UTF-8"),
					""
			);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HttpUtils http = new HttpUtils(20 * 1000);
		// An expiry of 0 sends every call to the server instead of reusing a cached response.
		http.configDefaultHttpCacheExpiry(0);
		LogUtils.d("url"+url);
		url= CommonUtil.getInstance().addUrlVersionSessionKey(this,url);
		httpHandler=http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String message) {
				dismissLoadingLayout();
				huiZhenLv.onRefreshComplete();
				isLoading = false;
				showNetOrSystemErrorLayout(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Retry continues from the current list size rather than reloading from 0.
						getHuiZhenList(false);
					}
				});
			}
			@Override
			public void onStart() {
				isLoading = true;
				// An empty list gets the full-screen loading view; otherwise the footer appears
				// only for a next-page load.
				if(huiZhenList.size()==0){
					showLoadingLayout();
				}else if(!ref){
					bottomLoadLl.setVisibility(View.VISIBLE);
				}
				super.onStart();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// If the login check fails, nothing below runs, so isLoading stays true and the
				// refresh indicator is not completed.
				if(checkLoginStatus(HuiZhenSuiFangListActivity.this, responseInfo.result)){
					isLoading = false;
					dismissLoadingLayout();
					dismissErrorLayout();
					bottomLoadLl.setVisibility(View.GONE);
					if(ref){
						// The list is cleared before the new page is parsed, so a failed parse on
						// refresh leaves nothing shown.
						huiZhenList.clear();
						huiZhenListAdapter.notifyDataSetChanged();
					}
					ArrayList<SuiFangModel> templist= AnalysisJsonUtil.getInstance().getHuiZhenSuiFangList(responseInfo.result);
					// New rows are appended; when the result is null or empty and no rows remain,
					// the empty-state message is shown.
					if((templist!=null && templist.size()!=0) || huiZhenList.size()!=0) {
						if (templist != null) {
							huiZhenList.addAll(templist);
						}
						huiZhenListAdapter.notifyDataSetChanged();
					}else{
						showErrorLayout(R.drawable.icon_smile,"还没有相应信息哦！",null);
					}
					huiZhenLv.onRefreshComplete();
				}
			}
		});
	}

	/**
	 * HuiZhenList继承BaseAdapter
	 * 
	 */
	class HuiZhenListAdapter extends BaseAdapter {
		ArrayList<SuiFangModel> list;
		public HuiZhenListAdapter(ArrayList<SuiFangModel> list) {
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
			// The position serves as the id, so ids follow list order.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SuiFangModel bean = (SuiFangModel) getItem(position);
			ViewHolder holder;
			// Rows are recycled: a new row is inflated only when none is offered, and its TextView
			// is cached in a ViewHolder tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(HuiZhenSuiFangListActivity.this).inflate(R.layout.huizhen_jiedu_list_item, null);
				holder = new ViewHolder();
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The row title is only the interview time.
			holder.tv_title.setText(bean.interview_time);
			return convertView;
		}
	}

	static class ViewHolder {
		TextView tv_title;
	}
}
