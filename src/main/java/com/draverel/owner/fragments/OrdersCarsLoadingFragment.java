/*
 * Shows the vehicles attached to one goods order as a pull-to-refresh, paged list, and lets the
 * owner call a driver, open a vehicle's order detail, rate it and confirm a loaded tonnage. The
 * goods order comes from the host activity's intent and the list state code comes from the
 * fragment arguments; both go into every POST to the vehicle list service. getData fetches one
 * page, then either rebuilds the adapter through refreshListView or appends to list for load-more,
 * and the field page tracks the next page number to request. Detail and rating screens return
 * through onActivityResult, which replaces the row in place so it shows as already rated.
 * setLoadingClick and setLoading form a two-step dialog flow that posts the tonnage and then
 * reloads page one.
 */
package com.draverel.owner.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draverel.owner.R;
import com.draverel.owner.activities.AppraiseActivity;
import com.draverel.owner.activities.VoOrderDetailActivity;
import com.draverel.owner.adapters.CommonAdapter;
import com.draverel.owner.adapters.ViewHolder;
import com.draverel.owner.application.KamoApplication;
import com.draverel.owner.beans.Address;
import com.draverel.owner.beans.OrderUserVo;
import com.draverel.owner.beans.OrderVo;
import com.draverel.owner.utils.GsonBeanFactory;
import com.draverel.owner.utils.MaxLengthWatcher;
import com.draverel.owner.utils.MyTextUtil;
import com.draverel.owner.utils.ToastUtils;
import com.draverel.owner.utils.UserAccount;
import com.draverel.owner.utils.log.Rlog;
import com.draverel.owner.views.DailControlCenterDialog;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the refresh list's listener so that pull-down calls onRefresh and pull-up calls
 * onLoadMore; both lead into getData with one of the two action codes declared below.
 */
public class OrdersCarsLoadingFragment extends BaseFragment implements
		RefreshListView.IXListViewListener {
	/**
	 * Request code shared by the detail and rating screens, so onActivityResult treats a result
	 * from either screen the same way.
	 */
	public static final int REQUEST_CARSLOADINGFRAGMENT = 0;
	private static final String TAG = "OrdersCarsApplingFragment";
	/**
	 * List state code from the arguments. It is sent to the server and also switches the row
	 * display: 5 shows the sign time and the rating control, and 3 hides the loaded-tonnage line
	 * and the rating control.
	 */
	private int state;
	RefreshListView lv;
	/**
	 * Number of the next page to request. getData is called with page++, so the value sent is the
	 * old one: after a refresh sends 1 the field holds 2, and the next load-more asks for page 2.
	 */
	private int page = 1;
	private LoadingAdater<OrderUserVo> mAdapter;
	List<OrderUserVo> orders;
	/**
	 * Rows currently on screen. After a refresh it is replaced by the very list the new adapter
	 * was built with, so load-more appends and onActivityResult replacements reach the adapter's
	 * mDatas.
	 */
	List<OrderUserVo> list = new ArrayList<OrderUserVo>();
	/**
	 * Goods order from the host activity; its goods id filters the vehicle list, so the host
	 * intent must carry an OrderVo under "order".
	 */
	private OrderVo orderVo;
	Button btDailCancel;
	Button btDailSure;
	TextView dial_alertdialog_content_tv;
	TextView dial_alertdialog_number_textview;
	LinearLayout dial_alertdialog_number_linearlayout;
	EditText etloading;
	private float load;
	/**
	 * Action codes passed to getData to choose between appending a page and replacing the whole
	 * list.
	 */
	private final static int onLoadMore = 0;
	private final static int onRefresh = 1;
  private   TextView appraise;
  private RelativeLayout layout;
	/**
	 * Stores the state code in the arguments bundle so it survives fragment recreation and is read
	 * back in onCreate.
	 */
	public static Fragment newInstance(int state) {
		OrdersCarsLoadingFragment newFragment = new OrdersCarsLoadingFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("state", state);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		state = getArguments().getInt("state");
		orderVo = (OrderVo) getActivity().getIntent().getSerializableExtra(
				"order");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Rlog.d(TAG, "OrdersVoMainFragment-----onCreateView");
		View view = inflater.inflate(R.layout.kamo_orders_cars_fragment,
				container, false);

		lv = (RefreshListView) view.findViewById(R.id.rlv_list);
		lv.setPullLoadEnable(true);
		lv.setPullRefreshEnable(true);
		lv.setXListViewListener(this);

		// Resetting to 1 whenever the view is created means that returning to the fragment reloads
		// from the first page rather than continuing the old paging.
		page = 1;
		
		getData(page++, onRefresh);
		
		
		
		return view;

	}

	/**
	 * Builds a new adapter around the given list each time instead of updating the old one, and is
	 * only called after a refresh. The getActivity check skips this when the response arrives
	 * after the fragment has been detached, because the adapter needs a context.
	 */
	private void refreshListView(List<OrderUserVo> list) {
		if (getActivity() != null) {
			mAdapter = new LoadingAdater<OrderUserVo>(getActivity(), list,
					R.layout.orders_cars_loading_new) {

				@Override
				public void convert(ViewHolder helper, OrderUserVo item) {
					if (item.getOrder() != null) {
						// Delivered lists (state 5) show the sign time; all other states show the
						// pick-up time.
						if (state == 5) {
							helper.setText(R.id.tv_orders_cars_loading_car_date,
									"送达时间："
											+ item.getOrder()
													.getSignTimeString());
						} else {
							helper.setText(R.id.tv_orders_cars_loading_car_date,
									"接单时间："
											+ item.getOrder()
													.getPickTimeString(false));
						}
						helper.setText(R.id.order_car_loading_id,
								"订单编号：D" + item.getOrder().getOrderNo());
					}
					if (item.getUser() != null) {
						helper.setText(R.id.order_car_loading_name, item
								.getUser().getName());
					}
					if (item.getVehicle() == null) {
						helper.setText(R.id.order_car_loading_number, "车牌号未设置");
					} else {
						helper.setText(R.id.order_car_loading_number, item
								.getVehicle().getNumber());
					}

					// The tonnage row is hidden for state 3. Otherwise it is shown only when order
					// data exists, with the loading number coloured through inline HTML; for
					// example, 12.5 renders as 载货量12.5吨 with only the number highlighted.
					if (state == 3) {
						helper.setViewVisibility(
								R.id.ll_tv_orders_cars_loading_car_loaded,
								View.GONE);
					} else if (item.getOrder() != null) {
						helper.setViewVisibility(
								R.id.ll_tv_orders_cars_loading_car_loaded,
								View.VISIBLE);
						helper.setText(R.id.tv_orders_cars_loading_car_loaded,
								Html.fromHtml("载货量"+"<font color='#ff6032'>"
										+ item.getOrder().getLoadingNumber() + "</font>"
										+"吨"));
					}

				}

			};
			lv.setAdapter(mAdapter);
		}
		}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLoadMore() {
		// Sends the current page and advances the counter. On failure or on an empty page the
		// callback puts the counter back, so the same page is asked for again.
		getData(page++, onLoadMore);
	}

	@Override
	public void onRefresh() {
		// Refresh always starts from page 1 and leaves the counter at 2.
		page = 1;
		getData(page++, onRefresh);
	}

	/**
	 * Posts state, page and goods id to the vehicle list service. The callback first stops both
	 * loading indicators. On code 0 it parses the "object" array into OrderUserVo rows: load-more
	 * appends them and notifies the adapter, while refresh rebuilds the adapter. Any other code
	 * shows the server's msg, and malformed JSON shows a generic error.
	 */
	private void getData(int mpage, final int action) {
		HttpUtils httpUtils = new HttpUtils();
		// The shared response cache is cleared before every request.
		httpUtils.sHttpCache.clear();
		RequestParams params = new RequestParams();
		Rlog.e("mpage = " + mpage);
		// 添加请求参数
		params.addQueryStringParameter("state", state + "");
		params.addQueryStringParameter("page", mpage + "");
		params.addQueryStringParameter("goods_id", orderVo.getGoodsId() + "");

		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://api.example/order/orderVehiclesGet", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						Rlog.d(getRequestUrl());
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						stopLoadData();
						if (action == onLoadMore) {
							// A failed load-more rolls page back to the number just requested. For
							// example, asking for page 3 left page at 4; it returns to 3, so the
							// next pull-up retries page 3.
							page = mpage;
						}
						ToastUtils.showToast(KamoApplication.newInstance(),
								"服务器异常，刷新列表，请稍后再试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						stopLoadData();
						Rlog.d(responseInfo.result);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result);

							if (jsonObject.getInt("code") == 0) {
								JSONArray jsonArray = jsonObject
										.getJSONArray("object");
								List<OrderUserVo> new_list = GsonBeanFactory
										.getBeanList(jsonArray.toString(),
												OrderUserVo.class);
								// 司机名称、车号
								for (OrderUserVo v : new_list) {
									if (v.getUser() == null) {
										continue;
									}
									if (v.getVehicle() != null) {
										Rlog.e(v.getUser().getName() + "|||"
												+ v.getVehicle().getNumber());
									} else {
										Rlog.e(v.getUser().getName()
												+ "|||" + "车牌号未设置");
									}
								}

								if (action == onLoadMore) {
									// An empty page means there is no more data; page is rolled
									// back, so a later pull-up asks for the same page again.
									if (new_list.size() == 0) {
										ToastUtils.showToast("没有更多数据了");
										page = mpage;

									} else {
										list.addAll(new_list);
										mAdapter.notifyDataSetChanged();
									}

								} else {// 刷新
									// The new adapter is built before list is reassigned. Both end
									// up holding new_list, so later appends through list show up
									// in the adapter.
									refreshListView(new_list);
									list = new_list;
								}
							} else {
								ToastUtils.showToast(
										KamoApplication.newInstance(), "获取订单失败"
												+ jsonObject.getString("msg"));
							}

						} catch (JSONException e) {
							ToastUtils.showToast(KamoApplication.newInstance(),
									"服务器异常，刷新列表，请稍后再试");
							e.printStackTrace();
						}

					}
				});

	}

	/**
	 * Adapter base whose getView adds per-row behaviour on top of the CommonAdapter binding: the
	 * star rating, the rating control state and the click handlers. It is an inner class so it can
	 * read state and start activities for this fragment, and it keeps its own reference to the
	 * data list for lookups by position.
	 */
	public abstract class LoadingAdater<T> extends CommonAdapter<T> {

		Context mContext;
		Address address;
		List<T> mDatas;
		public LoadingAdater(Context context, List<T> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
			this.mContext = context;
			this.mDatas = mDatas;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
		// The base adapter builds the row view; everything below is applied on top of it on every
		// call.
		View	 view = super.getView(position, convertView, parent);
			if (((OrderUserVo) mDatas.get(position)).getUser() != null) {
				Rlog.d("((OrderUserVo)mDatas.get(position)).getUser().getLevel() = "
						+ ((OrderUserVo) mDatas.get(position)).getUser().getLevel());
			}
			
			// Stars are only drawn when the row has a user; otherwise the star views are left
			// untouched.
			if (((OrderUserVo) mDatas.get(position)).getUser()==null) {
				Rlog.e("OrdersCarsLoadingFragment", "user 是空");
			}else {
				setStar(view, ((OrderUserVo) mDatas.get(position)).getUser().getLevel());
				Rlog.d(" ((OrderUserVo) mDatas.get(position)).getUser().getLevel()",((OrderUserVo) mDatas.get(position)).getUser().getLevel()+"");
			}

			// The rating control is shown only for state 5.
			if (state==5) {
				view.findViewById(R.id.orders_cars_loading_appraise).setVisibility(View.VISIBLE);
			}else if(state==3){
				view.findViewById(R.id.orders_cars_loading_appraise).setVisibility(View.GONE);
			}else{
				view.findViewById(R.id.orders_cars_loading_appraise).setVisibility(View.GONE);
			}
				
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((TextView) v.findViewById(R.id.orders_cars_loading_appraise)).setTextColor(Color.parseColor("#cccccc"));
						OrderUserVo orderUserVo = (OrderUserVo) mDatas.get(position);
						Intent intent = new Intent();
						intent.setClass(mContext, VoOrderDetailActivity.class);
						Bundle bundle = new Bundle();
						
					
						
						bundle.putSerializable("order",orderUserVo);
						bundle.putInt("position", position);
						intent.putExtras(bundle);
						startActivityForResult(intent,REQUEST_CARSLOADINGFRAGMENT);
					}
				});
				
				// These two fields end up pointing at the most recently bound row. The click
				// listener below uses the captured position, not these fields.
				appraise = (TextView) view.findViewById(R.id.orders_cars_loading_appraise);
				layout =(RelativeLayout)view.findViewById(R.id.rl_orders_cars_loading_appraise);
				layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						OrderUserVo orderUserVo = (OrderUserVo) mDatas.get(position);
						Intent intent = new Intent();
						intent.setClass(getActivity(), AppraiseActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("ouv",orderUserVo);
						bundle.putInt("position", position);
						intent.putExtras(bundle);
						startActivityForResult(intent, REQUEST_CARSLOADINGFRAGMENT);
						
					}
				});
				// A row with no order or with an empty user comment stays clickable for rating,
				// and outside state 3 its text invites a rating in blue. A non-empty comment marks
				// the row as rated in grey and disables the click.
				if (((OrderUserVo)mDatas.get(position)).getOrder() == null
						|| MyTextUtil.isNullOrEmpty(((OrderUserVo)mDatas.get(position)).getOrder().getUserComment())){
					layout.setEnabled(true);
					layout.setClickable(true);
					if (state!=3){
						appraise.setText("去评价");
						appraise.setTextColor(Color.parseColor("#2484e8"));
					}
				}else{
					appraise.setText("已评价");
					appraise.setTextColor(Color.parseColor("#CCCCCC"));
					layout.setEnabled(false);
					layout.setClickable(false);
				}
				// The call button opens a dial dialog with the driver's name and phone, or with a
				// placeholder message when the row has no user.
				view.findViewById(R.id.ib_orders_cars_loading_connect_driver).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OrderUserVo orderUserVo = (OrderUserVo) mDatas.get(position);
						if (orderUserVo.getUser() == null) {
							DailControlCenterDialog dial = new DailControlCenterDialog(
									getActivity(), "用户号码未设置", "000000000", "取消",
									"呼叫");
							dial.setDailDialog();
						} else {
							DailControlCenterDialog dial = new DailControlCenterDialog(
									getActivity(), orderUserVo.getUser()
											.getName(), orderUserVo.getUser()
											.getPhone(), "取消", "呼叫");
							dial.setDailDialog();
						}
					}
				});
			return view;
		}
		
	}
	
	/**
	 * Resets all five stars to empty, then the fall-through lights the stars from count down to 1.
	 * For example, count 3 enters at case 3 and fills star3, star2 and star1. Values below 1 or
	 * above 5 reach only default, which leaves all five stars empty.
	 */
	private void setStar(View content, int count) {
		ImageView star1 = (ImageView) content.findViewById(R.id.iv_star_1);
		ImageView star2 = (ImageView) content.findViewById(R.id.iv_star_2);
		ImageView star3 = (ImageView) content.findViewById(R.id.iv_star_3);
		ImageView star4 = (ImageView) content.findViewById(R.id.iv_star_4);
		ImageView star5 = (ImageView) content.findViewById(R.id.iv_star_5);
		
		Rlog.d("count", count+"");
		for (ImageView star : new ImageView[] { star1, star2, star3, star4, star5 }) {
			star.setImageDrawable(getResources().getDrawable(R.drawable.icon_star_empty));
		}
		// 有意贯穿：等级为 n 时点亮前 n 颗星
		switch (count) {
		case 5:
			star5.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_star_full));
		case 4:
			star4.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_star_full));
		case 3:
			star3.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_star_full));
		case 2:
			star2.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_star_full));
		case 1:
			star1.setImageDrawable(getResources().getDrawable(
					R.drawable.icon_star_full));
		default:
			break;
		}
	}

	/**
	 * Ends whichever indicator is active, pull-down or pull-up, and stamps the list header with
	 * the current time as HH:mm:ss.
	 */
	private void stopLoadData() {
		lv.stopRefresh();
		lv.stopLoadMore();
		String time = new SimpleDateFormat("HH:mm:ss", Locale.CHINA)
				.format(new Date());
		lv.setRefreshTime(time);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled detail or rating screen leaves the row as it was.
		if (resultCode == Activity.RESULT_OK) {
		switch (requestCode) {
		case REQUEST_CARSLOADINGFRAGMENT:
			Bundle bundle=data.getExtras();
           int position = bundle.getInt("position");
		    // Both returning screens must put the updated row under "order". A fixed non-empty
		    // comment is set on it so that the row binds as already rated.
		    OrderUserVo order=(OrderUserVo)data.getSerializableExtra("order");
			order.getOrder().setUserComment("示例科技欢迎您!");
	        // Inserting at position and then removing position+1 replaces the row in place. With
	        // position 2, the new row goes to index 2, the old one shifts to 3 and is then
	        // removed.
	        list.add(position, order);
            list.remove(position+1);
			mAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}
	}

	/**
	 * Builds the tonnage dialog in one of two modes. With loadAmount 0 it shows an input field,
	 * and submitting a valid value reopens this dialog in confirm mode with the typed amount. A
	 * non-zero amount shows the driver name and tonnage, with a warning text when it is above 42,
	 * and submitting it calls setLoading. Confirm mode reads the user from orderUserVo, so that
	 * row must have a user.
	 */
	private void setLoadingClick(float loadAmount, OrderUserVo orderUserVo) {

		Rlog.d("OrdersCarsApplingFragmentstr=====", loadAmount);
		View dialogView = LayoutInflater.from(getActivity()).inflate(
				R.layout.orders_cars_loading_actual_cargo, null);
		dial_alertdialog_content_tv = ((TextView) dialogView
				.findViewById(R.id.dial_alertdialog_content_tv));
		etloading = (EditText) dialogView.findViewById(R.id.dial_alertdialog_number_tv);
		etloading.addTextChangedListener(new MaxLengthWatcher(6, etloading,"实际载货量"));
		btDailCancel = (Button) dialogView
				.findViewById(R.id.dail_alertdialog_phone_cancle);
		btDailSure = (Button) dialogView
				.findViewById(R.id.dail_alertdialog_phone_dail);
		dial_alertdialog_number_linearlayout = (LinearLayout) dialogView
				.findViewById(R.id.dial_alertdialog_number_linearlayout);
		dial_alertdialog_number_textview = (TextView) dialogView
				.findViewById(R.id.dial_alertdialog_number_textview);
		if (loadAmount==0) {
			dial_alertdialog_number_textview.setVisibility(View.GONE);
			dial_alertdialog_number_linearlayout.setVisibility(View.VISIBLE);
			etloading.setVisibility(View.VISIBLE);
			
			Rlog.d("OrdersCarsApplingFragmentstr++++++++++", loadAmount);
			
		}else {
			etloading.setVisibility(View.INVISIBLE);
			dial_alertdialog_number_textview.setVisibility(View.VISIBLE);
			if (loadAmount>42) {
				dial_alertdialog_content_tv.setText("司机已超载，请注意安全。");
				dial_alertdialog_content_tv.setTextColor(Color.parseColor("#ff6633"));
				
			}else {
				dial_alertdialog_content_tv.setText("实际载货");
				dial_alertdialog_content_tv.setTextColor(Color.parseColor("#666666"));
				
			}
			dial_alertdialog_number_textview.setText(orderUserVo.getUser()
					.getName() + "已经完成装货，实际载货" + loadAmount + "吨，点击确认货单进入装货中流程");
			Rlog.d("OrdersCarsApplingFragmentstr-----------", loadAmount);
			dial_alertdialog_number_linearlayout.setVisibility(View.GONE);
		}

		AlertDialog al = new AlertDialog.Builder(getActivity())
				.setView(dialogView).create();

		// The buttons are wired in onShow so their handlers receive the DialogInterface they
		// dismiss.
		al.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(final DialogInterface dialog) {
				// btDailCancel carries the submit action, while btDailSure only dismisses the
				// dialog.
				btDailCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// In input mode, an invalid field keeps the dialog open and shows a toast.
						// A valid value is parsed as a float and passed back into setLoadingClick,
						// and then this dialog is dismissed.
						if (loadAmount==0) {
							if (!isViewSet(etloading)) {
                                ToastUtils.showToast("请输入正确的装货吨数");
                                return;
							}
							String load=etloading.getText().toString().trim();
							setLoadingClick(Float.valueOf(load),orderUserVo);
						}else {
							setLoading(loadAmount, orderUserVo);
						}
						dialog.dismiss();
					}
				});
				btDailSure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						dialog.dismiss();
					}
				});

			}
		});
		al.show();
	}
	/**
	 * Posts the order id, the logged-in user id and the tonnage to the loading-confirm service. On
	 * code 0 it reloads page 1 as a refresh so the changed order state shows. Otherwise it shows
	 * the server's msg in a toast, or a generic error for a failed request or bad JSON.
	 */
	private void setLoading(float load, OrderUserVo ordervo) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.sHttpCache.clear();
		RequestParams params = new RequestParams();
		// 添加请求参数
		params.addQueryStringParameter("order_id", ordervo.getOrder().getId()
				+ "");
		params.addQueryStringParameter("user_id", UserAccount.getInstance()
				.getUserId());
		params.addQueryStringParameter("load", load+"");

		Rlog.d("OrdersCarsApplingFragment==order_id=2222222222222222222",
				ordervo.getOrder().getId());
		Rlog.d("OrdersCarsApplingFragment==user_id", UserAccount.getInstance()
				.getUserId());
		Rlog.d("OrdersCarsApplingFragment==load", load);

		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://api.example/order/ownerLoadingConfirm", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.showToast(KamoApplication.newInstance(),
								"服务器异常，请稍后再试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {
							JSONObject jsonbject = new JSONObject(
									responseInfo.result);
							if (jsonbject.getInt("code") == 0) {
								getData(1, onRefresh);
								ToastUtils.showToast("提交成功,正在刷新页面");

							}else {
								ToastUtils.showToast(KamoApplication.newInstance(),
										"提交实际装货吨数失败"+jsonbject.getString("msg"));
							}
							
						} catch (JSONException e) {
							ToastUtils.showToast(KamoApplication.newInstance(),
									"服务器异常，请稍后再试");
							e.printStackTrace();
						}

					}
				});
	}
	
}
