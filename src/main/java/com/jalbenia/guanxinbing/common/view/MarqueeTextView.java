/*
 * A TextView that every constructor sets up for endless single-line marquee scrolling.
 */
package com.jalbenia.guanxinbing.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文字：单行，始终当作有焦点，过长的文字一直滚动
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		super(context);
		init();
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// A repeat limit of -1 means the marquee never stops repeating.
		setMarqueeRepeatLimit(-1);
	}

	/**
	 * TextView only runs a marquee while the view is focused, so always reporting focus keeps the
	 * text moving even when another view holds real focus.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
