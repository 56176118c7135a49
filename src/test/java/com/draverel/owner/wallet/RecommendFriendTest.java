/*
 * Tests ReCommendedFriendActivity. The way2 button invites a typed phone. The way1 button picks a
 * contact and invites every number it has; each success shows a toast and sends an SMS carrying
 * the owner's phone as the recommend code. The second test checks the refusals: an unverified
 * owner gets the verification dialog instead of the screen, the backend rejects a registered phone
 * and an already invited one, and cancelling the contact pick sends nothing.
 */
package com.draverel.owner.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.draverel.owner.Contacts;
import com.draverel.owner.Device;
import com.draverel.owner.R;
import com.draverel.owner.activities.ReCommendedFriendActivity;
import com.draverel.owner.activities.UserCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Recommending a friend: a typed phone, or every number of a contact picked from the contacts. */
@RunWith(RobolectricTestRunner.class)
public class RecommendFriendTest {

	@Test
	public void invitesATypedPhoneAndEveryNumberOfAPickedContact() throws Exception {
		Device.install();
		Owner owner = Owner.login(true);
		// Numbers unique to the run are made by replacing the owner's first three digits; for
		// example, 13912345678 gives 13512345678, 13412345678 and 13312345678.
		String typed = "135" + owner.phone.substring(3);
		String mobile = "134" + owner.phone.substring(3);
		String office = "133" + owner.phone.substring(3);
		// 钱七 has two entries, one written with a space and a dash; both must reach the backend as
		// plain digits.
		Contacts.install("钱七", mobile.substring(0, 3) + " " + mobile.substring(3, 7) + "-" + mobile.substring(7),
				"钱七", office, "孙八", "13199990000");
		Activity centre = Device.start(UserCenterActivity.class, new Intent());
		Device.click(centre, R.id.activity_user_center_layout_setting_item_layout_recommend);
		Activity friend = Device.next(ReCommendedFriendActivity.class);

		// way2 stays disabled until a phone is typed.
		assertFalse(friend.findViewById(R.id.recommended_friend_way2).isEnabled());
		Device.type(friend, R.id.recommended_friend_phone, typed);
		assertTrue(friend.findViewById(R.id.recommended_friend_way2).isEnabled());
		Device.click(friend, R.id.recommended_friend_way2);
		Device.waitForToast("发送邀请成功");
		assertTrue(Device.sms(typed).getString("text").contains("推荐码" + owner.phone));

		ShadowToast.reset();
		Device.click(friend, R.id.recommended_friend_way1);
		Contacts.pick(friend, "钱七");
		// Two numbers give two toasts; waiting on the count keeps the test from reading the toasts
		// before both replies arrive.
		Device.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("发送邀请成功\n发送邀请成功\n", Device.toasts());
		assertTrue(Device.sms(mobile).getString("text").contains("推荐码" + owner.phone));
		assertTrue(Device.sms(office).getString("text").contains("推荐码" + owner.phone));
	}

	@Test
	public void refusesUnverifiedOwnersRegisteredAndInvitedPhones() throws Exception {
		Device.install();
		// The unverified owner is the one logged in when the centre opens, so the recommend row
		// shows the dialog and starts nothing.
		Owner other = Owner.login(false);
		Activity centre = Device.start(UserCenterActivity.class, new Intent());
		Device.click(centre, R.id.activity_user_center_layout_setting_item_layout_recommend);
		assertTrue(Device.dialogTexts().contains("亲，您还未认证，请快去认证吧"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		Owner owner = Owner.login(true);
		// The verified owner is logged in now, and this call on the other owner's id makes the 135
		// number one that is already invited.
		Device.call("user/invite", "user_id", "" + other.id, "phone", "135" + owner.phone.substring(3));
		Activity friend = Device.start(ReCommendedFriendActivity.class, new Intent());
		Device.type(friend, R.id.recommended_friend_phone, other.phone);
		Device.click(friend, R.id.recommended_friend_way2);
		Device.waitForToast("发送邀请失败该手机号已注册");
		Device.type(friend, R.id.recommended_friend_phone, "135" + owner.phone.substring(3));
		Device.click(friend, R.id.recommended_friend_way2);
		Device.waitForToast("发送邀请失败该手机号已被邀请");

		ShadowToast.reset();
		Device.click(friend, R.id.recommended_friend_way1);
		// The pick intent comes back as RESULT_CANCELED with no data, and no toast may follow.
		shadowOf(friend).receiveResult(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(),
				Activity.RESULT_CANCELED, null);
		Device.idle();
		assertEquals("", Device.toasts());
	}
}
