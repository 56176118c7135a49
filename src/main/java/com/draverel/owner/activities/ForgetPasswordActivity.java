/*
 * Password-reset screen: the user enters a phone number, requests a verification code, then
 * submits that code with a new password. A code request first checks the number against a
 * mobile-number pattern, then posts it; a 60-second CountDownTimer starts with the request and is
 * cut short by any failure, relabelling the button each second. The submit button stays disabled
 * until the phone, code and password fields are all set, and submit checks a 6–12 character length
 * before posting. A reply with code 0 shows a toast and closes the screen after a one-second
 * pause.
 */
package com.draverel.owner.activities;

import android.content.res.Resources;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draverel.owner.R;
import com.draverel.owner.utils.ToastUtils;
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

public class ForgetPasswordActivity extends BaseActivity 
	implements View.OnClickListener,CompoundButton.OnCheckedChangeListener,TextWatcher{
	Resources resources;
	EditText et_register_activity_phone;
	EditText et_register_activity_auth;
	EditText et_register_activity_password;
	ImageView iv_back;
	TextView tv_title;
	Button bt_register_activity_get_auth;
	Button bt_regiester_activity_regist;
	ImageView delete_username_input,delete_password_input;
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_forget_password);
		resources = getResources();
	}
	
	
	@Override
	public void findViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_title =(TextView)this.findViewById(R.id.tv_title);
		tv_title.setText("找回密码");
		et_register_activity_phone =(EditText)findViewById(R.id.et_register_activity_phone);
		et_register_activity_auth =(EditText)findViewById(R.id.et_register_activity_auth);
		et_register_activity_password =(EditText)findViewById(R.id.et_register_activity_password);
		bt_register_activity_get_auth =(Button)findViewById(R.id.bt_register_activity_get_auth);
		bt_regiester_activity_regist =(Button)findViewById(R.id.bt_regiester_activity_regist);
		bt_register_activity_get_auth.setOnClickListener(this);
		bt_regiester_activity_regist.setOnClickListener(this);
		et_register_activity_phone.addTextChangedListener(this);
		et_register_activity_auth.addTextChangedListener(this);
		et_register_activity_password.addTextChangedListener(this);
		// Starts disabled; afterTextChanged is the only place that enables it.
		bt_regiester_activity_regist.setEnabled(false);
		
		delete_username_input=(ImageView)findViewById(R.id.delete_username_input);
		delete_password_input=(ImageView)findViewById(R.id.delete_password_input);
		delete_username_input.setOnClickListener(this);
		delete_password_input.setOnClickListener(this);
		delete_username_input.setVisibility(View.GONE);
		delete_password_input.setVisibility(View.GONE);
	}
	
	@Override
	public void getData() {
		
	}

	@Override
	public void showContent() {
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.delete_username_input:
			et_register_activity_phone.setText("");
			break;
		case R.id.delete_password_input:
			et_register_activity_password.setText("");
			break;
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.bt_register_activity_get_auth:
			toAuth();
			break;
		case R.id.bt_regiester_activity_regist:
			toRegist();
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * All three fields share this listener, so the button state and both clear icons are
	 * recomputed after any edit.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		//设置按钮是否可点击
		if(isViewSet(et_register_activity_phone)&&isViewSet(et_register_activity_auth)&&isViewSet(et_register_activity_password)){
			bt_regiester_activity_regist.setEnabled(true);
		}else{
			bt_regiester_activity_regist.setEnabled(false);
		}
		
		if(isViewSet(et_register_activity_phone)){
			delete_username_input.setVisibility(View.VISIBLE);
		}else{
			delete_username_input.setVisibility(View.GONE);
		}
		if(isViewSet(et_register_activity_password)){
			delete_password_input.setVisibility(View.VISIBLE);
		}else{
			delete_password_input.setVisibility(View.GONE);
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
	}
	private void toAuth() {
		if(isViewSet(et_register_activity_phone)){
			// Accepts exactly 11 digits: a three-digit prefix from the listed groups followed by
			// eight digits. Example: "13800000000" matches (prefix 138), while "12900000000" and
			// any 10-digit input fail.
			String telPhone="^((1[3,5,8][0-9])|(14[5,7])|(17[0,6,7,8]))\\d{8}$";
			Pattern regex  = Pattern.compile(telPhone);
			Rlog.d("phone = "+et_register_activity_phone.getText().toString());
			Matcher matcher = regex.matcher(et_register_activity_phone.getText().toString());
			boolean flag  = matcher.matches();
			if(!flag)
			{
				ToastUtils.showToast("请输入正确的手机号码");
			}else{
				getAuthCode();
				Rlog.d("开始获取验证码");
			}
		}else{
			ToastUtils.showToast("请输入手机号");
		}
	}
	private void toRegist() {
		// Only length is checked, inclusive at both ends: 6 and 12 characters pass, while 5 and 13
		// are rejected with the same message.
		if(et_register_activity_password.getText().length()<6){
			ToastUtils.showToast("请输入长度为6-12位数字或字母的密码");
		}else if(et_register_activity_password.getText().length()>12){
			ToastUtils.showToast("请输入长度为6-12位数字或字母的密码");
		}else{
			Rlog.d("auth:"+et_register_activity_auth.getText().toString());
			Rlog.d("phone:"+et_register_activity_phone.getText().toString());
			RequestParams params = new RequestParams();
			// The phone goes in the query string, and the new password and code go in the POST
			// body.
			params.addQueryStringParameter("phone", et_register_activity_phone.getText().toString());
			params.addBodyParameter("newPassword", et_register_activity_password.getText().toString());
			params.addBodyParameter("verify_code", et_register_activity_auth.getText().toString());
			HttpUtils httpUtils = new HttpUtils();
			HttpUtils.sHttpCache.clear();
			startLoadingStatus("正在提交申请中");
			Rlog.d("开始提交");
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://server.example/user/passwordUpdate",params,
					new RequestCallBack<String>() {
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							super.onLoading(total, current, isUploading);
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							//修改失败，取消动画
			            	stopLoadingStatus();
							ToastUtils.showToast(getApplicationContext(), "修改密码失败\n"+arg1);
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
			            	stopLoadingStatus();
							try {
								JSONObject jsonObject = new JSONObject(arg0.result);
								if(jsonObject.getInt("code")==0){
			            			ToastUtils.showToast(getApplicationContext(),
					    					"修改密码成功");
			            			// The one-second sleep runs on a separate thread so the
			            			// success toast is visible before finish() closes the screen.
			            			new Thread(new Runnable(){

				            			@Override
				            			public void run() {
				            				try {
				            					Thread.sleep(1000);
				            					finish();
				            				} catch (InterruptedException e) {
				            					e.printStackTrace();
				            				}
				            			}
				            		}).start();
								}else{
									ToastUtils.showToast(getApplicationContext(),
											"修改密码失败"+jsonObject.getString("msg"));
								}
							} catch (JSONException e) {
								Rlog.d("修改密码失败 JSON解析出错"+e.toString());
								ToastUtils.showToast(getApplicationContext(),
												"修改密码失败，服务器出点问题，我们正在解决中！");
							}
							
						}
					});

		}
	}

	private void getAuthCode() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("phone", et_register_activity_phone.getText().toString());
		
		// Both "type" and "role" are sent as the literal "2".
		params.addQueryStringParameter("type", "2");
		params.addQueryStringParameter("role", "2");
		
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://server.example/user/registerCode",
				params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						// The countdown begins as the request is sent, not when the reply arrives,
						// so the button is locked while the request is in flight.
						countDownTimer.start();
						super.onStart();
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A network failure ends the countdown so the user can ask for a code
						// again at once.
						stopCountDown();
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							if(jsonObject.getInt("code")==0){
								ToastUtils.showToast("验证码获取成功");
							}else{
								ToastUtils.showToast("验证码获取失败\n"+jsonObject.getString("msg"));
								// A non-zero code also ends the countdown, unlike a success, which
								// leaves it running for the full minute.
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
	 * cancel() alone does not invoke onFinish, so it is called by hand to restore the label and
	 * make the button clickable again.
	 */
	private void stopCountDown() {
		countDownTimer.cancel();
		countDownTimer.onFinish();
	}

	@Override
	protected void onDestroy() {
		// Cancelled here so no further ticks touch the button after the activity is destroyed.
		countDownTimer.cancel();
		super.onDestroy();
	}
	/**
	 * Runs 60000 ms with a tick every 1000 ms; the label shows whole seconds by integer division,
	 * e.g. 59400 ms displays 59.
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			bt_register_activity_get_auth.setClickable(false);
			bt_register_activity_get_auth.setText("再次获取("+millisUntilFinished / 1000 +")");
		}
		@Override
		public void onFinish() {
			bt_register_activity_get_auth.setClickable(true);
			bt_register_activity_get_auth.setText("获取验证码");
		}
	};
}
