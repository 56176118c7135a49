/*
 * Keeps the last badge count in one static field for the whole process: addNumShortCut records it
 * and getLastNum reads it back.
 */
package com.draverel.owner.iconnum;

import android.content.Context;

/**
 * Launcher badge with the unread count. The launcher is the host's part: this records the last
 * count asked for and sends nothing.
 */
public class AppShortCutUtil {
	private static String lastNum;

	public static void addNumShortCut(Context context, Class<?> clazz, boolean isShowNum,
			String num, boolean isStroke) {
		// Hiding the number clears the record to null whatever num was passed.
		lastNum = isShowNum ? num : null;
	}

	public static String getLastNum() {
		return lastNum;
	}
}
