/*
 * Lets the user fill in the variable fields of an SMS template and send it to a list of phone
 * numbers with an HTTP POST. The template's field spec comes from a string list in the Intent plus
 * a position. It is parsed into two parallel lists: keyList supplies SmsOkAdapter's rows, and
 * vaList holds the matching parameter names. Tapping the content text opens SmsDialog, whose
 * callback parses the chosen template again and rebuilds the adapter. The send button asks for
 * confirmation, then setsubm pairs each row's input with vaList, removes duplicate recipients and
 * posts everything.
 */
package com.draverel.owner.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.draverel.owner.R;
import com.draverel.owner.adapters.SmsOkAdapter;
import com.draverel.owner.beans.Contact;
import com.draverel.owner.dialog.NomalDialogWithStringContent;
import com.draverel.owner.utils.SmsDialog;
import com.draverel.owner.utils.ToastUtils;
import com.draverel.owner.utils.UserAccount;
import com.draverel.owner.utils.log.Rlog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MassSMSOKActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_bk;
	private boolean flag;
	private Button bt_ok_activity_button;
	private ListView lv;
	private Context mContext;
	private TextView bt_ok_title, bt_ok_context;
	private SmsOkAdapter adapter;
	private int mPosition;
	private Bundle bundle;
	private ArrayList<String> listList;
	private Intent intent;
	private String TAG = "Bt_Ok_Sms_Activity";
	private List<Contact> selectPhone = new ArrayList<Contact>();
	private List<String> listString = new ArrayList<String>();
	String phone;
	private List<String> mapList = new ArrayList<String>();
	List<String> cls = new ArrayList<String>();
	List<String> keyList = new ArrayList<String>();
	Map<String, String> map = new HashMap<String, String>();
	List<String> vaList = new ArrayList<String>();
	String keyString = null;
	String key = null;
	String value = null;
	String[] name;
	String[] nameStrings;
	Map<String, String> hMap = new HashMap<String, String>();
	String idkey;
	private String content;
	private String buPhone;

	/**
	 * Switches to the template at position. keyList and vaList are emptied first so rows of the
	 * previous template do not remain, then rebuilt with the same parsing as showContent. idkey
	 * and content change too, so a later send uses the new template id and text.
	 */
	private SmsDialog.smsDialogClick MassSMSOKActivityDialog = new SmsDialog.smsDialogClick() {
		@Override
		public void btOkClick(DialogInterface dialog, int position, List<String> valueList,
				List<String> messageList, List<String> id) {
			Rlog.d("m====", position);
			idkey = id.get(position);
			keyList.removeAll(keyList);
			vaList.removeAll(vaList);
			content = messageList.get(position);
			bt_ok_context.setText(content);
			// Ends with keyString equal to valueList.get(position); if position is outside the
			// list, keyString keeps its previous value.
			for (int i = 0; i < valueList.size(); i++) {
				if (i == position) {
					 keyString = valueList.get(i);
				}
			}
			// Each ';'-separated segment must have at least two comma parts. The first part
			// becomes a row label in keyList and the second the parameter name in vaList, so
			// "a,b;c,d" gives keyList [a, c] and vaList [b, d].
			name = keyString.split(";");
			for (int i = 0; i < name.length; i++) {
				nameStrings = name[i].split(",");
				for (int j = 0; j < nameStrings.length; j++) {
					key = nameStrings[0];
					value = nameStrings[1];
					map.put(key,value);
				}
				keyList.add(key);
				vaList.add(value);
			}
			Rlog.d("id====", idkey);
			Rlog.d("vaList====", vaList.toString());
			// A new adapter is created over keyList, so text typed into the old rows is dropped.
			setListAdapter(mContext, keyList);
			adapter.notifyDataSetChanged();
			dialog.dismiss();
		}

		@Override
		public void btCancelClick() {
		}
	};

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_bt__ok__sms_);
		mContext = this;
		// bundle and intent are read later by getData and showContent, so this must run before
		// them.
		bundle = getIntent().getExtras();
		intent = this.getIntent();
	}

	@Override
	public void findViews() {
		iv_bk = (ImageView) findViewById(R.id.iv_back);
		iv_bk.setOnClickListener(this);
		bt_ok_context = (TextView) findViewById(R.id.bt_ok_context);
		bt_ok_context.setOnClickListener(this);
		bt_ok_title = (TextView) findViewById(R.id.bt_ok_title);
		bt_ok_activity_button = (Button) findViewById(R.id.bt_ok_activity_button);
		bt_ok_activity_button.setOnClickListener(this);
		lv = (ListView) findViewById(R.id.sms_ok_listView);
	}

	@Override
	public void getData() {
		// The template id is sent as the "id" entry of the request map; phone below is the
		// logged-in user's number, sent as the sender.
		idkey = bundle.getString("id");
		Rlog.d("id--------------------", idkey);
		phone = UserAccount.getInstance().getUser().getPhone();
		// buPhone stays null when there is no "phone" extra, and setsubm then refuses to send.
		if (bundle.getString("phone") != null) {
			if (selectPhone.size() != 0) {
				bt_ok_title.setText("短信群发（" + selectPhone.size() + "）");
			} else {
				bt_ok_title.setText("短信群发");
			}
			buPhone = bundle.getString("phone");
			Rlog.d("MassSMSOKACTIVITY_phone==", buPhone);
		} else {
			bt_ok_title.setText("短信群发");
			ToastUtils.showToast("您没有选择联系人");
		}
		if (bundle.getString("context") != null) {
			content = bundle.getString("context");
			bt_ok_context.setText(content);
		} else {
			bt_ok_context.setText("亲，您没有选择模板，请点击这里。");
		}
		// A missing "position" gives 0, which selects the first entry of the "list" extra.
		mPosition = bundle.getInt("position");
	}

	@Override
	public void showContent() {
		// The "list" extra must exist and have an entry at mPosition; otherwise keyString stays
		// null and the split below throws.
		listList = intent.getStringArrayListExtra("list");
		Rlog.d("listList===", listList.toString());
		for (int i = 0; i < listList.size(); i++) {
			if (i == mPosition) {
				keyString = listList.get(i);
			}
		}
		name = keyString.split(";");
		for (int i = 0; i < name.length; i++) {
			nameStrings = name[i].split(",");
			for (int j = 0; j < nameStrings.length; j++) {
				key = nameStrings[0];
				value = nameStrings[1];
				map.put(key, value);
			}
			keyList.add(key);
			vaList.add(value);
		}
		Rlog.d("vaList====", vaList.toString());
		Rlog.d("map===", map.toString());
		Rlog.d("keylist=====", keyList.toString());
		setListAdapter(mContext, keyList);
	}

	/**
	 * Builds the adapter over keyList whatever list is passed in; setsubm reads this adapter, so
	 * it must exist before a send.
	 */
	public void setListAdapter(Context _context, List<String> listd) {
		adapter = new SmsOkAdapter(mContext, keyList);
		lv.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_ok_context:
			SmsDialog smsDialog = new SmsDialog(this,
					MassSMSOKActivityDialog);
			smsDialog.dialog();
			break;
		case R.id.bt_ok_activity_button:
			Rlog.d("vaList====", vaList.toString());
			NomalDialogWithStringContent dialogWithStringContent = new NomalDialogWithStringContent(
					this, "提示", "您确定要给选择的联系人发送短信吗？", "取消", "确定发送",
					new NomalDialogWithStringContent.DialogClickListener() {
						@Override
						public void onOKClick(DialogInterface dialog) {
							dialog.dismiss();
						}

						// The send is started from onCancelClick; onOKClick only closes the
						// dialog.
						@Override
						public void onCancelClick(DialogInterface dialog) {
							ToastUtils.showToast("正在提交短信，请勿重复提交！");
							setsubm();
							dialog.dismiss();
						}
					});
			dialogWithStringContent.setDailDialog();
			break;
		default:
			break;
		}
	}

	/** 提交 */
	private void setsubm() {
		// buPhone is the comma-separated number list from the "phone" extra.
		if (buPhone == null) {
			ToastUtils.showToast("您没有选择联系人");
			return;
		}
		// Pairs the value typed for field i with vaList.get(i). A blank field is skipped, so its key
		// is left out of the map, and nothing of an earlier attempt is kept.
		hMap.clear();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (!adapter.getValue(i).equals("")) {
				hMap.put(vaList.get(i), adapter.getValue(i));
			}
		}
		// Added after the fields, so it replaces any field whose parameter name is "id". Example:
		// vaList [x, y] with inputs ["5", ""] gives {x=5, id=idkey}.
		hMap.put("id", idkey);
		Rlog.d("hmap======", hMap.toString());
		startLoadingStatus("正在发送短信，请稍等");
		HttpUtils httpUtils = new HttpUtils();
		HttpUtils.sHttpCache.clear();
		RequestParams params = new RequestParams();
		String hString = JSON.toJSONString(hMap, true);
		String[] phoneStrings = buPhone.split(",");
		List<String> phoneList = new ArrayList<String>();
		for (int i = 0; i < phoneStrings.length; i++) {
			phoneList.add(phoneStrings[i]);
		}
		// remove duplicate phone numbers
		for (int i = 0; i < phoneList.size(); i++) {
			// Scanning j downward lets remove(j) shrink the list without skipping items, and the
			// first occurrence stays: [a, b, a, a] becomes [a, b].
			for (int j = phoneList.size() - 1; j > i; j--) {
				if (phoneList.get(i).equals(phoneList.get(j))) {
					phoneList.remove(j);
				}
			}
		}
		Rlog.d("phonelist====", phoneList.toString());
		Rlog.d(hString);
		// All three values go as query-string parameters of the POST: the field map and the
		// deduplicated recipients as JSON text, and the sender's number as it is.
		params.addQueryStringParameter("map", hString);
		params.addQueryStringParameter("phone", phone);
		params.addQueryStringParameter("toSendPhoneList",
				JSON.toJSONString(phoneList, true));
		Rlog.d("phone===", phone);
		Rlog.d("toSendPhoneList===", buPhone.toString());
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://sms.example/system/sendSmsByUser", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Both callbacks end the loading indicator that was started before the
						// request.
						stopLoadingStatus();
						Rlog.d("onFailure=====", arg1.toString());
						ToastUtils.showToast("服务器异常，请稍后重试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						stopLoadingStatus();
						try {
        					JSONObject jsonObject = new JSONObject(arg0.result);
        					// Code 0 means sent and closes the activity. Any other code shows the
        					// server's msg. An unparsable body or a missing key throws
        					// JSONException and lands in the catch.
        					if (jsonObject.getInt("code") == 0) {
        						ToastUtils.showToast("短信发送成功！");
        						finish();
        					} else {
        						Rlog.d("code!=0失败", arg0.toString());
        						Rlog.d("code!=0失败", jsonObject.getInt("code"));
        						Rlog.d("code!=0失败", jsonObject.getString("msg"));
        						ToastUtils.showToast("短信发送失败\n" + jsonObject.getString("msg"));
        					}
        				} catch (JSONException e) {
        					Rlog.d("JSONException e===", e.toString());
        					ToastUtils.showToast("短信发送失败，请稍后再试。");
        					e.printStackTrace();
        				}
					}
				});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			ret = super.dispatchTouchEvent(ev);
		} else {
			ret = getWindow().superDispatchTouchEvent(ev);
			if (!ret) {
				ret = onTouchEvent(ev);
			}
		}
		return ret;
	}

	@Override
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top
					&& event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
}
