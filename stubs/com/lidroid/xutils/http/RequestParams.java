// Stand-in for xUtils 2's RequestParams: query-string parameters go into the URL (GET and POST),
// body parameters into a UTF-8 application/x-www-form-urlencoded body.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Only name and value strings are taken here, whereas xUtils also takes headers, files and a
 * charset; encoding is always UTF-8.
 */
public class RequestParams {
	private final List<String[]> queryParams = new ArrayList<String[]>();
	private final List<String[]> bodyParams = new ArrayList<String[]>();

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	public String appendQuery(String url) {
		if (queryParams.isEmpty()) {
			return url;
		}
		return url + (url.indexOf('?') < 0 ? "?" : "&") + encode(queryParams);
	}

	public boolean hasBody() {
		return !bodyParams.isEmpty();
	}

	public byte[] formBody() {
		try {
			return encode(bodyParams).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String encode(List<String[]> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] p : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=');
				if (p[1] != null) {
					sb.append(URLEncoder.encode(p[1], "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
