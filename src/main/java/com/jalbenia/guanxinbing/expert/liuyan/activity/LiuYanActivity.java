/*
 * Shows a doctor's messages in a pull-to-refresh list, loaded from the server one page at a time.
 * onCreate builds the image cache, starts the first request and wires up the list. getLiuYanList
 * works out the page offset from the current list size and sends a GET request. On success it
 * appends the parsed items to messageList, or replaces them on a refresh; the adapter reads that
 * list directly. isLoading is set in onStart and cleared on success or failure, so a pull-up is
 * ignored while a load is running. Tapping a row opens LiuyanMyActivity on that comment's detail
 * page.
 */
package com.jalbenia.guanxinbing.expert.liuyan.activity;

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
import com.jalbenia.guanxinbing.expert.liuyan.bean.MessageListModel;
import com.jalbenia.guanxinbing.expert.util.AnalysisJsonUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;

public class LiuYanActivity extends BaseActivity {
	@ViewInject(R.id.lv_liuyan)
	PullToRefreshListView lv_liuyan;
	@ViewInject(R.id.loading_layout)
	LinearLayout loadingLayoutLl;

	/**
	 * Page size sent as the row parameter; it is a string because it is URL-encoded straight into
	 * the query.
	 */
	String row = "10";
	LinearLayout bottomLoadLl = null;
	MessageListAdapter messageListAdapter = null;
	/**
	 * The adapter holds this same list by reference, so every add or clear here is what the list
	 * shows after notifyDataSetChanged.
	 */
	private ArrayList<MessageListModel> messageList = new ArrayList<MessageListModel>();

	BitmapUtils bitmapUtils = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liu_yan_layout);
		ViewUtils.inject(this);

		invisibleOnScreen();
	}

	/**
	 * True from a request's onStart until its onSuccess or onFailure; only the pull-up handler
	 * checks it.
	 */
	boolean isLoading = false;

	/**
	 * Setup runs only while the list is empty. The request is sent before initMessageAdapter, but
	 * its callbacks run asynchronously, so messageListAdapter and bottomLoadLl already exist when
	 * they are used.
	 */
	public void invisibleOnScreen() {
		if (messageList.size() == 0) {
			initBitMapUtils();
			getLiuYanList(false);
			initMessageAdapter();
		}
	}

	public void initBitMapUtils() {
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configMemoryCacheEnabled(true);
		bitmapUtils.configDiskCacheEnabled(true);
	}

	public void initMessageAdapter() {
		// Pauses bitmapUtils image loading while the list scrolls or flings (both flags true).
		lv_liuyan.setOnScrollListener(new PauseOnScrollListener(bitmapUtils,
				true, true));
		lv_liuyan
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {
						// Pull-down asks for offset 0; the old rows are cleared only when the
						// response arrives.
						getLiuYanList(true);
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						// Pull-up asks for the next page at offset messageList.size(). It is
						// skipped while a request is in flight.
						if (!isLoading) {
							getLiuYanList(false);
						}
					}
				});
		lv_liuyan.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MessageListModel bean = (MessageListModel) parent.getItemAtPosition(position);
				Intent intent = new Intent(LiuYanActivity.this,LiuyanMyActivity.class);
				// The detail URL carries the tapped row's comment_id and goes through
				// addUrlVersionSessionKey before LiuyanMyActivity loads it in a WebView.
				intent.putExtra("url", CommonUtil.getInstance().addUrlVersionSessionKey(LiuYanActivity.this,
						"http://app.example:52106/html5/zhyl/index.php/doctor/messageDetail?comment_id=" + bean.comment_id));
				startActivity(intent);
			}
		});
		messageListAdapter = new MessageListAdapter(messageList);
		lv_liuyan.setAdapter(messageListAdapter);
		// Footer whose visibility onStart and onSuccess toggle.
		bottomLoadLl = (LinearLayout) this.getLayoutInflater().inflate(
				R.layout.common_bottom_load_layout, null);
	}

	/**
	 * ref=true loads from offset 0 and replaces the list; false appends. Example: with 20 rows
	 * loaded, a pull-up sends start=20 and row=10, asking for items 20 to 29.
	 */
	public void getLiuYanList(final boolean ref) {
		String url = "http://api.example:52106/public/index.php/api/doctor/comment-list?doc_id={0}&start={1}&row={2}";

		String start = "";
		if (ref) {
			start = 0 + "";
		} else {
			start = messageList.size() + "";
		}

		try {
			// Fills {0} with the doctor id uid, {1} with the offset and {2} with the page size,
			// each URL-encoded. A null uid or row leaves that parameter empty.
			url = MessageFormat.format(
					url,
					uid == null ? "" : URLEncoder.encode(uid, "UTF-8"),
					start == "" ? "0" : URLEncoder.encode(start, "UTF-8"),
					row == null ? "" : URLEncoder.encode(row, "UTF-8"),
					"");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 20000 ms connection timeout. A cache expiry of 0 makes xUtils fetch every page fresh
		// instead of replaying a cached GET.
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);
		url = CommonUtil.getInstance().addUrlVersionSessionKey(this, url);
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String errorInfo) {
						// On failure the spinner and the pull animation end and isLoading is
						// released; messageList is untouched, so the list keeps its rows.
						loadingLayoutLl.setVisibility(View.GONE);
						lv_liuyan.onRefreshComplete();
						isLoading = false;
					}

					@Override
					public void onStart() {
						isLoading = true;
						// The full-screen loading layout appears only for an empty list. Otherwise
						// the footer shows for pull-up loads, and a pull-down shows neither.
						if (messageList.size() == 0) {
							loadingLayoutLl.setVisibility(View.VISIBLE);
						} else {
							if (!ref)
								bottomLoadLl
										.setVisibility(View.VISIBLE);
						}
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						isLoading = false;
						loadingLayoutLl.setVisibility(View.GONE);
						bottomLoadLl.setVisibility(View.GONE);

						// Clearing here rather than before the request keeps the old rows visible
						// while the refresh is running.
						if (ref) {
							messageList.clear();
							messageListAdapter.notifyDataSetChanged();
						}

						// A null or empty page adds nothing. A refresh that returns nothing leaves
						// the list empty, and a pull-up past the last page changes nothing.
						ArrayList<MessageListModel> templist = AnalysisJsonUtil
								.getInstance().getMessageList(responseInfo.result);
						if (templist == null || templist.size() == 0) {
						} else {
							messageList.addAll(templist);
							messageListAdapter.notifyDataSetChanged();
						}
						// Ends the pull animation whether or not any rows were added.
						lv_liuyan.onRefreshComplete();
					}

				});
	}

	/**
	 * Row count and items come straight from messageList; the item id is just the position.
	 */
	class MessageListAdapter extends BaseAdapter {
		ArrayList<MessageListModel> list;

		public MessageListAdapter(ArrayList<MessageListModel> list) {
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
			MessageListModel bean = (MessageListModel) getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(LiuYanActivity.this)
						.inflate(R.layout.liu_yan_item_layout, null);
				holder = new ViewHolder();
				holder.tv_message_userName = (TextView) convertView
						.findViewById(R.id.tv_message_userName);
				holder.tv_message_reply_one = (TextView) convertView
						.findViewById(R.id.tv_message_reply_one);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_message_userName.setText(bean.user_name);
			holder.tv_message_reply_one.setText(bean.comment_content);
			return convertView;
		}
	}

	/**
	 * Cached text views of one row, stored as that row's tag.
	 */
	static class ViewHolder {
		TextView tv_message_userName;
		TextView tv_message_reply_one;
	}

}
