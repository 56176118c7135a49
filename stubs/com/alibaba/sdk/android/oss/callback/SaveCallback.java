// Stand-in for the old Aliyun OSS SDK's SaveCallback: the outcome of OSSFile.uploadInBackground, on the main thread.
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public interface SaveCallback {
	void onSuccess(String objectKey);

	void onProgress(String objectKey, int current, int total);

	void onFailure(String objectKey, OSSException ossException);
}
