/*
 * Invites a friend by phone number, typed into the field or taken from a contact picked in the
 * system contacts app. Typing enables way2 only while the field is set, and tapping way2 stores
 * the text in usernumber and calls submit. way1 opens a contact picker. onActivityResult then
 * reads every phone number of the chosen contact and calls submit once per number. submit reads
 * usernumber when it builds the request and shows a loading state until the reply arrives.
 */
package com.draverel.owner.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐朋友
 */
public class ReCommendedFriendActivity extends BaseActivity implements View.OnClickListener {
	EditText phone;
	RadioButton button1, button2;
	Button way1, way2;
	/**
	 * Shared by both routes; submit copies it into the request at once, so overwriting it later in
	 * the contact loop does not change requests already sent.
	 */
	private String usernumber;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_reommended_friend);
	}

	@Override
	public void findViews() {
		phone = (EditText) findViewById(R.id.recommended_friend_phone);
		way1 = (Button) findViewById(R.id.recommended_friend_way1);
		way2 = (Button) findViewById(R.id.recommended_friend_way2);
		button1 = (RadioButton) findViewById(R.id.recommended_friend_rb1);
		button2 = (RadioButton) findViewById(R.id.recommended_friend_rb2);

		way1.setOnClickListener(this);
		way2.setOnClickListener(this);

		findViewById(R.id.activity_user_center_iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ReCommendedFriendActivity.this.finish();

			}
		});

		phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Re-checked after every edit, so way2 is enabled exactly while the field passes
				// isViewSet.
				if (isViewSet(phone)) {
					way2.setEnabled(true);
				} else {
					way2.setEnabled(false);
				}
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
		switch (v.getId()) {
		case R.id.recommended_friend_rb1:
			button1.setChecked(true);
			break;
		case R.id.recommended_friend_rb2:
			button2.setChecked(true);
			break;
		case R.id.recommended_friend_way1:

			// Uses request code 0; onActivityResult ignores the code and treats any OK result as a
			// picked contact.
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI); startActivityForResult(intent, 0);
			break;
		case R.id.recommended_friend_way2:
			// Checked again on click because way2's enabled state changes only after an edit.
			if (isViewSet(phone)) {
				usernumber=phone.getText().toString();
				submit();
			} else {
				ToastUtils.showToast("请输入想要被推荐人的手机号码，然后重试");
			}
			break;

		default:
			break;
		}

	}

	private void submit() {
		// Both callbacks call stopLoadingStatus, so the loading state ends whatever the outcome.
		startLoadingStatus("正在提交，请稍等");
		HttpUtils httpUtils = new HttpUtils();
		HttpUtils.sHttpCache.clear();
		RequestParams params = new RequestParams();
		Rlog.d(UserAccount.getInstance().getUserId());
		// user_id and phone travel as query parameters of the POST.
		params.addQueryStringParameter("user_id", UserAccount.getInstance().getUserId());
		params.addQueryStringParameter("phone", usernumber);
		Rlog.d("phones"+usernumber);
		HttpUtils.sHttpCache.clear();

		httpUtils.send(HttpRequest.HttpMethod.POST,  "http://api.freight-app.example/user/invite",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						stopLoadingStatus();
						ToastUtils.showToast("发送邀请失败");

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						stopLoadingStatus();
						Rlog.d(responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							// Code 0 means success; any other code adds the server's msg to the
							// failure toast.
							if (jsonObject.getInt("code") == 0) {
								ToastUtils.showToast("发送邀请成功");
								Rlog.d("发送成功");
							} else {
								ToastUtils.showToast("发送邀请失败"+jsonObject.getString("msg"));
								Rlog.e("发送失败"+jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							ToastUtils.showToast("发送邀请失败");
							e.printStackTrace();
						}
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick returns a result other than OK and sends nothing.
		if (resultCode == Activity.RESULT_OK) {
			Rlog.d("Activity.RESULT_OK");

			ContentResolver contentResolver = getContentResolver();
			Uri contactData = data.getData();
			@SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(contactData, null, null, null, null);
			cursor.moveToFirst();
			// Takes the _ID of the first row, the contact that was picked.
			String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

			// Selects every phone row whose CONTACT_ID equals that id.
			Cursor phoneCursor = contentResolver.query(  
	                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,  
	                null,  
	                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);  

	
	        // 对该联系人的每个号码都发送一次邀请
	        while (phoneCursor.moveToNext()) {  
	             // Each number overwrites usernumber just before submit reads it.
	             usernumber = phoneCursor.getString(phoneCursor  
	                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

	             usernumber=MyTextUtil.deleteSpaceAndLine(usernumber);
	             
	             // A contact with three numbers sends three invitations, each with its own loading
	             // state and result toast.
	             submit();
	        }  
	        // Closed by hand because, unlike the managed cursor, nothing else releases it.
	        phoneCursor.close();
	        
		} else {
			Rlog.d("!!!!!!Activity.RESULT_OK");

		}

	}

}
