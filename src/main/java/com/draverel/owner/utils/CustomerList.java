/*
 * Keeps two cached string lists for the current user, customer names and sending addresses, each
 * fetched by GET with the user_id query parameter. Each getter returns its cached list, or, when
 * the field is null, starts a request whose callback later stores the parsed list. The xUtils send
 * call is asynchronous, so the refresh methods return the field as it stands when the request is
 * sent. On the first call that value is null. cleanDate resets both fields so the next getter call
 * fetches again.
 */
package com.draverel.owner.utils;

import com.draverel.owner.utils.log.Rlog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerList {

	private static List<String> customers = null;
	private static List<String> places = null;

	public static void cleanDate() {
		customers = null;
		places = null;
	}

	public static List<String> getCustomers() {
		// Every call made while the field is still null sends another request, since nothing marks
		// a request as pending.
		return customers == null ? refreshCustomers() : customers;
	}

	public static List<String> getPlaces() {
		return places == null ? refreshPlaces() : places;
	}

	private static List<String> refreshCustomers() {
		// 获得客户名字列表
		HttpUtils h = new HttpUtils();
		RequestParams p = new RequestParams();
		p.addQueryStringParameter("user_id", UserAccount.getInstance()
				.getUserId());
		h.send(HttpRequest.HttpMethod.GET, "http://api.example/user/getAllReceivers", p,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// 获取客户列表异常
						Rlog.e("服务器异常，获取客户列表失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Rlog.d(getRequestUrl());
						Rlog.d(arg0.result);
						
						try {
							JSONObject o = new JSONObject(arg0.result);
							// Only code 0 replaces the list; any other code logs the code and msg
							// and leaves the previous value in place.
							if (o.getInt("code") == 0) {
								JSONArray obejct = o.getJSONArray("object");
								List<String> cl = new ArrayList<String>();
								for (int i = 0; i < obejct.length(); ++i) {
									cl.add(obejct.getString(i));
									Rlog.d("----" + obejct.getString(i));
								}
								// The new list is assigned only after every element has been read,
								// so a JSONException part way through leaves the old list
								// untouched.
								customers = cl;
							} else {
								// exception
								Rlog.d("异常 " + o.getInt("code") + o.get("msg"));
							}
						} catch (JSONException e) {
							Rlog.d("JSON解析异常");
							e.printStackTrace();
						}
					}
				});
		return customers;
	}

	private static List<String> refreshPlaces() {
		// 获得发货地址列表
		HttpUtils h = new HttpUtils();
		RequestParams p = new RequestParams();
		p.addQueryStringParameter("user_id", UserAccount.getInstance()
				.getUserId());
		h.send(HttpRequest.HttpMethod.GET, "http://api.example/user/getAllSendingAddress", p,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Rlog.e("服务器异常，获取客户列表失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Rlog.d(getRequestUrl());
						Rlog.d(arg0.result);
						try {
							JSONObject o = new JSONObject(arg0.result);
							if (o.getInt("code") == 0) {
								JSONArray obejct = o.getJSONArray("object");
								List<String> cl = new ArrayList<String>();
								for (int i = 0; i < obejct.length(); ++i) {
									cl.add(obejct.getString(i));
									Rlog.d("----" + obejct.getString(i));
								}
								// Same rule as for customers: places changes only after the whole
								// array has been copied.
								places = cl;
							} else {
								// exception
								Rlog.d("异常 " + o.getInt("code") + o.get("msg"));

							}
						} catch (JSONException e) {
							Rlog.d("JSON解析异常");
							e.printStackTrace();
						}
					}
				});
		return places;
	}

}
