/*
 * Loads a list of report entries for the current uid over HTTP and shows them in a pull-to-refresh
 * list, each row opening either a web page or a callback. Nothing loads in onCreate;
 * invisibleOnScreen starts setup while the list is empty by building the image cache, sending the
 * request and attaching the adapter. The response replaces the contents of jieDuList, the one list
 * the adapter also reads, and its "count" field drives a broadcast and a cached unread flag. Rows
 * are removed by report id through onActivityResult or onRefresh.
 */
package com.jalbenia.guanxinbing.expert.jiedu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshBase;
import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshListView;
import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.common.util.DateCommonUtils;
import com.jalbenia.guanxinbing.common.util.StringUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.activity.NomalWebActivity;
import com.jalbenia.guanxinbing.expert.bean.UnReadBean;
import com.jalbenia.guanxinbing.expert.jiedu.bean.JieDuModel;
import com.jalbenia.guanxinbing.expert.util.AnalysisJsonUtil;
import com.jalbenia.guanxinbing.expert.util.SystemUtils;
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

public class JieDuActivity extends BaseActivity {

	 /**
	  * Filled by ViewUtils.inject in onCreate, so it is null before onCreate runs.
	  */
	 @ViewInject(R.id.lv_jiedu)
	 PullToRefreshListView lv_jiedu;
	
	 JieDuListAdapter jieDuListAdapter = null;
	 /**
	  * Must be set through setOnActivityCallback before a row whose report_type is not "1" is
	  * tapped, because the click handler calls it directly.
	  */
	 private OnActivityCallback mOnActivityCallback;
	 
	 private static final int REQUEST_WRITE_JIEDU =10009;
	 /**
	  * The adapter keeps this same instance, so updates clear and refill it in place rather than
	  * assigning a new list.
	  */
	 private ArrayList<JieDuModel> jieDuList = new ArrayList<JieDuModel>();
	 BitmapUtils bitmapUtils = null;
	 /**
	  * Holds only the latest request, because each getJieDuList call overwrites it, and onDestroy
	  * cancels that one request.
	  */
	 HttpHandler httpHandler = null;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jie_du_layout);
		ViewUtils.inject(this);
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling stops a pending response from reaching the list and layouts after the
		// activity is gone.
		if(httpHandler != null){
			httpHandler.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Once rows are loaded, further calls do nothing; if the last load came back empty, a call
	 * rebuilds the image cache and adapter and sends the request again.
	 */
	public void invisibleOnScreen() {
		if (jieDuList.size() == 0) {
			initBitMapUtils();
			getJieDuList();
			initZhuanZhenAdapter();
		}
	}
	
	public void initBitMapUtils() {
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configMemoryCacheEnabled(true);
		bitmapUtils.configDiskCacheEnabled(true);
	}
	
	public void initZhuanZhenAdapter() {
		// Only pull-down is enabled, and both refresh callbacks reload the whole list because
		// there is no paging.
		lv_jiedu.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		// The two true flags make image loading pause during both scrolling and flinging.
		lv_jiedu.setOnScrollListener(new PauseOnScrollListener(bitmapUtils,true,true));
		lv_jiedu.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				getJieDuList();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				LogUtils.d("onPullUpToRefresh");
				getJieDuList();
			}
		});
		
		lv_jiedu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JieDuModel bean = (JieDuModel) parent.getItemAtPosition(position);
				// Only the exact string "1" takes the web path; any other value, including null,
				// goes to the callback.
				if("1".equals(bean.report_type)){
					Intent intent = new Intent(JieDuActivity.this, NomalWebActivity.class);
					String url = SystemUtils.getInstance().SUIFANG_URL;
					try {
						// The URL pattern takes three arguments: {0} is the encoded report id or
						// empty, {1} is the encoded uid or "0" when uid is null or empty, and {2}
						// is empty. For example a report id of "a b" becomes "a+b". If encoding
						// fails, url stays the unformatted pattern.
						url = MessageFormat.format(url, bean.report_id == null ? "" : URLEncoder.encode(bean.report_id, "UTF-8"), (uid == null || "".equals(uid)) ? "0" : URLEncoder.encode(uid, "UTF-8"), "");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					intent.putExtra("title", bean.interview_time);
					intent.putExtra("url", url);
					startActivity(intent);
				}else{
					// The intent has no target; it only carries the two ids for whoever implements
					// the callback.
					Intent intent=new Intent();
					intent.putExtra("report_id", bean.report_id);
					intent.putExtra("user_id", bean.user_id);
					mOnActivityCallback.onCallback(intent);
				}
			}
		});
		jieDuListAdapter = new JieDuListAdapter(jieDuList);
		lv_jiedu.setAdapter(jieDuListAdapter);
	}
	
	public void getJieDuList(){
		String url = "http://app.example:52106/public/index.php/api/report/interpret-list?doc_id={0}";
		try {
			// Only {0} exists in the pattern, so the extra "" argument has no effect; a null uid
			// gives an empty doc_id.
			url = MessageFormat.format(url, uid == null ? "" : URLEncoder.encode(uid, "UTF-8"),"");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Timeout is 20000 ms, and a cache expiry of 0 makes every refresh go to the network.
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);
		url = CommonUtil.getInstance().addUrlVersionSessionKey(this, url);
		LogUtils.d("jiedu");
		httpHandler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dismissLoadingLayout();
				lv_jiedu.onRefreshComplete();
				// The retry click sends the same request again.
				showNetOrSystemErrorLayout(new View.OnClickListener() {//设置点击时间，点击重新刷新界面
					@Override
					public void onClick(View v) {
						getJieDuList();
					}
				});
			}
			@Override
			public void onStart() {
				// The full loading overlay appears only when there are no rows; refreshes over
				// existing rows rely on the pull indicator.
				if(jieDuList.size() == 0){
					showLoadingLayout();
				}
				super.onStart();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// When checkLoginStatus returns false, nothing below runs, including
				// onRefreshComplete.
				if(checkLoginStatus(JieDuActivity.this, responseInfo.result)){
					dismissLoadingLayout();
					dismissErrorLayout();
					lv_jiedu.onRefreshComplete();
					// The list is parsed before the count, so a missing "count" field skips only
					// the unread-flag block and the list still updates.
					ArrayList<JieDuModel> templist = AnalysisJsonUtil.getInstance().getJieDuList(responseInfo.result);
					try {
						String count = new JSONObject(responseInfo.result).getString("count");
						// The cached object is read, changed and written back, so any other fields
						// it holds are kept.
						UnReadBean bean = (UnReadBean) cacheManager.getObject("workbeanch_read_flag");
						if(bean == null){
							bean = new UnReadBean();
						}
						// This is a string comparison: "0" hides the indicator, while "3" or "00"
						// displays it.
						if(count.equals("0")){
							Intent intent = new Intent();
							intent.setAction(SystemUtils.getInstance().ACTION_HIDE_JIEDU);
							sendBroadcast(intent);
							bean.hasNewJiedu = false;
						}else{
							Intent intent = new Intent();
							intent.setAction(SystemUtils.getInstance().ACTION_DISPLAY_JIEDU);
							sendBroadcast(intent);
							bean.hasNewJiedu = true;
						}
						cacheManager.put("workbeanch_read_flag", bean);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// A null or empty result clears the rows and shows the empty-state layout in
					// place of the list.
					if(templist == null || templist.size() == 0){
						jieDuList.clear();
						jieDuListAdapter.notifyDataSetChanged();
						showErrorLayout(R.drawable.icon_smile, "还没有相应信息哦！", null);
					}else{
						jieDuList.clear();
						jieDuList.addAll(templist);
						jieDuListAdapter.notifyDataSetChanged();
					}
					lv_jiedu.onRefreshComplete();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // data is read only for this request code with RESULT_OK.
		 if (resultCode == RESULT_OK && requestCode == REQUEST_WRITE_JIEDU) {
			 String report_id = data.getStringExtra("report_id");
			 for(JieDuModel j : jieDuList){
				 // The break is needed because removing from the list inside a for-each and then
				 // continuing the loop would throw ConcurrentModificationException.
				 if(j.report_id.equals(report_id)){
					 jieDuList.remove(j);
					 jieDuListAdapter.notifyDataSetChanged();
					 break;
				 }
			 }
		 }
	}
	
	public void setOnActivityCallback(OnActivityCallback mOnActivityCallback) {
		this.mOnActivityCallback=mOnActivityCallback;
	}

	public  interface OnActivityCallback{
		void onCallback(Intent intent);
	}
	
	/**
	 * Removes the first entry whose report_id matches id, the same way onActivityResult does, for
	 * callers outside this class.
	 */
	public void onRefresh(String id){
		for(JieDuModel j : jieDuList){
			 if(j.report_id.equals(id)){
				 jieDuList.remove(j);
				 jieDuListAdapter.notifyDataSetChanged();
				 break;
			 }
		 }
	}
	
	class JieDuListAdapter extends BaseAdapter{
			
		ArrayList<JieDuModel> list;
		public JieDuListAdapter(ArrayList<JieDuModel> list){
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
			// The position itself serves as the id, so ids shift whenever rows are removed.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JieDuModel bean = (JieDuModel) getItem(position);
			ViewHolder holder;  
			// A new row is inflated only when no recycled view is offered; otherwise the
			// ViewHolder saved in the tag skips the findViewById lookups.
			if (convertView == null) { 
				convertView = LayoutInflater.from(JieDuActivity.this).inflate(R.layout.jiedu_list_item, null); 
				holder = new ViewHolder();  
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_qian = (TextView) convertView.findViewById(R.id.tv_qian);
				holder.tv_hou = (TextView) convertView.findViewById(R.id.tv_hou);
				holder.iv_user = (ImageView) convertView.findViewById(R.id.iv_user);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			}  
			else {  
				holder = (ViewHolder) convertView.getTag();  
			}  
			holder.tv_name.setText(bean.true_name);
			// The placeholder is reset on every bind so that a recycled row does not keep the
			// previous entry's avatar when this entry has none.
			holder.iv_user.setImageResource(R.drawable.ic_launcher);
			if("1".equals(bean.report_type)){
				 holder.tv_qian.setText("上传了一份");
				 holder.tv_hou.setText("随访记录" + bean.interview_time);
				
				 
					String path = bean.avatar;
					LogUtils.d("imagepath------------------:::" + path);
					// An avatar is loaded only when path is non-blank, requested through
					// transImgUrl at 100 by 100.
					if(path != null && !path.trim().equals("")  && path.trim().length() != 0){
						bitmapUtils.display(holder.iv_user, StringUtil.transImgUrl(path, 100, 100));
					}
			}else{
				 holder.tv_qian.setText("上传了一份");
				 // For example check_sort "2" gives "第2次复查报告-" followed by check_time.
				 holder.tv_hou.setText("第"+bean.check_sort+"次复查报告-" + bean.check_time);
				
				 
					String path = bean.avatar;
					LogUtils.d("imagepath------------------:::" + path);
					if(path != null && !path.trim().equals("")  && path.trim().length() != 0){
						bitmapUtils.display(holder.iv_user, StringUtil.transImgUrl(path, 100, 100));
					}
			}
		
			// add_time must be a decimal integer string, because Integer.parseInt throws
			// NumberFormatException on null or non-numeric text.
			holder.tv_time.setText(DateCommonUtils.getInstance().formatPhpTime
					("yyyy-MM-dd", Integer.parseInt(bean.add_time)));
				
			return convertView;
		}
	}
	
	static class ViewHolder {  
		TextView tv_name;
		TextView tv_qian;
		TextView tv_hou;
		TextView tv_time;
		ImageView iv_user;
	}
}
