/*
 * Hosts two AddressFragment pages in a ViewPager under two tab labels. Tapping a tab moves the
 * pager, and every page change, from a swipe or a tap, comes back through onPageSelected, which
 * repaints both tabs. The back icon finishes the screen.
 */
package com.draverel.owner.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.draverel.owner.R;
import com.draverel.owner.fragments.AddressFragment;
import com.draverel.owner.fragments.MyFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Address book: page 0 lists the sending addresses, page 1 the receiving ones. Rows here open
 * the editor instead of returning a pick.
 */
public class AddressActivity extends BaseFragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	private TextView tv_address_activity_tab1;
	private TextView tv_address_activity_tab2;
	private ViewPager mPager;
	/**
	 * Holds the pages in pager order: index 0 is the SEND fragment and index 1 the RECEIVE
	 * fragment. The tab indexes in onClick and onPageSelected assume this order.
	 */
	private ArrayList<Fragment> fragmentsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_activity);
		findViewById(R.id.iv_back).setOnClickListener(this);
		tv_address_activity_tab1 = (TextView) findViewById(R.id.tv_address_activity_tab1);
		tv_address_activity_tab2 = (TextView) findViewById(R.id.tv_address_activity_tab2);
		tv_address_activity_tab1.setOnClickListener(this);
		tv_address_activity_tab2.setOnClickListener(this);

		mPager = (ViewPager) findViewById(R.id.vp_index);
		fragmentsList = new ArrayList<Fragment>();
		fragmentsList.add(AddressFragment.newInstance(AddressFragment.SEND));
		fragmentsList.add(AddressFragment.newInstance(AddressFragment.RECEIVE));
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
		mPager.setOnPageChangeListener(this);
		mPager.setCurrentItem(0);
		// Called by hand because setCurrentItem(0) on a pager already at page 0 does not fire the
		// listener. Without this call the tabs would keep their layout look until the first swipe.
		onPageSelected(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_address_activity_tab1:
			mPager.setCurrentItem(0);
			break;
		case R.id.tv_address_activity_tab2:
			mPager.setCurrentItem(1);
			break;
		}
	}

	/**
	 * Both tabs are painted from the position alone: the selected one gets its checked drawable
	 * and white text, the other its unchecked drawable and blue text. For example, position 1
	 * gives tab1 left-not-checked with blue text and tab2 right-checked with white text.
	 */
	@Override
	public void onPageSelected(int position) {
		tv_address_activity_tab1.setBackground(getResources().getDrawable(
				position == 0 ? R.drawable.blue_tab_left_checked : R.drawable.blue_tab_left_not_checked));
		tv_address_activity_tab1.setTextColor(getResources().getColor(
				position == 0 ? android.R.color.white : R.color.color_blue));
		tv_address_activity_tab2.setBackground(getResources().getDrawable(
				position == 1 ? R.drawable.blue_tab_right_checked : R.drawable.blue_tab_right_not_checked));
		tv_address_activity_tab2.setTextColor(getResources().getColor(
				position == 1 ? android.R.color.white : R.color.color_blue));
	}

	/**
	 * Dragging needs no handling, since only the settled page affects the tabs.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
