/*
 * Shows a reply page in a pull-to-refresh WebView and closes itself when the page moves on to the
 * message list or detail. onCreate reads the "url" extra and sets up the title bar with a commit
 * button. It then takes the WebView out of PullToRefreshWebView and configures it. onResume and
 * pull-down load the URL only when it is non-empty. The commit button runs fnReplyComment inside
 * the loaded page through a javascript: URL, so the page does the submitting. When a later page
 * load starts on a messageList or messageDetail path, finish() returns to the calling screen; for
 * LiuyanMyActivity, that screen's onResume then reloads its page.
 */
package com.jalbenia.guanxinbing.expert.liuyan.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshBase;
import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshWebView;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class LiuyanRevertActivity extends BaseActivity {
    /**
     * Reply page URL from the intent; if it is null or empty, nothing is ever loaded.
     */
    String liuyanMyUrl;
    String title;
    String action;

    @ViewInject(R.id.liuyan_revert)
    PullToRefreshWebView pullWeb;

    /**
     * The WebView inside pullWeb, set in initPullWeb and used by the commit button, resume and the
     * page callbacks.
     */
    WebView liuyanRevertWeb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.liuyan_revert_layout);
        ViewUtils.inject(this);
        setTitle("留言回复");

        liuyanMyUrl = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        action = getIntent().getStringExtra("action");

        // Back button first, then a right-side commit label whose click runs the page's script.
        initTitleBackView();

        initRightWordView(R.string.commit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls a function defined by the loaded page. It needs the JavaScript enabled in
                // initView, and it has an effect only once that page has loaded.
                liuyanRevertWeb.loadUrl("javascript:fnReplyComment()");
            }
        });

        // initPullWeb sets liuyanRevertWeb, which initView then configures.
        initPullWeb();
        initView();
    }


    private void initPullWeb() {
        liuyanRevertWeb = pullWeb.getRefreshableView();

        pullWeb.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                // TextUtils.isEmpty is true for both null and "", so a missing extra skips the
                // load.
                if(!TextUtils.isEmpty(liuyanMyUrl)) {
                    liuyanRevertWeb.loadUrl(liuyanMyUrl);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // The page loads on each resume, not once in onCreate, so it is fetched again whenever the
        // screen returns to the front.
        if(!TextUtils.isEmpty(liuyanMyUrl)) {
            liuyanRevertWeb.loadUrl(liuyanMyUrl);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (liuyanRevertWeb != null) {
            // The WebView is released before super.onDestroy; the null check covers the case where
            // initPullWeb was never reached.
            liuyanRevertWeb.destroy();
        }
        super.onDestroy();
    }

    private void initView() {
        WebSettings wvSetting = liuyanRevertWeb.getSettings();
        // JavaScript is required for the commit button's fnReplyComment call; no caching means
        // every load is fetched fresh.
        wvSetting.setJavaScriptEnabled(true);
        wvSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wvSetting.setAppCacheEnabled(false);
        liuyanRevertWeb.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); // 滚动条风格
        liuyanRevertWeb.setHorizontalScrollBarEnabled(false);
        wvSetting.setSupportZoom(true);
        wvSetting.setBuiltInZoomControls(true);
        wvSetting.setDefaultTextEncodingName("utf-8");// 设置字符编码
        liuyanRevertWeb.setHorizontalScrollbarOverlay(true);

        liuyanRevertWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.e("---111111111--loading--------------" + url);

                // Keeps every navigation, including the one after submitting, in this WebView, so
                // onPageStarted sees it.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Stops the pull animation and hides the loading layout shown at page start, for
                // every finished load.
                pullWeb.onRefreshComplete();

                LogUtils.e("---111111111--finish--------------url" + url);
                dismissLoadingLayout();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                LogUtils.e("---111111111--start--------------url" + url);
                // Checked in order. Example: once the reply is sent, a started URL containing
                // /doctor/messageDetail?comment_id=5 closes this screen. LiuyanMyActivity then
                // resumes and reloads its own page.
                if (url.contains("/doctor/messageList")) {
                    finish();
                } else if (url.contains("/doctor/messageDetail")) {
                    finish();
                } else if (url.contains("/html5/zhyl/index.php/toAppLogin")) {
                    // A login page shows the loading layout and passes its URL to BaseActivity's
                    // checkLoginStatus.
                    showLoadingLayout();
                    checkLoginStatus(LiuyanRevertActivity.this, url);
                } else {
                    showLoadingLayout();
                }

            }
        });
    }
}
