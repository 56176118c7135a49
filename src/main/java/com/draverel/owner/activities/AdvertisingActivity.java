/*
 * Shows a splash advertisement whose image path is read from shared preferences under "ad_url",
 * with an on-screen countdown before moving on. onCreate calls findViews and initADPic. When the
 * image file exists, it shows the image and posts Handler message 1, which re-posts itself once a
 * second until the countdown ends. Every exit (countdown end, skip view, image tap) removes
 * pending message 1 first, so a queued tick cannot start a second navigation. The next screen is
 * HomeActivity for a logged-in user and FirstTimeEntranceActivity otherwise.
 */
package com.draverel.owner.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.draverel.owner.R;
import com.draverel.owner.utils.MyTextUtil;
import com.draverel.owner.utils.SPUtils;
import com.draverel.owner.utils.UserAccount;
import com.draverel.owner.utils.log.Rlog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AdvertisingActivity extends Activity{

	ImageView backPic;
	TextView timer;
	/**
	 * Countdown length in ticks; with STEP_TIME of 1000 ms each tick is one second.
	 */
	private int DELAY_TIME = 5;// 单位s
	private int STEP_TIME = 1000;
	private boolean hasAdPics = false;
	/**
	 * Extra key set to true on the HomeActivity intent only when the user got there by tapping the
	 * ad image.
	 */
	public static String FROM_AD = "fromad";
	/**
	 * Ticks already shown; the handler compares it against DELAY_TIME.
	 */
	private int elapsedSeconds = 0;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advertising);
		mContext = this;
		findViews();
		initADPic();

		if (hasAdPics) {
			Bitmap bitmap = getLoacalBitmap(ad_pic_file_Path);
			backPic.setImageBitmap(bitmap);
			// The first tick fires at once, so the timer label is filled without a one-second
			// wait.
			mHandler.sendEmptyMessageDelayed(1, 0);
		} else {
			jumpToNextActivity();
			finish();
		}
	}

	/**
	 * 本地图片的sdcard URL地址
	 */
	String ad_pic_file_Path;

	/**
	 * 加载本地图片
	 * 
	 * @param url
	 * @return
	 */
	public static Bitmap getLoacalBitmap(String url) {
		// Returns null when the file cannot be opened, because the IOException is caught;
		// BitmapFactory also yields null for data it cannot decode.
		try {
			FileInputStream fis = new FileInputStream(url);
			Bitmap bitmap = BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片
			fis.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**初始化广告图*/
	private void initADPic() {

		// The empty default keeps a missing preference on the no-ad path below.
		ad_pic_file_Path = (String) SPUtils
				.get(this, "ad_url", "");
		Rlog.d("图片地址为" + ad_pic_file_Path);
		File ad_pic_file = new File(ad_pic_file_Path);

		// The ad is shown only when the path is non-empty and names an existing file; otherwise
		// onCreate goes straight to the next screen.
		if (MyTextUtil.isNullOrEmpty(ad_pic_file_Path)) {
			hasAdPics = false;// 返回空
			Rlog.d("1 hasAdPics = false;");
		} else if (ad_pic_file.exists()) {
			hasAdPics = true;
			Rlog.d("2 hasAdPics = true;");
		} else {
			Rlog.d("3 hasAdPics = false;");
			hasAdPics = false;
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Trace: at elapsedSeconds 0 it shows " 05s", at 4 it shows " 01s", and the sixth
				// message, arriving at 5, navigates, so the ad stays about five seconds.
				if (elapsedSeconds >= DELAY_TIME) {// 5s
					// 5s执行
					jumpToNextActivity();
				} else {
					timer.setText(" 0" + (DELAY_TIME - elapsedSeconds) + "s");
					elapsedSeconds++;
					mHandler.sendEmptyMessageDelayed(1, STEP_TIME);
				}
			}
		};
	};

	private void findViews() {
		backPic = (ImageView) findViewById(R.id.aa_iv_adpic);
		backPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// For a logged-out user a tap does nothing and the countdown keeps running.
				if (UserAccount.getInstance().isLogin()) {
					mHandler.removeMessages(1);
					Rlog.d("isLogin");
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra(FROM_AD, true);
					intent.setClass(AdvertisingActivity.this, HomeActivity.class);
					startActivity(intent);
					MobclickAgent.onEvent(mContext, "aa_ad_click");

					AdvertisingActivity.this.finish();
				}
			}
		});
		timer = (TextView) findViewById(R.id.aa_tv_timer);

		// The skip view leaves at once, whatever the countdown shows.
		findViewById(R.id.aa_ll_pass).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						jumpToNextActivity();
					}
				});
	}

	/**
	 * The empty body swallows Back, so the ad can be left only through the countdown, the skip
	 * view or a tap.
	 */
	@Override
	public void onBackPressed() {
	};
	/**
	 * 跳转到下一个activity
	 */
	private void jumpToNextActivity() {

		// Cancels any queued tick so that a skip during the countdown does not launch the next
		// screen twice.
		mHandler.removeMessages(1);
		Intent intent;
		if (UserAccount.getInstance().isLogin()) {

			Rlog.d("isLogin");
			intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(AdvertisingActivity.this, HomeActivity.class);
			startActivity(intent);
			finish();
		} else {
			Rlog.d("isNotLogin");
			intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(this, FirstTimeEntranceActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
