/*
 * Inflates one header or footer layout, keeps its three labels and the current pull state, and
 * reports as its measured height only the part that the owning container has pulled into view.
 * PullToRefreshBase drives it by calling setVisibleHeight on each move, show with the state and
 * the pulled share of the threshold, and getContentHeight for the threshold itself. The label
 * setters redraw the text at once, so they can be called in any state.
 */
package com.jalbenia.android.common.views.pulltorefresh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalbenia.guanxinbing.expert.R;

/**
 * Header (pull down) or footer (pull up) of a PullToRefreshBase. Its height is the part pulled
 * into view; the content keeps its own height and is clipped, anchored to the list's side.
 */
class LoadingLayout extends FrameLayout implements ILoadingLayout {
	private final View inner;
	private final ImageView image;
	private final ProgressBar progress;
	private final TextView text;
	private CharSequence pullLabel, refreshingLabel, releaseLabel;
	private PullToRefreshBase.State state = PullToRefreshBase.State.RESET;
	private int visibleHeight;

	LoadingLayout(Context context, boolean footer) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
		inner = findViewById(R.id.fl_inner);
		image = (ImageView) findViewById(R.id.pull_to_refresh_image);
		progress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
		text = (TextView) findViewById(R.id.pull_to_refresh_text);
		((FrameLayout.LayoutParams) inner.getLayoutParams()).gravity = footer ? Gravity.TOP : Gravity.BOTTOM;
		pullLabel = context.getString(footer ? R.string.pull_to_refresh_from_bottom_pull_label : R.string.pull_to_refresh_pull_label);
		refreshingLabel = context.getString(footer ? R.string.pull_to_refresh_from_bottom_refreshing_label : R.string.pull_to_refresh_refreshing_label);
		releaseLabel = context.getString(footer ? R.string.pull_to_refresh_from_bottom_release_label : R.string.pull_to_refresh_release_label);
		// Starts in RESET with nothing pulled, so the arrow is unrotated and the pull label is
		// shown.
		show(state, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The content is measured at its natural height. The view then reports only visibleHeight,
		// which is 0 until a pull, so the overflowing content is clipped.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setMeasuredDimension(getMeasuredWidth(), visibleHeight);
	}

	/** The full height of the content: pulling this far arms the refresh. */
	int getContentHeight() {
		// Before the first layout the width is 0, so the content is measured at its own width
		// instead.
		int width = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		inner.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// At least 1, so a zero pull never meets the threshold (0 >= 1 is false) and the fraction
		// in pull() never divides by zero.
		return Math.max(1, inner.getMeasuredHeight());
	}

	void setVisibleHeight(int height) {
		// pull() calls this on every move, so layout is only requested when the height really
		// changes.
		if (height != visibleHeight) {
			visibleHeight = height;
			requestLayout();
		}
	}

	/** Shows the label and indicator for the state; pulled is the pulled part of the threshold. */
	void show(PullToRefreshBase.State newState, float pulled) {
		state = newState;
		boolean refreshing = state == PullToRefreshBase.State.REFRESHING;
		progress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		image.setVisibility(refreshing ? View.GONE : View.VISIBLE);
		// The arrow turns with the pull: half the threshold gives 90 degrees, and anything at or
		// past it gives 180, flipped once a release would refresh.
		image.setRotation(Math.min(1f, pulled) * 180f);
		updateText();
	}

	private void updateText() {
		// RESET and PULL_TO_REFRESH both fall through to the pull label.
		text.setText(state == PullToRefreshBase.State.REFRESHING ? refreshingLabel
				: state == PullToRefreshBase.State.RELEASE_TO_REFRESH ? releaseLabel : pullLabel);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		this.pullLabel = pullLabel;
		updateText();
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
		updateText();
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		this.releaseLabel = releaseLabel;
		updateText();
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		image.setImageDrawable(drawable);
	}
}
