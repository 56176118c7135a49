/*
 * Runs a form that creates a new saved address or edits an existing one, then returns the server's
 * copy of the address to the caller. showContent picks new or edit mode from whether an Address
 * extra arrived (read by getData). It fills the shared province, city and district fields, which
 * the region wheel dialog also sets. getTown loads the town list for the current region into the
 * town field, and the town dialog reads that list. The save button validates the inputs in a fixed
 * order, posts the Address as JSON to an add or update endpoint, and finishes with RESULT_OK and
 * the parsed reply.
 */
package com.draverel.owner.activities;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.draverel.owner.R;
import com.draverel.owner.beans.Address;
import com.draverel.owner.fragments.AddressFragment;
import com.draverel.owner.netUtil.MyHttputils;
import com.draverel.owner.utils.GsonBeanFactory;
import com.draverel.owner.utils.MyTextUtil;
import com.draverel.owner.utils.ToastUtils;
import com.draverel.owner.utils.UserAccount;
import com.draverel.owner.utils.log.Rlog;
import com.draverel.owner.views.TownWheelViewDialog;
import com.draverel.owner.views.TownWheelViewDialogCallBack;
import com.draverel.owner.views.WheelViewDialog;
import com.draverel.owner.views.WheelViewDialogCallBack;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressEditerActivity extends BaseActivity
{
	/**
	 * Context used to build the region and town wheel dialogs.
	 */
	Context mContext;
	private ImageView iv_back;
	private View iv_map;
	private EditText et_address_editer_activity_city, et_address_editer_activity_detail,
			  et_address_editer_activity_name, et_address_editer_activity_phone;
   private TextView et_address_editer_activity_town;
	private String TAG = "AddressEditerActivity";
	/**
	 * status is set in showContent and read by the save handler and its callbacks to choose the
	 * endpoint, the "type" parameter and the failure toast wording.
	 */
	private int NEW_ADDRESS = 0, EDIT_ADDRESS = 1, status;
	Button bt_address_editer_activity_save;
	/**
	 * In edit mode this holds the Address passed in and is updated in place on save. In new mode
	 * it is replaced by a fresh Address on each save.
	 */
	Address address;
	Switch sw_default;
	/**
	 * Region parts come from the wheel dialog or the incoming address. They are sent on save and
	 * used as the query for getTown.
	 */
	private String city, province, district;
	private TextView tv_back, tv_Name;
	/**
	 * Read from the "state" extra and compared with AddressFragment.SEND. It is forwarded as the
	 * "type" parameter only when adding.
	 */
	private int state = 0;
	private Button button_call;
	@Override
	public void setContentView()
	{
		// Role 2 gets a toast and finish(), but finish() does not return from this method, so the
		// layout is still set below. Other roles that are not 1 continue without a message.
		if (UserAccount.getInstance().getUserRole() != 1)
		{
			if (UserAccount.getInstance().getUserRole() == 2)
			{
				ToastUtils.showToast("您的账号是财务人员子账号，不能进行常用地址管理");
				finish();
			}
		}
		setContentView(R.layout.kamo_address_editer_activity);
		mContext = this;
		tv_back = (TextView)findViewById(R.id.tv_back);
		// This label names the sender or receiver and is rewritten by judgeAccountType, so it must
		// be bound first.
		tv_Name = (TextView) findViewById(R.id.textView4);
	}

	/**
	 * 判断账号的类型
	 */
	private void judgeAccountType() {
		Intent intent = getIntent();
		// A missing extra gives 0, and any value other than SEND is labelled as a receiving
		// address.
		state = intent.getIntExtra("state", 0);
		if (state == AddressFragment.SEND) {
			tv_back.setText("新建发货地址");
			tv_Name.setText("发货人");
		} else {
			tv_back.setText("新建收货地址");
			tv_Name.setText("收货人");
		}
	}

	@Override
	public void findViews()
	{
		// 联系人
		button_call = (Button) findViewById(R.id.button_call);
		button_call.setOnClickListener (new View.OnClickListener () {

			@Override
			public void onClick(View v) {
				try {
					// The picker result arrives in onActivityResult with request code 0. If
					// starting the picker throws, only the toast below is shown.
					Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
					startActivityForResult(intent, 0); //如果有返回值，则跳转到onActivityResult方法进行数据处理
					} catch (Exception e) {
						ToastUtils.showToast("您的手机屏蔽了相关软件权限，无法从通讯录获取联系人信息");
					}
			}
		});
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// Cancelling tells the caller that nothing was saved.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		iv_map = findViewById(R.id.iv_map);
		et_address_editer_activity_city = (EditText) findViewById(R.id.et_address_editer_activity_city);
		et_address_editer_activity_town = (TextView) findViewById(R.id.et_address_editer_activity_town);
		// The town field stays disabled until a region is picked in the city dialog, which enables
		// it.
		et_address_editer_activity_town.setEnabled(false);
		et_address_editer_activity_detail = (EditText) findViewById(R.id.et_address_editer_activity_detail);
		et_address_editer_activity_name = (EditText) findViewById(R.id.et_address_editer_activity_name);
		et_address_editer_activity_phone = (EditText) findViewById(R.id.et_address_editer_activity_phone);
		sw_default = (Switch) findViewById(R.id.sw_default);

		// Needs tv_back and tv_Name from setContentView.
		judgeAccountType();

		// 保存地址
		bt_address_editer_activity_save = (Button) findViewById(R.id.bt_address_editer_activity_save);
		bt_address_editer_activity_save.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// Checks run in order (name, phone, region, town cleanup, detail), and the first
				// failure shows a toast and stops the save.
				if (!isViewSet(et_address_editer_activity_name)) {
					ToastUtils.showToast("请输入姓名");
				} else if (et_address_editer_activity_name.getText().length() > 5) {
					ToastUtils.showToast("姓名(限最多输入5个字)，请重新输入");
				} else {
					if (!isViewSet(et_address_editer_activity_phone))
					{
						ToastUtils.showToast("请输入手机号");
						return;
					}
					else
					{
						//验证手机号
						String phoneRegex = "^((1[3,5,8][0-9])|(14[5,7])|(17[0,6,7,8]))\\d{8}$";
						Pattern regex = Pattern.compile(phoneRegex);
						Rlog.d("phone = " + et_address_editer_activity_phone.getText().toString());
						Matcher matcher = regex.matcher(et_address_editer_activity_phone.getText().toString());
						boolean isMatch = matcher.matches();
						if (!isMatch) {
							ToastUtils.showToast("请输入正确的手机号码");
							return;
						}
					}
					if (!isViewSet(et_address_editer_activity_city))
					{
						ToastUtils.showToast("请选择城市");
					}
					else
					{
						// 乡镇为选填项，未选择时清空
						if(!isViewSet(et_address_editer_activity_town) || et_address_editer_activity_town.getHint().toString().equals("请选择乡镇街道")
								  || et_address_editer_activity_town.getHint().toString().equals("获取乡镇街道数据失败")
								  || et_address_editer_activity_town.getHint().toString().equals("正在获取乡镇街道数据"))
						{
							et_address_editer_activity_town.setText("");
						}
						if(!isViewSet(et_address_editer_activity_detail))
						{
							ToastUtils.showToast("请输入详细地址");
						}
						else if(et_address_editer_activity_detail.getText().length() > 8) {
								// Adds an 8-character limit so further typing cannot exceed it.
								// The too-long text stays until the user edits it.
								et_address_editer_activity_detail.setFilters (new InputFilter[]{new InputFilter.LengthFilter (8)});
								ToastUtils.showToast("详细地址(最多输入8个字)，请重新输入");
						}
						else
						{
							startLoadingStatus("正在更新地址，请稍等");

							RequestParams params = new RequestParams();
							HttpUtils httpUtils = new HttpUtils();
							// Clears the shared xUtils response cache and sets a 10-second expiry
							// (1000 * 10 ms) before this POST.
							httpUtils.sHttpCache.clear();
							httpUtils.configCurrentHttpCacheExpiry(1000 * 10);
							params.addBodyParameter("user_id", UserAccount.getInstance().getUserId());
							String URL = "";
							if (status == NEW_ADDRESS)
							{
								// A new mode save builds a fresh Address and strips spaces and
								// line breaks from the phone number. A town of "全境" (the
								// whole-region marker getTown writes) is left unset.
								address = new Address();
								address.setDetailedAddress(et_address_editer_activity_detail.getText().toString());
								address.setName(et_address_editer_activity_name.getText().toString());
								address.setPhone(MyTextUtil.deleteSpaceAndLine(et_address_editer_activity_phone.getText().toString()));
								address.setDefaultAddress(sw_default.isChecked());
								address.setCity(city);
								address.setProvince(province);
								address.setCountry(district);
								// 已知城市之后，设置乡镇地址
								if (!et_address_editer_activity_town.getText().toString().equals("全境")) {
									address.setTown(et_address_editer_activity_town.getText().toString());
								}
								Rlog.d("type", String.valueOf(state));
								URL = "https://service.example/address/addressAdd";
								params.addBodyParameter("type", String.valueOf(state));
							}
							else
							{
								// Edit mode overwrites the incoming Address, so any other fields
								// it carried are kept in the update request. "全境" clears the town
								// to null.
								address.setDetailedAddress(et_address_editer_activity_detail.getText().toString());
								address.setName(et_address_editer_activity_name.getText().toString());
								address.setPhone(et_address_editer_activity_phone.getText().toString());
								address.setDefaultAddress(sw_default.isChecked());
								address.setCity(city);
								address.setProvince(province);
								address.setCountry(district);
								if (!et_address_editer_activity_town.getText().toString().equals("全境")) {
									address.setTown(et_address_editer_activity_town.getText().toString());
								} else {
									address.setTown(null);
								}
								URL = "https://service.example/address/addressUpdate";
								startLoadingStatus("正在更新地址，请稍等");
							}
							Rlog.d("user_id", UserAccount.getInstance().getUserId());
							Rlog.d("address", JSON.toJSONString(address));
							// fastjson serializes the whole Address into one "address" form field,
							// sent next to user_id.
							params.addBodyParameter("address", JSON.toJSONString(address));

							httpUtils.send(HttpRequest.HttpMethod.POST, URL, params, new RequestCallBack<String>()
							{

								@Override
								public void onFailure(HttpException exception, String message)
								{
									// On a network failure the spinner stops and the message is
									// shown with new or update wording. The activity stays open.
									stopLoadingStatus();

									if (status == NEW_ADDRESS)
										ToastUtils.showToast(getApplicationContext(), "新建地址失败\n" + message);
									else
										ToastUtils
												.showToast(getApplicationContext(), "更新地址失败\n" + message);
								}

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo)
								{
									try
									{
										stopLoadingStatus();
										JSONObject jsonObject = new JSONObject(responseInfo.result);
										Rlog.i("address get onSuccess -> " + responseInfo.result);
										// Code 0 means success: "object" is parsed into an Address
										// and returned as the Serializable extra "address" with
										// RESULT_OK. Any other code shows the server's "msg".
										if (jsonObject.getInt("code") == 0)
										{
											Rlog.d("address = " + jsonObject.getString("object"));
											Intent data = new Intent();
											Bundle bundle = new Bundle();
											Address address = GsonBeanFactory.getBean(
													  jsonObject.getString("object"), Address.class);
											bundle.putSerializable("address", address);
											data.putExtras(bundle);
											setResult(RESULT_OK, data);
											finish();
										}
										else
										{
											if (status == NEW_ADDRESS)
												ToastUtils.showToast(getApplicationContext(), "新建地址失败\n"
														  + jsonObject.getString("msg"));
											else
												ToastUtils.showToast(getApplicationContext(), "更新地址失败\n"
														  + jsonObject.getString("msg"));
										}
									}
									catch (JSONException e)
									{
										// Reached when the body is not JSON or lacks a key. The
										// spinner was already stopped before parsing.
										if (status == NEW_ADDRESS)
											ToastUtils.showToast(getApplicationContext(), "新建地址失败");
										else
											ToastUtils.showToast(getApplicationContext(), "更新地址失败");
										e.printStackTrace();
									}
								}
							});
						}
					}
				}
			}
		});

		// Restores the cursor that the city click hides.
		et_address_editer_activity_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_address_editer_activity_name.setCursorVisible(true);
			}
		});

		et_address_editer_activity_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_address_editer_activity_phone.setCursorVisible(true);
			}
		});

		// 城市对话框
		et_address_editer_activity_city.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				et_address_editer_activity_name.setCursorVisible(false);
				et_address_editer_activity_phone.setCursorVisible(false);

				// The dialog returns the three region parts, which are stored and shown joined, so
				// "A", "B", "C" displays as "ABC". The old town text and the address's town are
				// cleared so a town from the previous region is not kept. The field then shows a
				// loading hint while getTown runs.
				WheelViewDialog dialog = new WheelViewDialog(mContext, new WheelViewDialogCallBack()
				{

					@Override
					public void clicked(String province, String city, String country)
					{
						AddressEditerActivity.this.province = province;
						AddressEditerActivity.this.city = city;
						AddressEditerActivity.this.district = country;
						et_address_editer_activity_city.setText(province + city + country);
						// 新地区的乡镇需重新选择
						et_address_editer_activity_town.setText("");
						if (address != null) {
							address.setTown(null);
						}
						et_address_editer_activity_town.setEnabled(true);
						et_address_editer_activity_town.setHint("正在获取乡镇街道数据");
						getTown();
					}

				});
				dialog.show();
			}
		});

		// 乡镇对话框
		et_address_editer_activity_town.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// 弹出乡镇选择框
				if(town.size() != 0){
							TownWheelViewDialog twvd = new TownWheelViewDialog(mContext, town, new TownWheelViewDialogCallBack() {
								@Override
								public void clicked(String street) {
									et_address_editer_activity_town.setText(street);
								}
							});
							twvd.show();
						}else{
					ToastUtils.showToast("无对应乡镇街道数据");
					}
			}
		});
	}

	/**
	 * getTown replaces this list on each call, so the dialog always uses the list from the latest
	 * request.
	 */
	private List<String> town = new ArrayList<>();
	/**
	 * Fetches towns for the current city and district. On code 0 it restores the address's saved
	 * town and fills the list. A "null" first entry, a non-zero code or a JSON error writes "全境"
	 * instead. A network failure only shows a toast and leaves the list empty.
	 */
	private void getTown() {
		Map<String, String> params = new HashMap<>();
		params.put("city", city);
		params.put("country", district);
		town = new ArrayList<>();
		MyHttputils myHttputils = new MyHttputils("http://service.example/address/townGet", params, new MyHttputils.MyHttpCallback() {
					@Override
					public <T> void onSuccess(T result) {
			try {
				if(((JSONObject)result).getInt("code")==0){
					AddressEditerActivity.this.et_address_editer_activity_town.setHint("请选择乡镇街道（选填）");
					if (address != null && address.getTown() != null) {
						AddressEditerActivity.this.et_address_editer_activity_town.setText(address.getTown());
					}
					JSONArray jsonArray = ((JSONObject)result).getJSONArray("object");
					// An empty array makes getString(0) throw, which falls into the catch and also
					// writes "全境". For example, ["null"] gives "全境", while ["X","Y"] fills the
					// list with two entries.
					if (jsonArray.getString(0).equals("null")) {
						AddressEditerActivity.this.et_address_editer_activity_town.setText("全境");
					}
					else
					{
						for (int i = 0; i < jsonArray.length(); i++) {
							// The cast requires every element to be a string.
							town.add((String) jsonArray.get(i));
						}
						for(String item:town){
							Rlog.d(item);
						}
					}

				}else{
					ToastUtils.showToast("获取乡镇街道数据失败\n" + ((JSONObject)result).getString("msg"));
					AddressEditerActivity.this.et_address_editer_activity_town.setText("全境");
				}
			} catch (JSONException e) {
				AddressEditerActivity.this.et_address_editer_activity_town.setText("全境");
				e.printStackTrace();
			}
					}

					@Override
					public void onFailue(String shortMessage, VolleyError fullMessage) {
			ToastUtils.showToast("获取乡镇数据失败\n" + shortMessage);
					}

				});
		myHttputils.excute();
	}

	@Override
	public void getData()
	{
		// Null when no "address" extra is given, which showContent treats as new mode.
		address = (Address) getIntent().getSerializableExtra("address");
	}

	@Override
	public void onBackPressed()
	{
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
	@Override
	public void showContent()
	{
		// Decides the mode and needs getData to have run and the views to be bound.
		if (address == null)
		{
			status = NEW_ADDRESS;
		}
		else
		{
			status = EDIT_ADDRESS;
			Rlog.d(TAG + "| address = ", address.toString());
			et_address_editer_activity_city.setText(address.getProvince() + address.getCity() + address.getCountry());
			et_address_editer_activity_detail.setText(address.getDetailedAddress());
			et_address_editer_activity_name.setText(address.getName());
			et_address_editer_activity_phone.setText(address.getPhone());
			sw_default.setChecked(address.getDefaultAddress());
			province = address.getProvince();
			city = address.getCity();
			district = address.getCountry();
			// The request is asynchronous. The saved town is written right away below and written
			// again by getTown's success handler after the hint changes.
			getTown();
			et_address_editer_activity_town.setText(address.getTown());
		}
	}

	private static final int REQUEST_CODE_LOCATION = 111;
	/**
	 * Hold the last contact picked.
	 */
	String username,usernumber;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult (requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			ContentResolver contentResolver = getContentResolver ();
			Uri contactData = data.getData ();
			Cursor cursor = managedQuery (contactData, null, null, null, null);
			cursor.moveToFirst ();
			String contactId = cursor.getString (cursor.getColumnIndex ("_id"));
			Cursor phone = contentResolver.query (ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					  null, "contact_id = ?", new String[]{contactId}, null);
			username = cursor.getString (cursor.getColumnIndex (ContactsContract.PhoneLookup.DISPLAY_NAME));
			while (phone.moveToNext ()) {
				usernumber = phone.getString (phone.getColumnIndex (ContactsContract.CommonDataKinds.Phone.NUMBER));
			}
			phone.close ();
			et_address_editer_activity_name.setText (username);
			et_address_editer_activity_phone.setText (usernumber);
		} else {
			// Any non-OK result, such as a cancelled picker, shows this toast and leaves the
			// fields unchanged.
			ToastUtils.showToast("没有获取通讯录联系人......");
		}
	}
}
