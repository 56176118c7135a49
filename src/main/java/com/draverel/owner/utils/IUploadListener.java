/*
 * Callbacks for an upload keyed by object key: success, failure with the OSS exception, and
 * progress as current out of max.
 */
package com.draverel.owner.utils;

import com.alibaba.sdk.android.oss.model.OSSException;

public interface IUploadListener {
	public void onSuccess(String pObjectKey);
	public void onFailure(String pObjectKey, OSSException pException);
	public void onProgress(int current,int max);
}
