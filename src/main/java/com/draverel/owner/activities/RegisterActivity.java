/*
 * Runs phone-number registration. The base class's hooks inflate the layout, read the device ID,
 * wire up the form views and build a 60-second resend timer with a prefilled phone number. Text
 * and checkbox listeners keep the register button enabled only while the phone, auth and password
 * fields pass isViewSet and the agreement box is ticked. Requesting a code checks the number,
 * starts the countdown and posts to the code endpoint. Registering checks the password length and
 * posts the form. On success it logs in with the same credentials and opens HomeActivity.
 */
package com.draverel.owner.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draverel.owner.R;
import com.draverel.owner.utils.MyTextUtil;
import com.draverel.owner.utils.ToastUtils;
import com.draverel.owner.utils.UserAccount;
import com.draverel.owner.utils.log.Rlog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click, checked-change and text-watcher listeners itself, so this one instance
 * serves every form widget, and onClick dispatches by view id.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, TextWatcher {

	EditText et_register_activity_phone ;
	EditText et_register_activity_auth ;
	EditText et_register_activity_password ;
	EditText et_register_activity_commend ;
	Button bt_regiester_activity_regist ;
	Button bt_regiester_activity_back ;
	TextView xieyi ;
	CheckBox cb_register_activity_agreement;
	/**
	 * Assigned in getData and used by getAuthCode, stopCountDown and onDestroy, so those paths
	 * rely on getData having run first.
	 */
	CountDownTimer countDownTimer;
	Button bt_register_activity_get_auth;
	ImageView iv_back;

	/**
	 * Set by toAuth from the regex match and read only there.
	 */
	private boolean isPhoneValid;
	/**
	 * Read once in setContentView and sent later as the imei body parameter of the registration
	 * request.
	 */
	private String imei;
	Resources resources;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_register);
		resources = getResources();
		TelephonyManager mTm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		// The device ID is captured before any request can be made, because toRegist sends it with
		// the form.
		imei = mTm.getDeviceId();
	}

	@Override
	public void findViews() {

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		et_register_activity_phone = (EditText) findViewById(R.id.et_register_activity_phone);
		et_register_activity_auth = (EditText) findViewById(R.id.et_register_activity_auth);
		et_register_activity_password = (EditText) findViewById(R.id.et_register_activity_password);
		bt_register_activity_get_auth = (Button) findViewById(R.id.bt_register_activity_get_auth);
		bt_regiester_activity_regist = (Button) findViewById(R.id.bt_regiester_activity_regist);
		cb_register_activity_agreement = (CheckBox) findViewById(R.id.cb_register_activity_agreement);
		// The agreement box starts ticked, so at first only the three text fields decide whether
		// registration is enabled.
		cb_register_activity_agreement.setChecked(true);
		cb_register_activity_agreement.setOnCheckedChangeListener(this);
		bt_register_activity_get_auth.setOnClickListener(this);
		bt_regiester_activity_regist.setOnClickListener(this);

		et_register_activity_phone.addTextChangedListener(this);
		et_register_activity_auth.addTextChangedListener(this);
		et_register_activity_password.addTextChangedListener(this);
		cb_register_activity_agreement.setOnCheckedChangeListener(this);
		bt_regiester_activity_back = (Button) findViewById(R.id.bt_regiester_activity_back);
		bt_regiester_activity_back.setOnClickListener(this);
		// 软件许可
		xieyi = (TextView) findViewById(R.id.ruanjianxuke);
		xieyi.setOnClickListener(this);

		// Shows the back button's text in white while a touch is in progress and in blue on
		// release. Returning false lets the click still reach onClick, which finishes the
		// activity.
		bt_regiester_activity_back.setOnTouchListener(new View.OnTouchListener() {

			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				Rlog.d("action = " + event.getAction());
				if (event.getAction() == MotionEvent.ACTION_UP) {
					bt_regiester_activity_back.setTextColor(getResources().getColor(R.color.color_blue));
				} else {
					bt_regiester_activity_back.setTextColor(getResources().getColor(android.R.color.white));
				}
				return false;
			}
		});

		// Stays disabled until afterTextChanged or onCheckedChanged sees all the required inputs.
		bt_regiester_activity_regist.setEnabled(false);
		et_register_activity_commend = (EditText) findViewById(R.id.et_register_activity_commend);
		// The referral field also triggers afterTextChanged, though its content is not part of the
		// enable check.
		et_register_activity_commend.addTextChangedListener(this);
	}

	@Override
	public void getData() {
		// 60000 ms in total with 1000 ms ticks. Each tick shows the whole seconds left (42500 ms
		// left shows 42) and keeps the button disabled; onFinish re-enables it with its original
		// label.
		countDownTimer = new CountDownTimer(60000, 1000) {
			// millisUntilFinished 剩余时间
			@Override
			public void onTick(long millisUntilFinished) {
				bt_register_activity_get_auth.setText("已发送" + "(" + millisUntilFinished / 1000 + ")");
				bt_register_activity_get_auth.setEnabled(false);
			}

			@Override
			public void onFinish() {
				bt_register_activity_get_auth.setEnabled(true);
				bt_register_activity_get_auth.setText("获取验证码");
			}
		};

		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// When the number is null or empty the phone field is left blank for the user to fill in.
		String tel = tm.getLine1Number();
		if (!MyTextUtil.isNullOrEmpty(tel)) {
			// 只保留最后11位
			if (tel.length() > 11) {
				// For a 13-character value such as +0013812345678, the substring starts at index 2
				// and leaves 13812345678.
				tel = tel.substring(tel.length() - 11, tel.length());
			}
			et_register_activity_phone.setText(tel);
		}
	}

	@Override
	public void showContent() {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.iv_back:
			finish();
			break;

		case R.id.bt_register_activity_get_auth:
			toAuth();
			break;

		case R.id.bt_regiester_activity_regist:
			toRegist();
			break;

		case R.id.ruanjianxuke:
			Intent intent = new Intent();
			intent.setClass(this, UserAgreementActivity.class);
			startActivity(intent);
			break;

		case R.id.bt_regiester_activity_back:
			finish();
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		// Checked again after every edit to any watched field: the button is enabled only when all
		// three fields pass isViewSet and the agreement is ticked.
		if (isViewSet(et_register_activity_phone) && isViewSet(et_register_activity_auth) && isViewSet(et_register_activity_password) && cb_register_activity_agreement.isChecked()) {
			bt_regiester_activity_regist.setEnabled(true);
		}else {
			bt_regiester_activity_regist.setEnabled(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Same rule as afterTextChanged, but driven by the checkbox that fired, so ticking or
		// unticking the agreement updates the button without any text edit.
		if (isViewSet(et_register_activity_phone) && isViewSet(et_register_activity_auth) && isViewSet(et_register_activity_password) && buttonView.isChecked()) { bt_regiester_activity_regist.setEnabled(true); }else { bt_regiester_activity_regist.setEnabled(false); }

	}

	// 获取验证码
	private void toAuth() {
		if (!isViewSet(et_register_activity_phone)) {
			ToastUtils.showToast("请输入手机号");
		} else {
			// The whole input must match: a prefix from the listed groups followed by exactly
			// eight digits, 11 characters in all. For example, 13812345678 matches, while
			// 12345678901 fails at its second digit.
			String telPhone = "^((1[3,5,8][0-9])|(14[5,7])|(17[0,6,7,8]))\\d{8}$";
			// 正则
			Pattern regex = Pattern.compile(telPhone);
			Rlog.d("phone = " + et_register_activity_phone.getText().toString());
			Matcher matcher = regex.matcher(et_register_activity_phone.getText().toString());


			isPhoneValid = matcher.matches();
			if (!isPhoneValid) {
				ToastUtils.showToast("请输入正确的手机号码");
			} else {
				getAuthCode();
			}
		}

	}

	/**
	 * Sends phone, type and role as query parameters. The countdown starts in onStart, before any
	 * reply, and stopCountDown resets it on a transport failure, a non-zero code or an unparseable
	 * body.
	 */
	private void getAuthCode() {

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("phone", et_register_activity_phone.getText().toString());
		params.addQueryStringParameter("type", "1");
		params.addQueryStringParameter("role", "2");

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/user/registerCode", params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				// Starting the timer here disables the button at once, so repeated taps cannot
				// send duplicate requests while one is pending.
				countDownTimer.start();
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				stopCountDown();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// A code of 0 means the SMS was sent; any other value shows the server's msg
					// and frees the button for another try.
					if (jsonObject.getInt("code") == 0) {
						ToastUtils.showToast("验证码获取成功");
					} else {
						ToastUtils.showToast("验证码获取失败\n" + jsonObject.getString("msg"));
						stopCountDown();
					}
				} catch (JSONException e) {
					stopCountDown();
					ToastUtils.showToast("验证码获取失败,请重试");
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Rejects passwords shorter than 6 or longer than 12 characters before any network work. Only
	 * the length is checked, not which characters are used.
	 */
	private void toRegist() {
		if (et_register_activity_password.getText().length() < 6) {
			ToastUtils.showToast("请输入长度为6-12位数字或字母的密码");
		} else if (et_register_activity_password.getText().length() > 12) {
			ToastUtils.showToast("请输入长度为6-12位数字或字母的密码");
		} else {
			Rlog.d("auth:"+et_register_activity_auth.getText().toString());
			Rlog.d("phone:"+et_register_activity_phone.getText().toString());
			Rlog.d("password:"+et_register_activity_phone.getText().toString());



			RequestParams params = new RequestParams();
			// The code parameter carries the referral field, while verify_code below carries the
			// SMS code.
			params.addBodyParameter("code", et_register_activity_commend.getText().toString());
			params.addBodyParameter("phone", et_register_activity_phone.getText().toString());
			params.addBodyParameter("password", et_register_activity_password.getText().toString());
			params.addBodyParameter("verify_code", et_register_activity_auth.getText().toString());
			params.addBodyParameter("imei", imei);
			Rlog.d("imei========", imei);

			HttpUtils httpUtils = new HttpUtils();
			httpUtils.sHttpCache.clear();

			// Every callback path calls stopLoadingStatus, so the loading indicator is dismissed
			// on success, failure and parse errors alike.
			startLoadingStatus("正在注册中");
			Rlog.d("开始注册");
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/user/sellerRegister", params, new RequestCallBack<String>() {
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					super.onLoading(total, current, isUploading);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					stopLoadingStatus();
					ToastUtils.showToast(getApplicationContext(), "注册失败\n" + msg);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					stopLoadingStatus();
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						if (jsonObject.getInt("code") == 0) {
							ToastUtils.showToast(getApplicationContext(), "注册成功");
							Rlog.d("注册成功");
							// Logs in at once with the phone and password still in the form, so
							// the user never re-enters them after registering.
							login(et_register_activity_phone.getText().toString(), et_register_activity_password.getText().toString());
						} else {
							ToastUtils.showToast(jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						Rlog.d("登陆失败 JSON解析出错" + e.toString());
						ToastUtils.showToast(getApplicationContext(), "注册失败，服务器出点问题，我们正在解决中！");
					}
				}
			});
		}

	}

	/**
	 * Sends phone as a query parameter and password in the body. On code 0 it caches the response
	 * through UserAccount, opens HomeActivity with REGISTER_ACTIVITY_ONE set to 1, greets the user
	 * by name and finishes this screen.
	 */
	protected void login(String name, String password) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("phone", name);
		params.addBodyParameter("password", password);

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.sHttpCache.clear();

		startLoadingStatus("正在登陆");
		Rlog.d("开始登陆");
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/user/login", params, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				stopLoadingStatus();
				Rlog.d("登陆失败" + msg);
				ToastUtils.showToast(getApplicationContext(), "登陆失败\n" + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				stopLoadingStatus();
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					if (jsonObject.getInt("code") == 0) {
						UserAccount.getInstance().cacheLoginStatus(getApplicationContext(), responseInfo);
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);    //清除目标之上的activity

						intent.setClass(getApplicationContext(), HomeActivity.class);
						bundle.putInt("REGISTER_ACTIVITY_ONE", 1);
						intent.putExtras(bundle);
						startActivity(intent);

						// The user name is read after cacheLoginStatus, so it comes from the
						// response just stored.
						ToastUtils.showToast(getApplicationContext(), "登陆成功，欢迎回来" + UserAccount.getInstance().getUserName());

						// Finishing removes the registration screen, so back from HomeActivity
						// does not return to the form.
						finish();
					} else {
						Rlog.d("登陆失败" + jsonObject.getString("msg"));
						ToastUtils.showToast(getApplicationContext(), "登录失败" + jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					Rlog.d("登陆失败 JSON解析出错" + e.toString());
					ToastUtils.showToast(getApplicationContext(), "服务器异常，正在调试中，请稍后再试！");
				}
			}
		});
	}

	/**
	 * 停止倒计时
	 */
	private void stopCountDown() {
		// cancel stops further ticks, and calling onFinish directly then restores the button's
		// enabled state and label, which cancel alone leaves as the last tick set them.
		countDownTimer.cancel();
		countDownTimer.onFinish();
	}

	@Override
	protected void onDestroy() {
		// Cancels the timer so no later tick touches the button after the activity is destroyed.
		countDownTimer.cancel();
		super.onDestroy();
	}
}
