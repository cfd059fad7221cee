/*
 * Shows one patient's follow-up check reports as a paged list that can be pulled in both
 * directions, and opens FuChaDetailActivity with the tapped report's id. onCreate reads the
 * "server_flag", "patient" and "user_id" extras before init(), wires the listeners, and loads the
 * first page when a patient is present. getReportList requests a page at offset start; its
 * callback clears or extends reports, the list that backs the adapter, and then notifies the
 * adapter. Each row shows the report's check number and a read-state label chosen from its flag
 * and serverFlag.
 */
package com.jalbenia.guanxinbing.expert.hudong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshBase;
import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshListView;
import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.fucha.activity.FuChaDetailActivity;
import com.jalbenia.guanxinbing.expert.hudong.bean.Patient;
import com.jalbenia.guanxinbing.expert.hudong.bean.Report;
import com.jalbenia.guanxinbing.expert.util.AnalysisJsonUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: PatientsReviewListActivity
 * @Description: 复查报告
 */
public class PatientsReviewListActivity extends BaseActivity {

    /**
     * Set by ViewUtils.inject and looked up again by id in init(); both refer to the same
     * ls_patients_review view.
     */
    @ViewInject(R.id.ls_patients_review)
    private PullToRefreshListView listView;
    private BaseAdapter adapter;
    private String user_id;
    private Patient patient;
    /**
     * Passed by reference to patientReviewAdapter, so the adapter always renders the current
     * contents of this list.
     */
    private List<Report> reports = new ArrayList<>();
    /**
     * Number of reports asked for per request and the step by which start advances on pull-up.
     */
    private int row = 10;
    /**
     * Offset of the next request; it is 0 for a refresh and grows by row with each pull-up.
     */
    private int start = 0;
    /**
     * Decides in getView whether an unread report shows the new icon ("1") or the 已过期 label ("0").
     */
    private String serverFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patients_review_layout);
        ViewUtils.inject(this);
        initTitleBackView();
        serverFlag = getIntent().getStringExtra("server_flag");
        patient = (Patient) getIntent().getSerializableExtra("patient");
        user_id = getIntent().getStringExtra("user_id");
        // The extras are read first, and init() then sets the title and attaches the adapter to
        // the list view.
        init();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent();
                intent.setClass(PatientsReviewListActivity.this,
                        FuChaDetailActivity.class);
                intent.putExtra("user_id", user_id);
                // The clicked position is reduced by one before indexing the adapter, so the first
                // report sits at position 1. The detail screen receives that report's id together
                // with the same user_id.
                intent.putExtra("report_id", ((Report)adapter.getItem(position-1)).id);
                startActivity(intent);
            }
        });
        // Pull-down reloads page one and replaces the list; pull-up requests the following page
        // and appends it.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                getReportList(true, user_id, patient.id);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // The offset advances before the call: with row 10, the first pull-up sends
                // start=10 and the second sends start=20.
                start = start + row;
                getReportList(false, user_id, patient.id);
            }
        });
        // Without a patient extra, no request is made and the no-result layout is shown instead.
        if (patient != null) {
            getReportList(true, user_id, patient.id);
        } else {
            showErrorLayout(R.drawable.icon_smile, getString(R.string.no_result), null);
        }
    }

    /**
     * 获取复查报告列表
     *
     * @param ref       刷新 true
     * @param userId    用户id
     * @param patientId 患者id
     */
    private void getReportList(final boolean ref, String userId,
                               final String patientId) {
        String url = "http://app.example:52106/public/index.php/api/report/check-list?user_id={0}&patient_id={1}&start={2}&row={3}&doc_id={4}";
        // A refresh always returns to offset 0, so a pull-down after paging replaces the list with
        // its first page.
        if (ref) {
            start = 0;
        }
        try {
            // Both ids are UTF-8 URL-encoded, and a null id gives an empty value. The numbers go
            // in as strings because MessageFormat would otherwise insert grouping separators,
            // turning an offset of 1000 into "1,000".
            url = MessageFormat.format(url, userId == null ? "" : URLEncoder.encode(userId, "UTF-8")
                    , patientId == null ? "" : URLEncoder.encode(patientId, "UTF-8"), String.valueOf(start), String.valueOf(row),
                    uid);
        } catch (UnsupportedEncodingException e) {
            // When encoding fails, the request still goes out, using the template with its
            // placeholders unfilled.
            e.printStackTrace();
        }
        // The request times out after 20000 ms, and expiry 0 stops the HTTP cache from serving an
        // earlier GET response for the same URL.
        HttpUtils http = new HttpUtils(20000);
        http.configDefaultHttpCacheExpiry(0);
        url = CommonUtil.getInstance().addUrlVersionSessionKey(this,url);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingLayout();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Nothing below runs unless checkLoginStatus accepts the response body.
                if (checkLoginStatus(PatientsReviewListActivity.this, responseInfo.result)) {
                    dismissLoadingLayout();
                    listView.onRefreshComplete();
                    List<Report> tempList = AnalysisJsonUtil.getInstance().getReportList(
                            responseInfo.result);
                    // Clearing on arrival rather than at request time keeps the previous reports
                    // visible while a refresh is loading.
                    if (ref) {//下拉刷新
                        reports.clear();
                    }
                    // If parsing gives null, the list is left as it was, and for a pull-up the
                    // offset stays advanced.
                    if (tempList != null) {
                        reports.addAll(tempList);
                    }
                    if (reports.size() != 0) {
                        adapter.notifyDataSetChanged();
                    } else {
                        // Notifying before the no-result layout appears makes the view drop any
                        // rows just cleared by a refresh.
                        adapter.notifyDataSetChanged();
                        showErrorLayout(R.drawable.icon_smile, getString(R.string.no_result), null);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                listView.onRefreshComplete();
                showNetOrSystemErrorLayout(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissErrorLayout();
                        showLoadingLayout();
                        // The retry button reloads from the first page and replaces the current
                        // reports.
                        getReportList(true,user_id,patient.id);
                    }
                });

            }
        });
    }

    private void init() {
        setTitle("复查报告");
        // This looks up the same view that ViewUtils.inject already assigned, by the same id,
        // before the adapter is attached.
        listView = (PullToRefreshListView) findViewById(R.id.ls_patients_review);
        // This screen reuses the interview row layout, and reports itself becomes the adapter's
        // backing list.
        adapter = new patientReviewAdapter(this, R.layout.patients_interview_item,
                reports);
        listView.setAdapter(adapter);
    }

    public class patientReviewAdapter extends ArrayAdapter<Report> {
        private int resource;

        public patientReviewAdapter(Context context, int resource,
                                    List<Report> objects) {
            super(context, resource, objects);
            this.resource = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // Rows are inflated only when no view can be reused, and a ViewHolder tag caches the
            // three child views for later calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(
                        PatientsReviewListActivity.this)
                        .inflate(resource, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_interview_time = (TextView) convertView
                        .findViewById(R.id.tv_interview_time);
                viewHolder.tvRead = (TextView) convertView.findViewById(R.id.tv_read_flag);
                viewHolder.iv_new = (ImageView) convertView.findViewById(R.id.iv_new);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final Report report = getItem(position);
            // The title is built from checkSort, so a checkSort of 3 reads 第3次复查报告.
            viewHolder.tv_interview_time.setText("第" + report.checkSort + "次复查报告");

            // A flag of "1" shows 已解读 and resets both views' visibility. Otherwise serverFlag "1"
            // with flag "0" shows the new icon and hides the label, and serverFlag "0" writes 已过期.
            // Rows in any other case keep whatever the reused view last showed.
            if(getItem(position).flag.equals("1")){
                viewHolder.tvRead.setText("已解读");
                viewHolder.tvRead.setVisibility(View.VISIBLE);
                viewHolder.iv_new.setVisibility(View.GONE);
            }else{
                if ("1".equals(serverFlag)) {
                    if ((getItem(position).flag.equals("1"))) {
                        viewHolder.tvRead.setText("已解读");
                        viewHolder.iv_new.setVisibility(View.GONE);
                    } else if ((getItem(position).flag.equals("0"))) {
                        //新报告item显示未解读
                        viewHolder.iv_new.setVisibility(View.VISIBLE);
                        viewHolder.tvRead.setVisibility(View.GONE);
                    }
                } else if ("0".equals(serverFlag)){
                    viewHolder.tvRead.setText("已过期");
                    viewHolder.iv_new.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        class ViewHolder {
            TextView tv_interview_time;
            TextView tvRead;
            ImageView iv_new;
        }
    }
}
