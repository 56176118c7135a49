/*
 * Keeps a fractional position in item units and an integer current index derived from it by
 * rounding. Drags shift the position by finger distance divided by item height. On release, a
 * Scroller fling runs in pixel space, and the animation Runnable converts its offsets back to
 * positions, then snaps to the nearest whole item with a short scroll. Subclasses supply the count
 * and draw each row. onCurrentChanged fires whenever rounding crosses to a new index, and
 * onScrollStarted/onScrollFinished bracket a drag and its settle.
 */
package com.draverel.owner.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

/**
 * Common part of the two wheels: a vertical list of items that is dragged or flung and settles
 * on the item in the middle band.
 */
abstract class BaseWheelView extends View {
	private static final int ITEM_HEIGHT_DP = 36;

	protected int visibleItems = 5;
	protected boolean cyclic;
	/**
	 * Fractional index at the center band, kept in [0, n-1], or in [0, n) when cyclic.
	 */
	private float position;
	private int current;
	private boolean scrolling;
	private float lastY;
	private VelocityTracker velocity;
	private final Scroller scroller;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Runs once per frame: first follows the fling, then starts a 200 ms snap to the nearest item,
	 * and finishes once the remaining distance rounds to 0 px.
	 */
	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			int ih = itemHeight();
			if (scroller.computeScrollOffset()) {
				moveTo((float) scroller.getCurrY() / ih);
				postOnAnimation(this);
				return;
			}
			// Snap example: with ih 40 and position 2.3, target is 2 and distance is -12 px.
			int target = Math.round(position);
			int distance = Math.round((target - position) * ih);
			if (distance != 0) {
				scroller.startScroll(0, Math.round(position * ih), 0, distance, 200);
				postOnAnimation(this);
			} else {
				moveTo(target);
				scrolling = false;
				onScrollFinished();
			}
		}
	};

	BaseWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		linePaint.setColor(0xFFDDDDDD);
		linePaint.setStrokeWidth(dp(1));
	}

	protected abstract int getCount();

	protected abstract void drawItem(Canvas canvas, int index, int itemHeight, boolean center);

	protected void onCurrentChanged(int oldValue, int newValue) {
	}

	protected void onScrollStarted() {
	}

	protected void onScrollFinished() {
	}

	protected float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setVisibleItems(int count) {
		// At least one row, so itemHeight never divides by zero.
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return current;
	}

	public void setCurrentItem(int index) {
		stopScrolling();
		moveTo(index);
	}

	protected void dataChanged() {
		stopScrolling();
		int n = getCount();
		// Clamps the index to the new count without calling onCurrentChanged, so listeners hear
		// nothing about changes caused by a new adapter.
		current = n == 0 ? 0 : Math.min(current, n - 1);
		position = current;
		invalidate();
	}

	private void stopScrolling() {
		scroller.forceFinished(true);
		removeCallbacks(animation);
		scrolling = false;
	}

	private int itemHeight() {
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// Before layout the height is 0, so a fixed 36 dp is used; after layout the padded height
		// is split among visibleItems rows.
		return h > 0 ? Math.max(1, h / visibleItems) : (int) dp(ITEM_HEIGHT_DP);
	}

	private void moveTo(float p) {
		int n = getCount();
		if (n == 0) {
			return;
		}
		if (cyclic) {
			// Java's % keeps the sign, so -0.5 % 5 is -0.5, and the next step turns it into 4.5.
			p %= n;
			if (p < 0) {
				p += n;
			}
		} else {
			p = Math.max(0, Math.min(p, n - 1));
		}
		position = p;
		// In cyclic mode rounding can reach n (position 4.6 with n 5 rounds to 5), and % n wraps
		// that to 0.
		int index = Math.round(p) % n;
		if (index != current) {
			int old = current;
			current = index;
			onCurrentChanged(old, index);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for visibleItems rows at the default item height plus padding, e.g. 7 rows of 36 dp
		// make 252 dp.
		int h = visibleItems * (int) dp(ITEM_HEIGHT_DP) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize((int) dp(80), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int n = getCount();
		// Returning false, including on ACTION_DOWN, means the rest of that gesture does not come
		// here.
		if (!isEnabled() || n == 0) {
			return false;
		}
		if (velocity == null) {
			velocity = VelocityTracker.obtain();
		}
		velocity.addMovement(event);
		int ih = itemHeight();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			stopScrolling();
			lastY = event.getY();
			// Keeps a parent such as a scroll view from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				scrolling = true;
				onScrollStarted();
			}
			// A finger moving up (Y decreasing) raises position, bringing later items to the
			// center.
			moveTo(position + (lastY - event.getY()) / ih);
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocity.computeCurrentVelocity(1000);
			// Negated to match the drag: an upward fling gives a positive vy and moves toward
			// higher positions.
			int vy = (int) -velocity.getYVelocity();
			velocity.recycle();
			velocity = null;
			// A tap without movement never sets scrolling, so it starts no fling and fires no
			// onScrollFinished.
			if (scrolling) {
				int y = Math.round(position * ih);
				if (cyclic) {
					// Cyclic bounds are 1000 full turns either way; moveTo wraps whatever the
					// fling produces.
					scroller.fling(0, y, 0, vy, 0, 0, y - 1000 * n * ih, y + 1000 * n * ih);
				} else {
					scroller.fling(0, y, 0, vy, 0, 0, 0, (n - 1) * ih);
				}
				postOnAnimation(animation);
			}
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int ih = itemHeight();
		// Top of the center band, which the two divider lines enclose.
		float centerTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - ih) / 2f;
		canvas.drawLine(0, centerTop, w, centerTop, linePaint);
		canvas.drawLine(0, centerTop + ih, w, centerTop + ih, linePaint);
		int n = getCount();
		if (n == 0) {
			return;
		}
		int base = (int) Math.floor(position);
		// Covers half rows above base and half + 1 below, e.g. 7 visible gives rows base-4 to
		// base+5, so partly shown rows at both edges are drawn.
		int half = visibleItems / 2 + 1;
		int middle = Math.round(position);
		for (int i = base - half; i <= base + half + 1; i++) {
			if (!cyclic && (i < 0 || i >= n)) {
				continue;
			}
			float top = centerTop + (i - position) * ih;
			if (top + ih < 0 || top > getHeight()) {
				continue;
			}
			canvas.save();
			canvas.translate(0, top);
			// The double modulo maps negative cyclic indices into [0, n), e.g. -1 with n 5 gives
			// 4.
			drawItem(canvas, ((i % n) + n) % n, ih, i == middle);
			canvas.restore();
		}
	}
}
