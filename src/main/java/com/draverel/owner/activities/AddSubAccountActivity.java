/*
 * Collects a name and mobile number for a new sub-account, either typed in or picked from the
 * device contacts, and posts them with the role read from the launching intent. A contact picked
 * in the picker fills both fields through onActivityResult. The submit button checks that a name
 * is present, that a phone is present and correctly formatted, and then calls connectToService,
 * which also checks the name's length and sends the POST. When the response code is zero,
 * myHandler waits half a second, then returns RESULT_OK to the caller and finishes; any other
 * outcome shows a toast and leaves the screen open.
 */
package com.draverel.owner.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.draverel.owner.R;
import com.draverel.owner.fragments.SubAccountFragment;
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
 * 添加子帐号activity
 */
public class AddSubAccountActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText et_name;
	private EditText et_phone;
	private Button bt_submit;
	private Button button_call;
	/**
	 * Sent as the role form value; it comes from the intent's "state" extra and defaults to
	 * SubAccountFragment.SEND.
	 */
	private int role;
	/**
	 * These hold the last contact picked: its display name and the number from its final phone
	 * row.
	 */
	String username;
	String usernumber;

	@Override
	public void setContentView() {
		setContentView(R.layout.add_sub_account_activity);
	}

	@Override
	public void findViews() {
		et_name = (EditText) findViewById(R.id.add_sub_account_name);
		et_phone = (EditText) findViewById(R.id.add_sub_account_phone);
		bt_submit = (Button) findViewById(R.id.add_sub_account_submit);
		button_call = (Button) findViewById(R.id.button_call);
		button_call.setOnClickListener(this);
		bt_submit.setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void getData() {
		role = getIntent().getIntExtra("state", SubAccountFragment.SEND);
	}

	@Override
	public void showContent() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {// 调用通讯录
		case R.id.button_call:
			// Any exception thrown while starting the picker is caught and shown as a toast.
			try {
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			// Request code 0 is never checked later, because onActivityResult reacts to any
			// RESULT_OK.
			startActivityForResult(intent, 0);
			} catch (Exception e) {
				ToastUtils.showToast("您的手机屏蔽了相关软件权限，无法从通讯录获取联系人信息");
			}
			break;
		case R.id.add_sub_account_submit:
			// The checks run in order: name present, phone present, phone format. Each failure
			// shows a toast and breaks out of the switch without sending.
			if (MyTextUtil.isNullOrEmpty(et_name.getEditableText().toString())) {
				ToastUtils.showToast("请输入子账户姓名");
				break;
			}
			if (isViewSet(et_phone)) {
				// 检验手机号
				String phoneRegex = "^((1[3,5,8][0-9])|(14[5,7])|(17[0,6,7,8]))\\d{8}$";
				// The pattern requires 11 digits: a leading 1, a second and third digit from the
				// listed sets, then eight more. For example, 13812345678 matches, while
				// 12012345678 fails on its second digit.
				Pattern p = Pattern.compile(phoneRegex);
				Rlog.d("phone = " + et_phone.getText().toString());
				Matcher m = p.matcher(et_phone.getText().toString());
				boolean isMatch = m.matches();
				// 判断电话号码是否正确
				if (!isMatch) {
					ToastUtils.showToast("请输入正确的手机号码");
					break;
				}
			} else {
				ToastUtils.showToast("请输入手机号");
				break;
			}
			connectToService();
			break;
		default:
			break;
		}
	}

	private void connectToService() {
		// The name's length limit is checked here rather than in onClick. A six-character name
		// passes the earlier checks, gets this toast, and nothing is posted.
		if (et_name.getText().length() > 5) {
			ToastUtils.showToast("姓名（限最多输入5个字），请重新输入");
		} else {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			Rlog.i("user_id" + UserAccount.getInstance().getUserId());
			Rlog.i("name" + et_name.getEditableText().toString());
			Rlog.i("phone" + et_phone.getEditableText().toString());
			Rlog.i("role" + role);
			params.addBodyParameter("user_id", UserAccount.getInstance()
					.getUserId());
			params.addBodyParameter("name", et_name.getEditableText()
					.toString());
			params.addBodyParameter("phone", et_phone.getEditableText()
					.toString());
			// role is an int, so it is appended to an empty string to become a form value.
			params.addBodyParameter("role", role + "");
			// Empties the static response cache that HttpUtils keeps across instances before this
			// request goes out.
			HttpUtils.sHttpCache.clear();
			// Both callbacks stop this loading state first, before any parsing, so it ends even
			// when the response is not valid JSON.
			startLoadingStatus("正在添加子帐号，请稍等");
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/user/subAccountGenerate",
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							stopLoadingStatus();
							ToastUtils.showToast("服务器异常，提交失败，请稍后再试!");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							stopLoadingStatus();
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);
								// A code of 0 counts as success. Any other code appends the
								// server's msg to the failure toast. A missing code or msg key
								// throws JSONException and falls to the generic toast.
								if (jsonObject.getInt("code") == 0) {
									ToastUtils.showToast("添加子账号成功！");
									// The 500 ms delay lets the success toast appear before the
									// handler finishes the activity.
									myHandler
									.sendEmptyMessageDelayed(0, 500);
								} else {
									ToastUtils.showToast("服务器异常，提交失败，请稍后再试"
											+ jsonObject.getString("msg"));
								}
							} catch (JSONException e) {
								ToastUtils.showToast("服务器异常，提交失败，请稍后再试");
								Rlog.e(e.toString());
								e.printStackTrace();
							}
						}
					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled pick leaves both fields as they were.
		if (resultCode == RESULT_OK) {
			 ContentResolver contentResolver = getContentResolver();
			 Uri contactData = data.getData();
			 @SuppressWarnings("deprecation")
			 Cursor cursor = managedQuery(contactData, null, null, null,
			 null);
			 // The first row of the picked contact supplies its _ID, which then filters the phone
			 // table by CONTACT_ID.
			 cursor.moveToFirst();
			 String contactId = cursor.getString(cursor
			 .getColumnIndex(ContactsContract.Contacts._ID));
			 Cursor phone = contentResolver.query(
			 ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
			 null,
			 ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
			 new String[] { contactId }, null);
			 username = cursor.getString(cursor
			 .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			 et_name.setText(username);
			 // Each phone row overwrites usernumber, so a contact with several numbers ends with
			 // the last one. If the contact has no phone rows, the field keeps the previous pick's
			 // value, or null on the first pick.
			 while (phone.moveToNext()) {
			 usernumber = phone
			 .getString(phone
			 .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			 }
			 phone.close();
			 et_phone.setText(usernumber);
		}
	}

	/**
	 * Any message, whatever its what value, sets RESULT_OK and finishes. The caller therefore sees
	 * the result only after the delayed message arrives.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			setResult(RESULT_OK);
			finish();
			super.handleMessage(msg);
		}
	};
}
