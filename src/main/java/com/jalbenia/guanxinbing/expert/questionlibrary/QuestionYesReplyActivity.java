/*
 * Shows a paged, pull-to-refresh list of chat pairs that have already been replied to. Each page
 * comes from a GET request that sends a start offset and a row count. onCreate only binds views,
 * so data loading, list setup and broadcast registration start when init() is called while the
 * list is still empty. A reset load starts again at offset 0 and replaces the shared list on
 * success, while pull-up appends the next page. A "question.reply" broadcast triggers a reset, and
 * onDestroy cancels the last request and unregisters the receiver.
 */
package com.jalbenia.guanxinbing.expert.questionlibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshBase;
import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshListView;
import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.common.util.StringUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.question.bean.QuestionBean;
import com.jalbenia.guanxinbing.expert.util.AnalysisJsonUtil;
import com.jalbenia.guanxinbing.expert.util.DoFormatTime;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.util.EntityUtils;

/**
 * The list screen does nothing until init() is called, because onCreate only inflates the layout
 * and injects views.
 */
public class QuestionYesReplyActivity extends BaseActivity {
	@ViewInject(R.id.question_yes_close)
	private RelativeLayout questionYesClose;
	@ViewInject(R.id.question_yes_list)
	private PullToRefreshListView questionYesListView;

	/**
	 * Only the most recently started request is kept here, so onDestroy can cancel only that one.
	 */
	private HttpHandler<String> questionHttpHandler = null;
	/**
	 * The adapter holds this same list object, so changing it and then calling
	 * notifyDataSetChanged updates the rows. Its size is also the offset used for the next page.
	 */
	private ArrayList<QuestionBean> questiYesList = new ArrayList<QuestionBean>();
	/**
	 * Used both as the receiver's filter action and as the value the receiver matches against.
	 */
	private String REPLY_FLAG = "question.reply";
	/**
	 * Set in onStart and cleared on completion; it only blocks pull-up loads.
	 */
	private boolean isLoading = false;
	/**
	 * Becomes true after the first pull-down and is never reset, so later reset loads skip the
	 * full-screen loading layout.
	 */
	private boolean ref = false;
	private String start = "0";
	/**
	 * Page size sent with every request.
	 */
	private String row = "10";
	private QuestionYesAdapter adapter;
	private MyBroadcastReciver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_yes);
		// Binds the @ViewInject fields and the @OnClick handler; no data is requested here.
		ViewUtils.inject(this);
		
	}

	public void init() {
		// Setup runs only while no rows are loaded, so calling init again after data has arrived
		// does nothing.
		if (questiYesList.size() == 0) {
			getQuestionYesReplyData(true);
			initView();
			setBroadcastReceiver();
		}
	}


	/**
	 * 设置广播接收者 
	 */
	private void setBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(REPLY_FLAG);
		receiver = new MyBroadcastReciver();
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(receiver, intentFilter);
	}

	/**
	 * 初始数据
	 */
	private void initView() {
		adapter = new QuestionYesAdapter(questiYesList);
		questionYesListView.setAdapter(adapter);
		// BOTH enables pull-down, which reloads from offset 0, and pull-up, which loads the next
		// page.
		questionYesListView.setMode(PullToRefreshBase.Mode.BOTH);
		// Pauses bitmap loading while the list scrolls and while it flings.
		questionYesListView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, true, true));
		questionYesListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getQuestionYesReplyData(true);
				ref = true;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Skips a new page request while one is in flight, so the same offset is not
				// requested twice.
				if (!isLoading) {
					getQuestionYesReplyData(false);
				}
			}
		});	
			
		

		
		
		
		questionYesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts one because the pull-to-refresh header takes list position 0; tapping
				// the first row gives position 1, which is index 0.
				QuestionBean bean = questiYesList.get(position-1);
				Intent intent = new Intent(QuestionYesReplyActivity.this, QuestionDetailActivity.class);
				intent.putExtra("into_type", "3");
				intent.putExtra("question_id", bean.question_id);
				intent.putExtra("patientid", bean.pair_user_id);
				intent.putExtra("order_id", bean.order_id);
				intent.putExtra("chat_type", "1");
				// Passing the bean as an extra requires QuestionBean to be Serializable or
				// Parcelable.
				intent.putExtra("bean", bean);
				startActivity(intent);
			}
		});
	}

	/**
	 * 获取数据
	 */
	private void getQuestionYesReplyData(boolean flag) {//查询已回复消息
		// The offset comes from the flag. A reset uses "0", while a next-page load with 20 rows
		// already held sends start "20" and row "10".
		if(flag) {
			start = "0";
		} else {
			start = "" + questiYesList.size();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", uid);
		params.addBodyParameter("chat_type", "1");
		params.addBodyParameter("reply_flag", "1");
		params.addBodyParameter("start", "" + start);
		params.addBodyParameter("row", "" + row);
		params.addBodyParameter("close_flag", "0");
		String url = CommonUtil.getInstance().addUrlVersionSessionKey(QuestionYesReplyActivity.this,"http://app.example:52106/public/index.php/api/chat/chat-pair-list");
		try {
			// The form-encoded body parameters are added to the URL after "&" because the request
			// is sent as GET. If encoding throws, the request goes out without them.
			url+="&"+EntityUtils.toString(params.getEntity());
		} catch (IOException e) {
			e.printStackTrace();
		}
		questionHttpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure the loading state and refresh indicator are cleared, and the error
				// layout's retry reloads from the first page.
				dismissLoadingLayout();
				isLoading = false;
				questionYesListView.onRefreshComplete();
				showNetOrSystemErrorLayout(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getQuestionYesReplyData(true);
					}
				});
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				// The list is changed only when checkLoginStatus accepts the response; otherwise
				// none of the cleanup further down runs.
				if (checkLoginStatus(QuestionYesReplyActivity.this, result.result)) {
					// For reset loads, old rows are cleared only once a response arrives, so they
					// stay visible while a refresh runs and after it fails.
					if(flag) {
						questiYesList.clear();
						adapter.notifyDataSetChanged();
					}

					// 解析json并设置数据到view
					if (result != null && !StringUtil.isEmpty(result.result)) {
						ArrayList<QuestionBean> list = AnalysisJsonUtil.getInstance().getQuestionNOData(result.result);//回复过	
						// An empty page shows the empty-state layout when nothing is loaded at
						// all, and otherwise a "no more data" toast.
						if (list == null || list.size() == 0) {
							if (questiYesList.size() == 0) {
								showErrorLayout(R.drawable.icon_smile, "还没有相应的信息哦", null);
							} else {						
								toastLong("无更多数据");
							}
						} else {
							// New rows are appended after the existing ones, which keeps the
							// offset equal to the list size.
							questiYesList.addAll(list);																		
							adapter.notifyDataSetChanged();
							dismissErrorLayout();
						}
					} else {//请求返回数据失败
						// An empty response body shows an error layout with no retry listener.
						showErrorLayout(R.drawable.icon_error1, "加载失败,请重试!", null);
					}

					dismissLoadingLayout();
					questionYesListView.onRefreshComplete();
					isLoading = false;
				}
			}

			@Override
			public void onStart() {
				dismissErrorLayout();
				isLoading = true;
				
				// The loading overlay appears only for reset loads before any pull-down; pull-ups
				// and later refreshes show only the list's own indicator.
				if (!ref&&flag) {
					showLoadingLayout();
				}
				super.onStart();
			}
			
		});
	}

	@OnClick(R.id.question_yes_close)
	public void questionCloseLabel(View view) {
		// Opens the screen listing closed questions.
		Intent intent = new Intent(QuestionYesReplyActivity.this, QuestionFinishActvity.class);
		startActivity(intent);
	}

	
	/**
	 * Class 接收广播
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Clears the rows at once, then reloads from offset 0.
			if (REPLY_FLAG.equals(action)) {
				questiYesList.clear();
				adapter.notifyDataSetChanged();
				getQuestionYesReplyData(true);
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (questionHttpHandler != null) {
			// Stops a pending callback from touching views after the activity is gone.
			questionHttpHandler.cancel();
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	private class QuestionYesAdapter extends BaseAdapter {
		/**
		 * Same instance as questiYesList, not a copy.
		 */
		private ArrayList<QuestionBean> list;

		public QuestionYesAdapter(ArrayList<QuestionBean> list) {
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
			// Row ids are simply positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			QuestionBean bean = list.get(position);
			QuestionYesReplyActivity.ViewHolder vh;
			// A new row view is inflated and its child views cached in a ViewHolder; recycled
			// views reuse the holder from their tag.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(QuestionYesReplyActivity.this).inflate(R.layout.question_no_item, null);
				vh.questionContent = (TextView) convertView.findViewById(R.id.question_no_content);
				vh.questionTime = (TextView) convertView.findViewById(R.id.question_no_time);
				vh.questionType = (TextView) convertView.findViewById(R.id.question_no_type);
				vh.userAgeGender = (TextView) convertView.findViewById(R.id.question_no_age_gender);
				vh.userName = (TextView) convertView.findViewById(R.id.user_name);

				vh.msgType = (TextView) convertView.findViewById(R.id.msg_type);

				vh.msgTypeHelp = (TextView) convertView.findViewById(R.id.msg_type_help);

				vh.msgVoice = (ImageView) convertView.findViewById(R.id.msg_voice);
				convertView.setTag(vh);
			} else {
				vh = (QuestionYesReplyActivity.ViewHolder) convertView.getTag();
			}
			// Recycled rows would keep the previous item's text, because the branches below set
			// only some fields.
			vh.userName.setText("");
			vh.userAgeGender.setText("");
			vh.questionTime.setText("");
			vh.questionType.setText("");
			// For question_id "0", the name comes from pair_user_info: true_name first, then
			// nickname, then the formatted user_name when both are empty.
			if ("0".equals(bean.question_id)) {
				if ("".equals(bean.pair_user_info.true_name)) {
					if ("".equals(bean.pair_user_info.nickname)) {
						vh.userName.setText(DoFormatTime.doFormatUser(bean.pair_user_info.user_name));
					} else {
						vh.userName.setText(bean.pair_user_info.nickname);
					}
				} else {// 真实姓名
					vh.userName.setText(bean.pair_user_info.true_name);
				}
				// Age and gender are shown only for order_id "0", and a gender of "未知" counts as
				// missing. For example, age "" with gender "男" shows "（男）", and age "30" with
				// gender "未知" shows "（30）".
				if ("0".equals(bean.order_id)) {
					if (!"".equals(bean.pair_user_info.age) || !"未知".equals(bean.pair_user_info.gender)) {
						if (!"".equals(bean.pair_user_info.age) && !"未知".equals(bean.pair_user_info.gender)) {
							vh.userAgeGender.setText("（" + bean.pair_user_info.gender + " " + bean.pair_user_info.age + "）");
						} else {
							if ("".equals(bean.pair_user_info.age) && !"未知".equals(bean.pair_user_info.gender)) {
								vh.userAgeGender.setText("（" + bean.pair_user_info.gender + "）");
							} else {
								vh.userAgeGender.setText("（" + bean.pair_user_info.age + "）");
							}
						}

					}
				}

			} else {
				// For other question ids, patient_info takes priority when present; otherwise the
				// same pair_user_info rules as above apply.
				if (bean.patient_info != null) {
					if (bean.patient_info.name != null || !"".equals(bean.patient_info.name)) {
						vh.userName.setText(bean.patient_info.name);
					}
					if ("0".equals(bean.order_id)) {
						vh.userAgeGender.setText("（" + bean.patient_info.gender + " " + bean.patient_info.age + "）");
					}

				} else {
					if (bean.pair_user_info != null) {
						if ("".equals(bean.pair_user_info.true_name)) {
							if ("".equals(bean.pair_user_info.nickname)) {
								vh.userName.setText(DoFormatTime.doFormatUser(bean.pair_user_info.user_name));
							} else {
								vh.userName.setText(bean.pair_user_info.nickname);
							}
						} else {// 真实姓名
							vh.userName.setText(bean.pair_user_info.true_name);
						}
						if ("0".equals(bean.order_id)) {
							if (!"".equals(bean.pair_user_info.age) || !"未知".equals(bean.pair_user_info.gender)) {
								if (!"".equals(bean.pair_user_info.age) && !"未知".equals(bean.pair_user_info.gender)) {
									vh.userAgeGender.setText("（" + bean.pair_user_info.gender + " " + bean.pair_user_info.age + "）");
								} else {
									if ("".equals(bean.pair_user_info.age) && !"未知".equals(bean.pair_user_info.gender)) {
										vh.userAgeGender.setText("（" + bean.pair_user_info.gender + "）");
									} else {
										vh.userAgeGender.setText("（" + bean.pair_user_info.age + "）");
									}
								}

							}
						}

					}
				}
			}

			// All message-type views are hidden first. The content is set INVISIBLE rather than
			// GONE, so it keeps its space in the row.
			vh.msgTypeHelp.setVisibility(View.GONE);
			vh.msgVoice.setVisibility(View.GONE);
			vh.msgType.setVisibility(View.GONE);
			vh.questionContent.setVisibility(View.INVISIBLE);
			if (bean.last_chat_info != null) {
				// msg_type "1" is text, "2" image, "3" voice and "4" a call appointment. Any other
				// value shows the text, labelled as image-and-text when msg_img is non-empty.
				if ("1".equals(bean.last_chat_info.msg_type)) {
					vh.questionContent.setVisibility(View.VISIBLE);
					vh.questionContent.setText(bean.last_chat_info.msg_text);
					vh.msgType.setText("[ 文本 ]");
					vh.msgType.setVisibility(View.VISIBLE);
				} else if ("2".equals(bean.last_chat_info.msg_type)) {
					if (!"".equals(bean.last_chat_info.msg_img)) {
						vh.msgType.setText("[ 图片 ]");
						vh.msgType.setVisibility(View.VISIBLE);
					}

				} else if ("3".equals(bean.last_chat_info.msg_type)) {
					if (!"".equals(bean.last_chat_info.msg_voice)) {
						vh.msgType.setVisibility(View.VISIBLE);
						vh.msgTypeHelp.setVisibility(View.VISIBLE);
						vh.msgVoice.setVisibility(View.VISIBLE);
						// The voice label is split into "[", the voice icon, and the remaining
						// text, so the icon sits inside the brackets.
						vh.msgTypeHelp.setText("[");
						vh.msgVoice.setImageResource(R.drawable.icon_msg_voice);
						vh.msgType.setText("语音消息   ]");

					}

				} else if ("4".equals(bean.last_chat_info.msg_type)) {
					vh.msgType.setVisibility(View.VISIBLE);
					vh.msgType.setText("[ 预约通话  ]");

				} else {
					vh.questionContent.setText(bean.last_chat_info.msg_text);
					vh.questionContent.setVisibility(View.VISIBLE);
					if (!"".equals(bean.last_chat_info.msg_img)) {
						vh.msgType.setText("[ 图文 ]");
						vh.msgType.setVisibility(View.VISIBLE);
					} else {
						vh.msgType.setText("[ 文本 ]");
						vh.msgType.setVisibility(View.VISIBLE);
					}
				}
			}

			// 时间
			if (bean.last_chat_info != null && !"".equals(bean.last_chat_info.add_time)) {
				vh.questionTime.setText(DoFormatTime.doFormt(bean.last_chat_info.add_time));
			}
			// 咨询类型
			if (bean.order_id != null && !"".equals(bean.order_id)) {
				if ("0".equals(bean.order_id)) {
					vh.questionType.setText("在线问答");
				} else {
					vh.questionType.setText("一对一咨询");
				}
			}

			return convertView;
		}
	}
	/**
	 * Caches one row's child views so getView does not repeat findViewById for recycled rows.
	 */
	class ViewHolder {
		TextView userName;
		TextView userAgeGender;// 性别年龄
		TextView questionType;
		TextView questionContent;
		TextView questionTime;

		TextView msgType;
		TextView msgTypeHelp;// 语音消息头
		ImageView msgVoice;
	}
}
