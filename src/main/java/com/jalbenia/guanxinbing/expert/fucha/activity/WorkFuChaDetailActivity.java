/*
 * Shows one follow-up check report to a doctor and lets them open a screen to write an
 * interpretation of it. The report_id and user_id come from the launching intent; on every resume
 * the screen clears its image list and interpretation rows and fetches the report again with a GET
 * request. On success the first parsed model is stored in huiZhenModel and drives three steps in
 * order: filling the text fields and interpretation rows, building the image gallery, and hiding
 * the bottom bar based on two flags. The submit button opens FuChaWritelActivity for a result, and
 * an OK result sends report_id back to this screen's caller and closes it.
 */
package com.jalbenia.guanxinbing.expert.fucha.activity;

import android.app.Activity;
import android.content.Intent;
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
import com.jalbenia.guanxinbing.expert.util.AnalysisJsonUtil;
import com.jalbenia.guanxinbing.expert.view.CommonDialog;
import com.jalbenia.guanxinbing.expert.view.CommonImgView;
import com.jalbenia.guanxinbing.expert.view.EcoGalleryLeft;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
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

/**
 * 复查报告详情----点击项单
 */
public class WorkFuChaDetailActivity extends BaseActivity {



	
	/**
	 * Holds one inflated row per interpretation plus separators, and initView only appends to it,
	 * so onResume empties it before each reload to avoid duplicate rows.
	 */
	@ViewInject(R.id.ll_other_jiedu)
	LinearLayout ll_other_jiedu;
	
	@ViewInject(R.id.tv_fucha_xiangmu)
	TextView tv_fucha_xiangmu;
	@ViewInject(R.id.tv_now_time)
	TextView tv_now_time;
	@ViewInject(R.id.tv_next_time)
	TextView tv_next_time;
	@ViewInject(R.id.tv_shuoming)
	TextView tv_shuoming;

	@ViewInject(R.id.tv_report_name)
	TextView tv_report_name;
	
	@ViewInject(R.id.tv_huanzhe_name)
	TextView tv_huanzhe_name;
	
	@ViewInject(R.id.tv_shouxu_time)
	TextView tv_shouxu_time;
	
	@ViewInject(R.id.gallery_images)
	EcoGalleryLeft gallery_images;
	
	@ViewInject(R.id.ll_other_jiedu_layout)
	RelativeLayout ll_other_jiedu_layout;
	@ViewInject(R.id.btn_submit)
	Button btn_submit;
	/**
	 * The same list instance backs ImagesAdapter and is passed to the full-screen viewer, so
	 * clearing it in onResume and refilling it in initImageGallery updates both.
	 */
	private ArrayList<String> imagesList=new ArrayList<String>();
	
	
	@ViewInject(R.id.ll_bottom)
	LinearLayout ll_bottom;
	
	BitmapUtils bitmapUtils=null;
	
	String report_id;
	String user_id;
	
	/**
	 * Set true in the request's onStart and false in either callback.
	 */
	boolean isLoading=false;
	//接口返回值数据结构
	HuiZhenJieDuModel huiZhenModel=null;
	
	
	
	CommonDialog commonDialog=null;
	
	/**
	 * Request code for FuChaWritelActivity, matched in onActivityResult.
	 */
	private  final static int REQUEST_JIEDU=10010;
	
	/**
	 * Replaced by each getFuChaDetail call, so onDestroy cancels only the latest request.
	 */
	HttpHandler httpHandler=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fucha_detail_layout);
		// Injection must follow setContentView because the annotated fields are looked up in the
		// inflated layout.
		ViewUtils.inject(this);
		getIntentInfo();
		
		initTitleBackView();
		initBitMapUtils();
		initDialog();
	}
	
	

	@Override
	protected void onDestroy() {
		// Cancelling the pending request stops its callbacks from touching this activity's views
		// after it is destroyed.
		httpHandler.cancel();
		super.onDestroy();
	}



	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, including a return from the writing screen without an OK
		// result; clearing and notifying first keeps the gallery from showing old images while the
		// request runs.
		imagesList.clear();
		if (gallery_images.getAdapter() instanceof BaseAdapter) {
			((BaseAdapter) gallery_images.getAdapter()).notifyDataSetChanged();
		}
		ll_other_jiedu.removeAllViews();
		getFuChaDetail();
	}

	public void initDialog(){
		commonDialog=new CommonDialog(this);
		commonDialog.setTitle("提示");
		commonDialog.setMessage("正在审核");
		
	}
	

	public void getIntentInfo() {
		try {
			Intent gintent = getIntent();
			// If an extra is missing the field stays null, and getFuChaDetail then sends an empty
			// value for it.
			report_id = gintent.getStringExtra("report_id");
			user_id = gintent.getStringExtra("user_id");
		} catch (Exception e) {

		}

	}

	

	

	
	
	public void initBitMapUtils(){
		bitmapUtils=new BitmapUtils(this);
		bitmapUtils.configMemoryCacheEnabled(true);
		bitmapUtils.configDiskCacheEnabled(true);
	}
	
	
	
	
	
	public void getFuChaDetail(){
		String url = "http://app.server.example:52106/public/index.php/api/report/check-info?report_id={0}&user_id={1}&doc_id={2}";
		try {
			// Fills {0} with report_id, {1} with user_id and {2} with the inherited uid, each
			// URL-encoded, with null becoming empty; e.g. report_id "12" and a null user_id give
			// report_id=12&user_id=&doc_id=….
			url = MessageFormat.format(url, report_id == null ? "" : URLEncoder
					.encode(report_id, "UTF-8"), user_id == null ? ""
					: URLEncoder.encode(user_id, "UTF-8"), uid == null ? ""
					: URLEncoder.encode(uid, "UTF-8"), "");
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
		HttpUtils http=new HttpUtils(20*1000);
		// A cache expiry of 0 makes each resume fetch fresh data instead of reusing a cached
		// response.
		http.configDefaultHttpCacheExpiry(0);
		LogUtils.d("查询复查报告详情："+url);
		// The version and session key are added after logging, so the log shows the URL without
		// them.
		url=CommonUtil.getInstance().addUrlVersionSessionKey(this, url);
		httpHandler=http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dismissLoadingLayout();
				isLoading=false;
				showNetOrSystemErrorLayout(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The retry button runs the whole request again, which shows the loading
						// layout once more.
						getFuChaDetail();
					}
				});
				
			}


			@Override
			public void onStart() {
				isLoading=true;
				showLoadingLayout();
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				
				isLoading=false;
				dismissLoadingLayout();
				dismissErrorLayout();
				// Only the first parsed model is used; a null or empty list shows the empty-state
				// layout and leaves huiZhenModel as it was.
				ArrayList<HuiZhenJieDuModel> templist=AnalysisJsonUtil.getInstance().getJieDuDetail(arg0.result);
				if(templist==null||templist.size()==0){
					showErrorLayout(R.drawable.icon_smile, "您还没有相应信息呦！", null);
					
				}else{
					huiZhenModel=templist.get(0);
					initView();
					initImageGallery();
					initBottomLayout();
				}
			}});
	}
	
	
	
	@OnClick(R.id.btn_submit)
	public void submitButton(View view){
		Intent intent=new Intent(this, FuChaWritelActivity.class);
		// huiZhenModel is set only after a successful load, so this relies on the button being
		// pressed after the report has loaded.
		intent.putExtra("report_id", huiZhenModel.report_id);
		startActivityForResult(intent, REQUEST_JIEDU);
	}
	
	public void initBottomLayout(){
		// Hides the bar when private_flag is "0", or when both private_flag and interpret_flag are
		// "1"; e.g. "1" and "0" keep it visible; nothing here makes it visible again once hidden.
		if("0".equals(huiZhenModel.private_flag)||("1".equals(huiZhenModel.private_flag)&&"1".equals(huiZhenModel.interpret_flag))){
			ll_bottom.setVisibility(View.GONE);
		}
	}
	
	public void initView(){
		tv_huanzhe_name.setText(huiZhenModel.patient_info.patient_name);
		
		tv_shouxu_time.setText(huiZhenModel.operation_time);
		tv_report_name.setText("第"+huiZhenModel.check_sort+"次复查报告-"+huiZhenModel.check_time);
		setTitle("第"+huiZhenModel.check_sort+"次复查报告-"+huiZhenModel.check_time);
		tv_fucha_xiangmu.setText(huiZhenModel.check_item);
		tv_now_time.setText(huiZhenModel.check_time);
		tv_next_time.setText(huiZhenModel.next_check_time);
		tv_shuoming.setText(huiZhenModel.check_content);
		
		// With no interpretations the whole section is hidden instead of showing an empty list.
		if(huiZhenModel.interpret_info==null||huiZhenModel.interpret_info.length==0){
			ll_other_jiedu_layout.setVisibility(View.GONE);
		}else{
			// Each pass appends an item and then a separator, so 3 interpretations give 6
			// children, and removing the last child leaves 5.
			for(int i=0;i<huiZhenModel.interpret_info.length;i++){
				
				LinearLayout huizhen_jiedu_insert_item=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.huizhen_jiedu_insert_item, null);
				
				TextView tv_jiedu_content=(TextView) huizhen_jiedu_insert_item.findViewById(R.id.tv_jiedu_content);
				TextView tv_jiedu_user=(TextView) huizhen_jiedu_insert_item.findViewById(R.id.tv_jiedu_user);
				
				LinearLayout split_layout=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.split_layout, null);
				
				tv_jiedu_content.setText(huiZhenModel.interpret_info[i].interpret_content);
				tv_jiedu_user.setText(huiZhenModel.interpret_info[i].doc_name+"（"+huiZhenModel.interpret_info[i].hos_name+"）");
				
				ll_other_jiedu.addView(huizhen_jiedu_insert_item);
				ll_other_jiedu.addView(split_layout);
				
			}
			// 去掉最后一条分隔线
			ll_other_jiedu.removeViewAt(ll_other_jiedu.getChildCount()-1);
			
		}
		
	}
	
	
	public void initImageGallery(){
		if(huiZhenModel.check_pics!=null){
			// split takes a regex, so the pipe is escaped; "a.jpg|b.jpg" yields two URLs, and a
			// null check_pics leaves the gallery without a new adapter or click listener.
			String split[]=huiZhenModel.check_pics.split("\\|");
			if(split!=null){
				for(int i=0;i<split.length;i++){
					imagesList.add(split[i]);
				}
			}
			ImagesAdapter adapter=new ImagesAdapter();
			gallery_images.setAdapter(adapter);
			gallery_images.setSpacing(10);
			adapter.notifyDataSetChanged();
			gallery_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					
					
					String itemAtPosition=(String) arg0.getItemAtPosition(arg2);
					Intent intent=new Intent(WorkFuChaDetailActivity.this, CommonImgView.class);
					intent.putStringArrayListExtra("imagesList", imagesList);
					// The clicked position goes to the viewer as a string under the key "postion",
					// together with the full URL list.
					intent.putExtra("postion", ""+arg2);
					startActivity(intent);
					
					
				}
			});
		}
	}
	/**
	 * Reads imagesList directly, so any change to the list needs notifyDataSetChanged to reach the
	 * gallery.
	 */
	private class ImagesAdapter extends BaseAdapter{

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
			
			ImageViewHolder holder=null;
			// Reuses a recycled row and its holder to avoid inflating the layout and looking up
			// the view again.
			if (convertView == null) {
				holder = new ImageViewHolder();
				convertView = LayoutInflater.from(WorkFuChaDetailActivity.this).inflate(
						R.layout.img_item_gallery, null);
				holder.img = (ImageView) convertView.findViewById(R.id.iv_item);
				convertView.setTag(holder);
			} else {
				holder = (ImageViewHolder) convertView.getTag();
			}
			// Loads the URL through the shared BitmapUtils, which keeps images in both memory and
			// disk caches.
			bitmapUtils.display(holder.img, imagesList.get(position));
			return convertView;
		}
		 
		
	}
	
	 static class ImageViewHolder {
			private ImageView img;
		}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for REQUEST_JIEDU is passed on; the returned report_id is the one from
		// this screen's intent, not from the model.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_JIEDU) {
				Intent intent=new Intent();
				intent.putExtra("report_id", report_id);
				setResult(Activity.RESULT_OK,intent);
				finish();
			} 
			
		}
	}

	
	
}
