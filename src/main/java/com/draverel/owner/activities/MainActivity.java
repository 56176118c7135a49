/*
 * Shows the main layout and ends the process on a second Back press within 2000 ms; a first press,
 * or one after a longer gap, only shows a hint and records its time.
 */
package com.draverel.owner.activities;

import android.os.Bundle;

import com.draverel.owner.R;
import com.draverel.owner.utils.ToastUtils;

public class MainActivity extends BaseFragmentActivity {

	private long lastBackPressTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
	}

	@Override
	public void onBackPressed() {
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			ToastUtils.showToast("请再按一次返回退出");
			lastBackPressTime = System.currentTimeMillis();
		} else {
			System.exit(0);
			super.onBackPressed();
		}
	}

}
