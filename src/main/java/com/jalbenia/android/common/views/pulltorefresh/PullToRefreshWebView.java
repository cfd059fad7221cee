/*
 * Fits PullToRefreshBase to a WebView, judging readiness from its vertical scroll offset against
 * the scaled content height.
 */
package com.jalbenia.android.common.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView with pull-to-refresh; header and footer sit above and below it.
 */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

	public PullToRefreshWebView(Context context) {
		super(context);
	}

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected WebView createRefreshableView(Context context, AttributeSet attrs) {
		return new WebView(context, attrs);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected boolean isReadyForPullEnd() {
		WebView web = getRefreshableView();
		// The content height is scaled to view pixels. For example, 1000 at scale 1.5 gives 1500,
		// and with a height of 800 the view is ready once scrollY reaches 700. Content shorter
		// than the view is always ready.
		return web.getScrollY() >= (int) Math.floor(web.getContentHeight() * web.getScale()) - web.getHeight();
	}
}
