/*
 * Lets the user submit a company name plus an ID-card photo and a business-licence photo for
 * verification, and shows their current verification state. Photos picked in onActivityResult are
 * compressed into fixed cache file names and previewed. submit() checks the name, then drives a
 * message chain on myHandler: 0 uploads the ID photo, 1 uploads the licence photo, 2 posts the
 * form, and 3 reports an upload failure. Each upload's success callback posts the next message, so
 * the steps run in order and a failure ends the chain. A broadcast whose action is this class's
 * name re-runs initState through showContent.
 */
package com.draverel.owner.activities;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.model.OSSException;
import com.draverel.owner.R;
import com.draverel.owner.application.KamoApplication;
import com.draverel.owner.beans.Company;
import com.draverel.owner.beans.PhotoFile;
import com.draverel.owner.beans.User;
import com.draverel.owner.fragments.OrdersVoMainFragment;
import com.draverel.owner.utils.IUploadListener;
import com.draverel.owner.utils.ImageUtils;
import com.draverel.owner.utils.MyTextUtil;
import com.draverel.owner.utils.ToastUtils;
import com.draverel.owner.utils.UploadImageToAliyunOSSUtils;
import com.draverel.owner.utils.UserAccount;
import com.draverel.owner.utils.log.Rlog;
import com.draverel.owner.views.PhotoSelectortDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Company name typed by the user; submit() rejects it when longer than 8 characters.
	 */
	private EditText company_name;
	private TextView auth_state_1, auth_state_2;
	ImageView activity_authentication_iv_id, activity_authentication_iv_business;
	private TextView activity_authentication_iv_id_ex, activity_authentication_iv_business_ex;
	private Button activity_authentication_submit;
	private LinearLayout ll_auth_state;
	/**
	 * Compressed local photos picked in this session. They stay null until a photo is taken or
	 * chosen; a non-null value makes the handler upload it instead of skipping that step.
	 */
	PhotoFile id_photo, business_photo;

	/**
	 * True when a photo exists either on the stored account (set in initState) or as a local pick.
	 * When the matching photo field is null, a true flag lets the chain skip that upload.
	 */
	boolean isIdPhotoUploaded, isBusinessPhotoUploaded;

	private TextView text_View;
	ImageView iv_bk;

	/**
	 * Registered in onCreate and unregistered in onDestroy; any broadcast with this class's name
	 * as its action refreshes the screen through showContent.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showContent();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册广播接受者
		registerReceiver(mBroadcastReceiver, new IntentFilter(AuthenticationActivity.class.getName()));
		text_View = (TextView) findViewById(R.id.text_View);
		iv_bk = (ImageView) findViewById(R.id.iv_back);
		text_View.setOnClickListener(this);

		// Only an extra HOME_ACTIVITY_TWO equal to 2 swaps the back arrow for text_View. A missing
		// key reads as 0 from getInt, so it gets the back arrow, as does an intent with no extras.
		if (null != getIntent().getExtras()) {
			// String.valueOf always yields a string, so this test passes whenever extras exist;
			// the real decision is the comparison below.
			if (null != new StringBuilder(String.valueOf(getIntent().getExtras().getInt("HOME_ACTIVITY_TWO"))).toString()) {
				if (getIntent().getExtras().getInt("HOME_ACTIVITY_TWO") == 2) {
					text_View.setVisibility(View.VISIBLE);
					iv_bk.setVisibility(View.GONE);
					// Replaces the activity-wide listener set above, so tapping text_View opens
					// OrdersVoMainFragment and finishes this screen instead of going through
					// onClick.
					text_View.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(AuthenticationActivity.this, OrdersVoMainFragment.class);
							AuthenticationActivity.this.startActivity(intent);
							AuthenticationActivity.this.finish();
						}
					});

				} else {
					text_View.setVisibility(View.GONE);
					iv_bk.setVisibility(View.VISIBLE);
				}

			} else {
				text_View.setVisibility(View.GONE);
				iv_bk.setVisibility(View.VISIBLE);
			}

		} else {
			text_View.setVisibility(View.GONE);
			iv_bk.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 初始化状态的信息
	private void initState() {
		// Rebuilds the screen from the cached UserAccount. It loads stored photos from the image
		// host, fills the company name and sets the uploaded flags. It then applies the user
		// state. The licence image is requested even when its stored name is empty, but the flag
		// is set only for a non-empty name.
		if (null != UserAccount.getInstance().getCompany()) {
			ImageLoader.getInstance()
					.displayImage("http://images.owner-app.example/" + UserAccount.getInstance().getCompany().getCompanyLicense(), activity_authentication_iv_business);
			isBusinessPhotoUploaded = !MyTextUtil.isNullOrEmpty(UserAccount.getInstance().getCompany().getCompanyLicense());
			company_name.setText(UserAccount.getInstance().getCompany().getCompanyName());
		} else {
			if (Rlog.IS_SHOW_LOG) {
				ToastUtils.showToast("Company为空");
			}
		}

		// With no stored card picture, isIdPhotoUploaded keeps its current value, so a photo
		// picked in this session still counts.
		if (MyTextUtil.isNullOrEmpty(UserAccount.getInstance().getUser().getCardPic())) {
			Rlog.d("111111111111");
		} else {
			Rlog.d("111111111111", "http://images.owner-app.example/" + UserAccount.getInstance().getUser().getCardPic());
			ImageLoader.getInstance().displayImage("http://images.owner-app.example/" + UserAccount.getInstance().getUser().getCardPic(), activity_authentication_iv_id);
			isIdPhotoUploaded = true;
		}

		// Controls are re-enabled first so a lock applied for an earlier state does not linger
		// when the state has changed.
		activity_authentication_submit.setEnabled(true);
		activity_authentication_iv_id.setEnabled(true);
		activity_authentication_iv_business.setEnabled(true);

		// State codes: 1 under review (submit disabled), 2 and 6 failed, 4 not verified, 3
		// verified (inputs locked, submit hidden, banner blue). Any other value leaves the text
		// unchanged and the controls enabled. connectService writes 1 on success and 6 on failure.
		switch (UserAccount.getInstance().getUser().getState()) {
		case 1:
			auth_state_2.setText("审核中");
			activity_authentication_submit.setEnabled(false);
			break;
		case 2:
			auth_state_2.setText("认证失败(认证通过，即可发货)");
			break;
		case 4:
			auth_state_2.setText("未认证(认证通过，即可发货)");
			break;
		case 3:
			auth_state_2.setText("已认证");
			ll_auth_state.setBackgroundColor(getResources().getColor(R.color.color_blue));
			company_name.setFocusable(false);
			auth_state_1.setTextColor(getResources().getColor(android.R.color.white));
			auth_state_2.setTextColor(getResources().getColor(android.R.color.white));
			activity_authentication_iv_id.setEnabled(false);
			activity_authentication_iv_business.setEnabled(false);
			activity_authentication_submit.setEnabled(false);
			activity_authentication_submit.setVisibility(View.GONE);
			break;
		case 6:
			auth_state_2.setText("认证失败，请重新提交");
			break;
		}

		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AuthenticationActivity.this.finish();
			}
		});
	}

	/**
	 * On ACTION_DOWN, hides the soft keyboard when the tap lands outside the focused EditText,
	 * then dispatches as usual. Other actions go to the window first and fall back to onTouchEvent
	 * only when nothing consumed them.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch lies outside its
	 * on-window rectangle. Edges count as outside: for a field with left 100 and width 200, x from
	 * 101 to 299 is inside and x = 300 is outside. A null or non-EditText view returns false.
	 */
	@Override
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * The two _ex TextViews are also routed here by findViews, but no case matches their ids, so
	 * taps on them do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_authentication_iv_id:
			PhotoSelectortDialog idPhotoDialog = new PhotoSelectortDialog(this, PhotoSelectortDialog.TYPE_ID);
			idPhotoDialog.show();
			break;
		case R.id.activity_authentication_iv_business:
			PhotoSelectortDialog businessPhotoDialog = new PhotoSelectortDialog(this, PhotoSelectortDialog.TYPE_BUSINESS);
			businessPhotoDialog.show();
			break;
		case R.id.activity_authentication_submit:
			submit();
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Unregistering here pairs with the registration in onCreate; without it the receiver would
	 * outlive the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销广播接受者
		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * 提交申请
	 */
	private void submit() {
		// Rejects an unset name and any name longer than 8 characters, for example a 9-letter
		// name. It then starts the upload chain with message 0 and does no network work itself.
		if (!isViewSet(company_name)) {
			ToastUtils.showToast("请填写企业名称");
			return;
		}

		if (company_name.getText().length() > 8) {
			ToastUtils.showToast("企业名称限制8个字符，请重新输入");
			return;
		}

		myHandler.sendEmptyMessage(0);

	}

	/**
	 * A Handler built with no Looper binds to the thread that creates the activity, which is the
	 * main thread. Upload callbacks therefore reach the views through messages. Codes: 0 ID step,
	 * 1 licence step, 2 post form, 3 upload failed, 4 progress (ignored).
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Each step first closes the loading dialog left open by the previous upload
				// before it opens its own.
				stopLoadingStatus();
				if (id_photo != null) {
					uploadIDPictrue(id_photo.getFile());
				} else if (isIdPhotoUploaded) {
					myHandler.sendEmptyMessageDelayed(1, 10);
				} else {
					ToastUtils.showToast("请添加身份证照片");
				}
				break;
			case 1:
				stopLoadingStatus();
				if (business_photo != null) {
					uploadBussinessPictrue(business_photo.getFile());
				} else if (isBusinessPhotoUploaded) {
					myHandler.sendEmptyMessageDelayed(2, 10);
				} else {
					ToastUtils.showToast("请添加营业执照照片");
				}
				break;
			case 2:
				stopLoadingStatus();
				ToastUtils.showToast("正在提交数据，请耐心等待...");
				// connectService opens its own loading dialog and handles the server reply.
				connectService();

				break;
			case 3:
				stopLoadingStatus();
				ToastUtils.showToast("上传照片失败，请稍后再试");
				break;
			case 4:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Handles four request codes: camera or gallery, each for the ID or the licence. Camera
	 * results are read from fixed cache files, and gallery results from data.getData(). Each is
	 * compressed into ID_PIC or BL_PIC, overwriting any earlier pick. On IOException the method
	 * returns, keeping the previous photo and flag. Non-OK results are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if (requestCode == PhotoSelectortDialog.REQUEST_CODE_OWNER_BUSINESS_FROM_CAMERA) {
				File file = new File(KamoApplication.IMAGE_CACHE_DIR, PhotoSelectortDialog.CACHE_CAMERA_BUSINESS);
				PhotoFile picked = new PhotoFile(file);
				try {
					ImageUtils.compressAndGenImage(picked.getFile().getAbsolutePath(), KamoApplication.IMAGE_CACHE_DIR + "/" + KamoApplication.BL_PIC);
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				isBusinessPhotoUploaded = true;
				// The photo now points at the compressed copy. Its file name is also the upload key
				// and the value posted as companyLicense.
				business_photo = new PhotoFile(new File(KamoApplication.IMAGE_CACHE_DIR + "/" + KamoApplication.BL_PIC));
				setImage(activity_authentication_iv_business, business_photo.getUri());

			} else if (requestCode == PhotoSelectortDialog.REQUEST_CODE_OWNER_ID_FROM_CAMERA) {
				File file = new File(KamoApplication.IMAGE_CACHE_DIR, PhotoSelectortDialog.CACHE_CAMERA_ID);
				PhotoFile picked = new PhotoFile(file);
				try {
					ImageUtils.compressAndGenImage(picked.getFile().getAbsolutePath(), KamoApplication.IMAGE_CACHE_DIR + "/" + KamoApplication.ID_PIC);
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				// The flag turns true as soon as a local photo exists, before any upload has
				// happened.
				isIdPhotoUploaded = true;
				id_photo = new PhotoFile(new File(KamoApplication.IMAGE_CACHE_DIR + "/" + KamoApplication.ID_PIC));

				setImage(activity_authentication_iv_id, id_photo.getUri());

			} else if (requestCode == PhotoSelectortDialog.REQUEST_CODE_OWNER_ID_FROM_PHOTOS) {
				// Gallery results need a non-null data intent, since its URI is read directly.
				PhotoFile picked = new PhotoFile(this, data.getData());
				try {
					ImageUtils.compressAndGenImage(picked.getFile().getAbsolutePath(), KamoApplication.IMAGE_CACHE_DIR + "/" + KamoApplication.ID_PIC);
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				isIdPhotoUploaded = true;
				id_photo = new PhotoFile(new File(KamoApplication.IMAGE_CACHE_DIR + "/" + KamoApplication.ID_PIC));
				setImage(activity_authentication_iv_id, id_photo.getUri());
			} else if (requestCode == PhotoSelectortDialog.REQUEST_CODE_OWNER_BUSINESS_FROM_PHOTOS) {
				PhotoFile picked = new PhotoFile(this, data.getData());
				try {
					ImageUtils.compressAndGenImage(picked.getFile().getAbsolutePath(), KamoApplication.IMAGE_CACHE_DIR + "/" + KamoApplication.BL_PIC);
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				isBusinessPhotoUploaded = true;
				business_photo = new PhotoFile(new File(KamoApplication.IMAGE_CACHE_DIR + "/" + KamoApplication.BL_PIC));
				setImage(activity_authentication_iv_business, business_photo.getUri());
			}
		}

	}

	/**
	 * 将uri设置图片view中
	 * 
	 * @param iv
	 *            需要设置图片的view
	 * @param uri
	 *            图片的URI
	 */
	private void setImage(ImageView iv, Uri uri) {
		// Decodes in two passes. The first reads only the bounds; the second samples down by the
		// larger of the integer width and height ratios. The stream is reopened because the first
		// pass consumes it. Any exception is printed and the view is left unchanged.
		ContentResolver cr = this.getContentResolver();
		try {
			// 这个参数代表，不为bitmap分配内存空间，只记录一些该图片的信息（例如图片大小），说白了就是为了内存优化
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = cr.openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			int width = options.outWidth;
			int height = options.outHeight;
			int scaleW = width / iv.getWidth();
			int scaleH = height / iv.getHeight();
			// 这里一定要将其设置回false，因为之前我们将其设置成了true
			options.inSampleSize = scaleW > scaleH ? scaleW : scaleH;
			options.inJustDecodeBounds = false;

			in = cr.openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();

			iv.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_authentication);
	}

	/**
	 * Binds the views and routes taps on both photos, both hint texts and the submit button to
	 * onClick.
	 */
	@Override
	public void findViews() {
		company_name = (EditText) findViewById(R.id.company_name);
		auth_state_2 = (TextView) findViewById(R.id.auth_state_2);
		auth_state_1 = (TextView) findViewById(R.id.auth_state_1);
		activity_authentication_iv_id = (ImageView) findViewById(R.id.activity_authentication_iv_id);
		activity_authentication_iv_business = (ImageView) findViewById(R.id.activity_authentication_iv_business);
		activity_authentication_iv_id_ex = (TextView) findViewById(R.id.activity_authentication_iv_id_ex);
		activity_authentication_iv_business_ex = (TextView) findViewById(R.id.activity_authentication_iv_business_ex);
		activity_authentication_submit = (Button) findViewById(R.id.activity_authentication_submit);
		ll_auth_state = (LinearLayout) findViewById(R.id.ll_auth_state);

		activity_authentication_iv_id.setOnClickListener(this);
		activity_authentication_iv_business.setOnClickListener(this);
		activity_authentication_iv_business_ex.setOnClickListener(this);
		activity_authentication_iv_id_ex.setOnClickListener(this);
		activity_authentication_submit.setOnClickListener(this);
	}

	@Override
	public void getData() {

	}

	/**
	 * Also called by the broadcast receiver, so a broadcast re-reads the account and redraws the
	 * state.
	 */
	@Override
	public void showContent() {
		initState();
	}

	/**
	 * Posts the user id, the company name and the fixed photo names as query parameters. Those
	 * names are the same keys used for the uploads. A reply with code 0 sets state 1 and saves the
	 * user and company locally and in memory. A reply with another code, or one that cannot be
	 * parsed, sets state 6. A network failure leaves the state as it was.
	 */
	private void connectService() {

		HttpUtils httpUtils = new HttpUtils();

		RequestParams params = new RequestParams();

		params.addQueryStringParameter("user_id", UserAccount.getInstance().getUserId());

		// Sends the fixed key name rather than a file path; it matches the key handed to
		// uploadFile for the ID photo.
		params.addQueryStringParameter("cardPic", KamoApplication.ID_PIC);

		params.addQueryStringParameter("companyName", company_name.getText().toString());

		params.addQueryStringParameter("companyLicense", KamoApplication.BL_PIC);

		Rlog.d("--------------------------");
		Rlog.d("user_id = " + UserAccount.getInstance().getUserId());
		Rlog.d("cardPic", KamoApplication.ID_PIC);
		Rlog.d("companyName = ", company_name.getText().toString());
		Rlog.d("companyLicense", KamoApplication.BL_PIC);
		Rlog.d("--------------------------");

		startLoadingStatus("正在提交信息，请稍后");

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.owner-app.example/user/sellerCompanyAuth", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				stopLoadingStatus();

				Rlog.e(message);

				ToastUtils.showToast("提交失败请确认您的网络是否打开");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				stopLoadingStatus();

				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					if (jsonObject.getInt("code") == 0) {
						User user = UserAccount.getInstance().getUser();
						user.setState(1);
						user.setCardPic(KamoApplication.ID_PIC);
						Rlog.d("User信息 ： " + user.toString());
						UserAccount.getInstance().updateLocalUser(user);
						UserAccount.getInstance().setUser(user);

						auth_state_2.setText("认证审核中");
						activity_authentication_submit.setEnabled(false);

						Company company = new Company();
						company.setCompanyLicense(KamoApplication.BL_PIC);
						company.setCompanyName(company_name.getText().toString());
						Rlog.d("Company信息 ： " + company.toString());
						UserAccount.getInstance().updateLocalCompany(company);
						UserAccount.getInstance().setCompany(company);

						// Photo keys are reused between submissions, so cached images under the
						// same URL would otherwise show the old picture.
						ImageLoader.getInstance().clearDiscCache();
						ImageLoader.getInstance().clearMemoryCache();

						ToastUtils.showToast("提交成功，请勿重复提交！");

					} else {

						// If the msg field is absent, getString throws and the catch below marks
						// the state 6 as well.
						User user = UserAccount.getInstance().getUser();
						user.setState(6);
						UserAccount.getInstance().updateLocalUser(user);
						UserAccount.getInstance().setUser(user);

						ToastUtils.showToast("提交失败请稍后再试 \n" + jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					User user = UserAccount.getInstance().getUser();
					user.setState(6);
					UserAccount.getInstance().updateLocalUser(user);
					UserAccount.getInstance().setUser(user);
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Uploads under the key ID_PIC. Success posts message 1 after 300 ms and failure posts 3.
	 * Callbacks go through myHandler so that view work runs on the main thread.
	 */
	private void uploadIDPictrue(File file) {
		Rlog.d("uploadIDPictrue");
		startLoadingStatus("正在上传身份证照片，请稍后");
		UploadImageToAliyunOSSUtils.uploadFile(file, new IUploadListener() {

			@Override
			public void onSuccess(String resultCode) {
				myHandler.sendEmptyMessageDelayed(1, 300);
			}

			@Override
			public void onProgress(int process, final int total) {
				myHandler.sendEmptyMessage(4);
			}

			@Override
			public void onFailure(String resultCode, OSSException e) {
				myHandler.sendEmptyMessage(3);
			}
		}, KamoApplication.ID_PIC);

	}

	/**
	 * Uploads under the key BL_PIC. Success posts message 2 at once, which posts the form, and
	 * failure posts 3.
	 */
	private void uploadBussinessPictrue(File file) {

		startLoadingStatus("正在上传营业执照，请稍后");
		UploadImageToAliyunOSSUtils.uploadFile(file, new IUploadListener() {

			@Override
			public void onSuccess(String resultCode) {
				myHandler.sendEmptyMessage(2);

			}

			@Override
			public void onProgress(int process, final int total) {
				myHandler.sendEmptyMessage(4);
			}

			@Override
			public void onFailure(String resultCode, OSSException e) {
				myHandler.sendEmptyMessage(3);
				Rlog.e(resultCode);
			}
		}, KamoApplication.BL_PIC);

	}

}
