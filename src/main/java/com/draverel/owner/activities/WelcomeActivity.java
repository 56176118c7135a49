/*
 * Splash screen: it starts the ad-image download service and, after 2000 ms, opens
 * AdvertisingActivity and finishes itself. The delayed handler message drives the switch, and
 * onDestroy removes it so leaving early never launches the next screen. Two back presses within
 * 2000 ms end the process.
 */
package com.draverel.owner.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.draverel.owner.R;
import com.draverel.owner.service.DownloadADimageService;
import com.draverel.owner.utils.log.Rlog;

public class WelcomeActivity extends BaseActivity {

	/** 欢迎界面显示的时间 */
	private static final int WAIT_FOR_WELECOME = 2000;
	/** 定义消息 */
	private static final int MSG_TO_MAIN_PAGE = 2;
	private static final int MSG_AUTO_LOGIN = 3;

	/**
	 * Runs on the main thread; only MSG_TO_MAIN_PAGE triggers an action, and other messages are
	 * ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TO_MAIN_PAGE:// 跳转界面的消息
				toMainPage();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Starts at 0, so the first back press always shows the exit toast.
	 */
	private long lastBackPressTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Rlog.d();
		Rlog.d("WelcomeActivity start");
		super.onCreate(savedInstanceState);
		/** 启动用于更新广告图片的Service */
		Intent intent = new Intent();
		intent.setClass(this, DownloadADimageService.class);
		startService(intent);
		Rlog.d("调用启动服务");
		/** 交给主线程维护消息队列消息 */
		mHandler.sendEmptyMessageDelayed(MSG_TO_MAIN_PAGE, WAIT_FOR_WELECOME);
	}

	@Override
	protected void onDestroy() {
		// Removing the pending message stops toMainPage from running after this screen is gone.
		mHandler.removeMessages(MSG_TO_MAIN_PAGE);
		super.onDestroy();
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.kamo_welcome);
	}

	@Override
	public void findViews() {
	}

	@Override
	public void getData() {
	}

	@Override
	public void showContent() {
	}

	/**
	 * 跳转到广告界面
	 */
	private void toMainPage() {
		Intent intent = new Intent();
		/** 清除任务栈中位于目标界面之上的界面 */
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// CLEAR_TOP pops any screens above an existing AdvertisingActivity instead of stacking a
		// new one over them.
		intent.setClass(this, AdvertisingActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// A press at t followed by one at t+1500 exits the process. A second press at t+2500 shows
		// the toast again and restarts the window.
		if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
			Toast.makeText(WelcomeActivity.this, "请再按一次返回退出", Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			System.exit(0);
			super.onBackPressed();
		}
	}
}
