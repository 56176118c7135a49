/*
 * Shows one paged, pull-to-refresh list of orders, either in service or finished, chosen by the
 * "state" argument that newInstance(int) stores. getData sends an xUtils GET with page and
 * user_id. Its callback either replaces the list through refreshListView (refresh) or appends to
 * it (load more), then toggles the empty-state mask and the create button. The page field holds
 * the next page to request, so every caller passes page++ and the callbacks put it back when a
 * page must be retried. Both the mask and the bottom button open CreateOrderActivity, and a
 * successful result reloads from page 1.
 */
package com.draverel.owner.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.draverel.owner.R;
import com.draverel.owner.activities.CreateOrderActivity;
import com.draverel.owner.adapters.OrderVoAdapter;
import com.draverel.owner.adapters.ViewHolder;
import com.draverel.owner.application.KamoApplication;
import com.draverel.owner.beans.OrderVo;
import com.draverel.owner.utils.MyTextUtil;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrdersVoFragment extends BaseFragment implements RefreshListView.IXListViewListener, View.OnClickListener {

	/**
	 * Passed to newInstance. IN_SERVICE selects the orderInService endpoint and the detailed row
	 * layout; any other value selects the finished endpoint.
	 */
	public static final int IN_SERVICE = 1;// 服务状态:在途
	public static final int FINISHED = 0;// 完结

	private static final String TAG = "OrdersVoFragment";
	/**
	 * Read from the "state" argument in onCreate, then passed to OrderVoAdapter and checked in
	 * convert.
	 */
	private int state = 0;// 在途1,完结0
	private Button mask;
	private Button tv_orders_fragment_create_order;
	private RelativeLayout imageButton;
	RefreshListView lv;
	/**
	 * Next page to request. It starts at 1 in onCreateView and is post-incremented by each getData
	 * caller, so after the first request it holds 2.
	 */
	private int page;
	private TextView tv;// 剩余货物总数
	private OrderVoAdapter<OrderVo> mAdapter;// 订单列表Adapter
	/**
	 * Backing list of the current adapter: replaced on refresh, extended on load more.
	 */
	List<OrderVo> list = new ArrayList<OrderVo>();// 请求回来的数组

	// 分页
	private static final int onLoadMore = 0; // 状态标志
	/**
	 * Values for getData's action argument: onRefresh replaces the list, onLoadMore appends to it.
	 */
	private static final int onRefresh = 1;

	/**
	 * @param state
	 *            tag
	 * @return A new instance of fragment OrdersVoFragment.
	 */
	public static OrdersVoFragment newInstance(int state) {
		OrdersVoFragment f = new OrdersVoFragment();
		Bundle args = new Bundle();
		args.putInt("state", state);
		f.setArguments(args);

		return f;
	}

	public static OrdersVoFragment newInstance(String methodName, Map<String, Object> params) {
		return new OrdersVoFragment();
	}

	public OrdersVoFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Rlog.d(TAG, "OrdersVoFragment-----onCreate");
		// Requires arguments carrying "state", as newInstance(int) supplies.
		state = getArguments().getInt("state");
		getData(state, 1, onRefresh);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reset so the request below sends page 1 and leaves page at 2 for the first load-more.
		page = 1;// 默认值
		Rlog.d(TAG, "OrdersVoFragment-----onCreateView");
		View view = inflater.inflate(R.layout.kamo_orders_fragment, container, false);
		mask = (Button) view.findViewById(R.id.tv_orders_fragment_mask);
		// 剩余货物总数
		tv = (TextView) view.findViewById(R.id.tv_orders_item_surplus);
		imageButton = (RelativeLayout) view.findViewById(R.id.orders_fragment_imagebutton);
		imageButton.setOnClickListener(this);
		tv_orders_fragment_create_order = (Button) view.findViewById(R.id.tv_orders_fragment_create_order);
		mask.setOnClickListener(this);
		tv_orders_fragment_create_order.setOnClickListener(this);
		lv = (RefreshListView) view.findViewById(R.id.lv_orders_fragment_list);
		lv.setPullLoadEnable(true);
		lv.setPullRefreshEnable(true);
		lv.setXListViewListener(this);
		// Binds an adapter over the current list before any response arrives.
		refreshListView(list);
		getData(state, page++, onRefresh);

		// 数据为空显示
		showCenterButton();
		return view;
	}

	/** 获取数据 */
	private void getData(final int state, final int mpage, final int action) {
		// Shown for every request; both callbacks dismiss it.
		ShowProgressDialog("正在获取数据，请稍等");
		final HttpUtils httpUtils = new HttpUtils();
		// Clears the shared static xUtils cache, so a repeated GET for the same URL and page is
		// fetched again.
		HttpUtils.sHttpCache.clear();// 清空缓存
		RequestParams params = new RequestParams();
		Rlog.e("page = " + mpage);
		params.addQueryStringParameter("page", String.valueOf(mpage));
		Rlog.d(UserAccount.getInstance().getUserId());
		params.addQueryStringParameter("user_id", UserAccount.getInstance().getUserId());
		// start xUtils Get请求
		String URL = "";
		if (state == IN_SERVICE) {
			URL = "http://orders.example/order/orderInService";
		} else {
			URL = "http://orders.example/order/orderFinished";
		}
		httpUtils.send(HttpRequest.HttpMethod.GET, URL, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 关闭进度条
				dismissProgressDialog();
				stopLoadData();
				try {
					// A malformed body or a missing "code" or "object" key lands in the
					// JSONException handler, which shows the empty-state view.
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					Rlog.d("new_list+----", responseInfo.result);
					// Code 0 means success, with the orders as a JSON array in "object". Any other
					// code shows "msg" in a toast along with the empty-state buttons.
					if (jsonObject.getInt("code") == 0) {
						List<OrderVo> new_list = JSON.parseArray(jsonObject.getString("object"), OrderVo.class);
						// 下拉刷新数据，上拉加载数据
						if (action == onLoadMore) {// 上拉加载
							// On an empty page, page is set back to mpage. With mpage 3, the next
							// pull asks for page 3 again instead of 4.
							if (new_list.size() == 0) {
								ToastUtils.showToast("没有更多数据了");
								// 没有新数据，恢复页码，下次仍请求这一页
								page = mpage;
							} else {
								// 添加加载数据
								list.addAll(new_list);
								// Appending to list works here because the adapter was built on
								// this same list object in refreshListView.
								mAdapter.notifyDataSetChanged();// 刷新ListView以适配最新数据
							}
						} else {
							// 刷新数据
							refreshListView(new_list);
							// 重新绑定
							list = new_list;
						}
						// 判断是否为空，显示对应按钮
						if (list.size() == 0) {
							// 当前无数据或数据异常请求失败时，显示提示
							showCenterButton();
						} else {
							// A non-empty list hides the mask and the center image and shows the
							// bottom create-order button.
							showBottomButton();
						}
					} else {
						// 当前无数据或数据异常请求失败时，显示提示
						showCenterButton();
						ToastUtils.showToast(KamoApplication.newInstance(), jsonObject.getString("msg"));
					}

				} catch (JSONException e) {
					// 当前无数据或数据异常请求失败时，显示提示
					showCenterButton();
					ToastUtils.showToast(KamoApplication.newInstance(), "服务器异常，请稍后再试！");
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// 关闭进度条
				dismissProgressDialog();
				stopLoadData();
				// 请求失败，恢复页码，下次仍请求这一页
				page = mpage;
				// A failed refresh replaces the list with a new empty one and rebinds it. A failed
				// load more keeps the rows already loaded.
				if (action == onRefresh) {
					// 当前无数据或数据异常请求失败时，显示提示
					showCenterButton();
					list = new ArrayList<OrderVo>();
					refreshListView(list);
				}
				ToastUtils.showToast(KamoApplication.newInstance(), "服务器异常，正在调试中，请稍后再试！");
			}
		});
	}

	// 刷新列表
	private void refreshListView(final List<OrderVo> mList) {
		// Each refresh builds a new adapter over mList, and state decides which row branch convert
		// fills.
		mAdapter = new OrderVoAdapter<OrderVo>(getActivity(), mList, R.layout.order_item, state) {
			@Override
			public void convert(ViewHolder helper, OrderVo item) {
				// Toggles the center image on each bound row; whenever rows exist it ends up
				// hidden.
				if (mList == null || mList.size() == 0) {
					// 无数据时显示中间按钮
					imageButton.setVisibility(View.VISIBLE);
				} else {
					imageButton.setVisibility(View.GONE);
				}
				
				helper.setText(R.id.tv_orders_item_arrive_city, item.getTargetAddress());
				helper.setText(R.id.tv_orders_item_company, item.getReceiveFactory());
				helper.setText(R.id.tv_orders_item_good_category_and_number,
						item.getGoodsType() + "    " + (int) item.getGoodsNumber() + item.getUnit() + "    " + item.getPrice()
								+ "元/吨");
				if (OrdersVoFragment.this.state == IN_SERVICE) {
					// The remaining count is a string parsed as an integer, and a non-numeric
					// value makes parseInt throw. 0 hides the state icon; any other number shows
					// the unfinished icon.
					if (Integer.parseInt(item.getRemaindGoodsNumber()) == 0) {
						helper.setViewVisibility(R.id.iv_orders_item_state, View.GONE);
					} else {
						helper.setImageResource(R.id.iv_orders_item_state, R.drawable.icon_un_finished);
					}
					helper.setViewVisibility(R.id.tv_orders_item_surplus, View.VISIBLE);
					helper.setViewVisibility(R.id.ll_orders_item_car_detail, View.VISIBLE);
					helper.setViewVisibility(R.id.ll_orders_item_surplus, View.GONE);
					helper.setViewVisibility(R.id.imageView_b, View.GONE);
					// Loading, delivering and delivered counts are shown in blue with the order's
					// unit.
					helper.setText(
							R.id.tv_orders_item_loading,
							new MyTextUtil().setCenterTextBlue("装货", item.getLoadingNumber() + "", item.getUnit()));
					helper.setText(R.id.tv_orders_item_sending,
							new MyTextUtil().setCenterTextBlue("送货", item.getDeliveringNumber() + "", item.getUnit()));
					helper.setText(R.id.tv_orders_item_sent,
							new MyTextUtil().setCenterTextBlue("已送达", item.getFinishNumber() + "", item.getUnit()));
					helper.setText(
							R.id.tv_orders_item_surplus,
							new MyTextUtil().setCenterTextRed("剩余", item.getRemaindGoodsNumber(),
									"辆"));
				} else {
					helper.setViewVisibility(R.id.iv_orders_item_state, View.INVISIBLE);
					helper.setViewVisibility(R.id.tv_orders_item_surplus, View.GONE);
					helper.setViewVisibility(R.id.ll_orders_item_car_detail, View.GONE);
					helper.setViewVisibility(R.id.ll_orders_item_surplus, View.VISIBLE);
					// goodsState 5 shows the cancel icon; every other finished order shows the
					// finish icon.
					if (item.getGoodsState() == 5) {
						helper.setImageResource(R.id.imageView_b, R.drawable.icon_cancel);
					} else {
						helper.setImageResource(R.id.imageView_b, R.drawable.icon_finish);
					}
					helper.setViewVisibility(R.id.imageView_b, View.VISIBLE);
					helper.setText(
							R.id.ll_orders_item_surplus,
							new MyTextUtil().setCenterTextRed("已送达", item.getFinishNumber() + "",
									"辆"));
				}

				// Shared by both branches: the order number prefixed with "No.", the origin city
				// and the creation time.
				helper.setText(R.id.tv_orders_item_name, "No." + item.getGoodNo());
				helper.setText(R.id.tv_orders_item_send_city, item.getStartFrom());
				helper.setText(R.id.tv_orders_item_send_time, "建单时间：" + item.getCreatedString());
			}
		};
		lv.setAdapter(mAdapter);
	};

	/** 底部显示 */
	private void showBottomButton() {
		// Used when the list has rows.
		mask.setVisibility(View.INVISIBLE);
		imageButton.setVisibility(View.INVISIBLE);
		tv_orders_fragment_create_order.setVisibility(View.VISIBLE);
	}

	/** 中间显示 */
	private void showCenterButton() {
		// Used when the list is empty or a request fails, leaving order creation as the visible
		// action.
		mask.setVisibility(View.VISIBLE);
		imageButton.setVisibility(View.VISIBLE);
		tv_orders_fragment_create_order.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Rlog.d(TAG, "OrdersVoFragment-----onDestroy");
	}

	@Override
	public void onLoadMore() {
		// Sends the current page and advances it; the callback restores it if the page comes back
		// empty or fails.
		getData(state, page++, onLoadMore);
	}

	@Override
	public void onRefresh() {
		page = 1;// 每次下拉刷新重置页码
		getData(state, page++, onRefresh);
	}

	private void stopLoadData() {
		// Stops both indicators, whichever gesture started the request, then stamps the header
		// with the current time as HH:mm:ss.
		lv.stopRefresh();
		lv.stopLoadMore();
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
		String time = format.format(new Date());
		lv.setRefreshTime(time);
	}

	@Override
	public void onClick(View arg0) {
		// The mask and the create button fall through to the same case.
		switch (arg0.getId()) {
		case R.id.tv_orders_fragment_mask:
		case R.id.tv_orders_fragment_create_order: {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			intent.setClass(getActivity(), CreateOrderActivity.class);
			// Puts "TAG" 0 in the extras for CreateOrderActivity.
			bundle.putInt("TAG", 0);
			intent.putExtras(bundle);
			// Request code 1000. onActivityResult checks only the result code, not this.
			startActivityForResult(intent, 1000);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK result resets the page and reloads the list from page 1.
		if (resultCode == Activity.RESULT_OK) {
			Rlog.d("1111111111111111");
			page = 1;// 重置页码
			getData(state, page++, onRefresh);
		}
	}

}
