/*
 * Registers a fresh phone through the register screen and follows the automatic login to the
 * verification screen. It also checks each refusal the register screen gives on the way. The
 * success test reads the real SMS code, checks the intent markers passed on by each screen, and
 * skips verification to reach the orders screen. The check test reuses an existing owner to hit
 * the already-registered case and uses Device.elapse to run the code countdown out.
 */
package com.draverel.owner.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.draverel.owner.Device;
import com.draverel.owner.R;
import com.draverel.owner.activities.AuthenticationActivity;
import com.draverel.owner.activities.FirstTimeEntranceActivity;
import com.draverel.owner.activities.HomeActivity;
import com.draverel.owner.activities.RegisterActivity;
import com.draverel.owner.activities.UserAgreementActivity;
import com.draverel.owner.fragments.OrdersVoMainFragment;
import com.draverel.owner.utils.UserAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Register: the SMS code, the new owner's automatic login and the verification screen after it. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * Starts from a fresh install on the login screen and opens registration from its register
	 * button.
	 */
	private static RegisterActivity openRegister() throws Exception {
		Device.install();
		FirstTimeEntranceActivity login = Device.start(FirstTimeEntranceActivity.class, new Intent());
		Device.click(login, R.id.btn_register);
		return Device.next(RegisterActivity.class);
	}

	@Test
	public void registerLogsInAndOpensVerificationToSkip() throws Exception {
		String phone = Device.phone();
		RegisterActivity register = openRegister();
		Device.type(register, R.id.et_register_activity_phone, phone);
		Device.click(register, R.id.bt_register_activity_get_auth);
		Device.waitForToast("验证码获取成功");
		String code = Device.sms(phone).getString("code");
		Device.type(register, R.id.et_register_activity_auth, code);
		Device.type(register, R.id.et_register_activity_password, "secret1");
		Device.wire();
		Device.click(register, R.id.bt_regiester_activity_regist);
		HomeActivity home = Device.next(HomeActivity.class);
		assertFalse(Device.wire().contains("secret1"));
		// HomeActivity gets the extra 1 from registration; the default 0 would show that the extra
		// is missing.
		assertEquals(1, home.getIntent().getIntExtra("REGISTER_ACTIVITY_ONE", 0));
		Device.waitForToast("登陆成功，欢迎回来" + phone);
		assertTrue(register.isFinishing());
		assertEquals(phone, UserAccount.getInstance().getUser().getPhone());

		AuthenticationActivity auth = Device.next(AuthenticationActivity.class);
		// HomeActivity passes 2 on to the verification screen, which shows no back button on this
		// route.
		assertEquals(2, auth.getIntent().getIntExtra("HOME_ACTIVITY_TWO", 0));
		assertEquals(View.GONE, auth.findViewById(R.id.iv_back).getVisibility());
		assertTrue(Device.texts(auth).contains("未认证(认证通过，即可发货)"));
		// text_View skips verification: the screen finishes and the orders screen follows.
		Device.click(auth, R.id.text_View);
		assertTrue(auth.isFinishing());
		Device.next(OrdersVoMainFragment.class);
	}

	@Test
	public void registerChecksPhoneCodeCountdownPasswordAndAgreement() throws Exception {
		String owner = Accounts.owner("secret1");
		RegisterActivity register = openRegister();
		View getCode = register.findViewById(R.id.bt_register_activity_get_auth);
		View submit = register.findViewById(R.id.bt_regiester_activity_regist);
		Device.click(register, R.id.bt_register_activity_get_auth);
		Device.waitForToast("请输入手机号");
		// Eleven digits alone are not enough: this number gets the incorrect-number message.
		Device.type(register, R.id.et_register_activity_phone, "12345678901");
		Device.click(register, R.id.bt_register_activity_get_auth);
		Device.waitForToast("请输入正确的手机号码");
		Device.type(register, R.id.et_register_activity_phone, owner);
		Device.click(register, R.id.bt_register_activity_get_auth);
		// A registered number is refused, and the button stays enabled with its plain label, so no
		// countdown starts.
		Device.waitForToast("验证码获取失败\n该手机号已注册");
		assertEquals("获取验证码", Device.text(register, R.id.bt_register_activity_get_auth));
		assertTrue(getCode.isEnabled());

		Device.type(register, R.id.et_register_activity_phone, Device.phone());
		Device.click(register, R.id.bt_register_activity_get_auth);
		Device.waitForToast("验证码获取成功");
		assertTrue(Device.text(register, R.id.bt_register_activity_get_auth).startsWith("已发送("));
		assertFalse(getCode.isEnabled());
		// The countdown disables the button; after 60000 ms it returns to its plain label and can
		// be clicked again.
		Device.elapse(60000);
		assertEquals("获取验证码", Device.text(register, R.id.bt_register_activity_get_auth));
		assertTrue(getCode.isEnabled());

		Device.type(register, R.id.et_register_activity_auth, "000000");
		assertFalse(submit.isEnabled());
		Device.type(register, R.id.et_register_activity_password, "12345");
		// Submit enables once a password has any text and the agreement is checked; unchecking the
		// box disables it again.
		assertTrue(submit.isEnabled());
		((CheckBox) register.findViewById(R.id.cb_register_activity_agreement)).setChecked(false);
		assertFalse(submit.isEnabled());
		((CheckBox) register.findViewById(R.id.cb_register_activity_agreement)).setChecked(true);
		Device.click(register, R.id.bt_regiester_activity_regist);
		// The five-character password fails the 6 to 12 length rule on submit.
		Device.waitForToast("请输入长度为6-12位数字或字母的密码");
		Device.type(register, R.id.et_register_activity_password, "secret1");
		Device.click(register, R.id.bt_regiester_activity_regist);
		// With a valid password, the code not taken from the SMS is refused and registration stays
		// on screen.
		Device.waitForToast("验证码错误");
		assertFalse(register.isFinishing());

		Device.click(register, R.id.ruanjianxuke);
		UserAgreementActivity agreement = Device.next(UserAgreementActivity.class);
		// The agreement link opens a WebView on a bundled asset page.
		assertEquals("file:///android_asset/agreement.html",
				shadowOf((WebView) agreement.findViewById(R.id.WebView)).getLastLoadedUrl());
	}
}
