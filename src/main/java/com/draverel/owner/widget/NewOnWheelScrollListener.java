/*
 * Callback pair NewWheelView calls when a drag begins and after the wheel settles on an item.
 */
package com.draverel.owner.widget;

public interface NewOnWheelScrollListener {
	void onScrollingStarted(NewWheelView wheel);

	void onScrollingFinished(NewWheelView wheel);
}
