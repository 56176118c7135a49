/*
 * Reaches the settings screen as a logged-in owner through Accounts.settings. It checks what each
 * entry opens, the feedback form with its character limit, and the logout flow. Feedback is
 * verified on the backend through Device.control. Logout is verified by the cleared session,
 * account entry and push records, and by a relaunch that lands on login.
 */
package com.draverel.owner.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.draverel.owner.Device;
import com.draverel.owner.R;
import com.draverel.owner.activities.AdvertisingActivity;
import com.draverel.owner.activities.FeedbackActivity;
import com.draverel.owner.activities.FirstTimeEntranceActivity;
import com.draverel.owner.activities.GradeActivity;
import com.draverel.owner.activities.SettingActivity;
import com.draverel.owner.activities.UserAgreementActivity;
import com.draverel.owner.activities.UserGuideActivity;
import com.draverel.owner.beans.DBPushBean;
import com.draverel.owner.utils.DBUtils;
import com.draverel.owner.utils.SPUtils;
import com.draverel.owner.utils.UserAccount;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;

/** The settings pages, feedback and logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void settingsPagesVersionGuideAgreementRatingAndUpdateCheck() throws Exception {
		SettingActivity settings = Accounts.settings(Accounts.owner("secret1"), "secret1");
		Application app = settings.getApplication();
		assertEquals("1.0", Device.text(settings, R.id.textview_version));
		Device.click(settings, R.id.settings_user_guide);
		UserGuideActivity guide = Device.next(UserGuideActivity.class);
		// The guide loads a bundled asset; reading that asset checks that it is present and
		// complete up to its closing tag.
		assertEquals("file:///android_asset/user.html",
				shadowOf((WebView) guide.findViewById(R.id.WebView)).getLastLoadedUrl());
		try (InputStream page = guide.getAssets().open("user.html")) {
			assertTrue(new String(page.readAllBytes(), "UTF-8").contains("</html>"));
		}
		Device.click(settings, R.id.settings_user_agreement);
		Device.next(UserAgreementActivity.class);
		Device.click(settings, R.id.settings_grade);
		Activity grade = Device.next(GradeActivity.class);
		// GradeActivity finishes at once and hands off to the store page for this package through
		// an ACTION_VIEW intent.
		assertTrue(grade.isFinishing());
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.draverel.owner", market.getDataString());

		Device.click(settings, R.id.activity_setting_bt_app_version);
		Device.waitForToast("您的软件已是最新版本，无需更新");
		// Clearing the active network makes the same button report no connection instead of the
		// up-to-date message.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Device.click(settings, R.id.activity_setting_bt_app_version);
		Device.waitForToast("没有网络连接，请确保手机能正常连接到网络");
	}

	@Test
	public void feedbackCountsCharactersAndIsStoredForThePhone() throws Exception {
		String phone = Accounts.owner("secret1");
		SettingActivity settings = Accounts.settings(phone, "secret1");
		Device.click(settings, R.id.settings_feedback);
		FeedbackActivity feedback = Device.next(FeedbackActivity.class);
		EditText content = (EditText) feedback.findViewById(R.id.feedback_content);
		assertFalse(feedback.findViewById(R.id.feedback_submit).isEnabled());
		content.getText().append("x".repeat(500));
		// The counter shows what is left of 500 characters: 500 x's leave 0.
		assertEquals("0", Device.text(feedback, R.id.feedback_remaind));
		content.getText().append("y");
		// A 501st character is refused with a toast and removed, so the text stays at exactly 500.
		Device.waitForToast("你输入的字数已经超过了限制！");
		assertEquals("x".repeat(500), content.getText().toString());
		content.getText().clear();
		assertEquals("500", Device.text(feedback, R.id.feedback_remaind));
		assertFalse(feedback.findViewById(R.id.feedback_submit).isEnabled());
		content.getText().append("发货很方便");
		// Five characters leave 500 - 5 = 495, and any text enables submit.
		assertEquals("495", Device.text(feedback, R.id.feedback_remaind));
		assertTrue(feedback.findViewById(R.id.feedback_submit).isEnabled());
		Device.wire();
		Device.click(feedback, R.id.feedback_submit);
		Device.waitForToast("提交反馈成功，感谢您的反馈，此页面将在5秒后关闭");
		// The phone must not appear in the feedback traffic captured by wire().
		assertFalse(Device.wire().contains(phone));
		Device.waitFor(feedback::isFinishing);
		// Device.control reads the feedback the backend stored for this phone: exactly one entry,
		// with the submitted text.
		JSONArray stored = Device.control("feedback", "phone", phone).getJSONArray("object");
		assertEquals(1, stored.length());
		assertEquals("发货很方便", stored.getJSONObject(0).getString("text"));
	}

	@Test
	public void logoutAsksThenClearsAccountAndNextStartGoesToLogin() throws Exception {
		String phone = Accounts.owner("secret1");
		SettingActivity settings = Accounts.settings(phone, "secret1");
		// A saved push record lets the test check later that logout empties that table.
		DBUtils.newInstance().save(new DBPushBean());
		Device.click(settings, R.id.settings_activity_login_out);
		assertTrue(Device.dialogTexts().contains("确认退出账号吗？ | 取消 | 确认"));
		// dialog_ok only closes the dialog and keeps the owner logged in; the logout itself
		// follows dialog_cancle.
		Device.clickInDialog(R.id.dialog_ok);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(UserAccount.getInstance().isLogin());

		Device.click(settings, R.id.settings_activity_login_out);
		Device.clickInDialog(R.id.dialog_cancle);
		Device.waitForToast("退出账号成功!");
		assertTrue(settings.isFinishing());
		FirstTimeEntranceActivity login = Device.next(FirstTimeEntranceActivity.class);
		// The login screen opens with the phone filled in, while the session and the stored
		// account entry are gone.
		assertEquals(phone, Device.text(login, R.id.edt_user_name));
		assertFalse(UserAccount.getInstance().isLogin());
		assertEquals("", SPUtils.get(login, "accounts_user_pref", ""));
		assertTrue(DBUtils.newInstance().findAll(DBPushBean.class).isEmpty());

		// A relaunch passes AdvertisingActivity after 2000 ms and lands on login, so no user is
		// restored.
		Device.launch();
		Device.elapse(2000);
		Device.next(AdvertisingActivity.class);
		Device.next(FirstTimeEntranceActivity.class);
		assertNull(UserAccount.getInstance().getUser());
	}
}
