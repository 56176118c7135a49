// Stand-in for the old Aliyun OSS SDK's OSSToolKit: signs request content with the secret key.
package com.alibaba.sdk.android.oss.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OSSToolKit {

	/** "OSS " + accessKey + ":" + base64(HMAC-SHA1(secretKey, content)). */
	public static String generateToken(String accessKey, String screctKey, String content) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(screctKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			byte[] sig = mac.doFinal(content.getBytes(StandardCharsets.UTF_8));
			return "OSS " + accessKey + ":" + Base64.getEncoder().encodeToString(sig);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
