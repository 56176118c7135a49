/*
 * Receives the wheel entry that was selected when confirm was pressed.
 */
package com.draverel.owner.views;

public interface TownWheelViewDialogCallBack {
	void clicked(String selected );
}
