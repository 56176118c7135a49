/*
 * Fetches the current advert image name from the server when the service starts, and downloads
 * that image into the app's image cache only when it is not already cached. getPicUrl runs the GET
 * request. On a code-0 reply with a non-empty name, it compares the cache path built from that
 * name with the path saved under "ad_url". If they differ or the file is gone, it posts a message
 * to mHandler, which calls getPicFile. A successful download saves the file path and the advert's
 * "index_href" value, and the next start compares against that path.
 */
package com.draverel.owner.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.draverel.owner.application.KamoApplication;
import com.draverel.owner.utils.MyTextUtil;
import com.draverel.owner.utils.SPUtils;
import com.draverel.owner.utils.log.Rlog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadADimageService extends Service {

	/**
	 * Set in onStart before getPicUrl runs, because both network callbacks later pass it to
	 * SPUtils.
	 */
	private Context mConetx;
	@Override
	public IBinder onBind(Intent arg0) {
		// The service is only started, never bound, so there is no binder.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		Rlog.d("获取图片服务启动");
		mConetx = this;
		// Every start sends a new request, even when an earlier one is still pending.
		getPicUrl();

	}

	private void getPicUrl() {

		HttpUtils httpUtils = new HttpUtils();
		// Clears the static response cache shared by HttpUtils instances, so this GET returns the
		// server's current advert and not an earlier cached reply.
		HttpUtils.sHttpCache.clear();
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("role", "2");

		Rlog.d("获取图片服务启动 getPicUrl");

		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://api.example/users/getAdvert",
				params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Rlog.d("从服务器获取图片地址失败" + msg);
						Rlog.d(error.getMessage());
					}

					@Override
					public void onSuccess(ResponseInfo<String> reponse) {


						try {
							JSONObject jsonObject = new JSONObject(reponse.result);
							int code = jsonObject.getInt("code");
							// A non-zero code is ignored. A missing "object", "index" or
							// "index_href" key throws JSONException, which the catch below logs.
							if (code == 0) {
								String adurl = jsonObject.getJSONObject("object").getString("index");
								int ad_type = jsonObject.getJSONObject("object").getInt("index_href");

								if (!MyTextUtil.isNullOrEmpty(adurl)) {

									Rlog.d("从服务器获取图片地址成功" + adurl);

									// Built the same way as the download target in getPicFile. For
									// example, cache dir "/c/img" and name "a.jpg" give
									// "/c/img/a.jpg", so a match with the saved path means this
									// image was already downloaded there.
									String newUrl = KamoApplication.IMAGE_CACHE_DIR + "/" +adurl;
									String oriUrl = (String) SPUtils.get(mConetx, "ad_url", "");
									Rlog.d("newUrl = " + newUrl);
									Rlog.d("oriUrl = " + oriUrl);
									File file = new File(oriUrl);
									// 本地没有缓存或图片已变更时重新下载
									if(MyTextUtil.isNullOrEmpty(oriUrl) || !file.exists() ||  !oriUrl.equals(newUrl)){
										// The ad name goes in obj and its type in arg1, which is
										// how mHandler unpacks them for getPicFile.
										Message msg = new Message();
										msg.obj = adurl;
										msg.arg1 = ad_type;
										mHandler.sendMessage(msg);
									}
								} else {
									Rlog.d("从服务器获取图片地址交互成功 但图片地址为空"); 
								}
							}

						} catch (JSONException e) {
							Rlog.d("从服务器获取图片地址交互成功 JSON解析失败");
							Rlog.d(reponse.result);
							e.printStackTrace();
							
						}
					}
				});
	}

	protected void getPicFile(String url, final int index_href) {
		String target = KamoApplication.IMAGE_CACHE_DIR +"/"+ url;
		// Names that resolve outside the cache directory are refused and nothing is downloaded.
		// For example, "../x.jpg" canonicalizes to the parent directory and fails the check.
		if (!isInsideDir(String.valueOf(KamoApplication.IMAGE_CACHE_DIR), target)) {
			Rlog.d("图片地址无效" + url);
			return;
		}
		HttpUtils utils = new HttpUtils();
		HttpUtils.sHttpCache.clear();
		utils.download(
				"http://images.example/" + url,
				target,
				new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> reponse) {
						File file = reponse.result;
						Rlog.d("从OSS获取图片成功 --> " + file.getAbsolutePath());
						// Saved only on success, so a failed download keeps the old ad_url and the
						// next start tries again.
						SPUtils.put(mConetx, "ad_url", reponse.result.getAbsoluteFile());
						SPUtils.put(mConetx, "index_href", index_href);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Rlog.d("从OSS获取图片失败" );
					}

				});

	}

	private static boolean isInsideDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath();
			// The trailing separator stops a sibling such as "/c/img2" from passing as inside
			// "/c/img".
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return new File(path).getCanonicalPath().startsWith(prefix);
		} catch (IOException e) {
			// If a path cannot be canonicalized, it counts as outside the directory.
			return false;
		}
	}

	/**
	 * Created along with the service, so getPicFile runs on the thread that built the service and
	 * not inside the HTTP callback.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			getPicFile((String) msg.obj, msg.arg1);
		};
	};

}
