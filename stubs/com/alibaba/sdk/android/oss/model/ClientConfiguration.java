// Stand-in for the old Aliyun OSS SDK's ClientConfiguration: timeouts of the upload connections
// (each upload uses one connection, so the connection cap is kept but never reached).
package com.alibaba.sdk.android.oss.model;

public class ClientConfiguration {
	private int connectTimeout = 15 * 1000;
	private int socketTimeout = 15 * 1000;
	private int maxConnections = 50;

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
	}

	public void setMaxConnections(int maxConnections) {
		this.maxConnections = maxConnections;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public int getSocketTimeout() {
		return socketTimeout;
	}
}
