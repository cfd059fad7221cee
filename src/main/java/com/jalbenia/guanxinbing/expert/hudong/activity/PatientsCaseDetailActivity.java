/*
 * Shows one medical case record from a "case" Parcelable extra: hospital, diagnosis time, content
 * and a horizontal strip of thumbnails. When a "huiZhenModel" extra is present, getPatientInfo
 * fetches the patient's counts into the patient field. If "showRightButton" is also set, a title
 * button opens HuDongPatientsDetail with that patient. Tapping a thumbnail opens CommonImgView
 * with the full image list and the tapped index. The nested GridViewAdapter shows a list of image
 * URLs through its own BitmapUtils.
 */
package com.jalbenia.guanxinbing.expert.hudong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.common.util.StringUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.hudong.bean.Case;
import com.jalbenia.guanxinbing.expert.hudong.bean.Patient;
import com.jalbenia.guanxinbing.expert.huizhen.bean.HuiZhenListModel;
import com.jalbenia.guanxinbing.expert.util.SystemUtils;
import com.jalbenia.guanxinbing.expert.view.CommonImgView;
import com.lidroid.xutils.BitmapUtils;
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

import org.json.JSONException;
import org.json.JSONObject;

public class PatientsCaseDetailActivity extends BaseActivity {

    /**
     * Filled by ViewUtils.inject in onCreate and null before that call.
     */
    @ViewInject(R.id.no_photo)
    TextView no_photo;

    HorizontalScrollView scrollView;

    private HuiZhenListModel huiZhenModel = null;
    /**
     * Starts empty and is filled asynchronously by getPatientInfo. The right-button click sends
     * whatever it holds at click time, so a tap before the response arrives passes an empty
     * Patient.
     */
    private Patient patient = new Patient();
    /**
     * Used as the loop index while building thumbnails. Each click listener captures its own copy,
     * because this field keeps changing.
     */
    private int position;
    /**
     * Every '|'-separated segment of pics, passed whole to the image viewer.
     */
    private ArrayList<String> imgList = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patient_case_detail);
        ViewUtils.inject(this);
        initTitleBackView();

        huiZhenModel = (HuiZhenListModel) getIntent().getSerializableExtra("huiZhenModel");
        Case patientCase = getIntent().getParcelableExtra("case");
        // Defaults to false, so the history button appears only when the caller asks for it.
        Boolean showRightButton = getIntent().getBooleanExtra("showRightButton", false);
        if (patientCase != null) {
            setTitle(patientCase.name);
        }
        // The network fetch and the history button both depend on the consultation model being
        // present.
        if (huiZhenModel != null) {
            getPatientInfo();
            if (showRightButton) {
                initRightWordView(R.string.history_bingli, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(PatientsCaseDetailActivity.this, HuDongPatientsDetail.class);
                        intent.putExtra("patient", patient);
                        intent.putExtra("user_id", huiZhenModel.user_id);
                        intent.putExtra("server_flag", "1");
                        intent.putExtra("huiZhenModel", huiZhenModel);
                        startActivity(intent);
                    }
                });
            }
        }
        if (patientCase != null) {
            // A blank hospital name shows "-"; hosName is trimmed without a null check.
            if (patientCase.hosName.trim().equals("")) {
                ((TextView) findViewById(R.id.text_hos_name)).setText("-");
            } else {
                ((TextView) findViewById(R.id.text_hos_name)).setText(patientCase.hosName);
            }
            ((TextView) findViewById(R.id.text_case_time)).setText(patientCase.diagnoseTime);
            ((TextView) findViewById(R.id.text_case_content)).setText(patientCase.content);
            scrollView = (HorizontalScrollView) findViewById(R.id.layout_images);
            // One horizontal row holds all thumbnails and is added to the scroll view once, after
            // the loop.
            LinearLayout linear = new LinearLayout(getApplicationContext());
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llp.gravity = Gravity.CENTER_VERTICAL;
            linear.setLayoutParams(llp);
            // With null or blank pics, the "无" label is shown and the image strip is hidden.
            if (patientCase.pics == null || patientCase.pics.trim().equals("")) {
                no_photo.setVisibility(View.VISIBLE);
                no_photo.setText("无");
                scrollView.setVisibility(View.GONE);
            } else {
                // Split on a literal '|' (escaped for the regex). For example, "a.jpg|b.jpg" gives
                // two entries; String.split drops trailing empty segments.
                String[] imgs = patientCase.pics.split("\\|");
                for (position = 0; position < imgs.length; position++) {
                    // Blank segments get no thumbnail, but the loop index still advances past
                    // them.
                    if (imgs[position] == null || imgs[position].trim().equals("")) {
                        continue;
                    }
                    // Filled only once, at the first non-blank segment, with all segments
                    // including blank ones. Viewer indices therefore match positions in imgs:
                    // "a||b" gives imgList [a, "", b], and b's thumbnail passes index 2.
                    if (imgList.size() == 0) {
                        for (int i = 0; i < imgs.length; i++) {
                            imgList.add(imgs[i]);
                        }
                    }
                    ImageView imageView = new ImageView(getApplicationContext());
                    // 80dp square thumbnails with 10dp margins on every side, converted to pixels
                    // for the current density.
                    LinearLayout.LayoutParams imageParams = new
                            LinearLayout.LayoutParams(SystemUtils.dip2px(getApplicationContext(),
                            80), SystemUtils.dip2px(getApplicationContext(), 80));
                    imageParams.setMargins(SystemUtils.dip2px(getApplicationContext(), 10),
                            SystemUtils.dip2px(getApplicationContext(), 10),
                            SystemUtils.dip2px(getApplicationContext(), 10),
                            SystemUtils.dip2px(getApplicationContext(), 10));
                    imageView.setLayoutParams(imageParams);
                    linear.addView(imageView);
                    final int location = position;
                    // Each thumbnail loads a 200 by 200 URL built by StringUtil.transImgUrl from
                    // the raw segment.
                    bitmapUtils.display(imageView, StringUtil.transImgUrl(imgs[position], 200, 200));
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(PatientsCaseDetailActivity.this, CommonImgView.class);
                            intent.putStringArrayListExtra("imagesList", imgList);
                            // The index is sent as a string under the key "postion", exactly as
                            // spelled.
                            intent.putExtra("postion", "" + location);
                            startActivity(intent);
                        }
                    });
                }
                scrollView.addView(linear);
            }
        }
    }

    /**
     * Fetches the patient's case, check and interview counts and merges them with the identity
     * fields already in huiZhenModel.
     */
    private void getPatientInfo() {
        String url = "http://app.example:52106/public/index.php/api/patient/patient-info?patient_id={0}&doc_id={1}&user_id={2}";
        try {
            // patient_id is turned into a string and URL-encoded; uid and user_id are inserted
            // into the pattern as they are.
            url = MessageFormat.format(url, URLEncoder.encode(huiZhenModel.patient_id + "", "UTF-8"), uid, huiZhenModel.user_id);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpUtils http = new HttpUtils(20 * 1000);
        http.configDefaultHttpCacheExpiry(0);
        url = CommonUtil.getInstance().addUrlVersionSessionKey(this, url);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (checkLoginStatus(PatientsCaseDetailActivity.this, responseInfo.result)) {
                    try {
                        JSONObject object = new JSONObject(responseInfo.result);
                        String code = object.getString("code");
                        // Only code "0" fills patient. A missing key throws JSONException partway
                        // through, leaving the fields assigned before it in place.
                        if ("0".equals(code)) {
                            JSONObject data_object = object.getJSONObject("data");
                            // Name, gender, age and area come from the consultation model, not
                            // from the response.
                            patient.id = huiZhenModel.patient_id + "";
                            patient.name = huiZhenModel.patient_info.patient_name;
                            patient.gender = huiZhenModel.patient_info.patient_gender;
                            patient.age = huiZhenModel.patient_info.patient_age;
                            patient.areaName = huiZhenModel.patient_info.area_name;
                            patient.caseCount = data_object.getString("case_count");
                            patient.checkCount = data_object.getString("check_interpret");
                            patient.interviewCount = data_object.getString("interview_interpret");
                            patient.check_all = data_object.getString("check_all");
                            patient.interview_all = data_object.getString("interview_all");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    /**
     * Renders each image URL into the img_pic view of the given item layout.
     */
    class GridViewAdapter extends ArrayAdapter<String> {

        private int resource;
        private BitmapUtils bitmapUtils;

        public GridViewAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            this.resource = resource;
            bitmapUtils = new BitmapUtils(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // The item layout is inflated only for a new row, and its holder is cached in the view
            // tag for reuse.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(getContext(), resource, null);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.img_pic);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Every bind, reused rows included, loads the URL for this position into the cached
            // ImageView.
            bitmapUtils.display(viewHolder.image, getItem(position));
            return convertView;
        }

        class ViewHolder {
            ImageView image;
        }
    }
}
