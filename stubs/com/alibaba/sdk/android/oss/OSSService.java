// Stand-in for the old Aliyun OSS SDK's OSSService: holds the global upload settings (host, ACL,
// signing, standard time, timeouts) that its OSSFiles use.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

public class OSSService {
	private Context applicationContext;
	private String hostId;
	private AccessControlList acl;
	private AuthenticationType authenticationType;
	private TokenGenerator tokenGenerator;
	private long timeOffsetMillis;
	private ClientConfiguration clientConfiguration = new ClientConfiguration();

	public void setApplicationContext(Context applicationContext) {
		this.applicationContext = applicationContext;
	}

	public void setGlobalDefaultHostId(String hostId) {
		this.hostId = hostId;
	}

	public void setGlobalDefaultACL(AccessControlList acl) {
		this.acl = acl;
	}

	public void setAuthenticationType(AuthenticationType authenticationType) {
		this.authenticationType = authenticationType;
	}

	public void setGlobalDefaultTokenGenerator(TokenGenerator tokenGenerator) {
		this.tokenGenerator = tokenGenerator;
	}

	public void setCustomStandardTimeWithEpochSec(long epochSec) {
		timeOffsetMillis = epochSec * 1000 - System.currentTimeMillis();
	}

	public void setClientConfiguration(ClientConfiguration clientConfiguration) {
		this.clientConfiguration = clientConfiguration;
	}

	public OSSBucket getOssBucket(String bucketName) {
		return new OSSBucket(bucketName);
	}

	public OSSFile getOssFile(OSSBucket bucket, String objectKey) {
		return new OSSFile(this, bucket, objectKey);
	}

	public Context getApplicationContext() {
		return applicationContext;
	}

	public String getHostId() {
		return hostId;
	}

	public AccessControlList getAcl() {
		return acl;
	}

	public AuthenticationType getAuthenticationType() {
		return authenticationType;
	}

	public TokenGenerator getTokenGenerator() {
		return tokenGenerator;
	}

	public long getStandardTimeMillis() {
		return System.currentTimeMillis() + timeOffsetMillis;
	}

	public ClientConfiguration getClientConfiguration() {
		return clientConfiguration;
	}
}
