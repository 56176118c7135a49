/*
 * Sets up an owner with shipped goods on the backend, then checks the business analysis screen and
 * its shipment detail screen against them. shipments() builds the data, logs in, loads the
 * customer and place lists as home would, and opens the analysis screen from the user centre. The
 * tests then drive its wheel filters, date pickers, paging and detail rows. rows() and shown()
 * read only what is visible, so hidden totals count as empty text.
 */
package com.draverel.owner.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.draverel.owner.Device;
import com.draverel.owner.R;
import com.draverel.owner.activities.AnalysisActivity;
import com.draverel.owner.activities.AnalysisDetailActivity;
import com.draverel.owner.activities.UserCenterActivity;
import com.draverel.owner.activities.VoOrderDetailActivity;
import com.draverel.owner.utils.CustomerList;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Business analysis over the owner's goods and the vehicles that carried them, and a shipment's vehicles. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {

	/**
	 * A verified owner, logged in, with six shipments (newest first): 3 cars of 煤炭 from 一号煤矿 to 张三
	 * (two taken, one loaded with 30 t), 1 car of 钢材 from 二号煤矿 to 李四 (taken, loaded with 20 t), and
	 * four of 煤炭 from 一号煤矿 to 张三 that no vehicle took.
	 */
	private static AnalysisActivity shipments(String phone) throws Exception {
		Owner o = Owner.verified(phone);
		// Addresses of type 1 are the places goods leave from, and type 2 addresses are the
		// customers.
		int mine1 = o.address(1, "老张", "一号煤矿");
		int mine2 = o.address(1, "老李", "二号煤矿");
		int zhang = o.address(2, "张三", "电厂");
		int li = o.address(2, "李四", "钢厂");
		for (int i = 0; i < 4; i++) {
			o.goods(mine1, zhang, "煤炭", 1);
		}
		// Only the steel shipment's id is used afterwards, so the four untaken coal shipments are
		// never referred to again.
		String steel = o.goods(mine2, li, "钢材", 1);
		Device.control("take", "goods_id", steel, "phone", "13900000821", "name", "赵师傅", "plate", "晋B11111");
		Device.control("move", "goods_id", steel, "state", "4", "tonnage", "20");
		String coal = o.goods(mine1, zhang, "煤炭", 3);
		// Two of the three coal cars are taken by the same driver, and only the first resulting
		// order is moved on with 30 t.
		JSONArray taken = Device.control("take", "goods_id", coal, "count", "2", "phone", "13900000822", "name",
				"钱师傅", "plate", "晋A22222").getJSONArray("object");
		Device.control("move", "order_id", taken.getJSONObject(0).getJSONObject("order").getString("id"), "state",
				"4", "tonnage", "30");
		Device.login(o.phone, "123456");
		// as the home screen does after a login
		CustomerList.getCustomers();
		CustomerList.getPlaces();
		// Analysis filters need the customer and place lists, which load in the background, so
		// both must be non-null before the screen opens.
		Device.waitFor(() -> CustomerList.getCustomers() != null && CustomerList.getPlaces() != null);
		UserCenterActivity center = Device.start(UserCenterActivity.class, new Intent());
		Device.click(center, R.id.activity_user_center_layout_setting_item_analysis);
		AnalysisActivity a = Device.next(AnalysisActivity.class);
		Device.waitFor(() -> rows(a) > 0);
		return a;
	}

	private static int rows(AnalysisActivity a) {
		ListView list = (ListView) a.findViewById(R.id.analysis_list);
		// Gives -1 while the list has no adapter, apart from 0 for a loaded empty list. Headers
		// and footers are left out of the count.
		return list.getAdapter() == null ? -1 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Picks the wheel's entry (0 is "不限") in the filter the view opens, and waits for the list. */
	private static void pick(AnalysisActivity a, int view, int entry, int rows) {
		// Each filter view opens a dialog with a single wheel. The entry is dragged to there,
		// confirmed, and the list must then reach the expected row count.
		Device.click(a, view);
		Owner.drag(ShadowDialog.getLatestDialog().findViewById(R.id.id_town), entry);
		Device.clickInDialog(R.id.btn_confirm);
		Device.waitFor(() -> rows(a) == rows);
	}

	private static String shown(AnalysisActivity a, int id) {
		// Hidden views count as an empty string, so a test can check for absence and value with
		// one comparison.
		return a.findViewById(id).getVisibility() == View.VISIBLE ? Device.text(a, id) : "";
	}

	@Test
	public void analysisShowsTotalsRowsPagesAndThePlace() throws Exception {
		AnalysisActivity a = shipments("13500000811");
		// The first page holds five of the six shipments. The total of 3 cars and 50 t adds the
		// two coal cars with 30 t and the steel car with 20 t.
		assertEquals(5, rows(a));
		assertEquals("共计：3辆    50.0吨", shown(a, R.id.analysis_total));
		assertEquals("", shown(a, R.id.analysis_company));
		View coal = Owner.row((ListView) a.findViewById(R.id.analysis_list), "张三");
		assertTrue(Owner.shows(coal, "煤炭") && Owner.shows(coal, "2辆") && Owner.shows(coal, "30.0吨"));
		Device.click(a, R.id.xlistview_footer_content);
		Device.waitFor(() -> rows(a) == 6);
		Device.click(a, R.id.xlistview_footer_content);
		Device.waitForToast("没有更多数据了");
		assertEquals(6, rows(a));

		// Place entry 2 is 二号煤矿, which leaves only the steel shipment, with one car and 20 t.
		pick(a, R.id.analysis_place_picker, 2, 1);
		assertEquals("二号煤矿", shown(a, R.id.analysis_company));
		assertEquals("共计：1辆    20.0吨", shown(a, R.id.analysis_total));
		assertTrue(Owner.shows(a.findViewById(R.id.analysis_list), "李四"));
	}

	@Test
	public void filtersNarrowTheShipmentsAndUnlimitedClears() throws Exception {
		AnalysisActivity a = shipments("13500000812");
		// Category entry 2 is 钢材, so only the steel shipment is left.
		pick(a, R.id.analysis_category_picker, 2, 1);
		assertEquals("钢材", Device.text(a, R.id.analysis_category_picker));
		assertEquals("共计：1辆    20.0吨", shown(a, R.id.analysis_total));
		pick(a, R.id.analysis_category_picker, 0, 5);
		assertEquals("不限", Device.text(a, R.id.analysis_category_picker));

		pick(a, R.id.analysis_customer_picker, 2, 1);
		assertEquals("李四", Device.text(a, R.id.analysis_customer_picker));
		// Customer 李四 and place 一号煤矿 share no shipment, so the list is empty and total and company
		// are hidden.
		pick(a, R.id.analysis_place_picker, 1, 0);
		assertEquals("", shown(a, R.id.analysis_total) + shown(a, R.id.analysis_company));
		// Clearing the customer leaves the 一号煤矿 filter: five coal shipments, with the two taken
		// cars and 30 t.
		pick(a, R.id.analysis_customer_picker, 0, 5);
		assertEquals("一号煤矿", shown(a, R.id.analysis_company));
		assertEquals("共计：2辆    30.0吨", shown(a, R.id.analysis_total));

		// a start date confirmed unscrolled comes unpadded (a month back); a scrolled end date padded
		Calendar now = Calendar.getInstance();
		Device.click(a, R.id.ll_analysis_start_date);
		Device.clickInDialog(R.id.set);
		// Calendar.MONTH is zero-based and unpadded here. On day 5 of the fourth month this
		// expects year-3-5, while the scrolled end date below would read as (year-1)-04-05.
		assertEquals(now.get(Calendar.YEAR) + "-" + now.get(Calendar.MONTH) + "-" + now.get(Calendar.DAY_OF_MONTH),
				shown(a, R.id.analysis_start_date));
		Device.waitFor(() -> !Device.dialogTexts().contains("正在加载") && rows(a) == 5);
		Device.click(a, R.id.ll_analysis_end_date);
		// Dragging the year wheel back by one sets an end date a year ago, before every shipment,
		// so no rows remain.
		Owner.drag(ShadowDialog.getLatestDialog().findViewById(R.id.year), -1);
		Device.clickInDialog(R.id.set);
		assertEquals(String.format("%d-%02d-%02d", now.get(Calendar.YEAR) - 1, now.get(Calendar.MONTH) + 1,
				now.get(Calendar.DAY_OF_MONTH)), shown(a, R.id.analysis_end_date));
		Device.waitFor(() -> rows(a) == 0);
		Device.click(a, R.id.ll_analysis_end_date);
		// The unlimited button clears both dates, and the list returns to five rows.
		Device.clickInDialog(R.id.unLimit);
		Device.waitFor(() -> rows(a) == 5);
		assertEquals("", shown(a, R.id.analysis_start_date) + shown(a, R.id.analysis_end_date));
	}

	@Test
	public void shipmentDetailListsItsVehiclesAndOpensOne() throws Exception {
		AnalysisActivity a = shipments("13500000813");
		// the first page fails; load-more asks for it again
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		AnalysisDetailActivity d;
		try {
			Owner.row((ListView) a.findViewById(R.id.analysis_list), "2辆").performClick();
			d = Device.next(AnalysisDetailActivity.class);
			Device.waitForToast("网络加载失败，请稍后重试");
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		Device.click(d, R.id.xlistview_footer_content);
		// The detail screen gets the analysis's left and right header texts as extras. With no
		// place filter, left is N/A.
		assertEquals("N/A", d.getIntent().getStringExtra("left"));
		assertEquals("共计：3辆    50.0吨", d.getIntent().getStringExtra("right"));
		ListView list = (ListView) d.findViewById(R.id.analysis_detail_list);
		// Four rows in this list are expected once load-more has fetched the page that failed.
		Device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		assertEquals("一号煤矿", Device.text(d, R.id.analysis_detail_company));
		assertEquals("煤炭", Device.text(d, R.id.analysis_detail_category));
		assertEquals("张三", Device.text(d, R.id.analysis_detail_customer));
		View loaded = Owner.row(list, "送货中");
		// The detail total counts only the coal shipment's taken cars: 2 cars and 30 t.
		assertEquals("共计： 2辆    30.0吨", Device.text(d, R.id.analysis_detail_total));
		for (String s : new String[] { "钱师傅", "晋A22222", "30.0", "13900000822" }) {
			assertTrue(s, Owner.shows(loaded, s));
		}
		// The taken car that was never moved on shows 0.0 t.
		assertTrue(Owner.shows(Owner.row(list, "装货中"), "0.0"));
		Device.click(d, R.id.xlistview_footer_content);
		Device.waitForToast("没有更多数据了");
		loaded.performClick();
		VoOrderDetailActivity detail = Device.next(VoOrderDetailActivity.class);
		assertTrue(Device.texts(detail).contains("送货中 | 货物类别 | 煤炭"));
		assertTrue(Device.texts(detail).contains("实际载货 | 30.0吨"));

		// An untaken shipment has no vehicles, so its detail screen only shows a no-data toast.
		Owner.row((ListView) a.findViewById(R.id.analysis_list), "0辆").performClick();
		Device.next(AnalysisDetailActivity.class);
		Device.waitForToast("无数据");
	}
}
