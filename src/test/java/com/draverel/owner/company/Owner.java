package com.draverel.owner.company;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draverel.owner.Device;
import com.draverel.owner.utils.CustomerList;
import com.draverel.owner.utils.UserAccount;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** An owner's account and data made through the backend's calls, and small view helpers. */
class Owner {
	final String phone;
	final String id;

	private Owner(String phone, String id) {
		this.phone = phone;
		this.id = id;
	}

	/** The backend's call with a form body; its reply. */
	static JSONObject call(String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			body.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8")).append('&');
		}
		for (int tries = 0;; tries++) {
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/" + path).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			} catch (java.net.ConnectException e) {
				if (tries > 100) {
					throw e;
				}
				Thread.sleep(200);
				continue;
			}
			try (InputStream in = c.getInputStream()) {
				return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
			}
		}
	}

	/** A registered owner, verified by the staff's review. */
	static Owner verified(String phone) throws Exception {
		Device.install();
		call("user/registerCode", "phone", phone, "type", "1");
		String code = Device.control("sms", "phone", phone).getJSONObject("object").getString("code");
		JSONObject r = call("user/sellerRegister", "phone", phone, "password", "123456", "verify_code", code);
		Device.control("review", "phone", phone, "state", "3");
		return new Owner(phone, r.getJSONObject("object").getJSONObject("user").getString("id"));
	}

	/** Logs in as the app does with the login reply; a fresh process has no cached lists. */
	static void login(String phone, String password) throws Exception {
		JSONObject r = call("user/login", "phone", phone, "password", password);
		UserAccount.getInstance().cacheLoginStatus(RuntimeEnvironment.getApplication(),
				new ResponseInfo<String>(r.toString()));
		CustomerList.cleanDate();
	}

	int address(int type, String name, String detail) throws Exception {
		JSONObject a = new JSONObject().put("name", name).put("phone", "13700000000").put("province", "山西省")
				.put("city", "太原市").put("country", "小店区").put("detailedAddress", detail);
		return call("address/addressAdd", "user_id", id, "type", "" + type, "address", a.toString())
				.getJSONObject("object").getInt("id");
	}

	String goods(int from, int to, String type, int cars) throws Exception {
		JSONObject g = new JSONObject().put("numbers", cars).put("price", 80).put("type", type).put("payment", 1);
		return call("goods/goodsAdd", "user_id", id, "send_id", "" + from, "receive_id", "" + to, "goods",
				g.toString()).getJSONObject("object").getJSONObject("goods").getString("id");
	}

	/** Drags a wheel by whole items (positive: to later items), slowly, and lets it settle. */
	static void drag(View wheel, int items) {
		int ih = wheel.getHeight() > 0 ? wheel.getHeight() / 7
				: (int) (36 * wheel.getResources().getDisplayMetrics().density);
		float y = 300;
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 10, y - items * ih, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 10, y - items * ih, 0));
		Device.elapse(1500);
	}

	/** The list's row (a child view) that shows that text. */
	static View row(ViewGroup list, String text) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 3000);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	static boolean shows(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
