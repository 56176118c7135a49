/*
 * Drives a two-page bulk SMS screen: the address and contact pages sit in a ViewPager, and tab
 * clicks or swipes keep the tab colors and the current page index in step. One shared check box is
 * remembered separately for each page and reported to listeners that the pages register through
 * the four setters. The start button joins the numbers stored in preferences by the pages, opens a
 * template dialog, and its OK callback carries template, id, position and numbers on to
 * MassSMSOKActivity.
 */
package com.draverel.owner.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.RadioButton;

import com.draverel.owner.R;
import com.draverel.owner.fragments.AddressSMSFragment;
import com.draverel.owner.fragments.ContactSMSFragment;
import com.draverel.owner.fragments.MyFragmentPagerAdapter;
import com.draverel.owner.utils.SPUtils;
import com.draverel.owner.utils.SmsDialog;
import com.draverel.owner.utils.ToastUtils;
import com.draverel.owner.utils.log.Rlog;

import java.util.ArrayList;
import java.util.List;

public class MassSMSActivity extends BaseFragmentActivity implements View.OnClickListener {
	private ViewPager mPager;
	private ArrayList<Fragment> fragmentsList;
	private RadioButton tab_sms_send, tab_sms_reciever;
	private Resources resources;
	private String contextString, phone;
	private Button button;
	private Checkable cb_register_activity_agreement;

	/*选中按钮*/
	private boolean sendPageChecked = false;
	/**
	 * Remembered check state of the receive page, as sendPageChecked is for the send page; both
	 * start false.
	 */
	private boolean receivePageChecked = false;
	/**
	 * Index of the current page, 0 for send and 1 for receive; onClick uses it to pick which flag
	 * and listener the check box updates.
	 */
	private int status;
	/**
	 * The four listeners are set by the setters at the end of the class; the one matching the
	 * current page and new box state must be registered before the box is clicked.
	 */
	private SendListener editerListner;
	private falseListener falseListner;
	private ReceiveListener recriveListner;
	private receivefalseListener receivefalseListner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mass_sms);
		resources = getResources();
		// Sets colors for page 0 directly, because the page listener is attached only after
		// setCurrentItem(0) and so is not called for the first page.
		InitTextView();
		InitViewPager();

	}

	/**
	 * 初始化头标
	 */
	private void InitTextView() {
		tab_sms_send = (RadioButton) findViewById(R.id.tv_sms_activity_tab1);
		tab_sms_reciever = (RadioButton) findViewById(R.id.tv_sms_activity_tab2);

		tab_sms_send.setTextColor(resources.getColor(android.R.color.white));
		tab_sms_reciever.setTextColor(resources.getColor(R.color.text_color_cyan_light));

		// Tab index 0 goes to the send page, 1 to the receive page.
		tab_sms_send.setOnClickListener(new MyOnClickListener(0));
		tab_sms_reciever.setOnClickListener(new MyOnClickListener(1));

		cb_register_activity_agreement = (Checkable) findViewById(R.id.cb_register_activity_agreement);
		((View) cb_register_activity_agreement).setOnClickListener(this);
		button = (Button) findViewById(R.id.bt_start_sms_fragment_button);
		button.setOnClickListener(this);
		//返回的触发事件
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 初始化ViewPager
	 */
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vp_sms_index);
		fragmentsList = new ArrayList<>();
		Fragment addressSMSFragment = new AddressSMSFragment();
		Fragment contactSMSFragment = new ContactSMSFragment();
		fragmentsList.add(addressSMSFragment);
		fragmentsList.add(contactSMSFragment);
		//绑定适配器
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		//标签点击触发
		public MyOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			// Changing the page fires onPageSelected, which updates the tab colors and the check
			// box.
			mPager.setCurrentItem(index);
		}
	}


	// ViewPager触发事件
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Restores the shared box from the new page's own flag. For example, checking it on page 0
		 * and swiping to page 1, whose flag is false, clears it; swiping back checks it again.
		 */
		public void onPageSelected(int arg0) {
			switch (arg0) {
				case 0:
					status = 0;
					tab_sms_send.setChecked(true);
					tab_sms_send.setTextColor(resources.getColor(android.R.color.white));
					tab_sms_reciever.setTextColor(resources.getColor(R.color.text_color_cyan_light));
					if (!sendPageChecked) {
						cb_register_activity_agreement.setChecked(false);
					} else {
						cb_register_activity_agreement.setChecked(true);
					}
					break;
				case 1:
					status = 1;
					tab_sms_reciever.setChecked(true);
					tab_sms_reciever.setTextColor(resources.getColor(android.R.color.white));
					tab_sms_send.setTextColor(resources.getColor(R.color.text_color_cyan_light));
					if (!receivePageChecked) {
						cb_register_activity_agreement.setChecked(false);
					} else {
						cb_register_activity_agreement.setChecked(true);
					}
					break;
				default:
					break;
			}
		}

		public void onPageScrollStateChanged(int arg0) {

		}
	}

	@Override
	public void onClick(View arg0) {
		// For the box, the current state is copied into the flag of the page named by status, then
		// that page's listener is told: an unchecked box goes to the false listener, and a checked
		// one goes to the send or receive listener. On page 1 with the box now checked,
		// receivePageChecked becomes true and OnReceiveEditer(true) is called.
		switch (arg0.getId()) {
			case R.id.cb_register_activity_agreement:
				Rlog.d("status=============", status);
				if (status == 0) {
					Rlog.d("00000000000000000000000000000000000");
					if (!cb_register_activity_agreement.isChecked()) {
						cb_register_activity_agreement.setChecked(false);
						sendPageChecked = false;
						falseListner.onfalseEditer(false);
					} else {
						cb_register_activity_agreement.setChecked(true);
						sendPageChecked = true;
						editerListner.onSenderEditer(true);
					}
				} else {
					Rlog.d("111111111111111111111111111111111111");
					if (!cb_register_activity_agreement.isChecked()) {
						cb_register_activity_agreement.setChecked(false);
						receivePageChecked = false;
						receivefalseListner.onreceivefalseEditer(false);
					} else {
						cb_register_activity_agreement.setChecked(true);
						receivePageChecked = true;
						recriveListner.OnReceiveEditer(true);
					}
				}
				break;
			case R.id.bt_start_sms_fragment_button:
				//获取电话号码
				phone = (String) SPUtils.get(this, "MassSMSsend", "") + (String) SPUtils.get(this, "MassSMSreceive", "");
				if (phone == null || phone.equals("")) {
					ToastUtils.showToast("您没有选择手机号码！");
				} else {
					Rlog.d("MassSMSsend=====", (String) SPUtils.get(this, "MassSMSsend", ""));
					Rlog.d("MassSMSreceive=====", (String) SPUtils.get(this, "MassSMSreceive", ""));
					Rlog.d("phone=======", phone);

					// The dialog's OK button reports back through MassSMSActivityDialog below.
					new SmsDialog(this, MassSMSActivityDialog).dialog();
				}
				break;
			default:
				break;
		}
	}

	//弹窗返回值
	private SmsDialog.smsDialogClick MassSMSActivityDialog = new SmsDialog.smsDialogClick() {

		@Override
		public void btCancelClick() {
		}

		// position must be a valid index into both messageList and id, and a non-null valueList
		// must really be an ArrayList for the cast below.
		@Override
		public void btOkClick(DialogInterface dialogInterface, int position, List<String> valueList,
							  List<String> messageList, List<String> id) {
			// A null messageList means there are no templates. position must be a valid index into
			// both messageList and id.
			if (messageList == null) {
				ToastUtils.showToast("系统当前没有短信模板");
			} else {
				Intent in = new Intent();
				Bundle bundle = new Bundle();
				Rlog.d("list=====", valueList);
				Rlog.d("id=====", id.get(position));

				// An empty template text shows a toast and leaves the dialog open; the dialog is
				// dismissed only after the next screen has been started.
				contextString = messageList.get(position);
				bundle.putString("id", id.get(position));
				if (valueList != null) {
					in.putStringArrayListExtra("list", (ArrayList<String>) valueList);
				}
				if (contextString == null || contextString.equals("")) {
					ToastUtils.showToast("没有选择短信模板");
				} else {
					bundle.putString("context", contextString);
					bundle.putInt("position", position);
					if (phone == null || phone.equals("")) {
						ToastUtils.showToast("您没有选择联系人");
					} else {
						bundle.putString("phone", phone);
						in.putExtras(bundle);
						in.setClass(MassSMSActivity.this, MassSMSOKActivity.class);
						startActivity(in);
						dialogInterface.dismiss();
					}
				}
			}
		}
	};

	public interface SendListener {
		void onSenderEditer(boolean sign);
	}

	public interface ReceiveListener {
		void OnReceiveEditer(boolean sign);
	}

	public interface falseListener {
		void onfalseEditer(boolean sign);
	}

	public interface receivefalseListener {
		void onreceivefalseEditer(boolean sign);
	}

	/**
	 * Each setter keeps one listener, so a later call replaces the earlier one.
	 */
	public void setSenderButtonListener(SendListener listner) {
		editerListner = listner;
	}

	public void setfalseButtonListener(falseListener listner) {
		falseListner = listner;
	}

	public void setreceiveerButtonListener(ReceiveListener listner) {
		recriveListner = listner;
	}

	public void setreceivefalseButtonListener(receivefalseListener listner) {
		receivefalseListner = listner;
	}

}
