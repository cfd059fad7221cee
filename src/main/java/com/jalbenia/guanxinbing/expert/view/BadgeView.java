package com.jalbenia.guanxinbing.expert.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 未读数角标: shows a count, and hides itself when the count is empty or "0".
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		super(context);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BadgeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setBadgeText(String text) {
		setText(text);
		setVisibility(text == null || text.length() == 0 || "0".equals(text) ? View.GONE : View.VISIBLE);
	}
}
