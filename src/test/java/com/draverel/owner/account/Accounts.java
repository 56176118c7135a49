package com.draverel.owner.account;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draverel.owner.Device;
import com.draverel.owner.R;
import com.draverel.owner.activities.FirstTimeEntranceActivity;
import com.draverel.owner.activities.HomeActivity;
import com.draverel.owner.activities.SettingActivity;
import com.draverel.owner.activities.UserCenterActivity;
import com.draverel.owner.fragments.OrdersVoMainFragment;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

/** The accounts the tests start from and the way into the app for a logged-in owner. */
final class Accounts {
	private static final Random random = new Random();

	static String newPhone() {
		return "139" + String.format("%08d", random.nextInt(100000000));
	}

	/** An owner who registered earlier on another phone: the backend's calls, the code read from the SMS. */
	static String owner(String password) throws Exception {
		String phone = newPhone();
		post("/user/registerCode", "phone", phone, "type", "1", "role", "2");
		String code = Device.control("sms", "phone", phone).getJSONObject("object").getString("code");
		post("/user/sellerRegister", "phone", phone, "password", password, "verify_code", code);
		return phone;
	}

	/** The backend's answer to a call, as the app would get it. */
	static JSONObject post(String path, String... params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i + 1 < params.length; i += 2) {
			body.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example" + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	/** The showing dialog whose texts hold {@code text}, or null. */
	static Dialog dialogWith(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
				return d;
			}
		}
		return null;
	}

	private static String texts(View v) {
		String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += texts(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	/** Logs in on the login screen; returns the main orders screen it leads to. */
	static OrdersVoMainFragment login(String phone, String password) throws Exception {
		Device.install();
		FirstTimeEntranceActivity login = Device.start(FirstTimeEntranceActivity.class, new Intent());
		Device.type(login, R.id.edt_user_name, phone);
		Device.type(login, R.id.edt_user_passwd, password);
		Device.click(login, R.id.btn_login);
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
