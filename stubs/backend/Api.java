/*
 * Runs an in-memory backend for a shipping app, with every piece of state kept in the shared
 * Store. handle checks two things before routing: a PUT stores the body as a picture under the
 * path, and a GET of a stored picture returns it with a content type taken from its first bytes.
 * Every other request goes to route, whose switch on the exact path calls a handler that reads and
 * changes the Store maps. A Fail thrown by a handler becomes a code 1 reply, and any other runtime
 * exception becomes code 2. An unknown path gets a 404 with code 3, and every JSON reply wraps
 * code, msg and object. handle is synchronized, so requests change the Store one at a time, while
 * the wire buffer has its own lock.
 */
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import backend.Store.Fail;

/**
 * The backend's calls, routed by path (the host is ignored), and the control calls under /control/
 * that stand for what people and other programs do: the SMS a phone gets, the staff's review, the
 * drivers' app.
 */
class Api {
	static final String JSON_TYPE = "application/json; charset=UTF-8";
	static final String ADVERT = "advert_owner.png";
	/** city/district -> towns */
	static final Map<String, String[]> TOWNS = new HashMap<String, String[]>();
	static final String[][] SMS_MODELS = {
			{ "1", "尊敬的{name}，您的货物已装车发出，车牌号{plate}，请注意查收。", "收货人,name;车牌号,plate" },
			{ "2", "{company}提醒您：{date}有{goods}发往贵处，请做好接货准备。", "公司,company;日期,date;货物,goods" } };

	static {
		TOWNS.put("北京市/东城区", new String[] { "东华门街道", "景山街道", "交道口街道" });
		TOWNS.put("北京市/朝阳区", new String[] { "建外街道", "呼家楼街道", "三里屯街道" });
		TOWNS.put("北京市/海淀区", new String[] { "中关村街道", "学院路街道", "海淀街道" });
		TOWNS.put("太原市/小店区", new String[] { "坞城街道", "营盘街道", "北营街道" });
		TOWNS.put("太原市/迎泽区", new String[] { "柳巷街道", "文庙街道" });
		TOWNS.put("大同市/平城区", new String[] { "南关街道", "北关街道" });
		TOWNS.put("石家庄市/长安区", new String[] { "建北街道", "青园街道" });
		TOWNS.put("上海市/浦东新区", new String[] { "陆家嘴街道", "花木街道" });
	}

	static class Reply {
		int status;
		String type;
		byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private final Store store;
	/** the plain-text traffic since the last /control/wire */
	private final StringBuilder wire = new StringBuilder();

	void wire(String seen) {
		synchronized (wire) {
			wire.append(seen);
		}
	}

	Api(Store store) throws IOException {
		this.store = store;
		BufferedImage image = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x2e7bd6));
		g.fillRect(0, 0, 360, 640);
		g.setColor(new Color(0xf5a623));
		g.fillRect(40, 260, 280, 120);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		store.pictures.put(ADVERT, png.toByteArray());
	}

	static Reply reply(int code, String msg, Object object) {
		JSONObject j = new JSONObject(true);
		j.put("code", code);
		j.put("msg", msg);
		j.put("object", object);
		return new Reply(200, JSON_TYPE, JSON.toJSONString(j, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
	}

	static Reply ok(Object object) {
		return reply(0, "成功", object == null ? new JSONObject() : object);
	}

	static Reply html(String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>";
		return new Reply(200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	static String req(Map<String, String> p, String name) {
		String v = p.get(name);
		if (v == null || v.trim().isEmpty()) {
			throw new Fail("缺少参数" + name);
		}
		return v.trim();
	}

	synchronized Reply handle(String method, String host, String path, Map<String, String> p, byte[] body) {
		String key = path.substring(1);
		if (method.equals("PUT")) {
			store.pictures.put(key, body);
			return ok(null);
		}
		byte[] picture = store.pictures.get(key);
		if (method.equals("GET") && picture != null) {
			boolean jpeg = picture.length > 1 && (picture[0] & 0xff) == 0xff && (picture[1] & 0xff) == 0xd8;
			boolean gif = picture.length > 3 && new String(picture, 0, 4, StandardCharsets.ISO_8859_1).equals("GIF8");
			return new Reply(200, jpeg ? "image/jpeg" : gif ? "image/gif" : "image/png", picture);
		}
		try {
			return route(path, p);
		} catch (Fail e) {
			return reply(1, e.getMessage(), null);
		} catch (RuntimeException e) {
			e.printStackTrace(System.out);
			return reply(2, "请求有误：" + e.getMessage(), null);
		}
	}

	private Reply route(String path, Map<String, String> p) {
		switch (path) {
		case "/users/getAdvert": {
			JSONObject o = new JSONObject(true);
			o.put("index", ADVERT);
			o.put("index_href", 1);
			return ok(o);
		}
		case "/user/registerCode":
			return registerCode(p);
		case "/user/sellerRegister":
			return register(p);
		case "/user/login": {
			JSONObject u = store.userByPhone(req(p, "phone"));
			if (!req(p, "password").equals(store.passwords.get(u.getIntValue("id")))) {
				throw new Fail("密码错误");
			}
			return ok(store.account(u));
		}
		case "/user/userGet":
			return ok(store.account(store.userByPhone(req(p, "phone"))));
		case "/user/passwordUpdate": {
			JSONObject u = store.userByPhone(req(p, "phone"));
			String password = password(req(p, "newPassword"));
			checkCode("2", u.getString("phone"), req(p, "verify_code"));
			store.passwords.put(u.getIntValue("id"), password);
			return ok(null);
		}
		case "/user/passwordReset": {
			JSONObject u = store.userByPhone(req(p, "phone"));
			if (!req(p, "password").equals(store.passwords.get(u.getIntValue("id")))) {
				throw new Fail("当前密码错误");
			}
			store.passwords.put(u.getIntValue("id"), password(req(p, "newPassword")));
			return ok(null);
		}
		case "/user/feedback": {
			JSONObject f = new JSONObject(true);
			f.put("phone", store.userByPhone(req(p, "phone")).getString("phone"));
			f.put("text", req(p, "text"));
			f.put("created", Store.time(System.currentTimeMillis()));
			store.feedback.add(f);
			return ok(null);
		}
		case "/user/userInfoUpdate": {
			JSONObject sent = JSON.parseObject(req(p, "user"));
			JSONObject u = store.userById(sent.getString("id"));
			if (sent.getString("headPic") != null) {
				u.put("headPic", sent.getString("headPic"));
			}
			return ok(store.userOut(u));
		}
		case "/user/updateEmail": {
			String email = req(p, "email");
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				throw new Fail("邮箱格式不正确");
			}
			JSONObject u = store.userByPhone(req(p, "phone"));
			u.put("email", email);
			return ok(store.userOut(u));
		}
		case "/user/sellerCompanyAuth": {
			JSONObject u = store.userById(req(p, "user_id"));
			if (store.parents.containsKey(u.getIntValue("id"))) {
				throw new Fail("子账号不能认证");
			}
			if (u.getIntValue("state") == 3) {
				throw new Fail("您已认证");
			}
			JSONObject company = new JSONObject(true);
			company.put("companyName", req(p, "companyName"));
			company.put("companyLicense", req(p, "companyLicense"));
			store.companies.put(u.getIntValue("id"), company);
			u.put("cardPic", req(p, "cardPic"));
			u.put("state", 1);
			return ok(store.account(u));
		}
		case "/address/sendingAddressGet":
			return ok(addresses(p, 1));
		case "/address/receivingAddressGet":
			return ok(addresses(p, 2));
		case "/address/addressAdd": {
			int owner = store.owner(store.userById(req(p, "user_id")));
			int type = Integer.parseInt(req(p, "type"));
			if (type != 1 && type != 2) {
				throw new Fail("地址类型有误");
			}
			JSONObject a = new JSONObject(true);
			a.put("id", ++store.addressSeq);
			a.put("userId", owner);
			a.put("type", type);
			a.put("defaultAddress", false);
			setAddress(a, JSON.parseObject(req(p, "address")));
			store.addresses.put(a.getIntValue("id"), a);
			return ok(store.addressOut(a));
		}
		case "/address/addressUpdate": {
			int owner = store.owner(store.userById(req(p, "user_id")));
			JSONObject sent = JSON.parseObject(req(p, "address"));
			JSONObject a = store.address(sent.getString("id"), owner);
			setAddress(a, sent);
			return ok(store.addressOut(a));
		}
		case "/address/addressDelete": {
			int owner = store.owner(store.userById(req(p, "user_id")));
			JSONObject a = store.address(req(p, "address_id"), owner);
			a.put("deleted", true);
			a.put("defaultAddress", false);
			return ok(null);
		}
		case "/address/townGet": {
			String[] towns = TOWNS.get(req(p, "city") + "/" + req(p, "country"));
			return ok(towns == null ? new String[] { "null" } : towns);
		}
		case "/goods/goodsAdd":
			return goodsAdd(p);
		case "/goods/goodsDetailGet":
			return ok(store.detail(store.goods(req(p, "goods_id"))));
		case "/goods/goodsUpdate":
			return goodsUpdate(p);
		case "/goods/goodsCancel": {
			JSONObject g = ownGoods(p, req(p, "goods_id"));
			if (g.getIntValue("state") == 4 || g.getIntValue("state") == 5) {
				throw new Fail("货单已结束");
			}
			g.put("state", 5);
			return ok(store.detail(g));
		}
		case "/order/orderInService":
			return ok(orderVos(p, false));
		case "/order/orderFinished":
			return ok(orderVos(p, true));
		case "/order/orderVehiclesNumbersGet": {
			int id = store.goods(req(p, "goods_id")).getIntValue("id");
			JSONObject o = new JSONObject(true);
			o.put("loadingNumber", store.count(id, 3));
			o.put("deliveringNumber", store.count(id, 4));
			o.put("finishNumber", store.count(id, 5));
			return ok(o);
		}
		case "/order/orderVehiclesGet": {
			int state = Integer.parseInt(req(p, "state"));
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject o : store.ordersOf(store.goods(req(p, "goods_id")).getIntValue("id"))) {
				if (o.getIntValue("state") == state) {
					list.add(store.orderUserVo(o));
				}
			}
			return ok(Store.page(list, p.get("page")));
		}
		case "/order/orderAnalysisVehiclesGet": {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject o : store.ordersOf(store.goods(req(p, "goods_id")).getIntValue("id"))) {
				list.add(store.orderUserVo(o));
			}
			JSONObject o = new JSONObject(true);
			o.put("vehicles", Store.page(list, p.get("page")));
			return ok(o);
		}
		case "/user/doComment":
			return comment(p);
		case "/user/getMySubAccount": {
			JSONObject u = store.userById(req(p, "user_id"));
			int title = Integer.parseInt(req(p, "role"));
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Map.Entry<Integer, Integer> e : store.parents.entrySet()) {
				JSONObject sub = store.users.get(e.getKey());
				if (e.getValue() == store.owner(u) && sub.getIntValue("title") == title) {
					list.add(store.userOut(sub));
				}
			}
			list.sort((a, b) -> a.getIntValue("id") - b.getIntValue("id"));
			return ok(list);
		}
		case "/user/subAccountGenerate":
			return subAccount(p);
		case "/user/delMySubAccount": {
			JSONObject u = store.userById(req(p, "user_id"));
			JSONObject sub = store.user(req(p, "phone"));
			if (sub == null || store.parents.get(sub.getIntValue("id")) == null
					|| store.parents.get(sub.getIntValue("id")) != u.getIntValue("id")) {
				throw new Fail("没有这个子账号");
			}
			int id = sub.getIntValue("id");
			store.users.remove(id);
			store.passwords.remove(id);
			store.parents.remove(id);
			return ok(null);
		}
		case "/user/businessAnalysis":
			return analysis(p);
		case "/user/getAllReceivers":
			return ok(names(p, "destination", "name"));
		case "/user/getAllSendingAddress":
			return ok(names(p, "startFrom", "detailedAddress"));
		case "/trade/getUserSms": {
			int owner = store.owner(store.userById(req(p, "user_id")));
			JSONObject o = new JSONObject(true);
			o.put("total", store.smsBalance.getOrDefault(owner, 0));
			o.put("sms", Store.page(store.smsLedger.getOrDefault(owner, new ArrayList<JSONObject>()), p.get("page")));
			return ok(o);
		}
		case "/trade/getUserRewards": {
			int owner = store.owner(store.userById(req(p, "user_id")));
			JSONObject o = new JSONObject(true);
			o.put("total", store.points.getOrDefault(owner, 0));
			o.put("rewards", Store.page(store.rewards.getOrDefault(owner, new ArrayList<JSONObject>()), p.get("page")));
			return ok(o);
		}
		case "/user/rewardsCenter":
			store.userByPhone(req(p, "phone"));
			return ok("http://api.example/user/mall?phone=" + req(p, "phone"));
		case "/user/mall":
			return mall(p);
		case "/user/activeCenter":
			return activeCenter(p);
		case "/system/getSmsModel": {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (String[] m : SMS_MODELS) {
				JSONObject o = new JSONObject(true);
				o.put("id", Integer.parseInt(m[0]));
				o.put("msg", m[1]);
				o.put("value", m[2]);
				list.add(o);
			}
			return ok(list);
		}
		case "/system/sendSmsByUser":
			return sendSms(p);
		case "/user/invite": {
			JSONObject u = store.userById(req(p, "user_id"));
			String phone = req(p, "phone");
			if (store.user(phone) != null) {
				throw new Fail("该手机号已注册");
			}
			if (store.invites.containsKey(phone)) {
				throw new Fail("该手机号已被邀请");
			}
			store.invites.put(phone, store.owner(u));
			store.sms(phone, "您的好友" + u.getString("name") + "邀请您使用货主端，注册时填写推荐码" + u.getString("phone"), null);
			store.reward(store.owner(u), "邀请好友" + phone, Store.POINTS_INVITE);
			return ok(null);
		}
		case "/control/sms": {
			JSONObject s = store.lastSms.get(req(p, "phone"));
			if (s == null) {
				throw new Fail("没有发给这个号码的短信");
			}
			return ok(s);
		}
		case "/control/wire":
			synchronized (wire) {
				String seen = wire.toString();
				wire.setLength(0);
				return ok(seen);
			}
		case "/control/feedback": {
			String phone = req(p, "phone");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject f : store.feedback) {
				if (f.getString("phone").equals(phone)) {
					list.add(f);
				}
			}
			return ok(list);
		}
		case "/control/review": {
			JSONObject u = p.get("phone") != null ? store.userByPhone(p.get("phone")) : store.userById(req(p, "user_id"));
			int state = Integer.parseInt(req(p, "state"));
			if (state != 2 && state != 3) {
				throw new Fail("state 为 3（通过）或 2（未通过）");
			}
			u.put("state", state);
			return ok(store.account(u));
		}
		case "/control/take":
			return take(p);
		case "/control/move":
			return move(p);
		default:
			return new Reply(404, JSON_TYPE, reply(3, "没有这个接口：" + path, null).body);
		}
	}

	private void checkCode(String type, String phone, String code) {
		if (!code.equals(store.codes.get(type + ":" + phone))) {
			throw new Fail("验证码错误");
		}
		store.codes.remove(type + ":" + phone);
	}

	private static String password(String password) {
		if (password.length() < 6 || password.length() > 12) {
			throw new Fail("密码为6-12位");
		}
		return password;
	}

	private Reply registerCode(Map<String, String> p) {
		String phone = req(p, "phone");
		String type = req(p, "type");
		if (!phone.matches("1\\d{10}")) {
			throw new Fail("手机号格式不正确");
		}
		if (type.equals("1") && store.user(phone) != null) {
			throw new Fail("该手机号已注册");
		}
		if (type.equals("2") && store.user(phone) == null) {
			throw new Fail("该手机号未注册");
		}
		if (!type.equals("1") && !type.equals("2")) {
			throw new Fail("验证码类型有误");
		}
		String code = store.digits(6);
		store.codes.put(type + ":" + phone, code);
		store.sms(phone, "您的验证码是" + code + "，请勿告诉他人。", code);
		return ok(null);
	}

	private Reply register(Map<String, String> p) {
		String phone = req(p, "phone");
		if (store.user(phone) != null) {
			throw new Fail("该手机号已注册");
		}
		String password = password(req(p, "password"));
		checkCode("1", phone, req(p, "verify_code"));
		JSONObject u = store.newUser(phone, phone, 2, 0, 4, 0);
		int id = u.getIntValue("id");
		store.passwords.put(id, password);
		store.smsEntry(id, "新用户赠送短信", phone, Store.SMS_START);
		JSONObject recommender = p.get("code") == null || p.get("code").trim().isEmpty() ? null : store.user(p.get("code").trim());
		Integer inviter = recommender != null ? Integer.valueOf(store.owner(recommender)) : store.invites.get(phone);
		if (inviter != null && store.users.containsKey(inviter)) {
			store.reward(inviter, "推荐好友注册" + phone, Store.POINTS_REGISTERED);
		}
		return ok(store.account(u));
	}

	private List<JSONObject> addresses(Map<String, String> p, int type) {
		int owner = store.owner(store.userById(req(p, "user_id")));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject a : store.addresses.values()) {
			if (a.getIntValue("userId") == owner && a.getIntValue("type") == type && !a.getBooleanValue("deleted")) {
				list.add(store.addressOut(a));
			}
		}
		return Store.page(list, p.get("page"));
	}

	private void setAddress(JSONObject a, JSONObject sent) {
		for (String k : new String[] { "name", "phone", "province", "city", "country", "town", "detailedAddress" }) {
			a.put(k, sent.getString(k));
		}
		if (a.getString("name") == null || a.getString("phone") == null || a.getString("province") == null) {
			throw new Fail("请填写姓名、电话和地址");
		}
		if (sent.containsKey("defaultAddress")) {
			a.put("defaultAddress", sent.getBooleanValue("defaultAddress"));
		}
		if (a.getBooleanValue("defaultAddress")) {
			for (JSONObject other : store.addresses.values()) {
				if (other != a && other.getIntValue("userId") == a.getIntValue("userId") && other.getIntValue("type") == a.getIntValue("type")) {
					other.put("defaultAddress", false);
				}
			}
		}
	}

	private JSONObject ownGoods(Map<String, String> p, String goodsId) {
		JSONObject g = store.goods(goodsId);
		if (g.getIntValue("userId") != store.owner(store.userById(req(p, "user_id")))) {
			throw new Fail("不是您的货单");
		}
		return g;
	}

	private JSONObject order(String id) {
		JSONObject o = id == null ? null : store.orders.get(Integer.valueOf(id.trim()));
		if (o == null) {
			throw new Fail("订单不存在");
		}
		return o;
	}

	private Reply goodsAdd(Map<String, String> p) {
		JSONObject sent = JSON.parseObject(req(p, "goods"));
		JSONObject u = store.userById(p.get("user_id") != null ? p.get("user_id") : sent.getString("userId"));
		int owner = store.owner(u);
		if (store.parents.containsKey(u.getIntValue("id")) && u.getIntValue("title") == 2) {
			throw new Fail("财务子账号不能发货");
		}
		JSONObject from = store.address(req(p, "send_id"), owner);
		if (p.get("receive_id") == null || p.get("receive_id").isEmpty()) {
			throw new Fail("请选择收货地址");
		}
		JSONObject to = store.address(p.get("receive_id"), owner);
		float numbers = sent.getFloatValue("numbers");
		if ((int) numbers <= 0 || sent.getFloatValue("price") <= 0) {
			throw new Fail("请填写车数和运价");
		}
		long now = System.currentTimeMillis();
		JSONObject g = new JSONObject(true);
		g.put("id", ++store.goodsSeq);
		g.put("goodNo", new SimpleDateFormat("yyyyMMdd").format(now) + String.format("%04d", store.goodsSeq));
		g.put("userId", owner);
		g.put("startFrom", from.getIntValue("id"));
		g.put("destination", to.getIntValue("id"));
		g.put("numbers", (float) (int) numbers);
		g.put("originalNumber", (float) (int) numbers);
		g.put("remainderNumbers", (int) numbers);
		g.put("price", sent.getFloatValue("price"));
		g.put("loadingFee", sent.getFloat("loadingFee"));
		g.put("unloadingFee", sent.getFloat("unloadingFee"));
		g.put("payment", sent.getIntValue("payment"));
		g.put("type", sent.getString("type"));
		g.put("unit", sent.getString("unit") == null ? "辆" : sent.getString("unit"));
		g.put("remark", sent.getString("remark"));
		g.put("sendTime", sent.getString("sendTime"));
		g.put("state", 1);
		g.put("created", now);
		store.goods.put(store.goodsSeq, g);
		return ok(store.detail(g));
	}

	private Reply goodsUpdate(Map<String, String> p) {
		JSONObject sent = JSON.parseObject(req(p, "goods"));
		JSONObject g = ownGoods(p, sent.getString("id"));
		if (g.getIntValue("state") == 4 || g.getIntValue("state") == 5) {
			throw new Fail("货单已结束");
		}
		int remainder = sent.getIntValue("remainderNumbers");
		if (remainder < 0) {
			throw new Fail("剩余车数有误");
		}
		g.put("numbers", g.getFloatValue("numbers") + remainder - g.getIntValue("remainderNumbers"));
		g.put("remainderNumbers", remainder);
		if (sent.getFloat("price") != null) {
			g.put("price", sent.getFloat("price"));
		}
		g.put("loadingFee", sent.getFloat("loadingFee"));
		g.put("unloadingFee", sent.getFloat("unloadingFee"));
		if (sent.getInteger("payment") != null) {
			g.put("payment", sent.getInteger("payment"));
		}
		if (sent.containsKey("remark")) {
			g.put("remark", sent.getString("remark"));
		}
		g.put("state", 6);
		store.checkFinished(g);
		return ok(store.detail(g));
	}

	private List<JSONObject> orderVos(Map<String, String> p, boolean finished) {
		int owner = store.owner(store.userById(req(p, "user_id")));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject g : store.goods.values()) {
			int state = g.getIntValue("state");
			if (g.getIntValue("userId") == owner && (state == 4 || state == 5) == finished) {
				list.add(0, store.orderVo(g));
			}
		}
		return Store.page(list, p.get("page"));
	}

	private Reply comment(Map<String, String> p) {
		JSONObject c = JSON.parseObject(req(p, "comment"));
		JSONObject o = order(c.getString("orderId"));
		if (o.getIntValue("state") != 5) {
			throw new Fail("车辆未送达，不能评价");
		}
		if (o.getString("userComment") != null && !o.getString("userComment").isEmpty()) {
			throw new Fail("已评价");
		}
		int score = (int) Math.ceil(c.getFloatValue("driverScore"));
		if (score < 1 || score > 5) {
			throw new Fail("请选择星级");
		}
		String text = c.getString("driverComment");
		o.put("userComment", text == null || text.trim().isEmpty() ? score + "星" : text);
		c.put("type", req(p, "type"));
		store.comments.add(c);
		return ok(null);
	}

	private Reply subAccount(Map<String, String> p) {
		JSONObject u = store.userById(req(p, "user_id"));
		if (store.parents.containsKey(u.getIntValue("id"))) {
			throw new Fail("子账号不能添加子账号");
		}
		String phone = req(p, "phone");
		int title = Integer.parseInt(req(p, "role"));
		if (!phone.matches("1\\d{10}")) {
			throw new Fail("手机号格式不正确");
		}
		if (store.user(phone) != null) {
			throw new Fail("该手机号已注册");
		}
		if (title != 1 && title != 2) {
			throw new Fail("子账号类型有误");
		}
		JSONObject sub = store.newUser(phone, req(p, "name"), 6, title, 4, 0);
		String password = store.digits(6);
		store.passwords.put(sub.getIntValue("id"), password);
		store.parents.put(sub.getIntValue("id"), u.getIntValue("id"));
		store.sms(phone, u.getString("name") + "为您开通了" + (title == 1 ? "发货员" : "财务") + "子账号，登录密码" + password, password);
		return ok(store.userOut(sub));
	}

	/** The owner's goods as shipments: one row per goods order, newest first, with the filters. */
	private Reply analysis(Map<String, String> p) {
		int owner = store.owner(store.userById(req(p, "user_id")));
		long from = day(p.get("fromTime"), 0);
		long to = day(p.get("targetTime"), 1);
		List<JSONObject> list = new ArrayList<JSONObject>();
		int cars = 0;
		float loaded = 0;
		for (JSONObject g : store.goods.values()) {
			JSONObject send = store.addresses.get(g.getInteger("startFrom"));
			JSONObject receive = store.addresses.get(g.getInteger("destination"));
			String sendAddress = send == null ? "" : send.getString("detailedAddress");
			String receiveName = receive == null ? "" : receive.getString("name");
			long created = g.getLongValue("created");
			if (g.getIntValue("userId") != owner || created < from || created >= to
					|| !matches(p, "name", receiveName) || !matches(p, "goodsType", g.getString("type"))
					|| !matches(p, "send_address", sendAddress)) {
				continue;
			}
			List<JSONObject> orders = store.ordersOf(g.getIntValue("id"));
			float tons = 0;
			for (JSONObject o : orders) {
				tons += o.getIntValue("state") >= 4 ? o.getFloatValue("loadingNumber") : 0;
			}
			JSONObject a = new JSONObject(true);
			a.put("goodsId", g.getIntValue("id"));
			a.put("goodsType", g.getString("type"));
			a.put("sendAddress", sendAddress);
			a.put("receiveName", receiveName);
			a.put("created", created);
			a.put("loaded", tons);
			a.put("cars", orders.size());
			list.add(0, a);
			cars += orders.size();
			loaded += tons;
		}
		JSONObject o = new JSONObject(true);
		o.put("count", list.size());
		o.put("totalCars", cars);
		o.put("totalLoaded", loaded);
		o.put("analysis", Store.page(list, p.get("page")));
		return ok(o);
	}

	private static boolean matches(Map<String, String> p, String name, String value) {
		String want = p.get(name);
		return want == null || want.trim().isEmpty() || want.trim().equals(value);
	}

	/** The start of that day plus days, from yyyy-MM-dd or yyyy-M-d; no date, no bound. */
	private static long day(String date, int days) {
		if (date == null || date.trim().isEmpty()) {
			return days == 0 ? Long.MIN_VALUE : Long.MAX_VALUE;
		}
		try {
			return new SimpleDateFormat("yyyy-M-d").parse(date.trim()).getTime() + days * 86400000L;
		} catch (ParseException e) {
			throw new Fail("日期格式有误：" + date);
		}
	}

	/** The distinct values of an address key over the addresses the owner's goods used. */
	private List<String> names(Map<String, String> p, String goodsKey, String addressKey) {
		int owner = store.owner(store.userById(req(p, "user_id")));
		LinkedHashSet<String> names = new LinkedHashSet<String>();
		for (JSONObject g : store.goods.values()) {
			JSONObject a = store.addresses.get(g.getInteger(goodsKey));
			if (g.getIntValue("userId") == owner && a != null && a.getString(addressKey) != null) {
				names.add(a.getString(addressKey));
			}
		}
		return new ArrayList<String>(names);
	}

	private Reply mall(Map<String, String> p) {
		JSONObject u = store.userByPhone(req(p, "phone"));
		int points = store.points.getOrDefault(store.owner(u), 0);
		String[][] items = { { "加油卡50元", "500" }, { "轮胎保养券", "800" }, { "车载充电器", "300" } };
		String item = p.get("item");
		if (item != null) {
			String[] it = items[Integer.parseInt(item)];
			boolean enough = points >= Integer.parseInt(it[1]);
			return html(it[0], "<p>兑换需要" + it[1] + "积分，您现有" + points + "积分。</p><p>" + (enough ? "积分足够，可以兑换。" : "积分不足，继续努力吧。") + "</p>");
		}
		StringBuilder sb = new StringBuilder("<p>我的积分：" + points + "</p><ul>");
		for (int i = 0; i < items.length; i++) {
			sb.append("<li><a href=\"/user/mall?phone=" + u.getString("phone") + "&amp;item=" + i + "\">" + items[i][0] + "</a> " + items[i][1] + "积分</li>");
		}
		return html("积分商城", sb.append("</ul>").toString());
	}

	private Reply activeCenter(Map<String, String> p) {
		String phone = store.userByPhone(req(p, "phone")).getString("phone");
		String[][] acts = { { "邀请好友得积分", "每邀请一位好友得" + Store.POINTS_INVITE + "积分，好友注册再得" + Store.POINTS_REGISTERED + "积分。" },
				{ "新用户赠送短信", "新注册货主获赠" + Store.SMS_START + "条短信，可用于群发通知收货人。" } };
		String id = p.get("id");
		if (id != null) {
			String[] act = acts[Integer.parseInt(id)];
			return html(act[0], "<p>" + act[1] + "</p>");
		}
		StringBuilder sb = new StringBuilder("<ul>");
		for (int i = 0; i < acts.length; i++) {
			sb.append("<li><a href=\"/user/activeCenter?phone=" + phone + "&amp;id=" + i + "\">" + acts[i][0] + "</a></li>");
		}
		return html("活动中心", sb.append("</ul>").toString());
	}

	private Reply sendSms(Map<String, String> p) {
		JSONObject u = store.userByPhone(req(p, "phone"));
		int owner = store.owner(u);
		JSONObject map = JSON.parseObject(req(p, "map"));
		String text = null;
		for (String[] m : SMS_MODELS) {
			if (m[0].equals(map.getString("id"))) {
				text = m[1];
			}
		}
		if (text == null) {
			throw new Fail("短信模板不存在");
		}
		Matcher field = Pattern.compile("\\{(\\w+)\\}").matcher(text);
		StringBuffer filled = new StringBuffer();
		while (field.find()) {
			String v = map.getString(field.group(1));
			field.appendReplacement(filled, Matcher.quoteReplacement(v == null ? "" : v));
		}
		text = field.appendTail(filled).toString();
		LinkedHashSet<String> phones = new LinkedHashSet<String>();
		for (Object o : JSONArray.parseArray(req(p, "toSendPhoneList"))) {
			String phone = String.valueOf(o).replaceAll("[^0-9]", "").replaceFirst("^86(?=1\\d{10}$)", "");
			if (!phone.isEmpty()) {
				phones.add(phone);
			}
		}
		if (phones.isEmpty()) {
			throw new Fail("没有收信号码");
		}
		if (store.smsBalance.getOrDefault(owner, 0) < phones.size()) {
			throw new Fail("短信余额不足，剩余" + store.smsBalance.getOrDefault(owner, 0) + "条");
		}
		for (String phone : phones) {
			store.sms(phone, text, null);
			store.smsEntry(owner, text, phone, -1);
		}
		return ok(null);
	}

	/** The drivers' app: a driver takes vehicles of a goods order. */
	private Reply take(Map<String, String> p) {
		JSONObject g = store.goods(req(p, "goods_id"));
		int n = p.get("count") == null ? 1 : Integer.parseInt(p.get("count"));
		if (g.getIntValue("state") == 4 || g.getIntValue("state") == 5) {
			throw new Fail("货单已结束");
		}
		if (n < 1 || n > g.getIntValue("remainderNumbers")) {
			throw new Fail("剩余" + g.getIntValue("remainderNumbers") + "辆");
		}
		String phone = p.getOrDefault("phone", "13900000001");
		JSONObject driver = store.user(phone);
		if (driver == null) {
			driver = store.newUser(phone, p.getOrDefault("name", "王师傅"), 1, 0, 3, 4);
		}
		if (p.get("name") != null) {
			driver.put("name", p.get("name"));
		}
		if (p.get("level") != null) {
			driver.put("level", Integer.parseInt(p.get("level")));
		}
		store.plates.put(driver.getIntValue("id"), p.getOrDefault("plate", store.plates.getOrDefault(driver.getIntValue("id"), "晋A12345")));
		List<JSONObject> taken = new ArrayList<JSONObject>();
		for (int i = 0; i < n; i++) {
			JSONObject o = new JSONObject(true);
			o.put("id", ++store.orderSeq);
			o.put("goodsId", g.getIntValue("id"));
			o.put("orderNo", g.getString("goodNo") + String.format("%03d", store.orderSeq));
			o.put("state", 3);
			o.put("loadingNumber", 0f);
			o.put("pickTime", System.currentTimeMillis());
			o.put("verifyNumber", store.digits(6));
			o.put("loadingFee", g.get("loadingFee"));
			o.put("unloadingFee", g.get("unloadingFee"));
			o.put("price", g.get("price"));
			o.put("userComment", "");
			o.put("driverId", driver.getIntValue("id"));
			store.orders.put(store.orderSeq, o);
			taken.add(store.orderUserVo(o));
		}
		g.put("remainderNumbers", g.getIntValue("remainderNumbers") - n);
		g.put("state", 2);
		return ok(taken);
	}

	/** The drivers' app: a vehicle order (or every one of a goods order in the state before) moves on. */
	private Reply move(Map<String, String> p) {
		int state = Integer.parseInt(req(p, "state"));
		if (state != 4 && state != 5) {
			throw new Fail("state 为 4（配送中）或 5（已送达）");
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		if (p.get("order_id") != null) {
			list.add(order(p.get("order_id")));
		} else {
			for (JSONObject o : store.ordersOf(store.goods(req(p, "goods_id")).getIntValue("id"))) {
				if (o.getIntValue("state") == state - 1) {
					list.add(o);
				}
			}
		}
		List<JSONObject> moved = new ArrayList<JSONObject>();
		for (JSONObject o : list) {
			if (o.getIntValue("state") != state - 1) {
				throw new Fail("订单" + o.getString("orderNo") + "不在状态" + (state - 1));
			}
			if (p.get("tonnage") != null) {
				o.put("loadingNumber", Float.parseFloat(p.get("tonnage")));
			}
			o.put("state", state);
			o.put(state == 4 ? "loadingTime" : "signTime", System.currentTimeMillis());
			store.checkFinished(store.goods.get(o.getInteger("goodsId")));
			moved.add(store.orderUserVo(o));
		}
		return ok(moved);
	}
}
