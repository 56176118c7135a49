// Stand-in for xUtils 2's HttpUtils: sends GET/POST (and downloads) over HttpURLConnection on a
// background thread and calls the RequestCallBack on the main thread. GET text replies are kept in
// sHttpCache for the configured expiry.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpCache;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Unlike xUtils, send and download return nothing here, so a started request cannot be cancelled.
 * Each call also runs on a new thread of its own rather than a shared pool.
 */
public class HttpUtils {
	public static final HttpCache sHttpCache = new HttpCache();

	private static final int TIMEOUT = 15 * 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private long currentRequestExpiry = HttpCache.DEFAULT_EXPIRY_TIME;

	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		currentRequestExpiry = expiry;
		return this;
	}

	public <T> void send(HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	@SuppressWarnings("unchecked")
	public <T> void send(final HttpMethod method, String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final String requestUrl = params == null ? url : params.appendQuery(url);
		final long expiry = currentRequestExpiry;
		callBack.setRequestUrl(requestUrl);
		handler.post(() -> callBack.onStart());
		new Thread(() -> {
			if (method == HttpMethod.GET) {
				String cached = sHttpCache.get(requestUrl);
				if (cached != null) {
					handler.post(() -> callBack.onSuccess(new ResponseInfo<T>((T) cached)));
					return;
				}
			}
			HttpURLConnection conn = null;
			try {
				conn = open(requestUrl, method.name());
				if (method == HttpMethod.POST) {
					byte[] body = params != null && params.hasBody() ? params.formBody() : new byte[0];
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					conn.setFixedLengthStreamingMode(body.length);
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();
				}
				if (!checkStatus(conn, callBack)) {
					return;
				}
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				copy(conn, bytes, callBack);
				String text = new String(bytes.toByteArray(), charset(conn));
				if (method == HttpMethod.GET) {
					sHttpCache.put(requestUrl, text, expiry);
				}
				handler.post(() -> callBack.onSuccess(new ResponseInfo<T>((T) text)));
			} catch (IOException e) {
				fail(callBack, e);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}).start();
	}

	public void download(final String url, final String target, final RequestCallBack<File> callBack) {
		callBack.setRequestUrl(url);
		handler.post(() -> callBack.onStart());
		new Thread(() -> {
			HttpURLConnection conn = null;
			try {
				conn = open(url, "GET");
				if (!checkStatus(conn, callBack)) {
					return;
				}
				File file = new File(target);
				File dir = file.getAbsoluteFile().getParentFile();
				if (dir != null) {
					dir.mkdirs();
				}
				OutputStream out = new FileOutputStream(file);
				try {
					copy(conn, out, callBack);
				} finally {
					out.close();
				}
				handler.post(() -> callBack.onSuccess(new ResponseInfo<File>(file)));
			} catch (IOException e) {
				fail(callBack, e);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}).start();
	}

	private static HttpURLConnection open(String url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private boolean checkStatus(HttpURLConnection conn, final RequestCallBack<?> callBack) throws IOException {
		int code = conn.getResponseCode();
		if (code < 300) {
			return true;
		}
		final String reason = conn.getResponseMessage();
		final HttpException error = new HttpException(code + " " + reason);
		handler.post(() -> callBack.onFailure(error, reason));
		return false;
	}

	private void copy(HttpURLConnection conn, OutputStream out, final RequestCallBack<?> callBack) throws IOException {
		final long total = conn.getContentLengthLong();
		InputStream in = conn.getInputStream();
		try {
			byte[] buf = new byte[8192];
			long current = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				current += n;
				final long done = current;
				// onLoading is posted after every read of up to 8192 bytes, whereas xUtils spaces
				// these calls by the callback's rate.
				handler.post(() -> callBack.onLoading(total, done, false));
			}
		} finally {
			in.close();
		}
	}

	private static String charset(HttpURLConnection conn) {
		String type = conn.getContentType();
		if (type != null) {
			for (String part : type.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).replace("\"", "");
				}
			}
		}
		return "UTF-8";
	}

	private void fail(final RequestCallBack<?> callBack, IOException e) {
		final HttpException error = new HttpException(e);
		final String msg = e.getMessage();
		handler.post(() -> callBack.onFailure(error, msg));
	}
}
