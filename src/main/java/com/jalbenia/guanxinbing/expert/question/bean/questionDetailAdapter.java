/*
 * Turns a list of chat messages into list rows. A row is drawn as a right-side bubble when its
 * sender id matches the current user, and as a left-side bubble otherwise. The msg_type string
 * picks text, a single image, a voice clip or appointment text; left rows can also show a text
 * block with up to six images. All voice rows share one MediaPlayer, the animation of the bubble
 * last clicked, the last played position and a finish callback. Each click waits 150 ms, then
 * starts, stops or switches playback and refreshes the list so every row's isPlay flag redraws.
 */
package com.jalbenia.guanxinbing.expert.question.bean;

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

public class questionDetailAdapter extends BaseAdapter {

	/**聊天文本信息集合*/
	private List<ChatListBean> chatList;

	private Context context;

	/**当前用户id*/
	private String uid_from;

	/**
	 * Loads avatars and chat images asynchronously into the ImageView passed to display.
	 */
	private BitmapUtils bitmapUtils;

	/**声音播放*/
	public MediaPlayer mMediaPlayer;

	/**
	 * Holder of the row most recently bound; getView overwrites it on every call, and the
	 * listeners read the bean they captured rather than this field.
	 */
	private ViewHolder viewHolder;
	
	/**上一个语音的响应*/
	private ChatListBean lastBesn;

	/**
	 * The context must be an Activity: it is cast here to read the display size and later used to
	 * start the image viewer.
	 */
	public questionDetailAdapter(List<ChatListBean> chatList,
			Context context, String uid_from,
			BitmapUtils bitmapUtils) {
		super();
		this.chatList = chatList;
		this.context = context;
		this.uid_from = uid_from;
		this.bitmapUtils = bitmapUtils;
	
		mMediaPlayer = new MediaPlayer();
		
		DisplayMetrics dm = new DisplayMetrics();  
	    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);  
		// A fifth of the screen height; for example, a 1920-pixel-tall screen gives 384, which
		// bounds both sides of a scaled single image.
		height = dm.heightPixels/5;
	}
	
	/**
	 * Declared after the constructor but assigned inside it, so it holds the computed size before
	 * any row is bound.
	 */
	private int height;

	@Override
	public int getCount() {
		return chatList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	int position;
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Captured as final so each listener below acts on this row's message even after the row
		// view is recycled for another position.
		final ChatListBean chatListBean = chatList.get(position);
		// A new row is inflated only when no recycled view is offered; its child lookups are
		// cached in a ViewHolder stored as the view's tag and read back on reuse.
		if (null == convertView) {
			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.chat_item, null);
			viewHolder.tv_chat_time = (TextView) convertView
					.findViewById(R.id.tv_chat_time);

			viewHolder.ll_chat_left_main = (LinearLayout) convertView
					.findViewById(R.id.ll_chat_left_main);
			viewHolder.iv_chat_left_text_icon = (ImageView) convertView
					.findViewById(R.id.iv_chat_left_img_icon);
			viewHolder.tv_chat_left_text = (TextView) convertView
					.findViewById(R.id.tv_chat_left_text);
			viewHolder.iv_chat_left_img = (ImageView) convertView
					.findViewById(R.id.iv_chat_left_img);
			viewHolder.bt_chat_left_voice = (ImageView) convertView
					.findViewById(R.id.bt_chat_left_voice);
			
			viewHolder.initView = (LinearLayout) convertView
					.findViewById(R.id.init_view);
			viewHolder.tv_chat_msg_text = (TextView) convertView
					.findViewById(R.id.msg_text);
			viewHolder.iv_chat_msg_img1 = (ImageView) convertView
					.findViewById(R.id.msg_img1);
			viewHolder.iv_chat_msg_img2 = (ImageView) convertView
					.findViewById(R.id.msg_img2);
			viewHolder.iv_chat_msg_img3 = (ImageView) convertView
					.findViewById(R.id.msg_img3);
			viewHolder.iv_chat_msg_img4 = (ImageView) convertView
					.findViewById(R.id.msg_img4);
			viewHolder.iv_chat_msg_img5 = (ImageView) convertView
					.findViewById(R.id.msg_img5);
			viewHolder.iv_chat_msg_img6 = (ImageView) convertView
					.findViewById(R.id.msg_img6);

			viewHolder.ll_chat_right_main = (LinearLayout) convertView
					.findViewById(R.id.ll_chat_right_main);
			viewHolder.iv_chat_right_text_icon = (ImageView) convertView
					.findViewById(R.id.iv_chat_right_img_icon);
			viewHolder.tv_chat_right_text = (TextView) convertView
					.findViewById(R.id.tv_chat_right_text);
			viewHolder.iv_chat_right_img = (ImageView) convertView
					.findViewById(R.id.iv_chat_right_img);
			viewHolder.bt_chat_right_voice = (ImageView) convertView
					.findViewById(R.id.bt_chat_right_voice);
			viewHolder.iv_right_chat_error  = (ImageView) convertView
					.findViewById(R.id.iv_right_chat_error);
			viewHolder.right_progressbar = (ProgressBar) convertView.findViewById(R.id.right_progressbar);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Hidden on every bind so a recycled row that once showed a type "5" block does not keep
		// it; only type "5" turns it back on.
		viewHolder.initView.setVisibility(View.GONE);
		
		// add_time is parsed with Long.parseLong, so a null or non-numeric value throws
		// NumberFormatException here.
		viewHolder.tv_chat_time.setText(SystemUtils.getInstance().conversionDate(Long.parseLong(chatListBean.add_time)));
		// Rows sent by the current user get the right layout with send-state indicators; all other
		// rows get the left layout.
		if (uid_from.equals(chatListBean.uid_from)) {
			viewHolder.ll_chat_left_main.setVisibility(View.GONE);
			viewHolder.ll_chat_right_main.setVisibility(View.VISIBLE);
			viewHolder.iv_chat_right_text_icon.setVisibility(View.VISIBLE);
			
			
			// mark "1" shows the sending progress bar, "2" shows the send-error icon, and any
			// other value, null included, hides both.
			if(null==chatListBean.mark){
				LogUtils.e(chatListBean.mark+"---");				
				viewHolder.right_progressbar.setVisibility(View.GONE);
				viewHolder.iv_right_chat_error.setVisibility(View.GONE);
			} else if ( "1" .equals( chatListBean.mark)) {
				viewHolder.right_progressbar.setVisibility(View.VISIBLE);
				viewHolder.iv_right_chat_error.setVisibility(View.GONE);
			} else if ("2".equals(chatListBean.mark)) {
				viewHolder.right_progressbar.setVisibility(View.GONE);
				viewHolder.iv_right_chat_error.setVisibility(View.VISIBLE);
			} else {
				viewHolder.right_progressbar.setVisibility(View.GONE);
				viewHolder.iv_right_chat_error.setVisibility(View.GONE);
			}
			// An avatar load starts only for a non-blank url, requested at 100 by 100 through
			// StringUtil.transImgUrl.
			if (chatListBean.uid_from_avatar != null
					&& !chatListBean.uid_from_avatar.equals("")
					&& chatListBean.uid_from_avatar.trim().length() != 0) {
				bitmapUtils.display(viewHolder.iv_chat_right_text_icon, StringUtil
						.transImgUrl(chatListBean.uid_from_avatar, 100, 100));
			}
			// Each type branch sets the visibility of all three content views, because a recycled
			// row may still show another type's view.
			if ("1".equals(chatListBean.msg_type)) {
				viewHolder.tv_chat_right_text.setVisibility(View.VISIBLE);
				viewHolder.iv_chat_right_img.setVisibility(View.GONE);
				viewHolder.bt_chat_right_voice.setVisibility(View.GONE);
				viewHolder.tv_chat_right_text.setText(chatListBean.msg_text);
			} else if ("2".equals(chatListBean.msg_type)) {
				viewHolder.tv_chat_right_text.setVisibility(View.GONE);
				viewHolder.iv_chat_right_img.setVisibility(View.VISIBLE);
				viewHolder.bt_chat_right_voice.setVisibility(View.GONE);
				// When loading completes, the bitmap is scaled to at most height by height; a
				// failed load leaves the view unchanged.
				bitmapUtils.display(viewHolder.iv_chat_right_img, chatListBean.msg_img,
						new BitmapLoadCallBack<ImageView>() {
					
					@Override
					public void onLoadFailed(ImageView arg0, String arg1, Drawable arg2) {
					}

					@Override
					public void onLoadCompleted(ImageView arg0, String arg1, Bitmap arg2,
							BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
						arg0.setImageBitmap(BitmapHelper.zoomBitmap(arg2,height,height));
					}
				});
				
				// Opens the image viewer with a one-element list holding this message's image,
				// starting at index "0".
				viewHolder.iv_chat_right_img.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						imgList = new ArrayList<String>();
						imgList.add(chatListBean.msg_img);
						Intent intent = new Intent(context,
								CommonImgView.class);
						intent.putExtra("postion", 0 + "");
						intent.putExtra("imagesList", imgList);
						context.startActivity(intent);
					}
				});
				
			} else if ("3".equals(chatListBean.msg_type)) {
				viewHolder.tv_chat_right_text.setVisibility(View.GONE);
				viewHolder.iv_chat_right_img.setVisibility(View.GONE);
				viewHolder.bt_chat_right_voice.setVisibility(View.VISIBLE);
				
				// With isPlay false the bubble shows a still image. With isPlay true it gets the
				// animated drawable, started at once, and mOnAnimationFinished is replaced with a
				// callback that stops it and clears this bean's isPlay, so the callback always
				// points to the last playing row bound.
				if (!chatListBean.isPlay ) {
					viewHolder.bt_chat_right_voice.setBackgroundResource(R.drawable.voice_play_right1);
				}else{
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
				
				viewHolder.bt_chat_right_voice.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(final View v) {
						
						// Stops the animation from the previous click, on either side, so only the
						// bubble being handled can animate.
						if (null != chatRightVoiceAnimation) {
							chatRightVoiceAnimation.stop();
							chatRightVoiceAnimation.selectDrawable(0);
						}
						
						//点击时背景动画
						v.setBackgroundResource(R.drawable.voice_play_right_press);
						// Shows the pressed background for 150 ms before the posted runnable
						// switches to the animated one and decides what to play.
						new Handler().postDelayed(new Runnable() {
							public void run(){
								v.setBackgroundResource(R.drawable.voice_play_right);
								// The voice_play_right background is cast to AnimationDrawable, so
								// that resource has to be an animation drawable or this cast
								// throws.
								chatRightVoiceAnimation = (AnimationDrawable) v.getBackground();
								// Idle player: start this clip. Busy player: stop it, and restart
								// only if this row differs from mediaPosition. For example, with
								// row 3 playing, tapping row 5 stops 3 and plays 5, and tapping 5
								// again only stops it.
								if(!mMediaPlayer.isPlaying()){
									chatRightVoiceAnimation.start();
									mediaPosition = position;
									if (playVoice(chatListBean.msg_voice)) {
										chatListBean.isPlay = true;
										lastBesn = chatListBean;
									};
								}else{
									lastBesn.isPlay = false;
									chatRightVoiceAnimation.stop();
									chatRightVoiceAnimation.selectDrawable(0);
									mMediaPlayer.stop();
									if(mediaPosition != position){
										chatRightVoiceAnimation.start();
										if (playVoice(chatListBean.msg_voice)) {
											chatListBean.isPlay = true;
											lastBesn = chatListBean;
										};
										mediaPosition = position;
									}
								}
								// Rebinds every visible row so the changed isPlay flags redraw
								// each bubble as still or animated.
								notifyDataSetChanged();
							}
						}, 150);
					}
				});
				
			} else if ("4".equals(chatListBean.msg_type)) {
				viewHolder.tv_chat_right_text.setVisibility(View.VISIBLE);
				viewHolder.iv_chat_right_img.setVisibility(View.GONE);
				viewHolder.bt_chat_right_voice.setVisibility(View.GONE);
				// Type "4" reuses the text bubble to show msg_appt_call instead of msg_text.
				viewHolder.tv_chat_right_text.setText(chatListBean.msg_appt_call);
			}
		} else {
			viewHolder.ll_chat_left_main.setVisibility(View.VISIBLE);
			viewHolder.ll_chat_right_main.setVisibility(View.GONE);
			viewHolder.iv_chat_left_text_icon.setVisibility(View.VISIBLE);
			if (chatListBean.uid_from_avatar != null
					&& !chatListBean.uid_from_avatar.equals("")
					&& chatListBean.uid_from_avatar.trim().length() != 0) {
				bitmapUtils.display(viewHolder.iv_chat_left_text_icon, StringUtil
						.transImgUrl(chatListBean.uid_from_avatar, 100, 100));
			}
			if ("1".equals(chatListBean.msg_type)) {
				viewHolder.tv_chat_left_text.setText(chatListBean.msg_text);
				viewHolder.tv_chat_left_text.setVisibility(View.VISIBLE);
				viewHolder.iv_chat_left_img.setVisibility(View.GONE);
				viewHolder.bt_chat_left_voice.setVisibility(View.GONE);
			} else if ("2".equals(chatListBean.msg_type)) {
				viewHolder.tv_chat_left_text.setVisibility(View.GONE);
				viewHolder.iv_chat_left_img.setVisibility(View.VISIBLE);
				viewHolder.bt_chat_left_voice.setVisibility(View.GONE);
				bitmapUtils.display(viewHolder.iv_chat_left_img, chatListBean.msg_img,
						new BitmapLoadCallBack<ImageView>() {
					
					@Override
					public void onLoadFailed(ImageView arg0, String arg1, Drawable arg2) {
					}

					@Override
					public void onLoadCompleted(ImageView arg0, String arg1, Bitmap arg2,
							BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
						arg0.setImageBitmap(BitmapHelper.zoomBitmap(arg2,height,height));
					}
				});
				viewHolder.iv_chat_left_img.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						imgList = new ArrayList<String>();
						imgList.add(chatListBean.msg_img);
						Intent intent = new Intent(context,
								CommonImgView.class);
						intent.putExtra("postion", 0 + "");
						intent.putExtra("imagesList", imgList);
						context.startActivity(intent);
					}
				});
				
			} else if ("3".equals(chatListBean.msg_type)) {
				viewHolder.tv_chat_left_text.setVisibility(View.GONE);
				viewHolder.iv_chat_left_img.setVisibility(View.GONE);
				viewHolder.bt_chat_left_voice.setVisibility(View.VISIBLE);
				
				// voice_played_flag "0" marks an unheard clip and gets its own background; any
				// other value gets the selector, which is then replaced by voice_play_left4 when
				// the clip is not playing.
				if ("0".equals(chatListBean.voice_played_flag)) {
					viewHolder.bt_chat_left_voice.setBackgroundResource(R.drawable.chat_left_voice_bgn);
				} else {
					viewHolder.bt_chat_left_voice.setBackgroundResource(R.drawable.bg_voice_left_button_selector);
				}
				
				if (!chatListBean.isPlay ) {
					if (!"0".equals(chatListBean.voice_played_flag)) {
						viewHolder.bt_chat_left_voice.setBackgroundResource(R.drawable.voice_play_left4);
					}
				}else{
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
						
						if (null != chatRightVoiceAnimation) {
							chatRightVoiceAnimation.stop();
							chatRightVoiceAnimation.selectDrawable(0);
						}
						// Marks the clip heard locally and reports it to the server before
						// playback starts, so the next redraw drops the unheard look.
						chatListBean.setVoice_played_flag("1");
						setVoiceState(chatListBean.chat_id);
						//点击时背景动画
						v.setBackgroundResource(R.drawable.voice_play_left_press);
						new Handler().postDelayed(new Runnable() {
							 public void run(){
								 v.setBackgroundResource(R.drawable.voice_play_left);
								 chatRightVoiceAnimation = (AnimationDrawable) v.getBackground();
								 if(!mMediaPlayer.isPlaying()){
									 chatRightVoiceAnimation.start();
									 mediaPosition = position;
									 if (playVoice(chatListBean.msg_voice)) {
										 chatListBean.isPlay = true;
										 lastBesn = chatListBean;
									 };
								 }else{
									 // Unlike the right side, this branch also runs
									 // mOnAnimationFinished, stopping the last playing row's
									 // animation and clearing its isPlay, and moves lastBesn to
									 // this bean before deciding whether to restart.
									 chatRightVoiceAnimation.stop();
									 lastBesn.isPlay = false;
									 lastBesn = chatListBean;
									 if (null != mOnAnimationFinished) {
										 mOnAnimationFinished.onFinish();
									 }
									 chatRightVoiceAnimation.selectDrawable(0);
									 mMediaPlayer.stop();
									 if(position != mediaPosition){
										 chatRightVoiceAnimation.start();
										 if (playVoice(chatListBean.msg_voice)) {
											 chatListBean.isPlay = true;
										 };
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
			} else if ("5".equals(chatListBean.msg_type)) {
				// Type "5" hides the normal bubble content and shows the initView block, with
				// optional text and up to six images.
				viewHolder.tv_chat_left_text.setVisibility(View.GONE);
				viewHolder.iv_chat_left_img.setVisibility(View.GONE);
				viewHolder.bt_chat_left_voice.setVisibility(View.GONE);
				
				viewHolder.initView.setVisibility(View.VISIBLE);
				
				// An empty msg_text hides the text view; any other value is shown.
				if(!"".equals(chatListBean.msg_text)){
					viewHolder.tv_chat_msg_text.setVisibility(View.VISIBLE);
					viewHolder.tv_chat_msg_text.setText(chatListBean.msg_text);
				} else {
					viewHolder.tv_chat_msg_text.setVisibility(View.GONE);
				}
				
				// All six image views are hidden first, so a recycled row shows only as many
				// images as the current message holds.
				viewHolder.iv_chat_msg_img1.setVisibility(View.GONE);
				viewHolder.iv_chat_msg_img2.setVisibility(View.GONE);
				viewHolder.iv_chat_msg_img3.setVisibility(View.GONE);
				viewHolder.iv_chat_msg_img4.setVisibility(View.GONE);
				viewHolder.iv_chat_msg_img5.setVisibility(View.GONE);
				viewHolder.iv_chat_msg_img6.setVisibility(View.GONE);
				
				if(!"".equals(chatListBean.msg_img)){
					viewList = new ArrayList<ImageView>();
					// msg_img holds urls joined by "|", escaped because split takes a regular
					// expression; for example "a.jpg|b.jpg" gives two urls and shows the first two
					// image views.
					imgStr = chatListBean.msg_img.split("\\|");
					
					viewList.add(viewHolder.iv_chat_msg_img1);
					viewList.add(viewHolder.iv_chat_msg_img2);
					viewList.add(viewHolder.iv_chat_msg_img3);
					viewList.add(viewHolder.iv_chat_msg_img4);
					viewList.add(viewHolder.iv_chat_msg_img5);
					viewList.add(viewHolder.iv_chat_msg_img6);
					// Counts from one to six map onto setVisible; a longer list falls to default,
					// which leaves every image hidden.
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
						default:
							break;
					}
					
					// Rebuilt for this row, so it holds exactly this message's urls, in split
					// order.
					imgList = new ArrayList<String>();
					if(imgList.size() == 0){
						for (int i = 0; i < imgStr.length; i++) {
							imgList.add(imgStr[i]);
						}
					}

					// Each listener gets a fixed index from 0 to 5 and, through onViewClick, a
					// copy of this row's url array taken at construction time.
					viewHolder.iv_chat_msg_img1.setOnClickListener(new onViewClick(0));
					viewHolder.iv_chat_msg_img2.setOnClickListener(new onViewClick(1));
					viewHolder.iv_chat_msg_img3.setOnClickListener(new onViewClick(2));
					viewHolder.iv_chat_msg_img4.setOnClickListener(new onViewClick(3));
					viewHolder.iv_chat_msg_img5.setOnClickListener(new onViewClick(4));
					viewHolder.iv_chat_msg_img6.setOnClickListener(new onViewClick(5));
				}
			}
		}
		return convertView;
	}
	
	/**
	 * Scratch state shared by all rows: imgStr and viewList are replaced on each type "5" bind,
	 * and imgList on each image click or bind.
	 */
	private ArrayList<String> imgList = new ArrayList<String>();
	private ArrayList<ImageView> viewList ;
	private String [] imgStr;
	
	/**
	 * Shows the first length image views and starts loading the matching url into each, after
	 * appending every url to imgList. length must not exceed imgStr's length or the six views in
	 * viewList.
	 */
	private void setVisible(int length){
		for (int i = 0; i < imgStr.length; i++) {
			imgList.add(imgStr[i]);
		}
		for (int i = 0; i < length; i++) {
			position = i;
			viewList.get(i).setVisibility(View.VISIBLE);
			bitmapUtils.display(viewList.get(i), imgStr[i]);
		}
	}
	
	/**
	 * Animation of the voice bubble last clicked, left or right; it is stopped by the next click,
	 * by a playback error and by completion.
	 */
	public AnimationDrawable chatRightVoiceAnimation;

	/**
	 * Callback that ends the animation of the playing row last bound and clears that row's isPlay.
	 */
	interface OnAnimationFinished{
		void onFinish();
	}

	/**
	 * Null until a row with isPlay true is bound; after that it is replaced on every such bind.
	 */
	private OnAnimationFinished mOnAnimationFinished;
	
	/**
	 * Caches the child views of one inflated chat_item row; getView stores it as the row's tag and
	 * reads it back on reuse.
	 */
	class ViewHolder {
		/** 聊天时间 */
		TextView tv_chat_time;
		
		/** left区域布局 */
		LinearLayout ll_chat_left_main;
		/** 左文字布局图标 */
		ImageView iv_chat_left_text_icon;
		/** 左文字*/
		TextView tv_chat_left_text;
		/** 左图片布局图标 */
		ImageView iv_chat_left_img_icon;
		/** 左图片区域*/
		ImageView iv_chat_left_img;
		/** 左声音布局图标 */
		ImageView iv_chat_left_voice_icon;
		/** 左声音区域*/
		ImageView bt_chat_left_voice;
		
		/** rigth区域布局 */
		LinearLayout ll_chat_right_main;
		/** 右文字布局图标 */
		ImageView iv_chat_right_text_icon;
		/** 右图片布局图标 */
		ImageView iv_chat_right_img_icon;
		/** 右文字*/
		TextView tv_chat_right_text;
		/** 右图片区域*/
		ImageView iv_chat_right_img;
		/** 右声音布局图标 */
		ImageView iv_chat_right_voice_icon;
		/** 右声音区域*/
		ImageView bt_chat_right_voice;
		/** 发送进度条*/
		ProgressBar right_progressbar;
		/** 发送错误提示*/
		ImageView iv_right_chat_error;
		
		AnimationDrawable chatRightVoiceAnimation;
		/**返回结果数据*/
		LinearLayout initView;
		TextView tv_chat_msg_text;
		ImageView iv_chat_msg_img1;
		ImageView iv_chat_msg_img2;
		ImageView iv_chat_msg_img3;
		ImageView iv_chat_msg_img4;
		ImageView iv_chat_msg_img5;
		ImageView iv_chat_msg_img6;
	}

	/**声音播放位置*/
	private int mediaPosition = -1;
	/**
	 * 播放音频文件
	 */
	private boolean playVoice(final String url) {
		
		boolean result = false;
		try {
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(url);
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			// The listener resets the player, clears the animation and the playing row, and shows
			// a toast. Returning true marks the error as handled, so MediaPlayer does not then
			// call the completion listener.
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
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
			result = true;
			// The completion listener is set only once preparing has begun. On completion it stops the
			// player and resets the current animation, then clears the playing row through
			// mOnAnimationFinished.
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					mMediaPlayer.stop();
					chatRightVoiceAnimation.stop();
					chatRightVoiceAnimation.selectDrawable(0);
					if (null != mOnAnimationFinished) {
						mOnAnimationFinished.onFinish();
					}
					LogUtils.e("视频暂停了呢！！！！");
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// A false result means one of the caught exceptions fired before prepareAsync; the user
		// sees the same toast as on a playback error.
		if (result) {
			return true;
		}else {
			Toast.makeText(context, "无效语音消息", Toast.LENGTH_SHORT).show();
			return false;
		}
	}
	
	/**
	 * Opens the image viewer at a fixed index, with every url from the multi-image row it was
	 * created for.
	 */
	private class onViewClick implements View.OnClickListener{

		int position;
		/**
		 * Copied when the listener is created, so later binds that replace imgStr do not change
		 * which urls this row opens.
		 */
		String[] urls = imgStr;
		
		public onViewClick(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			// Rebuilds the shared list from this listener's own urls on every click, so the viewer
			// gets this row's images and starts at the chosen index.
			imgList = new ArrayList<String>();
			if(imgList.size() == 0){
				for (int i = 0; i < urls.length; i++) {
					imgList.add(urls[i]);
				}
			}
			Intent intent = new Intent(context,
					CommonImgView.class);
			intent.putExtra("postion", position + "");
			intent.putExtra("imagesList", imgList);
			context.startActivity(intent);
		}
		
	}
	
	/**
	 * 更改语音播放状态
	 * @param chat_id
	 */
	private void setVoiceState(String chat_id){
        String url = CommonUtil.getInstance().addUrlVersionSessionKey(context,
        		"http://app.example:52106/public/index.php/api/chat/mark-voice-played");
        HttpUtils http = new HttpUtils(20000);
        RequestParams params = new RequestParams("UTF-8");
        
        params.addBodyParameter("chat_id", chat_id);

        try {
			url = url + "&" + EntityUtils.toString(params.getEntity());
		} catch (IOException e1) {
			e1.printStackTrace();
		}
        
        // Failures are ignored, so a clip marked heard locally stays marked even if the server
        // never records it.
        http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                // The reply is only parsed; a body that is not JSON, or one missing code or
                // message, throws JSONException, which is caught and printed.
                try {
                	 JSONObject jsonObject = new JSONObject(arg0.result);
                	 jsonObject.getString("code");
                     jsonObject.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
	}
}
