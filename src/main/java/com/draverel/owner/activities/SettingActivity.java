/*
 * Settings screen. findViews routes every row's click to this activity and shows the version name
 * from KamoApplication. onClick dispatches by view id to the password, guide, agreement, grade and
 * feedback screens, an update check, or logout. The update check runs only when NetUtils reports a
 * connection. It turns off the automatic popup and the Wi-Fi-only restriction, then registers a
 * listener before calling update, so the listener is in place when the result returns.
 */
package com.draverel.owner.activities;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.draverel.owner.R;
import com.draverel.owner.application.KamoApplication;
import com.draverel.owner.netUtil.NetUtils;
import com.draverel.owner.utils.ToastUtils;
import com.draverel.owner.utils.UserAccount;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Shared by all the navigation cases; each case assigns a fresh Intent before using it.
	 */
	private Intent intent;
	private ImageView iv_back;
	private Button login_out;
	private TextView version;


	@Override
	public void setContentView() {
		setContentView(R.layout.activity_setting);
	}

	@Override
	public void findViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		login_out = (Button) findViewById(R.id.settings_activity_login_out);
		login_out.setOnClickListener(this);

		iv_back.setOnClickListener(this);
		findViewById(R.id.settings_feedback).setOnClickListener(this);
		findViewById(R.id.settings_change_password).setOnClickListener(this);
		findViewById(R.id.settings_grade).setOnClickListener(this);
		findViewById(R.id.settings_user_agreement).setOnClickListener(this);
		findViewById(R.id.settings_user_guide).setOnClickListener(this);
		findViewById(R.id.activity_setting_bt_app_version).setOnClickListener(this);

		version = (TextView) findViewById(R.id.textview_version);
		version.setText(KamoApplication.getveriosName());

	}

	@Override
	public void getData() {

	}

	@Override
	public void showContent() {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.settings_change_password:
			 intent = new Intent();
			 intent.setClass(this, ChangePasswordActivity.class);
			 startActivity(intent);
			break;

		case R.id.settings_user_guide:
			intent = new Intent();
			intent.setClass(this, UserGuideActivity.class);
			startActivity(intent);
			break;

		case R.id.settings_user_agreement:
			intent = new Intent();
			intent.setClass(this, UserAgreementActivity.class);
			startActivity(intent);
			break;

		case R.id.settings_grade:
			intent = new Intent();
			intent.setClass(this, GradeActivity.class);
			startActivity(intent);
			break;

		case R.id.settings_feedback:
			intent = new Intent();
			intent.setClass(this, FeedbackActivity.class);
			startActivity(intent);
			break;

		case R.id.activity_setting_bt_app_version:
			if (!NetUtils.isConnected(this)) {
				ToastUtils.showToast("没有网络连接，请确保手机能正常连接到网络");
			}else {
				// With the automatic popup off, the listener alone decides what is shown, and
				// statuses outside 0, 1 and 3 give the user no feedback.
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent.setUpdateOnlyWifi(false);
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					@Override
					public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
						switch (updateStatus) {
							case 0: // has update
								UmengUpdateAgent.showUpdateDialog(SettingActivity.this, updateInfo);
								break;
							case 1: // has no update
								ToastUtils.showToast("您的软件已是最新版本，无需更新");
								break;
							case 3: // time out
								ToastUtils.showToast("检查更新失败，请稍后重试");
								break;
						}
					}
				});

				UmengUpdateAgent.update(this);
			}
			break;

		case R.id.settings_activity_login_out:
			// Logs out through UserAccount with the current user's phone; this screen is not
			// finished here.
			UserAccount.getInstance().logout(this,UserAccount.getInstance().getUser().getPhone());
			break;
		default:
			break;
		}
	}
}
