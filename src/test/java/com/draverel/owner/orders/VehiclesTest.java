/*
 * Robolectric tests of the vehicles screen for one goods order, whose three tabs split vehicles
 * into loading, delivering and delivered, plus the vehicle order detail and the driver rating
 * screen. `carried` builds the fixture through backend control calls and fills `goods` and `zhao`.
 * `openVehicles` reaches the vehicles screen by tapping the car area of the single in-transit row
 * on the orders screen. `row`, `recycled` and `fullStar` read the tab lists. Tests move vehicles
 * between states on the backend and then check the redrawn counts and rows.
 */
package com.draverel.owner.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.draverel.owner.Device;
import com.draverel.owner.R;
import com.draverel.owner.activities.AppraiseActivity;
import com.draverel.owner.activities.CarsActivity;
import com.draverel.owner.activities.OrderDetailActivity;
import com.draverel.owner.activities.OrderStatusActivity;
import com.draverel.owner.activities.VoOrderDetailActivity;
import com.draverel.owner.beans.Comment;
import com.draverel.owner.beans.OrderUserVo;
import com.draverel.owner.fragments.OrdersVoMainFragment;
import com.draverel.owner.utils.GsonBeanFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The vehicles of a goods order, a vehicle order's detail and rating its driver. */
@RunWith(RobolectricTestRunner.class)
public class VehiclesTest {
	/**
	 * Every tab's list uses this id; `Owner.page` picks which tab's fragment to search.
	 */
	static final int LIST = R.id.rlv_list;
	/**
	 * Set by `carried`.
	 */
	JSONObject goods;
	/**
	 * The take response's array, one entry per vehicle taken with its `order`; `orderId` reads
	 * from it.
	 */
	JSONArray zhao;

	/** 4 vehicles: 赵师傅 (level 3) takes 2, one delivered with 30 t and one delivering 28.5 t; 钱师傅 (level 5, no plate) loading one. */
	void carried() throws Exception {
		Owner.login(true);
		goods = Owner.goods(4, "煤炭");
		String id = goods.getString("id");
		// `count` 2 gives one driver two vehicles; the array returned supplies the order ids used
		// below.
		zhao = Device.control("take", "goods_id", id, "count", "2", "phone", "13900000011", "name", "赵师傅", "level", "3",
				"plate", "晋B55555").getJSONArray("object");
		// The empty plate makes the row show the plate-not-set text checked in the first test.
		Device.control("take", "goods_id", id, "phone", "13900000012", "name", "钱师傅", "level", "5", "plate", "");
		// The first order moves to delivering and then delivered, the second only to delivering,
		// and the other driver's vehicle stays loading, so each tab counts 1.
		Device.control("move", "order_id", orderId(0), "state", "4", "tonnage", "30");
		Device.control("move", "order_id", orderId(0), "state", "5");
		Device.control("move", "order_id", orderId(1), "state", "4", "tonnage", "28.5");
	}

	String orderId(int i) throws Exception {
		// Only indexes 0 and 1 exist, since the take used `count` 2.
		return zhao.getJSONObject(i).getJSONObject("order").getString("id");
	}

	Activity openVehicles() {
		Activity main = Device.start(OrdersVoMainFragment.class, new Intent());
		// Tab 0 with count 1 is the single in-transit goods order; its car area starts the
		// vehicles screen.
		Owner.openRow(main, 0, 0, 1).findViewById(R.id.ll_orders_item_car_detail).performClick();
		return Device.next(OrderStatusActivity.class);
	}

	/**
	 * Like `Owner.openRow`, but for any activity and this screen's list id.
	 */
	static View row(Activity a, int tab, int position, int count) {
		View page = Owner.page(a, tab);
		Device.waitFor(() -> Owner.rows(page, LIST) == count);
		return Owner.row(page, LIST, position);
	}

	/** The row at position to, drawn into the view that showed the row at from, as a scrolled list reuses it. */
	static View recycled(Activity a, int tab, int from, int to) {
		ListView lv = (ListView) Owner.page(a, tab).findViewById(LIST);
		int h = lv.getHeaderViewsCount();
		// Builds a fresh view for `from`, then passes it as convertView for `to`, so state left
		// over from reuse shows up in assertions.
		return lv.getAdapter().getView(h + to, lv.getAdapter().getView(h + from, null, lv), lv);
	}

	static boolean fullStar(View row, int id) {
		// Compares the star's drawable resource with the full-star icon. Level 3 means stars 1 to
		// 3 full and star 4 not.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.icon_star_full;
	}

	@Test
	public void vehiclesByStateWithCountsDriversAndCalls() throws Exception {
		carried();
		Activity status = openVehicles();
		// The tab counts load separately from the rows; waiting for all three to read 1 avoids
		// reading stale labels.
		Device.waitFor(() -> Device.text(status, R.id.tv_orders_status_activity_tab2_text_text).equals("1")
				&& Device.text(status, R.id.tv_orders_status_activity_tab3_text_text).equals("1")
				&& Device.text(status, R.id.tv_orders_status_activity_tab4_text_text).equals("1"));
		View loading = row(status, 0, 0, 1);
		String t = Device.texts(loading);
		// The loading row must show no tonnage yet.
		assertTrue(t, t.contains("钱师傅") && t.contains("车牌号未设置") && t.contains("接单时间：")
				&& t.contains("订单编号：D" + goods.getString("goodNo")) && !t.contains("载货量"));
		assertTrue(fullStar(loading, R.id.iv_star_5));
		// The contact button opens a dialog naming the driver; `Owner.dial` then returns the
		// number that would be dialled.
		loading.findViewById(R.id.ib_orders_cars_loading_connect_driver).performClick();
		Device.idle();
		assertTrue(Device.dialogTexts().contains("钱师傅"));
		assertEquals("13900000012", Owner.dial());

		View delivering = row(status, 1, 0, 1);
		t = Device.texts(delivering);
		assertTrue(t, t.contains("赵师傅") && t.contains("晋B55555") && t.contains("载货量28.5吨"));
		assertTrue(fullStar(delivering, R.id.iv_star_3) && !fullStar(delivering, R.id.iv_star_4));
		// After this move the loading tab counts 0 and the delivering tab 2, as the wait below
		// checks.
		Device.control("move", "goods_id", goods.getString("id"), "state", "4", "tonnage", "29");
		Device.click(status, R.id.tv_orders_status_activity_tab3);
		Device.waitFor(() -> Device.text(status, R.id.tv_orders_status_activity_tab2_text_text).equals("0")
				&& Device.text(status, R.id.tv_orders_status_activity_tab3_text_text).equals("2"));
		// The counts update, but the delivering list only reloads on a pull; the next call waits
		// until it holds 2 rows.
		Owner.pull(Owner.page(status, 1), LIST);
		row(status, 1, 0, 2);
		// Draws row 1 into the view of row 0; the reused view must show the level-3 driver's
		// stars, not leftovers from the other row.
		View reused = recycled(status, 1, 0, 1);
		assertTrue(Device.texts(reused).contains("赵师傅") && fullStar(reused, R.id.iv_star_3)
				&& !fullStar(reused, R.id.iv_star_4));
		t = Device.texts(row(status, 2, 0, 1));
		// The tonnage sent as "30" is shown as 30.0; a delivered row also offers rating.
		assertTrue(t, t.contains("送达时间：") && t.contains("载货量30.0吨") && t.contains("去评价"));
	}

	@Test
	public void loadsTheNextPageOfVehiclesAgainAfterAFailure() throws Exception {
		Owner.login(true);
		JSONObject g = Owner.goods(6, "煤炭");
		// Six vehicles with no driver details; the first page shows 5, and the footer loads the
		// rest.
		Device.control("take", "goods_id", g.getString("id"), "count", "6");
		Activity status = openVehicles();
		row(status, 0, 0, 5);
		View more = Owner.page(status, 0).findViewById(R.id.xlistview_footer_content);
		// While HTTP is offline, the footer click fails with a toast. The click after it must
		// still bring in item 5, so a failed page does not skip ahead.
		Device.offline("http", () -> {
			more.performClick();
			Device.waitForToast("服务器异常，刷新列表，请稍后再试");
		});
		more.performClick();
		row(status, 0, 5, 6);
	}

	@Test
	public void deliveredVehiclesOfAFinishedOrder() throws Exception {
		Owner.login(true);
		JSONObject g = Owner.goods(2, "钢材");
		Device.control("take", "goods_id", g.getString("id"), "count", "2", "phone", "13900000013", "name", "孙师傅");
		// Moving by goods id moves both vehicles, through delivering to delivered.
		Device.control("move", "goods_id", g.getString("id"), "state", "4", "tonnage", "32");
		Device.control("move", "goods_id", g.getString("id"), "state", "5");
		Activity detail = OrderDetailTest.openDetail(1, 1);
		assertEquals("再次发货", Device.text(detail, R.id.detail_order_cancel));
		Device.click(detail, R.id.ll_detail_order_goods_number);
		Activity cars = Device.next(CarsActivity.class);
		View content = cars.getWindow().getDecorView();
		// This screen has no pager, so the list is searched from the decor view.
		Device.waitFor(() -> Owner.rows(content, LIST) == 2);
		String t = Device.texts(Owner.row(content, LIST, 1));
		assertTrue(t, t.contains("孙师傅") && t.contains("载货量32.0吨") && t.contains("送达时间："));
	}

	@Test
	public void vehicleOrderDetailShowsOrderAndCallsBothEnds() throws Exception {
		carried();
		Activity status = openVehicles();
		// Tab 2 row 0 is the delivered vehicle, the first entry of `zhao`.
		row(status, 2, 0, 1).performClick();
		Activity vo = Device.next(VoOrderDetailActivity.class);
		// Texts are read only after the loading mask hides, meaning the detail has arrived.
		Device.waitFor(() -> !vo.findViewById(R.id.loadingmask).isShown());
		String all = Device.texts(vo);
		JSONObject order = zhao.getJSONObject(0).getJSONObject("order");
		// Expected strings combine the fixtures: addresses from `login`, goods fields from
		// `Owner.goods`, tonnage 30 shown as 30.0, and the order number with a D in front.
		for (String s : new String[] { "山西省太原市", "北京北京市", "张发货", "13811112222", "李收货", "13833334444", "北京北京市朝阳区建外街道电厂",
				"货到转账", "煤炭", "轻装轻卸", "30.0吨", "D" + order.getString("orderNo"), order.getString("verifyNumber"),
				"30.0 元/车", "20.0 元/车", "120.5元/吨", "已送达" }) {
			assertTrue(s + " in " + all, all.contains(s));
		}
		assertTrue(vo.findViewById(R.id.vo_detail_order_cancel).isShown());
		Device.click(vo, R.id.vo_detail_order_send_connect);
		assertEquals("13811112222", Owner.dial());
		Device.click(vo, R.id.vo_detail_order_reciever_connect);
		assertEquals("13833334444", Owner.dial());

		// This changes the JSON held in `zhao`, so the bean built from it below points at goods id
		// 0. The screen then fails to load it, shows the toast and leaves the mask's error text.
		order.put("goodsId", 0);
		Activity stale = Device.start(VoOrderDetailActivity.class, new Intent().putExtra("order",
				GsonBeanFactory.getBean(zhao.getJSONObject(0).toString(), OrderUserVo.class)));
		Device.waitForToast("获取订单详情失败，请稍后再试！\n货单不存在");
		assertEquals("刷新数据失败", Device.text(stale, R.id.loading_mask_tips_top));
	}

	@Test
	public void ratesDriversFromTheRowAndFromTheVehicleOrderDetail() throws Exception {
		carried();
		// Now both of that driver's vehicles are delivered, so tab 2 holds two rows.
		Device.control("move", "order_id", orderId(1), "state", "5");
		Activity status = openVehicles();
		row(status, 2, 0, 2).findViewById(R.id.rl_orders_cars_loading_appraise).performClick();
		Activity rate = Device.next(AppraiseActivity.class);
		// With no rating yet, confirm starts disabled.
		assertFalse(rate.findViewById(R.id.appraise_activity_bt_confirm).isEnabled());
		((RatingBar) rate.findViewById(R.id.appraise_activity_ratingbar)).setRating(4);
		Device.type(rate, R.id.appraise_activity_et_confirm, "准时送达");
		Device.click(rate, R.id.appraise_activity_bt_confirm);
		Device.waitForToast("评价成功");
		// Passes the rating screen's result back, so the vehicles screen redraws row 0 as rated.
		Device.returnResult(status, rate);
		assertTrue(Device.texts(row(status, 2, 0, 2)).contains("已评价"));
		// Row 1 drawn into row 0's view must keep its rate button enabled; the rated row's state
		// must not carry over.
		assertTrue(recycled(status, 2, 0, 1).findViewById(R.id.rl_orders_cars_loading_appraise).isEnabled());

		// Row 1 is rated from the detail screen, whose cancel button opens the rating screen.
		row(status, 2, 1, 2).performClick();
		Activity vo = Device.next(VoOrderDetailActivity.class);
		Device.waitFor(() -> !vo.findViewById(R.id.loadingmask).isShown());
		Device.click(vo, R.id.vo_detail_order_cancel);
		Activity rate2 = Device.next(AppraiseActivity.class);
		((RatingBar) rate2.findViewById(R.id.appraise_activity_ratingbar)).setRating(5);
		Device.click(rate2, R.id.appraise_activity_bt_confirm);
		// No toast is awaited here, so the test waits for the rating screen to finish before
		// passing its result.
		Device.waitFor(() -> rate2.isFinishing());
		Device.returnResult(vo, rate2);
		// After the result, the detail's rate button no longer responds.
		assertFalse(vo.findViewById(R.id.vo_detail_order_cancel).isClickable());
		Device.click(vo, R.id.iv_back);
		Device.returnResult(status, vo);
		assertTrue(Device.texts(row(status, 2, 1, 2)).contains("已评价"));

		// A fresh screen loads from the backend, so the rated state must survive reloading.
		Activity again = openVehicles();
		String t = Device.texts(row(again, 2, 0, 2)) + Device.texts(row(again, 2, 1, 2));
		assertFalse(t, t.contains("去评价"));
	}

	@Test
	public void ratingNeedsStarsAndIsRefusedOnceRatedElsewhere() throws Exception {
		carried();
		Activity status = openVehicles();
		row(status, 2, 0, 1).findViewById(R.id.rl_orders_cars_loading_appraise).performClick();
		Activity rate = Device.next(AppraiseActivity.class);
		RatingBar bar = (RatingBar) rate.findViewById(R.id.appraise_activity_ratingbar);
		// Rating 2 and then 0 leaves zero stars, which submit refuses with a prompt, with no
		// dialog left showing.
		bar.setRating(2);
		bar.setRating(0);
		Device.click(rate, R.id.appraise_activity_bt_confirm);
		Device.waitForToast("请打分");
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}
		// Rates order 0 straight through the backend, so the app's own submission below is refused
		// and the rating screen stays open.
		Device.call("user/doComment", "type", "" + Comment.OWNER, "comment",
				new JSONObject().put("orderId", orderId(0)).put("driverScore", 3).toString());
		bar.setRating(4);
		Device.click(rate, R.id.appraise_activity_bt_confirm);
		Device.waitForToast("评价失败\n已评价\n请稍后重试");
		assertFalse(rate.isFinishing());
	}
}
