/*
 * Shows a pull-to-refresh list of chat questions fetched from the chat-pair-list API with
 * reply_flag 2 and close_flag 0, ten rows per page. onCreate only inflates and injects views;
 * loading, adapter setup and broadcast registration start in init(). getQuestionNoReplyData either
 * restarts at offset 0 or continues from the current list size. Its callback fills questionNolist,
 * the list the adapter reads, and on fresh loads also broadcasts the total count. Broadcasts and
 * pull gestures both lead back to that same loader, and onDestroy cancels the last request and
 * unregisters the receiver.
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
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionNoReplyActivity extends BaseActivity {
    /**
     * Filled by ViewUtils.inject in onCreate and null before that, so it must not be used earlier.
     */
    @ViewInject(R.id.question_no_reply_list)
    private PullToRefreshListView questionNoReplyListView;

    @ViewInject(R.id.question_no_reply_label)
    private TextView questionNoReplyLabel;

    /**
     * Only the most recently sent request is kept here, so that request is the one onDestroy can
     * cancel.
     */
    private HttpHandler<String> questionNoHttpHandler = null;
    /**
     * The adapter holds this same list object, so every clear or addAll below must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<QuestionBean> questionNolist = new ArrayList<QuestionBean>();
    private QuestionNoAdapter adapter;
    private MyBroadcastReciver receiver;
    /**
     * A broadcast with this action discards the shown rows and reloads from offset 0.
     */
    private String REPLY_FLAG = "question.reply";
    /**
     * Total taken from the latest fresh load and forwarded in the question.no.count broadcast.
     */
    private String count;
    /**
     * Checked before a pull-up load and reset to false whenever a request ends.
     */
    private boolean isLoading = false;
    /**
     * True after a pull-down; while it is true, onStart skips the full-screen loading layout, and
     * every response resets it to false.
     */
    private boolean ref = false;
    /**
     * Sent as the paging offset: "0" for a fresh load, otherwise the number of rows already held.
     */
    private String start = "0";
    private String row = "10";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_no_reply);
        ViewUtils.inject(this);
    }


    /**
     * Does nothing once the list holds data, so a repeated call leaves the rows, adapter and
     * receiver as they are.
     */
    public void init() {
        if (questionNolist.size() == 0) {
            // The request goes out before initView, but its response callbacks use adapter, which
            // initView creates right after.
            getQuestionNoReplyData(true);
            initView();
            setBroadcastReceiver();
        }
    }


    // -----------------------------收发广播-------------------------------------------------
    private void setBroadcastReceiver() {
        // The receiver listens for three actions, is registered on this activity and is released
        // in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(REPLY_FLAG);
        // 广播接收请求成功，执行界面跟新
        filter.addAction(SystemUtils.getInstance().ACTION_REFRESH_PATIENT);
        filter.addAction(SystemUtils.getInstance().ACTION_DISPLAY_PATIENTNEW);
        receiver = new MyBroadcastReciver();
        registerReceiver(receiver, filter);
    }

    /**
     * Both kinds of action reload from offset 0, but only REPLY_FLAG empties the screen first; the
     * two patient actions keep the old rows until the response replaces them.
     */
    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (REPLY_FLAG.equals(action)) {
                // Clearing here removes stale rows at once instead of waiting for the network
                // response.
                questionNolist.clear();
                adapter.notifyDataSetChanged();
                getQuestionNoReplyData(true);
            }
            if (SystemUtils.getInstance().ACTION_REFRESH_PATIENT.equals(action) || SystemUtils.getInstance().ACTION_DISPLAY_PATIENTNEW.equals(action)) {
                getQuestionNoReplyData(true);
            }
        }
    }


    // ---------------------------加载数据------------------------------------------------------
    private void initView() {
        // The adapter reads questionNolist directly, so changes made in the request callback show
        // after notifyDataSetChanged.
        adapter = new QuestionNoAdapter(questionNolist);
        questionNoReplyListView.setAdapter(adapter);
        // BOTH enables pull-down, which reloads from offset 0, and pull-up, which fetches the next
        // page.
        questionNoReplyListView.setMode(PullToRefreshBase.Mode.BOTH);
        // Pauses bitmapUtils image loading while the list scrolls and while it flings.
        questionNoReplyListView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, true, true));
        questionNoReplyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getQuestionNoReplyData(true);
                // Set after the request is issued; it is read in onStart to choose between the
                // list's own indicator and the full-screen loading layout.
                ref = true;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Passing false makes the loader use the current size as offset, e.g. with 20 rows
                // held it asks for start 20 and row 10.
                if (!isLoading) getQuestionNoReplyData(false);
            }
        });
        questionNoReplyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the list's header row, so the first question arrives as position
                // 1 and maps to index 0.
                QuestionBean bean = questionNolist.get(position - 1);
                Intent intent = new Intent(QuestionNoReplyActivity.this, QuestionDetailActivity.class);
                intent.putExtra("into_type", "2");
                intent.putExtra("question_id", bean.question_id);
                intent.putExtra("patientid", bean.pair_user_id);
                intent.putExtra("chat_type", "1");
                intent.putExtra("examine_flag", bean.examine_flag);
                intent.putExtra("order_id", bean.order_id);
                intent.putExtra("server_flag", bean.server_flag);
                // Passing the whole bean as an extra requires QuestionBean to be Serializable or
                // Parcelable.
                intent.putExtra("bean", bean);
                startActivity(intent);
            }
        });
    }

    /**
     * flag true means a fresh load that replaces the list and reports the count; false appends the
     * next page after the rows already held.
     */
    private void getQuestionNoReplyData(final boolean flag) {
        if (flag) {
            start = "0";
        } else {
            // e.g. 10 rows held gives start "10", so the server returns rows 10 to 19.
            start = questionNolist.size() + "";
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", uid);
        params.addBodyParameter("chat_type", "1");
        params.addBodyParameter("reply_flag", "2");
        params.addBodyParameter("start", start + "");
        params.addBodyParameter("row", row + "");
        params.addBodyParameter("close_flag", "0");
        String url = CommonUtil.getInstance().addUrlVersionSessionKey(this, "http://api.example:52106/public/index.php/api/chat/chat-pair-list");
        try {
            // The body parameters are also encoded into the query string because the request is
            // sent as GET; if encoding throws, the URL goes out with only the version and session
            // part.
            url = url + "&" + EntityUtils.toString(params.getEntity());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Saved so onDestroy can cancel this request if the screen closes first.
        questionNoHttpHandler = httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                // Hides any previous error screen before each attempt.
                dismissErrorLayout();
                // The full-screen loader is shown only for fresh loads not started by a pull-down;
                // pull gestures rely on the list's own indicator.
                if (!ref && flag) showLoadingLayout();
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Reset first, so later loads show the loading layout again even when the login
                // check below returns early.
                ref = false;
                // When the login check fails, the method returns here, before the list, loading
                // layout and refresh indicator are touched.
                if (!checkLoginStatus(QuestionNoReplyActivity.this, responseInfo.result))
                    return;
                // On a fresh load the old rows are cleared only after a response arrives, so a
                // failed request keeps them on screen.
                if (flag) {
                    questionNolist.clear();
                    adapter.notifyDataSetChanged();
                }
                if (responseInfo != null && !StringUtil.isEmpty(responseInfo.result)) {
                    try {
                        if (flag) {
                            JSONObject obj = new JSONObject(responseInfo.result);
                            if (obj != null) {
                                // optString yields an empty string when the response has no count,
                                // and that empty value is still broadcast.
                                count = obj.optString("count");
                                // -------------------发送广播----------------------
                                Intent intent = new Intent();
                                intent.setAction("question.no.count");
                                intent.putExtra("count", count);
                                sendBroadcast(intent);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ArrayList<QuestionBean> list = AnalysisJsonUtil.getInstance().getQuestionNOData(responseInfo.result);
                    // An empty page shows the empty-state screen if no rows are held, e.g. a fresh
                    // load after clearing; otherwise, e.g. a pull-up at 30 rows, it only shows a
                    // "no more data" toast.
                    if (list == null || list.size() == 0) {
                        if (questionNolist.size() == 0) {
                            showErrorLayout(R.drawable.icon_smile, "还没有相应的信息哦", null);
                        } else {
                            toastLong("无更多数据");
                        }
                    } else {
                        questionNolist.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // An empty response body shows the load-failed screen.
                    showErrorLayout(R.drawable.icon_error1, "加载失败,请重试!", null);
                }
                // These steps run only after the login check has passed.
                dismissLoadingLayout();
                questionNoReplyListView.onRefreshComplete();
                isLoading = false;
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure the flags and indicator are reset, rows already shown stay, and the
                // error screen's retry does a fresh load.
                isLoading = false;
                ref = false;
                questionNoReplyListView.onRefreshComplete();
                dismissLoadingLayout();
                showNetOrSystemErrorLayout(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getQuestionNoReplyData(true);
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling first keeps a late response from touching views after the activity is gone.
        if (questionNoHttpHandler != null) {
            questionNoHttpHandler.cancel();
        }
        // receiver is null unless init reached setBroadcastReceiver, so the check avoids
        // unregistering something never registered.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * Caches each row's child views so a recycled row needs no new findViewById calls.
     */
    class ViewHolder {
        TextView questionContent;
        TextView questionTime;
        TextView questionType;
        TextView userAgeGender;
        TextView userName;
        TextView msgType;
        TextView msgTypeHelp;
        ImageView msgVoice;
    }

    private class QuestionNoAdapter extends BaseAdapter {
        private ArrayList<QuestionBean> list;

        public QuestionNoAdapter(ArrayList<QuestionBean> list) {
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
            QuestionBean bean = list.get(position);
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view, and its holder is stored
            // in the view's tag for later reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(QuestionNoReplyActivity.this)
                        .inflate(R.layout.question_no_item, null);
                holder.questionContent = (TextView) convertView.findViewById(R.id.question_no_content);
                holder.questionTime = (TextView) convertView.findViewById(R.id.question_no_time);
                holder.questionType = (TextView) convertView.findViewById(R.id.question_no_type);
                holder.userAgeGender = (TextView) convertView.findViewById(R.id.question_no_age_gender);
                holder.userName = (TextView) convertView.findViewById(R.id.user_name);
                holder.msgType = (TextView) convertView.findViewById(R.id.msg_type);
                holder.msgTypeHelp = (TextView) convertView.findViewById(R.id.msg_type_help);
                holder.msgVoice = (ImageView) convertView.findViewById(R.id.msg_voice);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Reset because the branches below do not always set these fields, and a recycled row
            // would otherwise keep another question's text.
            holder.userName.setText("");
            holder.userAgeGender.setText("");
            holder.questionTime.setText("");
            holder.questionType.setText("");

            // With question_id "0" the name comes from pair_user_info: true_name, else nickname,
            // else the formatted user_name.
            if (("0").equals(bean.question_id)) {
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
                // 说明是在线问诊
                if (("0").equals(bean.order_id)) {
                    // An empty age and gender "未知" are treated as unknown: both known gives
                    // "（gender age）", only gender gives "（gender）", otherwise the age alone; both
                    // unknown leaves the field blank.
                    if ("".equals(bean.pair_user_info.age) && "未知".equals(bean.pair_user_info.gender)) {
                    } else if (!"".equals(bean.pair_user_info.age) && !"未知".equals(bean.pair_user_info.gender)) {
                        holder.userAgeGender.setText("（" + bean.pair_user_info.gender + " "
                                + bean.pair_user_info.age + "）");
                    } else if ("".equals(bean.pair_user_info.age)
                            && !"未知".equals(bean.pair_user_info.gender)) {
                        holder.userAgeGender.setText("（" + bean.pair_user_info.gender + "）");
                    } else {
                        holder.userAgeGender.setText("（" + bean.pair_user_info.age + "）");
                    }
                }
            } else {
                // Other questions prefer patient_info; its name is shown only when non-empty, and
                // its gender and age are printed unchecked.
                if (null != bean.patient_info) {
                    if (null != bean.patient_info.name && !("").equals(bean.patient_info.name)) {
                        holder.userName.setText(bean.patient_info.name);
                    }
                    if (("0").equals(bean.order_id)) {
                        holder.userAgeGender.setText("（" + bean.patient_info.gender + " "
                                + bean.patient_info.age + "）");
                    }
                } else {
                    // Without patient_info it falls back to the same pair_user_info naming; here
                    // the first blank case tests an empty gender rather than "未知".
                    if (bean.pair_user_info != null) {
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
                        if (("0").equals(bean.order_id)) {
                            if ("".equals(bean.pair_user_info.age) && "".equals(bean.pair_user_info.gender)) {
                            } else if (!"".equals(bean.pair_user_info.age) && !"未知".equals(bean.pair_user_info.gender)) {
                                holder.userAgeGender.setText("（" + bean.pair_user_info.gender + " "
                                        + bean.pair_user_info.age + "）");
                            } else if ("".equals(bean.pair_user_info.age)
                                    && !"未知".equals(bean.pair_user_info.gender)) {
                                holder.userAgeGender.setText("（" + bean.pair_user_info.gender + "）");
                            } else {
                                holder.userAgeGender.setText("（" + bean.pair_user_info.age + "）");
                            }
                        }
                    }
                }
            }
            // All message-type views are hidden first for the recycled row; INVISIBLE keeps the
            // content line's space in the layout.
            holder.msgTypeHelp.setVisibility(View.GONE);
            holder.msgVoice.setVisibility(View.GONE);
            holder.msgType.setVisibility(View.GONE);
            holder.questionContent.setVisibility(View.INVISIBLE);
            if (bean.last_chat_info != null) {
                // Type 1 shows the text and a text label, 2 shows an image label, 3 shows a voice
                // icon between bracket labels, 4 shows a call-booking label, and any other type
                // shows the text labelled as image-text or plain text.
                if (("1").equals(bean.last_chat_info.msg_type)) {
                    holder.questionContent.setVisibility(View.VISIBLE);// 更新UI
                    holder.questionContent.setText(bean.last_chat_info.msg_text);
                    holder.msgType.setText("[ 文本 ]");
                    holder.msgType.setVisibility(View.VISIBLE);
                } else if (("2").equals(bean.last_chat_info.msg_type)) {
                    // Types 2 and 3 show their label only when the image or voice field is
                    // non-empty, and their content line stays invisible.
                    if (!"".equals(bean.last_chat_info.msg_img)) {
                        holder.msgType.setText("[ 图片 ]");
                        holder.msgType.setVisibility(View.VISIBLE);
                    }
                } else if (("3").equals(bean.last_chat_info.msg_type)) {
                    if (!"".equals(bean.last_chat_info.msg_voice)) {
                        holder.msgType.setVisibility(View.VISIBLE);
                        holder.msgTypeHelp.setVisibility(View.VISIBLE);
                        holder.msgVoice.setVisibility(View.VISIBLE);
                        holder.msgTypeHelp.setText("[");
                        holder.msgVoice.setImageResource(R.drawable.icon_msg_voice);
                        holder.msgType.setText("语音消息   ]");
                    }
                } else if (("4").equals(bean.last_chat_info.msg_type)) {
                    holder.msgType.setVisibility(View.VISIBLE);
                    holder.msgType.setText("[ 预约通话  ]");
                } else {
                    holder.questionContent.setText(bean.last_chat_info.msg_text);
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

            // Time is shown only when add_time is non-empty and is formatted by
            // DoFormatTime.doFormt.
            if (bean.last_chat_info != null
                    && !"".equals(bean.last_chat_info.add_time)) {
                holder.questionTime.setText(DoFormatTime.doFormt(bean.last_chat_info.add_time));
            }
            // order_id "0" is labelled online Q&A and any other non-empty id one-to-one
            // consultation; an empty id leaves the label cleared.
            if (!"".equals(bean.order_id)) {
                if ("0".equals(bean.order_id)) {
                    holder.questionType.setText("在线问答");
                } else {
                    holder.questionType.setText("一对一咨询");
                }
            }
            return convertView;
        }
    }
}
