package com.draverel.owner.views;

public interface WheelViewDialogCallBack {
	/**
	 * Delivers three chosen values as strings, in the order time, length, weight.
	 */
	void clicked(String time, String length, String weight);
}
