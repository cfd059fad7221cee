/*
 * Runs one conversation between the signed-in expert and another user: it loads history pages from
 * the server and sends text, camera photos, album images and recorded voice. A photo or voice file
 * goes first through sendVoiceMessage, which uploads the file and then passes the returned URL to
 * postMessage. When a send finishes, success or failure, imageHandler is signalled so the next
 * queued album image in paths is uploaded, which chains the uploads one at a time. chatList backs
 * the adapter and is changed by history loads, by the refresh broadcast and by local echoes of
 * sent messages. Voice capture is driven by the touch listener through starRecord/endRecord, and
 * MP3Recorder messages feed the volume animation.
 */
package com.jalbenia.guanxinbing.expert.hudong.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.jalbenia.android.common.views.pulltorefresh.ILoadingLayout;
import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshBase;
import com.jalbenia.android.common.views.pulltorefresh.PullToRefreshListView;
import com.jalbenia.guanxinbing.common.photo.PhotoAibum;
import com.jalbenia.guanxinbing.common.photo.PhotoAlbumActivity;
import com.jalbenia.guanxinbing.common.photo.PhotoItem;
import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.common.util.ToastUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.hudong.bean.ChatListBean;
import com.jalbenia.guanxinbing.expert.hudong.utils.ChatListAdapter;
import com.jalbenia.guanxinbing.expert.util.BitmapHelper;
import com.jalbenia.guanxinbing.expert.util.JpushUtil;
import com.jalbenia.guanxinbing.expert.util.JsonUtils;
import com.jalbenia.guanxinbing.expert.util.MP3Recorder;
import com.jalbenia.guanxinbing.expert.util.SystemUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 专家和患者的对话界面
 */
public class ChatToPatientDetailActivity extends BaseActivity {

	/**
	 * Pull-to-refresh list showing chatList through chatListAdapter; only pull-down is enabled,
	 * and it loads older pages.
	 */
	@ViewInject(R.id.ls_expert_chat)
	private PullToRefreshListView expertChatLs;
	@ViewInject(R.id.input_et)
	private EditText inputEt;
	@ViewInject(R.id.tv_control_text)
	private TextView controlTextBtn;
	@ViewInject(R.id.text_record_time)
	private TextView record_time;
	@ViewInject(R.id.iv_volume)
	private ImageView volumeIv;

	/**
	 * Resolver used by getImage to look up album image file paths in MediaStore.
	 */
	private ContentResolver cr;

	@ViewInject(R.id.tv_voice_time)
	private TextView voiceTimeTv;

	/**
	 * Conversation type taken from the intent extra "chat_type"; it is sent with every request,
	 * and the value "1" adds the patient-info title button.
	 */
	private String chat_type;

	/**
	 * Registered in onCreate and unregistered in onDestroy; it reloads the newest page when a
	 * refresh broadcast arrives.
	 */
	private MyChatBroadcastReceiver smsBroadCastReceiver;
	@ViewInject(R.id.btn_voice_view)
	private ImageView voiceViewBtn;
	@ViewInject(R.id.btn_voice_control)
	private Button voiceControlBtn;
	@ViewInject(R.id.btn_control_pic)
	private ImageView controlPicBtn;
	@ViewInject(R.id.ll_pic_view)
	private LinearLayout picviewll;
	@ViewInject(R.id.ll_voice_view_bg)
	private LinearLayout voiceViewll;
	@ViewInject(R.id.ll_chat_view)
	private LinearLayout chatViewLl;
	/**
	 * Directory for voice recordings under the storage root from getSDPath, set in initdata; each
	 * recording gets a random UUID file name there.
	 */
	private static String PATH = "";
	/**
	 * Directory for camera captures, with an Imgcache subfolder for compressed copies that get
	 * uploaded.
	 */
	private static String IMGPATH = "";
	/**
	 * Output file for the current camera capture, set in cameraOncli and read back in
	 * onActivityResult when the camera returns.
	 */
	public static String IMGPATHNAME = "";
	private int screenHeight;
	private int screenWidth;
	/**
	 * Request code for the preview screen; when it returns OK, the compressed photo in PathTemp is
	 * sent.
	 */
	public static final int CAMERACODEOK = 3000;
	// 拍照返回码
	private final int CAMERACODE = 2000;
	// 一次性上传多张图片
	private ArrayList<String> paths = new ArrayList<String>();
	public static boolean mPlayState;
	private int mPlayCurrentPosition; // 当前播放位置
	private double mRecord_Volume; // 录音音量

	/**
	 * One of RECORD_NO, RECORD_ING or RECORD_ED; starRecord only starts when this is not
	 * RECORD_ING, and the timer thread loops while it is.
	 */
	private int mRecord_State = 0;
	/**
	 * Seconds recorded, counted in 0.2 steps by the timer thread; endRecord treats values up to
	 * MIN_TIME as too short and resets it.
	 */
	private float mRecord_Time; // 录音时长
	/**
	 * Static timer limit; each time mRecord_Time reaches it, the timer raises it by one while it
	 * is at most MAX_TIME, and the raised value carries over to later recordings.
	 */
	private static int MAX_TIME_PROMAPT = 50;
	private ChatListAdapter chatListAdapter;
	/**
	 * The signed-in user's id taken from the inherited uid; sent as the sender in every request
	 * and used by the adapter to tell own messages apart.
	 */
	private String uid_from;
	private String uid_from_avatar;
	private String uid_to;
	private String uid_to_avatar;
	private String imgUrl;
	private String voiceUrl;
	private String mRecordPath;
	private String msg_text;
	private String msg_img;
	private String msg_voice;
	/***
	 * 聊天列表
	 */
	private List<ChatListBean> chatList = new ArrayList<ChatListBean>();
	/**
	 * Selects the flow of the no-argument getChatList: 0 shows the loading layout, 0, 1 and 3
	 * clear the list before filling it, and 2 is set by pull-down.
	 */
	private int queryType = 0;

	/**
	 * Message type codes sent as msg_type; postMessage tells them apart with endsWith, so any type
	 * other than text or image is posted as voice.
	 */
	private static final String VOIDTMESSAGE = "3";
	private static final String IMGMESSAGE = "2";
	private static final String TEXTMESSAGE = "1";
	private static final int MIN_TIME = 2; // 最短录制时间，单位秒
	private static final int MAX_TIME = 60; // 最长录制时间，单位秒
	private int mMINVolume;
	private int mMAXVolume;
	/**
	 * Lets a finger release send the recording; it is cleared when MP3Recorder stops at its
	 * maximum and sends the file itself, and set again by the delayed runnable after a release.
	 */
	private boolean isPoastVoice = true;
	/**
	 * Press time of the voice button; a release less than 1000 ms later is rejected as too short.
	 */
	private long startRecordMill = 0;
	private long endRecordMill = 0;
	/**
	 * Gates all touch handling on the voice button; it is cleared on release and set again when
	 * the recorder handler gets MSG_REC_READY.
	 */
	private boolean isClickable = true;
	private String serverFlag;
	// 录音状态
	private static final int RECORD_NO = 0; // 不在录音
	private static final int RECORD_ING = 1; // 正在录音
	private static final int RECORD_ED = 2; // 完成录音
	private MP3Recorder recorder;
	/**
	 * Tracks whether the voice button is held, so a DOWN is only handled after an UP and the
	 * reverse, and repeated events do not start or stop twice.
	 */
	private static int BUTTON_DOWN = 1;
	private static int BUTTON_UP = 2;
	private int button_status = BUTTON_UP;

	/**
	 * initdata must run before the first getChatList, because it fills uid_from, uid_to, chat_type
	 * and the adapter that the request and its callback use; serverFlag is read later, but the
	 * patient-info listener only reads it on click.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expert_chat_layout);
		ViewUtils.inject(this);

		initdata();
		setVolume();
		setAlias();
		// 显示正在加载
		showLoadingLayout();
		// First load: type 2 sends no read_flag, offset 0, and with isNew false the page is
		// prepended, which for an empty list is the whole list.
		getChatList(2, 0, false);
		// 初始化广播接收器
		sBroadCastReceiver();
		// 系统相册用
		cr = this.getContentResolver();
		// 获取屏幕的高宽，按比例进行压缩
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		serverFlag = getIntent().getStringExtra("server_flag");
		// 按住开始录音，松开结束录音
		voiceControlBtn.setOnTouchListener(new View.OnTouchListener() {
			// Release handling: the button is disabled and endRecord runs 500 ms later, while the
			// choice to send happens right away. Under 1 second the recording is rejected. A
			// release more than 150 px above the button's top cancels it and deletes the file.
			// Otherwise it is uploaded when isPoastVoice allows. Returning false leaves the event
			// unconsumed.
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if (isClickable) {
					// 抬起手指
					if (event.getAction() == MotionEvent.ACTION_UP&&button_status==BUTTON_DOWN) {
						voiceControlBtn.setText("按住说话");
						button_status = BUTTON_UP;
						isClickable = false;
						voiceControlBtn.setEnabled(false);
						// 设置按钮背景，录音完成后的背景
						voiceControlBtn
								.setBackgroundResource(R.drawable.voice_up_bg);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								endRecord();
								voiceControlBtn.setEnabled(true);
								isPoastVoice = true;
								voiceViewll.setVisibility(View.GONE);
							}
						}, 500);

						// 松开手指录音结束
						endRecordMill = System.currentTimeMillis();
						// 语音时间不能小于1秒
						if (endRecordMill - startRecordMill < 1000) {
							// The recorder is stopped here at once, while endRecord, which also
							// stops it and resets the timer state, only runs from the delayed
							// runnable.
							recorder.stop();
							ToastUtil.showToast(getApplicationContext(),
									"录音时间过短");
						} else if ((int) event.getY() < -150) {
							// 手指上滑后松开，取消发送
							recorder.stop();
							toastShort("取消发送");
							deleteUnusedVoice();
						} else if (isPoastVoice) {
							recorder.stop();
							// TEXTMESSAGE is "1", which sendVoiceMessage takes as a voice upload;
							// on success the URL is posted with type VOIDTMESSAGE.
							sendVoiceMessage(TEXTMESSAGE, mRecordPath);
						}
					}
					// A new press while the recorder still reports recording only stops it;
					// otherwise it stamps the start time, stops any voice playback animation in
					// the adapter so playback and capture do not overlap, and starts recording.
					if (event.getAction() == MotionEvent.ACTION_DOWN&&button_status==BUTTON_UP) {
						button_status = BUTTON_DOWN;
						// 点击手指记时间

						voiceControlBtn.setText("松开发送");
						if (recorder != null && recorder.isRecording()) {
							recorder.stop();
						} else {
							Log.e("#####", "down");
							startRecordMill = System.currentTimeMillis();
							if (chatListAdapter.chatRightVoiceAnimation != null) {
								chatListAdapter.chatRightVoiceAnimation.stop();
							}
							starRecord();
							voiceControlBtn
									.setBackgroundResource(R.drawable.voice_down_bg);
							voiceViewll.setVisibility(View.VISIBLE);
						}
					}
				}
				return false;
			}

		});

	}

	/**
	 * Reads the chat partner from the intent, wires the adapter, creates the record and image
	 * folders, and sets up pull-down paging and back handling; must run before any request because
	 * it sets the ids the requests send.
	 */
	private void initdata() {
		Intent intent = getIntent();
		String chatName = intent.getStringExtra("patientname");
		final String chatId = intent.getStringExtra("patientid");
		chat_type = intent.getStringExtra("chat_type");

		LogUtils.d("患者的聊天类型是什么呢？----" + intent.getStringExtra("patientid")
				+ chat_type + "发送给谁呢？-----" + chatId);
		setTitle(chatName);
		// If the inherited uid is empty, uid_from stays null and is sent that way.
		if (!TextUtils.isEmpty(uid)) {
			uid_from = uid;
		}
		if (!TextUtils.isEmpty(chatId)) {
			uid_to = chatId;
		}

		LogUtils.d("患者专家的id===哪里发送的哦===" + uid_from + "发送给谁呢？？？？" + uid_to);
		chatListAdapter = new ChatListAdapter(chatList, this,
				uid_from, bitmapUtils);
		expertChatLs.setAdapter(chatListAdapter);

		// 设置音量图标
		volumeIv
				.setBackgroundResource(R.drawable.volume_load);

		// Both folders live under external storage when it is mounted, otherwise under the app
		// files directory, and are created up front so the recorder and camera can write into
		// them.
		PATH = getSDPath() + File.separator + "guanxinbing" + File.separator
				+ "Record" + File.separator;
		IMGPATH = getSDPath() + File.separator + "guanxinbing" + File.separator
				+ "Img" + File.separator;

		File file = new File(IMGPATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		File file1 = new File(PATH);
		if (!file1.exists()) {
			file1.mkdirs();
		}

		// Only for chat type "1" does the title bar get a button opening the patient info screen,
		// passing the chat partner id and serverFlag.
		if ("1".equals(chat_type)) {
			initRightWordView(R.string.patients_info,
					new android.view.View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(
									ChatToPatientDetailActivity.this,
									HuDongPatientsActivity.class);
							intent.putExtra("expertid", chatId);
							intent.putExtra("server_flag", serverFlag);
							startActivity(intent);
						}
					});
		}

		// 设置下拉加载
		expertChatLs.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		// A transparent cache colour hint keeps the list from painting a solid background while it
		// scrolls.
		expertChatLs.getRefreshableView().setCacheColorHint(0);
		
		final ILoadingLayout iLoadingLayoutHeader = expertChatLs
				.getLoadingLayoutProxy();
		expertChatLs.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> arg0, PullToRefreshBase.State arg1,
					PullToRefreshBase.Mode arg2) {
				// The label is set on every pull event so it reads as loading older messages.
				iLoadingLayoutHeader.setPullLabel("下拉加载更多");
			}
		});

		expertChatLs
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						LogUtils.d("下拉加载");
						// Each pull moves the offset back one page from start: with start 0 and
						// row 10, the first pull requests offset 10 and the second offset 20;
						// refreshCount is never reset here.
						queryType = 2;
						refreshCount++;
						getChatList(2, start+refreshCount*row, false);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});

		// pullToRefreshListView加头
		initPullToRefreshListViewHeader(expertChatLs);

		// 点击返回的时候，关闭所有的动画
		initTitleBackView(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Stops recording and voice playback before leaving, so neither keeps running
				// after the screen closes; onKeyDown does the same for the hardware back key.
				if (recorder != null) {
					recorder.stop();
				}
				if (chatListAdapter.chatRightVoiceAnimation != null) {
					chatListAdapter.chatRightVoiceAnimation.stop();
				}
				finish();
			}
		});

	}

	/***
	 * 图片添加点击事件
	 * 
	 * @param view
	 */
	@OnClick(R.id.btn_control_pic)
	private void onContrloPicOncli(View view) {
		if (picviewll.getVisibility() == View.GONE) {
			picviewll.setVisibility(View.VISIBLE);
		} else if (picviewll.getVisibility() == View.VISIBLE) {
			picviewll.setVisibility(View.GONE);
		}
		if (voiceControlBtn.getVisibility() == View.VISIBLE) {
			voiceViewBtn.setBackgroundResource(R.drawable.voice_bg);
			voiceControlBtn.setVisibility(View.GONE);
			inputEt.setVisibility(View.VISIBLE);
			controlTextBtn.setVisibility(View.VISIBLE);
		}
	}

	@OnClick(R.id.tv_control_text)
	public void textBtnOncli(View view) {
		// 自己发送文字
		if (TextUtils.isEmpty(inputEt.getText().toString().trim())) {
			toastShort("请输入文本");
		} else if (!TextUtils.isEmpty(inputEt.getText())) {
			postMessage(TEXTMESSAGE, inputEt.getText() + "");
		}

	}

	/***
	 * 切换语音输入和文字输入
	 * 
	 * @param view
	 */

	@OnClick(R.id.btn_voice_view)
	private void voiceViewBtnOncli(View view) {
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}

		// 点击显示语音按钮,长按录制声音
		if (voiceControlBtn.getVisibility() == View.GONE) {
			voiceViewBtn.setBackgroundResource(R.drawable.text_bg);
			voiceControlBtn.setVisibility(View.VISIBLE);
			inputEt.setVisibility(View.GONE);
			controlTextBtn.setVisibility(View.GONE);
			picviewll.setVisibility(View.GONE);
		} else if (voiceControlBtn.getVisibility() == View.VISIBLE) {
			voiceViewBtn.setBackgroundResource(R.drawable.voice_bg);
			voiceControlBtn.setVisibility(View.GONE);
			inputEt.setVisibility(View.VISIBLE);
			controlTextBtn.setVisibility(View.VISIBLE);
		}
	}

	/***
	 * 拍照
	 * 
	 * @param view
	 */
	@OnClick(R.id.btn_camera)
	private void cameraOncli(View view) {
		Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		IMGPATHNAME = IMGPATH + UUID.randomUUID().toString() + ".jpg";
		cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(IMGPATHNAME)));
		startActivityForResult(cameraintent, CAMERACODE);
	}

	// 上一张图片发送成功后，继续上传剩余的图片
	@SuppressLint("HandlerLeak")
	Handler imageHandler = new Handler() {
		// Message 0 uploads the head of the paths queue and removes it; an empty queue does
		// nothing, so text sends, which also signal this, have no effect on it.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (paths.size() != 0) {
					
					sendVoiceMessage(IMGMESSAGE, paths.get(0));
					// 把他们删除
					paths.remove(paths.get(0));
				}
				break;
			}
		};
	};

	/***
	 * 发送聊天消息
	 */
	private void postMessage(final String msg_type, final String messagestr) {
		String url = "http://app.medchat.example:52106/public/index.php/api/chat/send-msg";
		HttpUtils http = new HttpUtils(20 * 1000);
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("chat_type", chat_type);
		params.addBodyParameter("uid_from", uid_from);
		params.addBodyParameter("uid_to", uid_to);
		params.addBodyParameter("msg_type", msg_type);
		CommonUtil.getInstance().addCommonBodyParameter(this, params);
		if (msg_type.endsWith(TEXTMESSAGE)) {
			params.addBodyParameter("msg_text", messagestr);
		} else if (msg_type.endsWith(IMGMESSAGE)) {
			params.addBodyParameter("msg_img", messagestr);
		} else {
			params.addBodyParameter("msg_voice", messagestr);
		}
		try {
			// The same parameters are also turned into a string and appended as the query string;
			// if that throws, the request goes out with the body alone.
			url += "?" + EntityUtils.toString(params.getEntity());
		} catch (IOException e) {
			e.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				toastShort("发送失败");
				imageHandler.sendEmptyMessage(0);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				//判断登录状态
				if (checkLoginStatus(ChatToPatientDetailActivity.this, arg0.result)) {
					if (arg0 != null) {
						try {
							JSONObject object;
							object = new JSONObject(arg0.result);
							String code = object.getString("code");
							if (code.equals("0")) {
								inputEt.setText("");
								imageHandler.sendEmptyMessage(0);
								if (msg_type.endsWith(TEXTMESSAGE)) {

									msg_text = messagestr;
									msg_img = "";
									msg_voice = "";
								} else if (msg_type.endsWith(IMGMESSAGE)) {
									msg_text = "";
									msg_img = messagestr;
									msg_voice = "";
								} else {
									msg_text = "";
									msg_img = "";
									msg_voice = messagestr;
								}
								// Images are skipped here because onActivityResult already added a
								// local bubble with the local file path before the upload started.
								if (!msg_type.equals("2")) {
									// 当前时间
									String add_time = "" + System.currentTimeMillis()
											/ 1000;
									// 本地追加刚发送的消息
									ChatListBean chatListBean = new ChatListBean(
											" ", "1", add_time.trim(), uid_from, uid_to,
											msg_type, msg_text, msg_img, msg_voice,"",
											"1", "0", uid_to_avatar, uid_from_avatar);
									chatList.add(chatListBean);
									chatListAdapter.notifyDataSetChanged();

									// Selecting the position equal to the list size scrolls to the
									// newly added last message.
									expertChatLs.getRefreshableView().setSelection(chatList.size());
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	/**
	 * Uploads one file: type "1" sends it as "voice" to the voice upload endpoint, and any other
	 * type sends it as "pic" to the picture endpoint. On code "0" the returned voice_url or
	 * pic_url is passed to postMessage as a voice or image message; on failure imageHandler is
	 * signalled so queued uploads continue.
	 */
	private void sendVoiceMessage(final String type, final String imagepath) {
		String url = "";

		if ("1".equals(type)) {
			url = "http://app.medchat.example:52106/public/index.php/api/chat/upload-one-voice";
		} else {
			url = "http://app.medchat.example:52106/public/index.php/api/chat/upload-one-pic";
		}
		HttpUtils http = new HttpUtils(20 * 1000);
		RequestParams params =new RequestParams("UTF-8");
		params.addBodyParameter("user_id", uid_from);
		if ("1".equals(type)) {
			params.addBodyParameter("voice", new File(imagepath));
		} else {
			params.addBodyParameter("pic", new File(imagepath));
		}
		CommonUtil.getInstance().addCommonBodyParameter(this, params);
		url += "?";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				toastShort("发送失败，请重新发送");
				imageHandler.sendEmptyMessage(0);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				//判断登录
				if (checkLoginStatus(ChatToPatientDetailActivity.this, arg0.result)) {
					if (arg0 != null) {
						JSONObject object;
						try {
							object = new JSONObject(arg0.result);
							if (object.getString("code").equals("0")) {
								JSONObject object2 = object.getJSONObject("data");
								if ("1".equals(type)) {
									voiceUrl = object2.getString("voice_url");
									postMessage(VOIDTMESSAGE, voiceUrl);
								} else {
									imgUrl = object2.getString("pic_url");
									postMessage(IMGMESSAGE, imgUrl);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	/**
	 * Page size sent with every history request.
	 */
	private int row = 10;
	/**
	 * Offset used by the no-argument getChatList, which adds row after each non-empty page; the
	 * pull-down path adds refreshCount pages to it, and the broadcast resets it to 0.
	 */
	private int start = 0;
	/**
	 * Sent as "rand"; only the no-argument getChatList increments it, so its requests differ from
	 * one another.
	 */
	private int testnum = 0;
	private int refreshCount;

	/***
	 * 聊天列表进行请求
	 * 
	 * @param isNew
	 *            ,为true时把新消息追加到列表末尾，为false时把历史消息插入到列表开头。
	 */
	private void getChatList(final int type, int start, final boolean isNew) {
		String url = CommonUtil.getInstance().addUrlVersionSessionKey(this, "http://app.medchat.example:52106/public/index.php/api/chat/msg-list");
		HttpUtils http = new HttpUtils(20 * 1000);
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("row", row + "");
		params.addBodyParameter("start", start + "");
		params.addBodyParameter("uid_from", uid_from);
		params.addBodyParameter("uid_to", uid_to);
		params.addBodyParameter("chat_type", chat_type);
		// Type 2 omits read_flag; other types are sent as read_flag, as with the broadcast's 0.
		if (type != 2) {
			params.addBodyParameter("read_flag", type + "");
		}
		params.addBodyParameter("rand", testnum + "");
		try {
			url += "&" + EntityUtils.toString(params.getEntity());
		} catch (IOException e) {
			e.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				setResult(RESULT_OK);
				expertChatLs.onRefreshComplete();
				dismissLoadingLayout();
				if (responseInfo.result != null) {
					ArrayList<ChatListBean> tempList = 
							JsonUtils.parsechatList(responseInfo.result);
					if (tempList == null || tempList.size() == 0) {
						if (chatList == null || chatList.size() == 0) {
							toastShort(R.string.loading_no_data);
						} else {
							toastShort(R.string.loading_no_more);
						}
					} else {
						// The sender avatar is taken from the inherited avatar field, not from the
						// response.
						uid_from_avatar = avatar;
						Collections.reverse(tempList);
						if (isNew) {
							chatList.addAll(tempList);
							chatListAdapter.notifyDataSetChanged();
						} else {
							chatList.addAll(0, tempList);
							chatListAdapter.notifyDataSetChanged();
						}
						expertChatLs.getRefreshableView().setTranscriptMode(
								ListView.TRANSCRIPT_MODE_NORMAL);
						if (isNew) {
							expertChatLs.getRefreshableView().setSelection(chatList.size()+1);
						}else{
							// After prepending, selecting tempList.size()+1 keeps the view near
							// the boundary between the new older page and the messages already
							// shown, instead of jumping to the top.
							expertChatLs.getRefreshableView().setSelection(tempList.size() + 1);
						}
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissLoadingLayout();
				expertChatLs.onRefreshComplete();
				showNetOrSystemErrorLayout(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissErrorLayout();
						showLoadingLayout();
						getChatList(2, 0, false);
					}
				});
			}
		});
	}

	/**
	 * History load that uses and advances the start field. It clears chatList first for queryType
	 * 0, 1 or 3 and prepends the reversed page. When start reaches 10, meaning the first page
	 * after a reset, it scrolls to the bottom after a 200 ms delay; otherwise it keeps the
	 * position at the joint of old and new items.
	 */
	private void getChatList() {
		testnum++;
		String url = CommonUtil.getInstance().addUrlVersionSessionKey(this, "http://app.medchat.example:52106/public/index.php/api/chat/msg-list");
		HttpUtils http = new HttpUtils(20 * 1000);
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("row", row + "");
		params.addBodyParameter("start", start + "");
		params.addBodyParameter("uid_from", uid_from);
		params.addBodyParameter("uid_to", uid_to);
		params.addBodyParameter("chat_type", chat_type);
		params.addBodyParameter("rand", testnum + "");
		try {
			url += "&" + EntityUtils.toString(params.getEntity());
		} catch (IOException e) {
			e.printStackTrace();
		}
		LogUtils.e("患者聊天列表链接" + url);
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				if (queryType == 0) {
					showLoadingLayout();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				expertChatLs.onRefreshComplete();
				dismissLoadingLayout();
				toastShort("获取列表失败，请重新获取");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if (checkLoginStatus(ChatToPatientDetailActivity.this, arg0.result)) {
					setResult(RESULT_OK);
					expertChatLs.onRefreshComplete();
					dismissLoadingLayout();
					if (arg0.result != null) {
						ArrayList<ChatListBean> chatListParse = 
								JsonUtils.parsechatList(arg0.result);
						if (chatListParse == null || chatListParse.size() == 0) {
							if (queryType == 0 || queryType == 1) {
								toastShort(R.string.loading_no_data);
							} else {
								toastShort(R.string.loading_no_more);
							}
						} else {
							// Picks the user's own avatar from the first message: if the user sent
							// it, it is that message's sender avatar, otherwise its receiver
							// avatar.
							if (uid_from.equals(chatListParse.get(0).uid_from)) {
								uid_from_avatar = chatListParse.get(0).uid_from_avatar;
							} else {
								uid_from_avatar = chatListParse.get(0).uid_to_avatar;
							}

							LogUtils.e("uid_from_avatar=----------------==" + uid_from_avatar);
							LogUtils.d("头像的信息===" + card_pic + "123" + avatar + "");
							if (queryType == 0 || queryType == 1 || queryType == 3) {
								chatList.clear();
							}
							// Advanced before the check below, so a first page from offset 0 makes
							// start equal 10.
							start += row;

							// 消息列表不为空的情况下
							Collections.reverse(chatListParse);
							ArrayList<ChatListBean> chatListTemp = new ArrayList<ChatListBean>();
							chatListTemp.addAll(chatList);
							chatList.clear();
							chatList.addAll(chatListParse);
							chatList.addAll(chatListTemp);
							chatListAdapter.notifyDataSetChanged();

							// 对于第一次刷新进行必要的延时
							if (start == 10) {
								// The sleep runs on a worker thread and the scroll is handed to
								// handlerTemp on the main thread, so the adapter can lay out the
								// new rows before the list jumps to the bottom.
								new Thread(new Runnable() {
									@Override
									public void run() {
										// 延迟200毫秒
										try {
											Thread.sleep(200);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										handlerTemp.sendEmptyMessage(0);
									}
								}).start();
							} else {
								expertChatLs.getRefreshableView()
										.setTranscriptMode(
												ListView.TRANSCRIPT_MODE_NORMAL);
								expertChatLs
										.getRefreshableView()
										.setSelection(chatListParse.size() + 1);
							}
						}

					}

				}
			}
		});
	}

	/**
	 * Main-thread handler for the 500 ms post-release runnable and the stepped volume animation.
	 */
	private Handler handler = new Handler();

	// 滚动到列表底部并隐藏加载界面
	private Handler handlerTemp = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message arg0) {
			expertChatLs.getRefreshableView()
					.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			expertChatLs.getRefreshableView()
					.setSelection(expertChatLs
							.getRefreshableView().getAdapter().getCount() + 1);
			dismissLoadingLayout();
			return false;
		}
	});

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key press, with repeat count 0, is handled: it stops recording and
		// playback and finishes; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (recorder != null) {
				recorder.stop();
			}
			if (chatListAdapter.chatRightVoiceAnimation != null) {
				chatListAdapter.chatRightVoiceAnimation
						.stop();
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void sBroadCastReceiver() {
		smsBroadCastReceiver = new MyChatBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(SystemUtils.getInstance().ACTION_REFRESH_PATIENT);
		registerReceiver(smsBroadCastReceiver, intentFilter);
	}

	public class MyChatBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// On the refresh action it resets start and sets queryType 3, then loads the newest
			// page and appends it to the end of the list.
			if (intent.getAction().equals(SystemUtils.getInstance().ACTION_REFRESH_PATIENT)) {
				start = 0;
				queryType = 3;
				getChatList(0, 0, true);
			}
		}

	}

	@Override
	protected void onDestroy() {
		if (smsBroadCastReceiver != null) {
			// 取消注册广播
			unregisterReceiver(smsBroadCastReceiver);
		}
		super.onDestroy();
	}

	// 压缩后图片的路径
	private String PathTemp = null;
	/**
	 * Previous raw volume from the recorder; it starts at 0, which calcChangeCount maps to level
	 * 0.
	 */
	private int prevolume = 0;
	private int volume = 0;
	Bitmap rotatedBitmap = null;

	// 按路径压缩图片
	private void picCompression(String imagepath) {
		File file = new File(IMGPATH + "Imgcache" + File.separator);
		if (!file.exists()) {
			file.mkdir();
		}
		PathTemp = IMGPATH + "Imgcache" + File.separator
				+ UUID.randomUUID().toString() + ".jpg";
		File fileImg = new File(PathTemp);
		try {
			file.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileImg);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(imagepath);
		if (bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos)) {
			try {
				fos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/***
	 * 开始录音
	 */
	private void starRecord() {
		if (mRecord_State != RECORD_ING) {
			mRecord_State = RECORD_ING;
			/** 录音保存的地址 */
			mRecordPath = PATH + UUID.randomUUID().toString() + ".mp3";

			recorder = new MP3Recorder(mRecordPath);
			recorder.setHandle(new Handler() {
				public void handleMessage(android.os.Message msg) {

					if (msg.what == MP3Recorder.MSG_REC_READY) {
						isClickable = true;
					}
					if (msg.what < 10000 && msg.what > 0) {
						volume = msg.what;
						updateAudioUI(prevolume, volume);
						prevolume = volume;
					}
					if (msg.what == MP3Recorder.MSG_REC_STOPPED_MAX) {
						Log.e("%%%%", "录音结束");
						endRecord();
						voiceControlBtn.setText("按住说话");
						button_status = BUTTON_UP;
						voiceControlBtn
								.setBackgroundResource(R.drawable.voice_up_bg);
						voiceControlBtn.setEnabled(true);
						// Cleared because the upload is sent right here; the release branch only
						// sends when this flag is set.
						isPoastVoice = false;
						sendVoiceMessage(TEXTMESSAGE, mRecordPath);
						voiceViewll.setVisibility(View.GONE);
					} else if (msg.what <= 0) {
						volumeIv
								.setVisibility(View.GONE);
						record_time.setVisibility(View.VISIBLE);
						record_time.setText(""
								+ Math.abs(msg.what));
					}
				}
			});
			recorder.start();
			// Timer thread: adds 0.2 s every 200 ms while recording; on reaching MAX_TIME_PROMAPT
			// it raises that limit by one, up to 61 at most, and loops on.
			new Thread(new Runnable() {
				@Override
				public void run() {
					mRecord_Time = 0;
					while (mRecord_State == RECORD_ING) {
						if (mRecord_Time >= MAX_TIME_PROMAPT) {
							if (MAX_TIME_PROMAPT <= MAX_TIME) {
								MAX_TIME_PROMAPT++;
							}
							LogUtils.d("时间不能大于60秒");
							continue;
						}

						try {
							Thread.sleep(200);

							mRecord_Time += 0.2;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Turns two raw volumes into levels and animates between them one level per step; the total
	 * time of about 160 ms is split over the steps, so 1 to 4 takes three steps of 53 ms each.
	 */
	private void updateAudioUI(int preVoiceSize, int voiceSize) {
		int[] voice = calcChangeCount(preVoiceSize, voiceSize);
		int from = voice[1], to = voice[0];
		if (from != to) {
			long delay = 4 * 40 / Math.abs(from - to);
			updateUI(from, to, delay);
		}
	}

	/**
	 * Draws the icon for level from, where 4 is volume1 and 1 is volume4, then schedules the next
	 * level toward to. A from of 0, as on the first reading while prevolume is 0, matches no
	 * branch and draws nothing.
	 */
	private void updateUI(final int from, final int to, final long delay) {
		if (from == 4) {
			volumeIv
					.setBackgroundResource(R.drawable.volume1);
			if (from != to) {
				delayPost(3, to, delay);
			}
		} else if (from == 3) {
			volumeIv
					.setBackgroundResource(R.drawable.volume2);
			if (from != to) {
				if (from - to > 0) {
					delayPost(2, to, delay);
				}
				if (from - to < 0) {
					delayPost(4, to, delay);
				}
			}
		} else if (from == 2) {
			volumeIv
					.setBackgroundResource(R.drawable.volume3);
			if (from != to) {
				if (from - to > 0) {
					delayPost(1, to, delay);
				}
				if (from - to < 0) {
					delayPost(3, to, delay);
				}
			}
		} else if (from == 1) {
			volumeIv
					.setBackgroundResource(R.drawable.volume4);
			if (from != to) {
				if (from - to > 0) {
					delayPost(2, to, delay);
				}
			}
		}
	}

	/**
	 * Re-enters updateUI after the given delay on the main-thread handler, which makes the level
	 * changes appear as steps.
	 */
	private void delayPost(final int from, final int to, final long delay) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				updateUI(from, to, delay);
			}
		}, delay);
	}

	/**
	 * Maps raw sizes to levels: 1 to 99 gives 1, 100 to 199 gives 2, 200 to 299 gives 3, and 300
	 * or more gives 4, while 0 or below stays 0. Index 0 holds the new level and index 1 the
	 * previous one; 150 after 350 gives {2, 4}.
	 */
	private int[] calcChangeCount(int preVoiceSize, int voiceSize) {
		int[] arr = new int[2];
		if (voiceSize > 0 && voiceSize < 100) {
			arr[0] = 1;
		} else if (voiceSize >= 100 && voiceSize < 200) {
			arr[0] = 2;
		} else if (voiceSize >= 200 && voiceSize < 300) {
			arr[0] = 3;
		} else if (voiceSize >= 300) {
			arr[0] = 4;
		}

		if (preVoiceSize > 0 && preVoiceSize < 100) {
			arr[1] = 1;
		} else if (preVoiceSize >= 100 && preVoiceSize < 200) {
			arr[1] = 2;
		} else if (preVoiceSize >= 200 && preVoiceSize < 300) {
			arr[1] = 3;
		} else if (preVoiceSize >= 300) {
			arr[1] = 4;
		}
		return arr;
	}

	/**
	 * 结束录音 恢复控件的状态
	 */
	private void endRecord() {
		if (mRecord_State == RECORD_ING) {
			mRecord_State = RECORD_ED;
			recorder.stop();

			mRecord_Volume = 0;
			volumeIv
					.setVisibility(View.VISIBLE);
			record_time.setVisibility(View.GONE);
			if (mRecord_Time <= MIN_TIME) {
				mRecord_State = RECORD_NO;
				mRecord_Time = 0;
			}
		}
	}

	/**
	 * Converts 4.5 dp and 65 dp into pixels for the current screen density.
	 */
	private void setVolume() {
		mMINVolume = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4.5f, getResources()
						.getDisplayMetrics());
		mMAXVolume = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 65.0f, getResources()
						.getDisplayMetrics());
	}

	/**
	 * 解析相册中选中的图片
	 */
	private void parsePhotoData(PhotoAibum aibum) {
		if (aibum != null) {
			List<PhotoItem> list = aibum.getBitList();
			for (PhotoItem item : list) {
				if (item.isSelect()) {
					int id = item.getPhotoID();
					String path = getImage(id);
					Bitmap bitmap = BitmapHelper.loadResizedBitmap(path,
							screenWidth, screenHeight);
					if (bitmap != null) {
						saveBitmap(bitmap);
					}
				}
			}
		}
	}

	/**
	 * Writes the bitmap as a quality-30 JPEG to a new Imgcache file and adds it to the upload
	 * queue only after compress and close both succeed.
	 */
	public void saveBitmap(Bitmap bitmap) {
		FileOutputStream fos;
		File file = new File(IMGPATH + "Imgcache" + File.separator);
		if (!file.exists()) {
			file.mkdir();
		}
		PathTemp = IMGPATH + "Imgcache" + File.separator
				+ UUID.randomUUID().toString() + ".jpg";
		try {
			fos = new FileOutputStream(PathTemp);
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fos)) {
				try {
					fos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fos.close();
					paths.add(PathTemp);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 压缩并保存Bitmap
	private void picCompress(Bitmap bitmap) {
		File file = new File(IMGPATH + "Imgcache" + File.separator);
		if (!file.exists()) {
			file.mkdir();
		}
		PathTemp = IMGPATH + "Imgcache" + File.separator
				+ UUID.randomUUID().toString() + ".jpg";
		File fileImg = new File(PathTemp);
		try {
			file.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileImg);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return;
		}
		if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
			try {
				fos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		bitmap.recycle();
	}

	private static final int PHOTO_WITH_DATA = 3022;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is RESULT_OK; any result closes the photo panel only when it succeeded.
		if (resultCode == -1) {
			picviewll.setVisibility(View.GONE);
			// Camera return: reads the EXIF rotation, loads a screen-sized copy, rotates and
			// compresses it, then opens the preview with the compressed path; sending waits for
			// the preview to return OK.
			if (requestCode == CAMERACODE) {
				// 纠正方向-----------------
				int degree = BitmapHelper.readPictureDegree(new File(IMGPATHNAME)
						.getAbsolutePath());
				rotatedBitmap = BitmapHelper.loadResizedBitmap(IMGPATHNAME,
						screenWidth, screenHeight);
				rotatedBitmap = BitmapHelper.rotaingImageView(degree,
						rotatedBitmap);
				// 对bitmap进行压缩
				picCompress(rotatedBitmap);
				// 预览确认后（CAMERACODEOK）再发送
				startActivityForResult(new Intent(this, PicturePreviewActivtiy.class).putExtra("imagepath", PathTemp), CAMERACODEOK);
			}
			// Upload starts first, and the bubble is added at once with the local path, because
			// postMessage does not echo image messages.
			if (requestCode == CAMERACODEOK) {
				sendVoiceMessage(IMGMESSAGE, PathTemp);
				msg_text = "";
				msg_img = PathTemp;
				msg_voice = "";
				String add_time = "" + System.currentTimeMillis() / 1000;
				ChatListBean chatListBean = new ChatListBean(" ", "1", add_time
						.trim(), uid_from, uid_to, IMGMESSAGE, msg_text,
						msg_img, msg_voice,"", "1", "0", uid_to_avatar, uid_from_avatar);
				chatList.add(chatListBean);
				chatListAdapter.notifyDataSetChanged();
			}
			// Album return: the selected images are compressed into paths. The first upload starts
			// here and the rest follow one by one through imageHandler. A snapshot taken before
			// removal adds a local bubble for every image at once.
			if (requestCode == PHOTO_WITH_DATA) {
				Bundle bundle = data.getExtras();
				PhotoAibum aibum = (PhotoAibum) bundle.getSerializable("aibum");
				parsePhotoData(aibum);
				ArrayList<String> pathNew = new ArrayList<String>();
				pathNew.addAll(paths);
				// 获取到string路径
				if (paths.size() != 0) {
					sendVoiceMessage(IMGMESSAGE, paths.get(0));
					paths.remove(paths.get(0));
					for (int i = 0; i < pathNew.size(); i++) {
						msg_text = "";
						msg_img = pathNew.get(i);
						msg_voice = "";
						String add_time = "" + System.currentTimeMillis() / 1000;
						ChatListBean chatListBean = new ChatListBean(" ", "1",
								add_time.trim(), uid_from, uid_to, IMGMESSAGE,
								msg_text, msg_img, msg_voice,"", "1",
								"0", uid_to_avatar, uid_from_avatar);
						chatList.add(chatListBean);
					}
					chatListAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@OnClick(R.id.btn_album)
	private void albumOncli(View view) {
		Intent intent = new Intent(ChatToPatientDetailActivity.this,
				PhotoAlbumActivity.class);
		// At most 20 photos may be picked per trip to the album.
		intent.putExtra("photoSelectNum", 20);
		startActivityForResult(intent, PHOTO_WITH_DATA);
	}

	@OnClick(R.id.btn_cancel)
	private void cancelOncli(View view) {
		picviewll.setVisibility(View.GONE);
	}

	// 获取SD卡中的路径
	public String getSDPath() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		return sdCardExist ? Environment.getExternalStorageDirectory()
				.toString() : getFilesDir().getAbsolutePath();
	}

	// ====================极光推送==============================
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;

	/**
	 * Message MSG_SET_ALIAS registers the message's string as the push alias with no tags; it is
	 * posted by setAlias and re-posted by the callback for retries.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;
			}
		}
	};

	private void setAlias() {
		if (uid != null) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, uid));
		}
	}

	/**
	 * Result 0 needs nothing; for result code 6002 the same alias is retried after 60 seconds, but
	 * only when JpushUtil reports a connection; other codes are ignored.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
				break;
			case 6002:
				if (JpushUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(
							MSG_SET_ALIAS, alias), 1000 * 60);
				}
				break;
			}
		}
	};

	// 获取图片的绝对路径
	private String getImage(int id) {
		String[] projection = { "_id", "_data" };
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, "_id=" + id, null, null);
		String imagePath = "";
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				imagePath = cursor.getString(column_index);
			}
			cursor.close();
		} else {
			toastShort("图片不存在!");
		}
		return imagePath;
	}

	/**
	 * 取消录音后删除掉没用的语音
	 */
	private void deleteUnusedVoice() {
		File file = new File(mRecordPath);
		if (file.exists()) {
			file.delete();
		}
	}
}
