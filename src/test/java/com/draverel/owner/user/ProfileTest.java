/*
 * Robolectric tests, with native graphics, of the profile screen opened from the user centre's
 * avatar. The avatar test sets a picture by camera and then by gallery, and checks the stored
 * bytes and the colour shown in the image view, both on the same screen and after reopening from
 * the user centre. The e-mail test checks the format check, an account without a phone and a
 * successful change. `shown` and `near` compare colours with room for JPEG drift.
 */
package com.draverel.owner.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.draverel.owner.Device;
import com.draverel.owner.R;
import com.draverel.owner.activities.ModifyEmailActivity;
import com.draverel.owner.activities.UserInfoDetailActivity;
import com.draverel.owner.utils.UserAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The profile: the avatar from camera or gallery, and the e-mail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

	/** The colour in the middle of what the image view shows, or 0 while it shows nothing. */
	static int shown(Activity a, int id) {
		// Anything that is not a BitmapDrawable, or no drawable at all, gives 0. That value is
		// fully transparent, so `near` always rejects it.
		ImageView iv = (ImageView) a.findViewById(id);
		if (!(iv.getDrawable() instanceof BitmapDrawable)) {
			return 0;
		}
		Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	static boolean near(int color, int want) {
		// Each RGB channel must be within 29 of the wanted one, and the colour fully opaque.
		// Example: (250, 10, 5) passes for pure red.
		return Math.abs(Color.red(color) - Color.red(want)) < 30 && Math.abs(Color.green(color) - Color.green(want)) < 30
				&& Math.abs(Color.blue(color) - Color.blue(want)) < 30 && Color.alpha(color) == 255;
	}

	@Test
	public void avatarIsCompressedUploadedStoredAndShown() throws Exception {
		Owner owner = new Owner();
		Device.click(owner.userCenter(), R.id.activity_user_center_layout_avatar);
		Activity profile = Device.next(UserInfoDetailActivity.class);
		assertTrue(Device.texts(profile).contains(owner.phone));
		// The phone field only answers with a toast.
		Device.click(profile, R.id.activity_user_center_tv_phone);
		Device.waitForToast("手机号码不可修改");

		Device.click(profile, R.id.activity_user_center_layout_avatar);
		assertTrue(Device.dialogTexts().contains("从相册选择"));
		Device.clickInDialog(R.id.activity_authentication_layout_image_selector_camera);
		// A 2400 by 1600 shot; the stored copy must decode to 600 by 400, a quarter of each side
		// with the same 3:2 shape.
		Owner.camera(profile, 2400, 1600, Color.RED);
		String key = owner.id + "headpic";
		// The upload finishes after a delay, so this polls the backend with the clock running.
		// Exceptions are wrapped because a Supplier cannot throw checked ones.
		Owner.until(() -> {
			try {
				return key.equals(Owner.user(owner.phone).optString("headPic"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		byte[] stored = Owner.stored("http://owner-images.example/" + key);
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Reads only the size, without decoding the pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(stored, 0, stored.length, o);
		assertEquals(600, o.outWidth);
		assertEquals(400, o.outHeight);
		final Activity p = profile;
		Device.waitFor(() -> near(shown(p, R.id.activity_user_center_iv_avatar), Color.RED));

		// the gallery's picture replaces it; the user centre and the profile load it from the store
		Device.click(profile, R.id.activity_user_center_layout_avatar);
		Device.clickInDialog(R.id.activity_authentication_layout_image_selector_photos);
		Owner.gallery(profile, 300, 300, Color.BLUE);
		Device.waitFor(() -> {
			try {
				// The same key is overwritten; this polls until the centre (150, 150) of the 300
				// by 300 picture is blue.
				byte[] b = Owner.stored("http://owner-images.example/" + key);
				Bitmap bm = BitmapFactory.decodeByteArray(b, 0, b.length);
				return near(bm.getPixel(150, 150), Color.BLUE);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		Owner.until(() -> near(shown(p, R.id.activity_user_center_iv_avatar), Color.BLUE));
		// New user centre and profile instances must load the picture from the store, not from the
		// old views.
		Activity center = owner.userCenter();
		Device.waitFor(() -> near(shown(center, R.id.activity_user_center_iv_avatar), Color.BLUE));
		Device.click(center, R.id.activity_user_center_layout_avatar);
		Activity again = Device.next(UserInfoDetailActivity.class);
		Device.waitFor(() -> near(shown(again, R.id.activity_user_center_iv_avatar), Color.BLUE));
	}

	@Test
	public void emailIsCheckedStoredAndShown() throws Exception {
		Owner owner = new Owner();
		Activity center = owner.userCenter();
		Device.click(center, R.id.activity_user_center_layout_avatar);
		Activity profile = Device.next(UserInfoDetailActivity.class);
		assertTrue(Device.texts(profile).contains("点击输入邮箱地址"));
		Device.click(profile, R.id.activity_user_center_tv_postbox);
		Activity email = Device.next(ModifyEmailActivity.class);
		// Empty input gives the format toast. The address without a dot after the at sign is
		// refused too, with a second toast, making two in all.
		Device.click(email, R.id.activity_received_code_layout_ok);
		Device.waitForToast("您输入的邮箱格式不正确，请重新输入");
		Device.type(email, R.id.Modify_Mailbox_content, "zhang.san@example");
		Device.click(email, R.id.activity_received_code_layout_ok);
		assertEquals(2, ShadowToast.shownToastCount());
		// an account without a phone is told so, and the loading overlay goes away
		UserAccount.getInstance().getUser().setPhone(null);
		Device.type(email, R.id.Modify_Mailbox_content, "zhang.san@example.com");
		Device.click(email, R.id.activity_received_code_layout_ok);
		Device.waitForToast("您的手机号信息有误，请联系客服！");
		// No dialog is left showing.
		assertEquals("", Device.dialogTexts());
		// The phone is restored before the real submission.
		UserAccount.getInstance().getUser().setPhone(owner.phone);

		Device.type(email, R.id.Modify_Mailbox_content, "zhang.san@example.com");
		Device.click(email, R.id.activity_received_code_layout_ok);
		Device.waitForToast("修改成功");
		assertTrue(email.isFinishing());
		// Passing the result back makes the profile show the new address, which the backend also
		// holds.
		Device.returnResult(profile, email);
		assertEquals("zhang.san@example.com", Device.text(profile, R.id.activity_user_center_tv_postbox));
		assertEquals("zhang.san@example.com", Owner.user(owner.phone).getString("email"));
	}
}
