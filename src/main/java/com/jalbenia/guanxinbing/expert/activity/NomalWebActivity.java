/*
 * Hosts a pull-to-refresh WebView that loads either the message-board page (action "liuyan") or
 * the "url" intent extra, after CommonUtil adds its version and session parameters. onCreate reads
 * the extras and the screen height, sets the title, and wires the refresh gesture and WebView
 * settings. onResume shows the loading overlay and reloads the page on every resume. The
 * WebViewClient hides the overlay when a page finishes and turns certain URLs into native screens
 * or a login check.
 */
package com.jalbenia.guanxinbing.expert.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshBase;
import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshWebView;
import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.liuyan.activity.LiuyanMyActivity;
import com.jalbenia.guanxinbing.expert.liuyan.activity.LiuyanRevertActivity;
import com.jalbenia.guanxinbing.expert.util.SystemUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;

/**
 * 常用的web加载界面。可以通过Intent传递action来指定自己的功能，然后再添加相应的功能。
 */
public class NomalWebActivity extends BaseActivity {
    @ViewInject(R.id.wv_common)
    PullToRefreshWebView pullWeb;

    WebView wv_common;
    String title;

    /**
     * "liuyan" selects the message-board URL template in onResume; any other value loads the "url"
     * extra.
     */
    String action;//作用
    String liuyangUrl;
    String id;
    String flag,content;
    /**
     * Screen height in pixels, passed as the third argument of the message-board URL template.
     */
    private int height;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commonl_web_layout);
        ViewUtils.inject(this);//使@ViewInject等注解生效

        liuyangUrl = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        action = getIntent().getStringExtra("action");
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        height = dm.heightPixels;
        // An empty or missing title falls back to "留言".
        if(TextUtils.isEmpty(title)){
            setTitle("留言");
        }else{
            setTitle(title);
        }
        initTitleBackView();



        // Must run before initView, which reads wv_common and only gets it from pullWeb here.
        initPullWeb();
        initView();
        if(!"liuyan".equals(action)){

            initTitleBackView();
        }
    }

    private void initPullWeb() {
        wv_common = pullWeb.getRefreshableView();
        pullWeb.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                // A pull reloads the current page; the indicator is cleared in onPageFinished.
                wv_common.reload();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        showLoadingLayout();
        // The URL is rebuilt from the template on every resume. {0} is the URL-encoded uid, or
        // empty when uid is null; {1} is "no"; {2} is height. MessageFormat formats the int with
        // the locale's grouping, so a height of 1920 becomes "1,920" in an English locale.
        if("liuyan".equals(action)){
            liuyangUrl = SystemUtils.getInstance().LIUYAN_URL;
            try {
                liuyangUrl = MessageFormat.format(liuyangUrl,
                        uid == null ? "" : URLEncoder.encode(uid, "UTF-8"),"no", height);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            liuyangUrl = CommonUtil.getInstance().addUrlVersionSessionKey(this, liuyangUrl);
            wv_common.loadUrl(liuyangUrl);
        }else{
            liuyangUrl = CommonUtil.getInstance().addUrlVersionSessionKey(this, liuyangUrl);
            wv_common.loadUrl(liuyangUrl);
        }
        // Exposes an object named "demo" to page scripts; its fnGetNoReplyCount accepts a count
        // and does nothing with it. It is registered again on each resume.
        wv_common.addJavascriptInterface(new Object(){
            public void fnGetNoReplyCount(int count) {
            }
        }, "demo");
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed after the base cleanup, and only if initPullWeb obtained it.
        super.onDestroy();
        if (wv_common != null) {
            wv_common.destroy();
        }
    }

    /**
     * 控件的初始化
     */
    private void initView() {

        // JavaScript is on and both caches are off, so each load and reload fetches from the
        // network.
        WebSettings webSettings = wv_common.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 缓存控制
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        wv_common.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);// 滚动条风格，滚动条覆盖在网页上
        wv_common.setHorizontalScrollBarEnabled(false);// 水平不显示
        // 设置可以支持缩放
        webSettings.setSupportZoom(true);
        // 设置出现缩放工具
        webSettings.setBuiltInZoomControls(true);
        // 设置默认编码
        webSettings.setDefaultTextEncodingName("utf-8");
        wv_common.setHorizontalScrollbarOverlay(true);// 拉到横滚动条,滚动条盖在网页上



        wv_common.setWebViewClient(new WebViewClient() {

            // 多页面在同一个WebView中打开，就是不新建activity或者调用系统浏览器打开
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.e("-----loading--------------");
                return false;
            }

            // 页面加载完成
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pullWeb.onRefreshComplete();
                dismissLoadingLayout();
            }

            // 页面开始时，判断网络有没有连接上
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtils.e("-----start--------------"+url);
                isNetworkWeb();
                // Renames the title for the suggestion page; this is independent of the routing
                // checks below.
                if (url.contains("report/tosuggest")) {
                    setTitle("填写解读意见");
                }
                //留言，跳转到我的留言
                if (url.contains("/doctor/messageDetail")) {
                    Intent intent= new Intent(NomalWebActivity.this,LiuyanMyActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                } else {
                    //留言回复，跳转原生留言回复界面
                    if(url.contains("/doctor/toMessageReply")){
                        Intent intent= new Intent(NomalWebActivity.this,LiuyanRevertActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }else if(url.contains("/html5/zhyl/index.php/toAppLogin")){
                        showLoadingLayout();
                        checkLoginStatus(NomalWebActivity.this,url);
                    }
                    super.onPageStarted(view, url, favicon);
                }
            }

        });

    }



    /**
     * 判断当前的网络状态,设置相应的web页面
     *
     */
    private boolean isNetworkWeb() {
        // Returns true when connected. When offline it shows the error layout, whose click hides
        // the layout and reloads the page, and returns false.
        boolean res = true;
        if (!SystemUtils.isNetworkConnected(NomalWebActivity.this)) {
            showNetOrSystemErrorLayout(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissErrorLayout();
                            wv_common.reload();
                        }
                    }
            );
            res = false;
        }
        return res;
    }
}
