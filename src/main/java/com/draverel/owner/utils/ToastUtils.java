/*
 * Shows messages through one shared Toast. The first call creates it, and later calls only replace
 * its text and show it again, so a new message replaces the current one instead of queueing behind
 * it.
 */
package com.draverel.owner.utils;

import android.content.Context;
import android.widget.Toast;

import com.draverel.owner.application.KamoApplication;

/**
 *  Toast 工具类
 *
 */
public class ToastUtils {

	public static Toast mToast = null;

	private ToastUtils() {
	}

	public static void showToast(Context context, String toast) {
		// The context argument is used only when the Toast is first created.
		if (mToast == null) {
			mToast = Toast.makeText(context, toast, Toast.LENGTH_LONG);
		} else {
			mToast.setText(toast);
		}
		mToast.show();
	}

	public static void showToast(String toast) {
		if (mToast == null) {
			mToast = Toast.makeText(KamoApplication.newInstance(), toast,
					Toast.LENGTH_LONG);
		} else {
			mToast.setText(toast);
		}
		mToast.show();
	}

	public static void cancel() {
		if (mToast != null) {
			mToast.cancel();
		}
	}

}
