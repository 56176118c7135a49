/*
 * Test helpers for the orders screens, shared as static state within one test. `login` registers
 * and logs in an owner and fills `id`, `send` and `receive`, which `address` and `goods` then send
 * to the backend, so `login` must run before either. `page`, `rows`, `row` and `openRow` find a
 * ViewPager page's fragment and lay out its list so its rows exist without a window. `pull` fakes
 * a drag gesture, and `dial` and `dialog` read the dialogs Robolectric has recorded.
 */
package com.draverel.owner.orders;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draverel.owner.Device;
import com.draverel.owner.R;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** The owner's side set up through the backend's calls, and what the tests read off the orders screens. */
class Owner {
	/**
	 * Set by `login` and sent as `user_id` by `address` and `goods`; each `login` overwrites it
	 * for the rest of the test.
	 */
	static String id;
	/**
	 * Backend ids of the two addresses made in `login`, sent by `goods` as `send_id` and
	 * `receive_id`.
	 */
	static int send, receive;

	/** A registered owner, verified by the staff (or not), logged in through the app's own cache, with a send and a receive address. */
	static void login(boolean verified) throws Exception {
		Device.install();
		String phone = Device.phone();
		id = Device.register(phone, "abc123", verified);
		Device.login(phone, "abc123");
		// Must follow `Device.register`, because `address` sends `id` as the owner of the address.
		send = address(1, "张发货", "13811112222", "太原市", "小店区", "坞城街道", "煤机厂");
		receive = address(2, "李收货", "13833334444", "北京市", "朝阳区", "建外街道", "电厂");
	}

	static int address(int type, String name, String phone, String city, String country, String town, String detail)
			throws Exception {
		// The province is derived from the city: only the Beijing city value gets the Beijing
		// province, and every other city gets the Shanxi one.
		JSONObject a = new JSONObject().put("name", name).put("phone", phone).put("province", city.equals("北京市") ? "北京" : "山西省")
				.put("city", city).put("country", country).put("town", town).put("detailedAddress", detail);
		// The type goes out as a string, and the new address id is read from the response's
		// `object`.
		return Device.call("address/addressAdd", "user_id", id, "type", "" + type, "address", a.toString())
				.getJSONObject("object").getInt("id");
	}

	/** A goods order as the create screen sends it; returns the goods record. */
	static JSONObject goods(int cars, String type) throws Exception {
		// Fixed values that the tests assert on later, for example loading fee 30 and unloading
		// fee 20 shown per vehicle and price 120.5 per ton.
		JSONObject g = new JSONObject().put("numbers", cars).put("price", 120.5).put("payment", 2).put("type", type)
				.put("unit", "辆").put("remark", "轻装轻卸").put("loadingFee", 30).put("unloadingFee", 20);
		return Device.call("goods/goodsAdd", "user_id", id, "send_id", "" + send, "receive_id", "" + receive, "goods",
				g.toString()).getJSONObject("object").getJSONObject("goods");
	}

	/** The view of a ViewPager page's fragment (FragmentPagerAdapter's tag). */
	static View page(Activity a, int position) {
		Fragment f = ((FragmentActivity) a).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vp_index + ":" + position);
		return f.getView();
	}

	/** The row of a list at an item position, laid out as the list shows it. */
	static View row(View page, int listId, int position) {
		ListView lv = (ListView) page.findViewById(listId);
		// Measuring and laying out at a fixed 1080 by 4000 makes the ListView create its child
		// rows without a real window; the height lets several rows fit.
		lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 1080, 4000);
		// Child index is item position plus headers minus the first visible position. Example: one
		// header, first visible 0, item 2 gives child 3.
		return lv.getChildAt(position + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
	}

	/** Drags the list down from its top and lets go, as pull-to-refresh asks. */
	static void pull(View page, int listId) {
		ListView lv = (ListView) page.findViewById(listId);
		// All events share one timestamp.
		long t = android.os.SystemClock.uptimeMillis();
		int[] ys = { 100, 300, 600, 900 };
		// Down at y 100, then moves through 100, 300, 600 and 900, then up at 900: an 800 px
		// downward drag starting from the top.
		lv.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 50, ys[0], 0));
		for (int y : ys) {
			lv.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		lv.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 50, ys[3], 0));
		// Lets the refresh the gesture starts run before the caller reads the list.
		Device.idle();
	}

	static int rows(View page, int listId) {
		ListView lv = (ListView) page.findViewById(listId);
		// Counts only items, leaving out header and footer views, and gives 0 while no adapter is
		// set yet.
		return lv.getAdapter() == null ? 0
				: lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Starts the orders screen and taps the row at that position of the 在途 (0) or 完结 (1) list. */
	static View openRow(Activity main, int tab, int position, int count) {
		View page = page(main, tab);
		// Waits until the list holds exactly `count` items, so the row exists before it is laid
		// out.
		Device.waitFor(() -> rows(page, R.id.lv_orders_fragment_list) == count);
		return row(page, R.id.lv_orders_fragment_list, position);
	}

	/** Taps 呼叫 in the dial dialog; returns the number the dialer opens with. */
	static String dial() {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// The text assertion below confirms this view is the call button, whatever its id says.
		TextView call = (TextView) d.findViewById(R.id.dail_alertdialog_phone_cancle);
		org.junit.Assert.assertEquals("呼叫", call.getText().toString());
		call.performClick();
		Device.idle();
		android.content.Intent dial = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity();
		org.junit.Assert.assertEquals(android.content.Intent.ACTION_DIAL, dial.getAction());
		// The part of the dial Uri after its scheme, i.e. the bare number.
		return dial.getData().getSchemeSpecificPart();
	}

	/** The showing dialog with that text (a progress dialog may have come later). */
	static android.app.Dialog dialog(String text) {
		// Checks the shown dialogs in order and returns the first one still showing with that
		// text, so a later progress dialog does not hide it.
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && Device.texts(d.getWindow().getDecorView()).contains(text)) {
				return d;
			}
		}
		// No showing dialog matched, which fails the test.
		throw new AssertionError("no dialog with " + text);
	}
}
