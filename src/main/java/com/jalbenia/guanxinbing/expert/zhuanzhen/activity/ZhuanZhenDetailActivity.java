/*
 * Shows the detail of one referral order and lets the doctor act on it according to the order's
 * state. The doc_id and order_id from the launching intent drive a GET request that runs on every
 * onResume. A successful response stores the first parsed model in zhuanZhenModel, then fills the
 * text fields, builds the picture gallery from case_pic and picks the bottom action panel from
 * order_state. Accept and reject both go through actionShenHe, which posts examine_flag "1" or
 * "0". The click handlers read zhuanZhenModel, which stays null until the first successful load.
 */
package com.jalbenia.guanxinbing.expert.zhuanzhen.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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
import com.jalbenia.guanxinbing.expert.hudong.activity.HudongPatientCasesActivity;
import com.jalbenia.guanxinbing.expert.huizhen.activity.HuiZhenFuChaBaoGaoActivity;
import com.jalbenia.guanxinbing.expert.huizhen.activity.HuiZhenSuiFangListActivity;
import com.jalbenia.guanxinbing.expert.util.AnalysisJsonUtil;
import com.jalbenia.guanxinbing.expert.util.SystemUtils;
import com.jalbenia.guanxinbing.expert.view.CommonDialog;
import com.jalbenia.guanxinbing.expert.view.CommonImgView;
import com.jalbenia.guanxinbing.expert.view.EcoGalleryLeft;
import com.jalbenia.guanxinbing.expert.zhuanzhen.bean.ZhuanZhenListModel;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseActivity for the loading layout, error layout, loading dialog, toast and
 * login-check helpers that give feedback on both requests.
 */
public class ZhuanZhenDetailActivity extends BaseActivity {

	@ViewInject(R.id.tv_huizhen_shijian)
	TextView tv_huizhen_shijian;// 会诊时间

	@ViewInject(R.id.tv_huanzhe_xingming)
	TextView tv_huanzhe_xingming;// 患者姓名

	@ViewInject(R.id.tv_xiadan_shijian)
	TextView tv_xiadan_shijian;// 下单时间

	@ViewInject(R.id.tv_xingbie)
	TextView tv_xingbie;// 性别

	@ViewInject(R.id.tv_yisheng)
	TextView tv_yisheng;// 医生

	@ViewInject(R.id.tv_yiyuan)
	TextView tv_yiyuan;// 医院

	@ViewInject(R.id.tv_yuyue_zhuangtai)
	TextView tv_yuyue_zhuangtai;// 状态
	
	@ViewInject(R.id.tv_chusheng)
	TextView tv_chusheng;// 年龄
	
	@ViewInject(R.id.tv_diqu)
	TextView tv_diqu;// 地区
	
	@ViewInject(R.id.tv_miaoshu)
	TextView tv_miaoshu;// 描述
	
	@ViewInject(R.id.tv_zhuanjia_yijian) TextView tv_zhuanjia_yijian;
	@ViewInject(R.id.iv_zhuanjia) ImageView iv_zhuanjia;
	@ViewInject(R.id.tv_zhuanjia_name) TextView tv_zhuanjia_name;


	@ViewInject(R.id.tv_dingdan)
	TextView tv_dingdan;// 订单号码

	@ViewInject(R.id.tv_shoushu)
	TextView tv_shoushu;// 是否手术

	@ViewInject(R.id.gallery_images)
	EcoGalleryLeft gallery_images;
	
	@ViewInject(R.id.no_photo) TextView no_photo;
	

	@ViewInject(R.id.ll_zhuanjia_yijian) LinearLayout ll_zhuanjia_yijian;
	@ViewInject(R.id.ll_daihuizhen) LinearLayout ll_daihuizhen;
	
    @ViewInject(R.id.btn_huizhen) Button btn_huizhen;
	
	@ViewInject(R.id.ll_daishenhe)
	LinearLayout ll_daishenhe;

	@ViewInject(R.id.btn_cancel)
	Button btn_cancel;

	@ViewInject(R.id.btn_ok)
	Button btn_ok;
	
	@ViewInject(R.id.ll_daiyijian) LinearLayout ll_daiyijian;
	
	@ViewInject(R.id.rl_case)
	RelativeLayout rl_case;
	
	@ViewInject(R.id.rl_suifang_jilu)
	RelativeLayout rl_suifang_jilu;
	
	@ViewInject(R.id.rl_fucha_baogao)
	RelativeLayout rl_fucha_baogao;

	/**
	 * Filled from the intent in getIntentInfo; both are URL-encoded into the detail query, and a
	 * null becomes an empty value.
	 */
	String doc_id;
	String order_id;
	/**
	 * Rebuilt on each tap of the conclusion image, so it only ever holds that single picture for
	 * CommonImgView.
	 */
	private ArrayList<String> imgList = new ArrayList<String>();

	BitmapUtils bitmapUtils = null;

	/**
	 * Set true in onStart and cleared on failure, or on success only when checkLoginStatus passes.
	 */
	boolean isLoading = false;
	
	/**
	 * The "0" default only survives if reading the intent throws; otherwise getStringExtra may
	 * leave it null. Only "1" makes a successful submission finish this screen instead of opening
	 * MainActivity.
	 */
	String fromSettingCenter ="0";
	
	ZhuanZhenListModel zhuanZhenModel = null;

	/**
	 * Backing data for ImagesAdapter, which reads it live; the whole list is handed to
	 * CommonImgView so it can page through every case picture.
	 */
	private ArrayList<String> imagesList = new ArrayList<String>();
	
	/** 进入类型 */
	String intoType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setContentView must come before ViewUtils.inject so the annotated views exist.
		// getIntentInfo runs here so the ids are set before onResume starts the first request.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuanzhen_detail_layout);
		ViewUtils.inject(this);
		getIntentInfo();
		initBitMapUtils();
		this.setTitle("转诊详情");
		this.initTitleBackView();
	}
	
	/**
	 * Holds only the detail request; onDestroy cancels it so its callbacks do not update views of
	 * a finished activity.
	 */
	HttpHandler httpHandler = null;
	@Override
	protected void onDestroy() {
		if (httpHandler != null) {
			httpHandler.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Clears the shared list and refreshes the adapter before refetching, because
		// initImageGallery appends to it; without this each resume would duplicate the pictures.
		imagesList.clear();
		if (gallery_images.getAdapter() instanceof BaseAdapter) {
			((BaseAdapter) gallery_images.getAdapter()).notifyDataSetChanged();
		}
		getZhuanZhenDetail();
		super.onResume();
	}

	public void getIntentInfo() {
		// Any exception is swallowed, leaving the fields at their previous values.
		try {
			Intent gintent = getIntent();
			doc_id = gintent.getStringExtra("doc_id");
			order_id = gintent.getStringExtra("order_id");
			fromSettingCenter = gintent.getStringExtra("fromSettingCenter");
			intoType  = gintent.getStringExtra("into_type");
		} catch (Exception ex) {
		}
	}
	@OnClick(R.id.rl_case)
	 public void caseClick(View v) {
		
		Intent intent = new Intent(ZhuanZhenDetailActivity.this,HudongPatientCasesActivity.class);
		// Concatenating with "" turns the model's ids into strings; a null field would become the
		// text "null".
		intent.putExtra("user_id", ""+zhuanZhenModel.user_id);
		intent.putExtra("patient_id", ""+zhuanZhenModel.patient_id);
		intent.putExtra("patient_name", ""+zhuanZhenModel.patient_name);
		startActivity(intent);
	 }
	 
	@OnClick(R.id.rl_fucha_baogao)
	 public void fuChaBaoGaoClick(View view){// 复查报告
		
		Intent intent = new Intent(ZhuanZhenDetailActivity.this,HuiZhenFuChaBaoGaoActivity.class);
		 intent.putExtra("user_id", ""+zhuanZhenModel.user_id);
		 intent.putExtra("patient_id", ""+zhuanZhenModel.patient_id);
		 intent.putExtra("doc_id", ""+zhuanZhenModel.doc_id);
		startActivity(intent);
	}
	
	@OnClick(R.id.rl_suifang_jilu)
	public void suiFangClick(View view) {// 随访记录
		
		Intent intent = new Intent(ZhuanZhenDetailActivity.this, HuiZhenSuiFangListActivity.class);
		intent.putExtra("patient_name", zhuanZhenModel.patient_info.patient_name);
		intent.putExtra("patient_id", ""+zhuanZhenModel.patient_id);
		intent.putExtra("user_id", ""+zhuanZhenModel.user_id);
		intent.putExtra("doc_id", ""+zhuanZhenModel.doc_id);
		startActivity(intent);
	
	}

	
	/**
	 * Does nothing until the model and its patient_info are loaded; otherwise opens the real-time
	 * ECG view for otherPatientId.
	 */
	@OnClick(R.id.btn_ecg)
	private void onEcgClick(View view){
		if(zhuanZhenModel != null ){
			if(zhuanZhenModel.patient_info != null){
				int otherPatientId =	zhuanZhenModel.patient_info.otherPatientId;
				MlnxManager.openDoctorRealECG(ZhuanZhenDetailActivity.this, otherPatientId);
				
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// 初始化bitmapUtils
	public void initBitMapUtils() {
		// Memory and disk caching let the gallery and conclusion image reuse bitmaps across
		// scrolling and resumes.
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configMemoryCacheEnabled(true);
		bitmapUtils.configDiskCacheEnabled(true);
	}

	public void getZhuanZhenDetail() {

		String url = "http://app.example:52106/public/index.php/api/transfer/transfer-info?doc_id={0}&order_id={1}";
		try {

			// Placeholders {0} and {1} receive the encoded ids; MessageFormat ignores the extra
			// third argument. For example, doc_id "12" and a null order_id give
			// doc_id=12&order_id=.
			url = MessageFormat.format(url, doc_id == null ? "" : URLEncoder.encode(doc_id, "UTF-8"), order_id == null ? "" : URLEncoder.encode(order_id, "UTF-8"), "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 20000 ms timeout; a cache expiry of 0 stops a cached GET response being reused, so each
		// resume sees the current order state.
		HttpUtils http = new HttpUtils(20000); 
		http.configDefaultHttpCacheExpiry(0L);
		// Adds the shared version and session parameters before sending.
		url = CommonUtil.getInstance().addUrlVersionSessionKey(this, url);

		// 只记录路径，不记录带会话密钥的查询参数
		LogUtils.d("url" + url.split("\\?")[0]);

		httpHandler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				dismissLoadingLayout();
				isLoading = false;
				// The error layout's retry simply reissues the same request.
				showNetOrSystemErrorLayout(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getZhuanZhenDetail();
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
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// When the login check fails, nothing else runs here, so the loading layout is not
				// dismissed.
				if (checkLoginStatus(ZhuanZhenDetailActivity.this, responseInfo.result)) {

					isLoading = false;
					dismissLoadingLayout();
					dismissErrorLayout(); // 取消加载进度圈和错误提示
					ArrayList<ZhuanZhenListModel> templist = AnalysisJsonUtil.getInstance().getZhuanZhenDetail(responseInfo.result);

					if (templist == null || templist.size() == 0) {
						showErrorLayout(R.drawable.icon_smile, "还没有相应信息哦！", null);
					} else {

						// Only the first parsed element is used; the list exists because the
						// shared parser returns one.
						zhuanZhenModel = templist.get(0);
						initView(); // 初始化页面
						
						initImageGallery();

						// initBottomLayout must run before setType: it can reveal a panel, and
						// setType must come last so it can hide that panel again.
						initBottomLayout();
						
						setType();
					}

				}
			}
		});
	}

   protected void setType() {
	   
	   // Only into_type "1" hides the review and opinion panels; the conclusion section that
	   // actionDaiQueRen may show is left as is.
	   if (intoType != null && "1".equals(intoType)) {

		ll_daishenhe.setVisibility(View.GONE);
		ll_daihuizhen.setVisibility(View.GONE);

	}
}

	/**
	 * Both panels are hidden first, so a refresh after the state changes leaves no stale panel.
	 * Prefixing with "" compares the state as text whatever its type. For example, 30 shows
	 * accept/reject, 50 shows the opinion button, 60, 70 or 80 show the expert conclusion, and 40
	 * or any other value shows nothing.
	 */
	private void initBottomLayout() {
		ll_daishenhe.setVisibility(View.GONE);
		ll_daihuizhen.setVisibility(View.GONE);
		String orderState = "" + zhuanZhenModel.order_state;
		if ("30".equals(orderState)) {
			actionDaiShenHe();
		} else if ("40".equals(orderState)) {
			// 状态40不显示底部操作
		} else if ("50".equals(orderState)) {
			actionZhuanZhenYiJian();
		} else if ("60".equals(orderState) || "70".equals(orderState)  || "80".equals(orderState)) {
			actionDaiQueRen();
		}

	}

	/**
	 * Shows the expert's conclusion text, picture and name. operation_flag "1" reads as surgery
	 * needed; any other value, including null, reads as no surgery.
	 */
	private void actionDaiQueRen() {
			ll_zhuanjia_yijian.setVisibility(View.VISIBLE);
			tv_zhuanjia_yijian.setText(zhuanZhenModel.transfer_conclusion);
			bitmapUtils.display(iv_zhuanjia, zhuanZhenModel.transfer_conclusion_pic);
			iv_zhuanjia.setOnClickListener (new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ZhuanZhenDetailActivity.this, CommonImgView.class);
					// Builds a one-item list so the viewer opens the conclusion picture at
					// position "0".
					imgList = new ArrayList<String>();
					imgList.add(zhuanZhenModel.transfer_conclusion_pic);
					intent.putStringArrayListExtra("imagesList", imgList);
					intent.putExtra("postion", "0");
					startActivity(intent);
				}
			});
			
			tv_zhuanjia_name.setText(zhuanZhenModel.doc_name);
			
			if("1".equals(zhuanZhenModel.operation_flag)){
				tv_shoushu.setText("需要手术");
			}else{
				tv_shoushu.setText("无需手术");
			}
		}

	/**
	 * Reveals the opinion panel; the button passes the order id and both prices to
	 * ZhuanZhenWriteSuggActivity.
	 */
	public void actionZhuanZhenYiJian() {
		ll_daihuizhen.setVisibility(View.VISIBLE);
		
		btn_huizhen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(ZhuanZhenDetailActivity.this,ZhuanZhenWriteSuggActivity.class);
				intent.putExtra("order_id", ""+zhuanZhenModel.order_id);
				intent.putExtra("order_price", zhuanZhenModel.order_price);
				intent.putExtra("operation_price", zhuanZhenModel.operation_price);
				startActivity(intent);
			}
		});
	}

	/**
	 * Wires the review panel: cancel collects a refusal reason, ok asks for confirmation and then
	 * submits acceptance with an empty reason.
	 */
	public void actionDaiShenHe() {

		ll_daishenhe.setVisibility(View.VISIBLE);

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCancelAlertDialog();
			}
		});

		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					dialogShowRemind("提示", "您确定接受此次转诊预约？确定接收后不可取消",
							"取消","确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									actionShenHe("1","");
									dialog.dismiss();
								}
					});
			}
		});

	}

	/**
	 * The custom layout is set on the dialog window after show(), and the reason field and buttons
	 * are looked up from that window.
	 */
	private void showCancelAlertDialog() {
		final CommonDialog dlg = new CommonDialog(this);
		dlg.show();
		Window window = dlg.getWindow();

		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		window.setContentView(R.layout.huizhen_cancel_alert_layout);

		final EditText et_content = (EditText) window.findViewById(R.id.et_content);
		et_content.requestFocus();

		// 确认按钮：填写拒绝原因后提交拒绝
		Button ok = (Button) window.findViewById(R.id.btn_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Empty or whitespace-only input keeps the dialog open with a toast; otherwise the
				// untrimmed text is sent as the refusal reason.
				if ((et_content.getText() == null || TextUtils.isEmpty(et_content.getText().toString().trim()))) {
					toastShort("请输入拒绝原因");
				} else {
					dlg.cancel();
					actionShenHe("0",et_content.getText().toString());
				}
			}
		});

		Button cancel = (Button) window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
			}
		});

	}

    private void showOkAlertDialog() {}
	/**
	 * Posts the review result: ok is "1" to accept or "0" to refuse, and reason is empty on
	 * accept. A response code of "0" counts as success; unparsable JSON leaves code as "" and
	 * shows the failure toast.
	 */
	public void actionShenHe(String ok,String reason) {
		
		String url ="http://app.example:52106/public/index.php/api/transfer/transfer-examine";

		HttpUtils http = new HttpUtils(20000);
		RequestParams params = new RequestParams("UTF-8");

		params.addBodyParameter("order_id", zhuanZhenModel.order_id + "");
		params.addBodyParameter("doc_id", zhuanZhenModel.doc_id + "");
		params.addBodyParameter("examine_flag", ok );
		params.addBodyParameter("refuse_reason", reason );
		
		// Adds the shared body parameters used by the app's other POST requests.
		CommonUtil.getInstance().addCommonBodyParameter(this, params);

		LogUtils.d("zhuanzhenurl" + url);

		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				toastShort("提交失败" + message);
				dismissLoadingDialog();
			}

			@Override
			public void onStart() {
				showLoadingDialog("正在提交");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The loading dialog is closed before the login check, so it goes away even when
				// that check fails.
				dismissLoadingDialog();
				if (checkLoginStatus(ZhuanZhenDetailActivity.this, responseInfo.result)) {
					String code = "";
					try {
						code = new JSONObject(responseInfo.result).getString("code");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (!"0".equals(code)) {
						toastShort("提交失败");
					} else if("1".equals(fromSettingCenter)){
						finish();
					}else{
						Intent tointent = new Intent(ZhuanZhenDetailActivity.this, MainActivity.class);
						// CLEAR_TOP returns to an existing MainActivity and removes the screens
						// above it; subTabNum 1 selects its tab.
						tointent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						tointent.putExtra("subTabNum", 1);
						startActivity(tointent);
					}
				}
				
			}
		});
	}

	public void initView() {

		tv_yuyue_zhuangtai.setText(zhuanZhenModel.order_state_name);
		tv_dingdan.setText(zhuanZhenModel.order_sn);
		tv_yiyuan.setText(zhuanZhenModel.hos_name);
		tv_yisheng.setText(zhuanZhenModel.doc_name);
		
		// Stage "1" and "2" map to morning and afternoon; every other value falls through to
		// evening.
		if (zhuanZhenModel.service_day_stage.equals("1")) {
			tv_huizhen_shijian.setText(zhuanZhenModel.service_date + "  上午");
		} else if (zhuanZhenModel.service_day_stage.equals("2")) {
			tv_huizhen_shijian.setText(zhuanZhenModel.service_date + "  下午");
		} else {
			tv_huizhen_shijian.setText(zhuanZhenModel.service_date + "  晚上");
		}
		tv_huanzhe_xingming.setText(zhuanZhenModel.patient_info.patient_name);
		// add_time must be a numeric string; it is parsed as a long before conversionDate formats
		// it.
		tv_xiadan_shijian.setText(SystemUtils.getInstance().conversionDate(Long.parseLong(zhuanZhenModel.add_time)));
		// Gender may arrive as code "1" or as the word itself; anything else, including null,
		// shows female.
		if ("1".equals(zhuanZhenModel.patient_info.patient_gender) || "男".equals(zhuanZhenModel.patient_info.patient_gender)) {
			tv_xingbie.setText("男");
		} else {
			tv_xingbie.setText("女");
		}
		tv_chusheng.setText(zhuanZhenModel.patient_info.patient_age);
		tv_diqu.setText(zhuanZhenModel.patient_info.area_name);
		tv_miaoshu.setText(zhuanZhenModel.case_content);

	}

	public void initImageGallery() {
         // case_pic is a "|"-separated list; the pipe is escaped because split takes a regex. For
         // example, "a.jpg|b.jpg|" yields two entries, since split drops trailing empty strings.
         if(zhuanZhenModel.case_pic != null && ! "".equals(zhuanZhenModel.case_pic)){
        	  String[] split = zhuanZhenModel.case_pic.split("\\|");
        	  if (split != null) {
        		  for (int i = 0; i < split.length; i++) {
        			  imagesList.add(split[i]);
        		  }
        	  }
        	  ImagesAdapter adapter = new ImagesAdapter();
        	  // A new adapter is set on each load, and it reads imagesList directly.
        	  gallery_images.setAdapter(adapter);
        	  gallery_images.setSpacing(10);
        	  adapter.notifyDataSetChanged();
        	  gallery_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        		  @Override
        		  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        			  String itemAtPosition = (String) parent.getItemAtPosition(position);
        			  Intent intent = new Intent(ZhuanZhenDetailActivity.this, CommonImgView.class);
        			  intent.putStringArrayListExtra("imagesList", imagesList);
        			  // The tapped index is passed as a string under the key "postion", which
        			  // CommonImgView reads.
        			  intent.putExtra("postion", "" + position);
        			  startActivity(intent);
        		  }
        	  });
         }else{
        	 // With no pictures the gallery is hidden and the placeholder text is shown.
        	 gallery_images.setVisibility(View.GONE);
        	 no_photo.setVisibility(View.VISIBLE);
         }
	}

	/**
	 * Caches the row's ImageView in the view's tag so recycled rows skip findViewById.
	 */
	static class ImageViewHolder {
		private ImageView img;
	}

	/**
	 * Reads the activity's imagesList on every call, so clearing it and calling
	 * notifyDataSetChanged empties the gallery.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageViewHolder holder;
			if (convertView == null) {
				holder = new ImageViewHolder();
				// Inflated without a parent; the row's layout params come from the gallery.
				convertView = LayoutInflater.from(ZhuanZhenDetailActivity.this).inflate(R.layout.img_item_gallery, null);
				holder.img = (ImageView) convertView.findViewById(R.id.iv_item);
				convertView.setTag(holder);
			} else {
				holder = (ImageViewHolder) convertView.getTag();
			}

			// BitmapUtils loads each URL asynchronously into the recycled ImageView, using the
			// caches configured in initBitMapUtils.
			bitmapUtils.display(holder.img, imagesList.get(position));

			return convertView;
		}

	}
}
