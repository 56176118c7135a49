/*
 * Draws adapter-made views as wheel rows. One reused view is measured, laid out and drawn onto the
 * canvas for each row, without ever being added as a child. Index changes from the base are
 * forwarded to every changing listener.
 */
package com.draverel.owner.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel whose items are views made by a {@link WheelViewAdapter}.
 */
public class WheelView extends BaseWheelView {
	private WheelViewAdapter adapter;
	private View convertView;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		// Dropped so a view built by the old adapter is never handed to the new one.
		convertView = null;
		dataChanged();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	protected int getCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected void onCurrentChanged(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	@Override
	protected void drawItem(Canvas canvas, int index, int itemHeight, boolean center) {
		View item = adapter.getItem(index, convertView, null);
		// One view is reused for every row of a draw pass, so the adapter must fully rebind it on
		// each call.
		convertView = item;
		if (item.getLayoutParams() == null) {
			item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		int w = getWidth();
		item.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Taller items are cut to the row height, and shorter ones are centered in the row by the
		// translate below.
		int h = Math.min(item.getMeasuredHeight(), itemHeight);
		item.layout(0, 0, w, h);
		// Rows off the center are drawn at 110/255 opacity.
		canvas.saveLayerAlpha(0, 0, w, itemHeight, center ? 255 : 110);
		canvas.translate(0, (itemHeight - h) / 2f);
		item.draw(canvas);
		canvas.restore();
	}
}
