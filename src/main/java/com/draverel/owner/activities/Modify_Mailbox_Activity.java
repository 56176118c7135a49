/*
 * Lets the user set or change the account email. initViews binds the views and chooses the title
 * and hint from whether the current user already has an email. On save, onClick takes the typed
 * text, or the hint when nothing was typed, and checks it against a regular expression. It
 * requires the user's phone and then posts both values, handing the reply to EmailUpdateCallback.
 */
package com.draverel.owner.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draverel.owner.R;
import com.draverel.owner.utils.StringUtils;
import com.draverel.owner.utils.ToastUtils;
import com.draverel.owner.utils.UserManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.regex.Pattern;

public class Modify_Mailbox_Activity extends BaseActivity implements View.OnClickListener{

	private EditText emailInput;
	
	private ImageView backButton;
	private TextView titleView;
	private TextView submitButton;
	
	/**
	 * Holds the outcome of the most recent regex check made in onClick.
	 */
	private boolean emailValid;
	
	Intent intent;
	Bundle bundle;
	
	/**
	 * 初始化布局
	 */
	@Override
	public final void initLayout() {
		setContentView(R.layout.activity_modify_info);
	}
	/**
	 * 初始化视图实例
	 */
	@Override
	public final void initViews() {
		
		backButton = (ImageView) findViewById(R.id.activity_baseInfo_backHome);
		backButton.setOnClickListener(this);
		
		emailInput = (EditText) findViewById(R.id.activity_modifyInfo_field);
		
		submitButton = (TextView) findViewById(R.id.activity_modifyInfo_btn_save);
		submitButton.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.activity_baseInfo_RealName_modify);
		
		// With no stored email the field gets no hint from this code. Otherwise the stored email
		// becomes the hint, which the save handler falls back on when the field is left empty.
		if (UserManager.getInstance().getUser().getEmail()==null) {
			titleView.setText("邮箱地址");
		}else{
			titleView.setText("修改邮箱");
			emailInput.setHint(UserManager.getInstance().getUser().getEmail());
		}
		
		
	}
	/**
	 * 初始化数据
	 */
	@Override
	public final void initData() {
		
	}
	/**
	 * 初始化监听器
	 */
	@Override
	public final void initListeners() {
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.activity_baseInfo_backHome:
				finish();
			break;
//		submit
		case R.id.activity_modifyInfo_btn_save:
			String emailRegex = "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Pattern emailPattern = Pattern.compile(emailRegex);
			String email = emailInput.getText().toString();
			
			// Saving with an empty field resubmits the hint, that is the stored email set in
			// initViews.
			if (StringUtils.isEmpty(email)) {
				email = emailInput.getHint().toString();
			}
			
			String emailLogLine = "email = "+email;
			emailValid = emailPattern.matcher(email).matches();
			if (!emailValid) {			
				ToastUtils.show("您输入的邮箱格式不正确，请重新输入");
			}else{
				// The dialog is shown before the phone check, so the missing-phone branch below
				// must dismiss it itself.
				showProgressDialog("正在提交数据，请稍等");
				HttpUtils httpUtils = new HttpUtils();
				 com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams(); 
				 // Clears HttpUtils' shared static response cache before this request is sent.
				 HttpUtils.sHttpCache.clear();
			        params = new com.lidroid.xutils.http.RequestParams();
			        params.addQueryStringParameter("email", email);
			        // A phone number is required to identify the user. Email and phone both go as
			        // query-string parameters even though the method is POST.
			        if (UserManager.getInstance().getUser().getPhone()!=null){
			        	 params.addQueryStringParameter("phone", UserManager.getInstance().getUser().getPhone()); 
			        	 // The callback receives this activity and the exact email string that was
			        	 // submitted.
			        	 httpUtils.send(HttpMethod.POST,
			     				"http://api.example/user/updateEmail",
			     				params, new EmailUpdateCallback(Modify_Mailbox_Activity.this, email));
					}else{
						dismissProgressDialog();
						ToastUtils.show("您的手机号信息有误，请联系客服！");
					}
			}

			break;
		default:
			break;
			
		}
	}

}
