/*
 * Contract WheelView draws through: the count bounds the wheel, and getItem runs for each visible
 * row on every draw.
 */
package com.draverel.owner.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Items of a {@link WheelView}. getItem receives the previously drawn view as convertView and a
 * null parent.
 */
public interface WheelViewAdapter {
	int getItemsCount();

	View getItem(int index, View convertView, ViewGroup parent);
}
