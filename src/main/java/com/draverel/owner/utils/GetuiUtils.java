/*
 * Wraps the push SDK's PushManager with the application context. It binds or unbinds a push alias
 * for a user id, initializes the push service and stops it.
 */
package com.draverel.owner.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.igexin.sdk.PushManager;
import com.draverel.owner.application.KamoApplication;

public class GetuiUtils {

	public static boolean bindAlias(String mUserId) {
		// A null or empty id skips the SDK call and returns false.
		if (mUserId != null && mUserId.length() > 0) {
			return PushManager.getInstance().bindAlias(KamoApplication.newInstance(),
					mUserId);
		}
		return false;
	}

	public static boolean unbindAlias(String mUserId) {
		// Same guard as bindAlias: no id means no unbind call and a false result.
		if (mUserId != null && mUserId.length() > 0) {
			return PushManager.getInstance().unBindAlias(KamoApplication.newInstance(), mUserId,
					true);
		}
		return false;
	}
	/**
	 * 开始个推Service
	 */
	public static void startService() {
		// 获取包名
		String pkgName = KamoApplication.newInstance().getPackageName();
		// A failed meta-data lookup is only printed, so initialize below still runs.
		try {
			// 获取所有meta-data标签内容
			ApplicationInfo appInfo = KamoApplication.newInstance().getPackageManager()
					.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 初始化
		PushManager.getInstance().initialize(KamoApplication.newInstance());

	}
	

	public static void stopService(){
		PushManager.getInstance().stopService(KamoApplication.newInstance());
	}
}
