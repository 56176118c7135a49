/*
 * Callback contract for a request whose response arrives already parsed into a JSONObject, plus
 * failure, progress, cancel and start notifications.
 */
package com.draverel.owner.utils;

import com.lidroid.xutils.exception.HttpException;

import org.json.JSONObject;

/**
 * 数据回调
 *
 */
public interface MyRequestCallBack {
	public void onSuccess(JSONObject object);

	public void onFailure(HttpException error, String msg);

	public void onLoading(long total, long current, boolean isUploading);

	public void onCancelled();

	public void onStart();
}
