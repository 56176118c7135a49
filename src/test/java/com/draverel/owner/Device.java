package com.draverel.owner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draverel.owner.utils.CustomerList;
import com.draverel.owner.utils.DBUtils;
import com.draverel.owner.utils.UserAccount;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Supplier;

/**
 * Plays Android's part for the tests and the start command: launches activities and services that the
 * app starts, hands results back, waits for the backend stand-in, and reads what a screen shows.
 */
public class Device {
	/**
	 * Activities in start order. Only the top one is read, for failure messages.
	 */
	private static final List<Activity> stack = new ArrayList<Activity>();
	/**
	 * The exact Intent each activity was started with; receiveResult matches a result to its
	 * request by it.
	 */
	private static final Map<Activity, Intent> startedWith = new HashMap<Activity, Intent>();
	private static final Random random = new Random();

	/** A fresh device: the manifest's permissions granted as an install would, no cached user. */
	public static Application install() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS);
		// Grants every permission the manifest requests, so the app's runtime permission checks
		// pass.
		shadowOf(app).grantPermissions(info.requestedPermissions);
		UserAccount.getInstance().setUser(null);
		UserAccount.getInstance().setCompany(null);
		// a fresh process: the app keeps its database handle and cached lists in statics, which outlive a test
		java.lang.reflect.Field db = DBUtils.class.getDeclaredField("db");
		db.setAccessible(true);
		// A static field, hence the null target.
		db.set(null, null);
		CustomerList.cleanDate();
		stack.clear();
		startedWith.clear();
		return app;
	}

	/** Starts the manifest's launcher activity. */
	public static Activity launch() throws Exception {
		Application app = install();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent);
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			// Needs an explicit component: an implicit Intent has a null component and fails here
			// with a NullPointerException.
			Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
			// Built from a copy, so changes the activity makes to its Intent do not alter the one
			// kept for returnResult.
			Activity a = Robolectric.buildActivity(cls, new Intent(intent)).setup().get();
			startedWith.put(a, intent);
			stack.add(a);
			// Runs posted main-thread work, such as first layout and startup handlers, before the
			// screen's texts are printed.
			idle();
			System.out.println("screen " + cls.getSimpleName() + ": " + texts(a));
			return a;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(intent.toString());
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setClass changes and returns the caller's Intent.
		return (T) start(intent.setClass(RuntimeEnvironment.getApplication(), cls));
	}

	/** Starts what the app asked for last (services first), or null when it asked for nothing. */
	public static Activity next() {
		Application app = RuntimeEnvironment.getApplication();
		Intent service;
		// Each queued service is consumed and started before the activity queue is read, so an
		// activity a service starts here is picked up too.
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			startService(service);
		}
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		return start(intent);
	}

	private static void startService(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<android.app.Service> cls = (Class<android.app.Service>) Class
					.forName(intent.getComponent().getClassName());
			// Each service gets a fresh instance, created and then started with flags 0 and start
			// id 1.
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(intent.toString());
		}
	}

	/** Waits until the screen that {@code from} opens shows, starting it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Class<T> expected) {
		// Allows 15 s of wall time. Each round tries next(), then sleeps 50 ms and idles the
		// looper.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			Activity a = next();
			if (a != null) {
				// The first activity opened must be the expected one; any other fails at once
				// instead of being skipped.
				if (!expected.isInstance(a)) {
					throw new AssertionError("opened " + a.getClass().getSimpleName() + ", not "
							+ expected.getSimpleName());
				}
				return (T) a;
			}
			pause();
		}
		throw new AssertionError(expected.getSimpleName() + " did not open");
	}

	/** Hands a finished activity's result back to the activity that started it for a result. */
	public static void returnResult(Activity parent, Activity child) {
		// Delivers the child's recorded result code and data. The Intent kept for the child tells
		// the parent which request it answers.
		shadowOf(parent).receiveResult(startedWith.get(child), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper's clock run on, as time passes on a device. */
	public static void elapse(long ms) {
		// Advances the looper's clock so delayed posts that fall due run, without waiting in real
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void pause() {
		try {
			// A real sleep gives background threads, such as network calls, time to finish before
			// the looper runs what they posted.
			Thread.sleep(50);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		idle();
	}

	/** Waits, with the main looper running, until the condition holds (at most 15 s). */
	public static void waitFor(Supplier<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.get()) {
			if (System.currentTimeMillis() > end) {
				// The message shows the top screen's texts, the open dialog and all toasts, to
				// show where the flow stopped.
				throw new AssertionError("timed out; screen shows: " + stackTexts());
			}
			pause();
		}
	}

	/** Waits until a toast with that text (or containing it) has shown. */
	public static void waitForToast(final String text) {
		// Checks the joined text of every toast shown so far, so a toast from earlier in the test
		// also matches.
		waitFor(() -> ShadowToast.shownToastCount() > 0 && toasts().contains(text));
	}

	public static String toasts() {
		StringBuilder b = new StringBuilder();
		try {
			// Read by reflection from ShadowToast's private field; each toast adds one line.
			java.lang.reflect.Field text = ShadowToast.class.getDeclaredField("text");
			text.setAccessible(true);
			for (android.widget.Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
				b.append(text.get(shadowOf(t))).append('\n');
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return b.toString();
	}

	/** The texts a person sees on the activity's window and on the dialog showing over it. */
	public static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** The texts of the visible text views of a view tree. */
	public static String texts(View v) {
		StringBuilder b = new StringBuilder();
		collect(v, b);
		return b.toString();
	}

	public static String dialogTexts() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Empty when no dialog has been shown or the latest one is no longer showing.
		return d != null && d.isShowing() ? texts(d.getWindow().getDecorView()) : "";
	}

	private static String stackTexts() {
		return stack.isEmpty() ? "" : stack.get(stack.size() - 1).getClass().getSimpleName() + ": "
				+ texts(stack.get(stack.size() - 1)) + " | dialog: " + dialogTexts() + " | toasts: " + toasts();
	}

	private static void collect(View v, StringBuilder b) {
		// Skips GONE and INVISIBLE views along with everything under them. Text is gathered
		// depth-first in child order, each entry followed by " | ".
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				b.append(t).append(" | ");
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), b);
			}
		}
	}

	/** Saves what the activity's window shows as a PNG. */
	public static void snapshot(Activity a, File file) throws IOException {
		View v = a.getWindow().getDecorView();
		// The window must already be laid out: a zero width or height makes createBitmap throw.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Clicks a view of the latest dialog. */
	public static void clickInDialog(int id) {
		// Looks only in the latest dialog shown, which fails with a NullPointerException if none
		// was shown or the id is absent.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		idle();
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/**
	 * Sets the text directly, so no key events or input method run, and the caller idles if
	 * listeners post work.
	 */
	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Does another program's part (the SMS the phone gets, the staff's review, a driver) through the
	 * backend stand-in's control calls.
	 */
	public static JSONObject control(String call, String... params) throws Exception {
		return call("control/" + call, params);
	}

	/** A test step that may throw. */
	public interface Step {
		void run() throws Exception;
	}

	/** Runs the step with the backend out of reach for "http" or "https" calls, as with no network. */
	public static void offline(String scheme, Step step) throws Exception {
		String port = System.getProperty(scheme + ".proxyPort");
		// Points this scheme's proxy port at 1 for the step. The finally block restores the
		// previous value even when the step throws.
		System.setProperty(scheme + ".proxyPort", "1");
		try {
			step.run();
		} finally {
			System.setProperty(scheme + ".proxyPort", port);
		}
	}

	/** What anyone on the network path read in plain text since the last call. */
	public static String wire() throws Exception {
		return control("wire").getString("object");
	}

	/** The last SMS the backend sent to that phone: its code and text. */
	public static JSONObject sms(String phone) throws Exception {
		return control("sms", "phone", phone).getJSONObject("object");
	}

	/** A backend call with these parameters; fails unless the reply's code is 0. */
	public static JSONObject call(String path, String... params) throws Exception {
		JSONObject j = reply(path, params);
		// Code 0 means success; any other code fails the test with the reply's msg.
		if (j.getInt("code") != 0) {
			throw new AssertionError(path + ": " + j.optString("msg"));
		}
		return j;
	}

	/** The backend's reply to a call, whatever its code. */
	public static JSONObject reply(String path, String... params) throws Exception {
		StringBuilder q = new StringBuilder("http://api.example/").append(path).append('?');
		// Parameters come as name, value pairs. Values are URL-encoded but names are not, and a
		// trailing & is left. For example, "phone", "139 1" becomes phone=139+1&.
		for (int i = 0; i + 1 < params.length; i += 2) {
			q.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
		}
		// Only refused connections are retried, every 200 ms for up to 20 s, while the backend
		// comes up; every other error propagates.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(q.toString()).openConnection();
				try (InputStream in = c.getInputStream()) {
					// Reads the whole body as UTF-8 and parses it as a single JSON object.
					return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
				}
			} catch (java.net.ConnectException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}

	/** A phone number for a new account. */
	public static String phone() {
		// 139 followed by eight zero-padded random digits, e.g. 7 gives 13900000007. Repeats
		// across calls are possible.
		return "139" + String.format("%08d", random.nextInt(100000000));
	}

	/** Registers an owner by the SMS code, verified by the staff's review when asked; the user's id. */
	public static String register(String phone, String password, boolean verified) throws Exception {
		call("user/registerCode", "phone", phone, "type", "1");
		JSONObject r = call("user/sellerRegister", "phone", phone, "password", password, "verify_code",
				sms(phone).getString("code"));
		if (verified) {
			control("review", "phone", phone, "state", "3");
		}
		// The id is read from object.user.id in the registration reply.
		return r.getJSONObject("object").getJSONObject("user").getString("id");
	}

	/** Logs in as the login screen does: the reply goes into the app's login cache. */
	public static void login(String phone, String password) throws Exception {
		// Passes the raw login reply through the app's own caching, so the app sees the same
		// logged-in state as after the login screen.
		UserAccount.getInstance().cacheLoginStatus(RuntimeEnvironment.getApplication(),
				new ResponseInfo<String>(call("user/login", "phone", phone, "password", password).toString()));
	}

	/** The owner's sub-account (role 1 sender, 2 finance), logged in with the password its SMS brought. */
	public static void subAccount(String ownerId, String phone, String role, String name) throws Exception {
		call("user/subAccountGenerate", "user_id", ownerId, "phone", phone, "role", role, "name", name);
		// The password is the code from the sub-account phone's latest SMS, sent when the
		// sub-account was generated.
		login(phone, sms(phone).getString("code"));
	}
}
