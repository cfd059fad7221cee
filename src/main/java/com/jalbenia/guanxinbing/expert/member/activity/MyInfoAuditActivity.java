/*
 * Loads the doctor's profile data that is waiting for audit and shows it in a read-only form.
 * onCreate injects the annotated views, sets the title and back behaviour in init, then calls
 * getAuditInfo. getAuditInfo sends a GET request and parses the reply with AnalysisJsonUtil into a
 * MyInfoAuditResponse. On code "0" it fills the text fields, loads the avatar and card picture,
 * and adds one thumbnail per certificate URL to photo_view_layout. A network failure shows a retry
 * layout that runs getAuditInfo again; uid, httpUtils and bitmapUtils come from BaseActivity.
 */
package com.jalbenia.guanxinbing.expert.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.activity.ShowBigPic;
import com.jalbenia.guanxinbing.expert.member.bean.MyInfoAuditBean;
import com.jalbenia.guanxinbing.expert.member.bean.MyInfoAuditResponse;
import com.jalbenia.guanxinbing.expert.util.AnalysisJsonUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;

import org.apache.http.util.EntityUtils;

public class MyInfoAuditActivity extends BaseActivity {
	
	@ViewInject(R.id.iv_myavator)
	private ImageView iv_myavator;
	
	@ViewInject(R.id.tv_myUsername)
	private TextView tv_myUsername;
	@ViewInject(R.id.tv_myname)
	private TextView tv_myname;
	@ViewInject(R.id.tv_department)
	private TextView tv_department;
	
	@ViewInject(R.id.tv_job_title)
	private TextView tv_job_title;
	@ViewInject(R.id.tv_hos_name)
	private TextView tv_hos_name;
	@ViewInject(R.id.iv_card_pic)
	private ImageView iv_card_pic;
	@ViewInject(R.id.tv_myBirthday)
	private TextView tv_myBirthday;
	
	@ViewInject(R.id.tv_gender)
	private TextView tv_gender;
	
	@ViewInject(R.id.tv_dept_phone)
	private TextView tv_dept_phone;
	
	@ViewInject(R.id.tv_good_at)
	private TextView tv_good_at;
	
	@ViewInject(R.id.tv_background)
	private TextView tv_background;
	
	@ViewInject(R.id.tv_academic)
	private TextView tv_academic;
	
	@ViewInject(R.id.tv_mobile)
	private TextView tv_mobile;
	
	@ViewInject(R.id.tv_bank_account)
	private TextView tv_bank_account;
	
	@ViewInject(R.id.tv_bank)
	private TextView tv_bank;
	
	@ViewInject(R.id.llPhotoView)
	LinearLayout photo_view_layout;
	
	private MyInfoAuditBean myInfoAuditBean;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myinfo);
		ViewUtils.inject(this);
		init();
		getAuditInfo();
	}
	
	/**
	 * 初始化views
	 */
	public void init() {
		setTitle(R.string.my_info_audit);
		// Back starts MyInfoActivity and then finishes this screen, so it leads to a new
		// MyInfoActivity instead of just popping the stack.
		initTitleBackView(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyInfoAuditActivity.this,MyInfoActivity.class);
				startActivity(intent);
				MyInfoAuditActivity.this.finish();
			}
		});
	}
	
	public void getAuditInfo(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", uid);
		String url = CommonUtil.getInstance().addUrlVersionSessionKey(this,
				"http://api.example:52106/public/index.php/api/doctor/modify-doc-info");
		// The body parameters are turned into a URL-encoded string and joined with '&' onto the
		// URL from addUrlVersionSessionKey, because the request goes out as GET. If serialising
		// throws IOException, the URL is sent without user_id.
		try {
			String param = EntityUtils.toString(params.getEntity());
			url = url+"&"+param;
		} catch(IOException e){
			e.printStackTrace();
		}
		LogUtils.e("查询审核中的个人信息："+url);
		httpUtils.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
			@Override
			public void onStart(){
				super.onStart();
				showLoadingLayout();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// When checkLoginStatus rejects the result, the callback stops here, so nothing
				// below, including dismissing the loading layout, runs.
				if (!checkLoginStatus(MyInfoAuditActivity.this, responseInfo.result))
					return;
				dismissLoadingLayout();
				String result = responseInfo.result;
				if(result != null){
					myInfoAuditBean = new MyInfoAuditBean();
					final MyInfoAuditResponse myInfoAuditResponse = AnalysisJsonUtil.getInstance().parseAuditInfoResponse(result);
					// The field is replaced with the parsed bean and may become null. The
					// single-certificate click listener reads certificate_pic from this field when
					// it is tapped.
					myInfoAuditBean = myInfoAuditResponse.myInfoAuditBean;
					// Only code "0" fills the form; any other code shows the server's message as a
					// toast.
					if(myInfoAuditResponse.code.equals("0")){
						if (myInfoAuditBean != null) {
							tv_myUsername.setText(myInfoAuditResponse.myInfoAuditBean.user_name);
							LogUtils.d("用户名"+myInfoAuditResponse.myInfoAuditBean.user_name);
							
							//真实姓名
							tv_myname.setText(myInfoAuditResponse.myInfoAuditBean.true_name);
							//科室
							tv_department.setText(myInfoAuditResponse.myInfoAuditBean.department);
							//职称
							tv_job_title.setText(myInfoAuditResponse.myInfoAuditBean.job_title);
							//医院
							tv_hos_name.setText(myInfoAuditResponse.myInfoAuditBean.hos_name);
							//头像
							bitmapUtils.display(iv_myavator,myInfoAuditResponse.myInfoAuditBean.avatar);
							LogUtils.e("myInfoAuditResponse.myInfoAuditBean.avatar+"+myInfoAuditResponse.myInfoAuditBean.avatar);
							//证件照
							bitmapUtils.display(iv_card_pic,myInfoAuditResponse.myInfoAuditBean.card_pic);
							// Tapping the card picture opens the activity.ShowBigPic screen with
							// the card picture URL in the "imageUrl" extra.
							iv_card_pic.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									//查看大图
									Intent intent = new Intent(MyInfoAuditActivity.this,ShowBigPic.class);
									intent.putExtra("imageUrl", myInfoAuditResponse.myInfoAuditBean.card_pic);
									startActivity(intent);
								}
							});
							
							//生日
							tv_myBirthday.setText(myInfoAuditResponse.myInfoAuditBean.birthday);
							//性别
							tv_gender.setText(myInfoAuditResponse.myInfoAuditBean.gender);
							//科室电话
							tv_dept_phone.setText(myInfoAuditResponse.myInfoAuditBean.dept_phone);
							//擅长
							tv_good_at.setText(myInfoAuditResponse.myInfoAuditBean.good_at);
							//个人简历
							tv_background.setText(myInfoAuditResponse.myInfoAuditBean.background);
							//文化程度
							tv_academic.setText(myInfoAuditResponse.myInfoAuditBean.academic);
							//手机号码
							tv_mobile.setText(myInfoAuditResponse.myInfoAuditBean.mobile_no);
							//银行卡号
							tv_bank_account.setText(myInfoAuditResponse.myInfoAuditBean.bank_account);
							//银行
							tv_bank.setText(myInfoAuditResponse.myInfoAuditBean.bank_name);
							
							// certificate_pic is either one URL or several URLs joined by '|'.
							// Null or empty adds no thumbnails.
							if(myInfoAuditBean.certificate_pic != null && !"".equals(myInfoAuditBean.certificate_pic)) {
								if (myInfoAuditBean.certificate_pic.contains("|")) {
									// split takes a regex, so the pipe is escaped. For example
									// "a.jpg||b.jpg|" yields ["a.jpg", "", "b.jpg"], because
									// trailing empty strings are dropped, and the check below
									// skips the empty middle entry, giving two thumbnails.
									String[] images = myInfoAuditBean.certificate_pic.split("\\|");
									LogUtils.d("images"+images.length);
									for(int i = 0; i < images.length; i++) {
										if(images[i] != null && !"".equals(images[i])) {
											final ImageView iv_temp = new ImageView(MyInfoAuditActivity.this);
											iv_temp.setId((int)System.currentTimeMillis());
											// 155 by 155 is in pixels, because
											// LinearLayout.LayoutParams takes raw sizes.
											LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(155,155);
											iv_temp.setLayoutParams(layoutParams);
											iv_temp.setScaleType(ImageView.ScaleType.FIT_XY);
											iv_temp.setPadding(5,5,5,5);
											LogUtils.d("images"+images[i]);
											// The URL is copied into a final local so each click
											// listener captures the URL of its own iteration.
											final String s = images[i];
											bitmapUtils.display(iv_temp, images[i]);
											iv_temp.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													// Certificate thumbnails open
													// hudong.activity.ShowBigPic, a different class from
													// the one used for the card picture.
													Intent tobigpic = new Intent(MyInfoAuditActivity.this, com.jalbenia.guanxinbing.expert.hudong.activity.ShowBigPic.class);
													tobigpic.putExtra("imageUrl", s);
													startActivity(tobigpic);
												}
											});
											
											photo_view_layout.addView(iv_temp);
										}
									}
								} else {
									// A single URL with no '|' gets the same thumbnail setup as
									// one element of the split case.
									final ImageView iv_temp = new ImageView(MyInfoAuditActivity.this);
									iv_temp.setId((int)System.currentTimeMillis());
									LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(155,155);
									iv_temp.setLayoutParams(layoutParams);
									iv_temp.setScaleType(ImageView.ScaleType.FIT_XY);
									iv_temp.setPadding(5,5,5,5);
									bitmapUtils.display(iv_temp, myInfoAuditBean.certificate_pic);
									iv_temp.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent tobigpic = new Intent(MyInfoAuditActivity.this, com.jalbenia.guanxinbing.expert.hudong.activity.ShowBigPic.class);
											tobigpic.putExtra("imageUrl", myInfoAuditBean.certificate_pic);
											startActivity(tobigpic);
										}
									});
									photo_view_layout.addView(iv_temp);
								}
							}
						}
					} else {
						toastShort(myInfoAuditResponse.message);
					}
				} else {
					// A null response body shows the placeholder error layout instead of the form.
					showErrorLayout(R.drawable.icon_smile, "还没有相应信息哦!", null);
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
					dismissLoadingLayout();
					// The retry click hides the error layout and repeats the whole request,
					// including the loading layout.
					showNetOrSystemErrorLayout(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismissErrorLayout();
							getAuditInfo();
						}
					});
			}
		});
	}
}
