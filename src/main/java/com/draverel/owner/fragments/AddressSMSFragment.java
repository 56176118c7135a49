/*
 * Shows the user's receiving addresses in a pull-to-refresh list, fetched page by page over HTTP,
 * and lets the user tick rows whose phone numbers are collected for a mass SMS. Every change to
 * the selection rewrites phoneList into shared preferences through savePhone, so the host activity
 * reads the current numbers from there. The page field holds the next page to request:
 * onCreateView and onRefresh reset it to 1 and fetch, and onLoadMore fetches and advances it.
 * Select-all and clear-all buttons on the host MassSMSActivity call back through listeners
 * registered in setInOclick.
 */
package com.draverel.owner.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.draverel.owner.R;
import com.draverel.owner.activities.MassSMSActivity;
import com.draverel.owner.adapters.SMSAdapter;
import com.draverel.owner.beans.Address;
import com.draverel.owner.utils.SPUtils;
import com.draverel.owner.utils.ToastUtils;
import com.draverel.owner.utils.UserAccount;
import com.draverel.owner.utils.log.Rlog;
import com.draverel.owner.views.RefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressSMSFragment extends BaseFragment implements
		com.draverel.owner.views.RefreshListView.IXListViewListener {

	private String TAG = "sendSMSFragment";

	private int onLoadMore = 1;
	private int onRefresh = 2;
	/**
	 * Runs one ahead of the page last asked for, because every request passes page++.
	 */
	private int page;

	private View view;

	private RefreshListView lv;

	private com.draverel.owner.adapters.SMSAdapter adapter;

	private List<String> phoneList = new ArrayList<String>();

	private List<Address> list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.sms_send_fragment, container, false);
		lv = (RefreshListView) view.findViewById(R.id.lv_start_sms_fragment_list);
		
		// Clears numbers stored by an earlier view so the saved selection matches the fresh,
		// unticked list.
		phoneList.removeAll(phoneList);
		savePhone(phoneList);
		
		lv.setPullLoadEnable(true);
		lv.setPullRefreshEnable(true);

		lv.setXListViewListener(this);

		// An empty list gives the view an adapter and item listener before the first response
		// arrives.
		list = new ArrayList<Address>();
		refrushListView();
		
		page = 1;
		// Requests page 1 and leaves page at 2, so the first pull-up asks for page 2.
		getData(page++, onRefresh);
		
		setInOclick();

		return view;
	}

	private void setInOclick(){
		// The cast needs the host to be MassSMSActivity. Both listeners empty phoneList first, so
		// repeated presses never store a number twice.
		MassSMSActivity activity = (MassSMSActivity) getActivity();
		activity.setSenderButtonListener(new MassSMSActivity.SendListener() {
			@Override
			public void onSenderEditer(boolean isSenderEdit) {
				phoneList.removeAll(phoneList);
				savePhone(phoneList);
				if (list.size() != 0) {
					Rlog.d("list.size=====", list.size());
					for (int i = 0; i < list.size(); i++) {
						// Selection is keyed by row index in the adapter's static map, so marking
						// indices 0 to size-1 covers every loaded address, including pages
						// appended by load-more.
						SMSAdapter.getIsSelected().put(i, true);
						phoneList.add(list.get(i).getPhone().toString());
						savePhone(phoneList);
					}
					Rlog.d("list.size=====111111111111");
				}
				adapter.notifyDataSetChanged();
			}
		});
		activity.setfalseButtonListener(new MassSMSActivity.falseListener() {
			@Override
			public void onfalseEditer(boolean falseEdit) {
				phoneList.removeAll(phoneList);
				savePhone(phoneList);
				if (list.size() != 0) {
					Rlog.d("list.size=====", list.size());
					for (int i = 0; i < list.size(); i++) {
						SMSAdapter.getIsSelected().put(i, false);
						phoneList.remove(list.get(i).getPhone().toString());
						savePhone(phoneList);
					}
					Rlog.d("list.size=====000000000000");
				}
				adapter.notifyDataSetChanged();
			}
		});
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void getData(int mPage, final int index) {
		// The local copy keeps the page this request asked for, so the callback compares against
		// it even after the field has moved on.
		final int page = mPage;

		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", UserAccount.getInstance()
				.getUserId());
		params.addBodyParameter("page", page + "");
		Rlog.d("user_id = " + UserAccount.getInstance().getUserId());
		Rlog.d("page = " + this.page);

		HttpUtils httpUtils = new HttpUtils();
		// Empties the shared response cache first so a repeated request for the same page is not
		// answered from cache.
		httpUtils.sHttpCache.clear();

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/address/receivingAddressGet", params,
				new RequestCallBack<String>() {

					private JSONObject jsonObject;

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtils.showToast("刷新地址列表失败，请重试");
						stopLoadData();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Stops both indicators before parsing, so the spinner ends even when the
						// reply holds an error code or bad JSON.
						stopLoadData();
						try {
							jsonObject = new JSONObject(responseInfo.result);
							// Code 0 means success; any other code shows the server's msg text.
							if (jsonObject.getInt("code") == 0) {
								List<Address> lists = JSON.parseArray(jsonObject.getString("object"), Address.class);
								Rlog.d(lists.size()+"");
								// Page 1 replaces the list and builds a new adapter, which also
								// clears the selection; later pages append and keep existing
								// ticks.
								if (page == 1) {
									if (lists.size() == 0) {
										// Setting the field back to the empty page makes the next
										// pull-up ask for that page again; for example, an empty
										// page 3 leaves page at 3 instead of 4.
										AddressSMSFragment.this.page = page;
										ToastUtils.showToast("当前无收货人的联系信息");
										list = new ArrayList<Address>();
										refrushListView();
									} else {
										list = lists;
										refrushListView();
									}
								} else {
									if (lists.size() == 0) {
										AddressSMSFragment.this.page = page;
										ToastUtils.showToast("没有更多数据了");
									} else {
										list.addAll(lists);
										adapter.notifyDataSetChanged();
									}
								}
							} else {
								ToastUtils.showToast("操作失败，请稍后再试 \n" + jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							ToastUtils.showToast("刷新地址列表失败，请重试");
							e.printStackTrace();
						}

					}
				});
	}

	
	/**
	 * Builds a new adapter over the current list and re-attaches the click handler, which reads
	 * the list field at click time.
	 */
	public void refrushListView() {
		Rlog.d("list/cs===========----------", list.toString());
		// 新的适配器清空了勾选，已选号码一并清空
		phoneList.removeAll(phoneList);
		savePhone(phoneList);
		if (list != null) {
			adapter = new SMSAdapter(getActivity(),list);
			lv.setAdapter(adapter);
		
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// Click positions are one more than list indices, so position-1 indexes both
					// the list and the selection map; tapping the first address gives position 1
					// and index 0.
					Rlog.e(TAG+ "=================position",position-1);
					SMSAdapter.ViewHolder vh = (SMSAdapter.ViewHolder) view.getTag();
					vh.cb.toggle();// 反转CheckBox的选择状态
					SMSAdapter.getIsSelected().put(position-1, vh.cb.isChecked());
					if (SMSAdapter.getIsSelected().get(position-1)) {
						phoneList.add(list.get(position-1).getPhone().toString());
						savePhone(phoneList);
					} else {
						phoneList.remove(list.get(position-1).getPhone().toString());
						savePhone(phoneList);
					}
				}
			});	
		} else {
			ToastUtils.showToast("当前没有数据，请稍后再试！");
		}
	}

	// save selected phone Number to sharedpreferences ========== start
	public void savePhone(List<String> phones) {
		// Joins numbers with a trailing comma, so ["111","222"] is stored as "111,222,"; a null or
		// empty list stores an empty string under the MassSMSsend key.
		String send = "";
		Rlog.d("str ======", phones);
		if (phones != null && phones.size() != 0) {
			for (int i = 0; i < phones.size(); i++) {
				send = send + phones.get(i) + ",";
			}
		}else{
			send="";
		}
		SPUtils.put(getActivity(), "MassSMSsend", send);
	}
	// ============save selected phone Number ======== end

	
	private void stopLoadData() {
		// Stops both the refresh and load-more indicators because one callback serves both
		// directions, then shows the local time as HH:mm:ss.
		lv.stopRefresh();
		lv.stopLoadMore();
		String time = new SimpleDateFormat("HH:mm:ss", Locale.CHINA)
				.format(new Date());
		lv.setRefreshTime(time);
	}
	
	// 下拉：加载最新的数据
	@Override
	public void onRefresh() {
		Rlog.d("onRefresh");
		// Restarts from the first page; after the call page is 2.
		page = 1;
		getData(page++, onRefresh);
	}
	// 上拉：加载下一页
	@Override
	public void onLoadMore() {
		Rlog.d("onLoadMore");
		// Sends the current page and advances it, so page 2 is requested and page becomes 3.
		getData(page++, onLoadMore);
	}

}
