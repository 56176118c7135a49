// Stand-in for the old Aliyun OSS SDK's OSSException: why an upload failed.
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {

	public OSSException(String message) {
		super(message);
	}

	public OSSException(Throwable cause) {
		super(cause);
	}
}
