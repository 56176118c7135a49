/*
 * Drives the login screen for an owner made by Accounts.owner. It covers a successful login, the
 * field checks, a wrong password and the double-Back exit. The first test follows the whole path
 * to the orders screen and checks the stored session. The second stays on the login screen and
 * checks that nothing moves on after each refusal.
 */
package com.draverel.owner.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.draverel.owner.Device;
import com.draverel.owner.R;
import com.draverel.owner.activities.FirstTimeEntranceActivity;
import com.draverel.owner.activities.HomeActivity;
import com.draverel.owner.fragments.OrdersVoMainFragment;
import com.draverel.owner.utils.UserAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login: the login screen's checks, the backend's refusal, double Back, and the way to the main orders screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void loginWelcomesOwnerAndOpensOrdersWithVerifyDialog() throws Exception {
		String phone = Accounts.owner("secret1");
		Device.install();
		FirstTimeEntranceActivity login = Device.start(FirstTimeEntranceActivity.class, new Intent());
		Device.type(login, R.id.edt_user_name, phone);
		Device.type(login, R.id.edt_user_passwd, "secret1");
		// wire() is called here and again after the click; the later result must not hold the
		// typed password.
		Device.wire();
		Device.click(login, R.id.btn_login);
		HomeActivity home = Device.next(HomeActivity.class);
		Device.waitForToast("登陆成功，欢迎回来" + phone);
		assertFalse(Device.wire().contains("secret1"));
		// Both the login screen and HomeActivity finish, so Back from the orders screen cannot
		// return to either.
		assertTrue(login.isFinishing());
		assertTrue(home.isFinishing());
		assertEquals(phone, UserAccount.getInstance().getUser().getPhone());
		OrdersVoMainFragment orders = Device.next(OrdersVoMainFragment.class);
		assertTrue(Device.texts(orders).contains("在途 | 完结"));
		// This owner gets the verification prompt dialog over the orders screen right after login.
		assertNotNull(Accounts.dialogWith("亲，您还未认证，请快去认证吧"));
	}

	@Test
	public void loginChecksFieldsAndShowsBackendRefusal() throws Exception {
		String phone = Accounts.owner("secret1");
		Application app = Device.install();
		FirstTimeEntranceActivity login = Device.start(FirstTimeEntranceActivity.class, new Intent());
		View clear = login.findViewById(R.id.delete_username_input);
		assertEquals(View.GONE, clear.getVisibility());
		Device.type(login, R.id.edt_user_name, "13");
		assertEquals(View.VISIBLE, clear.getVisibility());
		Device.click(login, R.id.delete_username_input);
		assertEquals("", Device.text(login, R.id.edt_user_name));
		// After clearing, the button becomes INVISIBLE, not GONE as it was at start, so the layout
		// keeps its space.
		assertEquals(View.INVISIBLE, clear.getVisibility());

		// An empty user name is refused before the password field is looked at.
		Device.click(login, R.id.btn_login);
		Device.waitForToast("请输入有效用户名");
		Device.type(login, R.id.edt_user_name, phone);
		Device.click(login, R.id.btn_login);
		Device.waitForToast("请输入有效密码");
		Device.type(login, R.id.edt_user_passwd, "wrong99");
		assertEquals(View.VISIBLE, login.findViewById(R.id.delete_password_input).getVisibility());
		Device.click(login, R.id.btn_login);
		Device.waitForToast("登录失败密码错误");
		// A refused login starts no activity and leaves no session.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(!UserAccount.getInstance().isLogin());
		// The first Back only warns and keeps the screen; a second Back exits.
		login.onBackPressed();
		Device.waitForToast("请再按一次返回退出");
		assertTrue(!login.isFinishing());
		login.onBackPressed();
		assertTrue(login.isFinishing());
	}
}
