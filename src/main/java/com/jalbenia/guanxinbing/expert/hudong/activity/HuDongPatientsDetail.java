/*
 * Shows one patient's detail screen. onCreate reads the patient, consultation model, user id and
 * server flag from the launching Intent, binds the views in init, and then calls getPatientInfo.
 * That request fills in the name, gender, age and area, along with the case, check and interview
 * counters. Three rows open the case, review and interview list screens, passing the same patient
 * and user id on. A non-zero code, a parse error or a network failure shows an error layout whose
 * retry listener calls getPatientInfo again.
 */
package com.jalbenia.guanxinbing.expert.hudong.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.common.util.MlnxManager;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.hudong.bean.Case;
import com.jalbenia.guanxinbing.expert.hudong.bean.Interview;
import com.jalbenia.guanxinbing.expert.hudong.bean.Patient;
import com.jalbenia.guanxinbing.expert.hudong.bean.Report;
import com.jalbenia.guanxinbing.expert.huizhen.bean.HuiZhenListModel;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 患者详情
 */
public class HuDongPatientsDetail extends BaseActivity {
    /**
     * Comes from the Intent and may be null. onCreate only starts the request when it is present,
     * and getPatientInfo writes the fetched counts back into this same object.
     */
    private Patient patient;
    private RelativeLayout cases_rl;
    private RelativeLayout review_rl;
    private TextView count_check, count_interview, count_case;
    private ArrayList<Case> cases;
    private ArrayList<Interview> interviews;
    private ArrayList<Report> reports;
    private String row = "10";
    private String user_id;
    /**
     * Forwarded to the review and interview lists. Here, only the value "1" switches the counters
     * to pending-interpretation counts.
     */
    private String serverFlag;
    private HuiZhenListModel huiZhenModel = null;
    /**
     * Shared retry action for every error layout in getPatientInfo: it hides the error layout and
     * repeats the request.
     */
    private final View.OnClickListener reloadPatientInfo = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismissErrorLayout();
            getPatientInfo();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hudong_patient_detail_layout);
        // Must run before the clicks can reach onEcgClick, because that handler is bound only
        // through its @OnClick annotation.
        ViewUtils.inject(this);
        patient = (Patient) getIntent().getSerializableExtra("patient");
        huiZhenModel = (HuiZhenListModel) getIntent().getSerializableExtra("huiZhenModel");
        user_id = getIntent().getStringExtra("user_id");
        serverFlag = getIntent().getStringExtra("server_flag");
        // Runs before the listeners below because it assigns cases_rl and review_rl; calling
        // setOnClickListener on them earlier would hit null fields.
        init();
        cases = new ArrayList<Case>();
        interviews = new ArrayList<Interview>();
        reports = new ArrayList<Report>();
        cases_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HuDongPatientsDetail.this,
                        HudongPatientCasesActivity.class);
                intent.putExtra("patient", patient);
                // The patient extra is always put, but the name and id extras are only added when
                // a patient exists. Without an id, the case list shows its empty-info layout
                // instead of loading.
                if (null != patient){
                    intent.putExtra("patient_name", patient.name);
                    intent.putExtra("patient_id", patient.id);
                }
                intent.putExtra("user_id", user_id);
                intent.putExtra("huiZhenModel", huiZhenModel);
                startActivity(intent);

            }
        });
        review_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HuDongPatientsDetail.this, PatientsReviewListActivity.class);
                intent.putExtra("patient", patient);
                intent.putExtra("user_id", user_id);
                intent.putExtra("server_flag", serverFlag);
                startActivity(intent);

            }
        });
        findViewById(R.id.layout_interview).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HuDongPatientsDetail.this, PatientsInterviewListActivity.class);
                intent.putExtra("patient", patient);
                intent.putExtra("user_id", user_id);
                intent.putExtra("server_flag", serverFlag);
                startActivity(intent);
            }
        });
        // Without a patient there is no id to query, so a friendly empty-info layout replaces the
        // request.
        if (patient != null) {
            getPatientInfo();
        } else {
            showErrorLayout(R.drawable.icon_smile, "还没有相应的信息哦！", null);
        }
    }

    /**
     * initialize title and views
     */
    private void init() {
        getIntent();
        initTitleBackView();
        if (patient != null) {
            setTitle(patient.name);
        }
        cases_rl = (RelativeLayout) findViewById(R.id.rl_cases);
        review_rl = (RelativeLayout) findViewById(R.id.rl_review);
        count_check = (TextView) findViewById(R.id.tv_report_num);
        count_interview = (TextView) findViewById(R.id.text_interview_num);
        count_case = (TextView) findViewById(R.id.text_case_num);
    }


    @OnClick(R.id.img_ecg)
    private void onEcgClick(View view) {
        if (patient != null) {
            // The ECG view is opened with this separate id, not patient.id.
            int otherPatientId = patient.otherPatientId;
            //打开医生端实时心电
            MlnxManager.openDoctorRealECG(this, otherPatientId);
        }
    }

    /**
     * 读取患者信息数量
     */
    private void getPatientInfo() {
        String url = "http://app.clinic.example:52106/public/index.php/api/patient/patient-info" +
                "?patient_id={0}&doc_id={1}&user_id={2}";
        try {
            // Fills {0}..{2} in order. Only patient.id is URL-encoded, with a null id becoming an
            // empty string, while uid and user_id are inserted as they are.
            url = MessageFormat.format(
                    url,
                    patient.id == null ? "" : URLEncoder.encode(patient.id,
                            "UTF-8"),
                    uid,
                    user_id
            );
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // 20000 ms timeout, and a cache expiry of 0, so a retry or reopen fetches fresh counts
        // instead of a cached GET response.
        HttpUtils http = new HttpUtils(20000);
        http.configDefaultHttpCacheExpiry(0);
        // Applied after formatting, so whatever it appends never passes through MessageFormat's
        // placeholder and quote handling.
        url = CommonUtil.getInstance().addUrlVersionSessionKey(this, url);
        Log.i("sysout", url);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoadingLayout();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.d("患者信息：" + responseInfo.result);
                // When checkLoginStatus rejects the response, the method stops here without
                // parsing or changing any layout.
                if (!checkLoginStatus(HuDongPatientsDetail.this, responseInfo.result)){
                    return;
                }
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    String code = object.getString("code");
                    // Only code "0" counts as success. Any other code uses the same retry layout
                    // as a network failure.
                    if ("0".equals(code)) {
                        JSONObject data_object = object.getJSONObject("data");
                        // getString throws JSONException if any of these keys is missing, and that
                        // exception is routed to the error layout by the catch below.
                        patient.caseCount = data_object.getString("case_count");
                        patient.checkCount = data_object.getString("check_interpret");
                        patient.interviewCount = data_object.getString("interview_interpret");
                        patient.check_all = data_object.getString("check_all");
                        patient.interview_all = data_object.getString("interview_all");
                        patient.areaName = data_object.getString("area_name");
                        ((TextView) findViewById(R.id.text_name)).setText(patient.name);
                        ((TextView) findViewById(R.id.text_gender)).setText(patient.gender);
                        ((TextView) findViewById(R.id.text_birthday)).setText(patient.age);
                        ((TextView) findViewById(R.id.text_area)).setText(patient.areaName);
                        count_case.setText(patient.caseCount);
                        // The count arrives as a string and is parsed here. For example,
                        // check_interpret "3" with serverFlag "1" shows "3份待解读" in the highlight
                        // color, while serverFlag "0" shows check_all in black.
                        int checkCount = Integer.valueOf(patient.checkCount);
                        //如果有待解读就显示待解读，反之显示总的
                        if (checkCount > 0 && "1".equals(serverFlag)) {//serverFlag为1时显示待解读数量
                            // Both branches set the color explicitly, so a counter never keeps the
                            // highlight from an earlier successful load.
                            count_check.setTextColor(getResources().getColor(R.color.tab_text_selected));
                            count_check.setText(checkCount + "份待解读");
                        } else {
                            count_check.setText(patient.check_all);
                            count_check.setTextColor(Color.BLACK);//没有待解读的全部为黑色
                        }
                        //如果有待解读就显示待解读，反之显示总的
                        int reviewCount = Integer.valueOf(patient.interviewCount);
                        if (reviewCount > 0 && "1".equals(serverFlag)) {
                            count_interview.setTextColor(getResources().getColor(R.color.tab_text_selected));
                            count_interview.setText(reviewCount + "份待解读");
                        } else {
                            count_interview.setTextColor(Color.BLACK);
                            count_interview.setText(patient.interview_all);
                        }
                        // The loading layout is dismissed only after every field has been filled
                        // in.
                        dismissLoadingLayout();
                    } else {
                        showNetOrSystemErrorLayout(reloadPatientInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showNetOrSystemErrorLayout(reloadPatientInfo);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                showNetOrSystemErrorLayout(reloadPatientInfo);
            }
        });
    }
}
