// Stand-in for xUtils 2's HttpCache: GET text replies by request URL, each kept until its expiry.
package com.lidroid.xutils.http;

import java.util.HashMap;
import java.util.Map;

public class HttpCache {
	public static final long DEFAULT_EXPIRY_TIME = 1000 * 60;

	/**
	 * These maps have no size limit, unlike the LRU memory cache in xUtils, and an expired entry
	 * leaves only when it is read.
	 */
	private final Map<String, String> results = new HashMap<String, String>();
	private final Map<String, Long> expiries = new HashMap<String, Long>();

	public synchronized void put(String url, String result, long expiry) {
		results.put(url, result);
		expiries.put(url, System.currentTimeMillis() + expiry);
	}

	public synchronized String get(String url) {
		Long until = expiries.get(url);
		if (until == null) {
			return null;
		}
		if (until < System.currentTimeMillis()) {
			results.remove(url);
			expiries.remove(url);
			return null;
		}
		return results.get(url);
	}

	public synchronized void clear() {
		results.clear();
		expiries.clear();
	}
}
