/*
 * Robolectric tests, with native graphics, of the company verification screen opened from the user
 * centre. They use `user.Owner` to register an unverified owner, answer the camera and gallery
 * intents, send the push broadcast and read back the backend account and the stored pictures. The
 * first test follows a full submission through to approval. The second walks the form's checks in
 * order, a failed review, a refused submission and the entry shown after registration.
 */
package com.draverel.owner.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.draverel.owner.Device;
import com.draverel.owner.R;
import com.draverel.owner.activities.AuthenticationActivity;
import com.draverel.owner.activities.HomeActivity;
import com.draverel.owner.fragments.OrdersVoMainFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Company verification: the form, both pictures, the submission, the review and its push. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AuthenticationTest {

	/**
	 * The status text reflects the verification state shown on the screen.
	 */
	private static String state(Activity a) {
		return Device.text(a, R.id.auth_state_2);
	}

	/**
	 * Each call goes through home, orders and user centre again, starting new activities.
	 */
	private static Activity open(Owner owner) {
		Device.click(owner.userCenter(), R.id.activity_user_center_layout_setting_item_layout_verification);
		return Device.next(AuthenticationActivity.class);
	}

	@Test
	public void submitUploadsBothPicturesThenTheReviewPushShowsVerified() throws Exception {
		Owner owner = new Owner();
		Activity auth = open(owner);
		assertEquals("未认证(认证通过，即可发货)", state(auth));
		Device.type(auth, R.id.company_name, "晋源煤业");
		Device.click(auth, R.id.activity_authentication_iv_id);
		// The picker dialog's camera choice starts the capture intent, which `Owner.camera` then
		// answers, so the click must come first.
		Device.clickInDialog(R.id.activity_authentication_layout_image_selector_camera);
		Owner.camera(auth, 800, 500, Color.GREEN);
		Device.click(auth, R.id.activity_authentication_iv_business);
		Device.clickInDialog(R.id.activity_authentication_layout_image_selector_photos);
		Owner.gallery(auth, 500, 700, Color.YELLOW);
		Device.click(auth, R.id.activity_authentication_submit);
		// `until` advances the looper clock, which the steps after the upload need.
		Owner.until(() -> Device.toasts().contains("提交成功，请勿重复提交！"));
		assertTrue(state(auth).contains("审核中"));
		assertFalse(auth.findViewById(R.id.activity_authentication_submit).isEnabled());
		// Each picture is stored under its prefix plus the owner id, the same keys the account
		// holds below.
		assertTrue(Owner.stored("http://images.owner-app.example/id_image_" + owner.id).length > 0);
		assertTrue(Owner.stored("http://images.owner-app.example/bl_image_" + owner.id).length > 0);
		JSONObject account = Device.call("user/userGet", "phone", owner.phone).getJSONObject("object");
		// Backend state 1 while the submission is under review.
		assertEquals(1, account.getJSONObject("user").getInt("state"));
		assertEquals("id_image_" + owner.id, account.getJSONObject("user").getString("cardPic"));
		assertEquals("晋源煤业", account.getJSONObject("company").getString("companyName"));
		assertEquals("bl_image_" + owner.id, account.getJSONObject("company").getString("companyLicense"));

		// The review alone does not redraw the screen; the type 4 push that follows does.
		owner.review(3);
		Owner.push(4, "您的企业认证已通过");
		Device.waitFor(() -> state(auth).equals("已认证"));
		assertEquals(View.GONE, auth.findViewById(R.id.activity_authentication_submit).getVisibility());
		assertFalse(auth.findViewById(R.id.activity_authentication_iv_id).isEnabled());
		assertTrue(Device.texts(owner.userCenter()).contains("晋源煤业"));
	}

	@Test
	public void formRulesFailedReviewRejectedSubmissionAndAfterRegistration() throws Exception {
		Owner owner = new Owner();
		Activity center = owner.userCenter();
		Device.click(center, R.id.activity_user_center_layout_setting_item_layout_verification);
		Activity auth = Device.next(AuthenticationActivity.class);
		// The checks fire one per click and in order: empty name, name over 8 characters (this one
		// has 9), missing ID photo, missing licence photo.
		Device.click(auth, R.id.activity_authentication_submit);
		Device.waitForToast("请填写企业名称");
		Device.type(auth, R.id.company_name, "太原市晋源区煤业司");
		Device.click(auth, R.id.activity_authentication_submit);
		Device.waitForToast("企业名称限制8个字符，请重新输入");
		Device.type(auth, R.id.company_name, "晋源煤业");
		Device.click(auth, R.id.activity_authentication_submit);
		Device.waitForToast("请添加身份证照片");
		Device.click(auth, R.id.activity_authentication_iv_id);
		Device.clickInDialog(R.id.activity_authentication_layout_image_selector_photos);
		Owner.gallery(auth, 400, 300, Color.GREEN);
		Device.click(auth, R.id.activity_authentication_submit);
		// The ID picture is set now, so only the licence is missing.
		Owner.until(() -> Device.toasts().contains("请添加营业执照照片"));

		// the staff fail an owner: the push redraws the screen
		owner.review(2);
		Owner.push(4, "您的企业认证未通过");
		Device.waitFor(() -> state(auth).equals("认证失败(认证通过，即可发货)"));

		// the backend refuses a submission (the owner was verified meanwhile): resubmit is asked for
		owner.review(3);
		Device.type(auth, R.id.company_name, "晋源煤业");
		Device.click(auth, R.id.activity_authentication_iv_business);
		Device.clickInDialog(R.id.activity_authentication_layout_image_selector_camera);
		Owner.camera(auth, 400, 300, Color.YELLOW);
		Device.click(auth, R.id.activity_authentication_submit);
		Owner.until(() -> Device.toasts().contains("您已认证"));
		// Reopening the screen shows the resubmit text that the refused submission left.
		Device.click(center, R.id.activity_user_center_layout_setting_item_layout_verification);
		assertEquals("认证失败，请重新提交", state(Device.next(AuthenticationActivity.class)));

		// after registration the text button leads to the orders screen
		Activity after = Device.start(HomeActivity.class, new Intent().putExtra("REGISTER_ACTIVITY_ONE", 1));
		Activity skip = Device.next(AuthenticationActivity.class);
		assertEquals(View.GONE, skip.findViewById(R.id.iv_back).getVisibility());
		Device.click(skip, R.id.text_View);
		assertTrue(skip.isFinishing() && after.isFinishing());
		Device.next(OrdersVoMainFragment.class);
	}
}
