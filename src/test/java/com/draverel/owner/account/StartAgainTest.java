/*
 * Drives the launch flow twice. First with no ad stored: one back press on the splash only warns,
 * and the ad screen hands straight on to login. Then after the ad image has been downloaded: its
 * countdown, image tap and skip button are checked before login, and again on a logged-in start.
 * That logged-in start must also pick up a user state changed on the backend while the app was
 * closed.
 */
package com.draverel.owner.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.draverel.owner.Device;
import com.draverel.owner.R;
import com.draverel.owner.activities.AdvertisingActivity;
import com.draverel.owner.activities.FirstTimeEntranceActivity;
import com.draverel.owner.activities.HomeActivity;
import com.draverel.owner.activities.UserCenterActivity;
import com.draverel.owner.activities.WelcomeActivity;
import com.draverel.owner.fragments.OrdersVoMainFragment;
import com.draverel.owner.utils.SPUtils;
import com.draverel.owner.utils.UserAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Start without a stored ad, a later start with the ad's skip button, and a start when logged in (user refreshed). */
@RunWith(RobolectricTestRunner.class)
public class StartAgainTest {

	@Test
	public void firstStartGoesStraightOnAndOneBackOnSplashOnlyWarns() throws Exception {
		Activity welcome = Device.launch();
		welcome.onBackPressed();
		// One back press on the splash only shows the press-again toast, and the splash must keep
		// running.
		Device.waitForToast("请再按一次返回退出");
		assertTrue(!welcome.isFinishing());
		Device.elapse(2000);
		Activity ad = Device.next(AdvertisingActivity.class);
		// With no stored ad, the ad screen finishes itself at once, so after the 2000 ms splash
		// delay both it and the splash are already finishing.
		assertTrue(welcome.isFinishing());
		assertTrue(ad.isFinishing());
		Device.next(FirstTimeEntranceActivity.class);
	}

	@Test
	public void laterStartShowsAdToSkipAndLoggedInStartGoesToOrders() throws Exception {
		String phone = Accounts.owner("secret1");
		Application app = (Application) Device.launch().getApplication();
		Device.next();
		// The ad is fetched in the background, so this waits until the path stored under ad_url
		// names a real file before the splash delay is allowed to run out.
		Device.waitFor(() -> new File((String) SPUtils.get(app, "ad_url", "")).isFile());
		Device.elapse(2000);
		Activity ad = Device.next(AdvertisingActivity.class);
		assertTrue(Device.texts(ad).contains("跳过 |  05s"));
		Device.click(ad, R.id.aa_iv_adpic);
		// Before login, a tap on the ad image starts no activity at all.
		assertNull(shadowOf(app).getNextStartedActivity());
		Device.elapse(2000);
		// Two simulated seconds after the ad appears, the countdown reads 03s instead of 05s.
		assertTrue(Device.texts(ad).contains(" 03s"));
		Device.click(ad, R.id.aa_ll_pass);
		Activity login = Device.next(FirstTimeEntranceActivity.class);
		Device.type(login, R.id.edt_user_name, phone);
		Device.type(login, R.id.edt_user_passwd, "secret1");
		Device.click(login, R.id.btn_login);
		Device.next(HomeActivity.class);
		Device.next(OrdersVoMainFragment.class);

		// Sets the account's state to 3 on the backend, so the wait at the end shows that a
		// logged-in launch fetches the user again.
		Device.control("review", "phone", phone, "state", "3");
		assertTrue(Device.launch() instanceof WelcomeActivity);
		Device.elapse(2000);
		ad = Device.next(AdvertisingActivity.class);
		Device.click(ad, R.id.aa_iv_adpic);
		// Once logged in, the same image tap opens home, and home then starts the user centre with
		// FROM_AD set.
		Device.next(HomeActivity.class);
		Intent userCenter = shadowOf(app).getNextStartedActivity();
		assertEquals(UserCenterActivity.class.getName(), userCenter.getComponent().getClassName());
		assertTrue(userCenter.getBooleanExtra(AdvertisingActivity.FROM_AD, false));
		Device.next(OrdersVoMainFragment.class);
		Device.waitFor(() -> UserAccount.getInstance().getUser().getState() == 3);
	}
}
