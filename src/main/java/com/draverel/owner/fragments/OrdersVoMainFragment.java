/*
 * Hosts the two order lists in a ViewPager: index 0 is an OrdersVoFragment for IN_SERVICE and
 * index 1 one for FINISHED. Clicking either RadioButton tab moves the pager to its index. The
 * page-change listener keeps the tabs in step by checking the selected one and swapping white and
 * light-cyan text. The avatar opens UserCenterActivity with custom transition animations. Back
 * must be pressed twice within 2000 ms to end the process.
 */
package com.draverel.owner.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.draverel.owner.R;
import com.draverel.owner.activities.BaseFragmentActivity;
import com.draverel.owner.activities.UserCenterActivity;
import com.draverel.owner.utils.UserAccount;
import com.draverel.owner.utils.log.Rlog;
import com.draverel.owner.views.CircleImageView;

import java.util.ArrayList;

/**
 * 订单主界面，用ViewPager加载在途和完结两个订单列表
 * 
 */

public class OrdersVoMainFragment extends BaseFragmentActivity {

	private final String TAG = "OrdersActivity";

	/**
	 * Static; assigned to this activity in onCreate.
	 */
	private static Context mContext;
	private Resources resources;
	private ViewPager mPager;
	private ArrayList<Fragment> fragmentsList;// 分页

	private RadioButton tv_orders_activity_tab1;
	private RadioButton tv_orders_activity_tab2;

	private CircleImageView tv_orders_activity_avater;

	private long lastBackPressTime;
	int screenW;

	public OrdersVoMainFragment() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kamo_orders_activity);
		mContext = this;
		resources = getResources();
		InitTextView();
		InitViewPager();
		tv_orders_activity_avater = (CircleImageView) findViewById(R.id.tv_orders_activity_avater);
		tv_orders_activity_avater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(OrdersVoMainFragment.this, UserCenterActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.user_center_activity_in, R.anim.main_activity_out);
			}
		});
		UserAccount.getInstance().checkAuthState(this, false);
	}

	/** 初始化headLine */
	private void InitTextView() {
		tv_orders_activity_tab1 = (RadioButton) findViewById(R.id.tv_orders_activity_tab1);
		tv_orders_activity_tab2 = (RadioButton) findViewById(R.id.tv_orders_activity_tab2);
		// 默认选择第一个界面，并选中第一个相数组
		tv_orders_activity_tab1.setTextColor(getResources().getColor(android.R.color.white));
		tv_orders_activity_tab2.setTextColor(getResources().getColor(R.color.text_color_cyan_light));

		tv_orders_activity_tab1.setOnClickListener(new MyOnClickListener(0));//在途
		tv_orders_activity_tab2.setOnClickListener(new MyOnClickListener(1));//完结
	}

	// 初始化ViewPager
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vp_index);
		fragmentsList = new ArrayList<Fragment>();
		// The order in fragmentsList fixes the page indexes that the tab listeners and
		// onPageSelected rely on.
		Fragment in_Service_OrdersVoFragment =OrdersVoFragment.newInstance(OrdersVoFragment.IN_SERVICE);
		Fragment finish_OrdersVoFragment = OrdersVoFragment.newInstance(OrdersVoFragment.FINISHED);
		fragmentsList.add(in_Service_OrdersVoFragment);
		fragmentsList.add(finish_OrdersVoFragment);
		
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
		mPager.setCurrentItem(0);// 设置当前页视图
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());// 设置滑动监听器

	}

	/**点击标签切换页面*/
	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * Pager index to show: 0 for the in-service tab, 1 for the finished tab.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
			Rlog.d("--------------");
		}
	};

	/**页面改变监听器*/
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int arg0) {
		}

		/** 页面滚动 */
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		/**页面选中*/
		public void onPageSelected(int arg0) {

			// Only indexes 0 and 1 exist. The selected tab gets white text and the other gets
			// light cyan.
			switch (arg0) {
			case 0:
				tv_orders_activity_tab1.setChecked(true);
				tv_orders_activity_tab1.setTextColor(getResources().getColor(android.R.color.white));
				tv_orders_activity_tab2.setTextColor(getResources().getColor(R.color.text_color_cyan_light));
				break;
			case 1:
				tv_orders_activity_tab1.setTextColor(getResources().getColor(R.color.text_color_cyan_light));
				tv_orders_activity_tab2.setTextColor(getResources().getColor(android.R.color.white));
				tv_orders_activity_tab2.setChecked(true);
				break;
			}

		}
	}

	@Override
	public void onBackPressed() {
		// when user press back button
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {// 当系统时间与点击时间的时间差大于2000毫秒
			Toast.makeText(this, "请再按一次返回退出", Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			// Ends the whole process, not just this activity.
			System.exit(0);
			super.onBackPressed();
		}

	}
}
