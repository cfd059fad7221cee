package com.jalbenia.guanxinbing.expert.hudong.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.hudong.bean.ChatObject;
import com.jalbenia.guanxinbing.expert.util.SystemUtils;
import com.jalbenia.guanxinbing.expert.view.BadgeView;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天对象列表：先列出未读的（data中不在readList里的），再按readList的顺序列出已读的。
 * The rows are taken from the lists on each notifyDataSetChanged.
 */
public class ChatObjectAdapter extends BaseAdapter {

	private final Context context;
	private final int layout;
	private final List<ChatObject> data;
	private final List<ChatObject> readList;
	/** 已读部分是否显示首字母分组标题 */
	private final boolean showCatalog;
	private final List<ChatObject> rows = new ArrayList<ChatObject>();
	private int unreadCount;
	private final BitmapUtils bitmapUtils;

	public ChatObjectAdapter(Context context, int layout, List<ChatObject> data, List<ChatObject> readList,
			boolean showCatalog) {
		this.context = context;
		this.layout = layout;
		this.data = data;
		this.readList = readList;
		this.showCatalog = showCatalog;
		bitmapUtils = new BitmapUtils(context);
		takeRows();
	}

	private void takeRows() {
		rows.clear();
		for (ChatObject item : data) {
			if (!readList.contains(item)) {
				rows.add(item);
			}
		}
		unreadCount = rows.size();
		for (ChatObject item : readList) {
			if (data.contains(item)) {
				rows.add(item);
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		takeRows();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public ChatObject getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 已读部分中首字母为section的第一项的位置，没有则为-1
	 */
	public int getPositionForSection(int section) {
		for (int i = unreadCount; i < rows.size(); i++) {
			String letters = rows.get(i).sortLetters;
			if (letters != null && letters.charAt(0) == section) {
				return i - unreadCount;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, null);
		}
		ChatObject item = getItem(position);
		TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
		if (catalog != null) {
			boolean first = showCatalog && position >= unreadCount && item.sortLetters != null
					&& position - unreadCount == getPositionForSection(item.sortLetters.charAt(0));
			catalog.setVisibility(first ? View.VISIBLE : View.GONE);
			catalog.setText(item.sortLetters);
		}
		ImageView avatar = (ImageView) convertView.findViewById(R.id.img_avatar);
		avatar.setImageResource(R.drawable.chat_head);
		if (item.pair_user_info != null) {
			((TextView) convertView.findViewById(R.id.text_user_name)).setText(item.pair_user_info.true_name);
			String path = item.pair_user_info.avatar;
			if (path != null && path.trim().length() != 0) {
				bitmapUtils.display(avatar, path);
			}
		}
		((BadgeView) convertView.findViewById(R.id.unreadMessageCountBadge)).setBadgeText(item.unread_num);
		TextView hospital = (TextView) convertView.findViewById(R.id.text_hospital_name);
		if (hospital != null && item.info != null) {
			hospital.setText(item.info.hosName);
			((TextView) convertView.findViewById(R.id.text_depart_name)).setText(item.info.department);
		}
		TextView time = (TextView) convertView.findViewById(R.id.text_chat_time);
		TextView lastMsg = (TextView) convertView.findViewById(R.id.text_last_msg);
		if (item.last_chat_info != null) {
			String type = item.last_chat_info.msg_type;
			time.setText(item.last_chat_info.add_time == null ? "" : SystemUtils.getInstance().conversionDate(
					Long.parseLong(item.last_chat_info.add_time)));
			lastMsg.setText("2".equals(type) ? "[图片]" : "3".equals(type) ? "[语音]" : item.last_chat_info.msg_text);
		}
		return convertView;
	}
}
