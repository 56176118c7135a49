/*
 * Robolectric tests that create goods orders through CreateOrderActivity. They log in through the
 * package's Owner with a flag: true gives a verified owner, and false brings up the 未认证 prompts.
 * pickAddress fills an end of the order through the address chooser, and it expects exactly one
 * saved address. pickInGrid picks a value in the category and payment dialogs. The third test
 * submits the form again and again and fixes one field at a time, so the toasts show the order in
 * which the screen checks its fields.
 */
package com.draverel.owner.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.draverel.owner.Device;
import com.draverel.owner.R;
import com.draverel.owner.activities.AuthenticationActivity;
import com.draverel.owner.activities.ChooesStartAddressActivity;
import com.draverel.owner.activities.CreateOrderActivity;
import com.draverel.owner.fragments.OrdersVoMainFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Creating a goods order from the empty orders screen, with addresses picked from the saved ones. */
@RunWith(RobolectricTestRunner.class)
public class CreateOrderTest {

	@Test
	public void createsOrderFromEmptyListWithPickedAddresses() throws Exception {
		// login(true) gives a verified owner. The unverified case is in the second test.
		Owner.login(true);
		Activity main = Device.start(OrdersVoMainFragment.class, new Intent());
		View inService = Owner.page(main, 0);
		// An empty in-service list shows the mask, and tapping the mask opens the order form.
		Device.waitFor(() -> Owner.rows(inService, R.id.lv_orders_fragment_list) == 0
				&& inService.findViewById(R.id.tv_orders_fragment_mask).isShown());
		inService.findViewById(R.id.tv_orders_fragment_mask).performClick();
		Activity create = Device.next(CreateOrderActivity.class);

		// The start address is picked before the end address, and each pick is a full round trip
		// through the chooser.
		pickAddress(create, R.id.rl_create_order_activity_start_address, "发货地址");
		pickAddress(create, R.id.rl_create_order_activity_end_address, "收货地址");
		assertEquals("山西省太原市小店区坞城街道煤机厂", Device.text(create, R.id.tv_create_order_activity_start_address));
		assertEquals("北京北京市朝阳区建外街道电厂", Device.text(create, R.id.tv_create_order_activity_end_address));
		// The goods_weight field holds the number of cars (4 shows as 4辆), and goods_cast holds
		// the price per ton (135 shows as 135.0元/吨).
		Device.type(create, R.id.create_order_activity_goods_weight, "4");
		Device.type(create, R.id.create_order_activity_goods_cast, "135");
		Device.type(create, R.id.tv_create_order_activity_remark_tip, "雨天苫布");
		Device.click(create, R.id.create_order_activity_goods_category);
		pickInGrid("建材");
		Device.click(create, R.id.sp_create_order_activity_pay_way);
		pickInGrid("预付运费");
		Device.type(create, R.id.create_order_activity_upload_cast, "40");
		Device.type(create, R.id.create_order_activity_download_cast, "25");
		((ViewGroup) create.findViewById(R.id.l3)).getChildAt(0).performClick();
		Device.click(create, R.id.bt_create_order_activity_ok);
		Device.waitForToast("创建货单成功");
		assertTrue(create.isFinishing());
		Device.returnResult(main, create);
		// The expected sendTime is two days after today. Calendar.add on DAY_OF_YEAR carries over
		// into the next month or year, so this holds at the end of a month too.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, 2);
		// The new order is the first in-service order, and its goodsId is used to read the saved
		// send time.
		String goodsId = Device.call("order/orderInService", "user_id", Owner.id).getJSONArray("object").getJSONObject(0)
				.getString("goodsId");
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), Device.call("goods/goodsDetailGet",
				"goods_id", goodsId).getJSONObject("object").getJSONObject("goods").getString("sendTime"));

		Device.waitFor(() -> Owner.rows(inService, R.id.lv_orders_fragment_list) == 1);
		String row = Device.texts(Owner.row(inService, R.id.lv_orders_fragment_list, 0));
		// The row text joins category, car count and price with four spaces. The remaining count
		// is 4, because no car has taken any of it yet.
		assertTrue(row, row.contains("建材    4辆    135.0元/吨") && row.contains("剩余4辆") && row.contains("电厂"));
		// Once the list has an order, the create button is shown in place of the mask.
		assertTrue(inService.findViewById(R.id.tv_orders_fragment_create_order).isShown());
	}

	@Test
	public void refusesUnverifiedOwnerAndFinanceSubAccount() throws Exception {
		Owner.login(false);
		Activity main = Device.start(OrdersVoMainFragment.class, new Intent());
		// The unverified owner is prompted when the list opens, and this dismisses that prompt.
		Owner.dialog("亲，您还未认证，请快去认证吧").findViewById(R.id.dialog_ok).performClick();
		View inService = Owner.page(main, 0);
		Device.waitFor(() -> inService.findViewById(R.id.tv_orders_fragment_mask).isShown());
		inService.findViewById(R.id.tv_orders_fragment_mask).performClick();
		Activity create = Device.next(CreateOrderActivity.class);
		// Choosing dialog_cancle on the 认证 prompt closes the form and opens
		// AuthenticationActivity.
		Owner.dialog("亲，通过认证即可发货，赶紧去认证吧！").findViewById(R.id.dialog_cancle).performClick();
		assertTrue(create.isFinishing());
		assertEquals(AuthenticationActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());

		// Changes the owner's review state through the control endpoint and then makes a finance
		// sub-account with a fresh phone. The form then refuses it in the same way SubAccountTest
		// checks.
		Device.control("review", "user_id", Owner.id, "state", "3");
		Device.subAccount(Owner.id, Device.phone(), "2", "钱会计");
		Activity refused = Device.start(CreateOrderActivity.class, new Intent().putExtra("TAG", 0));
		Device.waitForToast("您的账号是财务人员子账号，不能发货");
		assertTrue(refused.isFinishing());
	}

	@Test
	public void eachMissingOrWrongFieldGivesItsToastUntilTheOrderIsCreated() throws Exception {
		Owner.login(true);
		Activity create = Device.start(CreateOrderActivity.class, new Intent());
		submit(create, "收货地址是否填写");
		pickAddress(create, R.id.rl_create_order_activity_end_address, "收货地址");
		submit(create, "需求车辆是否填写");
		Device.type(create, R.id.create_order_activity_goods_weight, "0.5");
		submit(create, "需求车辆数需大于0");
		Device.type(create, R.id.create_order_activity_goods_weight, "2");
		submit(create, "运费是否填写");
		Device.type(create, R.id.create_order_activity_goods_cast, "0");
		submit(create, "运费是否填写");
		Device.type(create, R.id.create_order_activity_goods_cast, "1x");
		submit(create, "请输入合法参数");
		Device.type(create, R.id.create_order_activity_goods_cast, "88");
		Device.type(create, R.id.tv_create_order_activity_remark_tip, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
		submit(create, "备注内容(最多输入30个字)，请重新输入");
		Device.type(create, R.id.tv_create_order_activity_remark_tip, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十");
		submit(create, "付款方式不能为空！");
		Device.click(create, R.id.sp_create_order_activity_pay_way);
		pickInGrid("货到付现");
		submit(create, "货物类型是否填写");
		Device.click(create, R.id.create_order_activity_goods_category);
		pickInGrid("煤炭");
		submit(create, "发货人是否填写");
		// The start address is checked last, so it is picked last, and the order then goes
		// through.
		pickAddress(create, R.id.rl_create_order_activity_start_address, "发货地址");
		submit(create, "创建货单成功");
		assertTrue(create.isFinishing());
	}

	static void submit(Activity create, String toast) {
		ShadowToast.reset();
		Device.click(create, R.id.bt_create_order_activity_ok);
		Device.waitForToast(toast);
	}

	/**
	 * The chooser's title tells which end is being picked. Tapping the only saved address closes
	 * the chooser, and returnResult hands the choice back to the form.
	 */
	static void pickAddress(Activity create, int rowId, String title) {
		Device.click(create, rowId);
		Activity chooser = Device.next(ChooesStartAddressActivity.class);
		assertEquals(title, Device.text(chooser, R.id.title));
		View content = chooser.getWindow().getDecorView();
		Device.waitFor(() -> Owner.rows(content, R.id.lv_start_address_fragment_address_list) == 1);
		Owner.row(content, R.id.lv_start_address_fragment_address_list, 0).performClick();
		assertTrue(chooser.isFinishing());
		Device.returnResult(create, chooser);
	}

	/** Taps the grid item with that text in the picker dialog. */
	static void pickInGrid(String text) {
		GridView grid = (GridView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (text.equals(String.valueOf(grid.getAdapter().getItem(i)))) {
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				Device.idle();
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	/**
	 * Depth-first search that returns the first GridView in child order, or null if the tree has
	 * none.
	 */
	private static View find(View v) {
		if (v instanceof GridView) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View g = find(((android.view.ViewGroup) v).getChildAt(i));
				if (g != null) {
					return g;
				}
			}
		}
		return null;
	}
}
