/*
 * Shows the signed-in user's paged notice list and opens the matching detail screen when a notice
 * is tapped. queryNoticeList sends user_id, start and row in a GET query string and fills the
 * shared noticeBeans list that NoticeAdapter renders. The queryType field links the
 * pull-to-refresh callbacks to that request: 0 is the first load from onCreate, 1 is a pull-down
 * that resets paging, and 2 is a pull-up that appends the next page. The start offset moves
 * forward only when a page comes back non-empty.
 */
package com.jalbenia.guanxinbing.expert.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshBase;
import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshListView;
import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.common.util.DateCommonUtils;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.fucha.activity.FuChaDetailActivity;
import com.jalbenia.guanxinbing.expert.hudong.activity.PatientInterviewDetailActivity;
import com.jalbenia.guanxinbing.expert.huizhen.activity.HuizhenDetailActivity;
import com.jalbenia.guanxinbing.expert.member.bean.NoticeBean;
import com.jalbenia.guanxinbing.expert.member.bean.NoticeResponse;
import com.jalbenia.guanxinbing.expert.zhuanzhen.activity.ZhuanZhenDetailActivity;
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

public class NoticeCenterActivity extends BaseActivity {
	@ViewInject(R.id.lvNotice)
	private PullToRefreshListView lvNotice;
	private NoticeAdapter noticeAdapter;
	/**
	 * Request mode read by the response callbacks: 0 first load, 1 pull-down refresh, 2 pull-up
	 * load-more. It keeps its last value, so a retry from the error layout repeats the most recent
	 * mode.
	 */
	private int queryType = 0;
	private ArrayList<NoticeBean> noticeBeans = new ArrayList<NoticeBean>();
	/**
	 * Paging window: start is the offset of the next page and row is its size. For example, after
	 * two non-empty pages start is 20.
	 */
	private int start = 0;
	private int row = 10;
	/**
	 * Passed unchanged as the "fromSettingCenter" extra to the consult and transfer detail
	 * screens.
	 */
	private String fromSettingCenter = "1";
	private String interview_time;
	/**
	 * Binds rows straight from the activity's noticeBeans, so the row count always equals that
	 * list's size.
	 */
	class NoticeAdapter extends BaseAdapter {
		class ViewHolder {
			TextView tv_notice ;
			TextView tv_time;
		}
		/**
		 * Holds the holder of whichever row was bound most recently; each getView call overwrites
		 * it before use.
		 */
		ViewHolder viewHolder;
		@Override
		public int getCount() {
			return noticeBeans.size();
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
			NoticeBean noticeBean = noticeBeans.get(position);
			// A recycled row already carries its holder as a tag, so inflation and view lookups
			// happen only for new rows.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.notice_list_item, null);
				viewHolder.tv_notice= (TextView) convertView.findViewById(R.id.tv_notice);
				viewHolder.tv_time= (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder= (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_notice.setText(noticeBean.msg_content);
			Log.i("sysout", "我来了");
			// add_time is formatted with formatPhpTime using the minute-precision pattern shown.
			viewHolder.tv_time.setText(DateCommonUtils.getInstance().formatPhpTime("yyyy-MM-dd HH:mm", noticeBean.add_time));
			return convertView;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_center_layout);
		ViewUtils.inject(this);
		setTitle(R.string.notice_center);
		// init must run first because the request callbacks call
		// noticeAdapter.notifyDataSetChanged and lvNotice.onRefreshComplete.
		init();
		queryNoticeList();
	}

	public void init() {
		noticeAdapter=new NoticeAdapter();
		lvNotice.setAdapter(noticeAdapter);
		// BOTH enables pull-down and pull-up, which map to the two OnRefreshListener2 callbacks
		// below.
		lvNotice.setMode(PullToRefreshBase.Mode.BOTH);
		lvNotice.getRefreshableView().setCacheColorHint(0);
		lvNotice.getRefreshableView().setSelector(R.drawable.no);
		initPullToRefreshListViewHeader(lvNotice);
		initPullToRefreshListViewFooter(lvNotice);
		lvNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The handler uses the clicked position minus one as the index into noticeBeans.
				// relate_type picks the detail screen, and a type that matches none of the five
				// strings opens nothing.
				if (noticeBeans.get(position-1).relate_type.equals("consult_order")) {
					Intent intent=new Intent(NoticeCenterActivity.this,HuizhenDetailActivity.class);
					intent.putExtra("consult_doc_id", uid);
					intent.putExtra("into_type", "1");
					intent.putExtra("fromSettingCenter",fromSettingCenter);
					intent.putExtra("order_id",noticeBeans.get(position-1).relate_id);
					startActivity(intent);
				}
				if (noticeBeans.get(position-1).relate_type.equals("report_check")) {
					Intent intent=new Intent(NoticeCenterActivity.this,FuChaDetailActivity.class);
					intent.putExtra("report_id",noticeBeans.get(position-1).relate_id);
					intent.putExtra("intoType",true);
					startActivity(intent);
				}
				if (noticeBeans.get(position-1).relate_type.equals("report_interview")) {
					Intent intent=new Intent(NoticeCenterActivity.this,PatientInterviewDetailActivity.class);
					// The interview date is day precision only. It is also kept in the
					// interview_time field.
					interview_time = DateCommonUtils.getInstance().formatPhpTime("yyyy-MM-dd", noticeBeans.get(position-1).add_time);
					intent.putExtra("report_id", noticeBeans.get(position-1).relate_id);
					intent.putExtra("interview_time",interview_time);
					intent.putExtra("intoType",true);
					startActivity(intent);
				}
				if (noticeBeans.get(position-1).relate_type.equals("transfer_order")) {
					Intent intent=new Intent(NoticeCenterActivity.this,ZhuanZhenDetailActivity.class);
					intent.putExtra("doc_id", uid );
					intent.putExtra("fromSettingCenter",fromSettingCenter);
					intent.putExtra("order_id",noticeBeans.get(position-1).relate_id);
					intent.putExtra("into_type", "1");
					startActivity(intent);
				}
				if (noticeBeans.get(position-1).relate_type.equals("private_order")) {
					Intent intent=new Intent(NoticeCenterActivity.this,PersonalExpertDetailActivity.class);
					intent.putExtra("order_id", noticeBeans.get(position-1).relate_id);
					startActivity(intent);
				}
			}
		});
		lvNotice.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> arg0) {
				// A pull-down restarts at offset 0, so the success path clears the list and
				// reloads the first page.
				queryType = 1;
				start = 0;
				queryNoticeList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> arg0) {
				// A pull-up keeps the current start, so the next page is appended after the loaded
				// items.
				queryType = 2;
				queryNoticeList();
			}
		});
	}
	public void queryNoticeList() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id",uid);
		params.addBodyParameter("start", start + "");// 起始位置，从0开始
		params.addBodyParameter("row", row + "");// 每次查询的数量
		String url = CommonUtil.getInstance().addUrlVersionSessionKey(this, "http://app.notice.example:52106/public/index.php/api/user/message-list");
		try {
			// The encoded body parameters are appended after "&" to the session URL. If encoding
			// throws, the request goes out without user_id, start and row.
			url += "&" + EntityUtils.toString(params.getEntity());
		} catch (IOException e) {
			e.printStackTrace();
		}
		LogUtils.e("查询通知列表：" + url);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				// The full-screen loading layout appears only on the first load; the pull gestures
				// show their own indicator.
				if (queryType == 0)
					showLoadingLayout();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (checkLoginStatus(NoticeCenterActivity.this, responseInfo.result)) {
					lvNotice.onRefreshComplete();
					dismissLoadingLayout();
					NoticeResponse response = jsonUtils.parseNoticeResponse(responseInfo.result);
					if (null != response) {
						if (response.code.equals("0")) {
							// A first load or pull-down replaces the list; a pull-up keeps what is
							// already loaded.
							if (queryType == 0 || queryType == 1) {
								noticeBeans.clear();
							}
							if (null != response.noticeBeans
									&& !response.noticeBeans.isEmpty()) {
								// The offset advances only on a non-empty page, so an empty
								// pull-up result can be asked for again at the same offset.
								start = start + row;
								noticeBeans.addAll(response.noticeBeans);
							} else {
								// An empty result shows the empty-state layout for a first load or
								// refresh, but only a "no more" toast for a pull-up.
								if (queryType == 0 || queryType == 1) {
									showErrorLayout(R.drawable.icon_smile, "还没有相应信息哦!", null);
								} else {
									toastShort(R.string.loading_no_more);
								}
							}
							noticeAdapter.notifyDataSetChanged();
						} else {
							// A non-"0" code shows a retry layout only in modes 0 and 1; a failed
							// pull-up leaves the current list unchanged.
							if (queryType ==0 || queryType == 1) {
								showErrorLayout(R.drawable.icon_error4, getString(R.string.common_loading_error), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dismissErrorLayout();
										queryNoticeList();
									}
								});
							}
						}
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.d("查询通知列表：" + msg);
				lvNotice.onRefreshComplete();
				dismissLoadingLayout();
				// Network failure mirrors the server-error handling: a retry layout for mode 0 or
				// 1, and nothing beyond stopping the refresh for a pull-up.
				if (queryType == 0 || queryType == 1) {
					showNetOrSystemErrorLayout(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissErrorLayout();
							queryNoticeList();
						}
					});
				}
			}
		});
	}
}
