/*
 * Loads and shows the details of a single follow-up check report, including its photos and any
 * interpretations other doctors have already written. onCreate reads report_id, user_id and
 * intoType from the intent, then getFuChaDetail sends a GET request. On a successful response,
 * getJieDuDetail parses the reply into huiZhenModel, and initView, initImageGallery and
 * initBottomLayout fill the screen from that model. The request handler is kept so onDestroy can
 * cancel it, and the submit button opens FuChaWritelActivity for this report.
 */
package com.jalbenia.guanxinbing.expert.fucha.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.huizhen.bean.HuiZhenJieDuModel;
import com.jalbenia.guanxinbing.expert.view.CommonDialog;
import com.jalbenia.guanxinbing.expert.view.CommonImgView;
import com.jalbenia.guanxinbing.expert.view.EcoGalleryLeft;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 复查详情
 * 
 */
public class FuChaDetailActivity extends BaseActivity {
	
	@ViewInject(R.id.gallery_images)
	EcoGalleryLeft gallery_images;
	
	@ViewInject(R.id.tv_fucha_xiangmu)
	TextView tv_fucha_xiangmu;
	@ViewInject(R.id.tv_now_time)
	TextView tv_now_time;
	@ViewInject(R.id.tv_next_time)
	TextView tv_next_time;
	@ViewInject(R.id.tv_huanzhe_name)
	TextView tv_huanzhe_name;
	@ViewInject(R.id.tv_shouxu_time)
	TextView tv_shouxu_time;
	@ViewInject(R.id.tv_report_name)
	TextView tv_report_name;
	@ViewInject(R.id.tv_shuoming)
	TextView tv_shuoming;		
	@ViewInject(R.id.ll_other_jiedu)
	LinearLayout ll_other_jiedu;	
	@ViewInject(R.id.btn_submit)
	Button btn_submit;		
	@ViewInject(R.id.ll_other_jiedu_layout)
	RelativeLayout ll_other_jiedu_layout;
	
	@ViewInject(R.id.ll_bottom)
	LinearLayout ll_bottom;
	
	@ViewInject(R.id.ll_daihuizhen)
	LinearLayout ll_daihuizhen;
	 
	
	String report_id;
	String user_id;
	
	private ArrayList<String> imagesList = new ArrayList<String>();
	BitmapUtils bitmapUtils = null;
	boolean isLoading = false;
	HuiZhenJieDuModel huiZhenModel = null;//詳情
	CommonDialog commonDialog = null;
	HttpHandler httpHandler = null;
	/** 为 true 时隐藏录入解读按钮 */
	private Boolean flag = false;
	/** 为 true 时已显示加载错误界面 */
	private boolean detailError = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fucha_detail_layout);
		ViewUtils.inject(this);
		getIntentInfo();
		initTitleBackView();
		initBitMapUtils();
		initDialog();
		// Clear both the image list and the interpretation container before the first load,
		// because initImageGallery and initView only ever add to them.
		imagesList.clear();
		ll_other_jiedu.removeAllViews();
		getFuChaDetail();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (httpHandler != null) {
			httpHandler.cancel();
		}
		super.onDestroy();
	}

	public void initDialog() {
		commonDialog = new CommonDialog(this);
		commonDialog.setTitle("提示");
		commonDialog.setMessage("正在审核");
	}

	public void getIntentInfo() {
		try {
			Intent intent = getIntent();
			report_id = intent.getStringExtra("report_id");
			user_id = intent.getStringExtra("user_id");
			flag = intent.getBooleanExtra("intoType", false);
		} catch (Exception e) {
		}
	}

	public void initBitMapUtils() {
		bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configMemoryCacheEnabled(true);
		bitmapUtils.configDiskCacheEnabled(true);
	}

	public void getFuChaDetail() {
		// The body parameters are form-encoded and appended to the query string after "&", so this
		// GET request carries user_id, report_id and the inherited doctor uid.
		String url = "http://app.example:52106/public/index.php/api/report/check-info";
		url = CommonUtil.getInstance().addUrlVersionSessionKey(this, url);// 版本号和SessionKey
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", user_id);
		params.addBodyParameter("report_id", report_id);
		params.addBodyParameter("doc_id", uid);
		try {
			url = url + "&" + EntityUtils.toString(params.getEntity());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Connection timeout is 20000 ms, and a cache expiry of 0 stops a cached GET reply being
		// reused, so every retry reaches the server.
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);
		httpHandler = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissLoadingLayout();
						isLoading = false;
						// The retry listener hides the error view, shows the loading view and
						// sends the same request again.
						showNetOrSystemErrorLayout(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dismissErrorLayout();
								showLoadingLayout();
								getFuChaDetail();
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
						// All of the body handling, including clearing isLoading and dismissing
						// the loading layout, runs only when checkLoginStatus returns true.
						if (checkLoginStatus(FuChaDetailActivity.this, responseInfo.result)) {
							isLoading = false;
							dismissLoadingLayout();
							ArrayList<HuiZhenJieDuModel> templist = getJieDuDetail(responseInfo.result);
							if (templist != null && templist.size() != 0) {										
								huiZhenModel = templist.get(0);
								initView();
								initImageGallery();
								initBottomLayout();
							}else if (!detailError) {									
								showErrorLayout(R.drawable.icon_smile,
										"还没有相应信息哦!", null);	  
							}
						}

					}

				});
	}

	/**
	 * 解析详情
	 * 
	 **/
	public ArrayList<HuiZhenJieDuModel> getJieDuDetail(String result) {
		ArrayList<HuiZhenJieDuModel> list = null;
		JSONObject jsons = null;
		String data = null;
		detailError = false;
		try {
			jsons = new JSONObject(result);
			String code = jsons.getString("code");
			// Only "0" (success) and "-1" count as non-errors, so any other code string turns on
			// the error layout below.
			detailError = !code.equals("0") && !code.equals("-1");
			if (detailError) {
				showErrorLayout(R.drawable.icon_error4, getString(R.string.common_loading_error), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissErrorLayout();
						showLoadingLayout();
						getFuChaDetail();
					}
				});
			}
			if (!code.equals("0")) {
				return list;
			}

			data = jsons.getJSONArray("data").toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (jsons != null && data != null) {
			Gson gson = new Gson();
			list = gson.fromJson(data,
					new TypeToken<ArrayList<HuiZhenJieDuModel>>() {
					}.getType());
		}

		return list;
	}

	/**
	 * 录入解读
	 * 
	 * @param view
	 */
	@OnClick(R.id.btn_submit)
	public void submitButton(View view) {
		Intent intent = new Intent(FuChaDetailActivity.this,
				FuChaWritelActivity.class);
		intent.putExtra("report_id", huiZhenModel.report_id);		
		startActivity(intent);
		
	}	

	public void initBottomLayout() {
		// The bottom layout is hidden when private_flag is "0", or when it is "1" and
		// interpret_flag is "1". In every other case it keeps its layout visibility.
		if("0".equals(huiZhenModel.private_flag)){
			ll_bottom.setVisibility(View.GONE);
		}
		if("1".equals(huiZhenModel.private_flag) 
				&& "1".equals(huiZhenModel.interpret_flag)){
			ll_bottom.setVisibility(View.GONE);
		}

	}
	@SuppressLint("ResourceAsColor")
	public void initView() {		
		tv_huanzhe_name.setText(huiZhenModel.patient_info.patient_name);
		tv_shouxu_time.setText(huiZhenModel.operation_time);		
		// Both the label and the title read, for example, "第3次复查报告-" followed by the check time
		// when check_sort is 3.
		tv_report_name.setText("第"+huiZhenModel.check_sort+"次复查报告-"+huiZhenModel.check_time);
		setTitle("第"+huiZhenModel.check_sort+"次复查报告-"+huiZhenModel.check_time);
		tv_fucha_xiangmu.setText(huiZhenModel.check_item);
		tv_now_time.setText(huiZhenModel.check_time);
		tv_next_time.setText(huiZhenModel.next_check_time);
		tv_shuoming.setText(huiZhenModel.check_content);
		
		if("1".equals(huiZhenModel.interpret_flag)){
			ll_daihuizhen.setVisibility(View.GONE);
		}
		
		if (huiZhenModel.interpret_info == null
				|| huiZhenModel.interpret_info.length == 0) {
			ll_other_jiedu_layout.setVisibility(View.GONE);
		} else {
			for (int i = 0; i < huiZhenModel.interpret_info.length; i++) {
				// Each interpretation adds an item view followed by a divider, so n entries give
				// 2n children before the trailing divider is removed.
				LinearLayout huizhen_jiedu_insert_item = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.huizhen_jiedu_insert_item, null);				
				TextView tv_jiedu_content = (TextView) huizhen_jiedu_insert_item.findViewById(R.id.tv_jiedu_content);
				TextView tv_jiedu_user = (TextView) huizhen_jiedu_insert_item.findViewById(R.id.tv_jiedu_user);				
				LinearLayout split_layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.split_layout, null);
				
				tv_jiedu_content.setText(huiZhenModel.interpret_info[i].interpret_content);
				tv_jiedu_user.setText(huiZhenModel.interpret_info[i].doc_name
						+ "（" + huiZhenModel.interpret_info[i].hos_name + "）");
				tv_jiedu_user.setTextColor(Color.parseColor("#A8A8A8"));
				ll_other_jiedu.addView(huizhen_jiedu_insert_item);				
				ll_other_jiedu.addView(split_layout);
				
			}
			//删除最后一个分割线
			ll_other_jiedu.removeViewAt(ll_other_jiedu.getChildCount()-1);
		}
		
		if (flag) {
			btn_submit.setVisibility(View.GONE);
		}

	}

	public void initImageGallery() {
		if(huiZhenModel.check_pics != null){
			// The pipe is escaped because split takes a regex. For example, "a.jpg|b.jpg" gives
			// two entries, and a value with no "|" gives a single entry.
			String[] split=huiZhenModel.check_pics.split("\\|");//按竖线把字符串分开
			if(split != null){
				for (int i = 0; i < split.length; i++) {
					imagesList.add(split[i]);
				} 
			}
			ImagesAdapter adapter = new ImagesAdapter();
			gallery_images.setAdapter(adapter);
			gallery_images.setSpacing(10);
			adapter.notifyDataSetChanged();
			gallery_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String itemAtPosition = (String) parent
							.getItemAtPosition(position);
	
					Intent intent = new Intent(FuChaDetailActivity.this,
							CommonImgView.class);
					// The viewer receives the full image list, plus the clicked position as a
					// string under the key "postion".
					intent.putStringArrayListExtra("imagesList", imagesList);
					intent.putExtra("postion", position + "");
					startActivity(intent);
				}
			});
		
		}
	}	

	/**
	 * Backs the gallery directly with imagesList, so getCount and getItem reflect whatever
	 * initImageGallery added.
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
			// Reuses recycled views through the holder stored in the view's tag, so findViewById
			// runs only when a row is first inflated.
			ImageViewHolder holder;
			if (convertView == null) {
				holder = new ImageViewHolder();
				convertView = LayoutInflater.from(FuChaDetailActivity.this)
						.inflate(R.layout.img_item_gallery, null);
				holder.img = (ImageView) convertView.findViewById(R.id.iv_item);

				convertView.setTag(holder);
			} else {
				holder = (ImageViewHolder) convertView.getTag();
			}
			// bitmapUtils loads the image from its URL string, using the memory and disk caches
			// enabled in initBitMapUtils.
			bitmapUtils.display(holder.img, imagesList.get(position));

			return convertView;
		}

	}

	static class ImageViewHolder {
		private ImageView img;
	}
	
	
}
