/*
 * Builds the starting state shared by the account tests: a registered owner, a logged-in session
 * and the settings screen. Each helper drives the real screens through Device. settings() reuses
 * login(), and login() installs the app fresh before it starts the login screen. Tests call
 * owner() first to get a phone, then call login() or settings() with the same password.
 */
package com.draverel.owner.account;

import android.app.Dialog;
import android.content.Intent;

import com.draverel.owner.Device;
import com.draverel.owner.R;
import com.draverel.owner.activities.FirstTimeEntranceActivity;
import com.draverel.owner.activities.HomeActivity;
import com.draverel.owner.activities.SettingActivity;
import com.draverel.owner.activities.UserCenterActivity;
import com.draverel.owner.fragments.OrdersVoMainFragment;

import org.robolectric.shadows.ShadowDialog;

/** The accounts the tests start from and the way into the app for a logged-in owner. */
final class Accounts {
	/** An owner who registered earlier on another phone: the backend's calls, the code read from the SMS. */
	static String owner(String password) throws Exception {
		// Device.phone() gives a number with no account yet, so each call yields a separate owner
		// and tests never share one.
		String phone = Device.phone();
		Device.register(phone, password, false);
		return phone;
	}

	/** The showing dialog whose texts hold {@code text}, or null. */
	static Dialog dialogWith(String text) {
		// getShownDialogs() also keeps dialogs already dismissed, so isShowing() filters those out
		// before the texts are matched.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && Device.texts(d.getWindow().getDecorView()).contains(text)) {
				return d;
			}
		}
		return null;
	}

	/** Logs in on the login screen; returns the main orders screen it leads to. */
	static OrdersVoMainFragment login(String phone, String password) throws Exception {
		Device.install();
		FirstTimeEntranceActivity login = Device.start(FirstTimeEntranceActivity.class, new Intent());
		Device.type(login, R.id.edt_user_name, phone);
		Device.type(login, R.id.edt_user_passwd, password);
		Device.click(login, R.id.btn_login);
		// HomeActivity is only passed through; the owner ends on the orders screen.
		Device.next(HomeActivity.class);
		return Device.next(OrdersVoMainFragment.class);
	}

	/** Logs in and goes to the settings the way the owner does: avatar, user centre, settings. */
	static SettingActivity settings(String phone, String password) throws Exception {
		OrdersVoMainFragment orders = login(phone, password);
		Device.click(orders, R.id.tv_orders_activity_avater);
		UserCenterActivity center = Device.next(UserCenterActivity.class);
		Device.click(center, R.id.activity_user_center_layout_setting_item_layout_setting);
		return Device.next(SettingActivity.class);
	}
}
