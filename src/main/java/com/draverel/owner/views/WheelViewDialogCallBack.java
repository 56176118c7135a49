package com.draverel.owner.views;

public interface WheelViewDialogCallBack {
	/**
	 * Delivers three chosen values as strings, in the order province, city, district.
	 */
	void clicked(String province, String city, String district);
}
