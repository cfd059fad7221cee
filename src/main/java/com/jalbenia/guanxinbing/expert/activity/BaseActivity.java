/*
 * Base screen that every activity here can extend. onCreate builds the shared helpers: an uncached
 * HttpUtils, a JsonUtils, a disk- and memory-caching BitmapUtils and the CacheManager. It then
 * copies the cached login model into the public user fields that subclasses read. The remaining
 * methods drive views found by fixed ids in the subclass layout (title bar, loading layout, error
 * layout), so a subclass must call setContentView with a layout holding those ids before using
 * them. checkLoginStatus reads a server reply and, when the session has expired, toLogin clears
 * the stored login, restarts StartActivity and broadcasts ACTION_USER_LOGOUT.
 */
package com.jalbenia.guanxinbing.expert.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbenia.android.common.cache.CacheManager;
import com.jalbenia.android.common.views.pulltorefresh.ILoadingLayout;
import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshListView;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.bean.BaseConfig;
import com.jalbenia.guanxinbing.expert.bean.BaseResponse;
import com.jalbenia.guanxinbing.expert.bean.HttpUrlString;
import com.jalbenia.guanxinbing.expert.member.bean.LoginModel;
import com.jalbenia.guanxinbing.expert.util.JsonUtils;
import com.jalbenia.guanxinbing.expert.util.RegistratJpushUtil;
import com.jalbenia.guanxinbing.expert.util.SystemUtils;
import com.jalbenia.guanxinbing.expert.view.CommonDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基类
 * 
 */
public class BaseActivity extends Activity implements BaseConfig, HttpUrlString
{


	/**
	 * Filled in onCreate only when still null, so a subclass may assign its own inflater before
	 * calling super.onCreate.
	 */
	public LayoutInflater mInflater;

	/**
	 * 缓存框架配置
	 */
	public CacheManager cacheManager;

	/**
	 * http工具
	 */
	public HttpUtils httpUtils;

	/**
	 * 图片加载配置
	 */
	public BitmapUtils bitmapUtils;

	/**
	 * json解析类
	 */
	public JsonUtils jsonUtils;

	/**
	 * 缓存中读取的保存用户的相关信息
	 */
	public LoginModel loginModel;

	/**
	 * 用户id
	 */
	public String uid;

	/**
	 * 用户名
	 */
	public String uname;

	/**
	 * 令牌
	 */
	public String sessionKey;

	/**
	 * 头像
	 */
	public String avatar;

	/**
	 * 名片
	 */
	public String card_pic;
	/** Where the camera writes the picture a screen asked for; kept when the screen is recreated meanwhile. */
	protected Uri imageUri;

	/**
	 * Derives the user fields in two steps: uid is read first from the cache key "uid", then
	 * replaced by loginModel.user_id when a "login_model" entry exists. Example: a cache with
	 * "uid" but no "login_model" leaves uid set and uname, sessionKey, avatar and card_pic null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Restores the camera target written by onSaveInstanceState, so a photo result delivered
		// after the activity was recreated still finds its file.
		if (savedInstanceState != null)
		{
			imageUri = savedInstanceState.getParcelable("imageUri");
		}
		if (mInflater == null)
		{
			mInflater = getLayoutInflater();
		}

		httpUtils = new HttpUtils(TIMEOUT);
		httpUtils.configDefaultHttpCacheExpiry(0); // 不缓存
		jsonUtils = new JsonUtils();
		bitmapUtils = new BitmapUtils(this);
		// 开启硬盘缓存
		bitmapUtils.configDiskCacheEnabled(true);
		// 开启内存缓存
		bitmapUtils.configMemoryCacheEnabled(true);
		// init runs on every activity creation and must precede instance(), because the instance
		// is read right after it.
		CacheManager.init(this);
		cacheManager = CacheManager.instance();
		// These keys are shared with toLogin, which removes "login_model" on logout; after that,
		// the next screen created gets a null loginModel.
		loginModel = (LoginModel) cacheManager.getObject("login_model");
		uid = (String) cacheManager.getObject("uid");
		if (loginModel != null)
		{
			uid = loginModel.user_id;
			uname = loginModel.user_name;
			sessionKey = loginModel.session_key;
			avatar = loginModel.avatar;
			card_pic = loginModel.card_pic;
		}
	}

	/**
	 * Like every title helper here, it looks up the view at call time, so it only works after
	 * setContentView with a layout that contains title_txt.
	 */
	protected void setTitle(String paramCharSequence)
	{
		TextView title_txt = (TextView) findViewById(R.id.title_txt);
		title_txt.setText(paramCharSequence);
	}

	@Override
	public void setTitle(int paramCharSequence)
	{
		TextView title_txt = (TextView) findViewById(R.id.title_txt);
		title_txt.setText(paramCharSequence);
	}

	// 初始化返回按钮事件监听
	protected void initTitleBackView()
	{
		View main_back = findViewById(R.id.main_back);
		main_back.setVisibility(View.VISIBLE);
		main_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBack(v);
			}
		});
	}

	// 返回按钮点击事件
	public void onBack(View v)
	{
		finish();
	}

	// 初始化返回按钮事件监听
	protected void initTitleBackView(View.OnClickListener onClick)
	{
		View main_back = findViewById(R.id.main_back);
		main_back.setVisibility(View.VISIBLE);
		main_back.setOnClickListener(onClick);
	}

	// 显示右键
	protected void setRightWord(String str)
	{
		TextView title_txt = (TextView) findViewById(R.id.tv_right_word);
		title_txt.setText(str);
	}

	// 初始化右键事件监听
	protected void initTitleRightWordView(View.OnClickListener onClick)
	{
		View main_more = findViewById(R.id.tv_right_word);
		main_more.setVisibility(View.VISIBLE);
		main_more.setOnClickListener(onClick);
	}

	// 初始化右键事件监听
	protected void initRightWordView(int value, View.OnClickListener onClick)
	{
		TextView main_right = (TextView) findViewById(R.id.tv_right_word);
		main_right.setVisibility(View.VISIBLE);
		main_right.setText(value);
		main_right.setOnClickListener(onClick);
	}

	protected void initTitleRightImageButton(int resId,
			View.OnClickListener onClick)
	{
		ImageButton btnRight = (ImageButton) findViewById(R.id.right_image);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setBackgroundResource(resId);
		btnRight.setOnClickListener(onClick);
	}


	// 初始化右键事件监听
	protected void initRightWordView(String value, View.OnClickListener onClick)
	{
		Button main_right = (Button) findViewById(R.id.tv_right_word);
		main_right.setVisibility(View.VISIBLE);
		main_right.setText(value);
		main_right.setOnClickListener(onClick);
	}

	/**
	 * 保存用户信息
	 */
	public void saveUserInfo(String session_key, String uid)
	{
		SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
		ed.putString("session_key", session_key);
		ed.putString("uid", uid);
		ed.commit();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putParcelable("imageUri", imageUri);
	}

	@Override
	protected void onDestroy()
	{
		// The loading dialog is dismissed before super.onDestroy so its window is not left
		// attached to an activity that is being destroyed.
		dismissLoadingDialog();
		super.onDestroy();
	}
	/**
	 * Created lazily by the first showLoadingDialog call and then reused by all three overloads
	 * for the life of the activity.
	 */
	private CommonDialog loadingDialog;
	/**
	 * Cached after the first lookup, so showLoadingLayout and dismissLoadingLayout search the view
	 * tree only once.
	 */
	private LinearLayout loading_layout;

	/**
	 * 加载进度布局
	 */
	public void showLoadingLayout(){
		if (loading_layout == null)
		{
			loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		}
		loading_layout.setVisibility(View.VISIBLE);
	}
	public void dismissLoadingLayout(){
		if (loading_layout == null)
		{
			loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		}
		loading_layout.setVisibility(View.GONE);
	}
	/**
	 * 显示错误提示页面
	 */
	public void showErrorLayout(int errorIconId, String errorInfo,View.OnClickListener testAgainListener)
	{
		LinearLayout llError = (LinearLayout) findViewById(R.id.llError);
		ImageView ivError = (ImageView) llError.findViewById(R.id.ivError);
		TextView tvErrorInfo = (TextView) llError.findViewById(R.id.tvErrorInfo);
		Button btnTestAgain = (Button) llError.findViewById(R.id.btnTestAgain);

		// An id of -1 keeps whatever icon the error layout already shows.
		if (errorIconId != -1)
		{
			ivError.setBackgroundResource(errorIconId);
		}
		tvErrorInfo.setText(errorInfo);
		// A non-null listener makes the button visible again, even if an earlier call hid it.
		if (testAgainListener != null)
		{
			btnTestAgain.setOnClickListener(testAgainListener);
			btnTestAgain.setVisibility(View.VISIBLE);
		} else
		{
			// With a null listener the retry button is hidden, so the screen shows only the icon
			// and message.
			btnTestAgain.setVisibility(View.GONE);
		}
		llError.setVisibility(View.VISIBLE);
	}
	
	public void showNetOrSystemErrorLayout(View.OnClickListener testAgainListener)
	{
		LinearLayout llError = (LinearLayout) findViewById(R.id.llError);
		ImageView ivError = (ImageView) llError.findViewById(R.id.ivError);
		TextView tvErrorInfo = (TextView) llError.findViewById(R.id.tvErrorInfo);
		Button btnTestAgain = (Button) llError.findViewById(R.id.btnTestAgain);

		// Picks the message by connectivity: with a connection, the failure is shown as a system
		// error with icon_error2; without one, as a network error with icon_error1.
		if (SystemUtils.isNetworkConnected(this))
		{
			ivError.setBackgroundResource(R.drawable.icon_error2);
			tvErrorInfo.setText(R.string.common_system_error);
		} else
		{
			ivError.setBackgroundResource(R.drawable.icon_error1);
			tvErrorInfo.setText(R.string.common_network_error);
		}
		if (testAgainListener != null)
		{
			btnTestAgain.setOnClickListener(testAgainListener);
			btnTestAgain.setVisibility(View.VISIBLE);
		} else
		{
			btnTestAgain.setVisibility(View.GONE);
		}
		llError.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏错误提示页面
	 */
	public void dismissErrorLayout()
	{
		LinearLayout llError = (LinearLayout) findViewById(R.id.llError);
		llError.setVisibility(View.GONE);
	}

	/**
	 * Null listeners are replaced by handlers that only dismiss, so each button always closes the
	 * dialog. The dialog is shown before it is returned.
	 */
	public CommonDialog dialogShowRemind(String title, String msg, String confirmStr,
			String cancelStr, DialogInterface.OnClickListener confirmListener,
			DialogInterface.OnClickListener cancelListener)
	{
		CommonDialog dialog = new CommonDialog(this);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setPositiveBtnTxt(confirmStr);
		dialog.setCancelBtnTxt(cancelStr);
		if (confirmListener != null)
		{
			dialog.setPositiveBtnListener(confirmListener);
		} else
		{
			dialog.setPositiveBtnListener(new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
		}

		if (cancelListener != null)
		{
			dialog.setCancelBtnListener(cancelListener);
		} else
		{
			dialog.setCancelBtnListener(new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
		}
		dialog.show();
		return dialog;
	}

	/**
	 * Single-button variant that sets no cancel text or cancel listener.
	 */
	public CommonDialog dialogShowRemind(String title, String msg, String confirmStr,
			DialogInterface.OnClickListener confirmListener)
	{
		CommonDialog dialog = new CommonDialog(this);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setPositiveBtnTxt(confirmStr);
		if (confirmListener != null)
		{
			dialog.setPositiveBtnListener(confirmListener);
		} else
		{
			dialog.setPositiveBtnListener(new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
		}
		dialog.show();
		return dialog;
	}

	public void toastLong(CharSequence msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	public void toastShort(CharSequence msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void toastLong(int resId)
	{
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}

	public void toastShort(int resId)
	{
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Uses the same connectivity rule as showNetOrSystemErrorLayout, but shows a short toast
	 * instead of the error layout.
	 */
	public void showNetOrSystemToast(){
		if(SystemUtils.isNetworkConnected(BaseActivity.this)){
			toastShort(R.string.common_system_error);
		}else{
			toastShort(R.string.common_network_error);	
		}
	}

	public void showLoadingDialog()
	{
		if (loadingDialog == null)
		{
			loadingDialog = new CommonDialog(BaseActivity.this);
			loadingDialog.setTitleDismiss();
			loadingDialog.setContentLayout(R.layout.common_loading_dialog_layout);
		}
		// Set again on every show because the same dialog instance is reused.
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
	}

	public void showLoadingDialog(String msg)
	{
		if (loadingDialog == null)
		{
			loadingDialog = new CommonDialog(BaseActivity.this);
			loadingDialog.setTitleDismiss();
			loadingDialog.setContentLayout(R.layout.common_loading_dialog_layout);
		}
		// The message is reset on each call because the dialog is shared. The no-argument overload
		// keeps whatever message an earlier call set.
		loadingDialog.setMessage(msg);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
	}

	public void showLoadingDialog(int msgId)
	{
		if (loadingDialog == null)
		{
			loadingDialog = new CommonDialog(BaseActivity.this);
			loadingDialog.setTitleDismiss();
			loadingDialog.setContentLayout(R.layout.common_loading_dialog_layout);
		}
		loadingDialog.setMessage(getString(msgId));
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
	}

	/**
	 * Does nothing if the dialog was never created or is already hidden, which lets onDestroy call
	 * it unconditionally.
	 */
	public void dismissLoadingDialog()
	{
		if (loadingDialog != null && loadingDialog.isShowing())
		{
			loadingDialog.dismiss();
		}
	}


	/**
	 * 解析接口返回异常信息，显示服务器返回的message信息
	 */
	public void printServerToast(String result)
	{
		if (result != null)
		{
			String code = null;
			try
			{
				JSONObject jsonObject = new JSONObject(result);
				code = jsonObject.getString("message");
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			toastShort(code);
		}

	}

	/**
	 * 检查登录状态
	 */
	public boolean checkLoginStatus(Activity activity,String result)
	{
		boolean isLogin = false;
		if (result != null)
		{
			// The substring test runs on the raw text before any parsing, so even a reply that is
			// not JSON triggers the logout when it contains this marker.
			if (result.contains("toAppLogin"))
			{
				RegistratJpushUtil utils=new RegistratJpushUtil("",this);
				utils.setAlias();
				toLogin(activity,getString(R.string.common_login_expired));
			} else // code 99 表示登录已失效
			{
				BaseResponse response = new BaseResponse();
				JSONObject jsonObject;
				try
				{
					jsonObject = new JSONObject(result);
					response.code = jsonUtils.getJsonStringByKey(jsonObject, "code");
					response.message = jsonUtils.getJsonStringByKey(jsonObject, "message");
					if (response.code.equals("99"))
					{
						RegistratJpushUtil utils=new RegistratJpushUtil("",this);
						utils.setAlias();
						toLogin(activity,response.message);
					} else
					{
						isLogin = true;
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		return isLogin;
	}

	/**
	 * Runs in a fixed order: toast the reason, drop the cached login model, blank the stored
	 * session_key and uid, then open StartActivity. Last, it broadcasts the logout action so other
	 * registered receivers can react.
	 */
	private void toLogin(Activity activity,String message)
	{
		toastShort(message);
		cacheManager.remove("login_model");
		saveUserInfo("", "");
		Intent intent = new Intent();
		intent.setClass(activity,StartActivity.class);
		// With CLEAR_TOP, if StartActivity is already in the task, the activities above it are
		// finished, so back navigation cannot return to logged-in screens.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		
		Intent logout = new Intent();
		logout.setAction(SystemUtils.getInstance().ACTION_USER_LOGOUT);
		this.sendBroadcast(logout);
		
	}

	/***
	 * 初始化列表下拉
	 */
	public void initPullToRefreshListViewHeader(PullToRefreshListView ptrlListView){
		// The arguments (true, false) select only the header loading layout. The footer method
		// below uses (false, true) to select only the footer.
		ILoadingLayout iLoadingLayoutHeader = ptrlListView.getLoadingLayoutProxy(true, false);
		iLoadingLayoutHeader.setPullLabel(getString(R.string.pull_to_refresh_pull_label));
		iLoadingLayoutHeader.setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
		iLoadingLayoutHeader.setReleaseLabel(getString(R.string.pull_to_refresh_release_label));
		
	}
	
	/***
	 * 初始化上拉加载更多
	 */
	public void initPullToRefreshListViewFooter(PullToRefreshListView ptrlListView){
		// Disables footer dividers on the underlying ListView and replaces the footer loading
		// drawable with R.drawable.no.
		ptrlListView.getRefreshableView().setFooterDividersEnabled(false);
		ILoadingLayout iLoadingLayoutBottom = ptrlListView.getLoadingLayoutProxy(false, true);  
        iLoadingLayoutBottom.setPullLabel(getString(R.string.pull_to_load_more_pull_label));  
        iLoadingLayoutBottom.setRefreshingLabel(getString(R.string.pull_to_load_more_refreshing_label));  
        iLoadingLayoutBottom.setReleaseLabel(getString(R.string.pull_to_load_more_release_label));  
        iLoadingLayoutBottom.setLoadingDrawable(getResources().getDrawable(R.drawable.no));  
	}
}
