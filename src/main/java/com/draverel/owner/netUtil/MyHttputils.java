/*
 * Sends form-encoded POST requests through Volley and hands each result to a MyHttpCallback.
 * excute uses one static queue shared by all instances. excuteHttps builds a per-instance queue
 * over an SSL client stack loaded from a raw keystore resource. Both paths share the same two
 * listeners: success passes a parsed JSONObject, or the raw string if parsing fails, and errors
 * are mapped by Volley error type to a message. An optional progress dialog, set beforehand
 * through setProgressDialog, is shown on send and dismissed on response, error or cancel.
 */
package com.draverel.owner.netUtil;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.draverel.owner.application.KamoApplication;

import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Https请求
 */
public class MyHttputils {
	private final String ERROR_AUTHFAILUREERROR = "HTTP的身份验证失败";
	private final String ERROR_NETWORKERROR = "网络连接异常";
	private final String ERROR_NOCONNECTIONERROR = "网络连接失败";
	private final String ERROR_PARSEERROR = "JSON解析异常";
	private final String ERROR_SERVERERROR = "服务器异常";
	private final String ERROR_TIMEOUTERROR = "服务器连接超时";
	private final String ERROR_OTHER = "未知错误";
	/**
	 * Form parameters for the POST body; null means the request sends none.
	 */
	private Map<String, String> map;

	private MyHttpCallback httpCallback;
	private String url;
	private ProgressDialog progressDialog;
	private RequestQueue mHttpsQueus;
	/**
	 * Shared by every instance and created lazily on the first excute from the context returned by
	 * KamoApplication.newInstance().
	 */
	private static RequestQueue mQueue;

	public MyHttputils(String url, Map<String, String> map,
			MyHttpCallback httpCallback) {
		this.url = url;
		this.map = map;
		this.httpCallback = httpCallback;
	}

	public void excute() {
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(KamoApplication.newInstance());
		}
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new ResponseListener(), new ResponseErrorListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley's default getParams returns null, which leaves the request body empty.
				if (map == null) {
					return super.getParams();
				}else{
					return map;
				}
			}
		};
		if (progressDialog != null) {
			progressDialog.show();
		}
		// Tagged with this object so cancelRequest cancels only this instance's requests on the
		// shared queue.
		stringRequest.setTag(this);
		mQueue.add(stringRequest);
	}

	public void excuteHttps(int keyStoreRes) {
		Context context = KamoApplication.newInstance();
		// The keystore stream is opened only while this instance has no HTTPS queue yet; later
		// calls on the same object reuse the queue.
		if (mHttpsQueus == null) {
			InputStream inputStream = context.getResources().openRawResource(
					keyStoreRes);// 打开证书
			mHttpsQueus = Volley.newRequestQueue(context,
					new ExtHttpClientStack(new SslHttpClient(inputStream,
							"KEYSTORE_PASSWORD", 44401)));// 初始化volley

		}
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new ResponseListener(), new ResponseErrorListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				if (map == null) {
					return super.getParams();
				}else{
					return map;
				}
			}
		};
		if (progressDialog != null) {
			progressDialog.show();
		}
		// Tagged with the URL, so cancelRequest cancels every request to this URL in this
		// instance's HTTPS queue.
		stringRequest.setTag(url);
		mHttpsQueus.add(stringRequest);// 根据地址连接服务器
	}

	public void cancelRequest() {
		if (mQueue != null) {
			mQueue.cancelAll(this);
		}
		if (mHttpsQueus != null) {
			mHttpsQueus.cancelAll(url);
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * http请求的回调接口
	 */
	public interface MyHttpCallback {
		/**
		 * 
		 * @param json
		 *            返回json
		 */
		public <T> void onSuccess(T json);

		/**
		 * 
		 * @param error
		 *            请求错误原因
		 */
		public void onFailue(String error, VolleyError volleyError);
	}

	/**
	 * 服务器连接异常回调
	 */
	private class ResponseErrorListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			String errorMsg;
			// In Volley NoConnectionError is a subclass of NetworkError, so it is tested first;
			// otherwise it would be reported as a general network error.
			if (error instanceof AuthFailureError) {
				errorMsg = ERROR_AUTHFAILUREERROR;
			} else if (error instanceof NoConnectionError) {
				errorMsg = ERROR_NOCONNECTIONERROR;
			} else if (error instanceof NetworkError) {
				errorMsg = ERROR_NETWORKERROR;
			} else if (error instanceof ServerError) {
				errorMsg = ERROR_SERVERERROR;
			} else if (error instanceof TimeoutError) {
				errorMsg = ERROR_TIMEOUTERROR;
			} else if (error instanceof ParseError) {
				errorMsg = ERROR_PARSEERROR;
			} else {
				errorMsg = ERROR_OTHER;
			}
			httpCallback.onFailue(errorMsg, error);
		}
	}

	/**
	 * 服务器连接成功回调
	 */
	private class ResponseListener implements Response.Listener<String> {

		@Override
		public void onResponse(String response) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			JSONObject jsonObject;
			// A body that is not a JSON object still counts as success and the callback receives
			// the raw String, so callers must check the argument's runtime type.
			try {
				jsonObject = new JSONObject(response);
				httpCallback.onSuccess(jsonObject);
			} catch (JSONException e) {
				System.out.println(e);
				httpCallback.onSuccess(response);
			}

		}
	}

	/**
	 * Only requests sent after this call show the dialog, since excute and excuteHttps read the
	 * field at send time.
	 */
	public void setProgressDialog(ProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}
}
