/*
 * Lets the signed-in user change their password by checking three text fields and posting the
 * result to the server. Each field reports edits to checkView through afterTextChanged, so the
 * submit button is enabled only while all three pass isViewSet. onClick then checks the fields
 * again in a fixed order: all three filled, both new-password entries 6 to 12 characters long, and
 * the two entries equal. The first failed check shows a toast and stops. If every check passes,
 * the phone from UserAccount and both passwords are sent, and the "code" field of the JSON reply
 * decides the outcome.
 */
package com.draverel.owner.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.draverel.owner.R;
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
 * 修改密码界面
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
	/**
	 * Tag passed to Rlog.i when the submit button is clicked.
	 */
	private String			TAG	= "ChangePasswordActivity";
	EditText				password;
	EditText				new_password;
	EditText				re_new_password;

	Button					submit;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_changepassword);
	}

	@Override
	public void findViews() {
		submit = (Button) findViewById(R.id.changepassword_submit);
		// This activity's onClick handles only the submit button; the back arrow gets its own
		// listener below.
		submit.setOnClickListener(this);
		password = (EditText) findViewById(R.id.changepassword_current_password);
		new_password = (EditText) findViewById(R.id.changepassword_new_password);
		re_new_password = (EditText) findViewById(R.id.changepassword_re_new_password);

		// All three fields share this activity as their TextWatcher, so any edit in any of them
		// re-runs checkView.
		password.addTextChangedListener(this);
		new_password.addTextChangedListener(this);
		re_new_password.addTextChangedListener(this);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	@Override
	public void getData() {

	}

	@Override
	public void showContent() {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.changepassword_submit) {
			Rlog.i(TAG, "changepassword_submit is clicked");
			if (isViewSet(password)) {
				if (isViewSet(new_password)) {
					if (isViewSet(re_new_password)) {
						// Only the length is checked here, not which characters are used; for
						// example "abc12" (5) fails, "abcdef" (6) passes, and a 13-character entry
						// fails on the next branch.
						if (new_password.getText().length() < 6) {
							ToastUtils.showToast("请输入长度为6-12位数字或字母的密码");
						} else if (new_password.getText().length() > 12) {
							ToastUtils.showToast("请输入长度为6-12位数字或字母的密码");
						} else if (re_new_password.getText().length() < 6) {
							ToastUtils.showToast("请输入长度为6-12位数字或字母");
						} else if (re_new_password.getText().length() > 12) {
							ToastUtils.showToast("请输入长度为6-12位数字或字母");
						} else if (re_new_password.getText().toString().equals(new_password.getText().toString()) == false) {
							ToastUtils.showToast("两次输入的新密码不相同，请确认后输入");
						} else {
							if (Rlog.IS_SHOW_LOG) {
								ToastUtils.showToast("伪提交成功\nphone : " + UserAccount.getInstance().getUser().getPhone() + "\n原始密码：" + password.getText().toString() + "\n新密码："
										+ new_password.getText().toString());
							}

							// The loading indicator stays up until onFailure or onSuccess calls
							// stopLoadingStatus.
							startLoadingStatus("正在更改，请稍等");

							HttpUtils httputils = new HttpUtils();

							// Clears xUtils' shared static HTTP cache before each send, so a
							// stored response is not reused for this request.
							HttpUtils.sHttpCache.clear();

							RequestParams params = new RequestParams();
							// The phone goes in the query string, while both passwords go in the
							// POST body.
							params.addQueryStringParameter("phone", UserAccount.getInstance().getUser().getPhone());
							params.addBodyParameter("password", password.getText().toString());
							params.addBodyParameter("newPassword", new_password.getText().toString());
							httputils.send(HttpRequest.HttpMethod.POST, "https://api.example/user/passwordReset", params, new RequestCallBack<String>() {

								@Override
								public void onStart() {
									Rlog.d("----------" + getRequestUrl() + "--------");
									super.onStart();
								}

								@Override
								public void onFailure(HttpException arg0, String arg1) {
									stopLoadingStatus();
									ToastUtils.showToast("服务器异常，修改密码失败，请稍后再试");
								}

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									stopLoadingStatus();
									JSONObject jsonObject;
									try {
										jsonObject = new JSONObject(responseInfo.result);
										// A "code" of 0 means the change succeeded; any other
										// value shows the server's "msg". A body that is not JSON,
										// or has no "code" key, throws JSONException and lands in
										// the catch below.
										if (jsonObject.getInt("code") == 0) {
											
											ToastUtils.showToast("修改密码成功");
											
											// finish is delayed 500 ms on a separate thread so the
											// success toast shows before the page closes.
											new Thread(new Runnable() {
												@Override
												public void run() {
													try {
														Thread.sleep(500);
														finish();
													} catch (InterruptedException e) {
														e.printStackTrace();
													}
												}
											}).start();
											
										} else{
											Rlog.e("修改密码失败" + jsonObject.getInt("code") + "\n" + jsonObject.getString("msg"));
											ToastUtils.showToast("修改密码失败\n" + jsonObject.getString("msg"));
										}

									} catch (JSONException e) {
										ToastUtils.showToast("修改密码失败");
										Rlog.e(" 修改密码失败 JSON解析失败 --> " + e);
										e.printStackTrace();
									}
								}
							});
						}
					} else {
						ToastUtils.showToast("请输入确认新密码");
					}
				} else {
					ToastUtils.showToast("请输入新密码");
				}
			} else {
				ToastUtils.showToast("请输入当前密码");
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		checkView();
	}

	private void checkView() {
		// The else branch only disables the button and leaves the text colour as it was; white is
		// set only when the button is enabled.
		if (isViewSet(password) && isViewSet(new_password) && isViewSet(re_new_password)) {
			submit.setEnabled(true);
			submit.setTextColor(getResources().getColor(android.R.color.white));
		} else {
			submit.setEnabled(false);
		}
	}
}
