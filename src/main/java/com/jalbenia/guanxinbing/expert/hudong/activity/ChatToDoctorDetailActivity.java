/*
 * Runs a one-to-one chat screen where the signed-in user exchanges text, photos and push-to-talk
 * MP3 voice notes with the user named by the launching intent's doctorid extra. History arrives in
 * pages of row items from the message-list endpoint, is reversed and merged into chatList, which
 * backs ChatListAdapter; pulling down loads older pages and an ACTION_REFRESH_DOCTOR broadcast
 * appends a freshly fetched page. Each outgoing item is first appended locally with mark "1" and
 * its 1-based list position; photos and voice files then go through sendVoiceMessage to an upload
 * endpoint, whose returned URL is passed to postMessage, which sets mark "0" or "2" on the bean at
 * that position. Several album photos are queued in paths and sent one at a time, each network
 * callback posting message 0 to imageHandler to start the next. Voice capture is driven by touch
 * events on voiceControlBtn, and the MP3Recorder handler feeds volume samples to a stepped image
 * animation.
 */
package com.jalbenia.guanxinbing.expert.hudong.activity;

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
import com.jalbenia.guanxinbing.expert.huizhen.bean.HuiZhenListModel;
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

import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatToDoctorDetailActivity extends BaseActivity {
	/**
	 * Threshold for mRecord_Time in endRecord: a value of at most 2 sends the recorder state back
	 * to RECORD_NO instead of leaving it at RECORD_ED.
	 */
	private final static int MIN_TIME = 2;
	/**
	 * Request code for PhotoAlbumActivity; the matching result carries a PhotoAibum extra that
	 * onActivityResult turns into queued photo sends.
	 */
	private final static int PHOTO_WITH_DATA = 3022; // 从图库中选择图
	/**
	 * Values of mRecord_State; starRecord only starts a recording while the state is not
	 * RECORD_ING, and endRecord only acts while it is RECORD_ING.
	 */
	private final static int RECORD_NO = 0; // 无
	private final static int RECORD_ING = 1; // 录音
	private final static int RECORD_ED = 2; // 录音完成
	/**
	 * msg_type values sent to the server and stored in ChatListBean; postMessage picks the body
	 * field by the last character, so "1" goes out as msg_text, "2" as msg_img and anything else
	 * as msg_voice.
	 */
	private final static String TEXTMESSAGE = "1";
	private final static String IMGMESSAGE = "2";
	private final static String VOIDTMESSAGE = "3";

	private int mRecord_State = RECORD_NO; // 录音状态
	private float mRecord_Time; // 录音时长

	/**
	 * Recording and image folders under getSDPath(); initdata fills these in and creates the
	 * folders, so they hold empty strings until onCreate has run.
	 */
	private static String PATH = "";
	private static String IMGPATH = "";
	/**
	 * Target file for the camera app's full-size photo, chosen fresh in cameraOncli and read back
	 * in onActivityResult for CAMERACODE.
	 */
	public static String IMGPATHNAME = "";
	// 聊天列表
	@ViewInject(R.id.ls_expert_chat)
	private PullToRefreshListView expertChatLs;

	// 底部工具栏
	@ViewInject(R.id.ll_chat_view)
	private LinearLayout chatViewLl;
	// 底部工具栏实时录音时间
	@ViewInject(R.id.text_record_time)
	private TextView record_time;
	// 切换语音与文本的按键
	@ViewInject(R.id.btn_voice_view)
	private ImageView voiceViewBtn;
	// 文本输入框
	@ViewInject(R.id.input_et)
	private EditText inputEt;
	// 语音控制按钮
	@ViewInject(R.id.btn_voice_control)
	private Button voiceControlBtn;
	// 切换功能视图，图片区域
	@ViewInject(R.id.btn_control_pic)
	private ImageView controlPicBtn;
	@ViewInject(R.id.tv_control_text)
	private TextView controlTextBtn;

	// 底部多功能图片区域
	@ViewInject(R.id.ll_pic_view)
	private LinearLayout picviewll;

	/**
	 * Registered by sBroadCastReceiver during onCreate and unregistered in onDestroy, so it only
	 * triggers reloads while this screen exists.
	 */
	private MyChatBroadcastReceiver smsBroadCastReceiver;

	/**
	 * Taken from the intent and sent with every outgoing message; the value "1" also adds the
	 * patient button in initdata, while getChatList(int, int, boolean) sends a fixed "2" instead.
	 */
	private String chat_type; // 聊天类型

	// 发送成功标记位（防止双击发送两条相同信息）
	private boolean isSend = false;

	/**
	 * Only carried through to HuDongPatientsActivity when the patient button is tapped.
	 */
	private HuiZhenListModel huiZhenModel;

	/* 语音录制 */
	@ViewInject(R.id.ll_voice_view_bg)
	private LinearLayout voiceViewll;
	@ViewInject(R.id.iv_volume)
	private ImageView volumeIv;
	@ViewInject(R.id.tv_voice_time)
	private TextView voiceTimeTv;
	/**
	 * Replaced by a new MP3Recorder for each recording in starRecord; it is null until the first
	 * press, which is why every stop call checks it.
	 */
	private MP3Recorder recorder;
	/**
	 * Path of the current recording, used by the send after release, by the auto-send on
	 * MSG_REC_STOPPED_MAX and by deleteUnusedVoice on cancel.
	 */
	private String mRecordPath;
	/**
	 * Used only by getImage to look up album photo files by MediaStore id.
	 */
	private ContentResolver cr;
	/**
	 * Screen size in pixels, used as the bounds for BitmapHelper.loadResizedBitmap on camera and
	 * album photos.
	 */
	private int screenWidth;
	private int screenHeight;

	// 多张图片信息
	public static final int CAMERACODEOK = 3000; // 拍照返回
	private final int CAMERACODE = 2000; // 去拍照
	/**
	 * Queue of compressed album photo files still to upload; saveBitmap appends, and
	 * onActivityResult and imageHandler take from the front.
	 */
	private ArrayList<String> paths = new ArrayList<String>(); // 选中的图片路径
	private boolean isCamera = true;

	/**
	 * Backing list for chatListAdapter; every position handed to the send methods is an index into
	 * this list plus one.
	 */
	private List<ChatListBean> chatList = new ArrayList<ChatListBean>();// 记录聊天信息
	private ChatListAdapter chatListAdapter;
	private String msg_text;
	private String msg_img;
	private String msg_voice;

	/**
	 * Read only by getChatList(): 0 shows the loading layout, and 0, 1 or 3 clear the list before
	 * merging; pull-down sets 2 and the broadcast receiver sets 3.
	 */
	private int queryType = 0; // 刷新标识
	private String uid_from; // 发送者userid
	private String uid_from_avatar;
	private String uid_to; // 接收者userid
	private String uid_to_avatar;
	private String voiceUrl;
	private String imgUrl;
	/**
	 * Allows one send per release; the touch handler clears it when it sends, and the 500 ms
	 * runnable after release sets it back.
	 */
	private boolean isPoastVoice = true;
	/**
	 * Press and release times in milliseconds, compared on release to drop holds shorter than one
	 * second.
	 */
	private long startRecordMill = 0;
	private long endRecordMill = 0;

	/**
	 * Last two volume samples from the recorder, compared by updateAudioUI to animate between
	 * levels.
	 */
	private int prevolume;
	private int volume;
	/**
	 * Pixel sizes computed by setVolume from 4.5 dp and 65 dp.
	 */
	private int mMAXVolume;
	private int mMINVolume;
	/**
	 * Pair with button_status so a release is handled only after a matching press and a press only
	 * after a release.
	 */
	private static int BUTTON_DOWN = 1;
	private static int BUTTON_UP = 2;
	/**
	 * Set false on each release; only the recorder handler sets it true again, on MSG_REC_READY,
	 * and while it is false the touch listener ignores all events.
	 */
	private boolean isClickable = true;
	private int button_status = BUTTON_UP;

	/**
	 * Camera photo after resizing and rotation; picCompress recycles it once written, so it must
	 * not be drawn afterwards.
	 */
	Bitmap rotatedBitmap = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expert_chat_layout);
		// Views must be injected before initdata, which uses them and sets uid_from and uid_to
		// that getChatList sends.
		ViewUtils.inject(this);
		initdata();
		setVolume();
		setAlias();
		showLoadingLayout();
		// Initial load: type 2 omits read_flag, offset 0, and isNew false puts the page in front
		// of the still empty list.
		getChatList(2, 0, false);
		sBroadCastReceiver();
		cr = getContentResolver();
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		voiceControlBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// While a previous release is being processed, events are passed through
				// untouched.
				if (!isClickable) {
					return false;
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (button_status == BUTTON_DOWN) {
						voiceControlBtn.setText("按住说话");
						button_status = BUTTON_UP;

						// The button stays disabled until the recorder reports MSG_REC_READY,
						// since that is the only place isClickable becomes true again.
						isClickable = false;
						voiceControlBtn.setEnabled(false);
						voiceControlBtn.setBackgroundResource(R.drawable.voice_up_bg);
						// The delayed runnable runs after the send decision below; it finishes the
						// recorder state, re-enables the button and rearms isPoastVoice for the
						// next release.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								endRecord();
								voiceControlBtn.setEnabled(true);
								isPoastVoice = true;
								voiceViewll.setVisibility(View.GONE);
							}
						}, 500);
						endRecordMill = System.currentTimeMillis();
						// Holds under one second are dropped: a press at t and a release at t+800
						// ms give 800 < 1000, so the recorder stops, a toast appears and nothing
						// is sent.
						if (endRecordMill - startRecordMill < 1000) {
							recorder.stop();
							ToastUtil.showToast(getApplicationContext(), "录音时间过短");
						} else {
							int upY = (int) event.getY();
							// getY is relative to the button, so a release more than 150 px above
							// its top edge counts as a cancel and the recorded file is deleted.
							if (upY < -150) {
								recorder.stop();
								toastShort("取消发送");
								deleteUnusedVoice();
							} else {
								if (isPoastVoice) {
									isPoastVoice = false;
									recorder.stop(); // 结束录音
									String add_time = System.currentTimeMillis() / 1000 + "";
									// The local bean points at the local MP3 path and gets mark
									// "1" before sending; chatList.size() after the add is the
									// bean's index plus one, which sendVoiceMessage passes on to
									// postMessage.
									ChatListBean chatListBean = new ChatListBean(" ", "1", add_time.trim(), uid_from,
											uid_to, VOIDTMESSAGE, "", "", mRecordPath, "", "1", "0", uid_to_avatar,
											uid_from_avatar);
									chatListBean.setMark("1");
									chatList.add(chatListBean);
									chatListAdapter.notifyDataSetChanged();
									expertChatLs.getRefreshableView().setSelection(chatList.size());
									sendVoiceMessage("1", mRecordPath, chatList.size());
								}
							}

						}

						voiceTimeTv.setText("手指上滑，取消发送");
					}
				}
				// ACTION_DOWN
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (button_status == BUTTON_UP) {
						button_status = BUTTON_DOWN;
						voiceControlBtn.setText("松开发送");
						// A press while the recorder is still running only stops it; a new
						// recording starts on the next press.
						if (recorder != null && recorder.isRecording()) {
							recorder.stop();
						} else {
							Log.e("#####", "down");
							startRecordMill = System.currentTimeMillis();
							// Stops any voice message animation still running in the list before
							// recording starts.
							if (chatListAdapter.chatRightVoiceAnimation != null) {
								chatListAdapter.chatRightVoiceAnimation.stop();
							}
							starRecord();
							voiceControlBtn.setBackgroundResource(R.drawable.voice_down_bg);
							voiceViewll.setVisibility(View.VISIBLE);
						}
					}

				}
				// Returning false leaves the event to the button's own handling, so pressed-state
				// drawing still works.
				return false;
			}
		});
	}

	private void initdata() {
		initTitleBackView();
		Intent intent = getIntent();
		String chatName = intent.getStringExtra("doctorname");
		final String chatId = intent.getStringExtra("doctorid");

		chat_type = intent.getStringExtra("chat_type");
		huiZhenModel = (HuiZhenListModel) intent.getSerializableExtra("huiZhenModel");

		LogUtils.d("患者的聊天类型是什么呢？----" + intent.getStringExtra("patientid") + chat_type + "发送给谁呢？-----" + chatId);
		setTitle(chatName);
		// uid_from keeps its previous value, null at first, when the inherited uid is empty.
		if (!TextUtils.isEmpty(uid)) {
			uid_from = uid;
		}
		if (!TextUtils.isEmpty(chatId)) {
			uid_to = chatId;
		}

		// The adapter receives uid_from, so it has to be created after uid_from is set above.
		chatListAdapter = new ChatListAdapter(chatList, this, uid_from, bitmapUtils);
		expertChatLs.setAdapter(chatListAdapter);
		volumeIv.setBackgroundResource(R.drawable.volume_load);

		// 給保存录音文件分配文件路径
		PATH = getSDPath() + File.separator + "guanxinbing" + File.separator + "Record"
				+ File.separator;
		IMGPATH = getSDPath() + File.separator + "guanxinbing" + File.separator + "Img"
				+ File.separator;
		File file = new File(IMGPATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		File file1 = new File(PATH);
		if (!file1.exists()) {
			file1.mkdirs();
		}
		// 查看患者
		if ("1".equals(chat_type)) {
			initRightWordView(R.string.patient, new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(ChatToDoctorDetailActivity.this, HuDongPatientsActivity.class);
					intent.putExtra("expertid", chatId);
					intent.putExtra("huiZhenModel", huiZhenModel);
					startActivity(intent);
				}
			});
		}

		// Only pull-down is enabled, so onPullUpToRefresh below never fires.
		expertChatLs.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		expertChatLs.getRefreshableView().setCacheColorHint(0); // 防止 当你向上滚动时快速滚动
		final ILoadingLayout iLoadingLayoutHeader = expertChatLs.getLoadingLayoutProxy();
		expertChatLs.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
					PullToRefreshBase.Mode direction) {
				iLoadingLayoutHeader.setPullLabel("下拉加载更多");
			}
		});
		expertChatLs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				LogUtils.d("下拉加载");
				// 下拉刷新
				queryType = 2;
				refreshCount++;
				getChatList(2, refreshCount * row, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});
		initPullToRefreshListViewHeader(expertChatLs);

		// 退出调用
		initTitleBackView(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (recorder != null) {
					recorder.stop();
				}

				chatListAdapter.mMediaPlayer.pause();
				chatListAdapter.mMediaPlayer.stop();
				if (chatListAdapter.chatRightVoiceAnimation != null) {
					chatListAdapter.chatRightVoiceAnimation.stop();
				}
				finish();
			}
		});
	}

	/**
	 * 图片按钮点击调用出现或隐藏图片视图
	 */
	@OnClick(R.id.btn_control_pic)
	private void onContrloPicOncli(View view) {
		// Toggles the photo panel; when the voice button is showing, the text input is restored so
		// the panel always appears alongside the text field.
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

	/**
	 * 点击发送按钮调用
	 */
	@OnClick(R.id.tv_control_text)
	public void textBtnOncli(View view) {
		if (TextUtils.isEmpty(inputEt.getText().toString().trim())) {
			toastShort("请输入文本");
		} else {

			if (!TextUtils.isEmpty(inputEt.getText())) {
				// isSend blocks a second tap until a postMessage callback clears it;
				// addLocalMessage runs first as an argument, so the bean is already listed and its
				// position known before the request starts.
				if (!isSend) {
					postMessage(TEXTMESSAGE, inputEt.getText() + "", addLocalMessage(TEXTMESSAGE, inputEt.getText() + "", ""));
					isSend = true;
				}

			}
		}

	}

	/**
	 * 语音按钮点击调用切换语音、文本输入视图
	 */
	@OnClick(R.id.btn_voice_view)
	private void voiceViewBtnOncli(View view) {
		// The soft keyboard is hidden before switching to voice mode, where the text field
		// disappears.
		if (getCurrentFocus() != null)
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		// Entering voice mode also closes the photo panel.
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

	/**
	 * 语音按钮控制
	 */
	@OnClick(R.id.btn_voice_control)
	private void voiceControlOncli(View view) {

	}

	@OnClick(R.id.ll_pic_items_one)
	private void cameraOncli(View view) {
		// 去拍照
		Intent cameraintent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// A new UUID file per shot keeps earlier photos from being overwritten; the camera writes
		// the full-size image there through EXTRA_OUTPUT.
		IMGPATHNAME = IMGPATH + UUID.randomUUID().toString() + ".jpg";
		cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(IMGPATHNAME)));

		startActivityForResult(cameraintent, CAMERACODE);
	}

	@OnClick(R.id.ll_pic_items_two)
	private void albumOncli(View view) {
		Intent intent = new Intent(this, PhotoAlbumActivity.class);
		intent.putExtra("photoSelectNum", 20); // 可选择20张
		startActivityForResult(intent, PHOTO_WITH_DATA);
	}

	@OnClick(R.id.ll_pic_items_three)
	private void cancelOncli(View view) {
		picviewll.setVisibility(View.GONE);
	}

	/**
	 * 发送消息
	 * 
	 * @param messagestr
	 */
	private void postMessage(final String msg_type, final String messagestr, final int listSize) {
		String url = "http://api.example:52106/public/index.php/api/chat/send-msg";
		// xUtils client with a 20000 ms timeout; a new one is built per request.
		HttpUtils http = new HttpUtils(20000);

		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addBodyParameter("chat_type", chat_type);
		params.addBodyParameter("uid_from", uid_from);
		params.addBodyParameter("uid_to", uid_to);
		params.addBodyParameter("msg_type", msg_type);
		// Adds the shared parameters that every request of the app carries.
		CommonUtil.getInstance().addCommonBodyParameter(this, params);

		if (msg_type.endsWith("1")) {
			params.addBodyParameter("msg_text", messagestr);
		} else if (msg_type.endsWith("2")) {
			params.addBodyParameter("msg_img", messagestr);
		} else {
			params.addBodyParameter("msg_voice", messagestr);
		}
		try {
			// The encoded body is also appended as a query string, so the same fields reach the
			// server both in the URL and in the POST body; if encoding fails the bare URL is used.
			url = url + "?" + EntityUtils.toString(params.getEntity());
		} catch (IOException e) {
			e.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Failure marks the bean at listSize - 1 with "2", releases isSend and still
				// advances the photo queue so one failed photo does not stop the rest.
				chatList.get(listSize - 1).setMark("2");
				chatListAdapter.notifyDataSetChanged();
				isSend = false;
				imageHandler.sendEmptyMessage(0); // 继续发送下一张图片
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// When checkLoginStatus rejects the response, nothing below runs.
				if (!checkLoginStatus(ChatToDoctorDetailActivity.this, responseInfo.result)) {
					return;
				}
				if (responseInfo != null) {
					try {
						JSONObject object = new JSONObject(responseInfo.result);
						String code = object.getString("code");
						// Only code "0" counts as sent; any other code leaves the bean at mark
						// "1", while isSend is still cleared below.
						if (code.equals("0")) {
							// The input is cleared on any successful send, including photo and
							// voice sends.
							inputEt.setText("");

							// msg_text, msg_img and msg_voice keep the content of the last sent
							// message, with the other two emptied.
							if (msg_type.endsWith("1")) {
								msg_text = messagestr;
								msg_img = "";
								msg_voice = "";
								chatList.get(listSize - 1).setMark("0");
							} else if (msg_type.endsWith("2")) {
								msg_text = "";
								msg_img = messagestr;
								msg_voice = "";
								chatList.get(listSize - 1).setMark("0");
							} else {
								msg_text = "";
								msg_img = "";
								msg_voice = messagestr;
								chatList.get(listSize - 1).setMark("0");
							}

							chatListAdapter.notifyDataSetChanged();
							// Starts the next queued photo, if any; for text and voice the queue
							// is normally empty and this does nothing.
							imageHandler.sendEmptyMessage(0); // 发送一张图片
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				isSend = false;
			}
		});
	}

	/**
	 * 本地先显示正在发送的消息，返回列表长度（即该消息的位置+1）
	 */
	private int addLocalMessage(String msg_type, String text, String voice) {
		// The timestamp is in whole seconds, and only the text or voice field is filled; the image
		// field stays empty.
		ChatListBean chatListBean = new ChatListBean(" ", "1", System.currentTimeMillis() / 1000 + "", uid_from, uid_to,
				msg_type, text, "", voice, "", "1", "0", uid_to_avatar, uid_from_avatar);
		chatListBean.setMark("1");
		chatList.add(chatListBean);
		chatListAdapter.notifyDataSetChanged();
		expertChatLs.getRefreshableView().setSelection(chatList.size());
		// The returned size is the new bean's index plus one: with 4 items before, it returns 5,
		// and the callbacks update index 4.
		return chatList.size();
	}

	private void sendVoiceMessage(final String type, final String imagepath, final int listSize) {
		String url = "";
		// Type "1" uses the voice upload and the "voice" file field; everything else, including
		// IMGMESSAGE "2" from the photo queue, uses the picture upload and the "pic" field.
		if ("1".equals(type)) {
			url = "http://api.example:52106/public/index.php/api/chat/upload-one-voice";
		} else {
			url = "http://api.example:52106/public/index.php/api/chat/upload-one-pic";
		}

		HttpUtils http = new HttpUtils(20000);
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addBodyParameter("user_id", uid_from);
		if ("1".equals(type)) {
			params.addBodyParameter("voice", new File(imagepath));
		} else {
			params.addBodyParameter("pic", new File(imagepath));
		}
		CommonUtil.getInstance().addCommonBodyParameter(this, params);
		// A bare "?" is appended; the parameters travel only in the multipart body here.
		url = url + "?";
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Failure marks the bean with "2" and moves the photo queue on, as postMessage
				// does.
				chatList.get(listSize - 1).setMark("2");
				chatListAdapter.notifyDataSetChanged();
				imageHandler.sendEmptyMessage(0); // 继续发送下一张图片
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!checkLoginStatus(ChatToDoctorDetailActivity.this, responseInfo.result)) {
					return;
				}
				if (responseInfo != null) {
					try {
						JSONObject object = new JSONObject(responseInfo.result);
						String code = object.getString("code");
						// On code "0" the uploaded file's URL is passed to postMessage with the
						// same listSize, so the second request stores the message and updates the
						// same bean.
						if (code.equals("0")) {
							JSONObject object2 = object.getJSONObject("data");
							if ("1".equals(type)) {
								voiceUrl = object2.getString("voice_url");
								postMessage(VOIDTMESSAGE, voiceUrl, listSize);
							} else {
								imgUrl = object2.getString("pic_url");
								postMessage(IMGMESSAGE, imgUrl, listSize);
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Page size for both history loaders.
	 */
	private int row = 10;
	/**
	 * Offset used only by getChatList(); it grows by row after each non-empty page and is reset to
	 * 0 by the broadcast receiver.
	 */
	private int start = 0;
	/**
	 * Number of pull-downs so far, multiplied by row to get the offset of the next older page.
	 */
	private int refreshCount;

	/**
	 * Sent as rand with each history request; only getChatList() increments it.
	 */
	private int testnum;
	/**
	 * Runs on the main thread; message 0 uploads the front of paths and removes it, and each
	 * upload's callback posts message 0 again until the queue is empty.
	 */
	Handler imageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (paths.size() != 0) {
					// Position of the photo's bean, assuming the queued photos are the last beans
					// in chatList: with 10 beans and 2 paths left, 10 - 2 + 1 = 9, that is index
					// 8.
					sendVoiceMessage(IMGMESSAGE, paths.get(0), chatList.size() - paths.size() + 1);
					paths.remove(paths.get(0));
				}
				break;
			}
		};
	};

	// 获取聊天记录
	private void getChatList(final int type, int start, final boolean isNew) {
		String url = "http://api.example:52106/public/index.php/api/chat/msg-list";
		// The helper adds the version and session key as a query string, so the remaining
		// parameters are joined with "&".
		url = CommonUtil.getInstance().addUrlVersionSessionKey(this, url);
		HttpUtils http = new HttpUtils(20000);
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addBodyParameter("row", "" + row);
		params.addBodyParameter("start", "" + start);
		params.addBodyParameter("uid_from", uid_from);
		params.addBodyParameter("uid_to", uid_to);
		// This loader always asks for chat_type "2", whatever chat_type the intent supplied.
		params.addBodyParameter("chat_type", "2");
		// Type 2 means no read_flag; the broadcast receiver passes 0, which is sent as read_flag
		// "0".
		if (type != 2) {
			params.addBodyParameter("read_flag", String.valueOf(type));
		}
		params.addBodyParameter("rand", "" + testnum);
		try {
			url = url + "&" + EntityUtils.toString(params.getEntity());
		} catch (IOException e) {
			e.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Any successful load sets RESULT_OK for the screen that opened this one.
				setResult(RESULT_OK);
				expertChatLs.onRefreshComplete();
				dismissLoadingLayout();
				if (responseInfo.result != null) {
					ArrayList<ChatListBean> tempList;
					tempList = JsonUtils.parsechatList(responseInfo.result);

					// An empty page shows "no more" when the list already holds messages and "no
					// data" otherwise.
					if (tempList == null || tempList.size() == 0) {
						if (chatList != null && chatList.size() != 0) {
							toastShort(R.string.loading_no_more);
						} else {
							toastShort(R.string.loading_no_data);
						}

					} else {
						// 对方的头像
						uid_from_avatar = avatar;

						// The page is reversed before merging: older-history pages go to the front
						// when isNew is false, and broadcast refreshes go to the end.
						Collections.reverse(tempList);
						if (isNew) {
							chatList.addAll(tempList);
						} else {
							chatList.addAll(0, tempList);
						}

						chatListAdapter.notifyDataSetChanged();

						ListView refreshableView = expertChatLs.getRefreshableView();
						refreshableView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
						if (isNew) {
							// For a prepended page the selection lands just past the new items: 10
							// prepended beans give selection 11, near where the previous first
							// message now sits.
							expertChatLs.getRefreshableView().setSelection(chatList.size() + 1);
						} else {
							expertChatLs.getRefreshableView().setSelection(tempList.size() + 1);
						}

					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissLoadingLayout();
				expertChatLs.onRefreshComplete();
				// Retry hides the error layout and reloads the first page the same way onCreate
				// does.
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

	// 获取聊天记录
	private void getChatList() {
		// Pages with the start field and queryType instead of parameters, and always sends
		// read_flag "1" with the intent's chat_type.
		testnum++;
		String url = "http://api.example:52106/public/index.php/api/chat/msg-list";
		url = CommonUtil.getInstance().addUrlVersionSessionKey(this, url);
		HttpUtils http = new HttpUtils(20000);
		RequestParams params = new RequestParams(HTTP.UTF_8);
		params.addBodyParameter("row", "" + row);
		params.addBodyParameter("start", "" + start);
		params.addBodyParameter("uid_from", uid_from);
		params.addBodyParameter("uid_to", uid_to);
		params.addBodyParameter("chat_type", chat_type);
		params.addBodyParameter("read_flag", "1");
		params.addBodyParameter("rand", "" + testnum);
		try {
			url = url + "&" + EntityUtils.toString(params.getEntity());
		} catch (IOException e) {
			e.printStackTrace();
		}
		LogUtils.d("医生聊天列表链接");
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				// The loading layout is shown only for queryType 0.
				if (queryType == 0) {
					showLoadingLayout();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				expertChatLs.onRefreshComplete();
				dismissLoadingLayout();
				toastShort("获取列表失败，请重新获取");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!checkLoginStatus(ChatToDoctorDetailActivity.this, responseInfo.result)) {
					return;
				}
				setResult(RESULT_OK);
				expertChatLs.onRefreshComplete();
				dismissLoadingLayout();
				if (responseInfo.result != null) {
					ArrayList<ChatListBean> chatListParse;
					chatListParse = JsonUtils.parsechatList(responseInfo.result);
					if (chatListParse == null || chatListParse.size() == 0) {
						// An empty page shows "no data" for queryType 0 or 1 and "no more"
						// otherwise.
						if (queryType == 0 || queryType == 1) {
							toastShort(R.string.loading_no_data);
						} else {
							toastShort(R.string.loading_no_more);
						}

					} else {

						// 对方的头像
						uid_from_avatar = avatar;
						if (queryType == 0 || queryType == 1 || queryType == 3) {
							chatList.clear();
						}

						// The first success after a reset moves start from 0 to 10, which selects
						// the scroll-to-bottom branch below.
						start = start + row;
						Collections.reverse(chatListParse);

						// The new page, reversed, is placed in front of the existing beans by
						// copying them aside and re-adding them after it.
						ArrayList<ChatListBean> chatListTemp = new ArrayList<ChatListBean>();
						chatListTemp.addAll(chatList);
						chatList.clear();
						chatList.addAll(chatListParse);
						chatList.addAll(chatListTemp);

						chatListAdapter.notifyDataSetChanged();
						// start equal to 10 means the first page after a reset, so the list is
						// scrolled to the end; the 200 ms wait runs on a background thread and the
						// scroll itself is posted to handlerTemp on the main thread.
						if (start == 10) {
							LogUtils.d(" get  to   bottom");
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										Thread.sleep(200);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									handlerTemp.sendEmptyMessage(0);
								}
							}).start();
						} else {
							ListView refreshableView = expertChatLs.getRefreshableView();
							refreshableView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
							// Later pages keep the view near the boundary between the new and the
							// old items, as in the other loader.
							expertChatLs.getRefreshableView().setSelection(chatListParse.size() + 1);
						}

					}
				}
			}
		});
	}

	/**
	 * Switches the list to always follow new items, selects past the last row and removes the
	 * loading layout.
	 */
	private Handler handlerTemp = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			ListView refreshableView = expertChatLs.getRefreshableView();
			refreshableView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			expertChatLs.getRefreshableView()
					.setSelection(expertChatLs.getRefreshableView().getAdapter().getCount() + 1);
			dismissLoadingLayout();
			return false;
		}
	});

	/**
	 * Handles no messages; it only serves postDelayed for the 500 ms release runnable and the
	 * volume animation steps.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * click the back to do
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeat count 0 means only the first back event of a held key runs the cleanup.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (recorder != null) {
				recorder.stop();
			}

			chatListAdapter.mMediaPlayer.pause();
			chatListAdapter.mMediaPlayer.stop();
			if (chatListAdapter.chatRightVoiceAnimation != null) {
				chatListAdapter.chatRightVoiceAnimation.stop();
			}
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void sBroadCastReceiver() {
		smsBroadCastReceiver = new MyChatBroadcastReceiver();
		// Listens for the refresh action defined in SystemUtils; the receiver is removed again in
		// onDestroy.
		IntentFilter intentFilter = new IntentFilter(SystemUtils.getInstance().ACTION_REFRESH_DOCTOR);
		registerReceiver(smsBroadCastReceiver, intentFilter);
	}

	public class MyChatBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(SystemUtils.getInstance().ACTION_REFRESH_DOCTOR)) {
				// Resets start and sets queryType 3, which only getChatList() reads; the call made
				// here loads with read_flag "0" from offset 0 and appends the page to the end.
				start = 0;
				queryType = 3;
				getChatList(0, 0, true);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters only if registration ran, so a screen that failed early does not throw here.
		if (smsBroadCastReceiver != null) {
			unregisterReceiver(smsBroadCastReceiver);
		}
		super.onDestroy();
	}

	// 压缩图片
	private void picCompression(String imagepath) {
		// Re-encodes the file at imagepath as JPEG quality 30 into a new UUID file under Imgcache
		// and stores that path in PathTemp.
		File file = new File(IMGPATH + "Imgcache" + File.separator);
		if (!file.exists())
			file.mkdir();
		PathTemp = IMGPATH + "Imgcache" + File.separator + UUID.randomUUID().toString() + ".jpg";
		File fileImg = new File(PathTemp); // path为文件储存目录
		try {
			// 创建文件
			file.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileImg);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		Bitmap bitmap = BitmapFactory.decodeFile(imagepath);
		// The stream is flushed and closed only when compress reports success.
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

	/**
	 * Last file written under Imgcache by picCompression, picCompress or saveBitmap; the camera
	 * flow reads it after the preview returns.
	 */
	private String PathTemp = null;

	private void starRecord() {
		// A press while already recording does not start a second recorder.
		if (mRecord_State != RECORD_ING) {
			mRecord_State = RECORD_ING;
			// 給当前录制文件命名
			mRecordPath = PATH + UUID.randomUUID().toString() + ".mp3";
			if (recorder != null) {
				recorder.stop();
			}
			recorder = new MP3Recorder(mRecordPath);

			// The recorder reports through message codes: MSG_REC_READY re-enables the button,
			// codes strictly between 0 and 10000 are volume samples, MSG_REC_STOPPED_MAX ends and
			// sends the note, and negative codes are shown as their absolute value.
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

					// When the recorder stops by itself, this path does what a normal release
					// would: it resets the button, creates the local bean and uploads the file.
					if (msg.what == MP3Recorder.MSG_REC_STOPPED_MAX) {
						Log.e("%%%%", "录音结束");
						endRecord();
						voiceControlBtn.setText("按住说话");
						button_status = BUTTON_UP;
						voiceControlBtn.setBackgroundResource(R.drawable.voice_up_bg);
						voiceControlBtn.setEnabled(true);
						isPoastVoice = false;
						// addLocalMessage returns the bean's index plus one, which the upload
						// passes on to postMessage.
						sendVoiceMessage("1", mRecordPath, addLocalMessage(VOIDTMESSAGE, "", mRecordPath));
						voiceViewll.setVisibility(View.GONE);
					} else if (msg.what < 0) {
						volumeIv.setVisibility(View.GONE);
						record_time.setVisibility(View.VISIBLE);
						record_time.setText(Math.abs(msg.what) + "");

					}
				}
			});
			recorder.start();
		}

	}

	/**
	 * 音量图片跟换
	 */
	private void updateAudioUI(int preVoiceSize, int voiceSize) {
		// Index 1 holds the previous level and index 0 the new one; the animation walks from the
		// previous level toward the new one.
		int[] voice = calcChangeCount(preVoiceSize, voiceSize);
		int from = voice[1];
		int to = voice[0];
		if (from != to) {
			// Steps share 160 ms: from level 4 to level 1 is 3 steps, so each waits 160 / 3 = 53
			// ms; equal levels skip this, so the divisor is never zero.
			long delay = 160 / (Math.abs(from - to));
			updateUI(from, to, delay);
		}
	}

	private void updateUI(int from, int to, long delay) {
		// Levels map to images in reverse: 4 shows volume1, 3 volume2, 2 volume3, 1 volume4; each
		// call shows one image and schedules the next level toward to.
		if (from == 4) {
			volumeIv.setBackgroundResource(R.drawable.volume1);
			if (from != to) {
				// Level 4 can only step down, to 3.
				delayPost(3, to, delay);
			}
		} else if (from == 3) {
			volumeIv.setBackgroundResource(R.drawable.volume2);
			if (from != to) {
				if ((from - to) > 0) {
					delayPost(2, to, delay);
				}
				if ((from - to) < 0) {
					delayPost(4, to, delay);
				}
			}
		} else if (from == 2) {
			volumeIv.setBackgroundResource(R.drawable.volume3);
			if (from != to) {
				if ((from - to) > 0) {
					delayPost(1, to, delay);
				}
				if ((from - to) < 0) {
					delayPost(3, to, delay);
				}
			}
		} else if (from == 1) {
			// From level 1 the walk continues only when the target is below it.
			volumeIv.setBackgroundResource(R.drawable.volume4);
			if (from != to) {
				if ((from - to) > 0) {
					delayPost(2, to, delay);
				}
			}

		}
	}

	private void delayPost(final int from, final int to, final long delay) {
		// Each step runs on the main thread after delay ms, so a walk such as 4 to 1 shows
		// volume1, volume2, volume3, volume4 over about 160 ms.
		handler.postDelayed(new Runnable() {
			public void run() {
				updateUI(from, to, delay);
			}
		}, delay);
	}

	private int[] calcChangeCount(int preVoiceSize, int voiceSize) {
		// Buckets a sample into levels 1 to 4 by 100-wide bands, for example 250 becomes 3 and 300
		// or more becomes 4; zero or negative leaves level 0, which updateUI draws nothing for.
		int[] levels = new int[2];
		if (voiceSize > 0 && voiceSize < 100) {
			levels[0] = 1;
		} else if (voiceSize >= 100 && voiceSize < 200) {
			levels[0] = 2;
		} else if (voiceSize >= 200 && voiceSize < 300) {
			levels[0] = 3;
		} else if (voiceSize >= 300) {
			levels[0] = 4;
		}

		if (preVoiceSize > 0 && preVoiceSize < 100) {
			levels[1] = 1;
		} else if (preVoiceSize >= 100 && preVoiceSize < 200) {
			levels[1] = 2;
		} else if (preVoiceSize >= 200 && preVoiceSize < 300) {
			levels[1] = 3;
		} else if (preVoiceSize >= 300) {
			levels[1] = 4;
		}
		return levels;
	}

	/**
	 * 结束录音
	 */
	private void endRecord() {
		// Only a running recording is stopped, so a second call after the delayed release is a
		// no-op.
		if (mRecord_State == RECORD_ING) {
			mRecord_State = RECORD_ED;
			recorder.stop(); // 结束录音
			volumeIv.setVisibility(View.VISIBLE);
			record_time.setVisibility(View.GONE);
			// 录音时间过短时重置状态
			if (mRecord_Time <= MIN_TIME) {
				mRecord_State = RECORD_NO;
				mRecord_Time = 0;
			}
		}
	}

	private void setVolume() {
		// Converts dp to pixels for this screen: at a density of 2.0, 4.5 dp gives 9 and 65 dp
		// gives 130.
		mMINVolume = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.5f, getResources()
				.getDisplayMetrics());

		mMAXVolume = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getResources()
				.getDisplayMetrics());

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled pick or shot does nothing, and the photo panel stays open.
		if (resultCode == RESULT_OK) {
			picviewll.setVisibility(View.GONE);
			if (requestCode == CAMERACODE) {
				// The EXIF rotation is read from the original file, then the image is decoded at
				// screen size and turned upright before compressing.
				int degree = BitmapHelper.readPictureDegree(new File(IMGPATHNAME).getAbsolutePath());
				rotatedBitmap = BitmapHelper.loadResizedBitmap(IMGPATHNAME, screenWidth, screenHeight);
				rotatedBitmap = BitmapHelper.rotaingImageView(degree, rotatedBitmap);
				// picCompress writes a quality 90 copy, sets PathTemp and recycles the bitmap; the
				// preview screen then shows that copy.
				picCompress(rotatedBitmap);
				startActivityForResult(new Intent(this, PicturePreviewActivtiy.class).putExtra("imagepath", PathTemp), CAMERACODEOK);
			}
			if (requestCode == CAMERACODEOK) {
				// The previewed photo's bean is added with the local cache path, and its index
				// plus one goes to the upload.
				msg_text = "";
				msg_img = PathTemp;
				msg_voice = "";
				String add_time = System.currentTimeMillis() / 1000 + "";
				ChatListBean chatListBean = new ChatListBean(" ", "1", add_time.trim(), uid_from, uid_to, IMGMESSAGE,
						msg_text, msg_img, msg_voice, "", "1", "0", uid_to_avatar, uid_from_avatar);
				chatList.add(chatListBean);
				chatListAdapter.notifyDataSetChanged();
				sendVoiceMessage(IMGMESSAGE, PathTemp, chatList.size());
			}
			if (requestCode == PHOTO_WITH_DATA) {
				isCamera = false;
				// The album screen returns the whole album; parsePhotoData compresses the selected
				// items into paths.
				Bundle bundle = data.getExtras();
				PhotoAibum aibum = (PhotoAibum) bundle.getSerializable("aibum");
				LogUtils.e("aibum----------我是在相册回来的哦！！！");
				parsePhotoData(aibum);

				// A copy is iterated so that one bean is added per queued file before any upload
				// starts.
				ArrayList<String> pathNew = new ArrayList<String>();
				pathNew.addAll(paths);
				if (paths.size() != 0) {
					for (int i = 0; i < pathNew.size(); i++) {
						msg_text = "";
						msg_img = pathNew.get(i);
						msg_voice = "";
						String add_time = System.currentTimeMillis() / 1000 + "";
						ChatListBean chatListBean = new ChatListBean(" ", "1", add_time.trim(), uid_from, uid_to,
								IMGMESSAGE, msg_text, msg_img, msg_voice, "", "1", "0", uid_to_avatar, uid_from_avatar);
						chatList.add(chatListBean);
					}

					chatListAdapter.notifyDataSetChanged();
					// With 8 beans before and 3 photos, the list reaches 11 and the first upload
					// gets 11 - 3 + 1 = 9, index 8; imageHandler sends the other two as each
					// callback arrives.
					sendVoiceMessage(IMGMESSAGE, paths.get(0), chatList.size() - paths.size() + 1);
					paths.remove(paths.get(0));
				}
			}
		}
	}

	private void parsePhotoData(PhotoAibum aibum) {
		if (aibum != null) {
			// Only items marked selected are processed, in album order, and each is queued by
			// saveBitmap only if it decodes.
			List<PhotoItem> list = aibum.getBitList();

			for (PhotoItem item : list) {
				if (item.isSelect()) {
					// The MediaStore id is turned into a file path; an empty path makes
					// loadResizedBitmap return whatever it returns for it, and a null bitmap is
					// skipped.
					String path = getImage(item.getPhotoID());

					Bitmap bitmap = BitmapHelper.loadResizedBitmap(path, screenWidth, screenHeight);
					if (bitmap != null) {
						saveBitmap(bitmap);
					}
				}
			}
		}
	}

	/**
	 * MSG_SET_ALIAS is the only code the handler acts on; other codes fall through.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				// JPush alias registration for the current user with null tags; the result arrives
				// in mAliasCallback.
				JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
				break;
			default:
			}
		}
	};

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			// Code 6002 schedules the same alias again after 60 s while JpushUtil reports a
			// connection; other result codes end the attempt.
			case 6002:
				// 超时，联网时60秒后重试
				if (JpushUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
				}
				break;
			default:
			}
		}
	};

	/**
	 * Writes the bitmap as JPEG quality 90 to a new UUID file under Imgcache and stores its path
	 * in PathTemp.
	 */
	private void picCompress(Bitmap bitmap) {
		File file = new File(IMGPATH + "Imgcache" + File.separator);
		if (!file.exists())
			file.mkdir();
		PathTemp = IMGPATH + "Imgcache" + File.separator + UUID.randomUUID().toString() + ".jpg";
		File fileImg = new File(PathTemp); // path为文件储存目录
		try {
			// 创建文件
			file.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileImg);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			// When the file cannot be opened, the method returns before recycling the bitmap.
			return;
		}
		/*
		 * bitmap.compress(format, quality, stream)：
		 * 
		 * 第1个参数是导出的格式，可以设置为PNG和JPEG；
		 * 
		 * 第2个参数quality是导出的质量（取值0-100，100为最佳）；
		 * 
		 * 第3个参数为打开的文件输出流。
		 */
		if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
			// 写入uri图片到对应的文件目录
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
		// The bitmap is recycled even when compress fails, so callers must not use it afterwards.
		bitmap.recycle();
	}

	/**
	 * 保存图片到缓存目录
	 * @param bitmap
	 *            Bitmap对象，要保存的图片
	 */
	public void saveBitmap(Bitmap bitmap) {
		File file = new File(IMGPATH + "Imgcache" + File.separator);
		if (!file.exists()) {
			file.mkdir();
		}

		// PathTemp is overwritten on every call, so after a batch it names only the last file.
		PathTemp = IMGPATH + "Imgcache" + File.separator + UUID.randomUUID().toString() + ".jpg";
		try {
			FileOutputStream fos = new FileOutputStream(PathTemp);
			/*
			 * bitmap.compress(format, quality, stream)：
			 * 
			 * 第1个参数是导出的格式，可以设置为PNG和JPEG；
			 * 
			 * 第2个参数quality是导出的质量（取值0-100，100为最佳）；
			 * 
			 * 第3个参数为打开的文件输出流。
			 */
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
				try {
					fos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fos.close();
					// The path is queued only after the file was written and closed, so paths
					// never holds a file whose write failed.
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

	/**
	 * 获取sd卡路径
	 * 
	 * @return
	 */
	public String getSDPath() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		// Falls back to the app's internal files folder when external storage is not mounted.
		if (sdCardExist) {
			return Environment.getExternalStorageDirectory().toString();
		} else {
			String string = getFilesDir().getAbsolutePath();
			return string;
		}
	}

	/**
	 * 设置别名
	 */
	private void setAlias() {
		// Skipped when uid is null, so nothing is registered for a user who is not signed in.
		if (uid != null) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, uid));
		}
	}

	private String getImage(int image_id) {
		String[] projection = new String[] { "_id", "_data" };
		// Looks up the file path column for one image id in external MediaStore images.
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "_id=" + image_id, null,
				null);
		String path = "";
		// Returns an empty string when no row matches, and also shows a toast when the query
		// returns no cursor.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndex("_data"));// 获取图片路径
			}
			cursor.close();
		} else {
			toastShort("图片不存在!");
		}
		return path;
	}

	private void deleteUnusedVoice() {
		// Removes only the current recording, so a cancelled voice note leaves no file behind.
		File file = new File(mRecordPath);
		if (file.exists()) {
			file.delete();
		}
	}

}
