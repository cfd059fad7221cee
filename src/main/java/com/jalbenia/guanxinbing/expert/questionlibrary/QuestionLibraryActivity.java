/*
 * Shows the doctor's paged list of patient questions in a pull-to-refresh list and opens a
 * question's detail screen on tap. getQuestionData fetches one page by GET and either replaces the
 * list (first page) or appends to it (next page); the adapter reads the same ArrayList the
 * callbacks fill, so each change is followed by notifyDataSetChanged. The flags isLoading and ref,
 * shared by the refresh listener and the request callbacks, control duplicate paging and whether
 * the full-screen loading layout is shown. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, reloads the first page when a reply or patient-refresh action
 * arrives.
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
import android.widget.ListView;
import android.widget.TextView;

import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshBase;
import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshListView;
import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.common.util.StringUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.question.bean.QuestionLibraryBean;
import com.jalbenia.guanxinbing.expert.util.AnalysisJsonUtil;
import com.jalbenia.guanxinbing.expert.util.DoFormatTime;
import com.jalbenia.guanxinbing.expert.util.SystemUtils;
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

public class QuestionLibraryActivity extends BaseActivity {
	@ViewInject(R.id.question_library_list)
	private PullToRefreshListView questionLibraryListview;
	private QuestionLibraryAdapter adapter;
	private MyBroadcastReciver receiver;
	/**
	 * Single backing list shared with the adapter; it is mutated in place and never reassigned, so
	 * the adapter keeps seeing current data.
	 */
	private ArrayList<QuestionLibraryBean> questionLibraryList = new ArrayList<QuestionLibraryBean>();
	/**
	 * Paging window: start is the offset sent to the server, row the page size, so with 20 items
	 * loaded the next page asks for start=20, row=10.
	 */
	private int start = 0, row = 10;
	/**
	 * Set in the request's onStart and cleared on completion; only pull-up checks it, so a
	 * pull-down can still start a request while one is running.
	 */
	private boolean isLoading = false;

	private HttpHandler<String> questionHttpHandler;
	/**
	 * Becomes true after the first pull-down and nothing shown here sets it back, so from then on
	 * first-page loads skip the full-screen loading layout and rely on the pull header.
	 */
	private boolean ref = false;
	private int REQUESTCODE = 100;
    private String REPLY_FLAG = "question.reply";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_library_question);
		ViewUtils.inject(this);
		init();
        setBroadcastReceiver();
	}
    // 回复及刷新患者的广播
    private void setBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(REPLY_FLAG);
        intentFilter.addAction(SystemUtils.getInstance().ACTION_REFRESH_PATIENT);
        receiver = new MyBroadcastReciver();
        registerReceiver(receiver, intentFilter);
    }

	public void init() {
		// Setup runs only while the list is empty, which is the case on the first call from
		// onCreate.
		if (questionLibraryList.size() == 0) {
			getQuestionData(true);
			adapter = new QuestionLibraryAdapter(questionLibraryList);
			questionLibraryListview.setAdapter(adapter);
			// BOTH enables pull-down (reload from offset 0) and pull-up (append the next page).
			questionLibraryListview.setMode(PullToRefreshBase.Mode.BOTH);
			questionLibraryListview.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, true, true));
			questionLibraryListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					getQuestionData(true);
					ref = true;
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					if (!isLoading) {
						getQuestionData(false);
					}
				}
			});
			questionLibraryListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent i = new Intent(QuestionLibraryActivity.this, QuestionDetailActivity.class);
					// Positions in this list are offset by one relative to the data, so tapping
					// position 1 reads questionLibraryList index 0.
					QuestionLibraryBean bean = questionLibraryList.get(position - 1);
					i.putExtra("into_type", "1");
					i.putExtra("question_id", bean.question_id);
					i.putExtra("patientid", bean.user_id);
					i.putExtra("chat_type", "1");
					i.putExtra("msg_img", bean.attach_pics);
					i.putExtra("msg_text", bean.question_content);
					i.putExtra("avatar", bean.user_info.avatar);
					i.putExtra("patient", bean.patient_info);
					startActivityForResult(i, REQUESTCODE);
				}
			});
		}
	}

	private void getQuestionData(final boolean flag) {
		// flag true means restart from the first page; false means continue after the items
		// already held.
		if (flag) {
			start = 0;
		} else {
			start = questionLibraryList.size();
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("doc_id", uid);
		params.addBodyParameter("start", start + "");
		params.addBodyParameter("row", row + "");

		String url = CommonUtil.getInstance().addUrlVersionSessionKey(this,
				"http://app.service.example:52106/public/index.php/api/chat/doc-question-list");
		try {
			// The form-encoded body parameters are turned into a string and added after an
			// ampersand, so they travel as query parameters of the GET request; if encoding
			// throws, the request goes out without them.
			url += "&" + EntityUtils.toString(params.getEntity());
		} catch (IOException e) {
			e.printStackTrace();
		}
		dismissErrorLayout();
		// Only the latest handler is kept, so onDestroy can cancel just the most recent request.
		questionHttpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				dismissLoadingLayout();
				questionLibraryListview.onRefreshComplete();
				isLoading = false;
				// The retry button on the error layout always reloads from the first page,
				// whatever page failed.
				showNetOrSystemErrorLayout(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getQuestionData(true);
					}
				});
			}

			@Override
			public void onSuccess(ResponseInfo<String> respsonse) {
				// Clearing happens before the login check and parsing, so a first-page response
				// that yields nothing leaves the list empty rather than showing stale items.
				if (flag) {
					questionLibraryList.clear();
					adapter.notifyDataSetChanged();
				}
				if (checkLoginStatus(QuestionLibraryActivity.this, respsonse.result)) {
					if (respsonse != null && !StringUtil.isEmpty(respsonse.result)) {
						ArrayList<QuestionLibraryBean> list = AnalysisJsonUtil.getInstance().getQuestionLibraryData(respsonse.result);
						// A null parse result is treated like an empty page.
						if (list == null) list = new ArrayList<QuestionLibraryBean>();
						// The empty-state message appears only when nothing is held at all; an
						// empty next page just leaves the current items in place.
						if (list.size() == 0 && questionLibraryList.size() == 0) {
							showErrorLayout(R.drawable.icon_smile, "暂无用户提问\n下拉刷新", null);
						}
						else {
							questionLibraryListview.setVisibility(View.VISIBLE);
							questionLibraryList.addAll(list);
							adapter.notifyDataSetChanged();
						}
					}
					// These completion steps sit inside the login check, so when checkLoginStatus
					// returns false the refresh indicator and isLoading are not reset here.
					dismissLoadingLayout();
					questionLibraryListview.onRefreshComplete();
					isLoading = false;
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				isLoading = true;
				dismissErrorLayout();
				// The loading layout is shown only for a first-page load that did not come from a
				// pull-down.
				if (!ref) {
					if (flag) {
						ref = false;
						showLoadingLayout();
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (questionHttpHandler != null) {
			questionHttpHandler.cancel();
		}
		// Pairs with registerReceiver in setBroadcastReceiver.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	// 适配器
	private class QuestionLibraryAdapter extends BaseAdapter {
		ArrayList<QuestionLibraryBean> list;

		public QuestionLibraryAdapter(ArrayList<QuestionLibraryBean> list) {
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
			ViewHolder holder = null;
			QuestionLibraryBean bean = list.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(QuestionLibraryActivity.this).inflate(
						R.layout.question_library_item, null);

				holder.questionContent = (TextView) convertView.findViewById(R.id.question_content);
				holder.questionTime = (TextView) convertView.findViewById(R.id.question_time);

				holder.userName = (TextView) convertView.findViewById(R.id.user_name);
				holder.userAgeGender = (TextView) convertView.findViewById(R.id.question_age_gender);
				holder.questionPhoto = (TextView) convertView.findViewById(R.id.question_photo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows are recycled, so the text fields are cleared before filling to avoid showing a
			// previous question's values.
			holder.userName.setText("");
			holder.userAgeGender.setText("");
			holder.questionTime.setText("");
			holder.questionContent.setText("");

			// Name priority: patient name if non-empty; otherwise the account's true name, then
			// nickname, then the formatted user name.
			if (bean.patient_info != null) {
				if (!"".equals(bean.patient_info.name))
					holder.userName.setText(bean.patient_info.name);
			} else {
				if ("".equals(bean.user_info.true_name)) {
					if ("".equals(bean.user_info.nickname)) {
						holder.userName.setText(DoFormatTime.doFormatUser(bean.user_info.user_name));
					} else {
						holder.userName.setText(bean.user_info.nickname);
					}
				} else {
					holder.userName.setText(bean.user_info.true_name);
				}
			}

			if (!"".equals(bean.question_content))
				holder.questionContent.setText(bean.question_content);

			if (!"".equals(bean.add_time))
				holder.questionTime.setText(DoFormatTime.doFormt(bean.add_time));

			if (bean.patient_info != null) {
				// When the patient's gender is "未知" only the age is shown, e.g. age 30 gives
				// "（30）"; otherwise gender and age, e.g. "（女 30）".
				if (!"未知".equals(bean.patient_info.gender)) {
					holder.userAgeGender.setText("（" + bean.patient_info.gender + " " + bean.patient_info.age
							+ "）");
				}
				else {
					holder.userAgeGender.setText("（" + bean.patient_info.age + "）");
				}
			} else {
				// For account data, whichever of age and known gender is present is shown; with an
				// empty age and gender "未知" the field stays cleared.
				if (!"".equals(bean.user_info.age) && !"未知".equals(bean.user_info.gender)) {
					holder.userAgeGender.setText("（" + bean.user_info.gender + " " + bean.user_info.age + "）");
				} else if ("".equals(bean.user_info.age) && !"未知".equals(bean.user_info.gender)) {
					holder.userAgeGender.setText("（" + bean.user_info.gender + "）");
				} else if (!"".equals(bean.user_info.age) && "未知".equals(bean.user_info.gender)) {
					holder.userAgeGender.setText("（" + bean.user_info.age + "）");
				}
			}
			
			// The tag reflects which content exists: pictures and text, pictures only, or text
			// only; with neither, the text is left unchanged.
			if (!StringUtil.isEmpty(bean.attach_pics) && !StringUtil.isEmpty(bean.question_content)) {
				holder.questionPhoto.setText("[ 图文 ]");
			}
			else if (!StringUtil.isEmpty(bean.attach_pics) && StringUtil.isEmpty(bean.question_content)) {
				holder.questionPhoto.setText("[ 图片 ]");
			}
			else if (StringUtil.isEmpty(bean.attach_pics) && !StringUtil.isEmpty(bean.question_content)) {
				holder.questionPhoto.setText("[ 文本 ]");
			}
			
			return convertView;
		}
	}

	class ViewHolder {
		TextView questionPhoto, questionTime,  userName,  questionContent, userAgeGender;
	}
    private class MyBroadcastReciver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (REPLY_FLAG.equals(action)) {
            	getQuestionData(true);
            }
            if (SystemUtils.getInstance().ACTION_REFRESH_PATIENT.equals(action)) {
                getQuestionData(true);
            }
            
        }
    }
}
