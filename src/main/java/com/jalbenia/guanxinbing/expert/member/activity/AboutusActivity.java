/*
 * Shows the about-us screen: after the layout is inflated and the annotated views are injected,
 * one text view gets the installed app's version name and another gets a fixed introduction.
 */
package com.jalbenia.guanxinbing.expert.member.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 关于我们
 *
 */
public class AboutusActivity extends BaseActivity{
	
	@ViewInject(R.id.tv_about_us)
	TextView tv_about_us;
	@ViewInject(R.id.tv_ver_app)
	TextView tv_ver_app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		// Must follow setContentView, because the annotated text views are looked up in the
		// inflated layout.
		ViewUtils.inject(this);
		setTitle(R.string.about_us);
		initTitleBackView();
		try {
			PackageManager packageManager = getPackageManager();
			// Flag 0 asks only for basic package data; versionName 2.1, for example, is shown as
			// "Android2.1版".
			PackageInfo packageInfo = packageManager.getPackageInfo(
                this.getPackageName(), 0);
			String version = packageInfo.versionName;
			tv_ver_app.setText("Android" + version + "版");
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, the version label keeps whatever text the layout gave it.
			e.printStackTrace();
		}
		
		// Joining the fromHtml result to a String drops any span styling; the leading spaces act
		// as a first-line indent.
		tv_about_us.setText("        "+Html.fromHtml("好心舒冠心病管家（以下简称好心舒）是全国首家基于冠心病慢病发展周期管理的“一站式”医疗服务平台，我们为医生提供专业便捷的全新行医体验。目前提供患者互动、医生互动、会诊、转诊、健康档案等服务项目。"));		
	}
}
