/*
 * Robolectric test of the orders screen's two lists. The setup creates an order with two cars
 * under way, a cancelled order and five one-car orders, which makes six in-service orders and one
 * finished order. The test checks loading a page at a time through the footer, refresh by pull,
 * the behavior offline, which row carries which text, and the avatar link. Both lists are read
 * through the package's Owner helpers page, rows, row and pull.
 */
package com.draverel.owner.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.draverel.owner.Device;
import com.draverel.owner.R;
import com.draverel.owner.activities.UserCenterActivity;
import com.draverel.owner.fragments.OrdersVoMainFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The orders screen: 在途 and 完结 lists, page by page, and the avatar. */
@RunWith(RobolectricTestRunner.class)
public class OrdersScreenTest {

	@Test
	public void listsInServiceAndFinishedOrdersPageByPage() throws Exception {
		Owner.login(true);
		JSONObject carried = Owner.goods(3, "煤炭");
		// Two of the three cars are taken, and after the move the row shows 送货2辆 with 剩余1辆.
		Device.control("take", "goods_id", carried.getString("id"), "count", "2");
		Device.control("move", "goods_id", carried.getString("id"), "state", "4", "tonnage", "31");
		JSONObject cancelled = Owner.goods(2, "钢材");
		Device.call("goods/goodsCancel", "user_id", Owner.id, "goods_id", cancelled.getString("id"));
		for (int i = 0; i < 5; i++) {
			Owner.goods(1, "粮食");
		}

		Activity a = Device.start(OrdersVoMainFragment.class, new Intent());
		View inService = Owner.page(a, 0);
		// Only five of the six in-service orders come in the first load. The oldest, carried,
		// arrives with the next page.
		Device.waitFor(() -> Owner.rows(inService, R.id.lv_orders_fragment_list) == 5);
		assertEquals(View.VISIBLE, inService.findViewById(R.id.tv_orders_fragment_create_order).getVisibility());
		assertEquals(View.INVISIBLE, inService.findViewById(R.id.tv_orders_fragment_mask).getVisibility());
		// An offline footer tap shows the error toast and leaves the five rows as they were.
		Device.offline("http", () -> {
			inService.findViewById(R.id.xlistview_footer_content).performClick();
			Device.waitForToast("服务器异常，正在调试中，请稍后再试！");
		});
		assertEquals(5, Owner.rows(inService, R.id.lv_orders_fragment_list));
		inService.findViewById(R.id.xlistview_footer_content).performClick();
		Device.waitFor(() -> Owner.rows(inService, R.id.lv_orders_fragment_list) == 6);
		String row = Device.texts(Owner.row(inService, R.id.lv_orders_fragment_list, 5));
		assertTrue(row, row.contains("No." + carried.getString("goodNo")) && row.contains("太原市")
				&& row.contains("北京市") && row.contains("电厂") && row.contains("煤炭    3辆    120.5元/吨")
				&& row.contains("装货0辆") && row.contains("送货2辆") && row.contains("已送达0辆")
				&& row.contains("剩余1辆") && row.contains("建单时间："));
		// A third load finds nothing more and shows the 没有更多数据了 toast.
		inService.findViewById(R.id.xlistview_footer_content).performClick();
		Device.waitForToast("没有更多数据了");

		Device.click(a, R.id.tv_orders_activity_tab2);
		View finished = Owner.page(a, 1);
		Device.waitFor(() -> Owner.rows(finished, R.id.lv_orders_fragment_list) == 1);
		View done = Owner.row(finished, R.id.lv_orders_fragment_list, 0);
		assertTrue(Device.texts(done), Device.texts(done).contains("No." + cancelled.getString("goodNo")));
		ImageView stamp = (ImageView) done.findViewById(R.id.imageView_b);
		assertEquals(R.drawable.icon_cancel, shadowOf(stamp.getDrawable()).getCreatedFromResId());

		// Cancelling carried as well moves it to the finished tab, and the pull refresh then shows
		// it as the second row.
		Device.call("goods/goodsCancel", "user_id", Owner.id, "goods_id", carried.getString("id"));
		Owner.pull(finished, R.id.lv_orders_fragment_list);
		Device.waitFor(() -> Owner.rows(finished, R.id.lv_orders_fragment_list) == 2);
		assertTrue(Device.texts(Owner.row(finished, R.id.lv_orders_fragment_list, 1)).contains(carried.getString("goodNo")));
		// An offline pull leaves the finished list empty, and a later online footer tap loads both
		// rows again.
		Device.offline("http", () -> {
			Owner.pull(finished, R.id.lv_orders_fragment_list);
			Device.waitFor(() -> Owner.rows(finished, R.id.lv_orders_fragment_list) == 0);
		});
		finished.findViewById(R.id.xlistview_footer_content).performClick();
		Device.waitFor(() -> Owner.rows(finished, R.id.lv_orders_fragment_list) == 2);

		// The avatar opens the user center.
		Device.click(a, R.id.tv_orders_activity_avater);
		assertEquals(UserCenterActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
	}
}
