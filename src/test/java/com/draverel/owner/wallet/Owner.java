/*
 * Creates a cargo owner for the wallet tests through Device: login registers a fresh phone with a
 * fixed password, logs in and keeps the user id. addReceiver then uses that id to add a receiving
 * address of type 2 through the backend. Call login before addReceiver, since the id stays 0 until
 * then.
 */
package com.draverel.owner.wallet;

import com.draverel.owner.Device;
import com.draverel.owner.utils.UserAccount;

import org.json.JSONObject;

/** A cargo owner as the backend makes one: registered by SMS code, logged in on this device. */
class Owner {
	final String phone = Device.phone();
	final String password = "secret1";
	int id;

	/** Registers, has the staff verify it when asked, and caches the login reply as the login screen does. */
	static Owner login(boolean verified) throws Exception {
		Owner o = new Owner();
		Device.register(o.phone, o.password, verified);
		Device.login(o.phone, o.password);
		o.id = UserAccount.getInstance().getUser().getId();
		return o;
	}

	void addReceiver(String name, String phone) throws Exception {
		Device.call("address/addressAdd", "user_id", "" + id, "type", "2", "address", new JSONObject().put("name", name)
				.put("phone", phone).put("province", "山西省").put("city", "太原市").put("country", "小店区")
				.put("detailedAddress", "坞城路1号").toString());
	}
}
