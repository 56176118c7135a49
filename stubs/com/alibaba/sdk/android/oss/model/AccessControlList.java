// Stand-in for the old Aliyun OSS SDK's AccessControlList: the ACL sent with an upload (x-oss-object-acl).
package com.alibaba.sdk.android.oss.model;

public enum AccessControlList {
	PRIVATE("private");

	private final String value;

	AccessControlList(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
