// Stand-in for the old Aliyun OSS SDK's OSSFile: uploadInBackground PUTs the file's bytes to
// http://<bucket>.<host id>/<key> on a background thread, signed with the service's TokenGenerator,
// and reports onProgress, then onSuccess or onFailure on the main thread.
package com.alibaba.sdk.android.oss.storage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class OSSFile {
	private final OSSService service;
	private final OSSBucket bucket;
	private final String objectKey;
	private String uploadFilePath;
	private String contentType;
	private boolean checkMd5;

	public OSSFile(OSSService service, OSSBucket bucket, String objectKey) {
		this.service = service;
		this.bucket = bucket;
		this.objectKey = objectKey;
	}

	public void setUploadFilePath(String path, String contentType) throws FileNotFoundException {
		if (!new File(path).isFile()) {
			throw new FileNotFoundException(path);
		}
		this.uploadFilePath = path;
		this.contentType = contentType;
	}

	public void enableUploadCheckMd5sum() {
		checkMd5 = true;
	}

	public void uploadInBackground(final SaveCallback callback) {
		Context context = service.getApplicationContext();
		final Handler handler = new Handler(context != null ? context.getMainLooper() : Looper.getMainLooper());
		new Thread(() -> {
			if (uploadFilePath == null) {
				handler.post(() -> callback.onFailure(objectKey, new OSSException("no file to upload")));
				return;
			}
			HttpURLConnection conn = null;
			try {
				byte[] data = Files.readAllBytes(new File(uploadFilePath).toPath());
				String md5 = checkMd5 ? Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(data)) : "";
				SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
				format.setTimeZone(TimeZone.getTimeZone("GMT"));
				String date = format.format(new Date(service.getStandardTimeMillis()));
				String ossHeaders = service.getAcl() == null ? "" : "x-oss-object-acl:" + service.getAcl() + "\n";
				String resource = "/" + bucket.getBucketName() + "/" + objectKey;
				String host = bucket.getBucketName() + "." + service.getHostId();

				conn = (HttpURLConnection) new URI("http", host, "/" + objectKey, null).toURL().openConnection();
				conn.setRequestMethod("PUT");
				conn.setConnectTimeout(service.getClientConfiguration().getConnectTimeout());
				conn.setReadTimeout(service.getClientConfiguration().getSocketTimeout());
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(data.length);
				conn.setRequestProperty("Date", date);
				conn.setRequestProperty("Content-Type", contentType);
				if (checkMd5) {
					conn.setRequestProperty("Content-MD5", md5);
				}
				if (service.getAcl() != null) {
					conn.setRequestProperty("x-oss-object-acl", service.getAcl().toString());
				}
				if (service.getAuthenticationType() == AuthenticationType.ORIGIN_AKSK && service.getTokenGenerator() != null) {
					conn.setRequestProperty("Authorization", service.getTokenGenerator()
							.generateToken("PUT", md5, contentType, date, ossHeaders, resource));
				}
				OutputStream out = conn.getOutputStream();
				for (int done = 0; done < data.length;) {
					int n = Math.min(8192, data.length - done);
					out.write(data, done, n);
					done += n;
					final int current = done;
					handler.post(() -> callback.onProgress(objectKey, current, data.length));
				}
				out.close();
				int code = conn.getResponseCode();
				if (code >= 300) {
					final String message = code + " " + conn.getResponseMessage();
					handler.post(() -> callback.onFailure(objectKey, new OSSException(message)));
				} else {
					handler.post(() -> callback.onSuccess(objectKey));
				}
			} catch (IOException | URISyntaxException | NoSuchAlgorithmException e) {
				handler.post(() -> callback.onFailure(objectKey, new OSSException(e)));
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}).start();
	}
}
