/*
 * Lists the patients linked to the user id from the expertid extra and opens a detail screen for
 * the one tapped. onCreate injects the views, binds huDongPatientsAdapter to the shared patients
 * list, reads the extras and then calls getPatientList(). Its callback clears the list, parses the
 * response through getPatientList(String) and chooses an error layout, an empty-result layout or
 * the filled list. listParseFailed carries the parse outcome from the parser to the callback, and
 * reloadList is the retry used by the parse error and network failure paths.
 */
package com.jalbenia.guanxinbing.expert.hudong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.hudong.bean.Patient;
import com.jalbenia.guanxinbing.expert.huizhen.bean.HuiZhenListModel;
import com.jalbenia.guanxinbing.expert.util.AnalysisJsonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HuDongPatientsActivity extends BaseActivity {
    @ViewInject(value = R.id.lv_hudong_patient)
    private ListView listView;
    /**
     * Shared by reference with the adapter, so changes here need notifyDataSetChanged before they
     * show.
     */
    private List<Patient> patients = new ArrayList<>();
    private String user_id;
    private String serverFlag;
    private BaseAdapter adapter;
    /**
     * Set true by getPatientList(String) only when the JSON cannot be read, and reset before each
     * parse so an earlier failure does not carry over.
     */
    private boolean listParseFailed = false;
    /**
     * Dismisses the error, shows the loading layout again and repeats the request with the same
     * user_id.
     */
    private final View.OnClickListener reloadList = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismissErrorLayout();
            showLoadingLayout();
            getPatientList();
        }
    };

    private HuiZhenListModel huiZhenModel = null;
    private HuiZhenListModel HuiZhenListModel_detail = null;  //从服务器获取

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hudong_patient_layout);
        showLoadingLayout();
        // Injection must come before initdata, which sets the adapter on the injected listView.
        ViewUtils.inject(this);
        initdata();
        user_id = getIntent().getStringExtra("expertid");
        serverFlag = getIntent().getStringExtra("server_flag");
        // Passed unchanged to the detail screen; it is null when the caller set no such extra.
        huiZhenModel = (HuiZhenListModel) getIntent().getSerializableExtra("huiZhenModel");
        getPatientList();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(HuDongPatientsActivity.this, HuDongPatientsDetail.class);
                // i indexes patients directly, the same list the adapter shows; the cast selects
                // the Serializable overload of putExtra.
                intent.putExtra("patient", (Serializable) patients.get(i));
                intent.putExtra("user_id", user_id);
                intent.putExtra("server_flag", serverFlag);
                intent.putExtra("huiZhenModel", huiZhenModel);
                startActivity(intent);

            }
        });
    }

    /**
     * 获取关联该用户的指定患者
     */
    private void getPatientList() {
        String url = "http://app.example:52106/public/index.php/api/patient/patient-list?user_id={0}";

        try {
            url = MessageFormat.format(url,
                    user_id == null ? "" : URLEncoder.encode(user_id, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils(20000);
        http.configDefaultHttpCacheExpiry(0);
        url = CommonUtil.getInstance().addUrlVersionSessionKey(this, url);
        http.send(HttpRequest.HttpMethod.GET,
                url,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // When checkLoginStatus returns false, this callback neither dismisses the
                        // loading layout nor touches the list.
                        if (checkLoginStatus(HuDongPatientsActivity.this,responseInfo.result)) {
                            dismissLoadingLayout();
                            // Cleared before parsing, so a failed or empty reload leaves no stale
                            // rows.
                            patients.clear();
                            listParseFailed = false;
                            List<Patient> templist = getPatientList(responseInfo.result);
                            // Three outcomes: unreadable JSON shows the error layout with a retry;
                            // a null or empty list, including code -1, shows the no-result layout
                            // without a retry; otherwise the rows are shown.
                            if (listParseFailed) {
                                showErrorLayout(R.drawable.icon_error4, getString(R.string.common_loading_error),
                                        reloadList);
                            } else if (templist == null || templist.size() == 0) {
                                showErrorLayout(R.drawable.icon_smile, getString(R.string.no_result), null);

                            } else {
                                patients.addAll(templist);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dismissLoadingLayout();
                        // On a network or HTTP failure the previous rows stay in patients, and the
                        // error layout offers reloadList.
                        showNetOrSystemErrorLayout(reloadList);

                    }
                }
        );

    }

    /**
     * 解析患者列表Json
     */
    public List<Patient> getPatientList(String result) {
        JSONObject jsons = null;
        String data = null;
        try {
            jsons = new JSONObject(result);
            String code = jsons.getString("code");
            // A non-zero code shows the error layout at once; code -1 then returns null, while any
            // other code still goes on to read the data array.
            if (!code.equals("0")) {
                showErrorLayout(R.drawable.icon_error4, getString(R.string.common_loading_error),
                        reloadList);
            }
            if (code.equals("-1")) {
                return null;
            }
            data = jsons.getJSONArray("data").toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // The only place that sets the flag; a missing "code" or "data" key also ends up here,
            // because org.json throws for both.
            listParseFailed = true;
        }
        if (jsons != null && data != null) {
            Gson gson = new Gson();
            // The TypeToken keeps the element type, so Gson builds Patient objects instead of
            // maps.
            List<Patient> list = gson.fromJson(data, new TypeToken<ArrayList<Patient>>() {
            }.getType());
            return list;
        }
        // Reached only after a JSON error, because data is set whenever parsing gets past the code
        // checks.
        return null;
    }

    private void initdata() {

        setTitle("患者");
        initTitleBackView();
        // The adapter holds the patients list itself rather than a copy, so later clear and addAll
        // calls change what it displays.
        adapter = new huDongPatientsAdapter(patients);
        listView.setAdapter(adapter);

    }

    private void getHuiZhenDetail() {
        String url = "http://app.example:52106/public/index.php/api/consult/consult-info?consult_doc_id={0}&order_id={1}";
        try {
            url = MessageFormat.format(url,
                    huiZhenModel.consult_doc_id == null ? "" : URLEncoder.encode(huiZhenModel.consult_doc_id, "UTF-8"),
                    huiZhenModel.order_id == null ? "" : URLEncoder.encode(huiZhenModel.order_id, "UTF-8"),
                    "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils(20000);
        http.configDefaultHttpCacheExpiry(0);
        url = CommonUtil.getInstance().addUrlVersionSessionKey(this, url);
        LogUtils.d("url" + url);
        http.send(HttpRequest.HttpMethod.GET,
                url,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (checkLoginStatus(HuDongPatientsActivity.this,responseInfo.result)) {

                            List<HuiZhenListModel> templist = AnalysisJsonUtil.getInstance().getHuiZhenDetail(responseInfo.result);
                            if (!(templist == null || templist.size() == 0)) {

                                HuiZhenListModel_detail =    templist.get(0);

                            }
                        }
                    }
                }
        );
    }




    /**
     * The row count follows the size of the list passed in, and each row shows only that patient's
     * name.
     */
    public class huDongPatientsAdapter extends BaseAdapter {
        private List<Patient> listnamea;

        public huDongPatientsAdapter(List<Patient> listnamea) {
            this.listnamea = listnamea;
        }

        @Override
        public int getCount() {
            return listnamea.size();
        }

        @Override
        public Object getItem(int i) {

            return null;
        }

        @Override
        public long getItemId(int i) {

            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Each call inflates a new row from hudong_patients_list_item and fills only the name
            // text.
            View view1 = LayoutInflater.from(HuDongPatientsActivity.this).inflate(R.layout.hudong_patients_list_item, null);
            TextView patinetName = (TextView) view1.findViewById(R.id.tv_hudong_patient_name);
            patinetName.setText(listnamea.get(i).name);
            return view1;
        }
    }

}
