// Stand-in for the old Aliyun OSS SDK's AuthenticationType: ORIGIN_AKSK signs each request with the TokenGenerator.
package com.alibaba.sdk.android.oss.model;

public enum AuthenticationType {
	ORIGIN_AKSK
}
