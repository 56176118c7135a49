/*
 * Every public method funnels into print with a level constant from Constant, an optional tag and
 * the messages; print fills a missing tag from the caller's class, joins the messages and passes
 * the text to the matching android.util.Log call.
 */
package com.draverel.owner.utils.log;

import android.util.Log;

/**
 * Logger over android.util.Log. The tag defaults to the calling class; several messages are
 * joined with spaces. IS_SHOW_LOG is the debug switch that callers read for their debug toasts.
 */
public class Rlog implements Constant {

	public static boolean IS_SHOW_LOG = false;

	public static void d() {
		print(D, null, DEFAULT_MESSAGE);
	}

	/**
	 * A single argument, even a String, resolves to this overload rather than the tag one, so
	 * Rlog.d("x") logs "x" under the caller's tag.
	 */
	public static void d(Object msg) {
		print(D, null, msg);
	}

	public static void d(String tag, Object... msgs) {
		print(D, tag, msgs);
	}

	public static void i(Object msg) {
		print(I, null, msg);
	}

	public static void i(String tag, Object... msgs) {
		print(I, tag, msgs);
	}

	public static void e(Object msg) {
		print(E, null, msg);
	}

	public static void e(String tag, Object... msgs) {
		print(E, tag, msgs);
	}

	public static void a(String tag, Object... msgs) {
		print(A, tag, msgs);
	}

	private static void print(int type, String tag, Object... msgs) {
		if (tag == null) {
			tag = callerTag();
		}
		String msg;
		if (msgs == null || msgs.length == 0) {
			msg = DEFAULT_MESSAGE;
		} else {
			StringBuilder sb = new StringBuilder();
			for (Object o : msgs) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				// Null entries print as NULL_TIPS instead of failing on toString.
				sb.append(o == null ? NULL_TIPS : o.toString());
			}
			msg = sb.toString();
		}
		switch (type) {
		case D:
			Log.d(tag, msg);
			break;
		case I:
			Log.i(tag, msg);
			break;
		case E:
			Log.e(tag, msg);
			break;
		default:
			Log.println(Log.ASSERT, tag, msg);
			break;
		}
	}

	/**
	 * Simple name of the first class on the stack outside Rlog.
	 */
	private static String callerTag() {
		// The first frames belong to callerTag, print and the public method, all inside Rlog; the
		// first other frame is the caller, so com.draverel.owner.fragments.BaseFragment gives the
		// tag BaseFragment.
		for (StackTraceElement el : new Throwable().getStackTrace()) {
			String cls = el.getClassName();
			if (!cls.equals(Rlog.class.getName())) {
				return cls.substring(cls.lastIndexOf('.') + 1);
			}
		}
		return "Rlog";
	}
}
