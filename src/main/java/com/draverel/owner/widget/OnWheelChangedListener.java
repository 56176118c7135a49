/*
 * Notified by WheelView each time its rounded center index changes, both during drags and from
 * setCurrentItem.
 */
package com.draverel.owner.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
