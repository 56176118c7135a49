// Stand-in for Umeng's UmengUpdateAgent: no update service can be had here, so update() always
// reports "no update" (status 1) to the listener on the main thread. As no update is ever found,
// the popup and Wi-Fi settings and the update dialog have nothing to act on.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	public static final int NO_UPDATE = 1;

	private static UmengUpdateListener listener;

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/**
	 * The context is ignored here.
	 */
	public static void update(Context context) {
		final UmengUpdateListener l = listener;
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(() -> l.onUpdateReturned(NO_UPDATE, null));
		}
	}

	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
