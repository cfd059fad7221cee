/*
 * Shows the signed-in user's doctor chat partners in a pull-to-refresh list, with a letter side
 * bar for jumping and a search overlay that filters by name, initials or pinyin.
 * getChatObject(boolean, int) sends a GET request, and the String overload turns the reply into
 * ChatObject entries. On success it refills sourceDateList, puts the kept entries into
 * readDateList or unreadDateList by read flag, and sorts both lists by letter. Both adapters are
 * bound to these same list instances, so each list is cleared and refilled in place and then
 * notified. Loads start from onCreate, pull-down, a refresh broadcast, retry clicks and the tab
 * callback. After a load, or a return from the detail screen, a display or hide broadcast reports
 * whether unread messages remain.
 */
package com.jalbenia.guanxinbing.expert.hudong.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshBase;
import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshListView;
import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.common.util.MatchSearch;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.activity.MyApplication;
import com.jalbenia.guanxinbing.expert.hudong.bean.ChatObject;
import com.jalbenia.guanxinbing.expert.hudong.utils.CharacterParser;
import com.jalbenia.guanxinbing.expert.hudong.utils.ChatObjectAdapter;
import com.jalbenia.guanxinbing.expert.hudong.utils.PinyinComparator;
import com.jalbenia.guanxinbing.expert.hudong.utils.SideBar;
import com.jalbenia.guanxinbing.expert.util.AppConst;
import com.jalbenia.guanxinbing.expert.util.SystemUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 聊聊界面
 */
public class ChatToDoctorActivity extends BaseActivity implements MyApplication.OnTabClickListener{

	// 联系人列表
	private PullToRefreshListView listChat;
	// 适配器
	private ChatObjectAdapter adapter;
	// 网络请求数
	private String row = "10";
	// 标识是否处于加载过程中
	private boolean isLoading;
	// 右侧排序栏
	private SideBar sideBar;
	// 屏幕中间弹出框
	private TextView dialog;
	// 根据拼音来排列ListView里面的数据类
	private PinyinComparator pinyinComparator;
	// 汉字转换成拼音的类
	private CharacterParser characterParser;
	// 未读消息内容
	private List<ChatObject> unreadDateList;
	// 已读的消息内容
	private List<ChatObject> readDateList;
	// 全部消息内容
	private List<ChatObject> sourceDateList;
	// 查找结果消息内容
	private List<ChatObject> searchDataList;
	// 搜索列表
	private ListView listSearch;
	// 编辑view
	private View editer;
	// 聊天对象（用于详情界面）
	private ChatObject chatNow;

	/************查找使用*****************/
	// 输入键盘
	private InputMethodManager im;

	/**
	 * The receiver is registered before the lists exist. Receivers registered without a handler
	 * run on the main thread, so it cannot fire until onCreate returns. listChat, editer and the
	 * adapter must be set up before the first getChatObject call, because that call changes their
	 * visibility.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_to_doctor);
		ViewUtils.inject(this);
		setTitle("医生互动");
		im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		init();
		listChat = (PullToRefreshListView) findViewById(R.id.list_chat);
		listChat.getRefreshableView().setCacheColorHint(0);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		characterParser = new CharacterParser();
		pinyinComparator = new PinyinComparator();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(SystemUtils.getInstance().ACTION_REFRESH_DOCTOR);
		registerReceiver(mRefreshBroadcastReceiver, intentFilter);

		sourceDateList = new ArrayList<ChatObject>();
		searchDataList = new ArrayList<ChatObject>();
		unreadDateList = new ArrayList<ChatObject>();
		readDateList = new ArrayList<ChatObject>();
		// The adapter holds references to sourceDateList and readDateList, not copies. These
		// fields are never reassigned, so clearing and refilling them in place keeps the adapter
		// in step.
		adapter = new ChatObjectAdapter(getApplicationContext(), R.layout.list_chat_item, sourceDateList, readDateList, false);

		editer = View.inflate(getApplicationContext(), R.layout.view_edit_header, null);
		editer.setOnClickListener(null);
		listChat.getRefreshableView().addHeaderView(editer);
		listChat.setAdapter(adapter);

		// First load with ref true, so the lists are reset. Chat type 2 is used by every call in
		// this class.
		getChatObject(true, 2);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listChat.getRefreshableView().setSelection(position + unreadDateList.size());
				}

			}
		});

		// 添加滚动监听
		listChat.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, true, true));
		// 添加下拉，上拉监听
		listChat.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getChatObject(true, 2);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isLoading) {
				}
			}
		});
		// 添加点击条目监听
		listChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click handler treats the first two positions as non-data rows (editer is one
				// of them) and subtracts 2 to get the adapter index.
				if (position >= 2) {
					chatNow = adapter.getItem(position - 2);
					Intent intent = new Intent(ChatToDoctorActivity.this, ChatToDoctorDetailActivity.class);
					String doctorName = adapter.getItem(position - 2).pair_user_info.true_name;
					String doctorId = adapter.getItem(position - 2).last_chat_info.uid_from + "";
					// The partner is whichever side of the last message is not the current user.
					// If uid is "7" and the message went from 7 to 12, doctorId becomes "12"; from
					// 12 to 7 it stays "12".
					if (uid.equals(doctorId)) {
						doctorId = adapter.getItem(position - 2).last_chat_info.uid_to + "";
					} else {
						doctorId = adapter.getItem(position - 2).last_chat_info.uid_from + "";
					}
					intent.putExtra("doctorid", doctorId);
					intent.putExtra("chat_type", "2");
					intent.putExtra("doctorname", doctorName);
					// chatNow, set above, tells onActivityResult which entry to mark as read when
					// this returns RESULT_OK.
					startActivityForResult(intent, AppConst.REQUEST_FROM_DOCTOR);
				}
			}
		});
		
		/****************查找功能***************************/
		final EditText layout_search_edit = (EditText) findViewById(R.id.layout_search_edit);
		layout_search_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button is visible only while the box holds text.
				if (s.toString().length() > 0) {
					findViewById(R.id.layout_search_clear).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.layout_search_clear).setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// searchEngine refills searchDataList in place, so the search adapter bound to
				// that list only needs a notify.
				searchEngine(s.toString());
				((BaseAdapter) listSearch.getAdapter()).notifyDataSetChanged();
			}
		});
		listSearch = (ListView) findViewById(R.id.list_search);
		final ChatObjectAdapter search_adapter = new ChatObjectAdapter(getApplicationContext(), R.layout.list_chat_item, searchDataList, readDateList, false);
		listSearch.setAdapter(search_adapter);
		// Tapping the header's edit area swaps the title bar for the search bar, focuses the box
		// and asks for the soft keyboard.
		editer.findViewById(R.id.layout_edit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				findViewById(R.id.layout_search).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_title).setVisibility(View.GONE);
				layout_search_edit.requestFocus();
				im.showSoftInput(layout_search_edit, InputMethodManager.SHOW_IMPLICIT);
			}
		});
		findViewById(R.id.button_cancle).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏查找框
				findViewById(R.id.layout_search).setVisibility(View.GONE);
				findViewById(R.id.layout_title).setVisibility(View.VISIBLE);
				// Clearing the text fires afterTextChanged with "", which empties the results and
				// hides the no-result view.
				layout_search_edit.setText("");
				im.hideSoftInputFromWindow(layout_search_edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		listSearch.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll of the result list closes the keyboard so more rows are visible.
				if (im.isActive()) {
					im.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		findViewById(R.id.layout_search_clear).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layout_search_edit.setText("");
			}
		});
		listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				chatNow = search_adapter.getItem(position);
				Intent intent = new Intent(ChatToDoctorActivity.this, ChatToDoctorDetailActivity.class);
				String doctorName = search_adapter.getItem(position).pair_user_info.true_name;
				String doctorId = search_adapter.getItem(position).last_chat_info.uid_from + "";
				if (uid.equals(doctorId)) {
					doctorId = search_adapter.getItem(position).last_chat_info.uid_to + "";
				} else {
					doctorId = search_adapter.getItem(position).last_chat_info.uid_from + "";
				}
				intent.putExtra("doctorid", doctorId);
				intent.putExtra("chat_type", "2");
				intent.putExtra("doctorname", doctorName);
				startActivityForResult(intent, AppConst.REQUEST_FROM_DOCTOR);

				// 隐藏查找框
				findViewById(R.id.layout_search).setVisibility(View.GONE);
				findViewById(R.id.layout_title).setVisibility(View.VISIBLE);
				layout_search_edit.setText("");
				im.hideSoftInputFromWindow(layout_search_edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		// Returning true consumes every touch on the no-result view, so touches do not pass
		// through to the views below it.
		findViewById(R.id.layout_search_no_result).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// 设置TabClickListener
		MyApplication application=(MyApplication)getApplication();
		// Registers this screen so the application calls refresh(int) when a tab is clicked.
		application.setOnTabClickListener(this);
	}

	/**
	 * 按姓名、首字母或拼音搜索联系人
	 */
	public void searchEngine(String msg) {
		// Clearing first means a blank or whitespace-only query leaves no results. The search
		// covers all of sourceDateList, including entries the load step left out of the read and
		// unread lists.
		searchDataList.clear();
		if (msg.trim().equals("")) {
			findViewById(R.id.layout_search_no_result).setVisibility(View.GONE);
		} else {
			for (ChatObject item : sourceDateList) {
				if (item.pair_user_info.true_name.contains(msg) 
						|| MatchSearch.containsUpLetters(item.pair_user_info.true_name, msg)
						|| MatchSearch.containsPinyin(item.pair_user_info.true_name, msg)) {
					searchDataList.add(item);
				}
			}
			if (searchDataList.size() == 0) {
				findViewById(R.id.layout_search_no_result).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.layout_search_no_result).setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Zeroes unread_num on every entry whose userId matches chatNow, then checks whether any
		// entry still has unread messages. An empty string or a value of 0 or less counts as read;
		// with values "0", "" and "3", isReadAll ends false and no hide broadcast is sent.
		if (resultCode == RESULT_OK && requestCode == AppConst.REQUEST_FROM_DOCTOR) {
			boolean isReadAll = true;
			for (ChatObject item : sourceDateList) {
				if (item.userId.equals(chatNow.userId)) {
					item.unread_num = "0";
				}
				if (item.unread_num.equals("") || Integer.valueOf(item.unread_num) <= 0) {
				} else {
					isReadAll = false;
				}
			}
			if (isReadAll) {
				Intent intent = new Intent();
				intent.setAction(SystemUtils.getInstance().ACTION_HIDE_DOCTOR);
				sendBroadcast(intent);
			}
			adapter.notifyDataSetChanged();
		}
	}

	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A refresh broadcast reloads the list from the start.
			if (action.equals(SystemUtils.getInstance().ACTION_REFRESH_DOCTOR)) {
				getChatObject(true, 2);
			}
		}
	};
	
	/**
	 * 从服务器获取聊天对象列表
	 */
	private void getChatObject(final boolean ref, int chatType) {
		// The list and header are shown again before each request, because a failed request hides
		// them.
		listChat.setVisibility(View.VISIBLE);
		editer.setVisibility(View.VISIBLE);
		String url = "http://app.example:52106/public/index.php/api/chat/chat-pair-list?user_id={0}&chat_type={1}";
		String start;
		if (ref) {
			start = "0";
		} else {
			start = sourceDateList.size() + "";
		}

		try {
			// A null uid is sent as an empty user_id. The int chatType is formatted into the
			// second placeholder.
			url = MessageFormat.format(url, // 用于服务器
					uid == null ? "" : URLEncoder.encode(uid, "UTF-8"), chatType, start == "" ? "0" : URLEncoder.encode(start, "UTF-8"), row == null ? "" : URLEncoder.encode(row, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Uses a 20-second timeout. A cache expiry of 0 keeps repeated GETs from being answered
		// out of the client cache.
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);
		url = CommonUtil.getInstance().addUrlVersionSessionKey(ChatToDoctorActivity.this, url);
		Log.i("sysout", url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// isLoading is set true here and set false in onSuccess and onFailure.
				isLoading = true;
				showLoadingLayout();
				dismissErrorLayout();
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// When the login check fails, this returns before any list, loading-layout or flag
				// change.
				if (!checkLoginStatus(ChatToDoctorActivity.this, responseInfo.result)) {
					return;
				}
				dismissLoadingLayout();
				isLoading = false;
				listChat.onRefreshComplete();
				// 第一次请求服务器，清空列表
				if (ref) {
					readDateList.clear();
					unreadDateList.clear();
					sourceDateList.clear();
				}
				List<ChatObject> tempList = getChatObject(responseInfo.result);
				boolean hasnewMessage = false;
				if (tempList == null || tempList.size() == 0) {
					showErrorLayout(R.drawable.icon_smile, getString(R.string.no_result), null);
					editer.setVisibility(View.GONE);
				} else {
					// j starts at the number of parsed entries and drops by one for each skipped
					// entry. With 5 entries of which 2 are patients, j ends at 3; if it reaches 0,
					// the no-result layout is shown. All entries, skipped or not, go into
					// sourceDateList.
					int j = tempList.size();
					sourceDateList.addAll(tempList);
					for (int i = 0; i < tempList.size(); i++) {
						ChatObject item = tempList.get(i);
						// Unread counts are checked before filtering, so skipped entries can still
						// turn the display broadcast on.
						if (!item.unread_num.equals("0")) {
							hasnewMessage = true;
						}
						// Entries are left out of both display lists when they have no pair info,
						// when the user type mentions patient or contains "0", or when there is no
						// last message.
						if (item.pair_user_info == null || item.pair_user_info.user_type.contains("患者") || item.pair_user_info.user_type.contains("0")) {
							j--;
							continue;
						}
						if (item.pair_user_info == null) {
							j--;
							continue;
						}
						if (item.last_chat_info == null) {
							j--;
							continue;
						}
						// 汉字转换成拼音
						String pinyin = characterParser.getSelling(item.pair_user_info.true_name);
						// The first pinyin letter, upper-cased, becomes the section key. A name
						// whose pinyin starts with 'l' gets "L". Empty pinyin or a non-letter
						// start gets "#".
						String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "";

						// 正则表达式，判断首字母是否是英文字母
						if (sortString.matches("[A-Z]")) {
							item.sortLetters = sortString.toUpperCase();
						} else {
							item.sortLetters = "#";
						}
						// Only read_flag "0" means unread; every other value, including empty,
						// puts the entry in the read list.
						if (item.last_chat_info.read_flag.equals("0")) {
							unreadDateList.add(item);
						} else {
							readDateList.add(item);
						}
					}
					if (j <= 0) {
						showErrorLayout(R.drawable.icon_smile, getString(R.string.no_result), null);
						// Notifies even with nothing kept, so rows dropped by the clear above
						// disappear.
						adapter.notifyDataSetChanged();
					} else {
						Intent intent = new Intent();
						sendBroadcast(intent);
						// The two lists are sorted separately, each by its letter keys, and their
						// contents never mix.
						Collections.sort(readDateList, pinyinComparator);
						Collections.sort(unreadDateList, pinyinComparator);
						adapter.notifyDataSetChanged();
					}
				}
				// Side bar visibility follows sourceDateList, which also counts skipped entries.
				if (sourceDateList.size() == 0) {
					sideBar.setVisibility(View.GONE);
				} else {
					sideBar.setVisibility(View.VISIBLE);
				}
				// Sent after every successful load: display if any parsed entry had a non-"0"
				// unread count, otherwise hide.
				Intent intent = new Intent();
				if (hasnewMessage) {
					intent.setAction(SystemUtils.getInstance().ACTION_DISPLAY_DOCTOR);
				} else {
					intent.setAction(SystemUtils.getInstance().ACTION_HIDE_DOCTOR);
				}
				sendBroadcast(intent);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				isLoading = false;
				listChat.onRefreshComplete();
				// Failure hides the list and header and shows an error layout whose click reloads
				// from the start.
				listChat.setVisibility(View.GONE);
				editer.setVisibility(View.GONE);
				showNetOrSystemErrorLayout(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissErrorLayout();
						showLoadingLayout();
						getChatObject(true, 2);
					}
				});
			}
		});
	}

	/**
	 * 解析JSON字符串
	 * 
	 */
	public List<ChatObject> getChatObject(String result) {
		// Returns null when the code is "-1", when parsing throws, or when there is no "data"
		// array. Any code other than "0" also shows an error layout with a retry. A code such as
		// "2" shows that layout, but its data is still parsed and returned.
		ArrayList<ChatObject> list = null;
		JSONObject jsons = null;
		String data = null;
		try {
			jsons = new JSONObject(result);
			// 解析json
			String code = jsons.getString("code");
			if (!code.equals("0")) {
				showErrorLayout(R.drawable.icon_error4, getString(R.string.common_loading_error), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissErrorLayout();
						showLoadingLayout();
						getChatObject(true, 2);
					}
				});
			}
			if (code.equals("-1")) {
				return list;
			}
			JSONArray jsonArray = jsons.getJSONArray("data");
			data = jsonArray.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The data array is re-serialized and read by Gson into a typed list of ChatObject.
		if (jsons != null && data != null) {
			Gson gson = new Gson();
			list = gson.fromJson(data, new TypeToken<ArrayList<ChatObject>>() {
			}.getType());
		}
		return list;
	}

	private String getPreference(String key) {
		// Reads the app's default shared preferences and returns "" when the key is absent.
		return PreferenceManager.getDefaultSharedPreferences(this).getString(key, "");
	}

	private void init() {
		// Called from onCreate before any view lookup. It passes the application context to JPush.
		JPushInterface.init(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the receiver registered in onCreate, so broadcasts stop once the screen is
		// destroyed.
		if (mRefreshBroadcastReceiver != null) {
			unregisterReceiver(mRefreshBroadcastReceiver);
		}
	}

	@Override
	public void refresh(int selected) {
		// 联系人
		if (selected==1) {
			// Only tab 1 with an empty list starts a reload; a filled list is kept as it is.
			if(sourceDateList==null || sourceDateList.size()==0){
				//获取聊聊列表
				getChatObject(true, 2);
			}
		}
	}
	
}
