/*
 * Checks UserCenterActivity under Robolectric: what it shows for a new, unverified owner, and
 * which activity each row starts. Rows reserved for verified owners first answer with a
 * verification dialog. The helpers drain Robolectric's queue of started intents, so each click is
 * judged only by the intent it started. The second test follows the ad's start flag through
 * HomeActivity to the user centre and on to the mall or the activity centre, chosen by the stored
 * index_href value.
 */
package com.draverel.owner.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.draverel.owner.Device;
import com.draverel.owner.R;
import com.draverel.owner.activities.*;
import com.draverel.owner.fragments.OrdersVoMainFragment;
import com.draverel.owner.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user centre: what it shows, where each row leads, and the ad's way through it. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

	/**
	 * Empties the application's queue of started activities and returns the last intent, or null
	 * when nothing was started.
	 */
	private static Intent started() {
		Intent i;
		Intent last = null;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			last = i;
		}
		return last;
	}

	private static void opens(Activity a, int row, Class<?> screen) {
		// This first drain throws away intents left from earlier steps, so only this click's
		// intent is compared.
		started();
		Device.click(a, row);
		Intent i = started();
		// A click that starts nothing compares the expected class name with null, and the failure
		// message shows both.
		assertEquals(screen.getName(), i == null ? null : i.getComponent().getClassName());
	}

	@Test
	public void showsTheOwnerAndEveryRowOpensItsScreen() throws Exception {
		Owner owner = new Owner();
		UserCenterActivity center = owner.userCenter();
		String texts = Device.texts(center);
		// A new owner has no company name and is not verified, and both facts show as text.
		assertTrue(texts, texts.contains("未设置公司名称") && texts.contains("未认证"));
		assertEquals(View.GONE, center.findViewById(R.id.activity_user_center_layout_messages).getVisibility());

		opens(center, R.id.activity_user_center_layout_avatar, UserInfoDetailActivity.class);
		opens(center, R.id.activity_user_center_layout_setting_item_layout_verification, AuthenticationActivity.class);
		opens(center, R.id.activity_user_center_layout_setting_item_kabi, MyPurseActivity.class);
		opens(center, R.id.activity_user_center_auctio_mall, AuctioMallActivity.class);
		opens(center, R.id.activity_user_center_layout_setting_item_activity, ActivityCenterActivity.class);
		opens(center, R.id.activity_user_center_sms_ll, MassSMSActivity.class);
		opens(center, R.id.activity_user_center_layout_setting_item_layout_message_notice, MessageActivity.class);
		opens(center, R.id.activity_user_center_layout_setting_item_layout_setting, SettingActivity.class);

		// an owner not yet verified gets the verification dialog on the rows for verified owners
		for (int row : new int[] { R.id.activity_user_center_address_ll,
				R.id.activity_user_center_layout_setting_item_sub_account,
				R.id.activity_user_center_layout_setting_item_analysis,
				R.id.activity_user_center_layout_setting_item_layout_recommend }) {
			// Each guarded row must show the verification dialog and start nothing; dialog_ok must
			// also start nothing, or the next row's null check would catch it.
			Device.click(center, row);
			assertTrue(Device.dialogTexts().contains("亲，您还未认证，请快去认证吧"));
			assertEquals(null, started());
			Device.clickInDialog(R.id.dialog_ok);
		}
		Device.click(center, R.id.activity_user_center_address_ll);
		// In the verification dialog, dialog_cancle is the button that leads on to
		// AuthenticationActivity.
		Device.clickInDialog(R.id.dialog_cancle);
		assertEquals(AuthenticationActivity.class.getName(), started().getComponent().getClassName());

		Device.click(center, R.id.activity_user_center_bt_service);
		assertTrue(Device.dialogTexts().contains("4000000000"));
		// In the phone dialog, the cancle-named button is the one that dials: it starts
		// ACTION_DIAL with a tel: URI of the number the dialog showed.
		Device.clickInDialog(R.id.dail_alertdialog_phone_cancle);
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());

		// after the staff's review the verified owner's rows open
		owner.review(3);
		// The centre is opened again after relogin, so it is built from the reviewed user and not
		// from the earlier instance.
		owner.relogin();
		center = owner.userCenter();
		assertTrue(Device.texts(center).contains("已认证"));
		opens(center, R.id.activity_user_center_address_ll, AddressActivity.class);
		opens(center, R.id.activity_user_center_layout_setting_item_sub_account, SubAccountActivity.class);
		opens(center, R.id.activity_user_center_layout_setting_item_analysis, AnalysisActivity.class);
		opens(center, R.id.activity_user_center_layout_setting_item_layout_recommend, ReCommendedFriendActivity.class);
	}

	@Test
	public void fromTheAdGoesOnToTheMallOrTheActivityCentre() throws Exception {
		new Owner();
		// Each following Device.next expects the named activity to be the next one started, so the
		// chain runs home, user centre, mall.
		Device.start(HomeActivity.class, new Intent().putExtra(AdvertisingActivity.FROM_AD, true));
		Device.next(UserCenterActivity.class);
		Device.next(AuctioMallActivity.class);
		// With no index_href stored, the chain ends at the mall, and the mall in turn starts
		// OrdersVoMainFragment.
		assertEquals(OrdersVoMainFragment.class.getName(), started().getComponent().getClassName());

		// Storing index_href as 2 sends the same chain to ActivityCenterActivity instead.
		SPUtils.put(RuntimeEnvironment.getApplication(), "index_href", 2);
		Device.start(HomeActivity.class, new Intent().putExtra(AdvertisingActivity.FROM_AD, true));
		Device.next(UserCenterActivity.class);
		Device.next(ActivityCenterActivity.class);
	}
}
