package com.draverel.owner.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.draverel.owner.Device;
import com.draverel.owner.R;
import com.draverel.owner.activities.ChooesStartAddressActivity;
import com.draverel.owner.activities.CreateOrderActivity;
import com.draverel.owner.fragments.OrdersVoMainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Creating a goods order from the empty orders screen, with addresses picked from the saved ones. */
@RunWith(RobolectricTestRunner.class)
public class CreateOrderTest {

	@Test
	public void createsOrderFromEmptyListWithPickedAddresses() throws Exception {
		Owner.login(true);
		Activity main = Device.start(OrdersVoMainFragment.class, new Intent());
		View inService = Owner.page(main, 0);
		Device.waitFor(() -> Owner.rows(inService, R.id.lv_orders_fragment_list) == 0
				&& inService.findViewById(R.id.tv_orders_fragment_mask).isShown());
		inService.findViewById(R.id.tv_orders_fragment_mask).performClick();
		Activity create = Device.next(CreateOrderActivity.class);

		pickAddress(create, R.id.rl_create_order_activity_start_address, "发货地址");
		pickAddress(create, R.id.rl_create_order_activity_end_address, "收货地址");
		assertEquals("山西省太原市小店区坞城街道煤机厂", Device.text(create, R.id.tv_create_order_activity_start_address));
		assertEquals("北京北京市朝阳区建外街道电厂", Device.text(create, R.id.tv_create_order_activity_end_address));
		Device.type(create, R.id.create_order_activity_goods_weight, "4");
		Device.type(create, R.id.create_order_activity_goods_cast, "135");
		Device.type(create, R.id.tv_create_order_activity_remark_tip, "雨天苫布");
		Device.click(create, R.id.create_order_activity_goods_category);
		pickInGrid("建材");
		Device.click(create, R.id.sp_create_order_activity_pay_way);
		pickInGrid("预付运费");
		Device.type(create, R.id.create_order_activity_upload_cast, "40");
		Device.type(create, R.id.create_order_activity_download_cast, "25");
		Device.click(create, R.id.bt_create_order_activity_ok);
		Device.waitForToast("创建货单成功");
		assertTrue(create.isFinishing());
		Device.returnResult(main, create);

		Device.waitFor(() -> Owner.rows(inService, R.id.lv_orders_fragment_list) == 1);
		String row = Owner.texts(Owner.row(inService, R.id.lv_orders_fragment_list, 0));
		assertTrue(row, row.contains("建材    4辆    135.0元/吨") && row.contains("剩余4辆") && row.contains("电厂"));
		assertTrue(inService.findViewById(R.id.tv_orders_fragment_create_order).isShown());
	}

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
