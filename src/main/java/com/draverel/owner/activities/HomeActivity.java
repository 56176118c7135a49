/*
 * Runs a start-up pass when the owner's home screen is created, then closes itself. It binds the
 * navigation buttons and starts push registration under the user's phone. It asks the update
 * service for a new version, restores cached counts and customer data, and refreshes the logged-in
 * user from the server. It then opens the next screen, chosen by the launching intent's extras.
 * The navigation buttons and the two setFragment overloads swap fragments into the home container,
 * while getDeviceInfo is a static helper that builds a small JSON string of device identifiers.
 */
package com.draverel.owner.activities;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.draverel.owner.R;
import com.draverel.owner.application.KamoApplication;
import com.draverel.owner.fragments.OrdersVoMainFragment;
import com.draverel.owner.utils.CustomerList;
import com.draverel.owner.utils.GetuiUtils;
import com.draverel.owner.utils.KamoActivityManager;
import com.draverel.owner.utils.SPUtils;
import com.draverel.owner.utils.ToastUtils;
import com.draverel.owner.utils.UserAccount;
import com.draverel.owner.utils.log.Rlog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Bottom navigation buttons, bound in setViews; each case of setFragment(int) leaves exactly
	 * one of them checked.
	 */
	private RadioButton rbMain, rbResource, rbOrder, rbUser;
	/**
	 * Holds the transaction last begun by setFragment(Fragment); a fresh one is begun on every
	 * call.
	 */
	private FragmentTransaction trasection;
	/**
	 * Time in ms of the last Back press that showed the exit hint; 0 until the first press.
	 */
	private long lastBackPressTime;
	private static final String TAG = "HomeActivity";

	//初始化完成后跳到订单界面
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kamo_home_activity);
		setViews();
		if (Rlog.IS_SHOW_LOG) {
			ToastUtils.showToast("当前服务器地址是：http://server.example");
		}
		//个推
		GetuiUtils.startService();
		// Binds the push alias to the stored user's phone, so UserAccount must already hold a user
		// when this screen is created.
		GetuiUtils.bindAlias(UserAccount.getInstance().getUser().getPhone());
		//友盟更新
		UmengUpdateAgent.setUpdateAutoPopup(false);
		//设置是否只在Wifi网络下进行自动更新
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		//注册UmengUpdateListener监听器,在其回调方法中编写自己的逻辑
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// Only status 0, meaning an update exists, shows the dialog; auto popup is
				// switched off above, so no other status shows anything.
				switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(HomeActivity.this, updateInfo);
						break;
					default:
						break;
				}
			}
		});
		// Starts the check; the result arrives in the listener registered above, which is why the
		// listener is set first.
		UmengUpdateAgent.update(this);
		KamoActivityManager.getInstance().addActicity(this);
		// Restores the unread message count saved in preferences, or 0 if none was stored; the
		// stored value must be an Integer for the cast to succeed.
		KamoApplication.setMessageCount((int) SPUtils.get(this, "message_count", 0));
		CustomerList.getCustomers();
		CustomerList.getPlaces();
		updateUserInfo(this);
		// Per-user image names: a user id of 42 gives id_image_42, bl_image_42 and icon_image_42.
		KamoApplication.ID_PIC = "id_image_" + UserAccount.getInstance().getUserId();
		KamoApplication.BL_PIC = "bl_image_" + UserAccount.getInstance().getUserId();
		KamoApplication.HEAD_PIC = "icon_image_" + UserAccount.getInstance().getUserId();
		Rlog.i(getDeviceInfo(this));

		// Opens the order screen first; the extras checked below may start another screen on top
		// of it.
		Intent intent = new Intent();
		intent.setClass(HomeActivity.this, OrdersVoMainFragment.class);
		startActivity(intent);

		// The ad flag wins; otherwise REGISTER_ACTIVITY_ONE equal to 1 opens authentication with
		// HOME_ACTIVITY_TWO set to 2, and since getInt gives 0 for an absent key, that branch is
		// skipped when the key is missing.
		if (getIntent().getExtras() != null) {
			if (getIntent().getBooleanExtra(AdvertisingActivity.FROM_AD, false)) {
				Intent intents = new Intent();
				intents.setClass(HomeActivity.this, UserCenterActivity.class);
				intents.putExtra(AdvertisingActivity.FROM_AD, true);
				startActivity(intents);
			} else {
				if (getIntent().getExtras().getInt("REGISTER_ACTIVITY_ONE") == 1) {
					Intent mIntent = new Intent();
					Bundle mBundle = new Bundle();
					mIntent.setClass(HomeActivity.this, AuthenticationActivity.class);
					mBundle.putInt("HOME_ACTIVITY_TWO", 2);
					mIntent.putExtras(mBundle);
					startActivity(mIntent);
					finish();
				}
			}
		}

		// Reached on every path through onCreate, so this activity does not remain under the
		// screens it just started.
		finish();

	}

	/**
	 * Posts the phone number as a query parameter to the user endpoint. A reply whose code is 0 is
	 * cached as the login state and other codes are ignored, while network or JSON failures only
	 * show a toast asking for a new login.
	 */
	private void updateUserInfo(final Context context) {

		HttpUtils http = new HttpUtils();
		// Empties the static response cache that every HttpUtils instance shares, before this
		// request is sent.
		HttpUtils.sHttpCache.clear();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("phone", UserAccount.getInstance().getUser().getPhone());
		http.send(HttpRequest.HttpMethod.POST,
				"https://server.example/user/userGet", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String arg1) {
						ToastUtils.showToast("获取用户信息失败，请重新登录");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {

						try {
							JSONObject jsonObject = new JSONObject(response.result);
							if (jsonObject.getInt("code") == 0) {
								// The whole response, not the parsed object, is handed to the
								// account cache.
								UserAccount.getInstance().cacheLoginStatus(context, response);
							}
						} catch (JSONException e) {
							ToastUtils.showToast("JSON解析失败，请重新登录");
						}
					}
				});

	}

	/**
	 * Must run after setContentView and before setFragment(int), which reads the button fields set
	 * here.
	 */
	private void setViews() {

		rbMain = (RadioButton) findViewById(R.id.activity_home_navi_rg_tb_main);
		rbResource = (RadioButton) findViewById(R.id.activity_home_navi_rg_tb_resource);
		rbOrder = (RadioButton) findViewById(R.id.activity_home_navi_rg_tb_order);
		rbUser = (RadioButton) findViewById(R.id.activity_home_navi_rg_tb_user);
		rbMain.setOnClickListener(this);
		rbResource.setOnClickListener(this);
		rbOrder.setOnClickListener(this);
		rbUser.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Only two buttons act: main closes this screen and user swaps in the user center; the
		// resource and order buttons fall to default and do nothing.
		switch (v.getId()) {
			case R.id.activity_home_navi_rg_tb_main:
				finish();
				break;
			case R.id.activity_home_navi_rg_tb_user:
				setFragment(UserCenterFragment.newInstance(this));
				break;
			default:
				break;
		}
	}

	//fragment操作部分
	private void setFragment(Fragment fragment) {
		// A fragment not yet added replaces whatever is in the home container and goes on the back
		// stack, so Back returns to the previous fragment; an exception while committing is only
		// logged.
		trasection = getSupportFragmentManager().beginTransaction();
		if (!fragment.isAdded()) {
			try {
				trasection.replace(R.id.activity_home_fragment_rl, fragment);
				trasection.addToBackStack(null);
				trasection.commit();
			} catch (Exception e) {
				Rlog.e(TAG, e.getMessage());
			}
		} else {
			trasection.show(fragment);
		}
	}

	/**
	 * Maps a tab index to button states: 0 checks the order button, 1 the resource button, and 2
	 * the user button and also creates the user center fragment; any other index changes no
	 * button.
	 */
	private void setFragment(final int i) {
		Fragment fragment = null;
		Rlog.d(" i = " + i);
		switch (i) {
			case 0:
				rbMain.setChecked(false);
				rbResource.setChecked(false);
				rbOrder.setChecked(true);
				rbUser.setChecked(false);
				break;
			case 1:
				rbMain.setChecked(false);
				rbResource.setChecked(true);
				rbOrder.setChecked(false);
				rbUser.setChecked(false);
				break;
			case 2:
				fragment = UserCenterFragment.newInstance(this);
				rbMain.setChecked(false);
				rbResource.setChecked(false);
				rbOrder.setChecked(false);
				rbUser.setChecked(true);
				break;
			default:
				break;
		}
		setFragment(fragment);

	}

	@Override
	public void onBackPressed() {
		// A second Back within 2000 ms ends the process. Otherwise a hint is shown and the window
		// restarts. lastBackPressTime starts at 0, so the first press always shows the hint.
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			Toast.makeText(this, "请再按一次返回退出", Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			System.exit(0);
			super.onBackPressed();
		}
	}

	/**
	 * 采集基本的硬件信息
	 */
	public static String getDeviceInfo(Context context) {
		// Uses the first non-empty value among the telephony device id, the Wi-Fi MAC and the
		// secure Android id, and returns JSON with the keys mac and device_id. Any exception, such
		// as from an unavailable service, makes it return null.
		String jsonDeviceInfo = null;
		JSONObject json = new JSONObject();
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			// The MAC is written under its own key even when it is empty.
			json.put("mac", mac);
			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}
			if (TextUtils.isEmpty(device_id)) {
				device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			json.put("device_id", device_id);
			jsonDeviceInfo = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonDeviceInfo;
	}

}
