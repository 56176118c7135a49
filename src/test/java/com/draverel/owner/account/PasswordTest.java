/*
 * Covers both ways an owner replaces a password: the forgot-password screen, reached from login
 * with an SMS code, and the change-password screen, reached through settings. Each success test
 * checks the toast and that the password never appears in wire(). It then checks that the new
 * password works and the old one fails. Each check test walks the validations in order and ends by
 * proving through Device.reply that the old password still logs in.
 */
package com.draverel.owner.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.draverel.owner.Device;
import com.draverel.owner.R;
import com.draverel.owner.activities.ChangePasswordActivity;
import com.draverel.owner.activities.FirstTimeEntranceActivity;
import com.draverel.owner.activities.ForgetPasswordActivity;
import com.draverel.owner.activities.HomeActivity;
import com.draverel.owner.activities.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Forgotten password (SMS code from the login screen) and changed password (from the settings). */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	/**
	 * Opens the forgot-password screen from the login screen's bt_jump link and checks its title,
	 * leaving the login screen open underneath.
	 */
	private static ForgetPasswordActivity openForget(FirstTimeEntranceActivity login) {
		Device.click(login, R.id.bt_jump);
		ForgetPasswordActivity forget = Device.next(ForgetPasswordActivity.class);
		assertEquals("找回密码", Device.text(forget, R.id.tv_title));
		return forget;
	}

	@Test
	public void forgottenPasswordSetsNewOneForLogin() throws Exception {
		String phone = Accounts.owner("secret1");
		Device.install();
		FirstTimeEntranceActivity login = Device.start(FirstTimeEntranceActivity.class, new Intent());
		ForgetPasswordActivity forget = openForget(login);
		Device.type(forget, R.id.et_register_activity_phone, phone);
		Device.click(forget, R.id.bt_register_activity_get_auth);
		Device.waitForToast("验证码获取成功");
		// Once a code is sent, the button shows a countdown label that starts with its retry text.
		assertTrue(Device.text(forget, R.id.bt_register_activity_get_auth).startsWith("再次获取("));
		// The code is read from the SMS the backend sent.
		String code = Device.sms(phone).getString("code");
		Device.type(forget, R.id.et_register_activity_auth, code);
		Device.type(forget, R.id.et_register_activity_password, "newpass1");
		Device.wire();
		Device.click(forget, R.id.bt_regiester_activity_regist);
		Device.waitForToast("修改密码成功");
		assertFalse(Device.wire().contains("newpass1"));
		// The login screen is still open under the finished forgot-password screen, so the test
		// types straight into it.
		Device.waitFor(forget::isFinishing);

		Device.type(login, R.id.edt_user_name, phone);
		Device.type(login, R.id.edt_user_passwd, "secret1");
		Device.click(login, R.id.btn_login);
		// The old password is refused, then the new one reaches HomeActivity.
		Device.waitForToast("登录失败密码错误");
		Device.type(login, R.id.edt_user_passwd, "newpass1");
		Device.click(login, R.id.btn_login);
		Device.next(HomeActivity.class);
	}

	@Test
	public void forgottenPasswordChecksPhoneCodeAndLength() throws Exception {
		String phone = Accounts.owner("secret1");
		Device.install();
		ForgetPasswordActivity forget = openForget(Device.start(FirstTimeEntranceActivity.class, new Intent()));
		View submit = forget.findViewById(R.id.bt_regiester_activity_regist);
		Device.click(forget, R.id.bt_register_activity_get_auth);
		Device.waitForToast("请输入手机号");
		// A fresh number has no account, so no code is sent and the button keeps its plain label
		// with no countdown.
		Device.type(forget, R.id.et_register_activity_phone, Device.phone());
		assertEquals(View.VISIBLE, forget.findViewById(R.id.delete_username_input).getVisibility());
		Device.click(forget, R.id.bt_register_activity_get_auth);
		Device.waitForToast("验证码获取失败\n该手机号未注册");
		assertEquals("获取验证码", Device.text(forget, R.id.bt_register_activity_get_auth));

		Device.type(forget, R.id.et_register_activity_phone, phone);
		Device.click(forget, R.id.bt_register_activity_get_auth);
		Device.waitForToast("验证码获取成功");
		Device.type(forget, R.id.et_register_activity_auth, "000000");
		// With only the code filled, submit stays disabled; it enables once the password field has
		// any text, even five characters.
		assertFalse(submit.isEnabled());
		Device.type(forget, R.id.et_register_activity_password, "12345");
		assertTrue(submit.isEnabled());
		// Length is checked only on submit: a five-character password gets the 6 to 12 character
		// message.
		Device.click(forget, R.id.bt_regiester_activity_regist);
		Device.waitForToast("请输入长度为6-12位数字或字母的密码");
		Device.type(forget, R.id.et_register_activity_password, "newpass1");
		Device.click(forget, R.id.bt_regiester_activity_regist);
		// This code was not taken from the SMS, so the reset is refused and the screen stays open.
		Device.waitForToast("修改密码失败验证码错误");
		assertFalse(forget.isFinishing());
		// Device.reply calls the backend directly; code 0 means the old password still logs in, so
		// the refused reset changed nothing.
		assertEquals(0, Device.reply("user/login", "phone", phone, "password", "secret1").getInt("code"));
	}

	@Test
	public void changePasswordStoresNewOne() throws Exception {
		String phone = Accounts.owner("secret1");
		SettingActivity settings = Accounts.settings(phone, "secret1");
		Device.click(settings, R.id.settings_change_password);
		ChangePasswordActivity change = Device.next(ChangePasswordActivity.class);
		Device.type(change, R.id.changepassword_current_password, "secret1");
		Device.type(change, R.id.changepassword_new_password, "newpass2");
		Device.type(change, R.id.changepassword_re_new_password, "newpass2");
		Device.wire();
		Device.click(change, R.id.changepassword_submit);
		Device.waitForToast("修改密码成功");
		assertFalse(Device.wire().contains("newpass2"));
		Device.waitFor(change::isFinishing);
		// The backend now accepts the new password and answers the old one with its wrong-password
		// message.
		assertEquals(0, Device.reply("user/login", "phone", phone, "password", "newpass2").getInt("code"));
		assertEquals("密码错误", Device.reply("user/login", "phone", phone, "password", "secret1").getString("msg"));
	}

	@Test
	public void changePasswordChecksLengthRepeatAndCurrentPassword() throws Exception {
		String phone = Accounts.owner("secret1");
		Device.click(Accounts.settings(phone, "secret1"), R.id.settings_change_password);
		ChangePasswordActivity change = Device.next(ChangePasswordActivity.class);
		View submit = change.findViewById(R.id.changepassword_submit);
		Device.type(change, R.id.changepassword_current_password, "wrong99");
		Device.type(change, R.id.changepassword_new_password, "12345");
		// Submit stays disabled while the repeat field is still empty.
		assertFalse(submit.isEnabled());
		Device.type(change, R.id.changepassword_re_new_password, "12345");
		assertTrue(submit.isEnabled());
		Device.click(change, R.id.changepassword_submit);
		Device.waitForToast("请输入长度为6-12位数字或字母的密码");
		Device.type(change, R.id.changepassword_new_password, "newpass2");
		Device.type(change, R.id.changepassword_re_new_password, "newpass3");
		Device.click(change, R.id.changepassword_submit);
		// The repeat differs from the new password, so the screen stops at the mismatch message.
		Device.waitForToast("两次输入的新密码不相同，请确认后输入");
		Device.type(change, R.id.changepassword_re_new_password, "newpass2");
		Device.click(change, R.id.changepassword_submit);
		// With the length and repeat checks passed, it is the wrong current password that fails,
		// and the screen stays open.
		Device.waitForToast("修改密码失败\n当前密码错误");
		assertFalse(change.isFinishing());
		assertEquals(0, Device.reply("user/login", "phone", phone, "password", "secret1").getInt("code"));
	}
}
