/*
 * Shows one patient question, or a one-to-one conversation, between the signed-in doctor and a
 * patient. The doctor can claim the question, accept or refuse a one-to-one service, and chat with
 * text, held-button voice recordings and pictures. Intent extras read in initdata choose the mode
 * through decideIntoType. They also choose where history comes from: the question-history request
 * (getChatList with arguments) or the paged message request (getChatList without arguments), which
 * is used when question_id is "0". Each outgoing item is first added to chatList as a pending row.
 * Pictures and voice go through sendVoiceMessage, which uploads the file and then calls
 * postMessage with the returned URL; postMessage updates the row by its 1-based position and
 * signals imageHandler to upload the next queued picture. A registered broadcast receiver reloads
 * the history, and JPush gets the user id as alias when the screen opens.
 */
package com.jalbenia.guanxinbing.expert.questionlibrary;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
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
import android.view.Window;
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
import com.jalbenia.guanxinbing.common.util.StringUtil;
import com.jalbenia.guanxinbing.common.util.ToastUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.activity.BaseActivity;
import com.jalbenia.guanxinbing.expert.hudong.activity.HuDongPatientsActivity;
import com.jalbenia.guanxinbing.expert.hudong.activity.HuDongPatientsDetail;
import com.jalbenia.guanxinbing.expert.hudong.bean.ChatListBean;
import com.jalbenia.guanxinbing.expert.hudong.bean.Patient;
import com.jalbenia.guanxinbing.expert.huizhen.bean.HuiZhenListModel;
import com.jalbenia.guanxinbing.expert.question.bean.QuestionBean;
import com.jalbenia.guanxinbing.expert.question.bean.questionDetailAdapter;
import com.jalbenia.guanxinbing.expert.util.BitmapHelper;
import com.jalbenia.guanxinbing.expert.util.JpushUtil;
import com.jalbenia.guanxinbing.expert.util.JsonUtils;
import com.jalbenia.guanxinbing.expert.util.MP3Recorder;
import com.jalbenia.guanxinbing.expert.util.SystemUtils;
import com.jalbenia.guanxinbing.expert.view.CommonDialog;
import com.jalbenia.guanxinbing.expert.view.CommonImgView;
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

/**
 * 问题详情展示界面
 */
public class QuestionDetailActivity extends BaseActivity {
    /**
     * Recording folder under getSDPath(), filled in by initdata; starRecord names each new
     * recording with a random UUID and an .mp3 extension inside it.
     */
    private static String PATH = "";
    /**
     * Picture folder under getSDPath(), filled in by initdata. Camera output files go here, and
     * compressed copies go into its Imgcache subfolder.
     */
    private static String IMGPATH = "";
    /**
     * Static, so it outlives the activity instance. It holds the camera output path picked in
     * cameraOncli. onSaveInstanceState saves it and onCreate restores it, so onActivityResult can
     * still find the photo if the activity was recreated while the camera was open.
     */
    public static String IMGPATHNAME = "";
    private static final int RECORD_NO = 0; // 不在录音
    private static final int RECORD_ING = 1;  // 正在录音
    private static final int RECORD_ED = 2;  // 完成录音
    /**
     * Starts at RECORD_NO. starRecord refuses to start while it equals RECORD_ING, and endRecord
     * acts only in that state, so a second start or stop in a row does nothing.
     */
    private int mRecord_State = 0; // 录音的状态
    /**
     * Compared with mRecord_Time in endRecord; a recording time at or below this value puts the
     * state back to RECORD_NO.
     */
    private static final int MIN_TIME = 2;
    private float mRecord_Time; // 录音的时间
    private boolean isPost = false;
    /**
     * Set after each question-history response to whether fewer than 100 rows came back. While it
     * is true, a pull-down response (queryType 2) is dropped with a no-more toast. It starts true.
     */
    private boolean isGet = true;
    /**
     * Message type codes sent as msg_type. postMessage matches them with endsWith.
     * sendVoiceMessage uses the separate literal "1" to choose the voice upload rather than
     * VOIDTMESSAGE.
     */
    private static final String TEXTMESSAGE = "1";
    private static final String IMGMESSAGE = "2";
    private static final String VOIDTMESSAGE = "3";
    /**
     * Request code checked in onActivityResult; that branch adds and uploads the file at PathTemp
     * without decoding any camera file.
     */
    public static final int CAMERACODEOK = 3000;
    private int RESULT = 1000;

    @ViewInject(R.id.ll_chat_view)
    private LinearLayout chatViewLl;

    @ViewInject(R.id.ls_expert_chat)
    private PullToRefreshListView expertChatLs;

    @ViewInject(R.id.user_avaer)
    private ImageView userAvaer;

    @ViewInject(R.id.msg_text)
    private TextView textMsgText;//文本信息

    @ViewInject(R.id.msg_img1)
    private ImageView imgMsgImg1;

    @ViewInject(R.id.msg_img2)
    private ImageView imgMsgImg2;

    @ViewInject(R.id.msg_img3)
    private ImageView imgMsgImg3;

    @ViewInject(R.id.msg_img4)
    private ImageView imgMsgImg4;

    @ViewInject(R.id.msg_img5)
    private ImageView imgMsgImg5;

    @ViewInject(R.id.msg_img6)
    private ImageView imgMsgImg6;
    /**
     * The pic_url from the last successful picture upload, passed straight on to postMessage.
     */
    private String imgUrl;

    @ViewInject(R.id.init_view)
    private LinearLayout initView;

    @ViewInject(R.id.input_et)
    private EditText inputEt;

    @ViewInject(R.id.btn_voice_view)
    private ImageView voiceViewBtn;

    @ViewInject(R.id.tv_control_text)
    private TextView controlTextBtn;

    @ViewInject(R.id.btn_voice_control)
    private Button voiceControlBtn;

    @ViewInject(R.id.btn_control_pic)
    private ImageView controlPicBtn;

    @ViewInject(R.id.layout_bottom)
    private LinearLayout layoutBottom;//底部

    @ViewInject(R.id.ll_pic_view)
    private LinearLayout picviewll;

    @ViewInject(R.id.ll_voice_view_bg)
    private LinearLayout voiceViewll;

    @ViewInject(R.id.iv_volume)
    private ImageView volumeIv;

    @ViewInject(R.id.tv_voice_time)
    private TextView voiceTimeTv;//语音时间文本值

    @ViewInject(R.id.text_record_time)
    private TextView record_time;

    private Patient patient;
    private QuestionBean bean;//问题对象


    /**
     * The current recorder. starRecord stops any earlier one before creating a new one, so the
     * handlers only ever talk to the latest instance.
     */
    private MP3Recorder recorder;

    private ContentResolver cr;
    /**
     * Path of the recording in progress or the last one finished. The release branch, the
     * max-length branch in starRecord and deleteUnusedVoice all read it.
     */
    private String mRecordPath;
    /**
     * Intent extra. The value "0" selects the one-to-one path everywhere in this class: paged
     * history, no question_id in sent messages, and a different patient screen.
     */
    private String question_id;
    /**
     * Copies of the last text, picture or voice content, set after a successful send or when a
     * picture row is built.
     */
    private String msg_text;
    private String msg_img;
    private String msg_voice;
    private String avaer;
    private String uid_from;
    private String uid_from_avatar;
    private String uid_to;
    private String uid_to_avatar;
    private String voiceUrl;
    private int refreshCount;

    private String msgType;
    private String msgText;
    private String msgImg;
    private String[] imgStr;

    /**
     * Chooses how a history response is applied. 0 is the default first load (the paged request
     * shows the loading layout for it), 2 is a pull-down for older rows, and 3 is a broadcast
     * reload that clears the list first. Once changed to 2 or 3, it never goes back to 0.
     */
    private int queryType;
    //交互患者详情传过来的值

    private String chat_type;
    private String orderId;
    private String intoType;
    private String examineFlag;
    private String serviceFlag;

    /**
     * Request code for the camera intent started in cameraOncli.
     */
    private final int CAMERACODE = 2000;

    //屏幕的宽度
    private int screenWidth;
    /**
     * Display size in pixels, used as the target bounds when camera and album pictures are decoded
     * at reduced size.
     */
    private int screenHeight;

    /**
     * Queue of compressed album pictures waiting to upload. The head is uploaded and removed, and
     * imageHandler takes the next one each time a message post gets a response.
     */
    private ArrayList<String> paths = new ArrayList<String>();
    /**
     * Rows shown by chatListAdapter. Every listSize passed to the send methods is a 1-based index
     * into this list, taken right after the row was added.
     */
    private List<ChatListBean> chatList = new ArrayList<ChatListBean>();

    private questionDetailAdapter chatListAdapter;

    /**
     * The six thumbnail views in display order, so setVisible can address them by index.
     */
    private ArrayList<ImageView> viewList = new ArrayList<ImageView>();

    /**
     * Keeps a release from adding the same recording twice. A send on release clears it, and the
     * delayed runnable sets it again 500 ms later.
     */
    private boolean isPoastVoice = true;
    /**
     * Press time in milliseconds. The release branch compares it with the release time and treats
     * anything under 1000 ms as too short.
     */
    private long startRecordMill = 0;
    private long endRecordMill = 0;

    /**
     * Set when the accept/refuse dialog is shown; onKeyDown then finishes on back without stopping
     * playback first.
     */
    private boolean isExit = false;
    private HuiZhenListModel huiZhenModel = null;

    /**
     * Cleared on every release and set again only when the recorder's handler gets
     * MP3Recorder.MSG_REC_READY. While it is false, the touch listener ignores both presses and
     * releases.
     */
    private boolean isClickable = true;

    /**
     * BUTTON_UP is static, so it already holds 2 when this instance field is initialized, even
     * though it is declared below.
     */
    private int button_status = BUTTON_UP;
    private static int BUTTON_DOWN = 1; //按下按钮
    private static int BUTTON_UP = 2; //抬起按钮

    /**
     * Action of the broadcast sent from onDestroy when isSend is true.
     */
    private String REPLY_FLAG = "question.reply";
    private String REFURBISH = "question.refurbish";

    /**
     * The image URLs split from msg_img, passed whole to the image viewer together with the tapped
     * index.
     */
    private ArrayList<String> viewLists = new ArrayList<String>();

    /**
     * True while a text message request is in flight. textBtnOncli ignores taps until
     * postMessage's callback clears it.
     */
    private boolean isToSend = false;

    private EditText edit;

    /**
     * Also set by a successful claim, accept/refuse, upload or history send, not only by chat
     * messages.
     */
    private boolean isSend = false;///发送消息的标识，true表示发送过，false表示没有发送过，主要是在返回的时候第一个界面刷新判断

    /**
     * Used only for postDelayed. It is bound to the looper of the thread that creates the
     * activity, so the delayed button reset and the volume animation steps run there.
     */
    private Handler handler = new Handler() {//延迟运行
        @Override
        public void handleMessage(Message msg) {
        }
    };
    /**
     * Page size and offset for the paged request. start moves forward by row after each non-empty
     * response, and the broadcast receiver resets it to 0.
     */
    private int row = 10;
    private int start = 0;
    /**
     * Incremented before each paged request and sent as rand, so repeated paged requests differ in
     * their query string. The question request sends the current value without incrementing it.
     */
    private int testnum = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation, put the saved camera output path back into the static field so a camera
        // result that arrives afterwards still points at the right file.
        if (savedInstanceState != null) {
            IMGPATHNAME = savedInstanceState.getString("img_path_name", IMGPATHNAME);
        }
        setContentView(R.layout.question_detail);
        // Must run after setContentView and before initdata: it fills the @ViewInject fields and
        // binds the @OnClick methods that initdata and decideIntoType use.
        ViewUtils.inject(this);
        initdata();
        setVolume();
        setAlias();

        // Registers the refresh receiver here; onDestroy unregisters it.
        sBroadCastReceiver();//广播接收者

        // Kept for getImage, which turns album picture ids into file paths through MediaStore.
        cr = this.getContentResolver();

        Display display = this.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();


        // Press-and-hold recording. ACTION_DOWN starts a recording; ACTION_UP stops it and then
        // sends it, rejects it as too short, or cancels it. button_status only lets a release
        // count after a matching press. Returning false leaves the event to other listeners.
        voiceControlBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isClickable) {
                    if (event.getAction() == MotionEvent.ACTION_UP && button_status == BUTTON_DOWN) {
                        voiceControlBtn.setText("按住说话");
                        button_status = BUTTON_UP;
                        // From here until MSG_REC_READY arrives, isClickable makes this listener
                        // ignore touches, and the button itself stays disabled for 500 ms.
                        isClickable = false;
                        voiceControlBtn.setEnabled(false);
                        voiceControlBtn.setBackgroundResource(R.drawable.voice_up_bg);
                        // recorder.stop below runs at once, but endRecord runs 500 ms later. The
                        // delayed step also re-enables the button, reopens the isPoastVoice guard
                        // and hides the volume overlay.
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
                        // Example: a press at 10000 ms and a release at 10800 ms gives 800 < 1000,
                        // so the recording is stopped with a toast, and nothing is sent or
                        // deleted.
                        if ((endRecordMill - startRecordMill) < 1000) {
                            recorder.stop();
                            ToastUtil.showToast(getApplicationContext(), "录音时间过短");
                        } else {
                            // getY is relative to the button, so a negative value means the finger
                            // ended above it. Below -150 px the recording is dropped and its file
                            // deleted.
                            int upY = (int) event.getY();
                            // 上滑取消发送
                            if (upY < -150) {
                                recorder.stop();
                                toastShort("取消发送");
                                deleteUnusedVoice();
                            } else {
                                if (isPoastVoice) {
                                    isPoastVoice = false;
                                    recorder.stop();
                                    String add_time = (System.currentTimeMillis() / 1000) + "";
                                    // A pending voice row that points at the local file. Mark "1"
                                    // stays until postMessage sets "0" on success or "2" on a
                                    // failure code.
                                    ChatListBean chatListBean = new ChatListBean(" ", "1", add_time.trim(), uid_from, uid_to, VOIDTMESSAGE, "", "", mRecordPath, "", "1", "0", uid_to_avatar, uid_from_avatar);
                                    chatListBean.setMark("1");
                                    chatList.add(chatListBean);
                                    chatListAdapter.notifyDataSetChanged();
                                    expertChatLs.getRefreshableView().setSelection(chatList.size());
                                    // chatList.size() right after the add is this row's 1-based
                                    // position; the upload and post callbacks use it to change the
                                    // row's mark.
                                    sendVoiceMessage("1", mRecordPath, chatList.size());
                                }
                            }
                        }
                        voiceTimeTv.setText("手指上滑，取消发送");
                    }

                    if (event.getAction() == MotionEvent.ACTION_DOWN && button_status == BUTTON_UP) {
                        button_status = BUTTON_DOWN;
                        voiceControlBtn.setText("松开发送");
                        // A press while the recorder still reports recording only stops it; the
                        // next press starts a fresh recording.
                        if (recorder != null && recorder.isRecording()) {
                            recorder.stop();
                        } else {
                            startRecordMill = System.currentTimeMillis();
                            // Stops the adapter's playback animation before a new recording
                            // begins.
                            if (chatListAdapter.chatRightVoiceAnimation != null) {
                                chatListAdapter.chatRightVoiceAnimation.stop();
                            }
                            starRecord();
                            voiceControlBtn.setBackgroundResource(R.drawable.voice_down_bg);
                            voiceViewll.setVisibility(View.VISIBLE);
                        }
                    }
                }
                return false;
            }
        });
    }

    //拒绝按钮

    @OnClick(R.id.btn_patents_refuse)
    public void questionRefuseOnclick(View view) {
        // Declining only leaves the screen; no request is sent.
        finish();
    }

    /**
     * 同意按钮
     *
     * @param view
     */
    @OnClick(R.id.btn_patents_agree)
    public void questionArgeeOnclick(View view) {

        // Confirmation dialog; only its OK button calls postAgreeData.
        final CommonDialog dlg = new CommonDialog(QuestionDetailActivity.this);
        Window w = dlg.getWindow();
        w.setBackgroundDrawable(new ColorDrawable(0));
        w.setContentView(R.layout.receive_question_dialog);
        dlg.show();
        Button ok = (Button) w.findViewById(R.id.btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postAgreeData();
                dlg.cancel();
            }
        });
        Button cancel = (Button) w.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });

    }

    /**
     * Claims the question for this doctor by posting doc_id and question_id. On code "0" it
     * switches from the question view to the chat list and loads the history. On "-1" it shows the
     * server's message. A network failure shows the error layout, whose retry calls this method
     * again.
     */
    private void postAgreeData() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("doc_id", uid);
        params.addBodyParameter("question_id", question_id);
        String url = CommonUtil.getInstance().addUrlVersionSessionKey(this,
                "http://api.example:52106/public/index.php/api/chat/accept-question");
        try {
            // The encoded form fields are also joined with '&' onto the URL returned by
            // addUrlVersionSessionKey, so they arrive in both the query string and the body.
            url += "&" + EntityUtils.toString(params.getEntity());
        } catch (IOException e) {
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                dismissLoadingDialog();
                showNetOrSystemErrorLayout(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        postAgreeData();
                    }
                });
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo == null || StringUtil.isEmpty(responseInfo.result)) {
                    toastLong("领取失败");
                } else {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(responseInfo.result);
                        String code = json.optString("code");
                        if ("0".equals(code)) {
                            // isSend makes onDestroy send the REPLY_FLAG broadcast.
                            isSend = true;
                            toastLong("领取成功");
                            chatViewLl.setVisibility(View.VISIBLE);
                            layoutBottom.setVisibility(View.GONE);
                            initView.setVisibility(View.GONE);
                            expertChatLs.setVisibility(View.VISIBLE);
                            isPost = true;
                            // Loads history from offset 0. queryType is still 0 here, so the isGet
                            // drop does not apply.
                            getChatList(2, 0, false);
                        } else if ("-1".equals(code)) {
                            toastLong(json.optString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                dismissLoadingDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog("正在领取");
            }
        });
    }

    /**
     * Reads the intent extras, builds the title bar, creates the storage folders and configures
     * the pull-to-refresh list. decideIntoType may start a request before the adapter below is
     * created; the adapter is set up in the same main-thread pass, before any response callback
     * can run.
     */
    private void initdata() {
        initTitleBackView();
        setTitle("问题详情");

        Intent intent = getIntent();
        String chatId = intent.getStringExtra("patientid");
        chat_type = intent.getStringExtra("chat_type");
        question_id = intent.getStringExtra("question_id");
        intoType = intent.getStringExtra("into_type");
        msgType = intent.getStringExtra("msg_type");
        msgText = intent.getStringExtra("msg_text");
        msgImg = intent.getStringExtra("msg_img");
        orderId = intent.getStringExtra("order_id");
        examineFlag = intent.getStringExtra("examine_flag");
        serviceFlag = intent.getStringExtra("server_flag");

        avaer = intent.getStringExtra("avatar");
        patient = (Patient) intent.getSerializableExtra("patient");
        bean = (QuestionBean) intent.getSerializableExtra("bean");

        // uid_from and uid_to stay null when the base-class uid or the patientid extra is empty.
        if (!TextUtils.isEmpty(uid)) {
            uid_from = uid;
        }
        if (!TextUtils.isEmpty(chatId)) {
            uid_to = chatId;
        }

        // Three routes. intoType "1" opens patient detail with the patient extra. question_id "0"
        // opens the one-to-one patient screen with server_flag "1" for intoType 2 or 3, "0" for 4,
        // and no flag otherwise. Any other case opens patient detail with bean.patient_info.
        initRightWordView("患者详情", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(intoType)) {//未领取，点进去患者详情
                    Intent intent = new Intent(QuestionDetailActivity.this, HuDongPatientsDetail.class);
                    intent.putExtra("patient", patient);
                    intent.putExtra("user_id", uid_to);
                    intent.putExtra("server_flag", "0");
                    startActivity(intent);
                } else if ("0".equals(question_id)) {//一对一患者详情
                    Intent intent = new Intent(QuestionDetailActivity.this, HuDongPatientsActivity.class);
                    intent.putExtra("expertid", uid_to);
                    if ("2".equals(intoType) || "3".equals(intoType)) {//已完成进来
                        intent.putExtra("server_flag", "1");
                    } else if ("4".equals(intoType)) {//已领取进来
                        intent.putExtra("server_flag", "0");
                    }
                    startActivity(intent);

                } else {//问题列表进入患者详情
                    Intent intent = new Intent(QuestionDetailActivity.this, HuDongPatientsDetail.class);
                    intent.putExtra("patient", bean.patient_info);
                    intent.putExtra("user_id", uid_to);
                    intent.putExtra("server_flag", "0");
                    startActivity(intent);
                }
            }
        });

        // Decides which panels are visible and whether history is loaded now; only "1" skips the
        // load and shows the question view.
        decideIntoType(intoType);


        chatListAdapter = new questionDetailAdapter(chatList, QuestionDetailActivity.this, uid_from, bitmapUtils);
        expertChatLs.setAdapter(chatListAdapter);


        //动画
        volumeIv.setBackgroundResource(R.drawable.volume_load);
        //录音本机地址
        PATH = getSDPath() + File.separator + "guanxinbing" + File.separator + "Record" + File.separator;
        //图片本机地址
        IMGPATH = getSDPath() + File.separator + "guanxinbing" + File.separator + "Img" + File.separator;

        // Both folders are created when they are missing, before any recording or photo is written
        // to them.
        File file = new File(IMGPATH);
        if (!file.exists()) {
            file.mkdirs();// 创建文件夹
        }
        File file1 = new File(PATH);
        if (!file1.exists()) {
            file1.mkdirs();// 创建文件夹
        }

        // Only pull-down is enabled, and it loads older messages in front of the current ones.
        expertChatLs.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
        expertChatLs.getRefreshableView().setCacheColorHint(0x00000000);

        final ILoadingLayout iLoadingLayoutHeader = expertChatLs.getLoadingLayoutProxy();
        expertChatLs.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                iLoadingLayoutHeader.setPullLabel("下拉加载更多");
            }
        });
        expertChatLs.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                LogUtils.d("下拉加载");
                queryType = 2;
                // One-to-one mode pages by the start field. Question mode passes the current row
                // count as the offset, e.g. 100 rows shown asks for rows from 100 on.
                if ("0".equals(question_id)) {
                    getChatList();
                } else {
                    refreshCount++;
                    getChatList(2, chatList.size(), false);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        initPullToRefreshListViewHeader(expertChatLs);

        // The title back button does the same cleanup as the back key: stop the recorder and
        // playback, then finish.
        initTitleBackView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Applies the entry state. "1" shows the question with claim buttons and no chat. "2", "3" and
     * "4" hide the claim bar and load history, and "4" also hides the chat input. Any other value
     * changes nothing and loads nothing.
     */
    private void decideIntoType(String intoType) {
        if ("1".equals(intoType)) {//未领取
            setView();
            initView.setVisibility(View.VISIBLE);
            layoutBottom.setVisibility(View.VISIBLE);
            chatViewLl.setVisibility(View.INVISIBLE);
            expertChatLs.setVisibility(View.GONE);
        } else if ("2".equals(intoType)) {//已完成
            layoutBottom.setVisibility(View.GONE);
            if ("0".equals(question_id)) {
                getChatList();
            } else {
                getChatList(2, 0, false);
            }

            //一对一等待医生接受时弹出
            //如果是待接受模式，打开是否接受弹出
            if (examineFlag != null && "1".equals(examineFlag) && serviceFlag != null && "0".equals(serviceFlag)) {
                chatViewLl.setVisibility(View.GONE);
                isExit = true;
                final CommonDialog dialog = new CommonDialog(this);
                Window window = dialog.getWindow();
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.setContentView(R.layout.receive_question_dialog);
                dialog.show();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                TextView etContent = (TextView) window.findViewById(R.id.et_content);
                etContent.setText("是否接受该患者的一对一后服务");

                Button btnOk = (Button) window.findViewById(R.id.btn_ok);
                btnOk.setText("同意");
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setDecline("1", "");
                        dialog.cancel();
                    }
                });

                Button btnCancel = (Button) window.findViewById(R.id.btn_cancel);
                btnCancel.setText("拒绝");
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        final CommonDialog dlg = new CommonDialog(QuestionDetailActivity.this);
                        Window window = dlg.getWindow();
                        window.setBackgroundDrawable(new ColorDrawable(0));
                        window.setContentView(R.layout.huizhen_ok_alert_layout);
                        dlg.show();
                        dlg.setCancelable(false);
                        dlg.setCanceledOnTouchOutside(false);
                        edit = (EditText) window.findViewById(R.id.et_content);
                        edit.setHint("请填写拒绝原因(拒绝原因不能为空)");
                        Button btnOk = (Button) window.findViewById(R.id.btn_ok);
                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The reason text is not trimmed; only a non-empty reason sends
                                // the refusal and closes the dialog.
                                if ("".equals(edit.getText().toString())) {
                                    toastLong("拒绝原因不能为空");
                                } else {
                                    setDecline("0", edit.getText().toString());

                                    dlg.cancel();
                                }
                            }
                        });
                        Button btnCancle = (Button) window.findViewById(R.id.btn_cancel);
                        btnCancle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancelling the refusal also leaves the screen, so the order
                                // stays unanswered.
                                dlg.cancel();
                                finish();
                            }
                        });
                    }
                });
            }

        } else if ("3".equals(intoType)) {//已过期

            layoutBottom.setVisibility(View.GONE);
            if ("0".equals(question_id)) {
                getChatList();
            } else {
                setTitle("问题详情");
                getChatList(2, 0, false);
            }
        } else if ("4".equals(intoType)) {//已领取
            layoutBottom.setVisibility(View.GONE);
            chatViewLl.setVisibility(View.GONE);
            if ("0".equals(question_id)) {
                getChatList();
            } else {
                setTitle("问题详情");
                getChatList(2, 0, false);
            }

        }
    }

    //一对一状态修改
    //0拒绝，1同意
    private void setDecline(String examine_flag, String refuseReason) {
        // Sends the decision for the one-to-one order: "1" accepts, "0" refuses and adds
        // refuse_reason. On code "0", accept shows the input bar and refuse finishes the activity;
        // any other code shows a failure toast for the chosen action. checkLoginStatus must pass
        // before any of the response is used.
        RequestParams params = new RequestParams();
        params.addBodyParameter("order_id", orderId);
        params.addBodyParameter("examine_flag", examine_flag);
        params.addBodyParameter("doc_id", uid);
        params.addBodyParameter("user_id", uid_to);
        if ("0".equals(examine_flag)) {
            params.addBodyParameter("refuse_reason", refuseReason);
        }
        String url = CommonUtil.getInstance().addUrlVersionSessionKey(this,
                "http://api.example:52106/public/index.php/api/private/private-examine");
        try {
            url += "&" + EntityUtils.toString(params.getEntity());
        } catch (IOException e) {
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                dismissLoadingDialog();
                toastLong("提交失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (checkLoginStatus(QuestionDetailActivity.this, responseInfo.result)) {
                    if (responseInfo == null || StringUtil.isEmpty(responseInfo.result)) {
                        toastLong("提交失败");
                    } else {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(responseInfo.result);
                            String code = json.optString("code");
                            if ("0".equals(code)) {
                                isSend = true;
                                if ("1".equals(examine_flag)) {//同意
                                    chatViewLl.setVisibility(View.VISIBLE);
                                    toastLong("同意成功");

                                } else {//拒绝
                                    toastLong("拒绝成功");
                                    finish();
                                }
                            } else {
                                if ("1".equals(examine_flag)) {
                                    toastLong("同意失败");
                                } else {
                                    toastLong("拒绝失败");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                dismissLoadingDialog();
                }


            }

            @Override
            public void onStart() {
                showLoadingDialog("正在提交");
                super.onStart();
            }
        });
    }

    /**
     * Fills the question view for an unclaimed question: the avatar, the description (hidden when
     * it equals ""), and up to six thumbnails from msg_img.
     */
    private void setView() {
        bitmapUtils.display(userAvaer, avaer);//患者头像

        if ("".equals(msgText)) {
            textMsgText.setVisibility(View.GONE);
        } else {
            textMsgText.setText(msgText);//问题描述
        }

        if (msgImg != null && !"".equals(msgImg)) {
            // split takes a regex, hence the escaped pipe. Example: "a|b|c" gives three URLs, and
            // setVisible(3) shows and loads the first three thumbnails. Seven or more pieces match
            // no case, so no thumbnail is shown, though all of them still go to viewLists.
            imgStr = msgImg.split("\\|");
            viewList.add(imgMsgImg1);
            viewList.add(imgMsgImg2);
            viewList.add(imgMsgImg3);
            viewList.add(imgMsgImg4);
            viewList.add(imgMsgImg5);
            viewList.add(imgMsgImg6);
            for (int i = 0; i < imgStr.length; i++) {
                viewLists.add(imgStr[i]);
            }
            switch (imgStr.length) {
                case 1:
                    setVisible(1);
                    break;
                case 2:
                    setVisible(2);
                    break;
                case 3:
                    setVisible(3);
                    break;
                case 4:
                    setVisible(4);
                    break;
                case 5:
                    setVisible(5);
                    break;
                case 6:
                    setVisible(6);
                    break;
            }

            //点击图片放大查看
            imgMsgImg1.setOnClickListener(new onViewClick(0));
            // Listeners go on all six views, hidden ones included. Each passes its fixed index,
            // which matches its position in viewLists.
            imgMsgImg2.setOnClickListener(new onViewClick(1));
            imgMsgImg3.setOnClickListener(new onViewClick(2));
            imgMsgImg4.setOnClickListener(new onViewClick(3));
            imgMsgImg5.setOnClickListener(new onViewClick(4));
            imgMsgImg6.setOnClickListener(new onViewClick(5));
        }
    }

    /**
     * Opens the image viewer at one index over the whole URL list; the index is sent as a string
     * under the key "postion".
     */
    private class onViewClick implements View.OnClickListener {
        int position;

        public onViewClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(QuestionDetailActivity.this, CommonImgView.class);
            intent.putExtra("postion", "" + position);
            intent.putExtra("imagesList", viewLists);
            startActivity(intent);
        }
    }


    /**
     * Shows the first index thumbnails and loads imgStr[i] into each one; index must not exceed
     * imgStr.length or six.
     */
    private void setVisible(int index) {
        for (int i = 0; i < index; i++) {
            viewList.get(i).setVisibility(View.VISIBLE);
            bitmapUtils.display(viewList.get(i), imgStr[i]);
        }
    }


    /**
     * Toggles the picture panel. If the voice button was showing, it also returns to text mode so
     * the two panels never show together.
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

    /**
     * 发送文本消息
     *
     * @param view
     */
    @OnClick(R.id.tv_control_text)
    public void textBtnOncli(View view) {
        // A trimmed empty input only shows a toast. Otherwise the row is added and sent once, with
        // isToSend blocking repeats until the response arrives.
        if (TextUtils.isEmpty(inputEt.getText().toString().trim())) {
            toastShort("请输入文本");
        } else {
            if (!TextUtils.isEmpty(inputEt.getText()) && !isToSend) {
                String add_time = (System.currentTimeMillis() / 1000) + "";
                ChatListBean chatListBean = new ChatListBean(" ", "1", add_time.trim(), uid_from, uid_to, TEXTMESSAGE, inputEt.getText() + "", "", "", "", "1", "0", uid_to_avatar, uid_from_avatar);
                chatListBean.setMark("1");
                chatList.add(chatListBean);
                chatListAdapter.notifyDataSetChanged();
                expertChatLs.getRefreshableView().setSelection(chatList.size());
                // chatList.size() after the add is the 1-based position of the new row, which
                // postMessage's callbacks mark.
                postMessage(TEXTMESSAGE, inputEt.getText() + "", chatList.size());
                isToSend = true;
            }
        }

    }

    /**
     * 文本切换voice点击事件
     *
     * @param view
     */
    @OnClick(R.id.btn_voice_view)
    private void voiceViewBtnOncli(View view) {
        //隐藏软键盘
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Switching to voice hides the text box, the send button and the picture panel; switching
        // back restores the text controls.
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

    //录音按钮的点击事件，录音由触摸监听处理

    @OnClick(R.id.btn_voice_control)
    private void voiceControlOncli(View view) {
    }

    /**
     * The camera writes straight to a new random file under IMGPATH. IMGPATHNAME must hold that
     * path when onActivityResult runs, which is why it is static and saved with the instance
     * state.
     */
    @OnClick(R.id.iv_camera)
    private void cameraOncli(View view) {
        Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        IMGPATHNAME = IMGPATH + UUID.randomUUID().toString() + ".jpg";
        cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(IMGPATHNAME)));
        startActivityForResult(cameraintent, CAMERACODE);
    }

    /**
     * 打开选择图片活动
     *
     * @param view
     */
    @OnClick(R.id.iv_picture)
    private void albumOncli(View view) {
        // Allows up to 20 pictures. The selection comes back as a PhotoAibum under "aibum" and is
        // handled in onActivityResult.
        Intent intent = new Intent(this, PhotoAlbumActivity.class);
        intent.putExtra("photoSelectNum", 20);
        startActivityForResult(intent, PHOTO_WITH_DATA);
    }

    @OnClick(R.id.iv_cancel)
    private void cancelOncli(View view) {
        picviewll.setVisibility(View.GONE);
    }

    //post一条消息
    private void postMessage(final String msg_type, String messagestr, final int listSize) {
        // 用户收发信息接口
        String url = "http://api.example:52106/public/index.php/api/chat/send-msg";
        // Sends one chat message with a 20 s timeout: typed text, or a URL returned by an upload.
        // On code "0" the row at listSize gets mark "0"; any other code gives "2". Either way
        // imageHandler is signalled to upload the next queued picture. A network failure marks
        // only text rows and sends no signal.
        HttpUtils http = new HttpUtils(20000);
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("chat_type", chat_type);
        params.addBodyParameter("uid_from", uid_from);
        params.addBodyParameter("uid_to", uid_to);
        params.addBodyParameter("msg_type", msg_type);
        // One-to-one messages are sent without question_id.
        if (!"0".equals(question_id)) {
            params.addBodyParameter("question_id", question_id);
        }
        CommonUtil.getInstance().addCommonBodyParameter(this, params);

        // The codes are single characters, so endsWith works as equality here. Any value other
        // than "1" or "2" is sent as msg_voice.
        if (msg_type.endsWith(TEXTMESSAGE)) {
            //文字问题
            params.addBodyParameter("msg_text", messagestr);
        } else if (msg_type.endsWith(IMGMESSAGE)) {
            //图片问题
            params.addBodyParameter("msg_img", messagestr);
        } else {
            //语音问题
            params.addBodyParameter("msg_voice", messagestr);
        }
        try {
            // The base URL has no query yet, so '?' starts one; the fields are also in the POST
            // body.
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
            public void onFailure(HttpException error, String msg) {
                // A failed picture or voice post keeps its current mark; only text rows turn to
                // "2".
                if (TEXTMESSAGE.equals(msg_type)) {
                    chatList.get(listSize - 1).setMark("2");
                    chatListAdapter.notifyDataSetChanged();
                }
                isToSend = false;
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The response is applied, and isToSend cleared, only when checkLoginStatus
                // returns true.
                if(checkLoginStatus(QuestionDetailActivity.this,responseInfo.result)){
                    if (responseInfo != null) {
                        try {
                            final JSONObject object = new JSONObject(responseInfo.result);
                            final String code = object.getString("code");
                            if (code.equals("0")) {

                                isSend = true;

                                // The input box is cleared after any successful send, including
                                // picture and voice sends.
                                inputEt.setText("");

                                if (msg_type.endsWith(TEXTMESSAGE)) {
                                    msg_text = messagestr;
                                    msg_img = "";
                                    msg_voice = "";
                                    chatList.get(listSize - 1).setMark("0");
                                } else if (msg_type.endsWith(IMGMESSAGE)) {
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

                                // Moves the picture queue on; when paths is empty the handler does
                                // nothing.
                                imageHandler.sendEmptyMessage(0);
                            } else {
                                chatList.get(listSize - 1).setMark("2");
                                chatListAdapter.notifyDataSetChanged();
                                imageHandler.sendEmptyMessage(0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    isToSend = false;
                }
            }
        });
    }

    /**
     * Uploads the next queued picture. Example: 5 rows, then 3 album pictures queued as [a,b,c]
     * and added as rows 6 to 8. onActivityResult uploads a as row 8-3+1=6 and leaves [b,c]. After
     * a's post, this sends b as 8-2+1=7, then c as 8-1+1=8. The arithmetic holds only if no other
     * row is appended while the queue drains.
     */
    Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //发送下一张待上传的图片
                case 0:
                    if (paths.size() != 0) {
                        sendVoiceMessage(IMGMESSAGE, paths.get(0), chatList.size() - paths.size() + 1);
                        paths.remove(paths.get(0));
                    }
                    break;
            }
        }
    };

    /**
     * 上传语音或图片，成功后发送消息
     *
     * @param type "1"为语音，其他为图片
     */
    private void sendVoiceMessage(final String type, String imagepath, final int listSize) {
        // Uploads one local file. type "1" posts it as voice; anything else posts it as pic. On
        // code "0" it forwards the returned voice_url or pic_url to postMessage with the same
        // listSize. A network failure marks that row "2".
        String url = "";
        if ("1".equals(type)) {
            url = "http://api.example:52106/public/index.php/api/chat/upload-one-voice";
        } else {
            url = "http://api.example:52106/public/index.php/api/chat/upload-one-pic";
        }
        HttpUtils http = new HttpUtils(20000);
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("user_id", uid_from);
        if ("1".equals(type)) {
            params.addBodyParameter("voice", new File(imagepath));
        } else {
            params.addBodyParameter("pic", new File(imagepath));
        }
        CommonUtil.getInstance().addCommonBodyParameter(this, params);
        // The URL only gets '?'; the file and the common fields travel in the multipart body.
        url = url + "?";
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                chatList.get(listSize - 1).setMark("2");
                chatListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if(checkLoginStatus(QuestionDetailActivity.this,responseInfo.result)){
                    if (responseInfo != null) {
                        try {
                            JSONObject object = new JSONObject(responseInfo.result);
                            String code = object.getString("code");
                            if (code.equals("0")) {
                                isSend = true;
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

            }
        });
    }

    /**
     * 聊天列表
     * 参数：
     * row: 获取多少行
     * start: 偏移位置
     * doc_id: 医生ID
     * question_id: 问题ID
     */
    private void getChatList(int dire, int start, final boolean isNew) {
        // Loads question history: up to 100 rows from offset start, for this doctor and question.
        // isNew appends after a clear and scrolls to the end; otherwise the rows are inserted in
        // front of the current list. queryType decides whether the response is applied at all.
        String url = CommonUtil.getInstance().addUrlVersionSessionKey(this, "http://api.example:52106/public/index.php/api/chat/question-info");
        HttpUtils http = new HttpUtils(20000);
        RequestParams params = new RequestParams("UTF-8");
            // The 100 here matches the threshold that sets isGet below.
            params.addBodyParameter("row", "100");
        params.addBodyParameter("start", start + "");
            params.addBodyParameter("doc_id", uid_from);
        params.addBodyParameter("question_id", question_id);
        params.addBodyParameter("rand", testnum + "");
        try {
            url += "&" + EntityUtils.toString(params.getEntity());
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.i("sysout", Uri.parse(url).getPath());
        // A GET without params, so the fields reach the server only through the query string built
        // above.
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                setResult(RESULT_OK);
                expertChatLs.onRefreshComplete();
                dismissLoadingLayout();
                // Example: the first load returns 37 rows, so isGet becomes true, and the next
                // pull-down (queryType 2) toasts no-more without touching the list. A full page of
                // 100 leaves isGet false, so a pull-down asks for offset 100.
                if (isGet && queryType == 2) {
                    toastShort(R.string.loading_no_more);
                    return;
                } else {
                    if (null != responseInfo.result) {
                        ArrayList<ChatListBean> tempList = JsonUtils.parsechatList(responseInfo.result);
                        isGet = tempList == null || tempList.size() < 100;
                        if (tempList == null || tempList.size() == 0) {
                            if (chatList != null && chatList.size() != 0) {
                                toastShort(R.string.loading_no_more);
                            } else {
                                toastShort(R.string.loading_no_data);
                            }
                        } else {
                            if (queryType == 3) {
                                chatList.clear();
                            }
                            uid_from_avatar = avatar;
                            // The list's order is the reverse of the response's order, whether
                            // rows are appended or prepended.
                            Collections.reverse(tempList);
                            if (isNew) {
                                chatList.addAll(tempList);
                            }else{
                                chatList.addAll(0,tempList);
                            }
                            chatListAdapter.notifyDataSetChanged();

                            ListView view = expertChatLs.getRefreshableView();
                            view.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

                            if (isNew) {
                                // After an append, select past the last row. After a prepend,
                                // select row tempList.size()+1, e.g. 10 older rows gives 11,
                                // keeping the view near the earlier first message.
                                expertChatLs.getRefreshableView().setSelection(chatList.size() + 1);
                            }else{
                                expertChatLs.getRefreshableView().setSelection(tempList.size() + 1);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dismissLoadingLayout();
                expertChatLs.onRefreshComplete();
                // The retry reloads from offset 0, and with isNew false the rows are prepended to
                // whatever is already shown.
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
     * Loads one page of the one-to-one conversation (row rows from start) for this doctor, patient
     * and order. Each non-empty page is reversed and placed in front of the current rows. The
     * first page after a reset scrolls to the bottom once the list has laid out.
     */
    private void getChatList() {
        testnum++;
        String url = CommonUtil.getInstance().addUrlVersionSessionKey(this, "http://api.example:52106/public/index.php/api/chat/msg-list");
        HttpUtils http = new HttpUtils(20000);
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("row", row + "");
        params.addBodyParameter("start", start + "");
        params.addBodyParameter("uid_from", uid_from);
        params.addBodyParameter("uid_to", uid_to);
        params.addBodyParameter("chat_type", chat_type);
        params.addBodyParameter("rand", testnum + "");
        params.addBodyParameter("order_id", orderId);
        try {
            url += "&" + EntityUtils.toString(params.getEntity());
        } catch (IOException e) {
            e.printStackTrace();
        }
        LogUtils.d(uid_from + uid_to + chat_type);
        LogUtils.d("医生聊天列表链接" + Uri.parse(url).getPath());
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // Only the default queryType 0 shows the full loading layout; pull-downs use the
                // list's own indicator.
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
                if(checkLoginStatus(QuestionDetailActivity.this,responseInfo.result)){
                    setResult(RESULT_OK);
                    expertChatLs.onRefreshComplete();
                    dismissLoadingLayout();
                    // The code is read only for logging; the list is parsed from the response
                    // whatever the code is.
                    try {
                        JSONObject object = new JSONObject(responseInfo.result);
                        String code = object.getString("code");
                        Log.i("sysout", code + "code");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if (null != responseInfo.result) {
                        ArrayList<ChatListBean> tempList = JsonUtils.parsechatList(responseInfo.result);
                        if (tempList == null || tempList.size() == 0) {
                            if (queryType == 0 || queryType == 1) {
                                toastShort(R.string.loading_no_data);
                            } else {
                                toastShort(R.string.loading_no_more);
                            }
                        } else {
                            uid_from_avatar = avatar;
                            // Every queryType except 2 starts from an empty list, so a reload
                            // replaces the rows instead of duplicating them.
                            if (queryType == 0 || queryType == 1 || queryType == 3) {
                                chatList.clear();
                            }

                            // Example with row 10: start 0 asks for offset 0 and becomes 10, so
                            // the first-page branch runs. The next pull-down asks for offset 10
                            // and start becomes 20. An empty response leaves start unchanged.
                            start += row;
                            Collections.reverse(tempList);
                            // The new page is placed in front of the existing rows by rebuilding
                            // the list as new rows followed by the old ones.
                            List<ChatListBean> chatListTemp = new ArrayList<ChatListBean>();
                            chatListTemp.addAll(chatList);
                            chatList.clear();
                            chatList.addAll(tempList);
                            chatList.addAll(chatListTemp);
                            chatListAdapter.notifyDataSetChanged();

                            if (start == row) {
                                // 首次加载，稍后滚动到底部
                                LogUtils.d(" get  to   bottom");
                                // Waits 200 ms off the main thread, then handlerTemp scrolls on
                                // the main thread after the adapter change has had time to lay
                                // out.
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
                                ListView view = expertChatLs.getRefreshableView();
                                view.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                                expertChatLs.getRefreshableView().setSelection(tempList.size() + 1);
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Last volume values from the recorder's handler; each update animates from prevolume to
     * volume.
     */
    private int prevolume = 0;
    private int volume = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With isExit set, back finishes at once. Otherwise the first back press stops recording
        // and playback and then finishes. Held-key repeats and other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && isExit) {
            finish();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (recorder != null) {
                recorder.stop();
            }
            chatListAdapter.mMediaPlayer.pause();
            chatListAdapter.mMediaPlayer.stop();
            if (chatListAdapter.chatRightVoiceAnimation != null) {
                chatListAdapter.chatRightVoiceAnimation.stop();
            }
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }


    private MyChatBroadcastReceiver smsBroadCastReceiver;

    //注册广播接收者
    private void sBroadCastReceiver() {
        // Listens for ACTION_REFRESH_PATIENT while the activity exists; onDestroy unregisters it.
        smsBroadCastReceiver = new MyChatBroadcastReceiver();
        IntentFilter filter = new IntentFilter(SystemUtils.getInstance().ACTION_REFRESH_PATIENT);
        registerReceiver(smsBroadCastReceiver, filter);
    }

    //广播接收类继承自BroadcastReceiver
    public class MyChatBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both modes reset to offset 0 and queryType 3, so the response clears the list and
            // reloads it from the first page.
            if (action.equals(SystemUtils.getInstance().ACTION_REFRESH_PATIENT)) {//收到就刷新聊天界面
                if ("0".equals(question_id)) {
                    start = 0;
                    queryType = 3;
                    getChatList();
                } else {
                    start = 0;
                    queryType = 3;
                    getChatList(0, 0, true);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Only when something was sent, claimed or decided in this screen is a REPLY_FLAG
        // broadcast sent. This happens before playback is stopped and the receiver is
        // unregistered.
        if (isSend) {//发送过消息，返回就刷新
            Intent intent = new Intent();
            intent.setAction(REPLY_FLAG);
            this.sendBroadcast(intent);
        }
        if (recorder != null) {
            recorder.stop();
        }
        chatListAdapter.mMediaPlayer.pause();
        chatListAdapter.mMediaPlayer.stop();
        if (chatListAdapter.chatRightVoiceAnimation != null) {
            chatListAdapter.chatRightVoiceAnimation.stop();
        }
        if (smsBroadCastReceiver != null) {
            unregisterReceiver(smsBroadCastReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera output path across recreation; onCreate reads it back.
        outState.putString("img_path_name", IMGPATHNAME);
    }

    /**
     * Path of the latest file written to Imgcache by picCompression, picCompress or saveBitmap.
     * The camera branches of onActivityResult read it right after.
     */
    private String PathTemp = null;


    /**
     * 压缩图片质量
     *
     * @param imagepath
     */
    private void picCompression(String imagepath) {
        // Re-encodes the file at imagepath as JPEG quality 30 into a new random Imgcache file and
        // leaves its path in PathTemp. The image is decoded at full size, without resizing.
        File file = new File(IMGPATH + "Imgcache" + File.separator);
        if (!file.exists()) {
            file.mkdir();
        }
        PathTemp = IMGPATH + "Imgcache" + File.separator + UUID.randomUUID().toString() + ".jpg";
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

    //开始录音
    private void starRecord() {
        // Starts only when not already recording. Each recording gets a fresh UUID file, and the
        // handler attached to the new recorder drives the volume display, the ready flag, the
        // automatic send at maximum length and the counter display.
        if (mRecord_State != RECORD_ING) {
            mRecord_State = RECORD_ING;
            mRecordPath = PATH + UUID.randomUUID().toString() + ".mp3";
            if (recorder != null) {
                recorder.stop();
            }
            recorder = new MP3Recorder(mRecordPath);
            recorder.setHandle(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MP3Recorder.MSG_REC_READY) {
                        // Reopens the touch listener, which every release closes.
                        isClickable = true;
                    }
                    // Values from 1 to 9999 are volume readings, animated through updateAudioUI.
                    if (msg.what < 10000 && msg.what > 0) {
                        volume = msg.what;
                        updateAudioUI(prevolume, volume);
                        prevolume = volume;
                    }

                    // The recorder stopped by itself at its maximum length. The voice is sent
                    // here, and button_status is reset to BUTTON_UP so the finger's later release
                    // skips the send branch.
                    if (msg.what == MP3Recorder.MSG_REC_STOPPED_MAX) {//录音结束
                        Log.e("%%%%", "录音结束");
                        endRecord();

                        voiceControlBtn.setText("按住说话");
                        button_status = BUTTON_UP;
                        voiceControlBtn.setBackgroundResource(R.drawable.voice_up_bg);
                        voiceControlBtn.setEnabled(true);

                        isPoastVoice = false;
                        String add_time = (System.currentTimeMillis() / 1000) + "";
                        ChatListBean chatListBean = new ChatListBean(" ", "1", add_time.trim(), uid_from, uid_to, VOIDTMESSAGE, "", "", mRecordPath, "", "1", "0", uid_to_avatar, uid_from_avatar);
                        chatListBean.setMark("1");
                        chatList.add(chatListBean);
                        chatListAdapter.notifyDataSetChanged();
                        sendVoiceMessage("1", mRecordPath, chatList.size());
                        voiceViewll.setVisibility(View.GONE);
                    } else if (msg.what < 0) {
                        Log.i("sysout", msg.what + "");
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
     * Turns two volume readings into levels and animates between them in about 160 ms. Example:
     * previous 350 (level 4) and new 50 (level 1) give a step delay of 160 / 3 = 53 ms.
     */
    private void updateAudioUI(int preVoiceSize, int voiceSize) {
        int arr[] = calcChangeCount(preVoiceSize, voiceSize);
        int from = arr[1];
        int to = arr[0];

        if (from != to) {
            long time = 160 / Math.abs(from - to);
            updateUI(from, to, time);
        }
    }

    /**
     * Draws one level, then schedules the next step toward to. Level 4 shows volume1, 3 shows
     * volume2, 2 shows volume3 and 1 shows volume4. Trace from 4 to 1: draw volume1, then 3, 2 and
     * 1 every 53 ms, stopping when from equals to. Level 0 matches no branch, so nothing is drawn.
     */
    private void updateUI(int from, int to,long delay) {
        if (from == 4) {
            volumeIv.setBackgroundResource(R.drawable.volume1);

            if (from != to) {
                delayPost(3, to, delay);
            }

        } else if (from == 3) {

            volumeIv.setBackgroundResource(R.drawable.volume2);
            if (from != to) {

                if (from - to > 0) {
                    delayPost(2, to,delay);
                }

                if (from - to < 0) {
                    delayPost(4, to,delay);
                }
            }

        } else if (from == 2) {

            volumeIv.setBackgroundResource(R.drawable.volume3);
            if (from != to) {

                if (from - to > 0) {
                    delayPost(1, to,delay);
                }

                if (from - to < 0) {
                    delayPost(3, to,delay);
                }
            }
        } else if (from == 1) {

            volumeIv.setBackgroundResource(R.drawable.volume4);

            if (from != to) {

                if (from - to > 0) {
                    delayPost(2, to,delay);
                }
            }
        }
    }


    /**
     * Runs one animation step after delay on handler, carrying the same delay on to the following
     * steps.
     */
    private void delayPost(final int from, final int to, final long delay) {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                updateUI(from, to,delay);
            }
        }, delay);
    }

    /**
     * Maps readings to levels: 1 to 99 gives 1, 100 to 199 gives 2, 200 to 299 gives 3, and 300 or
     * more gives 4, while 0 or below stays 0. Index 0 holds the new level and index 1 the previous
     * one.
     */
    private int[] calcChangeCount(int preVoiceSize, int voiceSize) {
        int arr[] = new int[2];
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
     * Stops the recorder and brings back the volume image in place of the counter text, but only
     * when a recording is running.
     */
    private void endRecord() {
        if (mRecord_State == RECORD_ING) {
            mRecord_State = RECORD_ED;
            recorder.stop();
            volumeIv.setVisibility(View.VISIBLE);
            record_time.setVisibility(View.GONE);

            if (mRecord_Time <= MIN_TIME) {
                mRecord_State = RECORD_NO;
                mRecord_Time = 0;
            }
        }
    }

    /**
     * 最小的音量值
     */
    private int mMINVolume;

    /**
     * 最大的音量值
     */
    private int mMAXVolume;

    /**
     * Converts dp to pixels for this display. At density 2.0, 4.5 dp becomes 9 px and 65 dp
     * becomes 130 px; at 3.0, the cast turns 13.5 into 13 and 65 dp becomes 195 px.
     */
    private void setVolume() {
        mMINVolume = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.5f, getResources().getDisplayMetrics());
        mMAXVolume = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65f, getResources().getDisplayMetrics());
    }

    /**
     * Writes the given bitmap as JPEG quality 90 to a new Imgcache file, records the path in
     * PathTemp and recycles the bitmap, including when the file cannot be opened.
     */
    private void picCompress(Bitmap bitmap) {
        File file = new File(IMGPATH + "Imgcache" + File.separator);
        if (!file.exists()) {
            file.mkdir();
        }
        PathTemp = IMGPATH + "Imgcache" + File.separator + UUID.randomUUID().toString() + ".jpg";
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
            bitmap.recycle();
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
        // The bitmap is recycled here, so callers must not draw it afterwards; the camera branch
        // only reads PathTemp.
        bitmap.recycle();
    }

    /**
     * 保存bitmap到本地
     *
     * @param bitmap
     */
    public void saveBitmap(Bitmap bitmap) {
        // Writes the bitmap as JPEG quality 90 to a new Imgcache file. The path is queued in paths
        // only after the stream is flushed and closed, so a failed write queues nothing.
        File file = new File(IMGPATH + "Imgcache" + File.separator);
        if (!file.exists()) {
            file.mkdir();
        }
        PathTemp = IMGPATH + "Imgcache" + File.separator + UUID.randomUUID().toString() + ".jpg";
        try {
            FileOutputStream fos = new FileOutputStream(PathTemp);
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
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

    /**
     * Holds the resized, then rotated, camera picture between decoding and compression.
     */
    Bitmap rotatedBitmap = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {
            picviewll.setVisibility(View.GONE);// 点击界面取消显示

            if (requestCode == CAMERACODE) {
                // Reads the photo's rotation and decodes it within screen bounds, so the upload
                // keeps its orientation at limited memory cost.
                int degree = BitmapHelper.readPictureDegree(new File(IMGPATHNAME).getAbsolutePath());
                rotatedBitmap = BitmapHelper.loadResizedBitmap(IMGPATHNAME, screenWidth, screenHeight);
                rotatedBitmap = BitmapHelper.rotaingImageView(degree, rotatedBitmap);

                picCompress(rotatedBitmap);

                msg_text = "";
                msg_img = PathTemp;
                msg_voice = "";
                String add_time = (System.currentTimeMillis() / 1000) + "";
                // A camera row is added without setMark; its mark changes only when the upload or
                // post callbacks set one.
                ChatListBean chatListBean = new ChatListBean(" ", "1", add_time.trim(), uid_from, uid_to, IMGMESSAGE, msg_text, msg_img, msg_voice, "", "1", "0", uid_to_avatar, uid_from_avatar);
                chatList.add(chatListBean);
                chatListAdapter.notifyDataSetChanged();
                sendVoiceMessage(IMGMESSAGE, PathTemp, chatList.size());
            }

            if (requestCode == CAMERACODEOK) {
                msg_text = "";
                msg_img = PathTemp;
                msg_voice = "";
                String add_time = (System.currentTimeMillis() / 1000) + "";
                ChatListBean chatListBean = new ChatListBean(" ", "1", add_time.trim(), uid_from, uid_to, IMGMESSAGE, msg_text, msg_img, msg_voice, "", "1", "0", uid_to_avatar, uid_from_avatar);
                chatList.add(chatListBean);
                chatListAdapter.notifyDataSetChanged();
                sendVoiceMessage(IMGMESSAGE, PathTemp, chatList.size());
            }

            // Album result: each selected picture is compressed and queued in paths. One row is
            // added per queued path, the first path is uploaded here, and the rest follow through
            // imageHandler.
            if (requestCode == PHOTO_WITH_DATA) {
                Bundle bundle = data.getExtras();
                PhotoAibum aibum = (PhotoAibum) bundle.getSerializable("aibum");
                LogUtils.e("aibum----------我是在相册回来的哦！！！");
                parsePhotoData(aibum);
                ArrayList<String> pathNew = new ArrayList<String>();
                pathNew.addAll(paths);

                if (paths.size() != 0) {
                    for (int i = 0; i < pathNew.size(); i++) {
                        msg_text = "";
                        msg_img = pathNew.get(i);
                        msg_voice = "";
                        String add_time = (System.currentTimeMillis() / 1000) + "";
                        ChatListBean chatListBean = new ChatListBean(" ", "1", add_time.trim(), uid_from, uid_to, IMGMESSAGE, msg_text, msg_img, msg_voice, "", "1", "0", uid_to_avatar, uid_from_avatar);
                        chatList.add(chatListBean);
                    }

                    chatListAdapter.notifyDataSetChanged();
                    // Example: with 5 rows and 3 queued paths the rows become 6 to 8, and the
                    // first upload targets 8-3+1=6.
                    sendVoiceMessage(IMGMESSAGE, paths.get(0), chatList.size() - paths.size() + 1);
                    paths.remove(paths.get(0));
                }
            }
        }
    }

    /**
     * 删除未上传的无用语音
     */
    private void deleteUnusedVoice() {
        // Removes a cancelled recording's file; a missing file is skipped.
        File file = new File(mRecordPath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Switches the list to always scroll to the end, selects past its last row, then hides the
     * loading layout. Returning false also lets the handler's own handleMessage run.
     */
    private Handler handlerTemp = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            ListView view = expertChatLs.getRefreshableView();
            view.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            expertChatLs.getRefreshableView().setSelection(expertChatLs.getRefreshableView().getAdapter().getCount()+1);
            dismissLoadingLayout();
            return false;
        }
    });


    /**
     * Resolves each selected album item to a file path, decodes it within screen bounds and saves
     * a compressed copy. Items that fail to decode are skipped.
     */
    private void parsePhotoData(PhotoAibum aibum) {
        if (aibum != null) {
            List<PhotoItem> list = aibum.getBitList();
            for (PhotoItem item : list) {
                if (item.isSelect()) {
                    String path = getImage(item.getPhotoID());
                    Bitmap bitmap = BitmapHelper.loadResizedBitmap(path, screenWidth, screenHeight);
                    if (bitmap != null) {
                        saveBitmap(bitmap);
                    }
                }
            }
        }
    }

    public String getSDPath() {
        File sdDir = null;
        // Uses the external storage root when it is mounted, otherwise the app's internal files
        // folder, so the recording and picture folders are created under one of them.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();//获取SD卡根目录.
        } else {
            sdDir = getFilesDir();//未检测到SD卡怎返回内部目录路径
        }
        return sdDir.getAbsolutePath();
    }

    /**
     * Registers the current uid as the JPush alias through mHandler; nothing happens when uid is
     * null.
     */
    private void setAlias() {
        if (uid != null) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, uid));
        }
    }

    /**
     * What codes for mHandler; only MSG_SET_ALIAS is handled.
     */
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;


    /**
     * Calls JPushInterface.setAliasAndTags with the alias from msg.obj and null tags; the result
     * goes to mAliasCallback.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
            }
        }
    };

    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            // On result code 6002, if JpushUtil reports a connection, the alias is retried through
            // mHandler after 60 seconds. Other codes are ignored.
            switch (code) {
                case 6002:
                    if (JpushUtil.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    }
                    break;

                default:
            }
        }

    };

    /**
     * Request code for the album picker, used in albumOncli and onActivityResult.
     */
    private static final int PHOTO_WITH_DATA = 3022;

    /**
     * Looks up the file path of one MediaStore image by id and reads the DATA column of the first
     * row. When the query returns no cursor, it shows a toast and returns an empty string.
     */
    private String getImage(int image_id) {
        String path = "";
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media._ID + "=" + image_id, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            path = cursor.getString(column_index);
            cursor.close();
        } else {
            toastShort("图片不存在!");
        }
        return path;
    }
}
