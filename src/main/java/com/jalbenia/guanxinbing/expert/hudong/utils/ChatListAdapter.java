/*
 * Binds each chat message to one list row. Messages whose sender matches the given user id go on
 * the right, with send-state indicators; all others go on the left. Each row shows text, an image,
 * a voice button or call text, depending on the message type code. Voice playback uses one shared
 * MediaPlayer. A tap records the row position and bean, starts the button animation and the
 * player, then calls notifyDataSetChanged so getView redraws rows from each bean's isPlay flag.
 * Tapping a left-side voice message also reports it as played through setVoiceState.
 */
package com.jalbenia.guanxinbing.expert.hudong.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbenia.guanxinbing.common.util.CommonUtil;
import com.jalbenia.guanxinbing.common.util.StringUtil;
import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.hudong.bean.ChatListBean;
import com.jalbenia.guanxinbing.expert.util.BitmapHelper;
import com.jalbenia.guanxinbing.expert.util.SystemUtils;
import com.jalbenia.guanxinbing.expert.view.CommonImgView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 底层互动页面list适配
 *
 */
public class ChatListAdapter extends BaseAdapter {
    /**
     * Read directly by getCount and getView; the adapter keeps the list passed in rather than a
     * copy.
     */
    private List<ChatListBean> chatList;
    private Context context;
    /**
     * Holder of the row being bound; reassigned at the start of every getView call, so it is only
     * meaningful inside that call.
     */
    private ViewHolder viewHolder;
    /**
     * Current user's id; rows whose uid_from equals it are drawn on the right side.
     */
    private String uid_from;
    private BitmapUtils bitmapUtils;
    private ArrayList<String> imgList;
    /**
     * Single player shared by all voice rows, so starting one message stops whichever message was
     * playing.
     */
    public MediaPlayer mMediaPlayer;
    /**
     * Position of the row whose voice was last started, -1 before any. It is compared with the
     * tapped position to tell a second tap on the same row (stop) from a tap on another row
     * (switch).
     */
    private int mediaPosition = -1;
    /**
     * Animation of whichever voice button, left or right, was last tapped. It is stopped and reset
     * to frame 0 before a new tap and when playback ends or fails.
     */
    public AnimationDrawable chatRightVoiceAnimation;
    /**
     * Bean whose isPlay was last set true, so a later tap can clear it when it stops the player.
     */
    private ChatListBean lastBesn;//回收二次点击
    /**
     * Resets the animation of the row most recently bound while playing; each such bind replaces
     * it. The completion and error listeners in playVoice call it.
     */
    private OnAnimationFinished mOnAnimationFinished;
    /**
     * Bound used for both sides of a chat image, set to a fifth of the screen height.
     */
    private int height;

    public ChatListAdapter(List<ChatListBean> chatList, Context context, String uid_from, BitmapUtils bitmapUtils) {
        this.chatList = chatList;
        this.context = context;
        this.uid_from = uid_from;
        this.bitmapUtils = bitmapUtils;
        mMediaPlayer = new MediaPlayer();
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For a 1920-pixel-high screen this gives 384, passed as both width and height to
        // BitmapHelper.zoomBitmap for chat images.
        height = dm.heightPixels / 5;
    }

    @Override
    public int getCount() {
        return chatList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position, so the bean can only be read from chatList.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ChatListBean chatListBean = chatList.get(position);
        // Only a fresh row is inflated and its views looked up; a recycled row reuses the holder
        // stored in its tag. That is why each branch below sets the visibility of every view it
        // toggles.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the inflater does not apply layout parameters from a
            // parent to the row root.
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_item, null);
            //时间
            viewHolder.tv_chat_time = (TextView) convertView.findViewById(R.id.tv_chat_time);
            //left
            viewHolder.ll_chat_left_main = (LinearLayout) convertView.findViewById(R.id.ll_chat_left_main);
            viewHolder.iv_chat_left_text_icon = (ImageView) convertView.findViewById(R.id.iv_chat_left_img_icon);
            viewHolder.tv_chat_left_text = (TextView) convertView.findViewById(R.id.tv_chat_left_text);
            viewHolder.iv_chat_left_img = (ImageView) convertView.findViewById(R.id.iv_chat_left_img);
            viewHolder.bt_chat_left_voice = (ImageView) convertView.findViewById(R.id.bt_chat_left_voice);
            //right
            viewHolder.iv_right_chat_error = (ImageView) convertView.findViewById(R.id.iv_right_chat_error);
            viewHolder.right_progressbar = (ProgressBar) convertView.findViewById(R.id.right_progressbar);
            viewHolder.ll_chat_right_main = (LinearLayout) convertView.findViewById(R.id.ll_chat_right_main);
            viewHolder.iv_chat_right_text_icon = (ImageView) convertView.findViewById(R.id.iv_chat_right_img_icon);
            viewHolder.tv_chat_right_text = (TextView) convertView.findViewById(R.id.tv_chat_right_text);
            viewHolder.iv_chat_right_img = (ImageView) convertView.findViewById(R.id.iv_chat_right_img);
            viewHolder.bt_chat_right_voice = (ImageView) convertView.findViewById(R.id.bt_chat_right_voice);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //时间
        viewHolder.tv_chat_time.setText(SystemUtils.getInstance().conversionDate(Long.parseLong(chatListBean.add_time)));
        // uid_from must be non-null. A match shows the right layout and hides the left one;
        // otherwise the reverse.
        if (uid_from.equals(chatListBean.uid_from)) { //(来源自己)
            viewHolder.ll_chat_left_main.setVisibility(View.GONE);
            viewHolder.ll_chat_right_main.setVisibility(View.VISIBLE);
            //icon
            viewHolder.iv_chat_right_text_icon.setVisibility(View.VISIBLE);
            // The avatar loads only when the URL is non-null and not blank after trimming; 100 and
            // 100 are passed to StringUtil.transImgUrl as the wanted size.
            if ((chatListBean.uid_from_avatar != null) && !chatListBean.uid_from_avatar.equals("") && chatListBean.uid_from_avatar.trim().length() != 0) {
                bitmapUtils.display(viewHolder.iv_chat_right_text_icon, StringUtil.transImgUrl(chatListBean.uid_from_avatar,100,100));
            }
            // mark drives the send state: "1" shows the progress bar, "2" shows the error icon,
            // and null or any other value hides both.
            if (chatListBean.mark == null) { //消息错误信号
                LogUtils.e(chatListBean.mark + "---");
                viewHolder.right_progressbar.setVisibility(View.GONE);
                viewHolder.iv_right_chat_error.setVisibility(View.GONE);
            } else if ("1".equals(chatListBean.mark)) {
                viewHolder.right_progressbar.setVisibility(View.VISIBLE);
                viewHolder.iv_right_chat_error.setVisibility(View.GONE);
            } else if ("2".equals(chatListBean.mark)) {
                viewHolder.right_progressbar.setVisibility(View.GONE);
                viewHolder.iv_right_chat_error.setVisibility(View.VISIBLE);
            } else {
                viewHolder.right_progressbar.setVisibility(View.GONE);
                viewHolder.iv_right_chat_error.setVisibility(View.GONE);
            }
            //1文字消息2图片消息3语音消息4呼叫
            if ("1".equals(chatListBean.msg_type)) {
                viewHolder.tv_chat_right_text.setVisibility(View.VISIBLE);
                viewHolder.iv_chat_right_img.setVisibility(View.GONE);
                viewHolder.bt_chat_right_voice.setVisibility(View.GONE);
                viewHolder.tv_chat_right_text.setText(chatListBean.msg_text);
            } else if ("2".equals(chatListBean.msg_type)) {
                viewHolder.tv_chat_right_text.setVisibility(View.GONE);
                viewHolder.iv_chat_right_img.setVisibility(View.VISIBLE);
                viewHolder.bt_chat_right_voice.setVisibility(View.GONE);
                //加载完成后按屏幕高度缩放图片
                bitmapUtils.display(viewHolder.iv_chat_right_img, chatListBean.msg_img, new BitmapLoadCallBack<ImageView>() {
                    @Override
                    public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                        // The loaded bitmap is replaced by one zoomed with height as both bounds;
                        // onLoadFailed does nothing.
                        container.setImageBitmap(BitmapHelper.zoomBitmap(bitmap, height, height));
                    }

                    @Override
                    public void onLoadFailed(ImageView container, String uri, Drawable drawable) {

                    }
                });
                // Opens CommonImgView with a one-item list holding this message's image and
                // position "0". The listener is set on every bind, so a recycled view gets the
                // current bean.
                viewHolder.iv_chat_right_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imgList = new ArrayList<>();
                        imgList.add(chatListBean.msg_img);
                        Intent intent = new Intent(context, CommonImgView.class);
                        intent.putExtra("postion", "0");
                        intent.putExtra("imagesList", imgList);
                        context.startActivity(intent);
                    }
                });
            } else if ("3".equals(chatListBean.msg_type)) {
                viewHolder.tv_chat_right_text.setVisibility(View.GONE);
                viewHolder.iv_chat_right_img.setVisibility(View.GONE);
                viewHolder.bt_chat_right_voice.setVisibility(View.VISIBLE);
                // isPlay survives redraws. When it is true, the animated background is restarted
                // and mOnAnimationFinished is pointed at this row, so the player's listeners can
                // stop this animation and clear the flag.
                if (!chatListBean.isPlay) { //是否正在播放
                    viewHolder.bt_chat_right_voice.setBackgroundResource(R.drawable.voice_play_right1);
                } else {
                    viewHolder.bt_chat_right_voice.setBackgroundResource(R.drawable.voice_play_right);
                    final AnimationDrawable animation = (AnimationDrawable) viewHolder.bt_chat_right_voice.getBackground();
                    animation.start();
                    mOnAnimationFinished = new OnAnimationFinished() {
                        @Override
                        public void onFinish() {
                            animation.stop();
                            animation.selectDrawable(0);
                            chatListBean.isPlay = false;
                        }
                    };
                }
                // The tap shows the pressed drawable, then acts after a 150 ms delay. The player
                // state is read only after that delay.
                viewHolder.bt_chat_right_voice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        //点击上一组声音是否结束,若没有结束停止播放
                        if (null != chatRightVoiceAnimation) {
                            // Resets the previously tapped animation, which may belong to another
                            // row.
                            chatRightVoiceAnimation.stop();
                            chatRightVoiceAnimation.selectDrawable(0);
                        }
                        v.setBackgroundResource(R.drawable.voice_play_right_press);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                v.setBackgroundResource(R.drawable.voice_play_right);
                                chatRightVoiceAnimation = (AnimationDrawable) v.getBackground();
                                // Idle player: start this row. Tapping row 3 while nothing plays
                                // sets mediaPosition to 3 and plays it; isPlay and lastBesn are
                                // set only if playVoice queued the source.
                                if (!mMediaPlayer.isPlaying()) {//第一次
                                    chatRightVoiceAnimation.start();
                                    // mediaPosition is set before playVoice, so it changes even
                                    // when the source fails to load.
                                    mediaPosition = position;
                                    if (playVoice(chatListBean.msg_voice)) {
                                        chatListBean.isPlay = true;
                                        lastBesn = chatListBean;
                                    }
                                } else { //播放
                                    // Busy player: the current message is stopped first. Tapping
                                    // row 3 again while it plays leaves it stopped. Tapping row 5
                                    // instead stops row 3, starts row 5 and sets mediaPosition to
                                    // 5.
                                    lastBesn.isPlay = false;
                                    chatRightVoiceAnimation.stop();
                                    chatRightVoiceAnimation.selectDrawable(0);
                                    mMediaPlayer.stop();
                                    if (mediaPosition != position) {
                                        chatRightVoiceAnimation.start();
                                        if (playVoice(chatListBean.msg_voice)) {
                                            chatListBean.isPlay = true;
                                            lastBesn = chatListBean;
                                        }
                                        mediaPosition = position;
                                    }
                                }
                                // Redraws every row so the isPlay flags set above show in the
                                // voice backgrounds.
                                notifyDataSetChanged();
                            }
                        }, 150);

                    }
                });
            } else if ("4".equals(chatListBean.msg_type)) {
                viewHolder.tv_chat_right_text.setVisibility(View.VISIBLE);
                viewHolder.iv_chat_right_img.setVisibility(View.GONE);
                viewHolder.bt_chat_right_voice.setVisibility(View.GONE);
                // Type "4" reuses the text view for msg_appt_call; types other than "1" to "4"
                // change none of the three content views.
                viewHolder.tv_chat_right_text.setText(chatListBean.msg_appt_call);
            }
        } else  {//来源别人
            viewHolder.ll_chat_left_main.setVisibility(View.VISIBLE);
            viewHolder.ll_chat_right_main.setVisibility(View.GONE);
            //icon
            viewHolder.iv_chat_left_text_icon.setVisibility(View.VISIBLE);
            if ((chatListBean.uid_from_avatar != null) && !chatListBean.uid_from_avatar.equals("") && chatListBean.uid_from_avatar.trim().length() != 0) {
                bitmapUtils.display(viewHolder.iv_chat_left_text_icon, StringUtil.transImgUrl(chatListBean.uid_from_avatar,100,100));
            }
            //1文字消息2图片消息3语音消息4呼叫
            if ("1".equals(chatListBean.msg_type)) {
                viewHolder.tv_chat_left_text.setText(chatListBean.msg_text);
                viewHolder.tv_chat_left_text.setVisibility(View.VISIBLE);
                viewHolder.iv_chat_left_img.setVisibility(View.GONE);
                viewHolder.bt_chat_left_voice.setVisibility(View.GONE);
            } else if ("2".equals(chatListBean.msg_type)) {
                viewHolder.tv_chat_left_text.setVisibility(View.GONE);
                viewHolder.iv_chat_left_img.setVisibility(View.VISIBLE);
                viewHolder.bt_chat_left_voice.setVisibility(View.GONE);
                bitmapUtils.display(viewHolder.iv_chat_left_img, chatListBean.msg_img, new BitmapLoadCallBack<ImageView>() {
                    @Override
                    public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                        container.setImageBitmap(BitmapHelper.zoomBitmap(bitmap, height, height));
                    }

                    @Override
                    public void onLoadFailed(ImageView container, String uri, Drawable drawable) {

                    }
                });
                viewHolder.iv_chat_left_img.setOnClickListener(new View.OnClickListener() {
                    @Override

                    public void onClick(View v) {
                        imgList = new ArrayList<>();
                        imgList.add(chatListBean.msg_img);
                        Intent intent = new Intent(context, CommonImgView.class);
                        intent.putExtra("postion", "0");
                        intent.putExtra("imagesList", imgList);
                        context.startActivity(intent);
                    }
                });
            } else if ("3".equals(chatListBean.msg_type)) {
                viewHolder.tv_chat_left_text.setVisibility(View.GONE);
                viewHolder.iv_chat_left_img.setVisibility(View.GONE);
                viewHolder.bt_chat_left_voice.setVisibility(View.VISIBLE);
                // voice_played_flag "0" marks a message not yet heard and selects its own
                // background; any other value, including null, selects the selector background.
                if ("0".equals(chatListBean.voice_played_flag)) {
                    viewHolder.bt_chat_left_voice.setBackgroundResource(R.drawable.chat_left_voice_bgn);
                } else {
                    viewHolder.bt_chat_left_voice.setBackgroundResource(R.drawable.bg_voice_left_button_selector);
                }

                // When not playing, a message already heard is switched to the voice_play_left4
                // frame; an unheard one keeps the unheard background.
                if (!chatListBean.isPlay) {//默认
                    if (!"0".equals(chatListBean.voice_played_flag)) {
                        viewHolder.bt_chat_left_voice.setBackgroundResource(R.drawable.voice_play_left4);
                    }
                } else {
                    // Same restart as the right side: the animation resumes and
                    // mOnAnimationFinished now resets this row.
                    viewHolder.bt_chat_left_voice.setBackgroundResource(R.drawable.voice_play_left);
                    final AnimationDrawable animation = (AnimationDrawable) viewHolder.bt_chat_left_voice.getBackground();
                    animation.start();
                    mOnAnimationFinished = new OnAnimationFinished() {
                        @Override
                        public void onFinish() {
                            animation.stop();
                            animation.selectDrawable(0);
                            chatListBean.isPlay = false;
                        }
                    };
                }
                viewHolder.bt_chat_left_voice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        //点击上一组声音是否结束,若没有结束停止播放
                        if (null != chatRightVoiceAnimation) {
                            chatRightVoiceAnimation.stop();
                            chatRightVoiceAnimation.selectDrawable(0);
                        }
                        // The played flag is set locally and reported to the server before
                        // playback, so the unheard background is gone at the next redraw whatever
                        // the request returns.
                        chatListBean.setVoice_played_flag("1");
                        setVoiceState(chatListBean.chat_id);
                        v.setBackgroundResource(R.drawable.voice_play_left_press);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                v.setBackgroundResource(R.drawable.voice_play_left);
                                chatRightVoiceAnimation = (AnimationDrawable) v.getBackground();
                                if (!mMediaPlayer.isPlaying()) {//第一次
                                    chatRightVoiceAnimation.start();
                                    mediaPosition = position;
                                    if (playVoice(chatListBean.msg_voice)) {
                                        chatListBean.isPlay = true;
                                        lastBesn = chatListBean;
                                    }
                                } else { //播放
                                    // Unlike the right side, lastBesn moves to this bean before
                                    // playVoice runs, and mOnAnimationFinished is called so the
                                    // row bound as playing is reset and its isPlay cleared.
                                    chatRightVoiceAnimation.stop();
                                    lastBesn.isPlay = false;
                                    lastBesn = chatListBean;
                                    if (mOnAnimationFinished != null) {
                                        mOnAnimationFinished.onFinish();
                                    }
                                    chatRightVoiceAnimation.selectDrawable(0);
                                    mMediaPlayer.stop();
                                    // Same toggle as the right side: the same position stays
                                    // stopped, another position starts and becomes mediaPosition.
                                    if (position != mediaPosition) {
                                        chatRightVoiceAnimation.start();
                                        if (playVoice(chatListBean.msg_voice)) {
                                            chatListBean.isPlay = true;
                                        }
                                        mediaPosition = position;
                                    }
                                }
                                notifyDataSetChanged();
                            }
                        }, 150);

                    }
                });
            } else if ("4".equals(chatListBean.msg_type)) {
                viewHolder.tv_chat_left_text.setText(chatListBean.msg_appt_call);
                viewHolder.tv_chat_left_text.setVisibility(View.VISIBLE);
                viewHolder.iv_chat_left_img.setVisibility(View.GONE);
                viewHolder.bt_chat_left_voice.setVisibility(View.GONE);
            }
        }
        return convertView;

    }

    /**
     * 播放录音
     */
    private boolean playVoice(String voicePath) {
        // Returns true once the source is set and asynchronous preparation is requested. Playback
        // starts in onPrepared, so a later failure arrives through the error listener, not the
        // return value.
        boolean result = false;
        try {
            // reset returns the shared player to its idle state, which setDataSource needs after
            // an earlier message.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(voicePath);
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning true marks the error handled, so the completion listener is not
                    // called for it; the animation and the bound row are reset here instead.
                    mp.reset();
                    if (chatRightVoiceAnimation != null) {
                        chatRightVoiceAnimation.stop();
                        chatRightVoiceAnimation.selectDrawable(0);
                    }
                    if (mOnAnimationFinished != null) {
                        mOnAnimationFinished.onFinish();
                    }
                    Toast.makeText(context, "无效语音消息", Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
            mMediaPlayer.prepareAsync();
            // Registered after prepareAsync; completion can only arrive after the asynchronous
            // prepare and start have run.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Resets the last tapped animation and the bound row. Because the player is no
                    // longer playing, the next tap takes the idle branch, even on the same row.
                    mMediaPlayer.stop();
                    chatRightVoiceAnimation.stop();
                    chatRightVoiceAnimation.selectDrawable(0);
                    if (mOnAnimationFinished != null) {
                        mOnAnimationFinished.onFinish();
                    }
                    LogUtils.e("视频暂停了呢！！！！");
                }
            });
            result = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Any exception above leaves result false and shows the same invalid-voice toast as the
        // error listener.
        if (!result) {
            Toast.makeText(context, "无效语音消息", Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    /** 标记语音已播放 */
    private void setVoiceState(String chat_id) {
        // The base URL passes through CommonUtil.addUrlVersionSessionKey. The form-encoded chat_id
        // is then appended after an ampersand because the request is sent as GET.
        String apiName = CommonUtil.getInstance().addUrlVersionSessionKey(context,
                "http://api.example:52106/public/index.php/api/chat/mark-voice-played");
        // 20000 is the timeout in milliseconds given to HttpUtils.
        HttpUtils http = new HttpUtils(20000);
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("chat_id", chat_id);
        try {
            apiName += "&" + EntityUtils.toString(params.getEntity());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Failures are ignored. A success only parses code and message from the JSON, printing a
        // stack trace if the body is not JSON or lacks either key.
        http.send(HttpRequest.HttpMethod.GET, apiName, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    jsonObject.getString("code");
                    jsonObject.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Row views cached in the inflated view's tag, so getView looks them up once per inflated row.
     */
    class ViewHolder {
        LinearLayout ll_chat_left_main;
        LinearLayout ll_chat_right_main;
        ImageView iv_right_chat_error;
        ProgressBar right_progressbar;
        TextView tv_chat_time;
        //语音
        ImageView iv_chat_left_voice_icon;
        ImageView iv_chat_right_voice_icon;
        //头像
        ImageView iv_chat_left_img_icon;
        ImageView iv_chat_left_text_icon;
        ImageView iv_chat_right_img_icon;
        ImageView iv_chat_right_text_icon;
        //信息
        TextView tv_chat_left_text;
        TextView tv_chat_right_text;
        //图片
        ImageView iv_chat_left_img;
        ImageView iv_chat_right_img;
        //播放
        ImageView bt_chat_left_voice;
        ImageView bt_chat_right_voice;
    }

    /**
     * Reset hook for the animation of the row bound while playing; stored in mOnAnimationFinished.
     */
    interface OnAnimationFinished {
        void onFinish();
    }
}
