package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.alibaba.fastjson.JSONObject;

/**
 * The backend's in-memory data. Records are JSON objects with the keys the app reads; what the app
 * must not see (passwords, owners of sub-accounts, drivers' plates) is kept in maps beside them.
 */
class Store {
	static final int PAGE = 5;
	static final int SMS_START = 50;
	static final int POINTS_INVITE = 10;
	static final int POINTS_REGISTERED = 20;

	final Map<Integer, JSONObject> users = new LinkedHashMap<Integer, JSONObject>();
	final Map<Integer, String> passwords = new HashMap<Integer, String>();
	/** sub-account id -> owner id */
	final Map<Integer, Integer> parents = new HashMap<Integer, Integer>();
	final Map<Integer, JSONObject> companies = new HashMap<Integer, JSONObject>();
	/** driver id -> plate */
	final Map<Integer, String> plates = new HashMap<Integer, String>();
	/** "type:phone" -> verification code */
	final Map<String, String> codes = new HashMap<String, String>();
	/** phone -> the last SMS sent to it: phone, text, code */
	final Map<String, JSONObject> lastSms = new HashMap<String, JSONObject>();
	/** records carry userId, type (1 send, 2 receive) and deleted beside the app's keys */
	final Map<Integer, JSONObject> addresses = new LinkedHashMap<Integer, JSONObject>();
	final Map<Integer, JSONObject> goods = new LinkedHashMap<Integer, JSONObject>();
	/** vehicle orders; records carry driverId beside the app's keys */
	final Map<Integer, JSONObject> orders = new LinkedHashMap<Integer, JSONObject>();
	final Map<Integer, Integer> smsBalance = new HashMap<Integer, Integer>();
	final Map<Integer, List<JSONObject>> smsLedger = new HashMap<Integer, List<JSONObject>>();
	final Map<Integer, Integer> points = new HashMap<Integer, Integer>();
	final Map<Integer, List<JSONObject>> rewards = new HashMap<Integer, List<JSONObject>>();
	/** invited phone -> inviter id */
	final Map<String, Integer> invites = new HashMap<String, Integer>();
	final List<JSONObject> feedback = new ArrayList<JSONObject>();
	final List<JSONObject> comments = new ArrayList<JSONObject>();
	final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	final Random random = new Random();
	int userSeq, addressSeq, goodsSeq, orderSeq;

	static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Fail(String msg) {
			super(msg);
		}
	}

	static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
	}

	String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	static <T> List<T> page(List<T> all, String page) {
		int p = page == null || page.isEmpty() ? 1 : Integer.parseInt(page.trim());
		int from = Math.max(0, (p - 1) * PAGE);
		return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + PAGE)));
	}

	JSONObject user(String phone) {
		for (JSONObject u : users.values()) {
			if (u.getString("phone").equals(phone)) {
				return u;
			}
		}
		return null;
	}

	JSONObject userByPhone(String phone) {
		JSONObject u = user(phone);
		if (u == null) {
			throw new Fail("该手机号未注册");
		}
		return u;
	}

	JSONObject userById(String id) {
		JSONObject u = id == null ? null : users.get(Integer.valueOf(id.trim()));
		if (u == null) {
			throw new Fail("用户不存在");
		}
		return u;
	}

	/** The owner whose data a user works on: a sub-account works on its owner's. */
	int owner(JSONObject u) {
		Integer parent = parents.get(u.getIntValue("id"));
		return parent == null ? u.getIntValue("id") : parent;
	}

	JSONObject newUser(String phone, String name, int role, int title, int state, int level) {
		JSONObject u = new JSONObject(true);
		u.put("id", ++userSeq);
		u.put("name", name);
		u.put("phone", phone);
		u.put("state", state);
		u.put("level", level);
		u.put("role", role);
		u.put("title", title);
		users.put(userSeq, u);
		return u;
	}

	/** A sub-account shows its owner's verification state. */
	JSONObject userOut(JSONObject u) {
		JSONObject out = new JSONObject(true);
		out.putAll(u);
		Integer parent = parents.get(u.getIntValue("id"));
		if (parent != null && users.containsKey(parent)) {
			out.put("state", users.get(parent).get("state"));
		}
		return out;
	}

	JSONObject account(JSONObject u) {
		JSONObject company = companies.get(owner(u));
		JSONObject o = new JSONObject(true);
		o.put("user", userOut(u));
		o.put("company", company == null ? new JSONObject() : company);
		return o;
	}

	void sms(String phone, String text, String code) {
		JSONObject s = new JSONObject(true);
		s.put("phone", phone);
		s.put("text", text);
		s.put("code", code);
		lastSms.put(phone, s);
		System.out.println("SMS to " + phone + ": " + text);
	}

	void smsEntry(int owner, String msg, String phone, int amount) {
		JSONObject e = new JSONObject(true);
		e.put("msg", msg);
		e.put("phone", phone);
		e.put("created", time(System.currentTimeMillis()));
		e.put("right", (amount > 0 ? "+" : "") + amount);
		e.put("type", amount > 0 ? 1 : 2);
		smsLedger.computeIfAbsent(owner, k -> new ArrayList<JSONObject>()).add(0, e);
		smsBalance.merge(owner, amount, Integer::sum);
	}

	void reward(int owner, String text, int amount) {
		long now = System.currentTimeMillis();
		JSONObject e = new JSONObject(true);
		e.put("leftUp", text);
		e.put("right", (amount > 0 ? "+" : "") + amount);
		e.put("type", amount > 0 ? 1 : 2);
		e.put("created", now);
		e.put("createdString", time(now));
		rewards.computeIfAbsent(owner, k -> new ArrayList<JSONObject>()).add(0, e);
		points.merge(owner, amount, Integer::sum);
	}

	JSONObject address(String id, int owner) {
		JSONObject a = id == null ? null : addresses.get(Integer.valueOf(id.trim()));
		if (a == null || a.getIntValue("userId") != owner) {
			throw new Fail("地址不存在");
		}
		return a;
	}

	static String join(JSONObject a, String... keys) {
		StringBuilder sb = new StringBuilder();
		for (String k : keys) {
			if (a.getString(k) != null) {
				sb.append(a.getString(k));
			}
		}
		return sb.toString();
	}

	JSONObject addressOut(JSONObject a) {
		JSONObject out = new JSONObject(true);
		if (a == null) {
			return out;
		}
		for (String k : new String[] { "id", "name", "phone", "province", "city", "country", "town", "detailedAddress", "defaultAddress" }) {
			out.put(k, a.get(k));
		}
		out.put("provinceAndCity", join(a, "province", "city"));
		out.put("completeAddress", join(a, "province", "city", "country", "town", "detailedAddress"));
		return out;
	}

	JSONObject goods(String id) {
		JSONObject g = id == null ? null : goods.get(Integer.valueOf(id.trim()));
		if (g == null) {
			throw new Fail("货单不存在");
		}
		return g;
	}

	List<JSONObject> ordersOf(int goodsId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject o : orders.values()) {
			if (o.getIntValue("goodsId") == goodsId) {
				list.add(0, o);
			}
		}
		return list;
	}

	int count(int goodsId, int state) {
		int n = 0;
		for (JSONObject o : ordersOf(goodsId)) {
			n += o.getIntValue("state") == state ? 1 : 0;
		}
		return n;
	}

	JSONObject goodsOut(JSONObject g) {
		JSONObject out = new JSONObject(true);
		out.putAll(g);
		int id = g.getIntValue("id");
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		int daily = 0;
		for (JSONObject o : ordersOf(id)) {
			daily += o.getLongValue("pickTime") >= today.getTimeInMillis() ? 1 : 0;
		}
		out.put("dailyNumbers", daily);
		out.put("loadingNumber", count(id, 3));
		out.put("deliveringNumber", count(id, 4));
		out.put("finishNumber", count(id, 5));
		out.put("createdString", time(g.getLongValue("created")));
		int payment = g.getIntValue("payment");
		String[] payments = { "货到付现", "货到转账", "货到回结", "预付运费" };
		out.put("paymentString", payment >= 1 && payment <= 4 ? payments[payment - 1] : "");
		return out;
	}

	/** The shape of goodsDetailGet: goods, startFrom, targetAddress. */
	JSONObject detail(JSONObject g) {
		JSONObject o = new JSONObject(true);
		o.put("goods", goodsOut(g));
		o.put("startFrom", addressOut(addresses.get(g.getInteger("startFrom"))));
		o.put("targetAddress", addressOut(addresses.get(g.getInteger("destination"))));
		return o;
	}

	/** A row of the owner's order lists. */
	JSONObject orderVo(JSONObject g) {
		int id = g.getIntValue("id");
		JSONObject from = addressOut(addresses.get(g.getInteger("startFrom")));
		JSONObject to = addressOut(addresses.get(g.getInteger("destination")));
		int state = g.getIntValue("state");
		JSONObject o = new JSONObject(true);
		o.put("goodsId", id);
		o.put("goodNo", g.get("goodNo"));
		o.put("startFrom", from.getString("city"));
		o.put("targetAddress", to.getString("city"));
		o.put("receiveFactory", to.getString("detailedAddress"));
		o.put("goodsType", g.get("type"));
		o.put("goodsNumber", g.get("numbers"));
		o.put("unit", g.get("unit"));
		o.put("price", g.get("price"));
		o.put("remaindGoodsNumber", String.valueOf(state == 4 || state == 5 ? 0 : g.getIntValue("remainderNumbers")));
		o.put("loadingNumber", count(id, 3));
		o.put("deliveringNumber", count(id, 4));
		o.put("finishNumber", count(id, 5));
		o.put("goodsState", state);
		o.put("created", g.get("created"));
		o.put("createdString", time(g.getLongValue("created")));
		return o;
	}

	/** A vehicle order as the app's OrderUserVo: order, user (the driver), vehicle (null without a plate). */
	JSONObject orderUserVo(JSONObject o) {
		JSONObject order = new JSONObject(true);
		order.putAll(o);
		order.remove("driverId");
		JSONObject vo = new JSONObject(true);
		vo.put("order", order);
		vo.put("user", userOut(users.get(o.getInteger("driverId"))));
		String plate = plates.get(o.getInteger("driverId"));
		if (plate != null && !plate.isEmpty()) {
			JSONObject vehicle = new JSONObject(true);
			vehicle.put("number", plate);
			vo.put("vehicle", vehicle);
		}
		return vo;
	}

	/** Goods are finished when vehicles carried them, all are delivered and none remain. */
	void checkFinished(JSONObject g) {
		List<JSONObject> list = ordersOf(g.getIntValue("id"));
		if (list.isEmpty() || g.getIntValue("remainderNumbers") > 0 || g.getIntValue("state") == 5) {
			return;
		}
		for (JSONObject o : list) {
			if (o.getIntValue("state") != 5) {
				return;
			}
		}
		g.put("state", 4);
	}
}
