/*
 * Uploads a local file to an OSS bucket in the background and relays progress, failure and success
 * to an IUploadListener. Each upload first reconfigures the shared static ossService: application
 * context, region host, private ACL, access-key request signing, a clock snapshot and client
 * timeouts. It then gets an OSSFile for the requested object name in the configured bucket,
 * attaches the file path with MD5 checking, and starts the background upload. The two-argument
 * overload uploads under the fixed object name "temp".
 */
package com.draverel.owner.utils;

import android.content.Context;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.alibaba.sdk.android.oss.util.OSSToolKit;
import com.draverel.owner.application.AliyunOSSInitializer;
import com.draverel.owner.application.KamoApplication;
import com.draverel.owner.utils.log.Rlog;

import java.io.File;
import java.io.FileNotFoundException;

public class UploadImageToAliyunOSSUtils {

	/**
	 * One service instance shared by every upload; initConfig mutates it on each call, so its
	 * settings are global rather than per upload.
	 */
	public static OSSService ossService = OSSServiceProvider.getService();

	private static void initConfig(Context mContext) {
		Rlog.d("UploadImageToAliyunOSSUtils", "initConfig");
		// 设置开发者上下文
		ossService.setApplicationContext(mContext.getApplicationContext());
		// 设置bucket所属的region对应的域名
		ossService.setGlobalDefaultHostId("oss-cn-beijing.aliyuncs.com");
		// 设置默认的acl, 即上传文件时指定的acl, 赋值给获取的OssFile对象
		ossService.setGlobalDefaultACL(AccessControlList.PRIVATE);

		// 设置认证方式
		ossService.setAuthenticationType(AuthenticationType.ORIGIN_AKSK);

		// 设置生成token的回调,详情见{@link TokenGenerator}
		ossService.setGlobalDefaultTokenGenerator(new TokenGenerator() {
			@Override
			public String generateToken(String httpMethod, String md5,
					String type, String date, String ossHeaders,
					String resource) {
				// The string to sign joins method, MD5, content type and date with newlines, then
				// appends the resource directly after ossHeaders with no separator; the signature
				// is computed from it with the access and secret keys.
				String content = httpMethod + "\n" + md5 + "\n" + type + "\n"
						+ date + "\n" + ossHeaders + resource;
				return OSSToolKit.generateToken(
						AliyunOSSInitializer.getAccessKey(),
						AliyunOSSInitializer.getScrectKey(), content);
			}
		});

		// 以本机当前时间作为标准时间
		ossService
				.setCustomStandardTimeWithEpochSec(System.currentTimeMillis() / 1000);

		// Timeouts are in milliseconds: 15 * 1000 = 15000 ms for both connecting and reading.
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectTimeout(15 * 1000); // 连接超时15秒
		conf.setSocketTimeout(15 * 1000); // socket超时15秒
		conf.setMaxConnections(50); // 最大连接数50
		ossService.setClientConfiguration(conf);
	}

	/**
	 * 上传文件到alicloud-oss服务器
	 * 
	 * @param file
	 *            要上传的文件
	 */
	public static void uploadFile(final File file,
			final IUploadListener iUploadListener, String name) {
		// Configuration is redone on every upload, so the clock snapshot sent to the service is
		// taken fresh each time.
		initConfig(KamoApplication.newInstance());

		Rlog.d("父文件夹目录为：" + file.getParent());
		Rlog.d("文件名为：" + file.getName());
		OSSFile ossFile = ossService.getOssFile(
				ossService.getOssBucket(AliyunOSSInitializer.getBucketName()), name);
		// A missing file is reported to the listener and nothing is uploaded.
		try {
			ossFile.setUploadFilePath(file.getPath(), "binary/raw");
			ossFile.enableUploadCheckMd5sum();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			// The failure is reported under the requested object name, and the return keeps the
			// upload from starting.
			iUploadListener.onFailure(name, new OSSException(e1));
			return;
		}
		// Each SDK callback is forwarded unchanged, so iUploadListener must be non-null before any
		// callback fires.
		ossFile.uploadInBackground(new SaveCallback() {

			@Override
			public void onProgress(String objectKey, int currentSize,
					int totalSize) {
				Rlog.e("" + currentSize + "/" + totalSize);
				iUploadListener.onProgress(currentSize, totalSize);
			}

			@Override
			public void onFailure(String objectKey, OSSException e) {
				Rlog.e(file.getName() + "update onFailure" + e);
				iUploadListener.onFailure(objectKey, e);
			}

			@Override
			public void onSuccess(String objectKey) {
				Rlog.e(file.getName() + "update onSuccess");
				iUploadListener.onSuccess(objectKey);
			}
		});
	}
	public static void uploadFile(File file, IUploadListener iUploadListener) {
		// Every call through this overload writes to the same object key in the bucket.
		uploadFile(file, iUploadListener, "temp");
	}
}
