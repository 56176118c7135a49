/*
 * Holds process-wide settings: one lazily created instance keeps the application Context, from
 * which manifest meta-data is read, while public static fields carry shared values that any class
 * can read or write directly. init must run before getMetaData, and destroy drops the Context so
 * later lookups have none to use.
 */
package com.draverel.owner.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ConfigManager {
	private static ConfigManager sInstance = null;
	private final String CHARSET_UTF8 = "UTF-8";
	private final String PREFS_FILE_NAME = "prefs";
	public static String sSecret;
	public static String sTtid;
	private Context mAppContext;
	public static int IMAGE_SIZE_W = 400;
	public static int IMAGE_SIZE_H = 400;
	private String mItemIds;
	public static int sCurrentExamId;

	public static ConfigManager getInstance() {
		if (sInstance == null) {
			sInstance = new ConfigManager();
		}

		return sInstance;
	}

	private ConfigManager() {
	}

	public void init(Context applicationContext) {
		mAppContext = applicationContext;
	}

	public void destroy() {
		this.mAppContext = null;
	}

	public Context getContext() {
		return mAppContext;
	}

	public void setContext(Context context) {
		mAppContext = context;
	}
	
	/**
	 * Reads a manifest meta-data value as text. Returns "" when the package lookup fails or the
	 * key is absent.
	 */
	public String getMetaData(String key){
		
		String metaData = "";
	    try {
	    	  // metaData is null when the manifest declares no meta-data entries, hence the check
	    	  // before get; toString turns a non-string value such as the integer 5 into "5".
	    	  ApplicationInfo ai = mAppContext.getPackageManager().getApplicationInfo(mAppContext.getPackageName(), PackageManager.GET_META_DATA);
              Object value = ai.metaData == null ? null : ai.metaData.get(key);
             if (value != null) {
                 metaData = value.toString();
             }

	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	    return metaData;
	}
}
