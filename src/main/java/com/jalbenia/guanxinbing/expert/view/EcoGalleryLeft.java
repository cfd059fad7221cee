/*
 * Lays out every adapter view side by side in one left-aligned row and scrolls that row
 * horizontally with scrollTo. populate rebuilds all children whenever the adapter is set or
 * reports a change. onLayout places the children and records contentWidth, which clamp uses to
 * bound every scroll. Children get taps until a move passes the touch slop; after that the view
 * drags the row, and a release without a drag is hit-tested and reported through performItemClick.
 */
package com.jalbenia.guanxinbing.expert.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * 左对齐画廊: shows every adapter view in one row from the left edge, items spaced by
 * setSpacing. It scrolls horizontally when dragged, and a tap performs the item click.
 */
public class EcoGalleryLeft extends AdapterView<Adapter> {

	private Adapter adapter;
	private int spacing;
	private int contentWidth;
	/**
	 * downX is where the gesture went down and the point the slop is measured from; lastX is the
	 * previous event's x, used for step-by-step drag deltas.
	 */
	private float downX;
	private float lastX;
	private boolean dragging;
	private final int touchSlop;

	/**
	 * Any change or invalidation rebuilds every child, asking the adapter for fresh views with no
	 * convertView.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	public EcoGalleryLeft(Context context) {
		this(context, null);
	}

	public EcoGalleryLeft(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// Goes back to the row's start so an old offset doesn't carry over to new data.
		scrollTo(0, 0);
		populate();
	}

	/** Horizontal space between items, in pixels. */
	public void setSpacing(int spacing) {
		this.spacing = spacing;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Scrolls so that the item at position starts at the left edge (as far as the row allows). */
	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount()) {
			scrollTo(clamp(getChildAt(position).getLeft() - getPaddingLeft()), 0);
		}
	}

	private void populate() {
		// The InLayout variants skip a layout request per child; one requestLayout follows the
		// loop.
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = adapter.getView(i, null, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			addViewInLayout(child, -1, lp, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int childHeight = 0;
		// Height left after vertical padding, floored at zero. A child with a fixed height gets
		// exactly that height; any other child gets this value as an AT_MOST bound, or no bound if
		// the parent gives none. Width is never bounded unless fixed.
		int height = Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom());
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int heightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(height, heightMode == MeasureSpec.UNSPECIFIED
							? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
			child.measure(widthSpec, heightSpec);
			childHeight = Math.max(childHeight, child.getMeasuredHeight());
		}
		// An exact parent height wins. Otherwise the height is the tallest child plus padding,
		// capped at the parent's limit under AT_MOST. Width follows the parent's spec, not the
		// row.
		int measuredHeight = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
				: childHeight + getPaddingTop() + getPaddingBottom();
		if (heightMode == MeasureSpec.AT_MOST) {
			measuredHeight = Math.min(measuredHeight, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), measuredHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + spacing;
		}
		// Takes back the spacing added after the last child. With padding 10 on each side, two
		// 100-px children and spacing 8, x ends at 10+108+108=226, so contentWidth is
		// 226-8+10=228.
		contentWidth = x - (getChildCount() > 0 ? spacing : 0) + getPaddingRight();
		scrollTo(clamp(getScrollX()), 0);
	}

	private int clamp(int scrollX) {
		// Keeps scrollX within 0..contentWidth-width. A row narrower than the view gives a
		// negative upper bound, which ends at 0. With contentWidth 500 and width 300, a scrollX of
		// 250 becomes 200.
		return Math.max(0, Math.min(scrollX, contentWidth - getWidth()));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = lastX = ev.getX();
			dragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
			dragging = true;
		}
		// Intercepts only once a move passes the slop, so taps still reach the children.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (dragging) {
				// A finger moving left scrolls right: going from lastX 200 to x 180 adds 20 to
				// scrollX.
				scrollTo(clamp(getScrollX() + (int) (lastX - ev.getX())), 0);
			}
			lastX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				// Converts the tap to row coordinates before testing each child's horizontal span.
				int x = (int) ev.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						performItemClick(child, i, adapter.getItemId(i));
						break;
					}
				}
			}
			dragging = false;
			return true;
		default:
			dragging = false;
			return true;
		}
	}
}
