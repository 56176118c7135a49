/*
 * Shows one order's details to the cargo owner and lets them call either party or open the review
 * screen. The caller passes a serialized order and its list position as extras. setContentView
 * reads them and takes the goods id from the order, so it must run before getData, which uses that
 * id and the loading mask. getData fetches the goods detail over HTTP; on success refreshView
 * fills the address and goods fields from the response, and the order fields from the order passed
 * in. After a review returns RESULT_OK, the back button hands the updated order and position back
 * to the caller.
 */
package com.draverel.owner.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draverel.owner.R;
import com.draverel.owner.beans.Address;
import com.draverel.owner.beans.GoodsWithCarNumber;
import com.draverel.owner.beans.OrderUserVo;
import com.draverel.owner.netUtil.NetUtils;
import com.draverel.owner.utils.GsonBeanFactory;
import com.draverel.owner.utils.MyTextUtil;
import com.draverel.owner.utils.ToastUtils;
import com.draverel.owner.utils.log.Rlog;
import com.draverel.owner.views.DailControlCenterDialog;
import com.draverel.owner.views.LoadingMaskView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class VoOrderDetailActivity extends BaseActivity implements View.OnClickListener {
	private LoadingMaskView loadingMaskView;
	/**
	 * Set from the order extra in setContentView and appended to the request URL in getData.
	 */
	private int goodsId;
	/** 物流和发货方信息 */
	private TextView vo_detail_start_city, vo_detail_end_city, vo_detail_order_send_address, vo_detail_order_receive_address,
			vo_detail_order_send_name, vo_detail_order_receive_name, vo_detail_order_send_phone, vo_detail_order_receive_phone;
	/** 联系按钮 */
	private ImageButton vo_detail_order_send_connect, vo_detail_order_reciever_connect;
	/** 货物信息 */
	private TextView vo_detail_order_category, vo_detail_order_goods_number, vo_detail_order_price, vo_detail_order_remark;
	/** 订单信息 */
	private TextView vo_detail_order_order_id, vo_detail_order_pick_time, vo_detail_order_loading_time, vo_detail_order_arrive_time;
	/** 签收码 */
	private LinearLayout vo_detail_order_signNumber_layout;
	private TextView vo_detail_order_signNumber;
	/** 重量信息 */
	private LinearLayout vo_detail_order_goods_number_layout;
	/** 装卸费和付款方式 */
	private TextView vo_detail_order_loadingPrice, vo_detail_order_nuLoadingPrice, vo_detail_order_payMent;
	/** 订单状态 */
	private TextView vo_detail_order_changed, vo_detail_order_cancel;
	/** 订单状态文字 */
	private TextView vo_detail_order_changed_nummber;
	private Intent intent;
	private Bundle bundle;
	private ImageView iv_back;
	/** 货物的剩余的运量 */
	private int goodsremaind = 0;
	private int modified_number = 0;
	/**
	 * Stays null until a response with code 0 has been handled, and is set only after refreshView
	 * returns without throwing.
	 */
	private String response_result = null;
	private boolean canBeTouched = false;

	/**
	 * List index supplied by the caller; it is returned unchanged so the caller can replace the
	 * matching item.
	 */
	private int position;
	private OrderUserVo order;
	/**
	 * Used both as the request code for the review screen and as the starting value of
	 * REQUEST_BACK, so REQUEST_BACK becomes 5 only after a review result arrives.
	 */
	public static final int REQUEST_VOORDERDETAIL = 1;// 评价
	public static final int REQUEST_MODIFY = 100;
	public static final int REQUEST_CARSLOADINGFRAGMENT = 0;

	/** 为5时返回需要把订单回传给上一个界面 */
	private int REQUEST_BACK;

	@Override
	public void setContentView() {
		// Reset on every content setup so a fresh screen never returns the order to its caller on
		// back.
		REQUEST_BACK = REQUEST_VOORDERDETAIL;
		setContentView(R.layout.kamo_vo_order_detail_activity);
		// 先接收上函传过来的数据
		Bundle bundle = getIntent().getExtras();
		// The extras must hold a serializable "order" whose inner order is non-null, or reading
		// the goods id throws.
		order = (OrderUserVo) bundle.getSerializable("order");
		position = bundle.getInt("position");
		goodsId = order.getOrder().getGoodsId();
		/**************************************************** 加载数据 */
		loadingMaskView = (LoadingMaskView) findViewById(R.id.loadingmask);
		// The mask's retry icon reruns the whole request, so a failed load can be retried without
		// leaving the screen.
		loadingMaskView.setOnImageButtonClick(new LoadingMaskView.ImageButtonClick() {
			@Override
			public void onImageButtonClicked() {
				getData();
			}
		});
		// When offline, only the failure state is shown here; the request itself is started by
		// getData.
		if (!NetUtils.isConnected(this)) {
			loadingMaskView.setFailureState("无数据连接", "请打开网络连接后点击图标重试");
		}
	}

	/**
	 * Sets the review button and status text from the order passed in, not from the server
	 * response. Trace for state 4: the review view is hidden, the changed view is hidden, and both
	 * status texts read "送货中". Only state 5 or a null state leaves the review view visible.
	 */
	private void setComments() {
		if (!MyTextUtil.isNullOrEmpty(order.getOrder())) {
			if (MyTextUtil.isNullOrEmpty(order.getOrder().getUserComment())) {
				// No user comment yet, so the review view keeps its active colour and stays
				// clickable.
				vo_detail_order_cancel.setBackgroundColor(Color.parseColor("#2484E8"));
			} else {
				vo_detail_order_cancel.setBackgroundColor(Color.parseColor("#999999"));
				// Turning off clicks stops onClick from opening a second review for an order that
				// already has a comment.
				vo_detail_order_cancel.setClickable(false);
			}
			// With a null state, the review view keeps the look chosen above, and only the status
			// text is set.
			if (MyTextUtil.isNullOrEmpty(order.getOrder().getState())) {
				vo_detail_order_changed.setVisibility(View.GONE);
				vo_detail_order_changed_nummber.setText("状态未知");
			} else {
				// Hidden by default for any known state; case 5 below shows it again.
				vo_detail_order_cancel.setVisibility(View.GONE);
				String msg = "";
				switch (order.getOrder().getState()) {
				case 3:
					msg = "装货中";
					// While loading (state 3), the weight row and the sign-code row are hidden.
					vo_detail_order_goods_number_layout.setVisibility(View.GONE);
					vo_detail_order_signNumber_layout.setVisibility(View.GONE);
					break;
				case 4:
					msg = "送货中";
					vo_detail_order_changed.setVisibility(View.GONE);
					break;
				case 5:
					msg = "已送达";
					vo_detail_order_cancel.setVisibility(View.VISIBLE);
					vo_detail_order_changed.setVisibility(View.GONE);
					break;
				default:
					msg = "状态未知";
					break;
				}
				vo_detail_order_changed.setText(msg);
				vo_detail_order_changed_nummber.setText(msg);
			}
		}
	}

	@Override
	public void findViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		/** 物流和发货方 */
		vo_detail_start_city = (TextView) findViewById(R.id.vo_detail_start_city);
		vo_detail_end_city = (TextView) findViewById(R.id.vo_detail_end_city);
		vo_detail_order_changed = (TextView) findViewById(R.id.vo_detail_order_changed);

		vo_detail_order_receive_name = (TextView) findViewById(R.id.vo_detail_order_receive_name);
		vo_detail_order_receive_address = (TextView) findViewById(R.id.vo_detail_order_receive_address);
		vo_detail_order_send_address = (TextView) findViewById(R.id.vo_detail_order_send_address);
		vo_detail_order_send_name = (TextView) findViewById(R.id.vo_detail_order_send_name);
		vo_detail_order_send_phone = (TextView) findViewById(R.id.vo_detail_order_send_phone);
		vo_detail_order_receive_phone = (TextView) findViewById(R.id.vo_detail_order_receive_phone);

		vo_detail_order_cancel = (TextView) findViewById(R.id.vo_detail_order_cancel);
		vo_detail_order_cancel.setOnClickListener(this);

		/** 联系按钮 */
		vo_detail_order_reciever_connect = (ImageButton) findViewById(R.id.vo_detail_order_reciever_connect);
		vo_detail_order_send_connect = (ImageButton) findViewById(R.id.vo_detail_order_send_connect);
		vo_detail_order_send_connect.setOnClickListener(this);
		vo_detail_order_reciever_connect.setOnClickListener(this);
		/** 货物信息 */
		vo_detail_order_category = (TextView) findViewById(R.id.vo_detail_order_category);
		vo_detail_order_goods_number = (TextView) findViewById(R.id.vo_detail_order_goods_number);
		vo_detail_order_price = (TextView) findViewById(R.id.vo_detail_order_price);
		vo_detail_order_remark = (TextView) findViewById(R.id.vo_detail_order_remark);
		/** 订单信息 */
		vo_detail_order_order_id = (TextView) findViewById(R.id.vo_detail_order_order_id);
		vo_detail_order_pick_time = (TextView) findViewById(R.id.vo_detail_order_pick_time);
		vo_detail_order_loading_time = (TextView) findViewById(R.id.vo_detail_order_loading_time);
		vo_detail_order_arrive_time = (TextView) findViewById(R.id.vo_detail_order_arrive_time);
		/** 签收码 */
		vo_detail_order_signNumber_layout = (LinearLayout) findViewById(R.id.vo_detail_order_signNumber_layout);
		vo_detail_order_signNumber = (TextView) findViewById(R.id.vo_detail_order_signNumber);
		/** 重量信息 */
		vo_detail_order_goods_number_layout = (LinearLayout) findViewById(R.id.vo_detail_order_goods_number_layout);
		/** 装卸费和付款方式 */
		vo_detail_order_loadingPrice = (TextView) findViewById(R.id.vo_detail_order_loadingPrice);
		vo_detail_order_nuLoadingPrice = (TextView) findViewById(R.id.vo_detail_order_nuLoadingPrice);
		vo_detail_order_payMent = (TextView) findViewById(R.id.vo_detail_order_payMent);
		/** 订单状态 */
		vo_detail_order_changed_nummber = (TextView) findViewById(R.id.vo_detail_order_changed_nummber);
	}

	@Override
	public void getData() {
		// The static shared cache is cleared first, so a retry cannot be served a stale cached
		// response; the expiry is 10000 ms.
		HttpUtils httpUtils = new HttpUtils();
		HttpUtils.sHttpCache.clear();
		httpUtils.configCurrentHttpCacheExpiry(10000);
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.example/goods/goodsDetailGet?goods_id=" + goodsId,
				new RequestCallBack<String>() {

			@Override
			public void onStart() {
				Rlog.d("-----请求" + getRequestUrl());
				// Switches the mask to loading before the request goes out, replacing any earlier
				// failure view.
				loadingMaskView.setLoadingState();
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				loadingMaskView.setFailureState("服务器异常", "获取订单详情失败，请稍后再试！");
				ToastUtils.showToast("服务器异常，获取订单详情失败，请稍后再试！");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonobject = new JSONObject(responseInfo.result);
					// Code 0 means success. Any other code shows the server's "msg" text and the
					// failure state.
					if (jsonobject.getInt("code") == 0) {
						Rlog.i("订单状态详情 \n" + responseInfo.result);
						// The views are filled before the success state is set. If the body lacks
						// an expected key, the JSONException skips the rest, so canBeTouched stays
						// false and the mask is not switched to success.
						refreshView(jsonobject);
						response_result = responseInfo.result;
						canBeTouched = true;
						loadingMaskView.setSuccessState();
					} else {
						loadingMaskView.setFailureState();
						ToastUtils.showToast("获取订单详情失败，请稍后再试！\n" + jsonobject.getString("msg"));
					}
				} catch (JSONException e) {
					ToastUtils.showToast("获取订单详情失败，请稍后再试！");
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Goods bean from the most recent successful response; it supplies the payment type, category
	 * and remark.
	 */
	private GoodsWithCarNumber goods;

	/**
	 * 数据加载完成后刷新界面
	 * 
	 * @param jsonobject
	 * @throws JSONException
	 */
	private void refreshView(final JSONObject jsonobject) throws JSONException {
		/** 设置订单状态 */
		setComments();
		// setComments runs first. The response must then contain object.goods, object.startFrom
		// and object.targetAddress, or getJSONObject throws to onSuccess.
		goods = GsonBeanFactory.getBean(jsonobject.getJSONObject("object").getJSONObject("goods").toString(),
				GoodsWithCarNumber.class);
		Address startfrom = GsonBeanFactory.getBean(jsonobject.getJSONObject("object").getJSONObject("startFrom").toString(),
				Address.class);
		Address targetadress = GsonBeanFactory.getBean(
				jsonobject.getJSONObject("object").getJSONObject("targetAddress").toString(), Address.class);
		/** 物流和发货方 */
		vo_detail_start_city.setText(startfrom.getProvinceAndCity());
		vo_detail_end_city.setText(targetadress.getProvinceAndCity());
		vo_detail_order_receive_name.setText(targetadress.getName());
		vo_detail_order_receive_address.setText(targetadress.getCompleteAddress());
		vo_detail_order_send_address.setText(startfrom.getCompleteAddress());
		vo_detail_order_send_name.setText(startfrom.getName());
		vo_detail_order_send_phone.setText(startfrom.getPhone());
		vo_detail_order_receive_phone.setText(targetadress.getPhone());
		/** 货物信息 */
		int payment = goods.getPayment();
		// Payment is the only goods field shown in this block; the rest of the block comes from
		// the order extra.
		setPayment(payment);
		// The order number gets a "D" prefix, so order number 1024 shows as "D1024". The weight is
		// shown with the "吨" unit.
		if (order != null && order.getOrder() != null) {
			vo_detail_order_goods_number.setText(order.getOrder().getLoadingNumber() + "吨");
			vo_detail_order_order_id.setText("D" + order.getOrder().getOrderNo());
			vo_detail_order_pick_time.setText(order.getOrder().getPickTimeString(false));
			vo_detail_order_loading_time.setText(order.getOrder().getLoadingTimeString());
			vo_detail_order_arrive_time.setText(order.getOrder().getSignTimeString());
			vo_detail_order_signNumber.setText(order.getOrder().getVerifyNumber());// 签收码
			// A null fee leaves the view's layout text in place instead of showing "null 元/车".
			if (order.getOrder().getLoadingFee() != null) {
				vo_detail_order_loadingPrice.setText(order.getOrder().getLoadingFee() + " 元/车");
			}
			if (order.getOrder().getUnloadingFee() != null) {
				vo_detail_order_nuLoadingPrice.setText(order.getOrder().getUnloadingFee() + " 元/车");
			}
			if (order.getOrder().getPrice() != null) {
				vo_detail_order_price.setText(order.getOrder().getPrice() + "元/吨");
			}

		}
		/** 货物信息 */
		vo_detail_order_category.setText(goods.getType());
		// Category and remark come from the response goods, unlike the price, which comes from the
		// order.
		vo_detail_order_remark.setText(goods.getRemark());
	}

	/**
	 * Maps the payment code to a label; for example 3 gives "货到回结". Codes outside 1–4 leave the
	 * view showing an empty string.
	 */
	private void setPayment(int payment) {
		String paymentInfo = "";
		switch (payment) {
		case 1:
			paymentInfo = "货到付现";
			break;
		case 2:
			paymentInfo = "货到转账";
			break;
		case 3:
			paymentInfo = "货到回结";
			break;
		case 4:
			paymentInfo = "预付运费";
			break;
		default:
			break;
		}
		vo_detail_order_payMent.setText(paymentInfo + "");
	}

	@Override
	public void showContent() {
	}

	@Override
	public void onClick(View v) {
		String phone = null;
		String name = null;
		switch (v.getId()) {
		case R.id.iv_back:// 点击左上角返回
			// REQUEST_BACK is 5 only after a review returned RESULT_OK. Only then is the updated
			// order sent back under the same keys the screen was opened with.
			if (REQUEST_BACK == 5) {
				intent = new Intent();
				bundle = new Bundle();
				bundle.putSerializable("order", order);
				bundle.putInt("position", position);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			} else
				finish();
			break;
		case R.id.vo_detail_order_reciever_connect:
			// Name and phone are read from the displayed text, so before the data loads they hold
			// whatever the layout shows.
			phone = vo_detail_order_receive_phone.getText().toString();
			name = vo_detail_order_receive_name.getText().toString();
			break;
		case R.id.vo_detail_order_send_connect:
			phone = vo_detail_order_send_phone.getText().toString();
			name = vo_detail_order_send_name.getText().toString();
			break;
		// Despite its name, this view opens the review screen and passes the order under the key
		// "ouv".
		case R.id.vo_detail_order_cancel:
			intent = new Intent();
			intent.setClass(this, AppraiseActivity.class);
			bundle = new Bundle();
			bundle.putSerializable("ouv", order);
			bundle.putInt("position", position);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_VOORDERDETAIL);
			break;
		}
		// Only the two contact buttons set both values, so the back and review clicks never open
		// the dial dialog.
		if (phone != null && name != null)
			new DailControlCenterDialog(this, name, phone, "取消", "呼叫").setDailDialog();
	}

	// 评价完成后置灰评价按钮
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled review changes nothing; the button stays active and back does not return the
		// order.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_VOORDERDETAIL:
				// A RESULT_OK result must carry extras with "position" and an "order", or this
				// throws.
				position = data.getExtras().getInt("position");
				order = (OrderUserVo) data.getSerializableExtra("order");
				vo_detail_order_cancel.setBackgroundColor(Color.parseColor("#999999"));
				vo_detail_order_cancel.setClickable(false);
				// Marks that the order changed, so the back button passes it back to the caller.
				REQUEST_BACK = 5;
				break;
			default:
				break;
			}
		}
	}
}
