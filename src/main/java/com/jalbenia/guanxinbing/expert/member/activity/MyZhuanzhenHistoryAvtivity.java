/*
 * Shows a paged pull-to-refresh list of the doctor's zhuanzhen orders and opens
 * ZhuanZhenDetailActivity for a tapped row. zhuanZhenList is the single backing list, shared with
 * ZhuanZhenListAdapter. queryType and start together control how getHuizhenList merges each page:
 * a first load or pull-down replaces the list, and a pull-up appends to it. The row offset
 * advances only when a page comes back non-empty.
 */
package com.jalbenia.guanxinbing.expert.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.util.AnalysisJsonUtil;
import com.jalbenia.guanxinbing.expert.zhuanzhen.activity.ZhuanZhenDetailActivity;
import com.jalbenia.guanxinbing.expert.zhuanzhen.bean.ZhuanZhenListModel;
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

public class MyZhuanzhenHistoryAvtivity extends BaseActivity {
	@ViewInject(R.id.lvZhuanzhen)
	private PullToRefreshListView lvZhuanzhen;
	ZhuanZhenListAdapter zhuanZhenListAdapter = null; 
	
	private String workbench_flag = "2";
	private ArrayList<ZhuanZhenListModel> zhuanZhenList = new ArrayList<ZhuanZhenListModel>();
	private int queryType = 0;//查询类型：0：第一次进页面，1：下拉刷新，2：上拉加载
	/**
	 * Offset of the next page to request. It advances by row after each non-empty page, for
	 * example 0 to 10 to 20.
	 */
	private int start = 0;//分页加载的条数
	private int row = 10;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_zhuanzhen_history_layout);
		ViewUtils.inject(this);
		init();
		 getHuizhenList();
	}
	
	
	/**
	 * Re-initialises the adapter and listeners and reloads, but only while nothing has been
	 * loaded. queryType keeps its last value.
	 */
	public void invisibleOnScreen() {
		if (zhuanZhenList.size() == 0) {
			init();
			getHuizhenList();
		}
	}
	
	/**
	 * 初始化views
	 */
	public void init() {
		// The adapter wraps the same list instance, so changes to zhuanZhenList appear after
		// notifyDataSetChanged.
		zhuanZhenListAdapter = new ZhuanZhenListAdapter(zhuanZhenList);
		lvZhuanzhen.setAdapter(zhuanZhenListAdapter);
		lvZhuanzhen.setMode(PullToRefreshBase.Mode.BOTH);
		lvZhuanzhen.getRefreshableView().setCacheColorHint(0x00000000);
		lvZhuanzhen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions are one ahead of list indexes, so position 1 maps to
				// zhuanZhenList index 0.
				ZhuanZhenListModel bean = zhuanZhenList.get(position - 1);
				Intent intent = new Intent(MyZhuanzhenHistoryAvtivity.this, ZhuanZhenDetailActivity.class);
				intent.putExtra("doc_id", bean.doc_id);
				intent.putExtra("order_id", bean.order_id);
				startActivity(intent);
			}
		});
		lvZhuanzhen.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				//下拉刷新
				LogUtils.d("下拉刷新");
				queryType = 1;
				// Pull-down resets the offset so the first page is fetched again and replaces the
				// list. Pull-up keeps start, which already points past the loaded rows.
				start = 0;
				getHuizhenList();
			}
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				//上拉加载
				LogUtils.d("上拉加载");
				queryType = 2;
				getHuizhenList();
			}
		});
		initPullToRefreshListViewHeader(lvZhuanzhen);
		initPullToRefreshListViewFooter(lvZhuanzhen);
	}
	
	
	public void getHuizhenList(){
		RequestParams params = new RequestParams();
		// The same params are added to the URL query and also passed to send.
		params.addBodyParameter("start", "" + start);
		params.addBodyParameter("row", "" + row);
		params.addBodyParameter("doc_id", uid);
		params.addBodyParameter("workbench_flag", workbench_flag);
		String url = CommonUtil.getInstance().addUrlVersionSessionKey(this,
				"http://api.example:52106/public/index.php/api/transfer/transfer-list");
		try {
			String param = EntityUtils.toString(params.getEntity());
			url = url+"&"+param;
		} catch(IOException e){
			e.printStackTrace();
		}
		LogUtils.d("HUIZHEN_LIST2:" + url);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart(){
				super.onStart();
				//只有第一次进页面时显示加载页
				if(queryType == 0) {
					showLoadingLayout();
				}
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!checkLoginStatus(MyZhuanzhenHistoryAvtivity.this, responseInfo.result))
					return;
				// onRefreshComplete ends the pull indicator, whether the page turns out empty or
				// full.
				lvZhuanzhen.onRefreshComplete();
				dismissLoadingLayout();
				ArrayList<ZhuanZhenListModel> templist = AnalysisJsonUtil.getInstance().getZhuanZhenList(responseInfo.result);
				
				// code and message are read apart from the list parse. If the JSON is invalid,
				// code stays null, the "0" check fails and the toast branch runs.
				String code = null;  
				String message = null;  
				try {
					JSONObject jsons = new JSONObject(responseInfo.result);
					code = jsons.getString("code");
					message = jsons.getString("message");
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
				if("0".equals(code)){
					if(templist != null && !templist.isEmpty()) {
						// Trace: a first load returns 10 items, so start goes from 0 to 10. A
						// pull-up returns 10 more, which are appended, and start becomes 20. A
						// pull-down sets start to 0, replaces the list with the first page, and
						// start ends at 10.
						if (queryType == 0 || queryType == 1) {
							zhuanZhenList.clear();
						}
						start = start + row;
						zhuanZhenList.addAll(templist);
						zhuanZhenListAdapter.notifyDataSetChanged();
					} else {
						// An empty page on a first load or refresh clears the list and shows the
						// placeholder. On pull-up it only toasts "no more", and start is left
						// unchanged.
						if (queryType == 0 || queryType == 1) {
							zhuanZhenList.clear();
							zhuanZhenListAdapter.notifyDataSetChanged();
							showErrorLayout(R.drawable.icon_smile, "还没有相应信息哦!", null);
						}else {
							toastShort(R.string.loading_no_more);
						}
					}
				} else {
					toastShort(message);
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				lvZhuanzhen.onRefreshComplete();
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
	
	/**
	 * Holds a row's child views on the row's tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView tv_name;
		TextView tv_yuyue_time;
		TextView tv_xiadan_time;
		TextView tv_state;
		ImageView iv_user;
	}
	
	class ZhuanZhenListAdapter extends BaseAdapter{
		ArrayList<ZhuanZhenListModel> list;
		
		public ZhuanZhenListAdapter(ArrayList<ZhuanZhenListModel> list){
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
			ViewHolder holder;
			ZhuanZhenListModel bean = (ZhuanZhenListModel)getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(MyZhuanzhenHistoryAvtivity.this).inflate(R.layout.zhuanzhen_list_item, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_yuyue_time = (TextView) convertView.findViewById(R.id.tv_yuyue_time);
				holder.tv_xiadan_time = (TextView) convertView.findViewById(R.id.tv_xiadan_time);
				holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
				holder.iv_user = (ImageView) convertView.findViewById(R.id.iv_user);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(bean.patient_name);
			
			// service_day_stage "1" and "2" append their own labels, and any other value,
			// including null, gets the third label.
			if ("1".equals(bean.service_day_stage)) {
				holder.tv_yuyue_time.setText(bean.service_date+"  上午");
			} else if ("2".equals(bean.service_day_stage)) {
				holder.tv_yuyue_time.setText(bean.service_date+"  下午");
			} else {
				holder.tv_yuyue_time.setText(bean.service_date+"  晚上");
			}
			// add_time must parse as an int for formatPhpTime. A non-numeric value throws
			// NumberFormatException from Integer.parseInt.
			holder.tv_xiadan_time.setText(DateCommonUtils.getInstance()
					.formatPhpTime("yyyy-MM-dd HH:mm", Integer.parseInt(bean.add_time)));
			holder.tv_state.setText(bean.order_state_name);	
			holder.tv_state.setTextColor(getResources().getColor(R.color.low_gray));
			// Both branches below set the image, so a recycled row never keeps the previous
			// patient's avatar when this patient has none.
			holder.iv_user.setBackgroundResource(R.drawable.usersign);
			if (bean.patient_avatar != null && !"".equals(bean.patient_avatar)) {
				bitmapUtils.display(holder.iv_user, bean.patient_avatar);
			} else {
				holder.iv_user.setImageResource(R.drawable.usersign);
			}
			return convertView;
		}
		
	}
	
}
