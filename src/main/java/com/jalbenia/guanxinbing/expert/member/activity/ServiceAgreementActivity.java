/*
 * Shows the expert service agreement by loading a fixed web page into a WebView with JavaScript
 * enabled.
 */
package com.jalbenia.guanxinbing.expert.member.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.util.SystemUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 服务协议-加载网页
 */
public class ServiceAgreementActivity extends BaseActivity {
	@ViewInject(R.id.web_view)
	private WebView webView;

	String url = "http://app.hospital-service.example:52106/html5/zhyl/index.php/circle/protocolExpert";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_layout);
		ViewUtils.inject(this);
		initTitleBackView();
		setTitle("服务协议");


		webView.getSettings().setJavaScriptEnabled(true);
		// With no network, an error view is shown whose retry reloads the page; the load below
		// still runs in both cases.
		if(!SystemUtils.isNetworkConnected(this)){

			showNetOrSystemErrorLayout(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					webView.loadUrl(url);
				}
			});
		}

		webView.loadUrl(url);

	}

}
