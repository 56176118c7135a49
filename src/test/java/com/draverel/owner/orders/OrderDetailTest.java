/*
 * Robolectric tests of a goods order's detail screen, opened from the orders list. openDetail
 * starts the list, switches to the finished tab if asked, taps the first row and waits until the
 * loading mask is gone. The tests set the order's state through Device.control and then check what
 * the detail shows: each card and the call buttons, cancelling the remaining cars and sending
 * again, editing twice, and the failures after a network error or once the order has ended. The
 * edit screen's result goes back to the detail through Device.returnResult, and the detail then
 * shows the changes.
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

import com.draverel.owner.Device;
import com.draverel.owner.R;
import com.draverel.owner.activities.CreateOrderActivity;
import com.draverel.owner.activities.OrderDetailActivity;
import com.draverel.owner.activities.OrderDetailEditerActivity;
import com.draverel.owner.beans.OrderVo;
import com.draverel.owner.fragments.OrdersVoMainFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A goods order's detail from the list: its cards and calls, cancelling the rest, re-sending and editing. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {

	/**
	 * tab is 0 for in service and 1 for finished. count is the number of rows that openRow is
	 * given for that list.
	 */
	static Activity openDetail(int tab, int count) {
		Activity main = Device.start(OrdersVoMainFragment.class, new Intent());
		if (tab == 1) {
			Device.click(main, R.id.tv_orders_activity_tab2);
		}
		Owner.openRow(main, tab, 0, count).performClick();
		Activity detail = Device.next(OrderDetailActivity.class);
		Device.waitFor(() -> !detail.findViewById(R.id.loadingmask).isShown());
		return detail;
	}

	@Test
	public void detailShowsEveryCardAndCallsSenderAndReceiver() throws Exception {
		Owner.login(true);
		JSONObject g = Owner.goods(3, "煤炭");
		// After this take, the detail shows 装货1辆 with 送货 and 送达 both at 0.
		Device.control("take", "goods_id", g.getString("id"));
		Activity detail = openDetail(0, 1);
		String all = Device.texts(detail);
		for (String s : new String[] { "山西省太原市", "张发货", "13811112222", "山西省太原市小店区坞城街道煤机厂", "北京北京市",
				"李收货", "13833334444", "北京北京市朝阳区建外街道电厂", "煤炭", "2 辆", "120.5元/吨", "轻装轻卸",
				"NO." + g.getString("goodNo"), "30.0元/车", "20.0元/车", "货到转账", "进行中", "装货1辆", "送货0辆",
				"送达0辆", g.getString("createdString") }) {
			// The message includes all the screen's text, so a failure shows what the screen
			// showed.
			assertTrue(s + " in " + all, all.contains(s));
		}
		Device.click(detail, R.id.detail_order_send_connect);
		assertTrue(Device.dialogTexts().contains("张发货"));
		// Owner.dial gives the number from the call that the contact button started.
		assertEquals("13811112222", Owner.dial());
		Device.click(detail, R.id.detail_order_reciever_connect);
		assertEquals("13833334444", Owner.dial());
	}

	@Test
	public void cancelsRemainingVehiclesThenResendsTheOrder() throws Exception {
		Owner.login(true);
		JSONObject g = Owner.goods(3, "钢材");
		Device.control("take", "goods_id", g.getString("id"));
		Activity detail = openDetail(0, 1);
		Device.click(detail, R.id.detail_order_cancel_cancel);
		assertTrue(Device.dialogTexts().contains("您确定取消剩余车辆吗？"));
		// In this dialog, dialog_cancle is the button that confirms the cancel.
		Device.clickInDialog(R.id.dialog_cancle);
		Device.waitForToast("取消剩余发货成功");
		// The cancel button stays on the screen with 取消成功 as its text.
		assertEquals("取消成功", Device.text(detail, R.id.detail_order_cancel_cancel));

		Activity main = Device.next(OrdersVoMainFragment.class);
		Device.click(main, R.id.tv_orders_activity_tab2);
		// The cancelled order has moved to the finished tab and has the cancel stamp.
		View row = Owner.openRow(main, 1, 0, 1);
		assertEquals(R.drawable.icon_cancel,
				shadowOf(((ImageView) row.findViewById(R.id.imageView_b)).getDrawable()).getCreatedFromResId());
		row.performClick();
		Activity cancelled = Device.next(OrderDetailActivity.class);
		Device.waitFor(() -> !cancelled.findViewById(R.id.loadingmask).isShown());
		// A finished order shows the 出车数量 section, and its main button becomes 再次发货.
		assertTrue(cancelled.findViewById(R.id.ll_detail_order_goods_number).isShown());
		assertEquals("出车数量", Device.text(cancelled, R.id.rl_detail_order_goods_number));
		assertEquals("再次发货", Device.text(cancelled, R.id.detail_order_cancel));
		Device.click(cancelled, R.id.detail_order_cancel);
		Activity resend = Device.next(CreateOrderActivity.class);
		// Sending again fills the form from the old order: 3 cars, category, payment and end
		// address.
		assertEquals("3.0", Device.text(resend, R.id.create_order_activity_goods_weight));
		assertEquals("钢材", Device.text(resend, R.id.create_order_activity_goods_category));
		assertEquals("货到转账", Device.text(resend, R.id.sp_create_order_activity_pay_way));
		assertEquals("北京北京市朝阳区建外街道电厂", Device.text(resend, R.id.tv_create_order_activity_end_address));
		Device.click(resend, R.id.bt_create_order_activity_ok);
		Device.waitForToast("创建货单成功");
		Activity again = Device.next(OrdersVoMainFragment.class);
		String fresh = Device.texts(Owner.openRow(again, 0, 0, 1));
		// The new order has the same cargo but a new goodNo.
		assertTrue(fresh, fresh.contains("钢材    3辆    120.5元/吨") && fresh.contains("剩余3辆")
				&& !fresh.contains(g.getString("goodNo")));
	}

	@Test
	public void editsRemainingCountPriceAndPaymentTwice() throws Exception {
		Owner.login(true);
		Owner.goods(3, "建材");
		Activity detail = openDetail(0, 1);
		Device.click(detail, R.id.detail_order_cancel);
		Activity edit = Device.next(OrderDetailEditerActivity.class);
		// Starts from 3 cars. Two taps on add make it 5, the price becomes 99 and the payment
		// 货到回结.
		assertEquals("3", Device.text(edit, R.id.detail_editor_remaid));
		assertEquals("货到转账", Device.text(edit, R.id.detail_editor_order_pay_way));
		Device.click(edit, R.id.detail_editor_remain_add);
		Device.click(edit, R.id.detail_editor_remain_add);
		Device.type(edit, R.id.detail_editor_order_trans_price, "99");
		Device.click(edit, R.id.detail_editor_order_pay_way);
		CreateOrderTest.pickInGrid("货到回结");
		// wire() is read once before the save and again after it, and the second read must not
		// contain the goodsUpdate path.
		Device.wire();
		Device.click(edit, R.id.detail_editor_order_cancel);
		Device.waitForToast("修改货单成功");
		assertFalse(Device.wire().contains("/goods/goodsUpdate"));
		Device.waitFor(() -> edit.isFinishing());
		Device.returnResult(detail, edit);
		// The change is shown against the original count: 3 + 2 gives 已增加2辆 with 5 remaining.
		assertEquals("已增加2辆    剩余5辆", Device.text(detail, R.id.detail_order_goods_unit));
		assertEquals("货单变更", Device.text(detail, R.id.detail_order_changed));
		assertEquals("99.0元/吨", Device.text(detail, R.id.detail_order_trans_price));
		assertEquals("货到回结", Device.text(detail, R.id.detail_order_pay_way));

		Device.click(detail, R.id.detail_order_cancel);
		Activity second = Device.next(OrderDetailEditerActivity.class);
		assertEquals("5", Device.text(second, R.id.detail_editor_remaid));
		assertEquals("99.0", Device.text(second, R.id.detail_editor_order_trans_price));
		// Four taps on reduce take 5 down to 1. Against the original 3 that is 2 fewer, so the
		// detail shows 已取消2辆.
		for (int i = 0; i < 4; i++) {
			Device.click(second, R.id.detail_editor_remain_reduce);
		}
		Device.click(second, R.id.detail_editor_order_cancel);
		Device.waitFor(() -> second.isFinishing());
		Device.returnResult(detail, second);
		assertEquals("已取消2辆    剩余1辆", Device.text(detail, R.id.detail_order_goods_unit));
	}

	@Test
	public void retriesAfterNetworkFailureThenRefusesEditAndCancelOfAnOrderFinishedMeanwhile() throws Exception {
		Owner.login(true);
		JSONObject g = Owner.goods(1, "煤炭");
		Device.control("take", "goods_id", g.getString("id"));
		Activity main = Device.start(OrdersVoMainFragment.class, new Intent());
		View row = Owner.openRow(main, 0, 0, 1);
		// Setting http.proxyPort to 1 makes the next detail request fail. The port is put back
		// before the retry, and the finally block puts it back again even if an assertion fails.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			row.performClick();
			Activity detail = Device.next(OrderDetailActivity.class);
			Device.waitForToast("服务器异常，获取货单详情失败，请稍后再试！");
			assertEquals("服务器异常", Device.text(detail, R.id.loading_mask_tips_top));
			System.setProperty("http.proxyPort", port);
			// After the failure the mask shows a retry button, and with the port restored a tap on
			// it loads the detail.
			Device.click(detail, R.id.loading_mask_imagebutton);
			Device.waitFor(() -> !detail.findViewById(R.id.loadingmask).isShown());

			// After these two moves the server reports the order as ended, as the refusal toasts
			// below show.
			Device.control("move", "goods_id", g.getString("id"), "state", "4", "tonnage", "30");
			Device.control("move", "goods_id", g.getString("id"), "state", "5");
			Device.click(detail, R.id.detail_order_cancel);
			Activity edit = Device.next(OrderDetailEditerActivity.class);
			// The screen checks the car count first, then the fare, and only then asks the server,
			// which refuses the edit.
			Device.type(edit, R.id.detail_editor_remaid, "");
			Device.click(edit, R.id.detail_editor_order_cancel);
			Device.waitForToast("车辆数不能为空");
			Device.type(edit, R.id.detail_editor_remaid, "1");
			Device.type(edit, R.id.detail_editor_order_trans_price, "");
			Device.click(edit, R.id.detail_editor_order_cancel);
			Device.waitForToast("运费不能为空");
			Device.type(edit, R.id.detail_editor_order_trans_price, "100");
			Device.click(edit, R.id.detail_editor_order_cancel);
			Device.waitForToast("修改货单失败货单已结束");
			Device.click(edit, R.id.iv_back);

			// Cancelling the remaining cars is refused in the same way. The toast has a line break
			// between its two parts.
			Device.click(detail, R.id.detail_order_cancel_cancel);
			Device.clickInDialog(R.id.dialog_cancle);
			Device.waitForToast("取消剩余发货失败\n货单已结束");
		} finally {
			System.setProperty("http.proxyPort", port);
		}

		// A goods id of 0 matches no order. The detail shows the 货单不存在 toast and the 刷新数据失败 mask.
		OrderVo gone = new OrderVo();
		gone.setGoodsId(0);
		Activity stale = Device.start(OrderDetailActivity.class, new Intent().putExtra("order", gone));
		Device.waitForToast("获取货单详情失败，请稍后再试！\n货单不存在");
		assertEquals("刷新数据失败", Device.text(stale, R.id.loading_mask_tips_top));
	}
}
