/*
 * Shows one patient interview report in a WebView. The report id and title come from an
 * "interview" Parcelable extra, or, when that extra is absent, from the "report_id" and
 * "interview_time" string extras. The id is formatted with the doctor's uid into the page URL, and
 * the version and session key are appended. The page loads with caching off; the loading layout
 * stays until a page finishes, and navigating to the app-login route runs the login-status check.
 */
package com.jalbenia.guanxinbing.expert.hudong.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.hudong.bean.Interview;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;

public class PatientInterviewDetailActivity extends BaseActivity {

    private String URL, interview_time;
    private String report_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interview_detail);
        initTitleBackView();
        showLoadingLayout();
        // The Parcelable extra takes precedence; the string extras are read only when it is
        // missing.
        Interview interview = getIntent().getParcelableExtra("interview");
        if (interview != null) {
            setTitle(interview.time);
            report_id = interview.id;
        } else {
            getIntentInfo();
            setTitle(interview_time);
        }
        WebView webView = (WebView) findViewById(R.id.webView);

        URL = "http://app.example:52106/html5/zhyl/index.php/report/interviewInfoExpert?report_id={0}&doc_id={1}";
        try {
            // A null report_id or uid becomes an empty string in the query rather than the text
            // "null".
            URL = MessageFormat.format(URL, report_id == null ? "" : URLEncoder.encode(report_id, "UTF-8"), uid == null ? "" : URLEncoder.encode(uid, "UTF-8"));
            URL = CommonUtil.getInstance().addUrlVersionSessionKey(this, URL);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // With caching disabled, each opening fetches the report again.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);
        webView.requestFocus();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setDefaultTextEncodingName("utf-8");
        webView.setHorizontalScrollbarOverlay(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The app-login route means the session is no longer valid, so its URL is handed
                // to checkLoginStatus. The default super result (false) still lets the WebView
                // load it.
                if (url.contains("html5/zhyl/index.php/toAppLogin")) {
                    checkLoginStatus(PatientInterviewDetailActivity.this, url);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every page finish, including redirects.
                dismissLoadingLayout();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
        webView.loadUrl(URL);
    }

    public void getIntentInfo() {
        // Missing extras leave both fields null, which gives a null title and an empty report_id
        // in the URL.
        try {
            Intent intent = getIntent();
            report_id = intent.getStringExtra("report_id");
            interview_time = intent.getStringExtra("interview_time");
        } catch (Exception ignored) {
        }
    }
}
