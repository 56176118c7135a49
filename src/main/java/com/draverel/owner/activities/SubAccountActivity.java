/*
 * Hosts two SubAccountFragment pages in a ViewPager: senders at index 0 and accountants at index
 * 1. Two radio buttons act as tabs, with a back icon and one edit/done label. Tab clicks move the
 * pager, and onPageSelected records the index in state, restyles the tabs and restores that page's
 * label. Clicking the label flips only the current page's editing flag and passes it to the
 * listener that page registered. Users with role 1 or 2 get a toast instead. onCreate must load
 * the layout and find the views before getData attaches the adapter.
 */
package com.draverel.owner.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.draverel.owner.R;
import com.draverel.owner.fragments.MyFragmentPagerAdapter;
import com.draverel.owner.fragments.SubAccountFragment;
import com.draverel.owner.utils.ToastUtils;
import com.draverel.owner.utils.UserAccount;
import com.draverel.owner.utils.log.Rlog;

import java.util.ArrayList;

public class SubAccountActivity extends BaseFragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	/**
	 * Shows the sender page at index 0 and the accountant page at index 1; onClick and
	 * onPageSelected rely on that order.
	 */
	private ViewPager pages;
	private RadioButton sub_account_sender;
	private RadioButton sub_account_accountant;
	/**
	 * Edit/done label shared by both pages; its text is rewritten from the current page's editing
	 * flag on each toggle and each page change.
	 */
	private TextView sub_account_editot;
	private ImageView activity_user_center_iv_back;

	/**
	 * Notified of each toggle made while page 0 is shown; it is assigned only through
	 * setSenderButtonListener.
	 */
	private SenderEditerListener editerListner;
	private AccountantEditerListener accountantEditerListener;

	private ArrayList<Fragment> fragmentsList;
	private Fragment sendFragment;
	private Fragment accountantFragment;

	/**
	 * Index of the shown page, written only by onPageSelected; it starts at 0, matching the first
	 * page, and picks which flag and listener the edit label toggles.
	 */
	private int state;
	public final static int CREATE_SUB_ACCOUNT = 1;
	/**
	 * senderEditing belongs to page 0 and accountantEditing to page 1. Both start off, matching the initial edit
	 * label.
	 */
	private boolean senderEditing = false;
	private boolean accountantEditing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		findViews();
		// getData runs last because it sets the adapter on the pager that findViews looked up.
		getData();
	}

	private void setContentView() {
		setContentView(R.layout.kamo_my_sub_account_activity);
	}

	private void findViews() {
		sub_account_sender = (RadioButton) findViewById(R.id.sub_account_sender);
		sub_account_sender.setOnClickListener(this);
		sub_account_accountant = (RadioButton) findViewById(R.id.sub_account_accountant);
		sub_account_accountant.setOnClickListener(this);
		activity_user_center_iv_back = (ImageView) findViewById(R.id.activity_user_center_iv_back);
		activity_user_center_iv_back.setOnClickListener(this);
		pages = (ViewPager) findViewById(R.id.sub_account_page);
		pages.setOnPageChangeListener(this);
		// Initial colors mark the sender tab as active, the same styling onPageSelected applies
		// for page 0.
		sub_account_sender.setTextColor(getResources().getColor(
				android.R.color.white));
		sub_account_accountant.setTextColor(getResources().getColor(
				R.color.text_color_cyan_light));
		sub_account_editot = (TextView) findViewById(R.id.sub_account_editot);
		sub_account_editot.setOnClickListener(this);
	}

	private void getData() {
		fragmentsList = new ArrayList<Fragment>();
		sendFragment = SubAccountFragment.newInstance(SubAccountFragment.SEND);
		accountantFragment = SubAccountFragment
				.newInstance(SubAccountFragment.ACCOUNTANT);
		// The add order fixes the page indices: sender 0, accountant 1.
		fragmentsList.add(sendFragment);
		fragmentsList.add(accountantFragment);
		pages.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList));
		pages.setCurrentItem(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_user_center_iv_back:
			finish();
			break;
		case R.id.sub_account_sender:
			// Only moves the pager; state, tab colors and the label are updated in onPageSelected.
			sub_account_sender.setChecked(true);
			pages.setCurrentItem(0);
			break;
		case R.id.sub_account_accountant:
			sub_account_accountant.setChecked(true);
			pages.setCurrentItem(1);
			break;
		case R.id.sub_account_editot:
			// roles 1 and 2 are sub accounts and may not edit
			if(UserAccount.getInstance().getUserRole()==1){
				ToastUtils.showToast("您的账号是子账号，无权进行子账号编辑");
			}else if(UserAccount.getInstance().getUserRole()==2){
				ToastUtils.showToast("您的账号是子账号，无权进行子账号编辑");
			}else{
				// Each page keeps its own flag, so edit mode on one page leaves the other
				// unchanged; e.g. two clicks on page 0 set senderEditing true, then false, showing
				// the done text, then the edit text.
				if (state == 0) {
					senderEditing = senderEditing == true ? false : true;
					if (senderEditing) {
						Rlog.d("onclick Editing = 完成");
						sub_account_editot.setText("完成");
					} else {
						Rlog.d("onclick Editing = 编辑");
						sub_account_editot.setText("编辑");
					}
					// The page's fragment receives the new flag so it can enter or leave edit
					// mode.
					editerListner.onSenderEditer(senderEditing);
				} else {
					accountantEditing = accountantEditing == true ? false : true;
					if (accountantEditing) {
						Rlog.d("onclick Editing2 = 完成");
						sub_account_editot.setText("完成");
					} else {
						Rlog.d("onclick Editing2 = 编辑");
						sub_account_editot.setText("编辑");
					}
					accountantEditerListener.onAccountantEditer(accountantEditing);
				}
			}
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Recording the index here is what routes later edit clicks to the right page's flag and
		// listener.
		state = position;
		if (position == 0) {
			sub_account_sender.setChecked(true);
			sub_account_sender.setTextColor(getResources().getColor(
					android.R.color.white));
			sub_account_accountant
					.setTextColor(getResources().getColor(R.color.text_color_cyan_light));
			// Restores this page's label, since the label is shared and may still show the other
			// page's state.
			if(senderEditing){
				sub_account_editot.setText("完成");
				Rlog.d("onPageSelected Editing = 完成");
			}else{
				sub_account_editot.setText("编辑");
				Rlog.d("onPageSelected Editing = 编辑");
			}
		} else if (position == 1) {
			sub_account_accountant.setChecked(true);
			sub_account_accountant.setTextColor(getResources().getColor(
					android.R.color.white));
			sub_account_sender
					.setTextColor(getResources().getColor(R.color.text_color_cyan_light));
			if(accountantEditing){
				Rlog.d("onPageSelected Editing2 = 完成");
				sub_account_editot.setText("完成");
			}else{
				Rlog.d("onPageSelected Editing2 = 编辑");
				sub_account_editot.setText("编辑");
			}
		}
	}

	/**
	 * Called by the sender page to receive edit toggles; a later call replaces the earlier
	 * listener.
	 */
	public void setSenderButtonListener(SenderEditerListener listner) {
		this.editerListner = listner;
	}

	public void setAccountantrButtonListener(AccountantEditerListener listner) {
		this.accountantEditerListener = listner;
	}

	/**
	 * Receives the sender page's new editing state after each toggle of the shared label.
	 */
	public interface SenderEditerListener {
		void onSenderEditer(boolean Editing);
	}

	public interface AccountantEditerListener {
		void onAccountantEditer(boolean Editing);
	}
}
