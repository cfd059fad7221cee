/*
 * Lists the current doctor's transfer orders in a pull-to-refresh list, fetched page by page from
 * the transfer-list API. onCreate only injects views. invisibleOnScreen does the setup and the
 * first load while the list is empty. Pulling down reloads from offset 0. Pulling up appends the
 * next page, using the current item count as the offset. Each successful response also reads
 * "count" to update the cached "workbeanch_read_flag" bean and to broadcast whether the transfer
 * indicator should show. Tapping a row opens ZhuanZhenDetailActivity for that order.
 */
package com.jalbenia.guanxinbing.expert.zhuanzhen.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshBase;
import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshListView;
import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.common.util.StringUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.bean.UnReadBean;
import com.jalbenia.guanxinbing.expert.util.AnalysisJsonUtil;
import com.jalbenia.guanxinbing.expert.util.SystemUtils;
import com.jalbenia.guanxinbing.expert.zhuanzhen.bean.ZhuanZhenListModel;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ZhuanZhenActivity extends BaseActivity {
	@ViewInject(R.id.lv_zhuanzhen)
	PullToRefreshListView lv_zhuanzhen;
	/**
	 * Page size sent as the row parameter.
	 */
	String row = "10";
	LinearLayout bottomLoadLl = null;
	ZhuanZhenListAdapter zhuanZhenListAdapter = null;
	private ArrayList<ZhuanZhenListModel> zhuanZhenList = new ArrayList<ZhuanZhenListModel>();
	BitmapUtils bitmapUtils = null;
	/**
	 * Set from onStart until success or failure; it stops a pull-up from starting a second
	 * load-more while one is running.
	 */
	boolean isLoading = false;
	/**
	 * Most recent request, kept so onDestroy can cancel it.
	 */
	HttpHandler<String> httpHandler = null;

	/**
	 * Offset of the next page as a string; getZhuanZhenList sets it from the list size.
	 */
	String start = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuan_zhen_layout);
		ViewUtils.inject(this);
	}

	public void invisibleOnScreen() {
		// Runs setup only while nothing has loaded, so later calls do nothing once rows exist.
		// BitmapUtils must exist before the adapter's scroll listener and getView use it. The
		// request callbacks use the adapter and footer that initZhuanZhenAdapter creates.
		if (zhuanZhenList.size() == 0) {
			initBitMapUtils();
			getZhuanZhenList(false);
			initZhuanZhenAdapter();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the pending request so its callbacks do not update a destroyed activity.
		if (httpHandler != null) {
			httpHandler.cancel();
		}
		super.onDestroy();
	}

	public void initBitMapUtils() {
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configMemoryCacheEnabled(true);
		bitmapUtils.configDiskCacheEnabled(true);
	}

	public void initZhuanZhenAdapter() {
		// BOTH enables pull-down refresh and pull-up load-more.
		lv_zhuanzhen.setMode(PullToRefreshBase.Mode.BOTH);
		// Image loading pauses during scroll and fling, keeping the list smooth.
		lv_zhuanzhen.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, true, true));
		lv_zhuanzhen.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// 顶部刷新
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getZhuanZhenList(true);
			}

			// 底部加载更多
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Ignored while a load is in flight, which avoids requesting the same offset
				// twice.
				if (!isLoading) {
					getZhuanZhenList(false);
				}
			}
		});
		lv_zhuanzhen.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Returns the model object for the tapped row, whose ids go to the detail screen
				// as strings.
				ZhuanZhenListModel bean = (ZhuanZhenListModel) parent.getItemAtPosition(position);
				Intent intent = new Intent(ZhuanZhenActivity.this, ZhuanZhenDetailActivity.class);
				intent.putExtra("doc_id", bean.doc_id + "");
				intent.putExtra("order_id", bean.order_id + "");
				startActivity(intent);
			}
		});
		// The adapter holds the same list object that the callbacks clear and append to, so
		// notifyDataSetChanged shows their changes.
		zhuanZhenListAdapter = new ZhuanZhenListAdapter(zhuanZhenList);
		lv_zhuanzhen.setAdapter(zhuanZhenListAdapter);
		bottomLoadLl = (LinearLayout) getLayoutInflater().inflate(R.layout.common_bottom_load_layout,
				null);
	}

	/**
	 * ref true means a refresh from offset 0, and false means load the page after the rows already
	 * shown.
	 */
	public void getZhuanZhenList(final boolean ref) {
		String url = "http://app.service.example:52106/public/index.php/api/transfer/transfer-list?"
				+ "doc_id={0}&start={1}&row={2}&workbench_flag={3}";
		if (ref) {
			start = "0";
		} else {
			// With 20 rows loaded, start becomes "20", so the server returns rows 20 onward.
			start = zhuanZhenList.size() + "";
		}
		try {
			// Fills the placeholders in order: {0} the encoded uid as doc_id, {1} start, {2} row
			// and {3} a workbench_flag of 1. For example, the second page gives
			// start=10&row=10&workbench_flag=1.
			url = MessageFormat.format(url, (uid == null) ? "" : URLEncoder.encode(uid, "UTF-8"),
					(start == "") ? "0" : URLEncoder.encode(start, "UTF-8"),
					(row == null) ? "" : URLEncoder.encode(row, "UTF-8"), ("1" == null) ? "" : URLEncoder.encode("1", "UTF-8"),
							"");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20 * 1000);
		// An expiry of 0 keeps the GET from being answered out of HttpUtils' response cache.
		http.configDefaultHttpCacheExpiry(0);
		LogUtils.d("zhuangzhenurl"+url);
		// Appends the app's version and session parameters before sending.
		url = CommonUtil.getInstance().addUrlVersionSessionKey(this,url);
		httpHandler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// Clears every loading indicator, so a failed pull does not leave the list
				// spinning.
				dismissLoadingLayout();
				lv_zhuanzhen.onRefreshComplete();
				isLoading = false;
				showNetOrSystemErrorLayout(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Retry starts again from an empty list, so start is recomputed as "0".
						zhuanZhenList.clear();
						zhuanZhenListAdapter.notifyDataSetChanged();
						getZhuanZhenList(false);
					}
				});
			}

			@Override
			public void onStart() {
				isLoading = true;
				// The full loading screen shows only for the first page; later load-mores show the
				// bottom footer instead.
				if (zhuanZhenList.size() == 0) {
					showLoadingLayout();
				} else {
					if (!ref) {
						bottomLoadLl.setVisibility(View.VISIBLE);
					}
				}
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Nothing further happens unless checkLoginStatus accepts the response.
				if (checkLoginStatus(ZhuanZhenActivity.this, responseInfo.result)) {
					isLoading = false;
					dismissLoadingLayout();
					dismissErrorLayout();
					bottomLoadLl.setVisibility(View.GONE);
					// Refresh clears old rows before the new first page is appended.
					if (ref) {
						zhuanZhenList.clear();
						zhuanZhenListAdapter.notifyDataSetChanged();
					}
					ArrayList<ZhuanZhenListModel> templist = AnalysisJsonUtil.getInstance().getZhuanZhenList(
							responseInfo.result);
					try {
						JSONObject jo = new JSONObject(responseInfo.result);
						// "count" decides the broadcast and the cached hasNewZhuanzhen flag; if it
						// is missing, JSONException skips both and the cached bean is left
						// unchanged.
						String count = jo.getString("count");
						UnReadBean bean = (UnReadBean) cacheManager.getObject("workbeanch_read_flag");
						if(bean==null){
							bean = new UnReadBean();
						}
						if(count.equals("0")){
							Intent intent = new Intent();
							intent.setAction(SystemUtils.getInstance().ACTION_HIDE_ZHUANZHEN);
							sendBroadcast(intent);
							bean.hasNewZhuanzhen = false;
						}else{
							Intent intent = new Intent();
							intent.setAction(SystemUtils.getInstance().ACTION_DISPLAY_ZHUANZHEN);
							sendBroadcast(intent);
							bean.hasNewZhuanzhen = true;
						}
						// Saves the flag so it keeps the last known state until the next response.
						cacheManager.put("workbeanch_read_flag", bean);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					//是否为刷新请求
					LogUtils.d(ref+""+start);
					// An empty result shows the empty page if it was a refresh, or a load-more
					// from offset 0. An empty load-more at a later offset, such as start "20",
					// only toasts that everything is loaded. Any rows are appended.
					if (ref && (templist == null || templist.size() == 0)) {
						showErrorLayout(R.drawable.icon_smile, "还没有相应信息哦!", null);
					} else if (!ref && (templist == null || templist.size() == 0) && start.equals("0")) {
						showErrorLayout(R.drawable.icon_smile, "还没有相应信息哦!", null);
					} else if (!ref && (templist == null || templist.size() == 0)) {
						// 增加滚动到底的提示语
						toastShort("全部加载完成");
					} else {
						zhuanZhenList.addAll(templist);
						zhuanZhenListAdapter.notifyDataSetChanged();
					}
					// Ends the pull animation whichever branch ran.
					lv_zhuanzhen.onRefreshComplete();
				}
			}

		});
	}

	/**
	 * Caches a row's views; stateColors keeps the status text's layout colours so a recycled row
	 * can restore them.
	 */
	static class ViewHolder {
		@ViewInject(R.id.iv_user)
		ImageView iv_user;

		@ViewInject(R.id.tv_name)
		TextView tv_name;

		@ViewInject(R.id.tv_yuyue_time)
		TextView tv_yuyue_time;

		@ViewInject(R.id.tv_xiadan_time)
		TextView tv_xiadan_time;

		@ViewInject(R.id.tv_state)
		TextView tv_state;

		ColorStateList stateColors;
	}

	class ZhuanZhenListAdapter extends BaseAdapter {

		ArrayList<ZhuanZhenListModel> list;

		public ZhuanZhenListAdapter(ArrayList<ZhuanZhenListModel> list) {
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
			// Uses the position as the id, because the models have no numeric id here.
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			ZhuanZhenListModel bean = (ZhuanZhenListModel) getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(ZhuanZhenActivity.this).inflate(
						R.layout.zhuanzhen_list_item, null);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				// Captured once at inflation, before any row turns the text grey.
				holder.stateColors = holder.tv_state.getTextColors();
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(bean.patient_name);
			// service_day_stage "1" is shown as 上午, "2" as 下午, and any other value as 晚上.
			if(bean.service_day_stage.equals("1")){
				holder.tv_yuyue_time.setText(bean.service_date+"  上午");
			}else if(bean.service_day_stage.equals("2")){
				holder.tv_yuyue_time.setText(bean.service_date+"  下午");
			}else{
				holder.tv_yuyue_time.setText(bean.service_date+"  晚上");
			}
			// add_time must be a decimal long string or parseLong throws; SystemUtils formats the
			// value for display.
			holder.tv_xiadan_time.setText(SystemUtils.getInstance().conversionDate(Long.parseLong(bean.add_time)));
			holder.tv_state.setText(bean.order_state_name);
			// Completed orders show grey status text; every other state goes back to the colours
			// saved in the holder.
			if("已完成".equals(bean.order_state_name)){
				holder.tv_state.setTextColor(getResources().getColor(R.color.gray_l));
			}else{
				holder.tv_state.setTextColor(holder.stateColors);
			}
			// Resets to the launcher icon first, so a recycled row does not keep the previous
			// patient's avatar while the new one loads.
			holder.iv_user.setImageResource(R.drawable.ic_launcher);
			if (bean.patient_avatar != null) {
				String path = bean.patient_avatar;
				if (path != null && !path.trim().equals("") && path.trim().length() != 0) {
					// Requests the avatar at 100×100 through transImgUrl; blank paths keep the
					// placeholder.
					bitmapUtils.display(holder.iv_user, StringUtil.transImgUrl(path, 100, 100));
				}
			}
			return convertView;
		}
	}
}
