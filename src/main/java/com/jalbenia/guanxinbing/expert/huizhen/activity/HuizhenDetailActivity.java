/*
 * Shows one consultation order loaded from the server, and shapes the screen by the order's state
 * and by whether the logged-in user (uid) is the field doctor or the consulting doctor. onCreate
 * reads the intent extras, then getHuiZhenDetail sends a GET request. On success the first parsed
 * model goes into huiZhenModel, and initView, initRightButton, initImageGallery, initBottomLayout
 * and setType then run in that order. Most click handlers read huiZhenModel without a null check,
 * so they assume the detail has loaded. Review, start-consultation and edit actions post to the
 * server or open other screens, and coming back from the edit screen with RESULT_OK reloads the
 * detail.
 */
package com.jalbenia.guanxinbing.expert.huizhen.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.common.util.MlnxManager;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.activity.MainActivity;
import com.jalbenia.guanxinbing.expert.hudong.activity.ChatToDoctorDetailActivity;
import com.jalbenia.guanxinbing.expert.hudong.activity.HudongPatientCasesActivity;
import com.jalbenia.guanxinbing.expert.huizhen.bean.HuiZhenListModel;
import com.jalbenia.guanxinbing.expert.util.AnalysisJsonUtil;
import com.jalbenia.guanxinbing.expert.util.SystemUtils;
import com.jalbenia.guanxinbing.expert.view.CommonDialog;
import com.jalbenia.guanxinbing.expert.view.CommonImgView;
import com.jalbenia.guanxinbing.expert.view.EcoGalleryLeft;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class HuizhenDetailActivity extends BaseActivity {
	/**
	 * The view fields below are bound by ViewUtils.inject in onCreate, so they stay null until
	 * after setContentView and injection.
	 */
	@ViewInject(R.id.tv_right_word)
	TextView tv_right_word;
	@ViewInject(R.id.tv_yuyue_zhuangtai)
	TextView tv_yuyue_zhuangtai;
	@ViewInject(R.id.tv_dingdan)
	TextView tv_dingdan; // 订单号
	@ViewInject(R.id.tv_yiyuan)
	TextView tv_yiyuan; // 医院
	@ViewInject(R.id.tv_yisheng_doctor)
	TextView tv_yisheng_dcotor; // 主治医生
	@ViewInject(R.id.tv_yisheng_expert)
	TextView tv_yisheng_expert; // 主治专家

	@ViewInject(R.id.tv_huizhen_shijian)
	TextView tv_huizhen_shijian; // 会诊时间
	@ViewInject(R.id.tv_huanzhe_xingming)
	TextView tv_huanzhe_xingming; // 患者姓名
	@ViewInject(R.id.tv_xiadan_shijian)
	TextView tv_xiadan_shijian; // 下单时间
	@ViewInject(R.id.tv_xingbie)
	TextView tv_xingbie; // 性别
	@ViewInject(R.id.tv_chusheng)
	TextView tv_chusheng; // 出生
	@ViewInject(R.id.tv_diqu)
	TextView tv_diqu; // 地区
	@ViewInject(R.id.tv_miaoshu)
	TextView tv_miaoshu; // 描述
	@ViewInject(R.id.gallery_images)
	EcoGalleryLeft gallery_images;// EcoGallery
	@ViewInject(R.id.no_photo)
	TextView no_photo;// 没有图片
	@ViewInject(R.id.tv_yisheng_name)
	TextView tv_yisheng_name; // 主治医生名称
	@ViewInject(R.id.iv_yisheng)
	ImageView iv_yisheng; // 主治医生
	@ViewInject(R.id.tv_zhuanjia_name)
	TextView tv_zhuanjia_name; // 专家名称
	@ViewInject(R.id.tv_yisheng_yijian)
	TextView tv_yisheng_yijian; // 医生意见
	@ViewInject(R.id.iv_zhuanjia)
	ImageView iv_zhuanjia; // 专家
	@ViewInject(R.id.tv_zhuanjia_yijian)
	TextView tv_zhuanjia_yijian; // 专家意见
	@ViewInject(R.id.tv_beizhu)
	TextView tv_beizhu; // 备注
	@ViewInject(R.id.btn_cancel)
	Button btn_cancel; // 取消
	@ViewInject(R.id.btn_ok)
	Button btn_ok;// 确定
	@ViewInject(R.id.btn_huizhen)
	Button btn_huizhen; // 发起会诊
	@ViewInject(R.id.btn_write)
	Button btn_write; // 写意见
	@ViewInject(R.id.btn_write_huizhen)
	Button btn_write_huizhen;// 会诊，写意见

	@ViewInject(R.id.ll_daishenhe)
	LinearLayout ll_daishenhe;// 待审核
	@ViewInject(R.id.ll_daihuizhen)
	LinearLayout ll_daihuizhen;// 待会诊
	@ViewInject(R.id.ll_daiyijian)
	LinearLayout ll_daiyijian;// 待意见
	@ViewInject(R.id.ll_yisheng_yijian)
	LinearLayout ll_yisheng_yijian;// 医生意见布局
	@ViewInject(R.id.ll_zhuanjia_yijian)
	LinearLayout ll_zhuanjia_yijian;// 专家意见布局
	@ViewInject(R.id.ll_beizhu)
	LinearLayout ll_beizhu;// 备注
	@ViewInject(R.id.btn_xiugai)
	Button btnXiugai;// 修改
	@ViewInject(R.id.ll_dai_zhuanjia_shenhe)
	LinearLayout llDaiZhuanJiaShenHe;// 专家审核中修改
	@ViewInject(R.id.rl_case)
	RelativeLayout rl_case;//病例历史
	@ViewInject(R.id.rl_fucha_baogao)
	RelativeLayout rl_fucha_baogao;//复查报告
	@ViewInject(R.id.rl_suifang_jilu)
	RelativeLayout rl_suifang_jilu;//随访记录

	/**
	 * Handle of the detail GET request, kept so onDestroy can cancel a request that is still in
	 * flight.
	 */
	HttpHandler httpHandler = null;
	HttpHandler httpHandlerPost = null;
	/**
	 * Shared by doHuiZhen and actionShenHe. Each send overwrites it, so onDestroy cancels only the
	 * latest of those two requests.
	 */
	HttpHandler httpHandlerHuiZhen = null;
	/**
	 * Case picture URLs split out of case_pic. ImagesAdapter reads it, and the whole list goes to
	 * the image viewer so the user can page through it.
	 */
	private ArrayList<String> imagesList = new ArrayList<String>();
	/**
	 * Rebuilt as a one-element list on each conclusion-picture click, then handed to the image
	 * viewer.
	 */
	private ArrayList<String> imageList = new ArrayList<String>();
	BitmapUtils bitmapUtils = null;
	boolean isLoading = false;
	String order_id;
	String consult_doc_id;
	/**
	 * After a successful review, "1" finishes this screen and any other value returns to
	 * MainActivity. getIntentInfo may set it to null, which "1".equals treats as "not 1".
	 */
	String fromSettingCenter = "0";
	HuiZhenListModel huiZhenModel = null;
	private String intoType;// 上级页面类型，为 1 时不显示底部按钮

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huizhen_detail_layout);
		// Injection must come after setContentView, because it looks up views in the layout that
		// has just been set.
		ViewUtils.inject(this);
		getIntentInfo();
		setTitle("会诊详情");
		initTitleBackView();
		initBitMapUtils();
		// Starts the async load. All model-dependent UI is filled in its success callback, not
		// here.
		getHuiZhenDetail();
		
	}

	/**
	 * Needs huiZhenModel to be set. The "interact with doctor" label is shown for every state
	 * except "30" and opens a chat with the other party on the order. setType, which runs later,
	 * may hide it again.
	 */
	public void initRightButton() {
		
		// For state "30" the label keeps whatever visibility the layout gives it.
		if(!huiZhenModel.order_state.equals("30"))
		{
			tv_right_word.setText("与医生互动");
			tv_right_word.setVisibility(View.VISIBLE);
			// 当前用户为 field_doc_id 对应的医生且状态为 20 时，不显示互动按钮
			if (uid.equals(huiZhenModel.field_doc_id)
					&& "20".equals(huiZhenModel.order_state))
			{
				tv_right_word.setVisibility(View.GONE);
			}
	
			tv_right_word.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(HuizhenDetailActivity.this,
							ChatToDoctorDetailActivity.class);
					// The chat target is the opposite role. If uid equals field_doc_id, the chat
					// goes to consult_doc_id under consult_doc_name. Otherwise it goes to
					// field_doc_id under doc_name. chat_type is "2" in both cases.
					if (uid.equals(huiZhenModel.field_doc_id)) {
						intent.putExtra("doctorid", ""
								+ huiZhenModel.consult_doc_id);
						intent.putExtra("chat_type", "2");
						intent.putExtra("orderId", ""
								+ huiZhenModel.order_id);
						intent.putExtra("doctorname", ""
								+ huiZhenModel.consult_doc_name);
						startActivity(intent);
					} else {
						intent.putExtra("doctorid", ""
								+ huiZhenModel.field_doc_id);
						intent.putExtra("chat_type", "2");
						intent.putExtra("orderId", ""
								+ huiZhenModel.order_id);
						intent.putExtra("doctorname", ""
								+ huiZhenModel.doc_name);
						startActivity(intent);
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the pending requests before the activity is destroyed, so their callbacks do not
		// update this screen afterwards.
		if (httpHandler != null) {
			httpHandler.cancel();
		}
		if (httpHandlerPost != null) {
			httpHandlerPost.cancel();
		}
		if (httpHandlerHuiZhen != null) {
			httpHandlerHuiZhen.cancel();
		}
		super.onDestroy();
	}
	
	@OnClick(R.id.rl_case)
    public void caseClick(View v) {
		Intent intent = new Intent(this, HudongPatientCasesActivity.class);
		// The "" + value concatenation turns every value into a String. A null field becomes the
		// text "null", not a missing extra.
		intent.putExtra("user_id", ""+ huiZhenModel.user_id);
		intent.putExtra("patient_name", ""+ huiZhenModel.patient_name);
		intent.putExtra("patient_id", ""+ huiZhenModel.patient_id);
		startActivity(intent);

	}
	
	@OnClick(R.id.rl_fucha_baogao)
    public void fuChaBaoGaoClick(View view) {
		Intent intent = new Intent(this, HuiZhenFuChaBaoGaoActivity.class);
		intent.putExtra("user_id", ""+ huiZhenModel.user_id);
		intent.putExtra("patient_id", ""+ huiZhenModel.patient_id);
		intent.putExtra("doc_id", ""+ huiZhenModel.consult_doc_id);
		LogUtils.d( huiZhenModel.user_id+huiZhenModel.patient_id+huiZhenModel.consult_doc_id);
		startActivity(intent);
		
	}
	
	@OnClick(R.id.rl_suifang_jilu)
    public void suiFangClick(View view) {
		Intent intent = new Intent(this, HuiZhenSuiFangListActivity.class);
		// The patient name comes from patient_info here, while caseClick reads the top-level
		// patient_name field.
		intent.putExtra("patient_name", huiZhenModel.patient_info.patient_name);
		intent.putExtra("patient_id", ""+ huiZhenModel.patient_id);
		intent.putExtra("user_id", ""+ huiZhenModel.user_id);
		intent.putExtra("doc_id", ""+ huiZhenModel.consult_doc_id);
		startActivity(intent);
		
	}
	
	@OnClick(R.id.iv_erweima)
	private void onEcgClick(View view) {
		// This is the only click handler guarded by null checks, so a tap before the detail has
		// loaded does nothing.
		if (huiZhenModel != null && huiZhenModel.patient_info != null) {
			int otherPatientId = huiZhenModel.patient_info.otherPatientId;
			MlnxManager.openDoctorRealECG(this, otherPatientId);
		}
		
	}
	/** 获取传递进来的参数 */
	public void getIntentInfo() {
		// Missing extras come back as null. getHuiZhenDetail sends "" in place of a null id.
		try {
			Intent gintent = getIntent();
			consult_doc_id = gintent.getStringExtra("consult_doc_id");
			order_id = gintent.getStringExtra("order_id");
			fromSettingCenter = gintent.getStringExtra("fromSettingCenter");
			intoType = gintent.getStringExtra("into_type");
		} catch (Exception e) {
		}
	}

	public void initBitMapUtils() {
		// Memory and disk caching are both on. The one instance serves the case gallery and both
		// conclusion pictures.
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configMemoryCacheEnabled(true);
		bitmapUtils.configDiskCacheEnabled(true);
	}

	public void getHuiZhenDetail() {
		String url = "http://api.example:52106/public/index.php"
				+ "/api/consult/consult-info?consult_doc_id={0}&order_id={1}";
		try {
			// Both ids are URL-encoded as UTF-8 and put in for {0} and {1}, so characters such as
			// & or spaces cannot break the query string. A null id becomes "", giving for example
			// consult_doc_id=&order_id=12.
			url = MessageFormat.format(url, 
					consult_doc_id == null ? "" : URLEncoder.encode(consult_doc_id, "UTF-8"),
					order_id == null ? "" : URLEncoder.encode(order_id, "UTF-8"), 
					"");

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// 20000 ms timeout. A cache expiry of 0 makes each call, retries included, fetch fresh
		// data instead of a cached GET response.
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);
		// Adds the app version and session key to the query. This happens after formatting, so the
		// log line below strips them along with the query.
		url = CommonUtil.getInstance().addUrlVersionSessionKey(this, url);
		// 只记录地址部分，不把会话参数写入日志
		LogUtils.d("会诊详情url:"+url.split("\\?")[0]);
		httpHandler = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dismissLoadingLayout();
						isLoading = false;
						// The retry listener re-runs the whole request, which shows the loading
						// layout again through onStart.
						showNetOrSystemErrorLayout(new OnClickListener() {

							@Override
							public void onClick(View v) {
								getHuiZhenDetail();
							}
						});
					}

					@Override
					public void onStart() {
						isLoading = true;
						showLoadingLayout();
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// The body is parsed only when checkLoginStatus accepts it.
						if (checkLoginStatus(HuizhenDetailActivity.this,
								arg0.result)) {
							isLoading = false;
							dismissLoadingLayout();
							dismissErrorLayout();
							Log.i("sysout", arg0.result);
							ArrayList<HuiZhenListModel> templist = AnalysisJsonUtil
									.getInstance().getHuiZhenDetail(arg0.result);
							// Only the first parsed element is used. A null or empty list shows a
							// "no information yet" message instead of the detail.
							if(templist!=null&& templist.size()!=0){
								huiZhenModel = templist.get(0);
								// The order matters. initView fills the text fields, the next
								// three set up buttons and panels, and setType runs last so its
								// hiding wins over them.
								initView();
							    initRightButton();
								initImageGallery();
								initBottomLayout();
								setType();
							}else {
								showErrorLayout(R.drawable.icon_smile, "还没有相应信息哦！", null);
							}
						}
					}
				});
	}
	/**
	 * 会诊详情页面，当 intoType 为 1 时，不展示底部按钮和互动按钮。
	 */
	protected void setType() {
		// When intoType is "1", the three action panels and the interact label are hidden,
		// whatever the state logic chose before.
		if (intoType != null && "1".equals(intoType)) {
			ll_daishenhe.setVisibility(View.GONE);
			ll_daihuizhen.setVisibility(View.GONE);
			ll_daiyijian.setVisibility(View.GONE);
			tv_right_word.setVisibility(View.GONE);

		}
	}

	private void initBottomLayout() {
		// All three panels are reset first, because a reload from onActivityResult can run this
		// again for a new state. The branches below then turn on only what that state needs.
		ll_daishenhe.setVisibility(View.GONE);
		ll_daihuizhen.setVisibility(View.GONE);
		ll_daiyijian.setVisibility(View.GONE);// 待意见
		String orderState = huiZhenModel.order_state;
		Log.i("sysout", orderState);
		// In state "20", only the field doctor gets the patient-edit entry and the remark. Other
		// users see no action panel.
		if ("20".equals(orderState)) {
			// 当前用户为 field_doc_id 对应的医生时，可以编辑患者信息
			if (uid.equals(huiZhenModel.field_doc_id)) {
				llDaiZhuanJiaShenHe.setVisibility(View.VISIBLE);

				ll_beizhu.setVisibility(View.VISIBLE);
				tv_beizhu.setText(huiZhenModel.doc_remark);
			}
		} else if ("30".equals(orderState)) { // 待审核
			actionDaiShenHe();
		} else if ("40".equals(orderState)) {// 待会诊
			actionDaiHuiZhen();
		} else if ("50".equals(orderState)) {// 待意见
			actionDaiYiJian();
		} else if ("60".equals(orderState)) {// 医生意见
			actionDoctorYiJian();
		} else if ("70".equals(orderState)) {// 已确认
			actionQueRen();
		} else if ("90".equals(orderState)) {
			actionQueRen();
		} else if ("80".equals(orderState)) {
			actionQueRen();
		}

	}

	/**
	 * The remark is shown only to the consulting doctor. Cancel opens the reject dialog, which
	 * asks for a reason. OK approves at once for the consulting doctor; any other user must first
	 * enter a remark in the accept dialog.
	 */
	public void actionDaiShenHe() {
		ll_daishenhe.setVisibility(View.VISIBLE);
		if (uid.equals(huiZhenModel.consult_doc_id)) {
			ll_beizhu.setVisibility(View.VISIBLE);
			tv_beizhu.setText(huiZhenModel.doc_remark);// 显示备注
		}
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showCancelAlertDialog();
			}
		});
		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (uid.equals(huiZhenModel.consult_doc_id)) {
					// The empty remark "" is not null, so the request still sends doc_remark with
					// an empty value.
					actionShenHe("1", "", true);
					// Shows the doc_remark already loaded, right away, without waiting for the
					// request to finish.
					ll_beizhu.setVisibility(View.VISIBLE);
					tv_beizhu.setText(huiZhenModel.doc_remark);
				} else {
					showHuiZhenDialog();
				}
			}
		});
	}


	/**
	 * Request code 100 ties this screen to the reload in onActivityResult.
	 */
	@OnClick(R.id.ll_dai_zhuanjia_shenhe)
	public void llDaiZhuanJiaShenHe(View view) {
		Intent intent = new Intent(this,
		    HuizhenModifyPatientActivity.class);
		intent.putExtra("case_id", huiZhenModel.case_id);
		intent.putExtra("hos_name", huiZhenModel.hos_name);
		intent.putExtra("hos_id", huiZhenModel.field_hos_id);
		intent.putExtra("case_content", huiZhenModel.case_content);
		intent.putExtra("order_id", huiZhenModel.order_id);
		intent.putExtra("user_id", huiZhenModel.user_id);
		intent.putExtra("patient_id", "" + huiZhenModel.patient_id);
		// All order and case fields are passed, so the edit screen does not need to fetch them
		// itself.
		startActivityForResult(intent, 100);
	}

	public void doHuiZhen() {
		String url = "http://api.example:52106/public/index.php"
				+ "/api/consult/start-consult";
		HttpUtils http = new HttpUtils(20000);
		RequestParams params = new RequestParams("UTF-8");
		// Posts the order id, the consulting doctor id and user_type "2", plus the shared
		// parameters from addCommonBodyParameter. Only a failure is shown to the user, as a toast.
		params.addBodyParameter("order_id", "" + huiZhenModel.order_id);
		params.addBodyParameter("doc_id", "" + huiZhenModel.consult_doc_id);
		params.addBodyParameter("user_type", "" + 2);
		CommonUtil.getInstance().addCommonBodyParameter(this, params);
		httpHandlerHuiZhen = http.send(HttpRequest.HttpMethod.POST, url,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						toastShort("网络异常，请稍后重试");
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
					}
				});
	}

	/**
	 * ok becomes examine_flag ("1" to approve, "0" to reject). flag picks the field name for
	 * message: doc_remark when true, refuse_reason when false. A null message sends neither.
	 * Example: the reject dialog calls ("0", reason, false), so the reason goes out as
	 * refuse_reason.
	 */
	public void actionShenHe(String ok, String message, boolean flag) {
		String url = "http://api.example:52106/public/index.php"
				+ "/api/consult/consult-examine";
		HttpUtils http = new HttpUtils(20000);
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("order_id", "" + huiZhenModel.order_id);
		// The reviewer id sent is the current user's uid, not the consult_doc_id stored in the
		// model.
		params.addBodyParameter("consult_doc_id", "" + uid);
		params.addBodyParameter("examine_flag", ok);
		if (message != null) {
			if (flag) {
				params.addBodyParameter("doc_remark", message);
			} else {
				params.addBodyParameter("refuse_reason", message);
			}
		}
		CommonUtil.getInstance().addCommonBodyParameter(this, params);
		httpHandlerHuiZhen = http.send(HttpRequest.HttpMethod.POST, url,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dismissLoadingDialog();
					}

					@Override
					public void onStart() {
						showLoadingDialog("正在提交");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						dismissLoadingDialog();
						if (checkLoginStatus(HuizhenDetailActivity.this,
								arg0.result)) {
							// After a successful review, the user either leaves this screen or
							// goes back to MainActivity. CLEAR_TOP removes the activities above
							// it, and subTabNum selects tab 0.
							if ("1".equals(fromSettingCenter)) {
								finish();
							} else {
								Intent tointent = new Intent(
										HuizhenDetailActivity.this,
										MainActivity.class);
								tointent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								tointent.putExtra("subTabNum", 0);
								startActivity(tointent);

							}
						}
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void showCancelAlertDialog() {

		final CommonDialog dlg = new CommonDialog(HuizhenDetailActivity.this);
		Window window = dlg.getWindow();
		// A transparent background, so only the custom layout's own background shows.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setContentView(R.layout.huizhen_cancel_alert_layout);
		dlg.show();
		final EditText et_content = (EditText) window
				.findViewById(R.id.et_content);
		et_content.requestFocus();
		Button ok = (Button) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reason must be non-blank after trimming, but the untrimmed text is what gets
				// sent. The dialog closes before the request starts.
				if (et_content.getText() != null
						&& !TextUtils.isEmpty(et_content.getText().toString()
								.trim())) {
					dlg.cancel();
					actionShenHe("0", et_content.getText().toString(), false);
				} else {
					toastShort("请输入拒绝原因");
				}
			}
		});
		Button cancel = (Button) window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});

	}

	/**
	 * Reuses the reject dialog's layout, with the title changed to "agree" and a confirmation
	 * hint. A non-blank remark is required and is sent as doc_remark with examine_flag "1".
	 */
	private void showHuiZhenDialog() {
		final CommonDialog dlg = new CommonDialog(HuizhenDetailActivity.this);

		Window window = dlg.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setContentView(R.layout.huizhen_cancel_alert_layout);
		dlg.show();
		EditText et_content = (EditText) window.findViewById(R.id.et_content);
		et_content.setHint("您确定接受此次会诊预约？确定接受后不可取消。");
		Button ok = (Button) window.findViewById(R.id.btn_ok);
		((TextView) window.findViewById(R.id.title)).setText("同意");
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (et_content.getText() != null
						&& !TextUtils.isEmpty(et_content.getText().toString()
								.trim())) {
					actionShenHe("1", et_content.getText().toString(), true);
					dlg.cancel();
				} else {
					toastShort("请填写备注信息，提醒患者何时办理住院及相关手续…");
				}
			}
		});

		Button cancel = (Button) window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});

	}
	
	private void showHuiZhenSelectAlertDialog() {
		Intent intent = new Intent(HuizhenDetailActivity.this,
				HuizhenSelectActivity.class);
		// Passes the whole loaded model to the selection screen as one extra.
		intent.putExtra("huiZhenModel", huiZhenModel);
		startActivity(intent);
	}



	public void actionDaiHuiZhen() {
		// While the order waits for the consultation, only the remark is shown. No action buttons
		// are enabled.
		ll_beizhu.setVisibility(View.VISIBLE);
		tv_beizhu.setText(huiZhenModel.doc_remark);
	}

	public void actionDaiYiJian() {
		ll_daiyijian.setVisibility(View.VISIBLE);
		// Only the field doctor sees the expert's conclusion text, name and picture. Tapping the
		// picture opens it alone in the image viewer at position 0.
		if (uid.equals(huiZhenModel.field_doc_id)) {
			ll_zhuanjia_yijian.setVisibility(View.VISIBLE);
			tv_zhuanjia_yijian.setText(huiZhenModel.consult_conclusion);
			tv_zhuanjia_name.setText(huiZhenModel.consult_doc_name);
			bitmapUtils.display(iv_zhuanjia,
					huiZhenModel.consult_conclusion_pic);
			iv_zhuanjia.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HuizhenDetailActivity.this,
							CommonImgView.class);
					imageList = new ArrayList<String>();
					imageList.add(huiZhenModel.consult_conclusion_pic);
					intent.putStringArrayListExtra("imagesList", imageList);
					intent.putExtra("postion", "" + 0);
					startActivity(intent);
				}
			});
		}
		// Opens the opinion-writing screen for this order and consulting doctor.
		btn_write.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(HuizhenDetailActivity.this,
						HuiZhenWriteSuggActivity.class);
				intent.putExtra("consult_doc_id",
						"" + huiZhenModel.consult_doc_id);
				intent.putExtra("order_id", "" + huiZhenModel.order_id);
				startActivity(intent);
			}
		});

		btn_write_huizhen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The start-consultation POST is sent and the selection screen opens at once,
				// without waiting for the response.
				doHuiZhen();
				showHuiZhenSelectAlertDialog();

			}
		});
	}

	/**
	 * Shows the ll_daihuizhen panel. The expert's conclusion is visible only when uid is the
	 * consulting doctor.
	 */
	public void actionDoctorYiJian() {
		ll_daihuizhen.setVisibility(View.VISIBLE);
		if (uid.equals(huiZhenModel.consult_doc_id)) {
			ll_zhuanjia_yijian.setVisibility(View.VISIBLE);
			tv_zhuanjia_yijian.setText(huiZhenModel.consult_conclusion);
			tv_zhuanjia_name.setText(huiZhenModel.consult_doc_name);
			bitmapUtils.display(iv_zhuanjia,
					huiZhenModel.consult_conclusion_pic);
			iv_zhuanjia.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					imageList = new ArrayList<String>();
					Intent intent = new Intent(HuizhenDetailActivity.this,
							CommonImgView.class);
					imageList.add(huiZhenModel.consult_conclusion_pic);
					intent.putStringArrayListExtra("imagesList", imageList);
					intent.putExtra("postion", "" + 0);
					startActivity(intent);
				}
			});

		}

		btn_huizhen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showHuiZhenSelectAlertDialog();
			}
		});
	}

	/**
	 * Every viewer sees both conclusions, both authors, both pictures and the remark. Each picture
	 * opens on its own in the image viewer.
	 */
	public void actionQueRen() {
		ll_beizhu.setVisibility(View.VISIBLE);
		ll_yisheng_yijian.setVisibility(View.VISIBLE);
		ll_zhuanjia_yijian.setVisibility(View.VISIBLE);
		tv_zhuanjia_yijian.setText(huiZhenModel.consult_conclusion);
		tv_zhuanjia_name.setText(huiZhenModel.consult_doc_name);
		tv_yisheng_yijian.setText(huiZhenModel.field_conclusion);
		tv_yisheng_name.setText(huiZhenModel.doc_name);
		bitmapUtils.display(iv_yisheng, huiZhenModel.field_conclusion_pic);
		iv_yisheng.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imageList = new ArrayList<String>();
				Intent intent = new Intent(HuizhenDetailActivity.this,
						CommonImgView.class);
				imageList.add(huiZhenModel.field_conclusion_pic);
				intent.putStringArrayListExtra("imagesList", imageList);
				intent.putExtra("postion", "" + 0);
				startActivity(intent);
			}
		});
		bitmapUtils.display(iv_zhuanjia, huiZhenModel.consult_conclusion_pic);
		iv_zhuanjia.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				imageList = new ArrayList<String>();
				Intent intent = new Intent(HuizhenDetailActivity.this,
						CommonImgView.class);
				imageList.add(huiZhenModel.consult_conclusion_pic);
				intent.putStringArrayListExtra("imagesList", imageList);
				intent.putExtra("postion", "" + 0);
				startActivity(intent);
			}
		});
		tv_beizhu.setText(huiZhenModel.doc_remark);
	}
	
	public void initView() {
		tv_yuyue_zhuangtai.setText(huiZhenModel.order_state_name);
		tv_dingdan.setText(huiZhenModel.order_sn);
		tv_yiyuan.setText(huiZhenModel.hos_name);
		tv_yisheng_dcotor.setText(huiZhenModel.doc_name);
		tv_yisheng_expert.setText(huiZhenModel.consult_doc_name);
		
		// Stage "1", "2" or "3" adds morning, afternoon or evening to the date. Any other value
		// leaves the field with the layout's text.
		if(huiZhenModel.service_day_stage.equals("1")){
			tv_huizhen_shijian.setText(huiZhenModel.service_date +"  上午");
		}else if(huiZhenModel.service_day_stage.equals("2")){
			tv_huizhen_shijian.setText(huiZhenModel.service_date +"  下午");
		}else if(huiZhenModel.service_day_stage.equals("3")){
			tv_huizhen_shijian.setText(huiZhenModel.service_date +"  晚上"); 
		}
		
		tv_huanzhe_xingming.setText(huiZhenModel.patient_info.patient_name);

		// add_time must be a numeric string, because Long.parseLong throws NumberFormatException
		// otherwise.
		tv_xiadan_shijian.setText(SystemUtils.getInstance().conversionDate(Long.parseLong(huiZhenModel.add_time)));

		// "1" or "男" shows male. Any other value, null included, shows female.
		if ("1".equals(huiZhenModel.patient_info.patient_gender) || "男".equals(huiZhenModel.patient_info.patient_gender)) {
			tv_xingbie.setText("男");
		} else {
			tv_xingbie.setText("女");
		}
		tv_chusheng.setText(huiZhenModel.patient_info.patient_age);
		tv_diqu.setText(huiZhenModel.patient_info.area_name);
		tv_miaoshu.setText(huiZhenModel.case_content);
		tv_yuyue_zhuangtai.setText(huiZhenModel.order_state_name);
	}

	public void initImageGallery() {
		// A null or empty case_pic hides the gallery and shows the no-picture text instead.
		if (huiZhenModel.case_pic == null
				|| "".equals(huiZhenModel.case_pic)) {
			gallery_images.setVisibility(View.GONE);
			no_photo.setVisibility(View.VISIBLE);

		} else {
			gallery_images.setVisibility(View.VISIBLE);
			no_photo.setVisibility(View.GONE);
			// Split on the literal '|' character, so "a.jpg|b.jpg" gives two entries. The list is
			// cleared first so a reload does not add duplicates.
			String[] split = huiZhenModel.case_pic.split("\\|");
			if (split != null) {
				imagesList.clear();
				for (int i = 0; i < split.length; i++) {
					imagesList.add(split[i]);
				}
			}
			// A new adapter is built on each call. It reads imagesList directly, so it always
			// shows the list as it was just rebuilt.
			ImagesAdapter adapter = new ImagesAdapter();
			gallery_images.setAdapter(adapter);
			gallery_images.setSpacing(10);// 画廊间距
			adapter.notifyDataSetChanged();
			gallery_images
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							String str = (String) arg0
									.getItemAtPosition(arg2);
							Intent intent = new Intent(HuizhenDetailActivity.this,
									CommonImgView.class);
							intent.putStringArrayListExtra("imagesList", imagesList);
							// The viewer gets the full list plus the tapped index as a string
							// under the key "postion", so it opens on that picture.
							intent.putExtra("postion", "" + arg2);
							startActivity(intent);
						}
					});
		}
	}

	/**
	 * Backs the gallery straight from imagesList, and item ids are just the positions.
	 */
	private class ImagesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imagesList.size();
		}

		@Override
		public Object getItem(int position) {
			return imagesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			ImageViewHolder holder;
			// Inflates and caches a holder only when no recycled view is available. Reused views
			// take their ImageView from the tag, so findViewById does not run again.
			if (convertView == null) {
				holder = new ImageViewHolder();
				convertView = LayoutInflater.from(
						HuizhenDetailActivity.this).inflate(
						R.layout.img_item_gallery, null);
				holder.img = (ImageView) convertView
						.findViewById(R.id.iv_item);
				convertView.setTag(holder);
			} else {
				holder = (ImageViewHolder) convertView.getTag();
			}
			// bitmapUtils loads each picture by URL with its caches, so scrolling back does not
			// download it again.
			bitmapUtils.display(holder.img, imagesList.get(position));
			return convertView;
		}

	}

	/**
	 * Holds the item's ImageView in the view's tag, so a recycled row can be filled without
	 * looking the view up again.
	 */
	static class ImageViewHolder {
		private ImageView img;
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the edit screen (request 100) coming back with RESULT_OK triggers a reload.
		// initBottomLayout's reset then shows the panels for the state that was fetched.
		if(resultCode==RESULT_OK){
			if(100==requestCode)
			{
				getHuiZhenDetail();
			}
		}
	}
}
