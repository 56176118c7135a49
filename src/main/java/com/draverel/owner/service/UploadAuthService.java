/*
 * Uploads an identity photo and a business-licence photo to Aliyun OSS one after the other, then
 * submits them with the company name to the server. It reports progress in a custom notification
 * and the outcome through broadcasts, toasts and a second notification. onStart reads flags, files
 * and the company name from the extras, builds the progress notification, then submit posts
 * message 0 to myHandler. The handler runs step 0 (ID upload), step 1 (licence upload) and step 2
 * (server submit); each upload's success callback posts the next step. Step 3 handles upload
 * failure and step 4 relays progress. The server result updates the locally stored user and
 * company, and each outcome stops the service.
 */
package com.draverel.owner.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.alibaba.sdk.android.oss.model.OSSException;
import com.draverel.owner.R;
import com.draverel.owner.activities.AuthenticationActivity;
import com.draverel.owner.application.KamoApplication;
import com.draverel.owner.beans.Company;
import com.draverel.owner.beans.User;
import com.draverel.owner.utils.IUploadListener;
import com.draverel.owner.utils.MyTextUtil;
import com.draverel.owner.utils.ToastUtils;
import com.draverel.owner.utils.UploadImageToAliyunOSSUtils;
import com.draverel.owner.utils.UserAccount;
import com.draverel.owner.utils.log.Rlog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 上传认证图片 service 接口回调更新进度条和notification
 * 
 * 
 */
public class UploadAuthService extends Service {

	/**
	 * authOkAction is broadcast after the server accepts. authFailAction follows any upload or
	 * submit failure. authingAction follows every upload progress callback.
	 */
	public static final String authOkAction = "authOkAction";
	public static final String authingAction = "authingAction";
	public static final String authFailAction = "authFailAction";
	public static final String loadDriverPaperOkAction = "loadDriverPaperOkAction";
	public static final String loadDriverPaperFailAction = "loadDriverPaperFailAction";
	public static final String loadCarPaperOkAction = "loadCarPaperOkAction";
	public static final String loadCarPaperFailAction = "loadCarPaperFailAction";

	/**
	 * Read from the extras. In steps 0 and 1, a true flag shows a progress percent before
	 * uploading, or skips the step when that photo is absent.
	 */
	private boolean isIdPhotoUploaded;
	private boolean isBusinessPhotoUploaded;
	private String company_name;
	private File business_photo;
	private File id_photo;
	private Context context;
	/**
	 * A single field that is overwritten for every broadcast the service sends.
	 */
	private Intent intent;
	/**
	 * Set to 33 before the ID upload, 66 before the licence upload and 90 before the server
	 * submit.
	 */
	private int progressPercent = 0;// 上传进度百分比
	private NotificationManager notiManage;
	private Notification note;
	private RemoteViews contentView;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;

	}

	@Override
	public void onStart(Intent intent, int startId) {

		// 判断是否已经上传过了
		isBusinessPhotoUploaded = intent.getExtras().getBoolean(
				"isBusinessPhotoUploaded");
		isIdPhotoUploaded = intent.getExtras().getBoolean("isIdPhotoUploaded");

		// 如果没有上传，取出实际存储空间的file
		if (intent.getExtras().containsKey("business_photo"))
			business_photo = (File) intent.getExtras().getSerializable(
					"business_photo");
		if (intent.getExtras().containsKey("id_photo"))
			id_photo = (File) intent.getExtras().getSerializable(
					"id_photo");

		company_name = intent.getExtras().getString("company_name");

		// 控制状态栏实体
		initNotification();
		// 开始提交
		submit();

		super.onStart(intent, startId);
	}

	/** 首先调阿里云的接口上传图片，成功后再调服务器的接口更新状态 */
	private void submit() {

		// If either flag is set, the name and photo check is skipped. If neither is set and the
		// name is empty or a photo is missing, no step is posted.
		if(isBusinessPhotoUploaded || isIdPhotoUploaded){
			myHandler.sendEmptyMessage(0);
		} 
		//都未上传过，检查公司名称和照片
		else if(!MyTextUtil.isNullOrEmpty(company_name) && id_photo != null && business_photo != null){
			//判断文件信息
			Rlog.d(id_photo.getPath());
			Rlog.d(business_photo.getPath());
			myHandler.sendEmptyMessage(0);
		} 
	}

	private void initNotification() {
		
		notiManage = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		note = new Notification();
		note.flags = Notification.FLAG_AUTO_CANCEL;// 点击通知后自动消失
		contentView = new RemoteViews(getPackageName(), R.layout.noti);// 加载自定义的通知布局文件
		
		contentView.setTextViewText(R.id.notificationTitle, "正在上传");
		contentView.setTextViewText(R.id.notificationPercent, 0 + "%");
		// Only builds the view with a bar maximum of 0. Nothing is shown until showNotification
		// posts it with a maximum of 100.
		contentView.setProgressBar(R.id.notificationProgress, 0, progressPercent, false);

		note.contentView = contentView;
		note.tickerText = "正在提交";
		note.icon = R.drawable.icon_logo;

		Intent intent = new Intent();
		intent.setClass(context, AuthenticationActivity.class);
		// Tapping the progress notification opens AuthenticationActivity.
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);
		note.contentIntent = pIntent;
	}

	/**
	 * 显示通知，更新进度条
	 * 
	 */
	public void showNotification() {

		contentView.setTextViewText(R.id.notificationPercent, progressPercent + "%");
		// For example, progressPercent 66 shows "66%" and fills the bar to 66 of 100.
		contentView.setProgressBar(R.id.notificationProgress, 100, progressPercent, false);
		note.contentView = contentView;
		// Progress notification id 10000, cancelled when the chain ends. Result messages use id 10,
		// so the two don't replace each other.
		notiManage.notify(10000, note);
	}

	// 按步骤上传图片并提交认证信息
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			
			// With the flag set, a present photo shows 33% and uploads, while a missing one skips
			// to step 1 after 10 ms. Without the flag, a missing photo only shows a toast and the
			// chain stops there.
			case 0:
				if (isIdPhotoUploaded) {
					if (id_photo != null) {
						progressPercent = 33;
						showNotification();
						uploadIDPictrue(id_photo);
					} else {
						myHandler.sendEmptyMessageDelayed(1, 10);
					}
				} else {
					if (id_photo != null)
						uploadIDPictrue(id_photo);
					else 
						ToastUtils.showToast("请添加身份证照片");
				}

				break;
			// Mirrors step 0 for the licence. With the flag set and no photo, it goes straight to
			// the server submit.
			case 1:
				if (isBusinessPhotoUploaded) {
					if (business_photo != null) {
						progressPercent = 66;
						showNotification();
						uploadBussinessPictrue(business_photo);
					} else {
						myHandler.sendEmptyMessage(2);
					}
				} else {
					if (business_photo != null)
						uploadBussinessPictrue(business_photo);
					else 
						ToastUtils.showToast("请添加营业执照");
				}

				break;

			case 2:
				progressPercent = 90;
				showNotification();
				
				ToastUtils.showToast("正在提交数据，请耐心等待...");
				connectService();
				break;
			// Upload failure broadcasts authFailAction, removes the progress notification and
			// stops the service. Unlike the server-failure paths, it posts no result notification.
			case 3:
				intent = new Intent();
				intent.setAction(authFailAction);
				sendBroadcast(intent);
				notiManage.cancel(10000);
				stopSelf();
				break;
			// Broadcasts only the action. No percent travels with it.
			case 4:
				Rlog.d(authingAction);
				intent = new Intent();
				intent.setAction(authingAction);
				sendBroadcast(intent);
				break;
			}

			super.handleMessage(msg);
		};
	};

	/** 上传身份证照片 */
	private void uploadIDPictrue(File photo) {
		
		Rlog.d("uploadIDPictrue");
		
		// The photo is stored under the ID_PIC object key. On success, the licence step follows
		// after a 300 ms delay.
		UploadImageToAliyunOSSUtils.uploadFile(photo, new IUploadListener() {

			@Override
			public void onSuccess(String oriPath) {
				myHandler.sendEmptyMessageDelayed(1, 300);
			}

			@Override
			public void onProgress(int current, final int total) {
				int percent = (int) ((float) current / total * 100);
				// Every progress callback posts step 4, so listeners get one authingAction
				// broadcast per callback.
				myHandler.sendEmptyMessage(4);
			}

			@Override
			public void onFailure(String uploadType, OSSException oE) {
				// An upload failure broadcasts authFailAction. The chain stops and the
				// service is stopped.
				myHandler.sendEmptyMessage(3);

			}
		}, KamoApplication.ID_PIC);

	}

	/** 上传营业执照 */
	private void uploadBussinessPictrue(File photo) {
		// Stored under the BL_PIC key. On success, step 2 is posted immediately.
		UploadImageToAliyunOSSUtils.uploadFile(photo, new IUploadListener() {

			@Override
			public void onSuccess(String oriPath) {
				myHandler.sendEmptyMessage(2);
			}

			@Override
			public void onProgress(int current, final int total) {

				int percent = (int) ((float) current / total * 100);
				myHandler.sendEmptyMessage(4);

			}

			@Override
			public void onFailure(String uploadType, OSSException oE) {
				myHandler.sendEmptyMessage(3);
				Rlog.e(uploadType);
			}
		}, KamoApplication.BL_PIC);
	}
	
	/**
	 * 与服务器进行交互
	 */
	private void connectService() {
		
		// Sends a POST, but all values travel as query-string parameters.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();

		params.addQueryStringParameter("user_id", UserAccount.getInstance()
				.getUserId());

		// Sends the same object keys used for the OSS uploads, so the server can find both photos.
		params.addQueryStringParameter("cardPic", KamoApplication.ID_PIC);
		params.addQueryStringParameter("companyName", company_name);
		params.addQueryStringParameter("companyLicense", KamoApplication.BL_PIC);
		Rlog.i("--------------------------");
		Rlog.i("user_id = " + UserAccount.getInstance().getUserId());
		Rlog.i("cardPic", KamoApplication.ID_PIC);
		Rlog.i("companyName = ", company_name);
		Rlog.i("companyLicense", KamoApplication.BL_PIC);
		Rlog.i("--------------------------");
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/user/sellerCompanyAuth", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Rlog.e(arg1);

						// HTTP failure posts the failure notification, broadcasts authFailAction,
						// removes the progress notification and stops the service.
						setNotifyCation(context, "认证消息", "认证提交失败，请重新提交");
						intent = new Intent();
						intent.setAction(authFailAction);
						sendBroadcast(intent);
						notiManage.cancel(10000);
						stopSelf();
					}

					@Override
					public void onSuccess(ResponseInfo<String> reponse) {

						try {
							JSONObject jsonObject = new JSONObject(
									reponse.result);
							int code = jsonObject.getInt("code");
							if (code == 0) {
								
								intent = new Intent(); // itent就是我们要发送的内容
								intent.setAction(authOkAction); // 设置你这个广播的action，只有和这个action一样的接受者才能接受者才能接收广播
								sendBroadcast(intent); // 发送广播

								// 更新user的状态和认证的照片
								User user = UserAccount.getInstance().getUser();
								// State 1 is stored after acceptance. The rejection and JSON-error
								// paths below store state 6 instead.
								user.setState(1);
								user.setCardPic(KamoApplication.ID_PIC);
								Rlog.d("User信息 ： " + user.toString());
								UserAccount.getInstance().updateLocalUser(user);
								UserAccount.getInstance().setUser(user);

								// 更新company的值
								Company company = new Company();
								company.setCompanyLicense(KamoApplication.BL_PIC);
								company.setCompanyName(company_name);
								Rlog.d("Company信息 ： " + company.toString());
								UserAccount.getInstance().updateLocalCompany(
										company);
								UserAccount.getInstance().setCompany(company);
								// 清空UIL缓存 下次重新载入图片
								ImageLoader.getInstance().clearDiscCache();
								ImageLoader.getInstance().clearMemoryCache();
								
								ToastUtils.showToast("提交成功，请勿重复提交！");
								// The progress notification (id 10000) is removed before the
								// result notification (id 10) is posted.
								notiManage.cancel(10000);

								// 发出消息 点击后进入认证页面
								setNotifyCation(context, "认证消息", "认证提交成功");
								stopSelf();

							} else {

								// A non-zero code counts as rejection. If "msg" is missing,
								// getString throws and the catch path below runs instead.
								User user = UserAccount.getInstance()
										.getUser();
								user.setState(6);
								UserAccount.getInstance().updateLocalUser(user);
								UserAccount.getInstance().setUser(user);

								ToastUtils.showToast("提交失败请稍后再试 \n"
												+ jsonObject.getString("msg"));

								intent = new Intent(); // itent就是我们要发送的内容
								intent.setAction(authFailAction); // 设置你这个广播的action，只有和这个action一样的接受者才能接受者才能接收广播
								setNotifyCation(context, "认证消息", "认证提交失败，请重新提交");
								sendBroadcast(intent); // 发送广播
								notiManage.cancel(10000);
								stopSelf();
							}

						} catch (JSONException e) {

							User user = UserAccount.getInstance().getUser();
							user.setState(6);
							UserAccount.getInstance().updateLocalUser(user);
							UserAccount.getInstance().setUser(user);

							setNotifyCation(context, "认证消息", "认证提交失败，请重新提交");
							intent = new Intent(); // itent就是我们要发送的内容
							intent.setAction(authFailAction);
							sendBroadcast(intent);
							ToastUtils.showToast("服务器故障，请稍后再试");
							e.printStackTrace();
							notiManage.cancel(10000);
							stopSelf();
						}
					}

				});
	}

	/**
	 * Posts the result notification under id 10 with sound and vibration, and closes it when
	 * tapped. FLAG_CANCEL_CURRENT with request code 100 replaces any earlier pending intent, so a
	 * tap always opens AuthenticationActivity from the newest notification.
	 */
	private void setNotifyCation(Context context, String title, String text) {
		
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent();
		intent.setClass(context, AuthenticationActivity.class);
		CharSequence tickerText = "您有新的消息";
		Notification notification = new Notification(R.drawable.icon_logo,
				tickerText, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		PendingIntent contentIntent = PendingIntent.getActivity(context, 100,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);

		notification.defaults = Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		notification.setLatestEventInfo(context, title, text, contentIntent);
		mNotificationManager.notify(10, notification);
	}


}
