/*
 * Handles push broadcasts with action 10001, whose payload bytes are parsed as JSON with "type"
 * and "msg" fields and stored as an unread DBPushBean. Each stored message raises the unread count
 * and the launcher badge. Types 4 and 8 also call updateUserInfo, which reloads the user by phone
 * number and, on code 0, caches the login state and broadcasts an intent with the
 * AuthenticationActivity action. When another app's activity is on top, a system notification
 * shows the message text. The fields json, bean and data carry the latest message from onReceive
 * to setNotifyCation, so setNotifyCation must run only after json has been set.
 */
package com.draverel.owner.receiver;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.draverel.owner.R;
import com.draverel.owner.activities.MessageActivity;
import com.draverel.owner.application.KamoApplication;
import com.draverel.owner.beans.DBPushBean;
import com.draverel.owner.fragments.OrdersVoMainFragment;
import com.draverel.owner.iconnum.AppShortCutUtil;
import com.draverel.owner.utils.DBUtils;
import com.draverel.owner.utils.ToastUtils;
import com.draverel.owner.utils.UserAccount;
import com.draverel.owner.utils.log.Rlog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个推消息
 */
public class PushDemoReceiver extends BroadcastReceiver {

	public static StringBuilder payloadData = new StringBuilder();
	JSONObject json;
	DBPushBean bean;
	String data;

	@SuppressLint("UseSparseArrays")
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

		// Only action 10001 is handled; every other action falls through to default and is
		// ignored.
		switch (bundle.getInt("action")) {

		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");

			if (payload != null) {
				// Decoded with the platform default charset.
				data = new String(payload);
				if (Rlog.IS_SHOW_LOG) {
					ToastUtils.showToast("收到透传信息！\n" + data);
					Rlog.i(data);
				}
				DbUtils db = DBUtils.newInstance();

				try {
					// A missing "type" or "msg" throws JSONException here, which skips storing,
					// counting and notifying for this message.
					json = new JSONObject(data);
					bean = new DBPushBean();
					bean.setRead(false);
					bean.setRecieveTime(new Date(System.currentTimeMillis()));
					bean.setType(json.getInt("type"));
					bean.setContent(json.getString("msg"));

					// Type 1 never triggers a user refresh, and among the other types only 4 and 8
					// do.
					if (json.getInt("type") != 1) {
						UserAccount.getInstance().getUser();
						if (json.getInt("type") == 4
								|| json.getInt("type") == 8) {
							updateUserInfo(context);
						}
					}

					// Database failures are caught here so that the background check and
					// notification below still run even when the message was not stored.
					try {
						db.createTableIfNotExist(DBPushBean.class);
						Rlog.i(bean.toString());
						db.save(bean);
						// The count rises only after a successful save, and the badge shows the
						// new total; for example, two earlier unread messages make it read 3.
						KamoApplication.addMessageCount();
						AppShortCutUtil
								.addNumShortCut(
										context,
										OrdersVoMainFragment.class,
										true,
										KamoApplication.getMessageCount() + "",
										true);
						Rlog.i("未读取消息：" + KamoApplication.getMessageCount());
					} catch (DbException e1) {
						Rlog.d("error" + e1);
						e1.printStackTrace();
					}

					// In the foreground the message is only stored and counted, with no
					// notification.
					if (isApplicationBroughtToBackground()) {
						setNotifyCation(context);
						Rlog.d("--------111-------");
					} else {
						Rlog.d("--------222-------");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				ToastUtils.showToast("收到透传信息！内容为空");
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 更新 账户信息
	 * 
	 * @param context
	 */
	private void updateUserInfo(final Context context) {

		HttpUtils httpUtils = new HttpUtils();
		// Empties the static xUtils response cache before the request is sent.
		HttpUtils.sHttpCache.clear();

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("phone", UserAccount.getInstance()
				.getUser().getPhone());

		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/user/userGet", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						ToastUtils.showToast("获取用户信息失败，请重新登录");
					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {

						try {
							JSONObject jsonObject = new JSONObject(result.result);
							// Only code 0 counts as success; the whole response is handed to
							// cacheLoginStatus before the broadcast goes out.
							if (jsonObject.getInt("code") == 0) {
								UserAccount.getInstance().cacheLoginStatus(
										context, result);
								Intent intent = new Intent();
								intent.setAction("com.draverel.owner.activities.AuthenticationActivity");
								context.sendBroadcast(intent);
							} else {
								ToastUtils.showToast("获取用户信息失败，请重新登录\n"
										+ jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							ToastUtils.showToast("JSON解析失败，请重新登录");
						}
					}
				});
	}

	/**
	 * 判断应用是否在后台运行
	 * 
	 * @return
	 */
	private boolean isApplicationBroughtToBackground() {
		Context context = KamoApplication.newInstance();
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for the single top task only; an empty list is treated as foreground.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			// Any other package on top, such as the launcher, counts as background.
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 设置通知栏
	 * 
	 * @param context
	 * @throws Exception
	 */
	private void setNotifyCation(Context context) throws Exception {

		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(ns);

		Intent startIntent = new Intent();
		startIntent.setClass(context, MessageActivity.class);
		int icon = R.drawable.icon_auth;
		CharSequence tickerText = "您有新的消息";
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 100, so a tap
		// always uses the newest intent to MessageActivity.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 100,
				startIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		if (json.getString("msg") != null) {
			notification.setLatestEventInfo(context, "系统消息",
					json.getString("msg"), pendingIntent);
		} else {
			notification.setLatestEventInfo(context, "系统消息", "系统消息",
					pendingIntent);
		}
		// The fixed id makes each new message replace the previous notification instead of adding
		// another.
		int notifyId = 10;
		mNotificationManager.notify(notifyId, notification);
	}

	HashMap<Integer, Integer> soundMap = new HashMap<Integer, Integer>();
}
