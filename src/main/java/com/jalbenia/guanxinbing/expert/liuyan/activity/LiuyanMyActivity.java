/*
 * Shows a web page, passed as the "url" extra, in a pull-to-refresh WebView and sends some page
 * navigations to native screens. onCreate reads the extras, takes the WebView out of
 * PullToRefreshWebView and configures it. onResume loads the URL each time the screen comes to the
 * front, and a pull-down reloads it. The WebViewClient keeps links inside the WebView and, when a
 * page finishes, ends the pull animation and hides the loading layout. At page start it opens
 * LiuyanRevertActivity for reply pages, passes login pages to checkLoginStatus, and otherwise
 * shows the loading layout.
 */
package com.jalbenia.guanxinbing.expert.liuyan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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

public class LiuyanMyActivity extends BaseActivity {
    /**
     * URL from the intent's "url" extra; it is loaded on every resume and every pull-down.
     */
    String liuyanMyUrl;
    String title;
    String action;
    String content;
    String flag;
    String id;

    @ViewInject(R.id.liuyan_my_web)
    PullToRefreshWebView pullWeb;

    /**
     * The WebView inside pullWeb, set in initPullWeb; every load and setting goes through it.
     */
    WebView liuyanMyWeb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.liuyan_my_layout);
        ViewUtils.inject(this);
        setTitle("我的留言");
        initTitleBackView();

        liuyanMyUrl = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        action = getIntent().getStringExtra("action");

        // initPullWeb must run first, because initView reads the liuyanMyWeb it sets.
        initPullWeb();
        initView();
    }

    private void initPullWeb() {
        liuyanMyWeb = pullWeb.getRefreshableView();

        pullWeb.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                liuyanMyWeb.loadUrl(liuyanMyUrl);
            }
        });
    }

    @Override
    protected void onResume() {
        // Because the page loads on every resume, returning from LiuyanRevertActivity reloads it,
        // so a reply just sent shows up.
        if ("liuyan".equals(action)) {
            liuyanMyWeb.loadUrl(liuyanMyUrl);
        } else {
            liuyanMyWeb.loadUrl(liuyanMyUrl);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy; the null check covers the case where
        // initPullWeb was never reached.
        if (liuyanMyWeb != null) {
            liuyanMyWeb.destroy();
        }
        super.onDestroy();
    }

    private void initView() {
        WebSettings wvSetting = liuyanMyWeb.getSettings();
        // JavaScript is on and caching is off, so each load and pull-down fetches the page fresh.
        wvSetting.setJavaScriptEnabled(true);
        wvSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wvSetting.setAppCacheEnabled(false);
        liuyanMyWeb.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); // 滚动条风格
        liuyanMyWeb.setHorizontalScrollBarEnabled(false);
        wvSetting.setSupportZoom(true);
        wvSetting.setBuiltInZoomControls(true);
        wvSetting.setDefaultTextEncodingName("utf-8");// 设置字符编码
        liuyanMyWeb.setHorizontalScrollbarOverlay(true);

        liuyanMyWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.e("---111111111--loading--------------" + url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Runs at the end of every page load, including pull-down reloads, and undoes the
                // loading layout shown in onPageStarted.
                pullWeb.onRefreshComplete();

                dismissLoadingLayout();
                LogUtils.e("---111111111--finish--------------url" + url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtils.e("--11111111---start--------------" + url);
                // Checked in order against the starting URL. Example: a URL containing
                // /doctor/toMessageReply starts LiuyanRevertActivity with that URL, and this
                // screen shows no loading layout for it.
                if (url.contains("/doctor/toMessageReply")) {
                    Intent i = new Intent(LiuyanMyActivity.this, LiuyanRevertActivity.class);
                    i.putExtra("url", url);
                    startActivity(i);
                } else if (url.contains("/html5/zhyl/index.php/toAppLogin")) {
                    // A login page shows the loading layout and hands its URL to BaseActivity's
                    // checkLoginStatus.
                    showLoadingLayout();
                    checkLoginStatus(LiuyanMyActivity.this, url);
                } else {
                    showLoadingLayout();
                }
            }
        });
    }
}
