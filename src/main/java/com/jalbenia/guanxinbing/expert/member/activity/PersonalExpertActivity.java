/*
 * Shows a doctor's paged history of private-doctor orders in a pull-to-refresh list, and opens an
 * order's detail screen when a row is tapped. onCreate wires the list through init and fetches the
 * first page. getPersonalExpertList sends start, row and the doctor id, and its callback clears or
 * appends to the shared personalExpertList before refreshing the adapter. queryType (0 first load,
 * 1 pull-down, 2 pull-up) decides whether the loading layout shows, whether the list is cleared,
 * and whether an empty page gives an error layout or a toast.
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
import com.jalbenia.guanxinbing.common.util.StringUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.member.bean.PersonalExpertBean;
import com.jalbenia.guanxinbing.expert.member.bean.PersonalExpertResponse;
import com.jalbenia.guanxinbing.expert.util.DoFormatTime;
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

public class PersonalExpertActivity extends BaseActivity {

	@ViewInject(R.id.lv_personal_expert)
	private PullToRefreshListView lv_personal_expert;
	/**
	 * The adapter wraps personalExpertList itself rather than a copy, so changes to the list
	 * appear after notifyDataSetChanged.
	 */
	PersonalExpertListAdapter personalExpertListAdapter = null;
	private ArrayList<PersonalExpertBean> personalExpertList = new ArrayList<PersonalExpertBean>();
	/**
	 * Set before each request and read again in the callback: 0 is the first or reloaded load, 1 a
	 * pull-down refresh, 2 a pull-up load of the next page.
	 */
	private int queryType = 0;
	/**
	 * Paging offset sent with each request; it grows by row after every non-empty page, so two
	 * loaded pages of ten leave it at 20.
	 */
	private int start = 0;
	private int row = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_expert_history_layout);
		ViewUtils.inject(this);

		init();
		getPersonalExpertList();
	}

	/**
	 * 重新在可见屏幕下加载
	 */
	public void invisibleOnScreen() {
		// Refetches only when nothing is loaded; start and queryType keep whatever values they
		// last had.
		if (0 == personalExpertList.size()) {
			init();
			getPersonalExpertList();
		}
	}

	public void init() {
		// Each call builds a new adapter over the same list and reattaches the listeners, so init
		// can safely run again from invisibleOnScreen.
		personalExpertListAdapter = new PersonalExpertListAdapter(
				personalExpertList);
		lv_personal_expert.setAdapter(personalExpertListAdapter);
		// BOTH enables pull-down refresh and pull-up paging, which the OnRefreshListener2 below
		// handles separately.
		lv_personal_expert.setMode(PullToRefreshBase.Mode.BOTH);
		lv_personal_expert.getRefreshableView().setCacheColorHint(0);
		lv_personal_expert
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The click position is shifted down by one before indexing the list, so
						// position 1 maps to the first bean.
						PersonalExpertBean personalExpertBean = personalExpertList
								.get(position - 1);
						LogUtils.d(position+"");
						Intent intent = new Intent(PersonalExpertActivity.this,
								PersonalExpertDetailActivity.class);
						intent.putExtra("order_id", personalExpertBean.order_id);
						startActivity(intent);
					}
				});
		lv_personal_expert
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						LogUtils.d("下拉刷新");
						// A pull-down restarts paging at offset 0, and queryType 1 makes the
						// callback replace the list instead of appending.
						queryType = 1;
						start = 0;
						getPersonalExpertList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						LogUtils.d("上拉加载");
						// start is left as is, so the request asks for the page after those
						// already shown.
						queryType = 2;
						getPersonalExpertList();
					}
				});
		initPullToRefreshListViewHeader(lv_personal_expert);
		initPullToRefreshListViewFooter(lv_personal_expert);
	}

	/**
	 * 查询历史私人医生
	 */
	public void getPersonalExpertList() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("start", "" + start);
		params.addBodyParameter("row", "" + row);
		params.addBodyParameter("doc_id", uid);
		String URL = CommonUtil.getInstance().addUrlVersionSessionKey(
				PersonalExpertActivity.this,
				"http://api.example:52106/public/index.php/api/private/private-order-list");
		try {
			// The body parameters are also encoded onto the query string because the request is
			// sent as GET; on IOException the URL goes out without them.
			URL = URL + "&" + EntityUtils.toString(params.getEntity());
		} catch (IOException e) {
			e.printStackTrace();
		}
		LogUtils.e("PERSONAL_EXPERT:" + URL);
		httpUtils.send(HttpRequest.HttpMethod.GET, URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						// Only the first load shows the full loading layout; pull gestures show
						// their own indicator.
						if (queryType == 0) {
							showLoadingLayout();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// All handling, including ending the refresh animation, happens only when
						// checkLoginStatus returns true.
						if (checkLoginStatus(PersonalExpertActivity.this,
								responseInfo.result)) {
							lv_personal_expert.onRefreshComplete();
							dismissLoadingLayout();
							PersonalExpertResponse personalExpertResponse = jsonUtils
									.parsePersonalExpertResponse(responseInfo.result);
							if (null != personalExpertResponse) {
								if (personalExpertResponse.code.equals("0")) {
									// Clearing for queryType 0 and 1 makes those loads replace the
									// rows, while queryType 2 appends to them.
									if (queryType == 0 || queryType == 1) {
										personalExpertList.clear();
									}
									if (null != personalExpertResponse.personalExpertBeans
											&& !personalExpertResponse.personalExpertBeans
													.isEmpty()) {
										// The offset advances by a full row even if fewer items
										// came back; for example, a page of 4 after start 10 still
										// sets start to 20.
										start += row;
										personalExpertList
												.addAll(personalExpertResponse.personalExpertBeans);
									} else {
										// An empty first or pull-down result shows the empty-state
										// layout, while an empty pull-up result only shows a
										// no-more toast.
										if (queryType == 0 || queryType == 1) {
											showErrorLayout(
													R.drawable.icon_smile,
													"还没有相应信息哦!", null);
										} else {
											toastShort(R.string.loading_no_more);
										}
									}
									personalExpertListAdapter
											.notifyDataSetChanged();
								} else {
									toastLong(personalExpertResponse.message);
								}
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.d("查询历史私人医生服务：" + msg);
						lv_personal_expert.onRefreshComplete();
						dismissLoadingLayout();
						// The retry layout appears only for the first load or pull-down; its retry
						// reuses the current start and queryType.
						if (queryType == 0 || queryType == 1) {
							showNetOrSystemErrorLayout(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dismissErrorLayout();
									getPersonalExpertList();
								}
							});
						}
					}
				});
	}

	/**
	 * Renders one row per bean in the list it was given, using the item position as its id.
	 */
	class PersonalExpertListAdapter extends BaseAdapter {

		ArrayList<PersonalExpertBean> list;

		public PersonalExpertListAdapter(ArrayList<PersonalExpertBean> list) {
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
			PersonalExpertBean personalExpertBean = (PersonalExpertBean) getItem(position);
			ViewHolder viewHolder = null;
			// A new row view is inflated only when there is none to recycle; its child views are
			// cached in a ViewHolder tag so recycled rows skip findViewById.
			if (null == convertView) {
				convertView = LayoutInflater.from(PersonalExpertActivity.this)
						.inflate(R.layout.personal_expert_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.tv_begin_time = (TextView) convertView
						.findViewById(R.id.tv_begin_time);
				viewHolder.tv_end_time = (TextView) convertView
						.findViewById(R.id.tv_end_time);
				viewHolder.tv_state = (TextView) convertView
						.findViewById(R.id.tv_state);
				viewHolder.iv_user = (ImageView) convertView
						.findViewById(R.id.iv_user);
				viewHolder.tv_order_price = (TextView) convertView
						.findViewById(R.id.tv_order_price);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The displayed name falls back from true_name to nickname to a formatted user_name,
			// each chosen only when the earlier one is not the empty string.
			if (!"".equals(personalExpertBean.true_name)) {
				viewHolder.tv_name.setText(personalExpertBean.true_name);
			} else if (!"".equals(personalExpertBean.nickname)) {
				viewHolder.tv_name.setText(personalExpertBean.nickname);
			} else {
				viewHolder.tv_name.setText(DoFormatTime
						.doFormatUser(personalExpertBean.user_name));
			}
			viewHolder.tv_begin_time.setText(DateCommonUtils.getInstance()
					.formatPhpTime("yyyy-MM-dd HH:mm",
							personalExpertBean.service_begin));
			viewHolder.tv_end_time.setText(DateCommonUtils.getInstance()
					.formatPhpTime("yyyy-MM-dd HH:mm",
							personalExpertBean.service_end));
			viewHolder.tv_state.setText(personalExpertBean.order_state_name);
			
			// private_fee_unit picks the billing period suffix: 0 per week, 1 per month, 2 per
			// year, 3 per day, each after the formatted price.
			if(personalExpertBean.private_fee_unit==0){
				viewHolder.tv_order_price.setText("¥ "+ DoFormatTime.doNumformat(personalExpertBean.order_price)+"/周");
			}else if(1 == personalExpertBean.private_fee_unit){
				viewHolder.tv_order_price.setText("¥ "+ DoFormatTime.doNumformat(personalExpertBean.order_price)+"/月");
			}else if(2 == personalExpertBean.private_fee_unit){
				viewHolder.tv_order_price.setText("¥ "+ DoFormatTime.doNumformat(personalExpertBean.order_price)+"/年");
			}else if(3 == personalExpertBean.private_fee_unit){
				viewHolder.tv_order_price.setText("¥ "+ DoFormatTime.doNumformat(personalExpertBean.order_price)+"/日");
			}

			// The default avatar is set first so a recycled row never keeps an earlier user's
			// picture when this bean has no avatar.
			viewHolder.iv_user.setImageResource(R.drawable.usersign);
			String pic = personalExpertBean.avatar;
			if (null != pic && !pic.trim().equals("")
					&& pic.trim().length() != 0) {
				bitmapUtils.display(viewHolder.iv_user,
						StringUtil.transImgUrl(pic, 100, 100));
			}
			return convertView;
		}
	}

	/**
	 * Static holder of one row's child views, stored as the row view's tag.
	 */
	static class ViewHolder {
		TextView tv_name;
		TextView tv_begin_time; // 私人医生服务时间
		TextView tv_end_time;
		TextView tv_state; // 私人医生服务状态
		TextView tv_order_price;
		ImageView iv_user;
	}
}
