/*
 * Entry screen that logs the user in with a phone number and password, or opens registration or
 * password recovery. The overridden hooks set the layout, look up the views, and attach click
 * listeners in showContent, and onResume prefills the phone field from the intent's "phone" extra.
 * A login click checks both fields, then posts the phone, password and device IMEI; a JSON reply
 * with code 0 is cached through UserAccount, HomeActivity opens and this screen finishes. Typing
 * toggles the clear icons, a touch outside the focused EditText hides the keyboard, and two back
 * presses within two seconds close every activity KamoActivityManager tracks.
 */
package com.draverel.owner.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draverel.owner.R;
import com.draverel.owner.application.KamoApplication;
import com.draverel.owner.utils.KamoActivityManager;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Activity first shown to the user
 * show user a simple choice
 * 1.Fast login, if login succeeds then close this activity
 * 2.enter RegisterActivity
 * 3.enter ForgetPasswordActivity
 * This Activity should press two times back to exit the application
 */
public class FirstTimeEntranceActivity extends BaseActivity implements
		View.OnClickListener,TextWatcher {

	private String TAG="FirstTimeEntranceActivity";
	/**
	 * Holds this activity as a Context for building intents, including inside the login callback,
	 * where `this` would be the callback object.
	 */
	private Context mContext;
	private Button  bt_jump;
	private RelativeLayout login;
	private Button register;
	private EditText username,password;
	private ProgressDialog mProgressDialog;
	private ImageView delete_username_input,delete_password_input;
	private TextView textView1;
	/**
	 * One field shared by every navigation branch and the login callback; each use replaces it
	 * with a fresh Intent.
	 */
	Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Rlog.d("FirstTimeEntranceActivity start");
		// Assigned before super.onCreate, so mContext is already set for anything the base
		// onCreate runs.
		mContext =this;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Drops this activity from KamoActivityManager's list, the same list finishAllActivities
		// closes on a double back press.
		KamoActivityManager.getInstance().removeActivity(this);
		super.onDestroy();
	}
	@Override
	public void setContentView() {
		setContentView(R.layout.kamo_first_time_entrance_activity);
	}
	@Override
	public void findViews() {
		login = (RelativeLayout) findViewById(R.id.btn_login);
		register = (Button) findViewById(R.id.btn_register);
		bt_jump=(Button)findViewById(R.id.bt_jump);
		
		username = (EditText) findViewById(R.id.edt_user_name);
		password = (EditText) findViewById(R.id.edt_user_passwd);
		username.addTextChangedListener(this);
		password.addTextChangedListener(this);
		
		delete_username_input=(ImageView)findViewById(R.id.delete_username_input);
		delete_password_input=(ImageView)findViewById(R.id.delete_password_input);
		// Both icons start GONE, but afterTextChanged hides them with INVISIBLE, so once text has
		// been typed and cleared they keep their layout space.
		delete_username_input.setVisibility(View.GONE);
		delete_password_input.setVisibility(View.GONE);
		
		textView1=(TextView) findViewById(R.id.textView1);
	}

	@Override
	protected void onResume() {

		// Read on every resume, so the extra is written back into the username field each time the
		// screen returns, replacing whatever was typed there.
		phone =getIntent().getStringExtra("phone");
		if(MyTextUtil.isNullOrEmpty(phone)){
			Rlog.d("phone = 空");
		}else{
			Rlog.d("phone = "+phone);
			username.setText(phone);
		}
		super.onResume();
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Keyboard hiding is checked only on ACTION_DOWN, before the event is dispatched normally.
		boolean flag = false;
		//继续将事件传递下去
		if(ev.getAction()==MotionEvent.ACTION_DOWN)
		{
			View currentView = getCurrentFocus();                           
			// Returns true only when the focused view is an EditText and the touch lands outside
			// it, so currentView cannot be null inside this branch.
			if(isShouldHideInput(currentView,ev)){ 
				//获得输入法服务
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					//隐藏软键盘
					imm.hideSoftInputFromWindow(currentView.getWindowToken(),0);
				}
			}
			flag = super.dispatchTouchEvent(ev);
		}else{
			// Other actions go straight to the window and then onTouchEvent, the same route
			// Activity.dispatchTouchEvent takes for them.
			flag = getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
		}
		return flag;
	}

	@Override
	public boolean isShouldHideInput(View v, MotionEvent event) {
		boolean flag = false;
		if (v!=null&&v instanceof EditText) {
			int[] l = {0,0};
			v.getLocationInWindow(l); 
			// Bounds come from window coordinates. Example: an EditText at (40,300) sized 600x120
			// gives left 40, right 640, top 300, bottom 420; a tap at (700,350) is outside and
			// hides the keyboard. The comparisons are strict, so a tap exactly at x=40 also counts
			// as outside.
			int left = l[0],top = l[1],bottom = top+v.getHeight(),right = left+v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) { 
				// 点击EditText的事件，忽略它。
				flag = false;
			}else {
				flag = true;
			}
		}
		return flag;
	}
	@Override
	public void getData() {
	}

	@Override
	public void showContent() {
		login.setOnClickListener(this);
		register.setOnClickListener(this);
		bt_jump.setOnClickListener(this);
		delete_username_input.setOnClickListener(this);
		delete_password_input.setOnClickListener(this);
		// Shows the version name from KamoApplication in the footer label.
		textView1.setText(KamoApplication.getveriosName());
	}
	/**
	 * Set in onResume from the launching intent's extra; null when the extra is absent.
	 */
	private String phone;
	@Override
	public void onClick(View view) {
		  switch (view.getId()) {
		  case R.id.delete_username_input:
			  username.setText("");
			  break;
		  case R.id.delete_password_input:
			  password.setText("");
			  break;
		  case R.id.btn_register:
				Rlog.d("login");
				intent = new Intent();
				// With FLAG_ACTIVITY_CLEAR_TOP, an existing instance of the target in the task has
				// the activities above it cleared rather than being stacked again.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(mContext, RegisterActivity.class);
				startActivity(intent);
			break;
		  case R.id.bt_jump:
				Rlog.d("bt_jump");
				intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(mContext, ForgetPasswordActivity.class);
				startActivity(intent);
			break;
		case R.id.btn_login:
			// Each failed check shows a toast and breaks out before any request is built.
			if(!isViewSet(username)){
				ToastUtils.showToast("请输入有效用户名");
				break;
			}
			if(!isViewSet(password)){
				ToastUtils.showToast("请输入有效密码");
				break;
			}
			Rlog.d("login");
			Rlog.d(TAG,"Phone = "+username.getText().toString());
			RequestParams params = new RequestParams();
			// The phone goes in the query string while the password and IMEI go in the POST body.
			params.addQueryStringParameter("phone", username.getText().toString());
			params.addBodyParameter("password", password.getText().toString());
			//设备的imei码
			TelephonyManager mTm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			params.addBodyParameter("imei", mTm.getDeviceId());
			Rlog.d(TAG,"imei = "+mTm.getDeviceId());
			// A new client per click; its cache expiry is set to 10000 ms, and sHttpCache is
			// static, so clearing it empties the cache shared by every HttpUtils instance.
			HttpUtils httpUtils = new HttpUtils();
			//设置缓存时长10秒
			httpUtils.configCurrentHttpCacheExpiry(10000);
			//清除HttpUtils的缓存
			HttpUtils.sHttpCache.clear();
	        // Both onFailure and onSuccess stop the loading state before doing anything else.
	        startLoadingStatus("正在登陆");
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://server.example/user/login",
					params,
					new RequestCallBack<String>() {
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							super.onLoading(total, current, isUploading);
						}
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							//关闭等待动画
			            	stopLoadingStatus();
			            	Rlog.d(arg1);
			            	// Timeouts are recognised by message text, an exact match for the
			            	// socket timeout and a substring match for the connect timeout; any
			            	// other message is appended to the failure toast.
			            	if(arg1.equals("java.net.SocketTimeoutException") || arg1.contains("org.apache.http.conn.ConnectTimeoutException")){
			            		ToastUtils.showToast("网络不给力，请稍后再试！");
			            	}else{
			            		ToastUtils.showToast(getApplicationContext(), "登陆失败\n"+arg1);
			            	}
						}
						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							//关闭进度条显示
			            	stopLoadingStatus();
							try {
								JSONObject jsonObject = new JSONObject(arg0.result);
								// getInt throws JSONException when "code" is missing or not
								// numeric, which lands in the catch; a non-zero code shows the
								// server's "msg".
								if(jsonObject.getInt("code")==0){
									//登陆情况缓存本地
									UserAccount.getInstance().cacheLoginStatus(mContext, arg0);
									intent = new Intent();
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.setClass(mContext, HomeActivity.class);
									intent.putExtra("index",0);
									startActivity(intent);
									ToastUtils.showToast(getApplicationContext(),
											"登陆成功，欢迎回来"+UserAccount.getInstance().getUserName());
									// Finishing removes this screen, so HomeActivity is not
									// stacked over it.
									finish();
								}else{
									ToastUtils.showToast(getApplicationContext(),
											"登录失败"+jsonObject.getString("msg"));
								}
							} catch (JSONException e) {
								Rlog.d(e.toString());
								ToastUtils.showToast(getApplicationContext(), "服务器异常，正在调试中，请稍后再试！");
							}
						}
					});

			break;
		default:
			break;
		}
		  
	}
	/**
	 * Starts at 0, so the first press always shows the hint. Example: a second press 1500 ms later
	 * is within 2000 ms and exits; one 2500 ms later shows the hint again and resets the time.
	 */
	private long lastBackPressTime = 0;
	@Override
	public void onBackPressed(){
		if(System.currentTimeMillis()-lastBackPressTime>2000) {
			Toast.makeText(this, "请再按一次返回退出", Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			KamoActivityManager.getInstance().finishAllActivities();
			super.onBackPressed();
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
	/**
	 * Registered on both fields, so every edit recomputes the visibility of both icons.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		//根据输入内容显示或隐藏清除按钮
		if(isViewSet(username)){
			delete_username_input.setVisibility(View.VISIBLE);
		}else{
			delete_username_input.setVisibility(View.INVISIBLE);
		}
		if(isViewSet(password)){
			delete_password_input.setVisibility(View.VISIBLE);
		}else{
			delete_password_input.setVisibility(View.INVISIBLE);
		}
		
	}
}
