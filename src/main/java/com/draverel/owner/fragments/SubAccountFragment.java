/*
 * Shows a pull-to-refresh list of the current user's sub-accounts for one role, and lets the user
 * call, delete or add them. onCreate reads the role into state. onCreateView installs an empty
 * adapter, registers an edit-mode listener on the host SubAccountActivity, then calls getData,
 * whose success callback replaces the adapter with the server's list. The adapter appends one
 * extra row that opens AddSubAccountActivity, and that screen's result under request code SEND
 * triggers another getData. Edit-mode flags shared with the adapter decide whether delete buttons
 * and the add row are shown.
 */
package com.draverel.owner.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draverel.owner.R;
import com.draverel.owner.activities.AddSubAccountActivity;
import com.draverel.owner.activities.SubAccountActivity;
import com.draverel.owner.adapters.CommonAdapter;
import com.draverel.owner.adapters.ViewHolder;
import com.draverel.owner.application.KamoApplication;
import com.draverel.owner.beans.User;
import com.draverel.owner.utils.GsonBeanFactory;
import com.draverel.owner.utils.ToastUtils;
import com.draverel.owner.utils.UserAccount;
import com.draverel.owner.utils.log.Rlog;
import com.draverel.owner.views.CircleImageView;
import com.draverel.owner.views.DailControlCenterDialog;
import com.draverel.owner.views.RefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubAccountFragment extends BaseFragment implements
		RefreshListView.IXListViewListener {

	/**
	 * Role values used as the fragment's state; SEND also serves as the request code for the
	 * add-account screen.
	 */
	public static final int SEND = 1;
	public static final int ACCOUNTANT = 2;
	private int state;
	/**
	 * Holds the most recently inflated add row; getView returns it when the adapter's list is
	 * null.
	 */
	View item_view = null;
	/**
	 * Edit-mode flags, one per role, set from the host activity's buttons and read by the adapter
	 * to show delete buttons and hide the add row.
	 */
	private boolean senderEditorModel = false;
	private boolean accountantEditorModel = false;
	private RefreshListView refreshListView;
	private SubAccountAdapter<User> adapter;
	private CircleImageView user_item_avatar;
	private View view;

	/**
	 * Stores the role in the arguments under "state", which onCreate reads; a fragment built
	 * without this factory has no arguments there.
	 */
	public static Fragment newInstance(int state) {
		Fragment newFragment = new SubAccountFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("state", state);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = new Bundle();
		state = getArguments().getInt("state");
		Rlog.d("--------" + (state) + "-------");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.kamo_sub_account_fragment, container,
				false);
		refreshListView = (RefreshListView) view
				.findViewById(R.id.sub_account_list);
		refreshListView.setPullLoadEnable(false);
		refreshListView.setPullRefreshEnable(true);
		refreshListView.setXListViewListener(this);

		// Installs an empty adapter first so the list shows only the add row until the request
		// returns; getData later builds a new adapter.
		refrushListView(new ArrayList<User>());

		setInOclick();
		getData();

		return view;
	}

	private void setInOclick() {
		// The host must be SubAccountActivity, or the cast throws ClassCastException. Only the
		// listener for this fragment's role is registered, so each role's flag changes on its own.
		SubAccountActivity activity = (SubAccountActivity) getActivity();
		if (state == ACCOUNTANT) {
			activity.setAccountantrButtonListener(new SubAccountActivity.AccountantEditerListener() {

				@Override
				public void onAccountantEditer(boolean b) {
					// The adapter already exists here because onCreateView builds it before
					// calling setInOclick.
					accountantEditorModel = b;
					adapter.notifyDataSetChanged();
				}
			});
		} else {

			activity.setSenderButtonListener(new SubAccountActivity.SenderEditerListener() {

				@Override
				public void onSenderEditer(boolean b) {

					senderEditorModel = b;
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * 查询子帐号
	 */
	private void getData() {
		String URL = "http://api.example/user/getMySubAccount";
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", UserAccount.getInstance()
				.getUserId());
		// The role is sent as its decimal string, e.g. "2" for ACCOUNTANT.
		params.addBodyParameter("role", state+"");

		final HttpUtils httpUtils = new HttpUtils();
		// Clears the xUtils response cache so a refresh after an add or delete fetches fresh data.
		httpUtils.sHttpCache.clear();
		httpUtils.send(HttpRequest.HttpMethod.POST, URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String str) {
						// The pull spinner is stopped on both failure and success.
						StopRefresh();
						ToastUtils.showToast("服务器异常，刷新子账户列表失败，请稍后再试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> res) {
						StopRefresh();
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(res.result);
							Rlog.i(res.result);
							int code = jsonObject.getInt("code");
							// Code 0 means success; any other code shows the server's msg and
							// leaves the current list in place.
							if (code == 0) {
								List<User> lists = GsonBeanFactory.getBeanList(
										jsonObject.getString("object"),
										User.class);
								// Roles 1 and 2 get a toast saying they cannot add sub-accounts,
								// and the empty-list toast is shown only for other roles. In every
								// case the received list is still displayed.
								if (UserAccount.getInstance().getUserRole() == 1) {
									ToastUtils
											.showToast(KamoApplication
													.newInstance(),
													"您的账号是子帐号，无权进行子帐号添加");
								} else if (UserAccount.getInstance()
										.getUserRole() == 2) {
									ToastUtils
											.showToast(KamoApplication
													.newInstance(),
													"您的账号是子帐号，无权进行子帐号添加");

								} else if (lists.size() == 0) {
									ToastUtils
											.showToast(KamoApplication
													.newInstance(),
													"无子账号，请点击添加");
								}

								refrushListView(lists);
							} else {
								ToastUtils
										.showToast(jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.showToast("服务器异常，刷新子账户列表失败，请稍后再试");
						} catch (com.alibaba.fastjson.JSONException e) {
							e.printStackTrace();
							ToastUtils.showToast("服务器异常，刷新子账户列表失败，请稍后再试");
						}
					}
				});
	}

	/**
	 * 刷新子账号列表
	 * 
	 * @param list
	 */
	private void refrushListView(final List<User> list) {
		user_item_avatar = (CircleImageView) view
				.findViewById(R.id.user_item_avatar);
		// Builds a fresh adapter around the given list on each call, so the adapter's mDatas is
		// the same list object that later deletions remove from.
		adapter = new SubAccountAdapter<User>(getActivity(), list,
				R.layout.user_item) {

			@Override
			public void convert(ViewHolder helper, User item) {
				if (item != null) {
					helper.setText(R.id.user_item_name, item.getName());
					helper.setText(R.id.user_item_phone, item.getPhone());
					if (item.getHeadPic() != null) {
						helper.setImageByUrl(
								R.id.user_item_avatar,
								"http://images.example/" + item.getHeadPic());
					} else {
						helper.setImageResource(R.id.user_item_avatar,
								R.drawable.icon_avatar);
					}
					helper.setImageResource(R.id.user_item_connect,
							R.drawable.icon_phone);
					helper.setImageResource(R.id.user_item_delete,
							R.drawable.icon_delete);
					if (senderEditorModel) {
						helper.setViewVisibility(R.id.user_item_delete,
								View.GONE);
					} else {
						helper.setViewVisibility(R.id.user_item_delete,
								View.VISIBLE);
					}
				}
			}
		};
		refreshListView.setAdapter(adapter);
	}

	/**
	 * 刷新停止
	 */
	private void StopRefresh() {
		// Both stop calls are made because onLoadMore also calls getData, so either spinner may be
		// running.
		refreshListView.stopLoadMore();
		refreshListView.stopRefresh();
	}

	/**
	 * Adds one trailing row after the data rows: getCount is the list size plus one, and the
	 * position equal to mDatas.size() is the add row. E.g. with 3 users, positions 0–2 are users
	 * and 3 is the add row.
	 */
	public abstract class SubAccountAdapter<T> extends CommonAdapter<User> {
		Context mContext;
		List<User> mDatas;

		@Override
		public int getCount() {
			return super.getCount() + 1;
		}

		@Override
		public User getItem(int position) {
			// Returns null for the trailing add-row position instead of indexing past the list.
			if (mDatas == null || position == mDatas.size()) {
				return null;
			}
			return super.getItem(position);
		}

		/**
		 * Keeps its own references to the context and list because getView needs them for the add
		 * row and the per-row click handlers.
		 */
		public SubAccountAdapter(Context mContext, List<User> mDatas,
				int itemLayoutId) {
			super(mContext, mDatas, itemLayoutId);
			this.mContext = mContext;
			this.mDatas = mDatas;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (mDatas != null) {
				if (position == mDatas.size()) {
					LayoutInflater inflater = (LayoutInflater) mContext
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// The add row is inflated anew on every call rather than reusing convertView,
					// since convertView may be a user row with a different layout.
					item_view = inflater.inflate(R.layout.user_item_new,
							parent, false);
					// The add row is hidden while this role's edit mode is on.
					if (state != ACCOUNTANT) {
						if (senderEditorModel) {
							item_view.setVisibility(View.GONE);
						} else {
							item_view.setVisibility(View.VISIBLE);
						}
					} else {
						if (accountantEditorModel) {
							item_view.setVisibility(View.GONE);
						} else {
							item_view.setVisibility(View.VISIBLE);
						}
					}
					item_view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							
							// Roles 1 and 2 only get a toast. Other roles open
							// AddSubAccountActivity with the role, and its result comes back to
							// onActivityResult under request code SEND.
							if (UserAccount.getInstance()
									.getUserRole() == 1) {
								ToastUtils
										.showToast("您的账号是子账号，无权进行子账号编辑");
							} else if (UserAccount.getInstance()
									.getUserRole() == 2) {
								ToastUtils
										.showToast("您的账号是子账号，无权进行子账号编辑");
							} else {
								ToastUtils.showToast("新建账号");
								Intent intent = new Intent();
								intent.putExtra("state", state);
								intent.setClass(getActivity(),
										AddSubAccountActivity.class);
								startActivityForResult(intent, SEND);
							}
						}
					});
					convertView = item_view;
				} else {
					// User rows are filled by the base adapter. Their click handlers are then
					// rebound on every call, because a recycled view would otherwise keep handlers
					// bound to an older position.
					convertView = super.getView(position, convertView, parent);
					convertView.findViewById(R.id.user_item_connect)
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Opens a dial dialog with this row's name and phone, read
									// from mDatas at click time.
									new DailControlCenterDialog(getActivity(),
											mDatas.get(position).getName(),
											mDatas.get(position).getPhone(),
											"取消", "拨打").setDailDialog();
								}
							});
					// Captured as final so the click handlers below can scroll this row.
					final View item_view = convertView;
					final TextView confirm = (TextView) convertView
							.findViewById(R.id.user_item_delete_confirm);
					// In edit mode the delete button is shown. Otherwise the row scrolls back to
					// 0, closing any half-open confirm left on a recycled view.
					if (state != ACCOUNTANT) {
						if (senderEditorModel) {
							(convertView.findViewById(R.id.user_item_delete))
									.setVisibility(View.VISIBLE);
							Rlog.d(convertView.getScrollX() + "|||11");
						} else {
							Rlog.d(convertView.getScrollX() + "|||22");
							convertView.scrollTo(0, 0);
							(convertView.findViewById(R.id.user_item_delete))
									.setVisibility(View.GONE);
						}
					} else {
						if (accountantEditorModel) {
							(convertView.findViewById(R.id.user_item_delete))
									.setVisibility(View.VISIBLE);
						} else {
							convertView.scrollTo(0, 0);
							(convertView.findViewById(R.id.user_item_delete))
									.setVisibility(View.GONE);
						}
					}

					convertView.findViewById(R.id.user_item_delete)
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Toggles the confirm button. From scroll 0 it scrolls right
									// by the confirm width to reveal it; otherwise it scrolls back
									// by the same width. E.g. a 120-pixel confirm goes 0 → 120 →
									// 0.
									if (item_view.getScrollX() == 0) {
										item_view.scrollBy(confirm.getWidth(),
												0);

									} else {
										item_view.scrollBy(-confirm.getWidth(),
												0);
									}
								}
							});
					confirm.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Uses the position captured when the row was bound; the phone number
							// identifies the account to delete.
							final User user = mDatas.get(position);
							String URL = "http://api.example/user/delMySubAccount";
							HttpUtils httpUtils = new HttpUtils();

							httpUtils.sHttpCache.clear();
							RequestParams params = new RequestParams();
							params.addBodyParameter("user_id", UserAccount
									.getInstance().getUserId());
							params.addBodyParameter("phone", user.getPhone());
							httpUtils.send(HttpRequest.HttpMethod.POST, URL,
									params, new RequestCallBack<String>() {
										@Override
										public void onFailure(
												HttpException arg0, String str) {
											ToastUtils.showToast("服务器错误，删除子账号失败");
										}

										@Override
										public void onSuccess(
												ResponseInfo<String> arg0) {
											try {
												JSONObject jsonObject = new JSONObject(
														arg0.result);
												int code = jsonObject
														.getInt("code");
												// On success the user is removed from the shared
												// list. notifyDataSetChanged then runs after both
												// outcomes to redraw the list.
												if (code == 0) {
													ToastUtils
															.showToast("删除子账号成功");
													mDatas.remove(position);

												} else {
													ToastUtils
															.showToast("删除子账号失败\n"
																	+ jsonObject
																			.getString("msg"));

												}
												notifyDataSetChanged();
											} catch (JSONException e) {
												e.printStackTrace();
												ToastUtils.showToast("服务器错误，删除子账号失败");
												// A parse failure refetches the whole list so the
												// view matches the server.
												getData();
											}
										}
									});
						}
					});
				}
			} else {
				// With no list, the last inflated add row is returned.
				convertView = item_view;
			}
			return convertView;
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh and load-more both refetch the full list; there is no paging.
		getData();
	}

	@Override
	public void onLoadMore() {
		getData();
	}

	private void deleteSubAccount(String phone) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful add, meaning RESULT_OK with request code SEND, reloads the list.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case SEND:
				getData();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
