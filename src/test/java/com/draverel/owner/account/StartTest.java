/*
 * Follows a fresh launch from the splash to the login screen. The splash must store a downloaded
 * ad file path and an index_href of 1. The ad screen must show that image with a five-second
 * countdown, then hand on to login by itself. The login screen is saved as an image before its
 * text is checked.
 */
package com.draverel.owner.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;

import com.draverel.owner.Device;
import com.draverel.owner.R;
import com.draverel.owner.activities.AdvertisingActivity;
import com.draverel.owner.activities.FirstTimeEntranceActivity;
import com.draverel.owner.activities.WelcomeActivity;
import com.draverel.owner.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Start: the launcher's splash fetches the ad, then the ad screen leads to the login screen. Also the
 * README's start command, which prints each screen and saves the last one as target/screens/last.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void splashFetchesAdThenAdCountsDownToLogin() throws Exception {
		Activity welcome = Device.launch();
		assertTrue(welcome instanceof WelcomeActivity);
		Device.next();
		// The splash stores the local path of the downloaded ad under ad_url, and this waits until
		// that path is a real file.
		Device.waitFor(() -> new File((String) SPUtils.get(welcome, "ad_url", "")).isFile());
		assertEquals(1, SPUtils.get(welcome, "index_href", 0));
		Device.elapse(2000);
		Activity ad = Device.next(AdvertisingActivity.class);
		// A non-null drawable on the ad image view shows that the stored file was actually loaded.
		assertTrue(((ImageView) ad.findViewById(R.id.aa_iv_adpic)).getDrawable() != null);
		assertTrue(Device.texts(ad).contains("05s"));
		// 6000 ms covers the five-second countdown with a second to spare, so login opens with no
		// tap.
		Device.elapse(6000);
		Activity login = Device.next(FirstTimeEntranceActivity.class);
		// The snapshot is written before the login text is checked, so it exists even when that
		// check fails.
		Device.snapshot(login, new File("target/screens/last.png"));
		assertTrue(Device.texts(login).contains("登录"));
	}
}
