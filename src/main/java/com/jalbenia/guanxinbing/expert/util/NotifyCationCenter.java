package com.jalbenia.guanxinbing.expert.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.jalbenia.guanxinbing.expert.R;

/**
 * 通知栏消息: posts a status-bar notification whose click opens the given screen.
 */
public class NotifyCationCenter {

	private static final String CHANNEL_ID = "notice";

	private static NotifyCationCenter instance;

	private final Context context;
	private final NotificationManager manager;

	private NotifyCationCenter(Context context) {
		this.context = context.getApplicationContext();
		manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					this.context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	public static synchronized NotifyCationCenter getInstance(Context context) {
		if (instance == null) {
			instance = new NotifyCationCenter(context);
		}
		return instance;
	}

	/**
	 * @param id      notification id (the message id), also the PendingIntent request code
	 * @param content message text
	 * @param title   title; empty means the app name
	 * @param time    unix time in seconds shown as the notification time
	 * @param intent  screen opened by a click
	 */
	public void sendNotify(int id, String content, String title, long time, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pending = PendingIntent.getActivity(context, id, intent, flags);
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title)
				.setContentText(content)
				.setTicker(content)
				.setWhen(time * 1000)
				.setAutoCancel(true)
				.setContentIntent(pending);
		manager.notify(id, builder.build());
	}
}
