/*
 * Builds a market link from the package name and starts it in a new task. When no app can handle
 * the link it shows a toast instead. It finishes either way, so this screen never stays visible.
 */
package com.draverel.owner.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.draverel.owner.utils.ToastUtils;

/**
 * Opens this app's page in the app market for rating, then closes.
 */
public class GradeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtils.showToast("没有找到应用市场");
		}
		finish();
	}
}
