/*
 * Shows the signed-in user's profile from the UserAccount singleton and lets the user replace the
 * avatar, while name, company and email edits are handed to other activities. findViews wires the
 * views and picks an editable or read-only layout from the user's state, and showContent fills
 * them from UserAccount. An avatar change runs as a chain: the photo dialog's result arrives in
 * onActivityResult, the picture is compressed into one fixed cache file, uploadAvatar sends that
 * file to OSS, its success callback posts a message to myHandler, and connectService saves the new
 * headPic key on the server. Only after the server accepts it are the shown image and the local
 * user record refreshed, and avatarFile is the state shared along the whole chain.
 */
package com.draverel.owner.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.draverel.owner.R;
import com.draverel.owner.application.KamoApplication;
import com.draverel.owner.beans.PhotoFile;
import com.draverel.owner.beans.User;
import com.draverel.owner.utils.IUploadListener;
import com.draverel.owner.utils.ImageUtils;
import com.draverel.owner.utils.MyTextUtil;
import com.draverel.owner.utils.ToastUtils;
import com.draverel.owner.utils.UploadImageToAliyunOSSUtils;
import com.draverel.owner.utils.UserAccount;
import com.draverel.owner.utils.log.Rlog;
import com.draverel.owner.views.CircleImageView;
import com.draverel.owner.views.PhotoSelectortDialogForAvatar;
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

public class UserInfoDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private CircleImageView activity_user_center_iv_avatar;
	private RelativeLayout activity_user_center_layout_avatar;
	private TextView activity_user_center_tv_name, activity_user_center_tv_phone,
			activity_user_center_tv_company,activity_user_center_tv_postbox;
	private RelativeLayout activity_user_center_tv_company_ll,activity_user_center_tv_name_ll;
	private ImageView imageView_name , imageView_company;
	UserAccount userAccount;

	@Override
	public void setContentView() {
		setContentView(R.layout.user_info_detail_activity);
	}

	@Override
	public void findViews() {
		// Set here and read by showContent, onClick and the upload chain, so findViews has to run
		// before any of them.
		userAccount = UserAccount.getInstance();
		activity_user_center_tv_name = (TextView) findViewById(R.id.activity_user_center_tv_name);
		activity_user_center_tv_phone = (TextView) findViewById(R.id.activity_user_center_tv_phone);
		activity_user_center_tv_company = (TextView) findViewById(R.id.activity_user_center_tv_company);
		activity_user_center_layout_avatar = (RelativeLayout) findViewById(R.id.activity_user_center_layout_avatar);
		activity_user_center_iv_avatar = (CircleImageView) findViewById(R.id.activity_user_center_iv_avatar);
		activity_user_center_tv_postbox = (TextView) findViewById(R.id.activity_user_center_tv_postbox);
		activity_user_center_tv_postbox.setOnClickListener(this);
		
		activity_user_center_tv_company_ll = (RelativeLayout) findViewById(R.id.activity_user_center_tv_company_ll);
		activity_user_center_tv_name_ll = (RelativeLayout) findViewById(R.id.activity_user_center_tv_name_ll);
		
		imageView_name = (ImageView) findViewById(R.id.imageView_name);
		imageView_company = (ImageView) findViewById(R.id.imageView_company);

		activity_user_center_tv_company_ll.setOnClickListener(this);
		activity_user_center_tv_name_ll.setOnClickListener(this);
		activity_user_center_tv_phone.setOnClickListener(this);
		activity_user_center_layout_avatar.setOnClickListener(this);

		// in state 3 name and company are shown read-only
		if (3 == userAccount.getUser().getState().intValue()) {

			// Disabling the rows keeps onClick from reaching AuthenticationActivity, and the white
			// background and hidden arrow icons make the rows look static.
			activity_user_center_tv_name_ll.setEnabled(false);
			activity_user_center_tv_company_ll.setEnabled(false);
			activity_user_center_tv_name_ll
					.setBackgroundColor(getResources().getColor(android.R.color.white));
			activity_user_center_tv_company_ll
					.setBackgroundColor(getResources().getColor(android.R.color.white));
			imageView_name.setVisibility(View.GONE);
			imageView_company.setVisibility(View.GONE);
		} else {
			// In every other state only the tappable rows and their arrows stay visible, so
			// tapping leads to AuthenticationActivity to fill in name or company.
			activity_user_center_tv_name.setVisibility(View.GONE);
			activity_user_center_tv_company.setVisibility(View.GONE);
		}

		findViewById(R.id.activity_user_center_iv_back).setOnClickListener(
				new View.OnClickListener() {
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

		activity_user_center_tv_name.setText(userAccount.getUser().getName());
		
		activity_user_center_tv_phone
				.setText(userAccount.getUser().getPhone());
		
		if(userAccount.getUser().getEmail()!=null){
			activity_user_center_tv_postbox.setText(userAccount.getUser().getEmail());
		}else{
			activity_user_center_tv_postbox.setText("点击输入邮箱地址");
		}
		// 公司名和姓名也不在这修改
		if (UserAccount.getInstance().getCompany() != null) {
			if(MyTextUtil.isNullOrEmpty(UserAccount.getInstance().getCompany().getCompanyName())){
				
				activity_user_center_tv_company.setText("公司名未设置");
			}else {
				activity_user_center_tv_company.setText(userAccount
						.getCompany().getCompanyName());
			}
		} else {
			activity_user_center_tv_company.setText("公司名未设置");
		}
		// The avatar URL is a fixed host prefix plus the stored avatar key, and that key is the
		// same on every upload. This is why connectService clears ImageLoader's caches after a
		// successful update.
		Rlog.d("http://owner-images.example/"
				+ UserAccount.getInstance().getAvater());
		ImageLoader.getInstance().displayImage(
				"http://owner-images.example/"
						+ UserAccount.getInstance().getAvater(),
				activity_user_center_iv_avatar);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Request code 1 is handed to the dialog, and picks made from it are matched in
		// onActivityResult against the dialog's REQUEST_CODE_OWNER_AVATAR constants.
		case R.id.activity_user_center_layout_avatar:
			PhotoSelectortDialogForAvatar avatar = new PhotoSelectortDialogForAvatar(
					this, 1);
			avatar.show();
			break;
		case R.id.activity_user_center_tv_phone:
			ToastUtils.showToast("手机号码不可修改");
			break;
		// The name and company rows both open AuthenticationActivity. In state 3 the rows are
		// disabled, so these cases are not reached.
		case R.id.activity_user_center_tv_name_ll:
			Intent nameIntent = new Intent();
			nameIntent.setClass(this, AuthenticationActivity.class);
			startActivity(nameIntent);
			break;
		case R.id.activity_user_center_tv_company_ll:
			Intent companyIntent = new Intent();
			companyIntent.setClass(this, AuthenticationActivity.class);
			startActivity(companyIntent);
			break;
		// Request code 1000 is matched in onActivityResult, which writes the returned email into
		// this view.
		case R.id.activity_user_center_tv_postbox:
			Intent postbox = new Intent();
			postbox.setClass(this, ModifyEmailActivity.class);
			startActivityForResult(postbox, 1000);
			break;
		}

	}

	/**
	 * Points first at the picked source image and then at the compressed HEAD_PIC file.
	 * uploadAvatar and the server-success path both read it.
	 */
	PhotoFile avatarFile;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so the avatar and the email stay unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == PhotoSelectortDialogForAvatar.REQUEST_CODE_OWNER_AVATAR_FROM_CAMERA) {
				// The camera branch reads avatar.jpg from the image cache dir and compresses it
				// into HEAD_PIC in the same dir. If compression throws, the method returns and
				// nothing is uploaded.
				File file = new File(KamoApplication.IMAGE_CACHE_DIR,
						"avatar.jpg");
				avatarFile = new PhotoFile(file);
				try {
					ImageUtils.compressAndGenImage(avatarFile.getFile()
							.getAbsolutePath(), KamoApplication.IMAGE_CACHE_DIR
							+ "/" + KamoApplication.HEAD_PIC);
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				// Switched to the compressed file because uploadAvatar uploads
				// avatarFile.getFile(), not its uri argument.
				avatarFile = new PhotoFile(new File(
						KamoApplication.IMAGE_CACHE_DIR + "/"
								+ KamoApplication.HEAD_PIC));
				uploadAvatar(activity_user_center_iv_avatar,
						avatarFile.getUri());

			} else if (requestCode == PhotoSelectortDialogForAvatar.REQUEST_CODE_OWNER_AVATAR_FROM_PHOTOS) {
				Rlog.d("--------" + data.getDataString());
				// The gallery branch builds the PhotoFile from the returned content uri, then
				// follows the same compress-then-upload steps as the camera branch.
				avatarFile = new PhotoFile(this, data.getData());
				try {
					ImageUtils.compressAndGenImage(avatarFile.getFile()
							.getAbsolutePath(), KamoApplication.IMAGE_CACHE_DIR
							+ "/" + KamoApplication.HEAD_PIC);
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				avatarFile = new PhotoFile(new File(
						KamoApplication.IMAGE_CACHE_DIR + "/"
								+ KamoApplication.HEAD_PIC));
				uploadAvatar(activity_user_center_iv_avatar,
						avatarFile.getUri());

			}else if(requestCode ==1000){
				// Expects ModifyEmailActivity to return extras with an email key. Only the text
				// view is updated here.
				String email = data.getExtras().getString("email");
				activity_user_center_tv_postbox.setText(email);
			}
		}
	}

	/**
	 * Decodes in two passes: the first, with inJustDecodeBounds, reads only the size, and the
	 * second decodes downsampled by the larger of the width and height ratios to the view. For a
	 * 2000x1500 image in a 200x200 view, xBound is 10 and yBound is 7, so inSampleSize is 10. An
	 * image smaller than the view gives 0, which BitmapFactory treats as 1. Any exception is
	 * printed and the view is left as it was.
	 */
	private void setImage(ImageView iv, Uri uri) {
		ContentResolver cr = getContentResolver();
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = cr.openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int maxWidth = options.outWidth;
			int maxHeight = options.outHeight;
			int xBound = maxWidth / iv.getWidth();
			int yBound = maxHeight / iv.getHeight();
			options.inSampleSize = xBound > yBound ? xBound : yBound;
			options.inJustDecodeBounds = false;
			in = cr.openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in,
					null, options);
			in.close();
			iv.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a loading state and uploads avatarFile under the object key userId plus "headpic", so
	 * every upload by one user uses the same key.
	 */
	private void uploadAvatar(final ImageView iv, final Uri uri) {
		startLoadingStatus("正在上传照片");
		UploadImageToAliyunOSSUtils.uploadFile(avatarFile.getFile(),
				new IUploadListener() {
					@Override
					public void onSuccess(String object) {
						stopLoadingStatus();
						// Nothing is saved here. The posted MSG_UPLOAD_SUCCESS makes myHandler
						// call connectService on the handler's thread.
						myHandler.sendEmptyMessageDelayed(MSG_UPLOAD_SUCCESS,
								10);
					}

					@Override
					public void onProgress(int currentSize, int totalSize) {
						int progress = (int) ((float) currentSize / totalSize * 100f);
						stopLoadingStatus();
					}

					@Override
					public void onFailure(String objectKey, OSSException exception) {
						// Failure only leads to a toast through myHandler, and the server user
						// record is left untouched.
						myHandler.sendEmptyMessageDelayed(MSG_UPLOAD_ERROR, 10);
						Rlog.e("error -- >" + objectKey);
						stopLoadingStatus();
					}
				}, userAccount.getUserId()+"headpic");
	}

	/**
	 * Posts the whole current User, serialized to JSON by fastjson, as a single query parameter
	 * named user. headPic is set before serializing to the same key the OSS upload used.
	 */
	private void connectService() {
		startLoadingStatus("正在提交，请稍等");

		HttpUtils hu = new HttpUtils();
		RequestParams params = new RequestParams();

		final User user = userAccount.getUser();
		user.setHeadPic(userAccount.getUserId()+"headpic");
		params.addQueryStringParameter("user", JSON.toJSONString(user));
		Rlog.d("User信息：" + user.toString());

		hu.send(HttpRequest.HttpMethod.POST, "http://api.example/user/userInfoUpdate", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						stopLoadingStatus();
						Rlog.e(msg);
						ToastUtils.showToast("服务器故障，请稍后再试");
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						stopLoadingStatus();
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							// Code 0 means saved. Only then is the picked image shown from
							// avatarFile, the local user record updated and both ImageLoader
							// caches cleared, so the unchanged avatar URL is fetched fresh. Any
							// other code shows the server's msg.
							if (json.getInt("code") == 0) {
								setImage(activity_user_center_iv_avatar,
										avatarFile.getUri());
								user.setHeadPic(userAccount.getUserId()+"headpic");
								Rlog.d("User信息：" + user.toString());
								// 更新本地用户信息
								UserAccount.getInstance().updateLocalUser(user);
								ImageLoader.getInstance().clearDiscCache();
								ImageLoader.getInstance().clearMemoryCache();
							} else {
								ToastUtils.showToast("提交失败请稍后再试 \n"
										+ json.getString("msg"));
							}
						} catch (JSONException e) {
							// A body that is not JSON, or that lacks code or msg, is reported with
							// the same toast as a network failure.
							ToastUtils.showToast("服务器故障，请稍后再试");
							e.printStackTrace();
						}
					}
				});
		 
	}

	/**
	 * Message codes that carry upload results from the OSS callbacks to myHandler.
	 */
	private static final int MSG_UPLOAD_SUCCESS = 0;
	private static final int MSG_UPLOAD_ERROR = 1;

	/**
	 * Created when the activity is constructed, so it handles messages on the main thread. Because
	 * of this, connectService and the toasts run there even when the upload callbacks come from
	 * elsewhere.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPLOAD_SUCCESS:
				connectService();
				break;

			case MSG_UPLOAD_ERROR:
				ToastUtils.showToast("上传头像失败，请稍后再试");
				break;
			}
			super.handleMessage(msg);
		}

	};

}
