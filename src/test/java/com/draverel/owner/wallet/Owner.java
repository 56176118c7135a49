package com.draverel.owner.wallet;

import com.draverel.owner.Device;
import com.draverel.owner.utils.UserAccount;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

/** A cargo owner as the backend makes one: registered by SMS code, logged in on this device. */
class Owner {
	final String phone = "139" + String.format("%08d", new Random().nextInt(100000000));
	final String password = "secret1";
	int id;

	/** Registers, has the staff verify it when asked, and caches the login reply as the login screen does. */
	static Owner login(boolean verified) throws Exception {
		Owner o = new Owner();
		call("user/registerCode", "phone", o.phone, "type", "1");
		String code = Device.control("sms", "phone", o.phone).getJSONObject("object").getString("code");
		call("user/sellerRegister", "phone", o.phone, "password", o.password, "verify_code", code);
		if (verified) {
			Device.control("review", "phone", o.phone, "state", "3");
		}
		String reply = send("user/login", "phone", o.phone, "password", o.password);
		UserAccount.getInstance().cacheLoginStatus(RuntimeEnvironment.getApplication(), new ResponseInfo<String>(reply));
		o.id = UserAccount.getInstance().getUser().getId();
		return o;
	}

	void addReceiver(String name, String phone) throws Exception {
		call("address/addressAdd", "user_id", "" + id, "type", "2", "address", new JSONObject().put("name", name)
				.put("phone", phone).put("province", "山西省").put("city", "太原市").put("country", "小店区")
				.put("detailedAddress", "坞城路1号").toString());
	}

	/** A backend call as the app makes it; fails unless code is 0. */
	static JSONObject call(String path, String... params) throws Exception {
		JSONObject j = new JSONObject(send(path, params));
		if (j.getInt("code") != 0) {
			throw new AssertionError(path + ": " + j.optString("msg"));
		}
		return j;
	}

	private static String send(String path, String... params) throws Exception {
		StringBuilder q = new StringBuilder("http://api.example/").append(path).append('?');
		for (int i = 0; i + 1 < params.length; i += 2) {
			q.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
		}
		for (long end = System.currentTimeMillis() + 20000;; Thread.sleep(200)) {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(q.toString()).openConnection();
				try (InputStream in = c.getInputStream()) {
					return new String(in.readAllBytes(), "UTF-8");
				}
			} catch (java.net.ConnectException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
			}
		}
	}
}
