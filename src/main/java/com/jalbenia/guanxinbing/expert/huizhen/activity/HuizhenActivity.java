/*
 * Shows the signed-in doctor's consultation orders in a pull-to-refresh list and lets the doctor
 * act on each order according to its state. onCreate calls invisibleOnScreen, which, while the
 * list is empty, sets up the image loader, requests the first page and wires up the adapter.
 * Pulling down reloads from offset 0, and pulling up appends the next page, using the current list
 * size as the offset. Each load that passes the login check also broadcasts whether the server's
 * count is zero and stores that flag in the cache. Row buttons post a start-consult request and
 * open the select, detail or write-suggestion screens; a RESULT_OK from the write screen triggers
 * a full refresh.
 */
package com.jalbenia.guanxinbing.expert.huizhen.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshBase;
import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshListView;
import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.bean.UnReadBean;
import com.jalbenia.guanxinbing.expert.huizhen.bean.HuiZhenListModel;
import com.jalbenia.guanxinbing.expert.util.AnalysisJsonUtil;
import com.jalbenia.guanxinbing.expert.util.SystemUtils;
import com.jalbenia.guanxinbing.expert.view.CommonDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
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

public class HuizhenActivity extends BaseActivity {

	private CommonDialog btnDialog;
	private CommonDialog dialog;
	@ViewInject(R.id.lv_huizhen)
	PullToRefreshListView huiZhenLv;
	/**
	 * Page size sent as the row query parameter; the next page's start offset comes from
	 * huiZhenList.size(), not from this value.
	 */
	String row = "10";
	LinearLayout bottomLoadLl = null;
	HuiZhenListAdapter huiZhenListAdapter = null;
	/**
	 * Shared by reference with huiZhenListAdapter, so it is changed in place with clear/addAll and
	 * followed by notifyDataSetChanged instead of being replaced.
	 */
	private ArrayList<HuiZhenListModel> huiZhenList = new ArrayList<HuiZhenListModel>();
	BitmapUtils bitmapUtils = null;
	/**
	 * Set true in the list request's onStart and back to false on failure or on a success that
	 * passes the login check. Pull-up skips a new request while it is true; pull-down does not
	 * check it.
	 */
	boolean isLoading = false;// 正在加载或是刷新标识
	CommonDialog commonDialog = null;

	/**
	 * Handle of the latest list request, kept so onDestroy can cancel it.
	 */
	HttpHandler httpHandler = null;
	/**
	 * Shared by doHuiZhen and actionShenHe, so onDestroy can cancel only the most recent of those
	 * two POSTs.
	 */
	HttpHandler httpHandlerHuiZhen = null;
	public String huiZhenCount = "0";
	/**
	 * Offset of the current list request, recomputed on every getHuiZhenList call and read again
	 * in onSuccess to tell an empty first page from the end of the data.
	 */
	String start = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huizhen_layout);
		ViewUtils.inject(this);
		invisibleOnScreen();
	}

	@Override
	protected void onDestroy() {
		if (httpHandler != null) {
			httpHandler.cancel();
		}
		if (httpHandlerHuiZhen != null) {
			httpHandlerHuiZhen.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Posts a start-consult request for the given order and doctor, with user_type fixed at "2".
	 * Only a failure reaches the user, as a toast; the success callback does nothing with the
	 * response.
	 */
	public void doHuiZhen(final HuiZhenListModel bean) {
		String url = "http://api.example:52106/public/index.php/api/consult/start-consult";
		// The constructor argument is a 20-second connection timeout, in milliseconds.
		HttpUtils http = new HttpUtils(20000);
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("order_id", bean.order_id + "");
		params.addBodyParameter("doc_id", bean.consult_doc_id + "");
		params.addBodyParameter("user_type", "2");
		CommonUtil.getInstance().addCommonBodyParameter(HuizhenActivity.this,
				params);
		httpHandlerHuiZhen = http.send(HttpRequest.HttpMethod.POST, url,
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						toastShort("开始会诊失败，请检查网络后重试");
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {

					}
				});
	}

	/**
	 * Setup runs only while the list is empty. Order matters: bitmapUtils must exist before
	 * initHuiZhenAdapter builds the PauseOnScrollListener. The request callbacks that use
	 * huiZhenListAdapter run after this method has returned and the adapter is set.
	 */
	public void invisibleOnScreen() {
		if (huiZhenList.size() == 0) {
			initBitMapUtils();
			// false means append mode with start = list size, which is 0 on the first load.
			getHuiZhenList(false);
			initHuiZhenAdapter();
		}
	}

	public void initBitMapUtils() {
		bitmapUtils = new BitmapUtils(HuizhenActivity.this);
		bitmapUtils.configMemoryCacheEnabled(true);
		bitmapUtils.configDiskCacheEnabled(true);
	}

	public void initHuiZhenAdapter() {
		// BOTH enables pull-down (reload) and pull-up (next page).
		huiZhenLv.setMode(PullToRefreshBase.Mode.BOTH);
		// Pauses bitmap loading while the list scrolls or flings.
		huiZhenLv.setOnScrollListener(new PauseOnScrollListener(bitmapUtils,
				true, true));
		huiZhenLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> arg0) {
				// Reloads from offset 0; the success callback clears the old items before adding
				// the new page.
				getHuiZhenList(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> arg0) {
				if (!isLoading) {
					getHuiZhenList(false);
				}
			}
		});

		huiZhenLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the model through the parent, so the position is resolved against the list
				// view's own adapter.
				HuiZhenListModel bean = (HuiZhenListModel) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(HuizhenActivity.this,
						HuizhenDetailActivity.class);
				// The ids are passed as strings and also inside the serialized model.
				intent.putExtra("consult_doc_id", bean.consult_doc_id + "");
				intent.putExtra("order_id", bean.order_id + "");
				intent.putExtra("huiZhenModel", bean);
				HuizhenActivity.this.startActivity(intent);
			}
		});

		huiZhenListAdapter = new HuiZhenListAdapter(huiZhenList);
		huiZhenLv.setAdapter(huiZhenListAdapter);
		bottomLoadLl = (LinearLayout) getLayoutInflater().inflate(
				R.layout.common_bottom_load_layout, null);
	}

	/**
	 * ref true reloads from offset 0 and replaces the list; false fetches the page after the items
	 * already shown and appends it. Example: with 20 items loaded, start becomes "20" and row is
	 * "10", so the server is asked for 10 items from offset 20.
	 */
	public void getHuiZhenList(final boolean ref) {
		String url = "http://api.example:52106/public/index.php/api/consult/consult-list?consult_doc_id={0}&start={1}&row={2}&workbench_flag={3}";

		// 列表开始位置
		if (ref) {
			start = "0";
		} else {
			start = huiZhenList.size() + "";
		}

		try {
			// Fills {0}..{3} with the URL-encoded uid, start, row and the fixed workbench flag
			// "1"; a null uid becomes an empty string.
			url = MessageFormat.format(
					url,
					uid == null ? "" : URLEncoder
							.encode(uid, "UTF-8"), // 当前登录人id
					start == "" ? "0" : URLEncoder
							.encode(start, "UTF-8"),
					row == null ? "" : URLEncoder.encode(row,
							"UTF-8"),
					"1" == null ? "" : URLEncoder.encode("1", "UTF-8"),
					"");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20000);
		// Cache expiry 0, so each GET goes to the server instead of returning a cached reply.
		http.configDefaultHttpCacheExpiry(0);
		LogUtils.d("huizhenlisturl" + url);
		// Adds the version and session key to the query string.
		url = CommonUtil.getInstance().addUrlVersionSessionKey(HuizhenActivity.this, url);
		httpHandler = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dismissLoadingLayout();
						huiZhenLv.onRefreshComplete();
						isLoading = false;
						// Retry clears the list and requests again in append mode, which starts at
						// offset 0 because the list is now empty.
						showNetOrSystemErrorLayout(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								huiZhenList.clear();
								huiZhenListAdapter.notifyDataSetChanged();
								getHuiZhenList(false);
							}
						});
					}

					@Override
					public void onStart() {
						isLoading = true;
						// The full-screen loading layout is shown only when nothing is displayed
						// yet; a refresh over existing rows relies on the pull indicator.
						if (huiZhenList.size() == 0) {
							showLoadingLayout();
						} else if (!ref) {
						}
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Everything below, including resetting isLoading and ending the pull
						// animation, runs only if checkLoginStatus accepts the response.
						if (checkLoginStatus(HuizhenActivity.this, arg0.result)) {
							isLoading = false;
							dismissLoadingLayout();
							dismissErrorLayout();
							
							ArrayList<HuiZhenListModel> templist = AnalysisJsonUtil.getInstance()
								.getHuiZhenList(arg0.result);
							// On refresh the old items are dropped only once a response has
							// arrived, so a failed refresh leaves the previous list on screen.
							if (ref) {
								huiZhenList.clear();
								huiZhenListAdapter.notifyDataSetChanged();
							}
							
							try {
								// The top-level count field drives the badge. "0" broadcasts the
								// hide action and any other value broadcasts the display action,
								// and the same result is saved as hasNewHuizhen in the cached
								// UnReadBean, which is created if absent. A missing count throws
								// JSONException, which skips both the broadcast and the cache
								// write.
								String count = new JSONObject(arg0.result).getString("count");
								UnReadBean bean = (UnReadBean)cacheManager.getObject("workbeanch_read_flag");
								if(null == bean)
								{
									bean = new UnReadBean();
								}
								if(count.equals("0"))
								{
									Intent intent = new Intent();
									intent.setAction(SystemUtils.getInstance().ACTION_HIDE_HUIZHEN);
									HuizhenActivity.this.sendBroadcast(intent);
									bean.hasNewHuizhen = false;
									
								}
								else
								{
									Intent intent = new Intent();
									intent.setAction(SystemUtils.getInstance().ACTION_DISPLAY_HUIZHEN);
									HuizhenActivity.this.sendBroadcast(intent);
									bean.hasNewHuizhen = true;
								}
								cacheManager.put("workbeanch_read_flag", bean);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							// Empty-page outcomes: on refresh, or on an append from offset "0",
							// the empty-state layout is shown; on a later append page a toast says
							// everything is loaded. A non-empty page is appended.
							if (ref && (templist == null || templist.size() == 0)) {
								showErrorLayout(R.drawable.icon_smile,
										"还没有相应信息哦!", null);
								
							} else if (!ref
									&& (templist == null || templist.size() == 0)
									&& start.equals("0")) {
								
								showErrorLayout(R.drawable.icon_smile,
										"还没有相应信息哦!", null);
								
							} else if (!ref
									&& (templist == null || templist.size() == 0)
									&& !start.equals("")) {
								toastShort("全部加载完成");
							} else {
								
								// templist is non-empty here, because the branches above take
								// every null or empty case: start is always "0" or a size, never
								// "".
								huiZhenList.addAll(templist);
								huiZhenListAdapter.notifyDataSetChanged();
							}
							// Ends the pull animation whichever branch ran above.
							huiZhenLv.onRefreshComplete();
						}
					}
				});
	}

	/**
	 * Submits the review of an order. ok is sent as examine_flag, and a non-null message is sent
	 * as doc_remark when isHuiZhenTongGuo is true, or as refuse_reason otherwise. A reply with
	 * code "0" reloads the list from offset 0.
	 */
	public void actionShenHe(String ok, String message,
			final boolean isHuiZhenTongGuo, String order_id) {
		String url = "http://api.example:52106/public/index.php/api/consult/consult-examine";
		HttpUtils http = new HttpUtils(20000);
		RequestParams params = new RequestParams(
				"UTF-8");
		params.addBodyParameter("order_id", order_id);
		params.addBodyParameter("consult_doc_id", uid + "");
		params.addBodyParameter("examine_flag", ok);
		if (message != null) {
			if (isHuiZhenTongGuo) {
				params.addBodyParameter("doc_remark", message);
			} else {
				params.addBodyParameter("refuse_reason", message);
			}
		}
		CommonUtil.getInstance().addCommonBodyParameter(HuizhenActivity.this,
				params);
		httpHandlerHuiZhen = http.send(HttpRequest.HttpMethod.POST, url,
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A failure only hides the progress dialog; no message is shown.
						dismissLoadingDialog();
					}

					@Override
					public void onStart() {
						showLoadingDialog("正在提交");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						dismissLoadingDialog();
						if (checkLoginStatus(HuizhenActivity.this, arg0.result)) {
							try {
								JSONObject jsonobject;
								jsonobject = new JSONObject(arg0.result);

								String code = jsonobject.optString("code");
								if ("0".equals(code)) {
									getHuiZhenList(true);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

	}

	/**
	 * Opens HuizhenSelectActivity with the order model; no result is requested.
	 */
	private void showHuiZhenSelectAlertDialog(HuiZhenListModel huiZhenModel) {
		Intent intent = new Intent(HuizhenActivity.this,
				HuizhenSelectActivity.class);
		intent.putExtra("huiZhenModel", huiZhenModel);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This request code is used by the submit button in getView; a RESULT_OK reloads the list
		// from offset 0.
		if (requestCode == SystemUtils.getInstance().INDEX_TO_HUIZHEN_WRITE) {
			if (resultCode == RESULT_OK) {
				getHuiZhenList(true);
			}
		}
	}

	/**
	 * Child views of one row, stored as the row view's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView hostipalTv;
		TextView tv_state;
		TextView tv_huanzhe;
		TextView tv_yisheng;
		Button btn_huizhen_left;
		Button btn_submit;
		Button btn_huizhen_right;
		TextView tv_huizhen_time;
		TextView btn_shenhe;
		/**
		 * Original text colors of tv_state, captured at inflate time and restored on rows that are
		 * not completed, because a recycled row may have been grayed.
		 */
		ColorStateList stateColors;
	}

	class HuiZhenListAdapter extends BaseAdapter {
		ArrayList<HuiZhenListModel> list;

		public HuiZhenListAdapter(ArrayList<HuiZhenListModel> list) {
			// Holds the activity's huiZhenList itself, so the activity's clear/addAll show up here
			// after notifyDataSetChanged.
			this.list = list;
		}

		@Override
		public int getCount() {
			int tempCount = 0;
			tempCount = list.size();
			return tempCount;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is the id, so ids do not stay with an order across refreshes.
			return position;
		}

		@Override
		@SuppressLint("ResourceAsColor")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			final HuiZhenListModel bean = (HuiZhenListModel) getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(HuizhenActivity.this)
						.inflate(R.layout.huizhen_list_item, null);
				holder = new ViewHolder();
				holder.hostipalTv = (TextView) convertView
						.findViewById(R.id.tv_hospital);
				holder.tv_state = (TextView) convertView
						.findViewById(R.id.tv_state);
				holder.stateColors = holder.tv_state.getTextColors();
				holder.tv_huanzhe = (TextView) convertView
						.findViewById(R.id.tv_huanzhe);
				holder.tv_yisheng = (TextView) convertView
						.findViewById(R.id.tv_yisheng);
				holder.btn_huizhen_left = (Button) convertView
						.findViewById(R.id.btn_huizhen_left);
				holder.btn_submit = (Button) convertView
						.findViewById(R.id.btn_submit);
				holder.btn_huizhen_right = (Button) convertView
						.findViewById(R.id.btn_huizhen_right);
				holder.tv_huizhen_time = (TextView) convertView
						.findViewById(R.id.tv_huizhen_time);
				holder.btn_shenhe = (TextView) convertView
						.findViewById(R.id.btn_shenhe);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every action button is hidden first because a recycled row may still show buttons
			// from another state; the branches below show only the ones that apply.
			holder.btn_shenhe.setVisibility(View.GONE);
			holder.btn_huizhen_left.setVisibility(View.GONE);
			holder.btn_submit.setVisibility(View.GONE);
			holder.btn_huizhen_right.setVisibility(View.GONE);
			holder.hostipalTv.setText(bean.field_hos_name);
			if ("已完成".equals(bean.order_state_name)) {
				holder.tv_state.setTextColor(getResources().getColor(R.color.gray_l));
			} else {
				holder.tv_state.setTextColor(holder.stateColors);
			}
			holder.tv_state.setText(bean.order_state_name);
			holder.tv_huanzhe.setText(bean.patient_name);
			// Shows the other party: when this doctor is the consulting doctor, the field doctor's
			// name, and when this doctor is the field doctor, the consulting doctor's name.
			if (uid.equals(bean.consult_doc_id)) {
				holder.tv_yisheng.setText(bean.field_doc_name);
			} else if (uid.equals(bean.field_doc_id)) {
				holder.tv_yisheng.setText(bean.consult_doc_name);
			}

			// Stage "1" is morning, "2" is afternoon, and any other value is shown as evening.
			if (bean.service_day_stage.equals("1")) {
				holder.tv_huizhen_time.setText("会诊时间：" + bean.service_date
						+ "  " + "上午");
			} else if (bean.service_day_stage.equals("2")) {
				holder.tv_huizhen_time.setText("会诊时间：" + bean.service_date
						+ "  " + "下午");
			} else {
				holder.tv_huizhen_time.setText("会诊时间：" + bean.service_date
						+ "  " + "晚上");
			}

			// Buttons by order_state: 50 shows start and submit, 30 shows review, 60 shows start
			// only; 40 and any other state show none.
			if ("40".equals(bean.order_state)) {
				// 状态40不显示操作按钮
			} else if ("50".equals(bean.order_state)) {
				holder.btn_huizhen_left.setVisibility(View.VISIBLE);
				holder.btn_submit.setVisibility(View.VISIBLE);
				// The model is stored on the button, and the click handler reads it back through
				// getTag.
				holder.btn_huizhen_left.setTag(bean);
				holder.btn_huizhen_left
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Sends the start-consult request and opens the select screen
								// right away, without waiting for the response.
								doHuiZhen(bean);
								showHuiZhenSelectAlertDialog((HuiZhenListModel) arg0
										.getTag());
							}
						});

				holder.btn_submit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						Intent intent = new Intent(HuizhenActivity.this,
								HuiZhenWriteSuggActivity.class);
						intent.putExtra("consult_doc_id", bean.consult_doc_id
								+ "");
						intent.putExtra("order_id", bean.order_id + "");
						// Started for a result so that onActivityResult can refresh the list after
						// a successful submit.
						startActivityForResult(intent,
								SystemUtils.getInstance().INDEX_TO_HUIZHEN_WRITE);
					}
				});
			} else if ("30".equals(bean.order_state)) {
				holder.btn_shenhe.setVisibility(View.VISIBLE);
				holder.btn_huizhen_left.setVisibility(View.GONE);
				holder.btn_submit.setVisibility(View.GONE);
				holder.btn_huizhen_left.setTag(bean);
				holder.btn_shenhe.setText("审核");

				holder.btn_shenhe.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Review opens the detail screen with the same extras an item click
						// passes.
						Intent intent = new Intent(HuizhenActivity.this,
								HuizhenDetailActivity.class);
						intent.putExtra("consult_doc_id", bean.consult_doc_id
								+ "");
						intent.putExtra("order_id", bean.order_id + "");
						intent.putExtra("huiZhenModel", bean);
						HuizhenActivity.this.startActivity(intent);
					}
				});

			} else if ("60".equals(bean.order_state)) {
				holder.btn_huizhen_right.setVisibility(View.VISIBLE);
				holder.btn_huizhen_right.setTag(bean);
				holder.btn_huizhen_right
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								doHuiZhen(bean);
								showHuiZhenSelectAlertDialog((HuiZhenListModel) v
										.getTag());
							}
						});
			}

			return convertView;
		}
	}
}
