/*
 * Gives a wheel widget its item count and one view per index. A recycled TextView is reused with
 * only its text changed. A new one gets its centred, 18sp, black, single-line styling once.
 */
package com.draverel.owner.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draverel.owner.widget.WheelViewAdapter;

/**
 * Wheel items from an array, each drawn as a centred line of text.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	private Context context;
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view;
		// A recycled view that is not a TextView is dropped and a fresh one is built.
		if (convertView instanceof TextView) {
			view = (TextView) convertView;
		} else {
			view = new TextView(context);
			view.setGravity(Gravity.CENTER);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			view.setTextColor(Color.BLACK);
			view.setMaxLines(1);
		}
		// Null entries show as an empty line instead of throwing from toString.
		view.setText(items[index] == null ? "" : items[index].toString());
		return view;
	}
}
