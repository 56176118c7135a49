/*
 * onCreate stores the instance for the static helpers, picks and creates the picture folder, and
 * starts the image loader. The static getters read and write through that instance, so they only
 * work after onCreate has run.
 */
package com.draverel.owner.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.draverel.owner.utils.SPUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * The app's Application: holds the app context, the picture folder and the picture names, keeps
 * the unread push-message count in preferences, and starts Universal Image Loader.
 */
public class KamoApplication extends Application {

	private static final String MESSAGE_COUNT = "message_count";

	private static KamoApplication instance;

	/** Folder for camera shots, compressed photos and the downloaded ad. */
	public static String IMAGE_CACHE_DIR;
	/** Picture names (and OSS keys); HomeActivity sets them per user. */
	public static String ID_PIC = "id_image";
	public static String BL_PIC = "bl_image";
	public static String HEAD_PIC = "icon_image";

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// External app storage can be unavailable and return null. The fallback is an "images"
		// folder in internal storage, so IMAGE_CACHE_DIR is always set.
		File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = new File(getFilesDir(), "images");
		}
		// The result of mkdirs is not checked, and a folder that already exists is fine.
		dir.mkdirs();
		IMAGE_CACHE_DIR = dir.getAbsolutePath();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * Returns the instance stored by onCreate, or null before onCreate runs.
	 */
	public static Context newInstance() {
		return instance;
	}

	public static String getveriosName() {
		try {
			return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Gives an empty string when the package info cannot be found.
			return "";
		}
	}

	public static int getMessageCount() {
		// Defaults to 0 when nothing is stored. The cast relies on SPUtils.get returning an
		// Integer for an Integer default.
		return (Integer) SPUtils.get(instance, MESSAGE_COUNT, 0);
	}

	public static void setMessageCount(int count) {
		SPUtils.put(instance, MESSAGE_COUNT, count);
	}

	public static void addMessageCount() {
		// Adds one to the stored count; for example, a stored 3 becomes 4.
		setMessageCount(getMessageCount() + 1);
	}
}
