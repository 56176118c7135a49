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

import com.draverel.owner.utils.UserAccount;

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
import java.util.function.Supplier;

/**
 * Plays Android's part for the tests and the start command: launches activities and services that the
 * app starts, hands results back, waits for the backend stand-in, and reads what a screen shows.
 */
public class Device {
	private static final List<Activity> stack = new ArrayList<Activity>();
	private static final Map<Activity, Intent> startedWith = new HashMap<Activity, Intent>();

	/** A fresh device: the manifest's permissions granted as an install would, no cached user. */
	public static Application install() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
		UserAccount.getInstance().setUser(null);
		UserAccount.getInstance().setCompany(null);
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
			Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
			Activity a = Robolectric.buildActivity(cls, new Intent(intent)).setup().get();
			startedWith.put(a, intent);
			stack.add(a);
			idle();
			System.out.println("screen " + cls.getSimpleName() + ": " + texts(a));
			return a;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(intent.toString());
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return (T) start(intent.setClass(RuntimeEnvironment.getApplication(), cls));
	}

	/** Starts what the app asked for last (services first), or null when it asked for nothing. */
	public static Activity next() {
		Application app = RuntimeEnvironment.getApplication();
		Intent service;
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
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(intent.toString());
		}
	}

	/** Waits until the screen that {@code from} opens shows, starting it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Class<T> expected) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			Activity a = next();
			if (a != null) {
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
		shadowOf(parent).receiveResult(startedWith.get(child), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper's clock run on, as time passes on a device. */
	public static void elapse(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void pause() {
		try {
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
				throw new AssertionError("timed out; screen shows: " + stackTexts());
			}
			pause();
		}
	}

	/** Waits until a toast with that text (or containing it) has shown. */
	public static void waitForToast(final String text) {
		waitFor(() -> ShadowToast.shownToastCount() > 0 && toasts().contains(text));
	}

	public static String toasts() {
		StringBuilder b = new StringBuilder();
		try {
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
		StringBuilder b = new StringBuilder();
		collect(a.getWindow().getDecorView(), b);
		return b.toString();
	}

	public static String dialogTexts() {
		Dialog d = ShadowDialog.getLatestDialog();
		StringBuilder b = new StringBuilder();
		if (d != null && d.isShowing()) {
			collect(d.getWindow().getDecorView(), b);
		}
		return b.toString();
	}

	private static String stackTexts() {
		return stack.isEmpty() ? "" : stack.get(stack.size() - 1).getClass().getSimpleName() + ": "
				+ texts(stack.get(stack.size() - 1)) + " | dialog: " + dialogTexts() + " | toasts: " + toasts();
	}

	private static void collect(View v, StringBuilder b) {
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
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Clicks a view of the latest dialog. */
	public static void clickInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		idle();
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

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
		StringBuilder q = new StringBuilder("http://api.example/control/").append(call).append('?');
		for (int i = 0; i + 1 < params.length; i += 2) {
			q.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
		}
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(q.toString()).openConnection();
				try (InputStream in = c.getInputStream()) {
					JSONObject j = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
					if (j.getInt("code") != 0) {
						throw new AssertionError(call + ": " + j.optString("msg"));
					}
					return j;
				}
			} catch (java.net.ConnectException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}
}
