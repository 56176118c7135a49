/*
 * Shows a paged, pull-to-refresh list of the user's sending or receiving addresses and lets the
 * user add, edit or delete them. newInstance stores the address kind as an argument, onCreate
 * reads it into state, and onCreateView builds the list and asks the server for page 1. onRefresh
 * and onLoadMore fetch later pages through getData, whose callback replaces or extends the shared
 * list and ends the list's loading indicators via stopLoadData. Add and edit open
 * AddressEditerActivity for a result, and onActivityResult merges the returned address into the
 * same list object the adapter reads.
 */
package com.draverel.owner.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;

import com.alibaba.fastjson.JSON;
import com.draverel.owner.R;
import com.draverel.owner.activities.AddressActivity;
import com.draverel.owner.activities.AddressEditerActivity;
import com.draverel.owner.adapters.CommonAdapter;
import com.draverel.owner.adapters.ViewHolder;
import com.draverel.owner.beans.Address;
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

public class AddressFragment extends BaseFragment implements View.OnClickListener,
		RefreshListView.IXListViewListener {

	private View view;
	private RefreshListView lv;
	// 增加地址按钮
	private Button bt_start_address_fragment_address_create_address;
	/**
	 * Rebuilt by refrushListView whenever list is replaced by a new object, because the adapter
	 * keeps the list reference it was built with.
	 */
	ListAdapter adapter;
	List<Address> list;
	Intent intent;

	private int edit_requestCode = 1;
	private int add_requestCode = 2;
	/**
	 * Next page number to request; every request post-increments it, and an empty reply rolls it
	 * back to the page that came back empty.
	 */
	private int page;
	private String TAG = "StartAddressFragment";
	/**
	 * Address kind, SEND or RECEIVE, taken from the arguments in onCreate; it picks the endpoint
	 * and is passed on to AddressEditerActivity.
	 */
	private int state = 0;

	public static final int SEND = 1;
	public static final int RECEIVE = 2;
	/**
	 * 1 加载更多数据 2 刷新 默认为2
	 */
	private int onLoadMore = 1;
	private int onRefresh = 2;

	/**
	 * Stores the address kind under "state" in the arguments Bundle, which the framework keeps
	 * when it re-creates the fragment, so onCreate can read it back.
	 */
	public static Fragment newInstance(int state) {
		Fragment newFragment = new AddressFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("state", state);
		newFragment.setArguments(bundle);

		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.kamo_start_address_fragment,
				container, false);
		lv = (RefreshListView) view
				.findViewById(R.id.lv_start_address_fragment_address_list);
		lv.setPullLoadEnable(true);
		lv.setPullRefreshEnable(true);
		lv.setXListViewListener(this);
		bt_start_address_fragment_address_create_address = (Button) view
				.findViewById(R.id.bt_start_address_fragment_address_create_address);

		list = new ArrayList<Address>();

		// Binds an adapter to the still-empty list before the request, so a later page's
		// notifyDataSetChanged always has an adapter to cast and call.
		refrushListView();

		// Starts at page 1 and leaves page at 2 for the first load-more.
		page = 1;
		getData(state, page++, onRefresh);

		bt_start_address_fragment_address_create_address.setOnClickListener(this);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = new Bundle();
		// Must run before onCreateView, which reads state for the first request; without arguments
		// getArguments() returns null and this line throws.
		state = getArguments().getInt("state");
	}

	/**
	 * 
	 * @param state
	 *            发货地址 还是收货地址
	 * @param mPage
	 * @param index
	 */
	private void getData(int state, final int mPage, int index) {
		String URL = null;
		// Only SEND and RECEIVE choose an endpoint.
		if (state == SEND) {
			URL = "http://api.example/address/sendingAddressGet";
		} else if (state == RECEIVE) {
			URL = "http://api.example/address/receivingAddressGet";
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", UserAccount.getInstance()
				.getUserId());
		params.addBodyParameter("page", mPage + "");
		Rlog.d("user_id = " + UserAccount.getInstance().getUserId());
		Rlog.d("page = " + page);

		HttpUtils httpUtils = new HttpUtils();
		HttpUtils.sHttpCache.clear();
		httpUtils.send(HttpRequest.HttpMethod.POST, URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtils.showToast("刷新地址列表失败，请重试");
						stopLoadData();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Loading indicators stop before parsing, so they end even when the body
						// fails to parse or reports an error.
						stopLoadData();
						try {
							Rlog.d(responseInfo.result);
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							if (jsonObject.getInt("code") == 0) {
								List<Address> lists = JSON.parseArray(
										jsonObject.getString("object"),
										Address.class);
								Rlog.d(lists.size() + "");
								// Page 1 replaces the whole list and rebinds a fresh adapter;
								// later pages append to the existing list and only notify the
								// adapter.
								if (mPage == 1) {
									if (lists.size() == 0) {
										// Example: after a refresh page is 2; if page 1 comes back
										// empty, page is reset to 1, so the next load-more asks
										// for page 1 again.
										page = mPage;
										ToastUtils.showToast("无地址信息，请点击添加");
										list = new ArrayList<Address>();
										refrushListView();
									} else {
										list = lists;
										refrushListView();
									}
								} else {
									if (lists.size() == 0) {
										// Example: load-more sends page 3 and leaves page at 4; an
										// empty reply sets page back to 3, so the next pull
										// retries page 3 rather than skipping past it.
										page = mPage;
										ToastUtils.showToast("没有更多数据了");
									} else {
										list.addAll(lists);
										((BaseAdapter) adapter)
												.notifyDataSetChanged();
									}
								}
							} else {
								// Any non-zero code shows the server's msg text and leaves the
								// list as it was.
								ToastUtils.showToast("操作失败，请稍后再试 \n"
										+ jsonObject.getString("msg"));
							}

						} catch (JSONException e) {
							// A malformed body is only printed; the user sees no message and the
							// list stays as it was.
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.bt_start_address_fragment_address_create_address) {
			intent = new Intent();
			intent.setClass(getActivity(), AddressEditerActivity.class);
			// Passes the address kind to the editor; its reply arrives in onActivityResult under
			// add_requestCode.
			intent.putExtra("state", state);
			startActivityForResult(intent, add_requestCode);
		}

	}

	/**
	 * 删除地址的dialog，并处理回调事件
	 * 
	 * @param list
	 * @param address
	 */
	private void setDeleteDialog(final List<Address> list,
			final Address address) {
		// The dialog's buttons live in this custom layout, and their listeners are attached in
		// onShow once the dialog is displayed.
		final View deleteDialog = LayoutInflater.from(getActivity()).inflate(
				R.layout.adress_delete_alertdialog, null);
		Dialog alertDialog = new AlertDialog.Builder(getActivity())
				.setView(deleteDialog).create();
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(final DialogInterface dialog) {
				// 得到两个按钮
				Button btDeleteSure = (Button) deleteDialog
						.findViewById(R.id.address_delete_order_alertdialog_layout_bt_sure);
				Button btDeleteCancle = (Button) deleteDialog
						.findViewById(R.id.address_delete_order_alertdialog_layout_bt_cancle);
				btDeleteSure.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				// This button's handler closes the dialog, shows a progress dialog and posts the
				// address id for deletion; the other button only closes the dialog.
				btDeleteCancle.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

						HttpUtils httpUtils = new HttpUtils();
						RequestParams params = new RequestParams();

						ShowProgressDialog("正在删除，请稍后");

						Rlog.d("user_id", UserAccount.getInstance().getUserId());
						Rlog.d("address_id", address.getId() + "");

						params.addBodyParameter("user_id", UserAccount
								.getInstance().getUserId());
						params.addBodyParameter("address_id", address.getId()
								+ "");

						HttpUtils.sHttpCache.clear();
						httpUtils.send(HttpRequest.HttpMethod.POST,
								"http://api.example/address/addressDelete", params,
								new RequestCallBack<String>() {

									@Override
									public void onFailure(HttpException error,
											String msg) {
										dismissProgressDialog();
										ToastUtils.showToast("删除地址失败\n"
												+ msg);
										stopLoadData();
									}

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										dismissProgressDialog();
										stopLoadData();
										JSONObject jsonObject;
										try {
											jsonObject = new JSONObject(
													responseInfo.result);
											if (jsonObject.getInt("code") == 0) {
												// Removes the address from the list passed in, which
												// is the fragment's list the adapter reads, so the
												// row disappears after the notify; List.remove
												// matches with Address.equals.
												list.remove(address);
												((BaseAdapter) adapter)
														.notifyDataSetChanged();
												ToastUtils.showToast("删除地址成功");
											} else {
												ToastUtils.showToast("删除地址失败\n"
														+ jsonObject
																.getString("msg"));
											}

										} catch (JSONException e) {
											ToastUtils.showToast("删除地址失败");
											Rlog.e(e.toString());
										}
									}
								});
					}
				});
			}
		});

		alertDialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled editors are ignored; on RESULT_OK, data is expected to carry an "address"
		// extra.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == edit_requestCode) {

				Address address_new = (Address) data
						.getSerializableExtra("address");

				// Copies the list, swapping in the returned address where ids match, then refills
				// the same list object so the adapter's reference stays valid; if no id matches,
				// the contents are unchanged.
				List<Address> newList = new ArrayList<Address>();
				for (Address address : list) {
					if (address.getId().equals(address_new.getId())) {
						newList.add(address_new);
					} else {
						newList.add(address);
					}
				}
				list.clear();
				list.addAll(newList);
				((BaseAdapter) adapter).notifyDataSetChanged();
			} else if (requestCode == add_requestCode) {

				Address address_new = (Address) data
						.getSerializableExtra("address");
				// A new address is appended at the end, whatever its order on the server.
				list.add(address_new);
				((BaseAdapter) adapter).notifyDataSetChanged();

			}
		}
	}

	/**
	 * convert fills each row's name, phone and full address, and shows the default-address check
	 * box only for the default address; INVISIBLE keeps the box's space in the row layout.
	 */
	private void refrushListView() {
		adapter = new AddressAdapter<Address>(getActivity(), list,
				R.layout.address_item) {

			@Override
			public void convert(ViewHolder helper,
					Object item) {

				Address address = (Address) item;
				helper.setText(R.id.tv_address_item_name, address.getName());
				helper.setText(R.id.tv_address_item_phone, address.getPhone());
				helper.setText(R.id.tv_address_item_detail,
						address.getCompleteAddress());
				if (address.getDefaultAddress()) {
					helper.setViewVisibility(R.id.cb_address_item_default, View.VISIBLE);
				}
				else {
					helper.setViewVisibility(R.id.cb_address_item_default, View.INVISIBLE);
				}

			}
		};
		lv.setAdapter(adapter);

	}

	/**
	 * Inner, so its click handlers can reach the fragment's list, state, intent and request codes,
	 * and can call startActivityForResult on the fragment.
	 */
	public abstract class AddressAdapter<T> extends CommonAdapter {

		Address address;
		Context mContext;
		List<Address> mDatas;

		public AddressAdapter(Context context, List<Address> mDatas,
				int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
			mContext = context;
			this.mDatas = mDatas;
			if (mDatas != null)
				Rlog.d("list.size = " + mDatas.size());
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Rlog.d("position = " + position);
			// Listeners are set again on every call because rows are recycled; each handler
			// captures this call's position and looks up the item when clicked.
			View view = super.getView(position, convertView, parent);
			// 为删除按钮绑定事件
			view.findViewById(R.id.bt_address_item_delete).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Roles 1 and 2 are refused with a toast; any other role proceeds to
							// the delete dialog, and the edit button below applies the same check.
							if (UserAccount.getInstance().getUserRole() == 1) {
								ToastUtils.showToast("您的账号是子账号，无权进行子账号编辑");
							} else if (UserAccount.getInstance().getUserRole() == 2) {
								ToastUtils.showToast("您的账号是子账号，无权进行子账号编辑");
							} else {
								address = (Address) getItem(position);
								setDeleteDialog(AddressFragment.this.list, address);
							}
						}
					});
			// 为编辑按钮绑定事件
			view.findViewById(R.id.bt_address_item_edit).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if (UserAccount.getInstance().getUserRole() == 1) {
								ToastUtils.showToast("您的账号是子账号，无权进行子账号编辑");
							} else if (UserAccount.getInstance().getUserRole() == 2) {
								ToastUtils.showToast("您的账号是子账号，无权进行子账号编辑");
							} else {
								address = (Address) getItem(position);
								intent = new Intent();
								intent.setClass(mContext,
										AddressEditerActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("address", address);
								bundle.putInt("state", state);
								intent.putExtras(bundle);
								// Started from the fragment, so the result reaches
								// onActivityResult with edit_requestCode and replaces the row by
								// id.
								startActivityForResult(intent, edit_requestCode);
							}
						}
					});
			// 为item设置点击事件
			if ( !(getActivity() instanceof AddressActivity )){
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Rlog.d("view is clicked");
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						address = (Address) getItem(position);
						bundle.putSerializable("address", address);
						intent.putExtras(bundle);
						getActivity().setResult(Activity.RESULT_OK, intent);
						getActivity().finish();

					}
				});
			}
			return view;
		}
	}

	@Override
	public void onLoadMore() {
		Rlog.d("onLoadMore");
		// Requests the current page and advances page by one; an empty reply rolls it back in
		// getData.
		getData(state, page++, onLoadMore);
	}

	@Override
	public void onRefresh() {
		Rlog.d("onRefresh");
		// Resets paging so page 1 is fetched, and that page replaces the list.
		page = 1;
		getData(state, page++, onRefresh);

	}

	private void stopLoadData() {
		// Both indicators are stopped because the same callback ends a refresh and a load-more
		// alike.
		lv.stopRefresh();
		lv.stopLoadMore();
		// 获取系统时间
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
		Date date = new Date();
		String time = format.format(date);
		lv.setRefreshTime(time);

	}

}
