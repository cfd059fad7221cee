/*
 * Shows a patient's cases as a paged pull-to-refresh list and opens a case's detail screen when a
 * row is tapped. onCreate reads the user id, patient id and name from the Intent and binds the
 * adapter to the shared cases list. It then loads the first page through getCaseList. Pulling down
 * reloads from offset 0, and pulling up advances start by row and appends the next page. Each
 * response is parsed into Case objects, merged into cases, and shown through notifyDataSetChanged.
 */
package com.jalbenia.guanxinbing.expert.hudong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.hudong.bean.Case;
import com.jalbenia.guanxinbing.expert.hudong.bean.Patient;
import com.jalbenia.guanxinbing.expert.huizhen.bean.HuiZhenListModel;
import com.jalbenia.guanxinbing.expert.util.AnalysisJsonUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 互动的病历界面
 */
public class HudongPatientCasesActivity extends BaseActivity {

    /**
     * The adapter holds this same list object, so it must be changed in place (clear/addAll) and
     * not reassigned, or the adapter would keep showing the old list.
     */
    private List<Case> cases = new ArrayList<Case>();
    private Patient patient;
    private String user_id;
    private String patient_id;
    private String patient_name;

    /**
     * Filled in by ViewUtils.inject in onCreate, so it is null before that call.
     */
    @ViewInject(R.id.lv_hudong_patient_case)
    private PullToRefreshListView listView;
    private BaseAdapter adapter;
    /**
     * Paging state: row is the page size and start is the offset of the next request. For example,
     * after two pull-ups start is 20, asking for records 20 to 29.
     */
    private int row = 10;
    private int start = 0;
    private HuiZhenListModel huiZhenModel = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hudong_patient_case);
        initTitleBackView();
        ViewUtils.inject(this);
        patient = (Patient) getIntent().getSerializableExtra("patient");
        huiZhenModel = (HuiZhenListModel)getIntent().getSerializableExtra("huiZhenModel");
        user_id = getIntent().getStringExtra("user_id");
        patient_id = getIntent().getStringExtra("patient_id");
        patient_name = getIntent().getStringExtra("patient_name");
        if (patient_name != null){
            setTitle(patient_name + "的病历");
        }

        // The adapter must be created after inject, because listView is assigned there.
        adapter = new CaseslistAdapter(cases);
        listView.setAdapter(adapter);
        /**
         * 病例的单击事件
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(HudongPatientCasesActivity.this,
                        PatientsCaseDetailActivity.class);
                // The position counts one leading row before the first case, so i - 1 gives the
                // index into cases. The element is put as a Parcelable, which requires Case to
                // implement it.
                intent.putExtra("case", (Parcelable) cases.get(i - 1));
                intent.putExtra("huiZhenModel", huiZhenModel);
                intent.putExtra("showRightButton", false);
                startActivity(intent);
            }
        });
        // BOTH enables pulling down to reload and pulling up to load more.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // ref = true makes getCaseList reset start to 0 and, on success, replace
                        // the list rather than append to it.
                        getCaseList(true, user_id, patient_id);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // The offset is advanced before the request is made. Nothing here moves it
                        // back if the request fails.
                        start = start + row;
                        getCaseList(false, user_id, patient_id);
                    }

                });
        // The patient id comes from the caller and is null when no patient was passed there, so
        // the empty-info layout is shown instead.
        if (patient_id != null) {
            getCaseList(true, user_id, patient_id);
        } else {
            showErrorLayout(R.drawable.icon_smile, "还没有相应的信息哦！", null);
        }
    }

    /**
     * 获取病历的数据，从第start条记录起读取row条
     */
    private void getCaseList(final boolean ref, String userId, String patientId) {
        String url = "http://app.clinic.example:52106/public/index.php/api/case/case-list?" +
                "user_id={0}&patient_id={1}&start={2}&row={3}";
        // Resetting here means a reload always asks for the first page, whatever earlier pull-ups
        // set start to.
        if (ref) {
            start = 0;
        }
        try {
            // start and row are passed as strings because MessageFormat would format an Integer
            // with locale grouping, turning an offset of 1000 into "1,000".
            url = MessageFormat.format(url,
                    userId == null ? "" : URLEncoder.encode(userId, "UTF-8"),
                    patientId == null ? "" : URLEncoder.encode(patientId, "UTF-8"),
                    String.valueOf(start), String.valueOf(row));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 20000 ms timeout and a cache expiry of 0, so a reload never reuses an earlier page
        // response.
        HttpUtils http = new HttpUtils(20000);
        http.configDefaultHttpCacheExpiry(0);
        url = CommonUtil.getInstance().addUrlVersionSessionKey(this, url);
        LogUtils.d("bingliurl-----" + url);
        http.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingLayout();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // When checkLoginStatus rejects the response, the method returns before
                        // the loading layout or the refresh indicator is cleared.
                        if (!checkLoginStatus(HudongPatientCasesActivity.this, responseInfo.result)){
                            return;
                        }
                        dismissLoadingLayout();
                        // A null result is treated like an empty page: nothing is added.
                        List<Case> tempList = AnalysisJsonUtil.getInstance().getCaseList(responseInfo.result);
                        // Stops the pull indicator for both directions before the list is updated.
                        listView.onRefreshComplete();
                        // The list is cleared only after a successful response, so a failed reload
                        // leaves the old rows on screen.
                        if (ref) {
                            cases.clear();
                        }
                        if (tempList != null) {
                            cases.addAll(tempList);
                        }
                        // The adapter is notified in both branches. When no cases remain, the
                        // cleared rows disappear and the no-result layout is shown.
                        if (cases.size() == 0) {
                            adapter.notifyDataSetChanged();
                            showErrorLayout(R.drawable.icon_smile, getString(R.string.no_result), null);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        listView.onRefreshComplete();
                        // Retry always reloads from the first page, even if the failed call was a
                        // pull-up.
                        showNetOrSystemErrorLayout(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dismissErrorLayout();
                                showLoadingLayout();
                                getCaseList(true, user_id, patient_id);
                            }
                        });
                    }

                });
    }

    /**
     * 适配器
     */
    public class CaseslistAdapter extends BaseAdapter {

        /**
         * The same list object as the activity's cases field, so getCount follows every clear and
         * addAll once notifyDataSetChanged is called.
         */
        private List<Case> liststra;

        public CaseslistAdapter(List<Case> liststra) {
            super();
            this.liststra = liststra;
        }

        @Override
        public int getCount() {
            return liststra.size();
        }

        @Override
        public Object getItem(int i) {
            // The click handler reads cases directly, so it does not depend on this value.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A new row is inflated only when there is no recycled view. Recycled rows get their
            // holder back from the tag set here, which avoids calling findViewById again.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(HudongPatientCasesActivity.this).inflate(R.layout.hudong_cases_item,
                        null);
                viewHolder.tv_hudong_case_hosname = (TextView) view.findViewById(R.id.tv_hudong_case_hosname);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Each row shows only the case's name field.
            viewHolder.tv_hudong_case_hosname.setText(liststra.get(i).name);
            return view;
        }
        class ViewHolder {
            TextView tv_hudong_case_hosname;
        }
    }
}
