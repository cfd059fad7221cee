package com.jalbenia.android.common.views.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.jalbenia.guanxinbing.expert.R;

/**
 * A vertical container around a scrollable view T. Pulling down while T is at its top (or up while
 * it is at its bottom, as the Mode allows) draws the header (footer) into view; releasing it past
 * its full height starts a refresh: the listener is called and the header stays shown, with the
 * refreshing label, until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which pulls are allowed; also the direction of a pull in OnPullEventListener. */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH,
		/** Older name of PULL_FROM_START. */
		PULL_DOWN_TO_REFRESH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == PULL_DOWN_TO_REFRESH || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnPullEventListener<V extends View> {
		void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	/** The shown height of the header is the finger's distance divided by this. */
	private static final float FRICTION = 2f;

	private final T refreshableView;
	private final LoadingLayout header, footer;
	private final int touchSlop;
	private Mode mode = Mode.PULL_FROM_START;
	private Mode direction = Mode.PULL_FROM_START;
	private State state = State.RESET;
	private boolean dragging;
	private float downX, downY;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private OnPullEventListener<T> onPullEventListener;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		// ptrMode's values are the positions of DISABLED, PULL_FROM_START, PULL_FROM_END and BOTH
		mode = Mode.values()[a.getInt(R.styleable.PullToRefresh_ptrMode, Mode.PULL_FROM_START.ordinal())];
		a.recycle();
		refreshableView = createRefreshableView(context, attrs);
		refreshableView.setId(View.NO_ID); // the id from the layout belongs to this container
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		header = new LoadingLayout(context, false);
		footer = new LoadingLayout(context, true);
		addHeaderLayout(header);
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Creates the wrapped view; attrs are those given to this container. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the wrapped view shows its very top, so a pull down may start. */
	protected abstract boolean isReadyForPullStart();

	/** Whether the wrapped view shows its very end, so a pull up may start. */
	protected abstract boolean isReadyForPullEnd();

	/** Places the header; by default above the wrapped view (the footer always sits below it). */
	protected void addHeaderLayout(View header) {
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final Mode getMode() {
		return mode;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final boolean isRefreshing() {
		return state == State.REFRESHING;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	public final void setOnPullEventListener(OnPullEventListener<T> listener) {
		onPullEventListener = listener;
	}

	/** Ends a refresh (or a pull): header and footer are hidden again. */
	public final void onRefreshComplete() {
		dragging = false;
		setState(State.RESET);
		header.setVisibleHeight(0);
		footer.setVisibleHeight(0);
		header.show(state, 0f);
		footer.show(state, 0f);
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	/** Sets the texts and image of the header, the footer or both. */
	public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		return new ILoadingLayout() {
			@Override
			public void setPullLabel(CharSequence label) {
				if (includeStart) header.setPullLabel(label);
				if (includeEnd) footer.setPullLabel(label);
			}

			@Override
			public void setRefreshingLabel(CharSequence label) {
				if (includeStart) header.setRefreshingLabel(label);
				if (includeEnd) footer.setRefreshingLabel(label);
			}

			@Override
			public void setReleaseLabel(CharSequence label) {
				if (includeStart) header.setReleaseLabel(label);
				if (includeEnd) footer.setReleaseLabel(label);
			}

			@Override
			public void setLoadingDrawable(Drawable drawable) {
				if (includeStart) header.setLoadingDrawable(drawable);
				if (includeEnd) footer.setLoadingDrawable(includeStart && drawable != null
						&& drawable.getConstantState() != null ? drawable.getConstantState().newDrawable() : drawable);
			}
		};
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(ev);
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// no child took the touch: keep it if a pull may follow
			startTouch(ev);
			return isEnabled() && state != State.REFRESHING
					&& (mode.permitsPullFromStart() && isReadyForPullStart() || mode.permitsPullFromEnd() && isReadyForPullEnd());
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				checkStartDrag(ev);
			}
			if (dragging) {
				pull(ev.getY() - downY);
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				release();
				return true;
			}
			return false;
		default:
			return dragging;
		}
	}

	private void startTouch(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		dragging = false;
	}

	/** Starts a pull once the finger moved past the touch slop, mostly vertically, where allowed. */
	private void checkStartDrag(MotionEvent ev) {
		float dy = ev.getY() - downY;
		if (state == State.REFRESHING || !isEnabled() || Math.abs(dy) <= touchSlop || Math.abs(dy) < Math.abs(ev.getX() - downX)) {
			return;
		}
		if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
			direction = Mode.PULL_FROM_START;
		} else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
			direction = Mode.PULL_FROM_END;
		} else {
			return;
		}
		dragging = true;
	}

	private LoadingLayout pulledLayout() {
		return direction == Mode.PULL_FROM_END ? footer : header;
	}

	private void pull(float dy) {
		float distance = direction == Mode.PULL_FROM_END ? -dy : dy;
		LoadingLayout layout = pulledLayout();
		int shown = Math.round(Math.max(0f, distance) / FRICTION);
		int threshold = layout.getContentHeight();
		layout.setVisibleHeight(shown);
		setState(shown >= threshold ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
		layout.show(state, shown / (float) threshold);
	}

	private void release() {
		if (state != State.RELEASE_TO_REFRESH) {
			onRefreshComplete();
			return;
		}
		LoadingLayout layout = pulledLayout();
		layout.setVisibleHeight(layout.getContentHeight());
		setState(State.REFRESHING);
		layout.show(state, 1f);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (direction == Mode.PULL_FROM_END) {
				onRefreshListener2.onPullUpToRefresh(this);
			} else {
				onRefreshListener2.onPullDownToRefresh(this);
			}
		}
	}

	private void setState(State newState) {
		if (newState == state) {
			return;
		}
		state = newState;
		if (onPullEventListener != null) {
			onPullEventListener.onPullEvent(this, state, direction);
		}
	}
}
