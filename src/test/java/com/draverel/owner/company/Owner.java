/*
 * Creates a test owner account through the backend and adds its addresses and goods orders, and
 * also drives views in ways a test cannot do by a plain click. verified installs and registers
 * through Device and keeps the returned id, so it has to run before address or goods, which both
 * send that id as user_id. address gives back the id of the new address, and goods takes two of
 * those ids as the sending and receiving ends. drag sends a slow touch gesture to a wheel, and row
 * lays out a list and then uses the recursive shows to find a child by its visible text.
 */
package com.draverel.owner.company;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draverel.owner.Device;

import org.json.JSONObject;

/** An owner's account and data made through the backend's calls, and small view helpers. */
class Owner {
	final String phone;
	final String id;

	private Owner(String phone, String id) {
		this.phone = phone;
		this.id = id;
	}

	/** A registered owner, verified by the staff's review. */
	static Owner verified(String phone) throws Exception {
		// install is called before register on every call, so each verified owner comes from the
		// same sequence.
		Device.install();
		// The owner's password is always "123456", the same value the tests log in with. The
		// register result becomes the id that address and goods send.
		return new Owner(phone, Device.register(phone, "123456", true));
	}

	/**
	 * The contact phone and the province, city and district are fixed, so only the name, the
	 * detail line and type vary. type is sent as text, and the new address's id is read from
	 * object.id in the reply.
	 */
	int address(int type, String name, String detail) throws Exception {
		JSONObject a = new JSONObject().put("name", name).put("phone", "13700000000").put("province", "山西省")
				.put("city", "太原市").put("country", "小店区").put("detailedAddress", detail);
		return Device.call("address/addressAdd", "user_id", id, "type", "" + type, "address", a.toString())
				.getJSONObject("object").getInt("id");
	}

	/**
	 * from and to are sent as send_id and receive_id, so they are meant to be ids returned by
	 * address. The price is fixed at 80 and the payment at 1, and the goods id comes back as a
	 * string from object.goods.id.
	 */
	String goods(int from, int to, String type, int cars) throws Exception {
		JSONObject g = new JSONObject().put("numbers", cars).put("price", 80).put("type", type).put("payment", 1);
		return Device.call("goods/goodsAdd", "user_id", id, "send_id", "" + from, "receive_id", "" + to, "goods",
				g.toString()).getJSONObject("object").getJSONObject("goods").getString("id");
	}

	/** Drags a wheel by whole items (positive: to later items), slowly, and lets it settle. */
	static void drag(View wheel, int items) {
		// The item height is one seventh of the wheel's height once it has been laid out, or 36dp
		// in pixels before that. For example, a height of 700 gives 100px, so items = 2 moves the
		// finger from y 300 up to y 100.
		int ih = wheel.getHeight() > 0 ? wheel.getHeight() / 7
				: (int) (36 * wheel.getResources().getDisplayMetrics().density);
		float y = 300;
		// The event times are 0, 1000 and 2000 ms, so the gesture is spread over two seconds and
		// the finger moves slowly. The up event comes at the same point as the move.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 10, y - items * ih, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 10, y - items * ih, 0));
		// Advances the clock so the wheel can come to rest before the caller reads it.
		Device.elapse(1500);
	}

	/** The list's row (a child view) that shows that text. */
	static View row(ViewGroup list, String text) {
		// The list is measured and laid out at a fixed 1080x3000 first, because a ListView creates
		// its child views only during layout, and without this a fresh list has no children to
		// search.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 3000);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		// Fails the test and names the missing text, rather than returning null.
		throw new AssertionError("no row shows " + text);
	}

	/**
	 * Depth-first search for a TextView whose text is exactly equal to text. A view that is not
	 * VISIBLE stops the search down that branch, so rows inside a hidden parent never count.
	 */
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
