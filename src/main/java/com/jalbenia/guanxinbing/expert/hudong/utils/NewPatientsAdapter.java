/*
 * An ArrayAdapter of NewOrder rows that fills in each row's name, price with its period unit,
 * payment time and avatar, and routes the row's accept and refuse buttons to listeners set by the
 * owner. Row views are recycled, so every getView call resets each widget and rebinds both click
 * handlers to the row's current order. Listeners can be set or replaced at any time, because each
 * click reads them when it happens.
 */
package com.jalbenia.guanxinbing.expert.hudong.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbenia.guanxinbing.expert.R;
import com.jalbenia.guanxinbing.expert.hudong.bean.NewOrder;
import com.jalbenia.guanxinbing.expert.util.DoFormatTime;
import com.jalbenia.guanxinbing.expert.util.SystemUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 新患者订单列表：购买人、价格、付款时间，每行有接受和拒绝按钮
 */
public class NewPatientsAdapter extends ArrayAdapter<NewOrder> {

	/**
	 * Layout id inflated for each new row.
	 */
	private final int resource;
	/**
	 * A single BitmapUtils loads avatars from URLs for all rows.
	 */
	private final BitmapUtils bitmapUtils;
	private OnChooseAcceptListener onChooseAcceptListener;
	private OnChooseRefuseListener onChooseRefuseListener;

	public interface OnChooseAcceptListener {
		void accept(NewOrder order);
	}

	public interface OnChooseRefuseListener {
		void refuse(NewOrder order);
	}

	public NewPatientsAdapter(Context context, int resource, List<NewOrder> objects) {
		super(context, resource, objects);
		this.resource = resource;
		bitmapUtils = new BitmapUtils(context);
	}

	public void setOnChooseAcceptListener(OnChooseAcceptListener listener) {
		onChooseAcceptListener = listener;
	}

	public void setOnChooseRefuseListener(OnChooseRefuseListener listener) {
		onChooseRefuseListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A view is inflated, without a parent, only when no recycled view is passed in.
			convertView = LayoutInflater.from(getContext()).inflate(resource, null);
		}
		// Declared final so the click handlers below capture this row's order.
		final NewOrder order = getItem(position);
		String name = order.trueName;
		// The name falls back from trueName to nickName to userName whenever one is null or blank.
		if (name == null || name.trim().length() == 0) {
			name = order.nickName;
		}
		if (name == null || name.trim().length() == 0) {
			name = order.userName;
		}
		((TextView) convertView.findViewById(R.id.text_user_name)).setText(name);
		// private_fee_unit values "0" to "3" map to week, month, year and day, and any other value
		// shows no unit; a price of 30 with unit "1" reads "¥ ", the formatted 30, then "/月".
		String unit = "0".equals(order.private_fee_unit) ? "/周" : "1".equals(order.private_fee_unit) ? "/月"
				: "2".equals(order.private_fee_unit) ? "/年" : "3".equals(order.private_fee_unit) ? "/日" : "";
		((TextView) convertView.findViewById(R.id.text_order_price)).setText("¥ " + DoFormatTime.doNumformat(String.valueOf(order.orderPrice)) + unit);
		((TextView) convertView.findViewById(R.id.text_buy_time)).setText(SystemUtils.getInstance().conversionDate(order.payTime));
		ImageView avatar = (ImageView) convertView.findViewById(R.id.img_avatar);
		// The default head is set first, so a recycled row does not keep the previous order's
		// avatar while the new one loads, or when the order has none.
		avatar.setImageResource(R.drawable.chat_head);
		if (order.avatar != null && order.avatar.trim().length() != 0) {
			bitmapUtils.display(avatar, order.avatar);
		}
		// With no listener set, the click does nothing.
		convertView.findViewById(R.id.button_accept).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onChooseAcceptListener != null) {
					onChooseAcceptListener.accept(order);
				}
			}
		});
		convertView.findViewById(R.id.button_disaccept).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onChooseRefuseListener != null) {
					onChooseRefuseListener.refuse(order);
				}
			}
		});
		return convertView;
	}
}
