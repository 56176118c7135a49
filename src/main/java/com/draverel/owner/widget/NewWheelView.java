/*
 * Supplies a NumericWheelAdapter's count and strings to the base wheel and draws each as centered
 * text. The center row is darker and has the label appended. Scroll start and finish from the base
 * are forwarded to every registered listener. No per-index change callback exists here, so callers
 * read getCurrentItem when scrolling finishes.
 */
package com.draverel.owner.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel of numbers; the label follows the value in the middle band.
 */
public class NewWheelView extends BaseWheelView {
	private NumericWheelAdapter adapter;
	private String label;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<NewOnWheelScrollListener> scrollingListeners = new ArrayList<NewOnWheelScrollListener>();

	public NewWheelView(Context context) {
		this(context, null);
	}

	public NewWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextAlign(Paint.Align.CENTER);
		setTextSize(18);
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		// Keeps the current index when it still fits the new count; otherwise it clamps to the
		// last item.
		dataChanged();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		// Read on the next move and draw; the current position is not rewrapped here.
		this.cyclic = cyclic;
		invalidate();
	}

	public void setTextSize(int size) {
		// Size is in sp, so it follows the user's font scale.
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
		invalidate();
	}

	public void addScrollingListener(NewOnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected int getCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected void onScrollStarted() {
		for (NewOnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingStarted(this);
		}
	}

	@Override
	protected void onScrollFinished() {
		for (NewOnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}

	@Override
	protected void drawItem(Canvas canvas, int index, int itemHeight, boolean center) {
		// onDraw passes an index already wrapped into [0, count).
		String text = adapter.getItem(index);
		if (center && label != null) {
			text += label;
		}
		textPaint.setColor(center ? 0xFF333333 : 0xFF999999);
		// Centers the glyphs vertically: ascent is negative, so (h - ascent - descent) / 2 puts
		// the baseline so the text box sits mid-row.
		float baseline = (itemHeight - textPaint.ascent() - textPaint.descent()) / 2;
		canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
	}
}
