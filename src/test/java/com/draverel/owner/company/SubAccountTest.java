/*
 * Robolectric tests of the sub-account screens. Each test registers its own verified owner with a
 * distinct phone number, so the tests share no accounts. The first test adds a finance sub-account
 * from a picked contact, checks the call dialog and the SMS login, and deletes the account. The
 * second checks each validation toast in turn, and the third logs in as a finance sub-account and
 * checks what it is refused. The pager's pages are found through the fragment tags that
 * openSubAccounts makes available.
 */
package com.draverel.owner.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.draverel.owner.Contacts;
import com.draverel.owner.Device;
import com.draverel.owner.R;
import com.draverel.owner.activities.AddSubAccountActivity;
import com.draverel.owner.activities.SubAccountActivity;
import com.draverel.owner.activities.UserCenterActivity;
import com.draverel.owner.utils.UserAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sub-accounts: the owner adds one from the contacts and deletes it; a sub-account meets its limits. */
@RunWith(RobolectricTestRunner.class)
public class SubAccountTest {

	/**
	 * Opens the screen the way a user would, from the user center, and returns the
	 * SubAccountActivity that click started.
	 */
	private static SubAccountActivity openSubAccounts() {
		UserCenterActivity center = Device.start(UserCenterActivity.class, new Intent());
		Device.click(center, R.id.activity_user_center_layout_setting_item_sub_account);
		return Device.next(SubAccountActivity.class);
	}

	/** The list of the page (0 senders, 1 finance), as the pager's adapter tags its fragments. */
	private static ListView list(SubAccountActivity a, int page) {
		// The tag follows the "android:switcher:<pager id>:<position>" form that
		// FragmentPagerAdapter gives its fragments. If that page has not been created yet, no
		// fragment is found and the getView call fails.
		return (ListView) a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.sub_account_page + ":" + page).getView()
				.findViewById(R.id.sub_account_list);
	}

	@Test
	public void ownerAddsFinanceSubAccountFromContactsThenDeletesIt() throws Exception {
		Owner owner = Owner.verified("13500000801");
		Device.login(owner.phone, "123456");
		Contacts.install("刘会计", "13812345678");
		SubAccountActivity subs = openSubAccounts();
		// With no sub-accounts yet, opening the screen shows the empty-list toast.
		Device.waitForToast("无子账号，请点击添加");
		Device.click(subs, R.id.sub_account_accountant);
		ListView finance = list(subs, 1);
		Owner.row(finance, "＋ 添加子账号").performClick();
		AddSubAccountActivity add = Device.next(AddSubAccountActivity.class);
		// Adding from the finance page passes state 2, which matches the role "2" given to
		// Device.subAccount for a finance sub-account in the third test.
		assertEquals(2, add.getIntent().getIntExtra("state", 0));

		Device.click(add, R.id.button_call);
		// Picking the contact fills both the name field and the phone field, as the two asserts
		// check.
		Contacts.pick(add, "刘会计");
		assertEquals("刘会计", Device.text(add, R.id.add_sub_account_name));
		assertEquals("13812345678", Device.text(add, R.id.add_sub_account_phone));
		Device.click(add, R.id.add_sub_account_submit);
		Device.waitForToast("添加子账号成功！");
		// The clock is advanced a little after the toast, because the activity only reports
		// isFinishing after that.
		Device.elapse(500);
		assertTrue(add.isFinishing());
		// Hands the add screen's result back to the list screen, which then shows the new row.
		Device.returnResult(subs, add);
		Device.waitFor(() -> Owner.shows(list(subs, 1), "刘会计"));
		// The new account appears only on the finance page, not on the senders page.
		assertFalse(Owner.shows(list(subs, 0), "刘会计"));
		Owner.row(list(subs, 1), "刘会计").findViewById(R.id.user_item_connect).performClick();
		Device.idle();
		// The call dialog shows the phone number followed by " | " and has a 拨打 button.
		assertTrue(Device.dialogTexts().contains("13812345678 | ") && Device.dialogTexts().contains("拨打"));
		org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();

		// the sub-account logs in with the password the SMS brought
		String password = Device.sms("13812345678").getString("code");
		// The new account's password reaches it only by SMS. Logging in with it returns code 0.
		assertEquals(0, Device.call("user/login", "phone", "13812345678", "password", password).getInt("code"));

		// Edit mode changes the button's text to 完成 and hides the add row.
		Device.click(subs, R.id.sub_account_editot);
		assertEquals("完成", Device.text(subs, R.id.sub_account_editot));
		View row = Owner.row(list(subs, 1), "刘会计");
		assertFalse(Owner.shows(list(subs, 1), "＋ 添加子账号"));
		row.findViewById(R.id.user_item_delete).performClick();
		// Tapping delete scrolls the row sideways (scrollX > 0) to show the confirm button.
		assertTrue(row.getScrollX() > 0);
		row.findViewById(R.id.user_item_delete_confirm).performClick();
		Device.waitForToast("删除子账号成功");
		assertFalse(Owner.shows(list(subs, 1), "刘会计"));
		// After the delete, the same login answers with code 1.
		assertEquals(1, Device.reply("user/login", "phone", "13812345678", "password", password).getInt("code"));
	}

	@Test
	public void addingChecksNamePhoneAndServerRefusal() throws Exception {
		Owner owner = Owner.verified("13500000802");
		Device.login(owner.phone, "123456");
		AddSubAccountActivity add = Device.start(AddSubAccountActivity.class, new Intent().putExtra("state", 1));
		// The cases are checked in the order name, then phone. They are: an empty name, an empty
		// phone, a ten-digit phone, an eleven-digit phone starting with 12, a six-character name
		// (the limit is five), and the owner's own phone, which the server refuses.
		String[][] cases = { { "", "13812345671", "请输入子账户姓名" }, { "小王", "", "请输入手机号" },
				{ "小王", "1381234567", "请输入正确的手机号码" }, { "小王", "12812345671", "请输入正确的手机号码" },
				{ "欧阳小王八蛋", "13812345671", "姓名（限最多输入5个字），请重新输入" },
				{ "小王", owner.phone, "服务器异常，提交失败，请稍后再试该手机号已注册" } };
		for (String[] c : cases) {
			// Toasts are cleared on every pass, so a toast from an earlier case, such as the same
			// wrong-number toast for cases three and four, cannot satisfy this wait.
			ShadowToast.reset();
			Device.type(add, R.id.add_sub_account_name, c[0]);
			Device.type(add, R.id.add_sub_account_phone, c[1]);
			Device.click(add, R.id.add_sub_account_submit);
			Device.waitForToast(c[2]);
			assertFalse(add.isFinishing());
		}
		// None of the six attempts created a sub-account, so the role 1 list stays empty.
		assertEquals("[]", Device.call("user/getMySubAccount", "user_id", owner.id, "role", "1").get("object").toString());
	}

	@Test
	public void financeSubAccountCannotManageSubAccountsOrdersOrAddresses() throws Exception {
		Owner owner = Owner.verified("13500000803");
		// Makes a finance sub-account (role 2). The role check below shows that the session is now
		// that account.
		Device.subAccount(owner.id, "13812345679", "2", "钱会计");
		assertEquals(2, UserAccount.getInstance().getUserRole());

		SubAccountActivity subs = openSubAccounts();
		Device.waitForToast("您的账号是子帐号，无权进行子帐号添加");
		// Waits on either page, so it does not depend on which list fills first. The next line
		// then requires the finance page.
		Device.waitFor(() -> Owner.shows(list(subs, 0), "钱会计") || Owner.shows(list(subs, 1), "钱会计"));
		assertTrue(Owner.shows(list(subs, 1), "钱会计"));
		Device.click(subs, R.id.sub_account_editot);
		Device.waitForToast("您的账号是子账号，无权进行子账号编辑");
		// The refusal leaves the button text at 编辑, so edit mode never starts.
		assertEquals("编辑", Device.text(subs, R.id.sub_account_editot));
		// Cleared because the same refusal toast is expected again from the add row.
		ShadowToast.reset();
		Owner.row(list(subs, 1), "＋ 添加子账号").performClick();
		Device.waitForToast("您的账号是子账号，无权进行子账号编辑");
		// The refused add row starts no activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Both screens refuse a finance sub-account at once: they show a toast and finish
		// themselves.
		Activity order = Device.start(com.draverel.owner.activities.CreateOrderActivity.class, new Intent().putExtra("TAG", 0));
		Device.waitForToast("您的账号是财务人员子账号，不能发货");
		assertTrue(order.isFinishing());
		Activity address = Device.start(com.draverel.owner.activities.AddressEditerActivity.class, new Intent().putExtra("state", 1));
		Device.waitForToast("您的账号是财务人员子账号，不能进行常用地址管理");
		assertTrue(address.isFinishing());
	}
}
