/*
 * Exposes three fixed settings through static getters. Nothing here connects to the service.
 */
package com.draverel.owner.application;

/**
 * Settings of the OSS service that pictures are uploaded to.
 */
public class AliyunOSSInitializer {
	/**
	 * Constant and static, so every caller gets the same values.
	 */
	private static final String ACCESS_KEY = "owner-app";
	private static final String SECRET_KEY = "owner-app-secret";
	private static final String BUCKET_NAME = "owner-images";

	public static String getAccessKey() {
		return ACCESS_KEY;
	}

	public static String getScrectKey() {
		return SECRET_KEY;
	}

	public static String getBucketName() {
		return BUCKET_NAME;
	}
}
