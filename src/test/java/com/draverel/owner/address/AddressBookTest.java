/*
 * Exercises the address book against the backend as a logged-in, verified owner. Addresses are
 * seeded and read back through direct backend calls, so each test can compare what the screens
 * show with what was saved. The UI side goes through the book's two tabs, each a paged
 * pull-to-refresh list of sending or receiving addresses, the editor with its wheel dialogs, and
 * the order screen's address chooser. Every test starts with owner(), which installs and logs in a
 * new account. Row lookups lay the list out first, so rows exist as child views before they are
 * read.
 */
package com.draverel.owner.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draverel.owner.Contacts;
import com.draverel.owner.Device;
import com.draverel.owner.R;
import com.draverel.owner.activities.AddressActivity;
import com.draverel.owner.activities.AddressEditerActivity;
import com.draverel.owner.activities.ChooesStartAddressActivity;
import com.draverel.owner.activities.CreateOrderActivity;
import com.draverel.owner.activities.UserCenterActivity;
import com.draverel.owner.beans.Address;
import com.draverel.owner.utils.UserAccount;
import com.draverel.owner.widget.WheelView;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The address book: its two tabs and paging, the editor with its region and town pickers, edit,
 * delete, the default mark, picking an address for an order, and what sub-accounts may do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddressBookTest {
	@Test
	public void bookListsBothTabsAPageAtATime() throws Exception {
		String id = owner();
		// Seven addresses are two more than the list's page size of five, so the second page holds
		// exactly 发6 and 发7.
		for (int i = 1; i <= 7; i++) {
			seed(id, 1, "发" + i, false);
		}
		AddressActivity book = openBook();
		ListView send = list(book, 0);
		Device.waitFor(() -> names(send).size() == 5);
		// The receiving tab holds nothing, so this empty-list toast appears even though the
		// sending tab has rows.
		Device.waitForToast("无地址信息，请点击添加");
		assertEquals("[发1, 发2, 发3, 发4, 发5]", names(send).toString());
		View row = row(send, 0);
		assertEquals("发1", text(row, R.id.tv_address_item_name));
		assertTrue(text(row, R.id.tv_address_item_detail).startsWith("山西省太原市小店区坞城街道"));
		// Seeded addresses are not default, so the default mark is hidden but still takes its
		// space.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.cb_address_item_default).getVisibility());

		loadMore(send);
		Device.waitFor(() -> names(send).size() == 7);
		loadMore(send);
		// A third page is asked for after all seven are shown, so the backend has no more rows and
		// the list keeps its seven.
		Device.waitForToast("没有更多数据了");
		assertEquals(7, names(send).size());

		// pull down: page 1 again, then "load more" brings page 2, not page 1 twice
		pullDown(send);
		Device.waitFor(() -> names(send).size() == 5);
		loadMore(send);
		Device.waitFor(() -> names(send).size() == 7);
		// If pull-down had not reset the page counter, load-more would fetch page 1 again and the
		// list would not be these seven names in order.
		assertEquals("[发1, 发2, 发3, 发4, 发5, 发6, 发7]", names(send).toString());

		Device.click(book, R.id.tv_address_activity_tab2);
		assertEquals(1, ((ViewPager) book.findViewById(R.id.vp_index)).getCurrentItem());
		// The receiving tab is a separate list and shows none of the sending addresses.
		assertEquals(0, names(list(book, 1)).size());
	}


	@Test
	public void addFromTheBookWithContactRegionAndTown() throws Exception {
		String id = owner();
		AddressActivity book = openBook();
		ListView send = list(book, 0);
		Device.waitForToast("无地址信息，请点击添加");
		click(tab(book, 0), R.id.bt_start_address_fragment_address_create_address);
		AddressEditerActivity editor = Device.next(AddressEditerActivity.class);
		// A book opened from the sending tab gives a new-sending-address title and a sender label.
		assertTrue(Device.texts(editor).startsWith("新建发货地址 | 发货人 |"));

		// the contacts picker hands back a contact
		Contacts.install("李四", "13987654321");
		Device.click(editor, R.id.button_call);
		Contacts.pick(editor, "李四");
		assertEquals("李四", Device.text(editor, R.id.et_address_editer_activity_name));
		assertEquals("13987654321", Device.text(editor, R.id.et_address_editer_activity_phone));

		// Province index 3, city 0 and district 0 give 山西省太原市小店区, whose town wheel has entries, so
		// index 2 can be picked.
		pickRegion(editor, 3, 0, 0);
		assertEquals("山西省太原市小店区", Device.text(editor, R.id.et_address_editer_activity_city));
		Device.click(editor, R.id.et_address_editer_activity_town);
		WheelView towns = (WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.id_town);
		assertTrue(drawsNames(towns));
		towns.setCurrentItem(2);
		Device.clickInDialog(R.id.btn_confirm);
		assertEquals("营盘街道", Device.text(editor, R.id.et_address_editer_activity_town));
		Device.type(editor, R.id.et_address_editer_activity_detail, "长治路2号");
		Device.click(editor, R.id.sw_default);
		// The call here is repeated after the save, and the result of that second call is what
		// gets checked.
		Device.wire();
		Device.click(editor, R.id.bt_address_editer_activity_save);
		Device.waitFor(() -> editor.isFinishing());
		assertFalse(Device.wire().contains("/address/addressAdd"));
		// The saved row reaches the book only when the editor's result is delivered, so the list
		// is checked after this.
		Device.returnResult(book, editor);

		assertEquals("[李四]", names(send).toString());
		View row = row(send, "李四");
		assertEquals("山西省太原市小店区营盘街道长治路2号", text(row, R.id.tv_address_item_detail));
		assertEquals(View.VISIBLE, row.findViewById(R.id.cb_address_item_default).getVisibility());
		JSONObject a = saved(id, 1).getJSONObject(0);
		assertEquals("营盘街道", a.getString("town"));
		assertTrue(a.getBoolean("defaultAddress"));
		// The new address went only to the sending type and left the receiving list empty.
		assertEquals(0, saved(id, 2).length());
	}

	@Test
	public void editorRefusesMissingFieldsAndTakesAWholeDistrict() throws Exception {
		String id = owner();
		// State 2 in the intent opens the editor for a receiving address.
		AddressEditerActivity editor = Device.start(AddressEditerActivity.class, new Intent().putExtra("state", 2));
		assertTrue(Device.texts(editor).startsWith("新建收货地址 | 收货人 |"));
		// Each save() call checks one refusal, in the order the editor validates: name, name
		// length, phone, phone format, city, detail, detail length.
		save(editor, "请输入姓名");
		Device.type(editor, R.id.et_address_editer_activity_name, "欧阳大将军甲");
		// Six characters break the five-character name limit.
		save(editor, "姓名(限最多输入5个字)，请重新输入");
		Device.type(editor, R.id.et_address_editer_activity_name, "王五");
		save(editor, "请输入手机号");
		Device.type(editor, R.id.et_address_editer_activity_phone, "12345678901");
		// An eleven-digit number that starts with 12 is refused as a mobile number.
		save(editor, "请输入正确的手机号码");
		Device.type(editor, R.id.et_address_editer_activity_phone, "13712345678");
		save(editor, "请选择城市");
		pickRegion(editor, 0, 0, 1);
		// Province 0, city 0, district 1 is 北京市西城区, which has no towns, so the town field is set
		// to 全境 and tapping it only shows a toast.
		assertEquals("全境", Device.text(editor, R.id.et_address_editer_activity_town));
		Device.click(editor, R.id.et_address_editer_activity_town);
		assertEquals("无对应乡镇街道数据", ShadowToast.getTextOfLatestToast());
		save(editor, "请输入详细地址");
		Device.type(editor, R.id.et_address_editer_activity_detail, "一二三四五六七八九");
		save(editor, "详细地址(最多输入8个字)，请重新输入");
		// None of the refused saves reached the backend.
		assertEquals(0, saved(id, 2).length());

		Device.type(editor, R.id.et_address_editer_activity_detail, "建国门外1号");
		Device.click(editor, R.id.bt_address_editer_activity_save);
		Device.waitFor(() -> editor.isFinishing());
		Address a = (Address) shadowOf(editor).getResultIntent().getSerializableExtra("address");
		// 全境 is not part of the complete address, and the saved record carries no town field at
		// all.
		assertEquals("北京市北京市西城区建国门外1号", a.getCompleteAddress());
		assertEquals(a.getId().intValue(), saved(id, 2).getJSONObject(0).getInt("id"));
		assertFalse(saved(id, 2).getJSONObject(0).has("town"));
	}


	@Test
	public void editReplacesTheRowWithTheSavedAddress() throws Exception {
		String id = owner();
		seed(id, 2, "赵一", false);
		// The second seed's backend id is kept so the edited record can be matched by id later.
		int second = seed(id, 2, "钱二", false).getInt("id");
		AddressActivity book = openBook();
		Device.click(book, R.id.tv_address_activity_tab2);
		ListView receive = list(book, 1);
		Device.waitFor(() -> names(receive).size() == 2);
		click(row(receive, "钱二"), R.id.bt_address_item_edit);
		AddressEditerActivity editor = Device.next(AddressEditerActivity.class);
		assertEquals("钱二", Device.text(editor, R.id.et_address_editer_activity_name));
		assertEquals("13800138000", Device.text(editor, R.id.et_address_editer_activity_phone));
		assertEquals("山西省太原市小店区", Device.text(editor, R.id.et_address_editer_activity_city));
		assertEquals("长治路1号", Device.text(editor, R.id.et_address_editer_activity_detail));
		TextView town = (TextView) editor.findViewById(R.id.et_address_editer_activity_town);
		// The editor loads the town list for the stored district in the background, and the hint
		// changes once that lookup is done.
		Device.waitFor(() -> town.getHint().toString().equals("请选择乡镇街道（选填）"));
		assertEquals("坞城街道", town.getText().toString());
		// Counts the Volley network threads before the two region changes, so any thread they
		// leave behind shows up in the later count.
		long dispatchers = dispatchers();
		Device.type(editor, R.id.et_address_editer_activity_name, "孙三");
		Device.type(editor, R.id.et_address_editer_activity_detail, "新街3号");
		// moved to a district with towns, the old town is not kept; then to one without towns: 全境
		// leaves the address with no town
		pickRegion(editor, 0, 0, 0);
		assertEquals("", town.getText().toString());
		pickRegion(editor, 0, 0, 1);
		assertEquals("全境", town.getText().toString());
		// the town lookups share one request queue: no worker threads are left behind
		assertEquals(dispatchers, dispatchers());
		Device.wire();
		Device.click(editor, R.id.bt_address_editer_activity_save);
		Device.waitFor(() -> editor.isFinishing());
		assertFalse(Device.wire().contains("/address/addressUpdate"));
		Device.returnResult(book, editor);

		// Editing replaces the row where it stands, so 孙三 stays second, after 赵一.
		assertEquals("[赵一, 孙三]", names(receive).toString());
		assertEquals("北京市北京市西城区新街3号", text(row(receive, "孙三"), R.id.tv_address_item_detail));
		JSONObject a = saved(id, 2).getJSONObject(1);
		// The record at index 1 keeps the same id, so the edit updated the record and did not add
		// a new one.
		assertEquals(second, a.getInt("id"));
		assertEquals("孙三", a.getString("name"));
		assertFalse(a.has("town"));
	}

	@Test
	public void deleteAsksThenRemovesTheRow() throws Exception {
		String id = owner();
		seed(id, 1, "周一", false);
		seed(id, 1, "吴二", false);
		AddressActivity book = openBook();
		ListView send = list(book, 0);
		Device.waitFor(() -> names(send).size() == 2);
		click(row(send, "周一"), R.id.bt_address_item_delete);
		assertTrue(Device.dialogTexts().contains("确定要删除这个地址吗？"));
		Device.clickInDialog(R.id.address_delete_order_alertdialog_layout_bt_sure); // 取消
		assertEquals("", Device.dialogTexts());
		assertEquals(2, saved(id, 1).length());

		click(row(send, "周一"), R.id.bt_address_item_delete);
		Device.clickInDialog(R.id.address_delete_order_alertdialog_layout_bt_cancle); // 删除
		Device.waitFor(() -> names(send).size() == 1);
		assertEquals("删除地址成功", ShadowToast.getTextOfLatestToast());
		assertEquals("[吴二]", names(send).toString());
		assertEquals(1, saved(id, 1).length());
		assertEquals("吴二", saved(id, 1).getJSONObject(0).getString("name"));
	}

	@Test
	public void oneDefaultPerTypeShowsAfterRefresh() throws Exception {
		String id = owner();
		// Each type gets its own default: 甲 among sending addresses and 丙 among receiving ones.
		seed(id, 1, "甲", true);
		seed(id, 1, "乙", false);
		seed(id, 2, "丙", true);
		AddressActivity book = openBook();
		ListView send = list(book, 0);
		ListView receive = list(book, 1);
		Device.waitFor(() -> names(send).size() == 2 && names(receive).size() == 1);
		assertTrue(marked(send, "甲"));
		assertFalse(marked(send, "乙"));

		click(row(send, "乙"), R.id.bt_address_item_edit);
		AddressEditerActivity editor = Device.next(AddressEditerActivity.class);
		Device.click(editor, R.id.sw_default);
		Device.click(editor, R.id.bt_address_editer_activity_save);
		Device.waitFor(() -> editor.isFinishing());
		Device.returnResult(book, editor);
		// Right after the edit only the edited row is updated, so 甲 may still show as default
		// until the list is fetched again.
		assertTrue(marked(send, "乙"));

		Object before = send.getAdapter();
		pullDown(send);
		// The list has been reloaded once its adapter is a new object; before that the old rows
		// would still be checked.
		Device.waitFor(() -> send.getAdapter() != before);
		assertFalse(marked(send, "甲"));
		assertTrue(marked(send, "乙"));
		assertTrue(marked(receive, "丙"));
		// The backend cleared 甲's default when 乙 became default, and left the receiving type's
		// default alone.
		assertFalse(saved(id, 1).getJSONObject(0).getBoolean("defaultAddress"));
		assertTrue(saved(id, 2).getJSONObject(0).getBoolean("defaultAddress"));
	}

	@Test
	public void pickAddressesForAnOrderAndCreateOneThere() throws Exception {
		String id = owner();
		seed(id, 1, "郑一", false);
		// TAG 0 in the intent opens the order screen that these address rows belong to.
		CreateOrderActivity order = Device.start(CreateOrderActivity.class, new Intent().putExtra("TAG", 0));
		Device.click(order, R.id.rl_create_order_activity_start_address);
		ChooesStartAddressActivity chooser = Device.next(ChooesStartAddressActivity.class);
		assertEquals("发货地址", Device.text(chooser, R.id.title));
		ListView lv = (ListView) chooser.findViewById(R.id.lv_start_address_fragment_address_list);
		Device.waitFor(() -> names(lv).size() == 1);
		row(lv, "郑一").performClick();
		// Tapping a row in the chooser finishes it at once, with the picked address as its result.
		assertTrue(chooser.isFinishing());
		Device.returnResult(order, chooser);
		assertEquals("山西省太原市小店区坞城街道长治路1号", Device.text(order, R.id.tv_create_order_activity_start_address));

		Device.click(order, R.id.rl_create_order_activity_end_address);
		ChooesStartAddressActivity chooser2 = Device.next(ChooesStartAddressActivity.class);
		assertEquals("收货地址", Device.text(chooser2, R.id.title));
		// The receiving list is empty, so the chooser shows the empty toast before an address is
		// created from it.
		Device.waitForToast("无地址信息，请点击添加");
		Device.click(chooser2, R.id.bt_start_address_fragment_address_create_address);
		AddressEditerActivity editor = Device.next(AddressEditerActivity.class);
		assertTrue(Device.texts(editor).startsWith("新建收货地址"));
		Device.type(editor, R.id.et_address_editer_activity_name, "王六");
		Device.type(editor, R.id.et_address_editer_activity_phone, "15912345678");
		pickRegion(editor, 0, 0, 0);
		Device.click(editor, R.id.et_address_editer_activity_town);
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.id_town)).setCurrentItem(1);
		Device.clickInDialog(R.id.btn_confirm);
		Device.type(editor, R.id.et_address_editer_activity_detail, "东四1号");
		Device.click(editor, R.id.bt_address_editer_activity_save);
		Device.waitFor(() -> editor.isFinishing());
		// The editor's result goes back to the chooser, which adds the new row. A second result
		// then carries the picked row to the order screen.
		Device.returnResult(chooser2, editor);
		ListView lv2 = (ListView) chooser2.findViewById(R.id.lv_start_address_fragment_address_list);
		assertEquals("[王六]", names(lv2).toString());
		row(lv2, "王六").performClick();
		Device.returnResult(order, chooser2);
		assertEquals("北京市北京市东城区东华门街道东四1号", Device.text(order, R.id.tv_create_order_activity_end_address));
		// Creating the address from the chooser also saved it on the backend under the receiving
		// type.
		assertEquals(1, saved(id, 2).length());
	}

	@Test
	public void subAccountsCannotManageAddresses() throws Exception {
		String id = owner();
		seed(id, 1, "冯一", false);
		// Title 1 makes a clerk sub-account, and the phone is returned so it can log in.
		String clerk = subAccount(id, "1");
		AddressActivity book = openBook();
		ListView send = list(book, 0);
		Device.waitFor(() -> names(send).size() == 1);
		// the empty receiving tab has told so before the taps
		Device.waitForToast("无地址信息，请点击添加");
		// The cached user is replaced by the clerk's before each tap, and the button handlers then
		// refuse with the sub-account toast.
		refreshUser(clerk);
		click(row(send, "冯一"), R.id.bt_address_item_edit);
		assertEquals("您的账号是子账号，无权进行子账号编辑", ShadowToast.getTextOfLatestToast());
		refreshUser(clerk);
		click(row(send, "冯一"), R.id.bt_address_item_delete);
		assertEquals("您的账号是子账号，无权进行子账号编辑", ShadowToast.getTextOfLatestToast());
		// The delete refusal opens no confirm dialog, and the edit refusal starts no editor.
		assertEquals(null, ShadowDialog.getLatestDialog());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// a clerk may add, but not once the owner has removed the account
		Device.click(book, R.id.bt_start_address_fragment_address_create_address);
		AddressEditerActivity editor = Device.next(AddressEditerActivity.class);
		Device.type(editor, R.id.et_address_editer_activity_name, "陈七");
		Device.type(editor, R.id.et_address_editer_activity_phone, "13612345678");
		pickRegion(editor, 2, 0, 0);
		Device.type(editor, R.id.et_address_editer_activity_detail, "中山路8号");
		// The owner removes the clerk while the editor is open, so the backend refuses the save
		// and the editor stays open.
		Device.call("user/delMySubAccount", "user_id", id, "phone", clerk);
		Device.click(editor, R.id.bt_address_editer_activity_save);
		Device.waitForToast("新建地址失败\n用户不存在");
		assertFalse(editor.isFinishing());

		// Title 2 makes a finance sub-account. The toast is reset so the wait below sees a new
		// empty-list toast, not the earlier one.
		subAccount(id, "2");
		ShadowToast.reset();
		AddressActivity financeBook = openBook();
		Device.waitForToast("无地址信息，请点击添加");
		Device.click(financeBook, R.id.bt_start_address_fragment_address_create_address);
		AddressEditerActivity closed = Device.next(AddressEditerActivity.class);
		assertEquals("您的账号是财务人员子账号，不能进行常用地址管理", ShadowToast.getTextOfLatestToast());
		// For a finance account the editor refuses at start and finishes itself, and the owner's
		// one sending address is unchanged.
		assertTrue(closed.isFinishing());
		assertEquals(1, saved(id, 1).length());
	}

	// --- helpers ---

	/** The owner's sub-account (title 1 clerk, 2 finance), logged in with the password its SMS gave. */
	static String subAccount(String ownerId, String title) throws Exception {
		// The phone is new for each call, so repeated sub-accounts do not collide.
		String phone = Device.phone();
		Device.subAccount(ownerId, phone, title, "子账号");
		return phone;
	}

	/** What the home screen does on start: fetch the user again and cache it. */
	static long dispatchers() {
		// Counts live threads that are Volley NetworkDispatcher instances. Comparing two counts
		// shows whether new request queues were started in between.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
	}

	/**
	 * Fetches the user for this phone from the backend and caches it as the logged-in account, as
	 * if it had just logged in.
	 */
	static void refreshUser(String phone) throws Exception {
		UserAccount.getInstance().cacheLoginStatus(RuntimeEnvironment.getApplication(),
				new ResponseInfo<String>(Device.call("user/userGet", "phone", phone).toString()));
	}

	static boolean marked(ListView lv, String name) {
		// A row counts as default when its default mark is visible; otherwise the mark is
		// INVISIBLE.
		return row(lv, name).findViewById(R.id.cb_address_item_default).getVisibility() == View.VISIBLE;
	}

	/** Picks province, city and district on the region wheels and confirms. */
	static void pickRegion(Activity editor, int province, int city, int district) {
		// Opens the region dialog. Every wheel must draw its names before the indices are set and
		// confirmed.
		Device.click(editor, R.id.et_address_editer_activity_city);
		Dialog d = ShadowDialog.getLatestDialog();
		for (int wheel : new int[] { R.id.id_province, R.id.id_city, R.id.id_district }) {
			assertTrue(drawsNames(d.findViewById(wheel)));
		}
		((WheelView) d.findViewById(R.id.id_province)).setCurrentItem(province);
		((WheelView) d.findViewById(R.id.id_city)).setCurrentItem(city);
		((WheelView) d.findViewById(R.id.id_district)).setCurrentItem(district);
		Device.clickInDialog(R.id.btn_confirm);
		TextView town = (TextView) editor.findViewById(R.id.et_address_editer_activity_town);
		// After confirming, the editor looks up the district's towns in the background, and the
		// town field's hint changes once that is done. The callers rely on this wait before they
		// read the town.
		Device.waitFor(() -> town.getHint().toString().equals("请选择乡镇街道（选填）"));
	}

	/** Whether the wheel's rows draw their names whole: runs of pixel rows with dark text as tall as an 18sp name. */
	static boolean drawsNames(View wheel) {
		// Draws the wheel into an ARGB bitmap of its current size, so it must already be laid out;
		// a zero width or height makes createBitmap throw.
		Bitmap b = Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888);
		wheel.draw(new Canvas(b));
		int run = 0, longest = 0;
		for (int y = 0; y < b.getHeight(); y++) {
			boolean dark = false;
			for (int x = 0; x < b.getWidth(); x++) {
				// A pixel row counts as dark if any pixel in it is not transparent and has red
				// below 100.
				dark |= Color.alpha(b.getPixel(x, y)) > 0 && Color.red(b.getPixel(x, y)) < 100;
			}
			run = dark ? run + 1 : 0;
			longest = Math.max(longest, run);
		}
		// run counts dark rows in a row and resets on a light one. Dark runs of 10 and 16 rows
		// give a longest run of 16, which passes. Clipped names that reach no 15-row run fail.
		return longest >= 15;
	}

	/** Saves and expects the editor to refuse with that toast. */
	static void save(Activity editor, String toast) {
		Device.click(editor, R.id.bt_address_editer_activity_save);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		// A refused save leaves the editor open.
		assertFalse(editor.isFinishing());
	}

	/** The view of a tab of the book. */
	static View tab(AddressActivity book, int tab) {
		// Each tab is a fragment from the pager's adapter, and its view holds that tab's list and
		// create button.
		return ((Fragment) ((android.support.v4.app.FragmentPagerAdapter) ((ViewPager) book
				.findViewById(R.id.vp_index)).getAdapter()).getItem(tab)).getView();
	}

	/** A registered owner whose company the staff verified, logged in as the login screen does. */
	static String owner() throws Exception {
		Device.install();
		String phone = Device.phone();
		// The true argument gives a verified owner, the kind openBook() expects.
		Device.register(phone, "secret1", true);
		Device.login(phone, "secret1");
		// The backend user id that the direct calls below pass as user_id.
		return UserAccount.getInstance().getUserId();
	}

	/** Another device of the same owner saves an address. */
	static JSONObject seed(String userId, int type, String name, boolean def) throws Exception {
		// Every seeded address has the same phone, region, town and detail, so the tests tell them
		// apart only by name.
		JSONObject a = new JSONObject().put("name", name).put("phone", "13800138000").put("province", "山西省")
				.put("city", "太原市").put("country", "小店区").put("town", "坞城街道").put("detailedAddress", "长治路1号")
				.put("defaultAddress", def);
		// Returns the saved record from the response's object field, including its backend id.
		return Device.call("address/addressAdd", "user_id", userId, "type", "" + type, "address", a.toString())
				.getJSONObject("object");
	}

	/** The backend's saved addresses of a type (first page). */
	static JSONArray saved(String userId, int type) throws Exception {
		// Type 1 reads sending addresses and any other type reads receiving ones, first page only,
		// so at most one page of rows is seen.
		return Device.call(type == 1 ? "address/sendingAddressGet" : "address/receivingAddressGet", "user_id", userId,
				"page", "1").getJSONArray("object");
	}

	/** The user centre's address book row, for a verified owner. */
	static AddressActivity openBook() {
		Activity centre = Device.start(UserCenterActivity.class, new Intent());
		Device.click(centre, R.id.activity_user_center_address_ll);
		return Device.next(AddressActivity.class);
	}

	/** The list of a tab of the book. */
	static ListView list(AddressActivity book, int tab) {
		// Both tabs use the same list id, so the lookup is scoped to the tab's fragment view.
		return (ListView) tab(book, tab).findViewById(R.id.lv_start_address_fragment_address_list);
	}

	/** The names of the addresses the list holds. */
	static List<String> names(ListView lv) {
		List<String> names = new ArrayList<String>();
		// The list wraps its address adapter to add header and footer, and the names are read from
		// the wrapped adapter. A list with no adapter yet gives an empty list.
		HeaderViewListAdapter a = (HeaderViewListAdapter) lv.getAdapter();
		for (int i = 0; a != null && i < a.getWrappedAdapter().getCount(); i++) {
			names.add(((Address) a.getWrappedAdapter().getItem(i)).getName());
		}
		return names;
	}

	/** The row the list shows for its i-th address. */
	static View row(ListView lv, int i) {
		layout(lv);
		// Child views start at the first visible position and include headers. With one header and
		// the top row visible, address 0 is child 1.
		return lv.getChildAt(i + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
	}

	static View row(ListView lv, String name) {
		int i = names(lv).indexOf(name);
		// The failure message lists the names present, so a missing row shows what was there
		// instead.
		assertTrue(name + " not in " + names(lv), i >= 0);
		return row(lv, i);
	}

	static void layout(View v) {
		// Measures and lays the view out again at its current bounds after a short elapse, so rows
		// for newly loaded data exist as children.
		Device.elapse(20);
		v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
		v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void click(View row, int id) {
		row.findViewById(id).performClick();
		// Runs pending work on the main thread so the click's effects are in place before the next
		// check.
		Device.idle();
	}

	/** Taps the list's "load more" footer. */
	static void loadMore(ListView lv) {
		// The footer is only found as a child after layout.
		layout(lv);
		lv.findViewById(R.id.xlistview_footer_content).performClick();
		Device.idle();
	}

	/** Drags the list down past its header and lets go. */
	public static void pullDown(ListView lv) {
		long t = SystemClock.uptimeMillis();
		// Presses at y 20 near the top of the list.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		// Ten moves from y 60 to 420 in steps of 40, each stamped y ms after the press, drag the
		// header down. The release at y 420 at 500 ms then lets the list refresh.
		for (int y = 60; y <= 420; y += 40) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 420, 0));
		Device.idle();
	}
}
