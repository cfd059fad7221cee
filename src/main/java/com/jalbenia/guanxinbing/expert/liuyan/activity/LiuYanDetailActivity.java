/*
 * Builds a message detail screen around a PullToRefreshListView and a loading layout, both
 * injected from message_detail_layout. onCreate inflates the layout, injects the annotated views,
 * then reads the intent and runs the setup in invisibleOnScreen. The setup creates the image cache
 * first, because initMessageAdapter passes it to the scroll listener. After that it attaches
 * MessageListDetailAdapter, which holds messageList by reference.
 */
package com.jalbenia.guanxinbing.expert.liuyan.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshBase;
import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshListView;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.liuyan.bean.MessageListModel;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class LiuYanDetailActivity extends BaseActivity {
	@ViewInject(R.id.lv_message_detail)
	PullToRefreshListView lv_message_detail;
	@ViewInject(R.id.loading_layout)
	LinearLayout loadingLayoutLl;

	LinearLayout bottomLoadLl = null;
	MessageListDetailAdapter messageListDetailAdapter = null;
	/**
	 * Shared with the adapter by reference; setup runs only while it is empty.
	 */
	private ArrayList<MessageListModel> messageList = new ArrayList<>();

	BitmapUtils bitmapUtils = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail_layout);
		ViewUtils.inject(this);

		getIntentInfo();
		invisibleOnScreen();
	}

	public void getIntentInfo() {
		try {
			this.getIntent();
		} catch (Exception e) {
		}
	}

	boolean isLoading = false;

	/**
	 * Gated on an empty list. initBitMapUtils must come first, since initMessageAdapter hands
	 * bitmapUtils to PauseOnScrollListener.
	 */
	public void invisibleOnScreen() {
		if (messageList.size() == 0) {
			initBitMapUtils();
			initMessageAdapter();
		}
	}

	/**
	 * Memory and disk caches are enabled on the cache the scroll listener pauses.
	 */
	public void initBitMapUtils() {
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configMemoryCacheEnabled(true);
		bitmapUtils.configDiskCacheEnabled(true);
	}

	public void initMessageAdapter() {
		// Pauses bitmapUtils image loading during both scroll and fling.
		lv_message_detail.setOnScrollListener(new PauseOnScrollListener(
				bitmapUtils, true, true));
		lv_message_detail
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						if (!isLoading) {
						}
					}
				});

		messageListDetailAdapter = new MessageListDetailAdapter(messageList);
		lv_message_detail.setAdapter(messageListDetailAdapter);
		// Footer layout inflated with no parent view.
		bottomLoadLl = (LinearLayout) this.getLayoutInflater().inflate(
				R.layout.common_bottom_load_layout, null);
	}

	/**
	 * Keeps a reference to the activity's messageList passed in at construction.
	 */
	private class MessageListDetailAdapter extends BaseAdapter {
		ArrayList<MessageListModel> list;

		public MessageListDetailAdapter(ArrayList<MessageListModel> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return 0;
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
			return null;
		}
	}
}
