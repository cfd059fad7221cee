/*
 * Shows the current user's closed chats (chat_type 1, close_flag 1) in a pull-to-refresh list,
 * fetched by GET requests ten rows at a time. getCloseQuestionData builds the query and sends it.
 * On success it either replaces closeQuestionlist (flag true) or appends to it, and the adapter
 * reads that same list instance. The isLoading and ref fields are set by the request callbacks;
 * they gate pull-up paging and the full-screen loading layout. Tapping a row opens
 * QuestionDetailActivity with the entry's ids and the bean itself, and onDestroy cancels the most
 * recent request.
 */
package com.jalbenia.guanxinbing.expert.questionlibrary;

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

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.util.EntityUtils;

public class QuestionFinishActvity extends BaseActivity {
	@ViewInject(R.id.question_close_label)
	private TextView questionCloseLabel;
	@ViewInject(R.id.question_close_list)
	private PullToRefreshListView questionCloseListView;
	private QuestionFinishAdapter adapter;
	/**
	 * Handle of the latest request, kept so onDestroy can cancel it; each new call overwrites it.
	 */
	private HttpHandler closeQuestionHttpHandler = null;
	/**
	 * Offset sent to the server; it is recomputed at the start of every request.
	 */
	private String start = "0";
	/**
	 * Page size: each request asks for up to ten entries.
	 */
	private String row = "10";
	/**
	 * Set by pull-down so onStart does not show the full-screen loading layout over the pull
	 * spinner; reset when a response or failure arrives.
	 */
	private boolean ref = false;
	/**
	 * Set in onStart and cleared on failure or on a response that passes the login check; a
	 * pull-up while it is true does nothing.
	 */
	private boolean isLoading = false;
	/**
	 * Backing list shared with the adapter by reference; every change must be followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<QuestionBean> closeQuestionlist = new ArrayList<QuestionBean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_close);
		// Injection must run after setContentView so the @ViewInject fields find their views,
		// which init then uses.
		ViewUtils.inject(this);
		init();
	}

	/**
	 * Sets the title and back button, wires the list, then loads the first page; ref is still
	 * false here, so the loading layout is shown.
	 */
	private void init() {
		setTitle("已关闭");
		initTitleBackView();
		initView();
		getCloseQuestionData(true);
	}

	private void initView() {
		adapter = new QuestionFinishAdapter(closeQuestionlist);
		questionCloseListView.setAdapter(adapter);
		// BOTH allows pull-down, which reloads from offset 0, and pull-up, which fetches the next
		// page.
		questionCloseListView.setMode(PullToRefreshBase.Mode.BOTH);
		// Pauses bitmapUtils image loading while the list is scrolling or flinging.
		questionCloseListView.setOnScrollListener(new PauseOnScrollListener(
				bitmapUtils, true, true));
		questionCloseListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getCloseQuestionData(true);
						ref = true;
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up is ignored while a request is in flight, which avoids sending
						// two requests with the same offset.
						if (!isLoading) {
							getCloseQuestionData(false);
						}
					}
				});
		questionCloseListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Click positions are one higher than closeQuestionlist indices; for
						// example, the first entry arrives as position 1.
						QuestionBean bean = closeQuestionlist.get(position - 1);
						Intent intent = new Intent(QuestionFinishActvity.this,
								QuestionDetailActivity.class);
						// into_type 4 and chat_type 1 are fixed, patientid carries pair_user_id,
						// and the whole bean goes along as a Serializable extra.
						intent.putExtra("into_type", "4");
						intent.putExtra("question_id", bean.question_id);
						intent.putExtra("patientid", bean.pair_user_id);
						intent.putExtra("chat_type", "1");
						intent.putExtra("bean", bean);
						startActivity(intent);
					}
				});
	}

	/**
	 * flag true reloads from offset 0 and replaces the list. flag false uses the current list size
	 * as the offset: with 20 entries loaded, start=20 and row=10 request entries 20 to 29.
	 */
	private void getCloseQuestionData(final boolean flag) {
		if (flag) {
			start = 0 + "";
		} else {
			start = closeQuestionlist.size() + "";
		}
		// Fixed filters chat_type 1 and close_flag 1 select closed chats for the user uid.
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", uid);
		params.addBodyParameter("chat_type", "1");
		params.addBodyParameter("close_flag", "1");
		params.addBodyParameter("start", start);
		params.addBodyParameter("row", row);
		String url = CommonUtil.getInstance().addUrlVersionSessionKey(
				QuestionFinishActvity.this,
				"http://api.host.example:52106/public/index.php/api/chat/chat-pair-list");
		try {
			// The form-encoded body parameters are appended after '&' so they travel in the GET
			// query string; if encoding throws, the URL is sent without them.
			url += "&" + EntityUtils.toString(params.getEntity());
		} catch (IOException e) {
			e.printStackTrace();
		}
		closeQuestionHttpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// Failure clears the loading state, stops the refresh spinner and shows an
						// error layout; clicking it retries with a full reload.
						dismissLoadingLayout();
						isLoading = false;
						ref = false;
						questionCloseListView.onRefreshComplete();
						showNetOrSystemErrorLayout(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								getCloseQuestionData(true);
							}
						});
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// All handling below, including resetting isLoading and ref, runs only
						// when checkLoginStatus returns true.
						if (checkLoginStatus(QuestionFinishActvity.this,
								responseInfo.result)) {
							if (responseInfo == null
									|| StringUtil.isEmpty(responseInfo.result)) {
								showErrorLayout(R.drawable.icon_error1, "加载失败!",
										null);
							} else {
								if (flag) // 下拉刷新
								{
									// A reload drops the old entries before parsing, so a reload
									// that returns nothing leaves the list empty and shows the
									// empty-state layout.
									closeQuestionlist.clear();
									adapter.notifyDataSetChanged();
								}
								// getQuestionNOData turns the response string into entries; a null
								// or empty result means there is no more data.
								ArrayList<QuestionBean> list = AnalysisJsonUtil.getInstance()
										.getQuestionNOData(
												responseInfo.result);
								// An empty page with nothing on screen shows the empty-state
								// layout; if entries are already loaded, it only toasts that
								// everything has loaded.
								if (list == null || list.size() == 0) {
									if (closeQuestionlist.size() == 0
											&& (list == null || list.size() == 0)) {
										showErrorLayout(R.drawable.icon_smile,
												"还没有相应的信息哦", null);
									} else {
										toastLong("全部加载完成");
									}
								} else {
									closeQuestionlist.addAll(list);
									adapter.notifyDataSetChanged();
								}
							}
							// Runs after every branch above so the spinner and loading layout
							// always close once a response is handled.
							dismissLoadingLayout();
							questionCloseListView.onRefreshComplete();
							isLoading = false;
							ref = false;
						}
					}

					@Override
					public void onStart() {
						// Marks the request as running before it goes out; the full-screen loading
						// layout appears only for a first load or a retry, not for pull-down (ref)
						// or pull-up (flag false).
						isLoading = true;
						if (!ref && flag) {
							showLoadingLayout();
						}
						super.onStart();
					}
				});
	}

	/**
	 * Removes, in place, every entry whose close_flag is not "1" and returns the same list. The
	 * i-- re-checks an index after a removal shifts later entries left: flags [1,0,0,1] remove
	 * index 1 twice and leave [1,1].
	 */
	protected ArrayList<QuestionBean> doFormat(ArrayList<QuestionBean> list) {
		for (int i = 0; i < list.size(); i++) {
			QuestionBean bean = list.get(i);
			if (!"1".equals(bean.close_flag)) {
				list.remove(i);
				i--;
			}
		}
		return list;
	}

	/**
	 * Reads the list passed in, which is closeQuestionlist itself, so it sees clears and additions
	 * directly; item ids are simply positions.
	 */
	private class QuestionFinishAdapter extends BaseAdapter {
		private ArrayList<QuestionBean> list;

		public QuestionFinishAdapter(ArrayList<QuestionBean> list) {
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

		/**
		 * Recycles rows through a ViewHolder stored in the tag. Because a row may carry an earlier
		 * entry's content, names are blanked and message views hidden before each fill.
		 */
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			QuestionBean bean = list.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(QuestionFinishActvity.this)
						.inflate(R.layout.question_no_item, null);
				holder.questionContent = (TextView) convertView
						.findViewById(R.id.question_no_content);
				holder.questionTime = (TextView) convertView
						.findViewById(R.id.question_no_time);
				holder.questionType = (TextView) convertView
						.findViewById(R.id.question_no_type);
				holder.userAgeGender = (TextView) convertView
						.findViewById(R.id.question_no_age_gender);
				holder.userName = (TextView) convertView
						.findViewById(R.id.user_name);
				holder.msgType = (TextView) convertView
						.findViewById(R.id.msg_type);
				holder.msgTypeHelp = (TextView) convertView
						.findViewById(R.id.msg_type_help);
				holder.msgVoice = (ImageView) convertView
						.findViewById(R.id.msg_voice);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.userName.setText("");
			holder.userAgeGender.setText("");
			// For question_id "0", the name comes from pair_user_info: true_name if non-empty,
			// else nickname, else user_name formatted by DoFormatTime.doFormatUser.
			if ("0".equals(bean.question_id))
			{
				if ("".equals(bean.pair_user_info.true_name)) {
					if ("".equals(bean.pair_user_info.nickname)) {
						holder.userName.setText(DoFormatTime
								.doFormatUser(bean.pair_user_info.user_name));
					} else {
						holder.userName.setText(bean.pair_user_info.nickname);
					}
				} else {
					holder.userName.setText(bean.pair_user_info.true_name);
				}
				// The suffix stays blank when both age and gender are missing, when order_id is
				// not "0", or when age is empty and gender is 未知. Otherwise it shows gender and
				// age, gender alone, or age alone; for example, gender 男 with age 45 gives （男 45）.
				if (((bean.pair_user_info.age == null || "".equals(bean.pair_user_info.age)) && ("".equals(bean.pair_user_info.gender) || bean.pair_user_info.gender == null))
						|| !"0".equals(bean.order_id)
						|| ("".equals(bean.pair_user_info.age) && "未知"
								.equals(bean.pair_user_info.gender))) {

				} else if (!"".equals(bean.pair_user_info.age)
						&& !"未知".equals(bean.pair_user_info.gender)) {
					holder.userAgeGender.setText("（" + bean.pair_user_info.gender
							+ " " + bean.pair_user_info.age + "）");
				} else if ("".equals(bean.pair_user_info.age)
						&& !"未知".equals(bean.pair_user_info.gender)) {
					holder.userAgeGender
							.setText("（" + bean.pair_user_info.gender + "）");
				} else {
					holder.userAgeGender.setText("（" + bean.pair_user_info.age
							+ "）");
				}
			} else {
				// Other entries prefer patient_info when it is present, showing its non-empty name
				// and, for order_id "0" with any age or gender, both values together; without it
				// they fall back to pair_user_info.
				if (bean.patient_info != null) {
					if (bean.patient_info.name != null
							&& !"".equals(bean.patient_info.name)) {
						holder.userName.setText(bean.patient_info.name);
					}
					if (((bean.patient_info.age == null || "".equals(bean.patient_info.age)) && (bean.patient_info.gender == null || "".equals(bean.patient_info.gender)))
							|| !"0".equals(bean.order_id)) {
					} else {
						holder.userAgeGender.setText("（"
								+ bean.patient_info.gender + " "
								+ bean.patient_info.age + "）");
					}
				} else if (bean.pair_user_info != null) {
					if ("".equals(bean.pair_user_info.true_name)) {
						if ("".equals(bean.pair_user_info.nickname)) {
							holder.userName.setText(DoFormatTime
									.doFormatUser(bean.pair_user_info.user_name));
						} else {
							holder.userName
									.setText(bean.pair_user_info.nickname);
						}
					} else {
						holder.userName.setText(bean.pair_user_info.true_name);
					}
					// Here the suffix is blank for any order_id other than "0" or when age and
					// gender are both empty strings; the remaining cases follow the same three
					// patterns as above.
					if (!"0".equals(bean.order_id)
							|| ("".equals(bean.pair_user_info.age) && "".equals(bean.pair_user_info.gender))) {
					} else if (!"".equals(bean.pair_user_info.age)
							&& !"未知".equals(bean.pair_user_info.gender)) {
						holder.userAgeGender.setText("（"
								+ bean.pair_user_info.gender + " "
								+ bean.pair_user_info.age + "）");
					} else if ("".equals(bean.pair_user_info.age)
							&& !"未知".equals(bean.pair_user_info.gender)) {
						holder.userAgeGender.setText("（"
								+ bean.pair_user_info.gender + "）");
					} else {
						holder.userAgeGender.setText("（"
								+ bean.pair_user_info.age + "）");
					}
				}
			}
			// Every indicator starts hidden, with the content INVISIBLE so it keeps its space, and
			// each msg_type case turns on only the views it needs.
			holder.msgTypeHelp.setVisibility(View.GONE);
			holder.msgVoice.setVisibility(View.GONE);
			holder.msgType.setVisibility(View.GONE);
			holder.questionContent.setVisibility(View.INVISIBLE);
			if (bean.last_chat_info != null) {
				if ("1".equals(bean.last_chat_info.msg_type)) {// 文字
					holder.questionContent.setVisibility(View.VISIBLE);
					holder.questionContent
							.setText(bean.last_chat_info.msg_text);
					holder.msgType.setText("[ 文本 ]");
					holder.msgType.setVisibility(View.VISIBLE);
				} else if ("2".equals(bean.last_chat_info.msg_type)) {// 图片
					if (!"".equals(bean.last_chat_info.msg_img)) {
						holder.msgType.setText("[ 图片 ]");
						holder.msgType.setVisibility(View.VISIBLE);
					}
				} else if ("3".equals(bean.last_chat_info.msg_type)) {// 语音
					// A voice row is built from three views: "[", the voice icon, then the label;
					// it appears only when msg_voice is non-empty.
					if (!"".equals(bean.last_chat_info.msg_voice)) {
						holder.msgType.setVisibility(View.VISIBLE);
						holder.msgTypeHelp.setVisibility(View.VISIBLE);
						holder.msgVoice.setVisibility(View.VISIBLE);
						holder.msgTypeHelp.setText("[");
						holder.msgVoice.setImageResource(R.drawable.icon_msg_voice);
						holder.msgType.setText("语音消息   ]");
					}
				} else if ("4".equals(bean.last_chat_info.msg_type))// 预约通话
				{
					holder.msgType.setVisibility(View.VISIBLE);
					holder.msgType.setText("[ 预约通话  ]");
				} else// 图文
				{
					// Any other msg_type shows the text and is labelled 图文 when msg_img is
					// non-empty, otherwise 文本.
					holder.questionContent
							.setText(bean.last_chat_info.msg_text);
					holder.questionContent.setVisibility(View.VISIBLE);
					if (!"".equals(bean.last_chat_info.msg_img)) {
						holder.msgType.setText("[ 图文 ]");
						holder.msgType.setVisibility(View.VISIBLE);
					} else {
						holder.msgType.setText("[ 文本 ]");
						holder.msgType.setVisibility(View.VISIBLE);
					}
				}
			}
			// Fixed status text for every row of this list.
			holder.questionTime.setText("已结束");
			// 订单id为0为在线问答，否则为一对一咨询
			if ("0".equals(bean.order_id)) {
				holder.questionType.setText("在线问答");
			} else {
				holder.questionType.setText("一对一咨询");
			}
			return convertView;
		}

	}

	/**
	 * Cached child views of one inflated question_no_item row, stored in that row's tag.
	 */
	class ViewHolder {
		TextView questionContent;
		TextView questionTime;
		TextView questionType, userAgeGender;
		TextView msgTypeHelp, msgType;
		TextView userName;
		ImageView msgVoice;
	}

	@Override
	protected void onDestroy() {
		// Cancels the most recent request, the only one whose handle is kept.
		if (closeQuestionHttpHandler != null) {
			closeQuestionHttpHandler.cancel();
		}
		super.onDestroy();
	}
}
