/*
 * Fixtures for the user-screen tests. The constructor installs the app, puts `Media` in place of
 * the media provider, registers an unverified owner and logs in, keeping `phone` and `id`. The
 * static helpers answer what the app starts or asks for: the capture and gallery intents, the push
 * broadcast and reads from the picture store. Each idles the looper so the app handles the result
 * before the test goes on.
 */
package com.draverel.owner.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.draverel.owner.Device;
import com.draverel.owner.R;
import com.draverel.owner.activities.HomeActivity;
import com.draverel.owner.activities.UserCenterActivity;
import com.draverel.owner.fragments.OrdersVoMainFragment;
import com.draverel.owner.utils.UserAccount;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.Supplier;

/** A registered, logged-in owner, made through the backend's calls and the app's own login cache. */
class Owner {
	/**
	 * A field initializer, so it runs before the constructor body and `phone` exists for
	 * `register`.
	 */
	final String phone = Device.phone();
	final int id;

	Owner() throws Exception {
		Device.install();
		// Must be in place before any camera use; it answers the scan call the framework makes for
		// the capture target.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		Device.register(phone, "123456", false);
		Device.login(phone, "123456");
		// The id comes from the app's cached account after login.
		id = UserAccount.getInstance().getUser().getId();
	}

	/** The staff's review: state 3 verified, 2 failed. */
	void review(int state) throws Exception {
		Device.control("review", "phone", phone, "state", String.valueOf(state));
	}

	/** Logs in again as the app does after login, so the cached user has the backend's state. */
	void relogin() throws Exception {
		Device.login(phone, "123456");
	}

	/** The app after login: home, then the orders screen, then its avatar opens the user centre. */
	UserCenterActivity userCenter() {
		// Each call starts new activities: home leads to the orders screen, whose avatar opens the
		// user centre.
		Device.start(HomeActivity.class, new android.content.Intent());
		Activity orders = Device.next(OrdersVoMainFragment.class);
		Device.click(orders, R.id.tv_orders_activity_avater);
		return Device.next(UserCenterActivity.class);
	}

	/** Waits as Device.waitFor does, with the main looper's clock running on for the app's delayed steps. */
	static void until(Supplier<Boolean> condition) {
		// Each poll moves the clock on 100 ms before checking, so delayed posts can run between
		// checks.
		Device.waitFor(() -> {
			Device.elapse(100);
			return condition.get();
		});
	}

	static JSONObject user(String phone) throws Exception {
		return Device.call("user/userGet", "phone", phone).getJSONObject("object").getJSONObject("user");
	}

	/** A picture as the camera or gallery leaves it: a small JPEG of one colour. */
	static File picture(File file, int w, int h, int color) throws Exception {
		// The capture target's directory may not exist yet.
		file.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (OutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Getui's part: the broadcast its service sends the app for a pass-through message. */
	static void push(int type, String msg) throws Exception {
		// The payload travels as UTF-8 JSON bytes; the package limits the broadcast to the app's
		// own receivers.
		JSONObject payload = new JSONObject().put("type", type).put("msg", msg);
		android.app.Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.igexin.sdk.action.owner").setPackage(app.getPackageName())
				.putExtra("action", 10001).putExtra("payload", payload.toString().getBytes("UTF-8")));
		Device.idle();
	}

	/**
	 * The media provider's part: Android scans a file:// camera target before the camera starts
	 * (targetSdk below 30); this keeps the file as it is.
	 */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The camera's part: writes the shot where the app asked and returns RESULT_OK. */
	static void camera(Activity a, int w, int h, int color) throws Exception {
		// Takes the next started-for-result intent and fails unless it is an image capture.
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
		Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes the shot at the EXTRA_OUTPUT path and returns no data, since the app reads the
		// file.
		picture(new File(out.getPath()), w, h, color);
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, null);
		Device.idle();
	}

	/** The gallery's part: returns a content Uri whose stream is a picture. */
	static void gallery(Activity a, int w, int h, int color) throws Exception {
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
		File f = picture(File.createTempFile("gallery", ".jpg"), w, h, color);
		// The id comes from the temp file's name hash, so separate calls get separate Uris; the
		// stream is registered with the shadow resolver for that Uri.
		Uri uri = Uri.parse("content://media/external/images/media/" + f.getName().hashCode());
		shadowOf(a.getContentResolver()).registerInputStream(uri, new FileInputStream(f));
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(uri));
		Device.idle();
	}

	/** The bytes the picture store holds under that host and key. */
	static byte[] stored(String url) throws Exception {
		// A plain GET; an error status makes `getInputStream` throw, which fails the test.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}
}
