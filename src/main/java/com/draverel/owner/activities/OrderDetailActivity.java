/*
 * Shows one freight order's details and lets the owner act on it. The order arrives as a
 * serialized intent extra, and only its goods id is kept. getData fetches the details and hands
 * the parsed JSON to refreshView, which fills the sender, receiver, goods and loading-count views.
 * The state code decides which bottom button appears and what it does: edit the order, cancel the
 * remaining cars, or reissue. The raw response string is kept so the editor screen can start from
 * it. The editor's result is parsed the same way to redraw the goods card.
 */
package com.draverel.owner.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draverel.owner.R;
import com.draverel.owner.beans.Address;
import com.draverel.owner.beans.GoodsWithCarNumber;
import com.draverel.owner.beans.OrderVo;
import com.draverel.owner.dialog.NomalDialogWithStringContent;
import com.draverel.owner.fragments.OrdersVoMainFragment;
import com.draverel.owner.netUtil.NetUtils;
import com.draverel.owner.utils.GsonBeanFactory;
import com.draverel.owner.utils.MyTextUtil;
import com.draverel.owner.utils.ToastUtils;
import com.draverel.owner.utils.UserAccount;
import com.draverel.owner.utils.log.Rlog;
import com.draverel.owner.views.DailControlCenterDialog;
import com.draverel.owner.views.LoadingMaskView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view click in the layout funnels into onClick, apart from the bottom button in states 4
 * and 5, whose listener setChangedTag replaces.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
	// 里面填充订单的相关信息view
	private RelativeLayout ll_detail_order_goods_order_state, ll_detail_order_goods_unit;
	private LinearLayout ll_detail_order_cancel_cancel;
	private TextView detail_order_cancel_cancel, detail_order_send_phone, detail_order_receive_phone, detail_end_city,
			detail_order_send_time, detail_order_goods_remark, detail_order_trans_price,
			detail_order_send_address, detail_order_goods_category, detail_order_receive_address,
			detail_order_goods_id, detail_order_goods_per, detail_order_send_name, detail_order_receive_name,
			detail_order_load_cast, detail_order_unload_cast, detail_start_city, detail_order_goods_remained,
			detail_order_pay_way, detail_order_cancel, detail_order_changed,detail_order_goods_number,detail_order_goods_send_created;
	private RelativeLayout ll_detail_order_goods_number;// 出车数量
	private ImageButton detail_order_reciever_connect, detail_order_send_connect;// 联系发货人和卸货人
	private TextView detail_order_goods_order_state_1, detail_order_goods_order_state_2, detail_order_goods_order_state;
	private ImageView iv_back;// 返回按钮
	private LoadingMaskView loadingMaskView;// 页面主要的加载view
	private GoodsWithCarNumber goods;// 订单对象
	private OrderVo order;
	private Address startFrom,targetAddress;
	/**
	 * Read once in setContentView; it is the only key used by both the detail fetch and the cancel
	 * request.
	 */
	private int goodsId;//从订单列表传过来的
	/**
	 * Filled from the goods card on each refresh; nothing else in this class reads it.
	 */
	private int goodsremaind=0;
	/**
	 * Original minus current car count, computed only for state 6, so 10 original and 7 current
	 * gives 3 (reduction).
	 */
	private int	modified_number=0;//修改的货物数量--负数为减少
	/**
	 * Stays null until the first successful fetch, so the editor screen receives null if opened
	 * before that.
	 */
	private String response_result = null;//从服务器获取到的数据的字符串表达形式
	/**
	 * Set to true only after a successful detail load; no code in this class reads it.
	 */
	private boolean canBeTouched = false;
	@Override
	public void setContentView() {
		// Assumes the launching intent carries an OrderVo under "order"; without it bundle or
		// order is null and getGoodsId throws.
		Bundle bundle = getIntent().getExtras();// 执行数据传递的操作
		order = (OrderVo) bundle.getSerializable("order");
		goodsId = order.getGoodsId();
		// The layout must be inflated before any findViewById call, including the loading mask
		// just below.
		setContentView(R.layout.kamo_order_detail_activity);

		loadingMaskView = (LoadingMaskView) findViewById(R.id.loadingmask);
		//将按钮监听传递给loadingMaskView
		loadingMaskView.setOnImageButtonClick(new LoadingMaskView.ImageButtonClick() {
			@Override
			public void onImageButtonClicked() {
				getData();
			}
		});
		// Only switches the mask to the failure state; the retry icon set above calls getData once
		// the network is back.
		if (!NetUtils.isConnected(this)) {
			loadingMaskView.setFailureState("无数据连接", "请打开网络连接后点击图标重试");
		}
	}

	@Override
	public void findViews() {
		// 表头
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		// 撤销剩余按钮
		ll_detail_order_cancel_cancel = (LinearLayout) findViewById(R.id.ll_detail_order_cancel_cancel);
		detail_order_cancel_cancel = (TextView) findViewById(R.id.detail_order_cancel_cancel);
		detail_order_cancel_cancel.setOnClickListener(this);
		// 目的城市
		detail_start_city = (TextView) findViewById(R.id.detail_start_city);
		detail_end_city = (TextView) findViewById(R.id.detail_end_city);
		detail_order_changed = (TextView) findViewById(R.id.detail_order_changed);
		// 收货地址名字电话
		detail_order_receive_name = (TextView) findViewById(R.id.detail_order_receive_name);
		detail_order_receive_phone = (TextView) findViewById(R.id.detail_order_receive_phone);
		detail_order_receive_address = (TextView) findViewById(R.id.detail_order_receive_address);
		// 发货地址名字电话
		detail_order_send_address = (TextView) findViewById(R.id.detail_order_send_address);
		detail_order_send_time = (TextView) findViewById(R.id.detail_order_goods_send_time);

		// 货物类型
		detail_order_goods_category = (TextView) findViewById(R.id.detail_order_goods_category);
		// 货物数量
		detail_order_goods_remained = (TextView) findViewById(R.id.detail_order_goods_unit);
		//货物运费
		detail_order_trans_price = (TextView) findViewById(R.id.detail_order_trans_price);
		//货物描述
		detail_order_goods_remark = (TextView) findViewById(R.id.detail_order_goods_remark);
		// 货物订单id
		detail_order_goods_id = (TextView) findViewById(R.id.detail_order_goods_id);
		// 每日到货份数
		detail_order_goods_per = (TextView) findViewById(R.id.detail_order_goods_per);
		detail_order_send_name = (TextView) findViewById(R.id.detail_order_send_name);
		detail_order_send_phone = (TextView) findViewById(R.id.detail_order_send_phone);
		detail_order_load_cast = (TextView) findViewById(R.id.detail_order_load_cast);
		detail_order_unload_cast = (TextView) findViewById(R.id.detail_order_unload_cast);
		detail_order_pay_way = (TextView) findViewById(R.id.detail_order_pay_way);

		// 通过检查状态来设置修改按钮
		detail_order_cancel = (TextView) findViewById(R.id.detail_order_cancel);
		detail_order_cancel.setOnClickListener(this);
		detail_order_reciever_connect = (ImageButton) findViewById(R.id.detail_order_reciever_connect);
		detail_order_send_connect = (ImageButton) findViewById(R.id.detail_order_send_connect);
		detail_order_send_connect.setOnClickListener(this);
		detail_order_reciever_connect.setOnClickListener(this);
		// 发货数量结点
		detail_order_goods_order_state = (TextView) findViewById(R.id.detail_order_goods_order_state);
		detail_order_goods_order_state_1 = (TextView) findViewById(R.id.detail_order_goods_order_state_1);
		detail_order_goods_order_state_2 = (TextView) findViewById(R.id.detail_order_goods_order_state_2);
		ll_detail_order_goods_order_state = (RelativeLayout)findViewById(R.id.ll_detail_order_goods_order_state);
		ll_detail_order_goods_unit =(RelativeLayout)findViewById(R.id.ll_detail_order_goods_unit);
		// 出车人数总共的
		detail_order_goods_number = (TextView)findViewById(R.id.detail_order_goods_number);
		// 出车人数控件
		ll_detail_order_goods_number = (RelativeLayout)findViewById(R.id.ll_detail_order_goods_number);
		ll_detail_order_goods_number.setOnClickListener(this);
		//创建日期
		detail_order_goods_send_created = (TextView)findViewById(R.id.detail_order_goods_send_created);

	}

	@Override
	public void getData() {
		// A new client per call; clearing the shared static cache first makes a retry from the
		// mask hit the server instead of returning a cached body.
		HttpUtils httpUtils = new HttpUtils();
		HttpUtils.sHttpCache.clear();
		// 设置缓存保留的时间
		httpUtils.configCurrentHttpCacheExpiry(10 * 1000);
		// The goods id is appended straight into the query string; the response body is read as a
		// String.
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.freight.example/goods/goodsDetailGet?goods_id=" + goodsId,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {// 在开始的时候显示加载状态
						Rlog.d("-----请求" + getRequestUrl());
						loadingMaskView.setLoadingState();
						super.onStart();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {// 失败的时候显示访问失败状态，且自带重试
						Rlog.d("服务器异常，获取货单详情失败，请稍后再试");
						loadingMaskView.setFailureState("服务器异常", "获取货单详情失败，请稍后再试！");
						ToastUtils.showToast("服务器异常，获取货单详情失败，请稍后再试！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {// 成功的时候刷新界面并显示成功状态
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							// A code of 0 means success; any other code shows the server's "msg"
							// text in a toast.
							if (jsonObject.getInt("code") == 0) {
								Rlog.i("货单状态详情 \n" + responseInfo.result);
								refreshView(jsonObject);
								// Stored after refreshView, so the edit screen only ever gets a
								// body that parsed without a JSONException.
								response_result= responseInfo.result;//保存数据为字符串
								// If refreshView throws, these lines are skipped, the mask stays
								// in its loading state and only a toast is shown.
								canBeTouched = true;
								loadingMaskView.setSuccessState();
							} else {
								loadingMaskView.setFailureState();
								ToastUtils.showToast("获取货单详情失败，请稍后再试！\n" + jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							ToastUtils.showToast("获取货单详情失败，请稍后再试！");
							e.printStackTrace();
						}
					}
				});
	}

	// 根据数据构建界面
	private void refreshView(JSONObject jsonObject) throws JSONException {
		// All three beans come from the same "object" node: "goods", "startFrom" and
		// "targetAddress". A missing key throws JSONException before any view changes.
		goods = GsonBeanFactory.getBean(jsonObject.getJSONObject("object").getJSONObject("goods").toString(), GoodsWithCarNumber.class);
		startFrom = GsonBeanFactory.getBean(jsonObject.getJSONObject("object").getJSONObject("startFrom").toString(), Address.class);
		targetAddress = GsonBeanFactory.getBean(jsonObject.getJSONObject("object").getJSONObject("targetAddress").toString(), Address.class);
		setSenderCard(startFrom);
		setRecieverCard(targetAddress);
		setGoodsCard(goods);
		// The order matters only in that setGoodsCard's state handling may hide the loading-count
		// row this fills.
		setLoadingState(goods);
	}

	// 构建货物说明卡片
	private void setGoodsCard(GoodsWithCarNumber goods) {
		// 货物刷新创建时间
		detail_order_goods_send_created.setText(goods.getCreatedString()+"");
		// 货物的剩余数量
		goodsremaind = goods.getRemainderNumbers();
		// 货物种类
		detail_order_goods_category.setText(goods.getType());
		// 剩余多少车
		detail_order_goods_remained.setText(new MyTextUtil().setCenterTextRed("", goodsremaind + "", " 辆"));
		// 运费
		detail_order_trans_price.setText(goods.getPrice() + "元/吨");
		// 货物描述
		detail_order_goods_remark.setText(goods.getRemark());
		// 货物id
		detail_order_goods_id.setText("NO." + goods.getGoodNo());
		// 每日车数
		detail_order_goods_per.setText(goods.getDailyNumbers() + "");
		// 装车费用
		if (goods.getLoadingFee()==null)
		{
			// A null fee blanks the field instead of showing "null" with the unit suffix.
			detail_order_load_cast.setText("");
		}else
		{
			detail_order_load_cast.setText(goods.getLoadingFee() + "元/车");
		}
		if (goods.getUnloadingFee()==null)
		{
			detail_order_unload_cast.setText("");
		}else
		{
		// 卸车费用
		detail_order_unload_cast.setText(goods.getUnloadingFee() + "元/车");
		}
		//出车人数
		float quanshu = goods.getNumbers(); 
		// The car count is a float and the cast truncates, so 7.9 shows as 7.
		int zhengshu = (int)quanshu;
		detail_order_goods_number.setText(zhengshu+"辆");
		//付款方式
		setPayment(goods.getPayment());
		
		// 根据状态确定确认按钮的隐藏与显示
		setChangedTag(goods);
	}

	// 设置接收者卡片
	private void setRecieverCard(Address targetAddress) {
		detail_end_city.setText(targetAddress.getProvinceAndCity());
		detail_order_receive_name.setText(targetAddress.getName());
		detail_order_receive_phone.setText(targetAddress.getPhone());
		detail_order_receive_address.setText(targetAddress.getCompleteAddress());
	}

	// 设置发送者卡片
	private void setSenderCard(Address startAddress) {
		detail_start_city.setText(startAddress.getProvinceAndCity());
		detail_order_send_address.setText(startAddress.getCompleteAddress());
		detail_order_send_name.setText(startAddress.getName());
		detail_order_send_phone.setText(startAddress.getPhone());
	}

	// 设置货物发货状态
	private void setLoadingState(GoodsWithCarNumber goods) {
		// Fills three counts (loading, delivering, finished), each drawn by setCenterTextBlue with
		// a prefix, the number and a unit suffix.
		Rlog.d("----------" + goods.getLoadingNumber());
		detail_order_goods_order_state
				.setText(new MyTextUtil().setCenterTextBlue("装货", goods.getLoadingNumber() + "", "辆"));
		detail_order_goods_order_state_1
				.setText(new MyTextUtil().setCenterTextBlue("送货", goods.getDeliveringNumber() + "", "辆"));
		detail_order_goods_order_state_2
				.setText(new MyTextUtil().setCenterTextBlue("送达", goods.getFinishNumber() + "", "辆"));
	}
	
	//设置付款方式
	private void setPayment(int payment)
	{
		// Codes 1 to 4 each map to a fixed label; any other code leaves this empty, so the field
		// shows a blank.
		String detail_order_pay_way_str = "";

		switch (payment) {
		case 1:
			detail_order_pay_way_str = "货到付现";

			break;
		case 2:
			detail_order_pay_way_str = "货到转账";
			break;
		case 3:
			detail_order_pay_way_str = "货到回结";
			break;
		case 4:
			detail_order_pay_way_str = "预付运费";
			break;
		default:
			break;
		}
		detail_order_pay_way.setText(detail_order_pay_way_str + "");
	}

	//设置按钮的显示，以及底层中间的信息框
	private void setChangedTag(final GoodsWithCarNumber goods)
	{
		// The tag stays empty for unknown states, so the status label is cleared at the end.
		String tag = "";
		// Reset on every call because state 3 disables the button, and a later refresh with
		// another state must re-enable it.
		detail_order_cancel.setEnabled(true);
		//初始化状态为不显示
		ll_detail_order_goods_number.setVisibility(View.GONE);
		Rlog.d("goods.getState() = " + goods.getState());
		switch (goods.getState()) 
		{
			case 1:
				tag = "新建";
				detail_order_changed.setVisibility(View.GONE);
				break;
			case 2:
				tag = "进行中";

				break;
			case 3:
				// Expired orders keep the edit button visible but unclickable.
				detail_order_cancel.setEnabled(false);
				tag = "过期";
				break;
			case 4:
			{
				// Finished state: hides the status label, divider, loading-count and remaining
				// rows and the cancel-remaining button, and turns the bottom button into a reissue
				// action. The remaining count here uses the goods' own unit instead of a fixed
				// suffix.
				detail_order_cancel.setEnabled(true);
				tag = "完成";
				findViewById(R.id.div_9).setVisibility(View.GONE);
				detail_order_changed.setVisibility(View.GONE);
				//修改按钮的外观框
				detail_order_cancel.setText("再次发货");
				detail_order_cancel.setTextSize(20);
				detail_order_cancel.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button_selector_no_conner));
				//显示出车人数
				ll_detail_order_goods_number.setVisibility(View.VISIBLE);
				detail_order_goods_remained.setText(new MyTextUtil().setCenterTextRed("",goods.getRemainderNumbers() + "",goods.getUnit()));
				//隐藏装车等状态
				ll_detail_order_goods_order_state.setVisibility(View.GONE);
				ll_detail_order_goods_unit.setVisibility(View.GONE);
				ll_detail_order_cancel_cancel.setVisibility(View.GONE);
				//为按钮设置点击事件----重复发货
				detail_order_cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Opens CreateOrderActivity with TAG 1 plus the goods and both addresses,
						// so the new order starts prefilled. The addresses are read from the
						// fields when the click happens.
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						intent.setClass(OrderDetailActivity.this, CreateOrderActivity.class);
						bundle.putInt("TAG", 1);// 设定标记位1，判断从那里进入创建页面
						bundle.putSerializable("goods", goods);// 初始化创建页面需要用到的goods对象
						bundle.putSerializable("startFrom", startFrom);
						bundle.putSerializable("targetAddress", targetAddress);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				break;
			}
			// Cancelled state: same reissue button and hidden rows as state 4. The remaining-count
			// text puts the goods' remainder in the cancelled slot and 0 in the remaining slot.
			case 5:{
				detail_order_cancel.setEnabled(true);
				detail_order_goods_remained.setText(String.format("已取消%d辆    剩余%d辆",goods.getRemainderNumbers(),0));
				detail_order_cancel.setText("再次发货");
				detail_order_cancel.setTextSize(20);
				ll_detail_order_goods_number.setVisibility(View.VISIBLE);
				ll_detail_order_goods_order_state.setVisibility(View.GONE);
				ll_detail_order_goods_unit.setVisibility(View.GONE);
				detail_order_cancel.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_button_selector_no_conner));
				detail_order_cancel.setTextColor(getResources().getColor(android.R.color.white));
				findViewById(R.id.div_9).setVisibility(View.GONE);
				// Replaces the button's layout params with match_parent in both directions and a
				// 10-pixel top margin; the view's parent must be a LinearLayout for these params
				// to apply.
				LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
				p.topMargin = 10;
				detail_order_cancel.setLayoutParams(p);
				detail_order_changed.setVisibility(View.GONE);
				detail_order_cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						intent.setClass(OrderDetailActivity.this, CreateOrderActivity.class);
						bundle.putInt("TAG", 1);
						bundle.putSerializable("goods", goods);
						bundle.putSerializable("startFrom", startFrom);
						bundle.putSerializable("targetAddress", targetAddress);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				ll_detail_order_cancel_cancel.setVisibility(View.GONE);
				tag = "已取消";
				break;
			}
			case 6:
				tag = "货单变更";
				// Changed state: the sign of original minus current picks the text. For example,
				// 10 and 7 gives 3 cancelled; 10 and 12 gives -2, shown as 2 added; equal counts
				// show only the red remainder.
				modified_number = (int)(goods.getOriginalNumber()-goods.getNumbers());
				if (modified_number>0) {
					detail_order_goods_remained.setText(String.format("已取消%d辆    剩余%d辆",Math.abs(modified_number),goods.getRemainderNumbers()));
				}else if (modified_number==0) {
					detail_order_goods_remained.setText(new MyTextUtil().setCenterTextRed("",goods.getRemainderNumbers() + "","辆"));
				}else {
					detail_order_goods_remained.setText(String.format("已增加%d辆    剩余%d辆",Math.abs(modified_number),goods.getRemainderNumbers()));
				}
				break;
			default:
				break;
		}
		// 设置状态
		detail_order_changed.setText(tag);
	}
	@Override
	public void showContent() {

	}

	@Override
	public void onClick(View v) {
		// Only the two contact cases set these; every other case leaves them null, so the dialog
		// below is skipped.
		String phone = null, name = null;
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// Passes the original OrderVo from the intent, not the freshly fetched goods, to the car
		// list.
		case R.id.ll_detail_order_goods_number:
			Intent intent = new Intent();
			intent.setClass(this, CarsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("order", order);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.detail_order_send_connect:
			// 联系出货人
			phone = detail_order_send_phone.getText().toString();
			name = detail_order_send_name.getText().toString();
			break;
		case R.id.detail_order_reciever_connect:
			// 联系收货人
			phone = detail_order_receive_phone.getText().toString();
			name = detail_order_receive_name.getText().toString();
			break;
		case R.id.detail_order_cancel:
			// 到修改界面
			modifyGoodsOrder();
			break;
		case R.id.detail_order_cancel_cancel:
			// 撤销剩余发货
			NomalDialogWithStringContent ndws = new NomalDialogWithStringContent(this, "提示", "您确定取消剩余车辆吗？",
					"取消", "确定", new NomalDialogWithStringContent.DialogClickListener() {

						// These callbacks are passed to NomalDialogWithStringContent in this
						// order; only onCancelClick starts the cancel request.
						@Override
						public void onOKClick(DialogInterface dialog) {
							dialog.dismiss();
						}

						@Override
						public void onCancelClick(DialogInterface dialog) {
							cancleSending();
							dialog.dismiss();
						}
					});
			// Shows the confirmation dialog; nothing is sent to the server until a button callback
			// runs.
			ndws.setDailDialog();
			break;
		default:
			break;
		}
		// 如果可以联系，则跳出对话框
		if (phone != null && name != null) {
			// Values come from the card's TextViews, so an empty phone still opens the dialog with
			// an empty number.
			DailControlCenterDialog dialog = new DailControlCenterDialog(this, name, phone, "取消", "呼叫");
			dialog.setDailDialog();
		}
	}

	// 取消剩余发货
	private void cancleSending() {
		// POST with user_id and goods_id as query parameters; the user id comes from the
		// UserAccount singleton.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id", UserAccount.getInstance().getUserId());
		params.addQueryStringParameter("goods_id", goodsId + "");
		// Paired with stopLoadingStatus as the first step of both callbacks, so the loading status
		// ends whether the request fails or succeeds.
		startLoadingStatus("正在取消发货");
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.freight.example/goods/goodsCancel", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						stopLoadingStatus();
						ToastUtils.showToast("取消剩余发货失败，请稍后再试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						stopLoadingStatus();
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							if (jsonObject.getInt("code") == 0) {
								Rlog.d("11111111111111" + responseInfo.result);
								GoodsWithCarNumber goods = GsonBeanFactory.getBean(jsonObject.getJSONObject("object")
										.getJSONObject("goods").toString(), GoodsWithCarNumber.class);
								ToastUtils.showToast("取消剩余发货成功");
								// On success the cancel-remaining button is made unclickable,
								// greyed out and relabelled so it can't be sent twice.
								detail_order_cancel_cancel.setClickable(false);
								detail_order_cancel_cancel.setBackgroundColor(Color.parseColor("#999999"));
								detail_order_cancel_cancel.setTextColor(Color.parseColor("#FFFFFF"));
								detail_order_cancel_cancel.setText("取消成功");
								// Starts an intent whose target class is OrdersVoMainFragment,
								// after the button has already been relabelled.
								Intent intent = new Intent();
								intent.setClass(OrderDetailActivity.this, OrdersVoMainFragment.class);
								startActivity(intent);
								// 取消成功
								// 返回到首页
							} else {
								ToastUtils.showToast("取消剩余发货失败\n" + jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							ToastUtils.showToast("取消剩余发货失败，请稍后再试");
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Request code matched in onActivityResult to tell the editor's result apart from other
	 * results.
	 */
	public static final int REQUEST_MODIFY = 100;
	// 跳转到修改界面
	private void modifyGoodsOrder() {
		Intent intent = new Intent();
		intent.setClass(this, OrderDetailEditerActivity.class);
		// The extra key is spelled "resopnse", and the editor must read the same spelling. The
		// value is the last successful response body, or null.
		intent.putExtra("resopnse", response_result);
		startActivityForResult(intent, REQUEST_MODIFY);
	}

	//修改数据，直接使用注册返回的数据作为参数
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the result code and the request code must match; a cancelled editor returns no data
		// and is ignored.
		if (resultCode==RESULT_OK&&requestCode==REQUEST_MODIFY) {
			// The editor must return a full response JSON string under "goods", in the same shape
			// as the detail fetch.
			String res = data.getExtras().getString("goods");
			try {
				JSONObject jsonObject = new JSONObject(res);
				if (jsonObject.getInt("code")==0)
				{
					GoodsWithCarNumber goods =
					GsonBeanFactory.getBean(jsonObject.getJSONObject("object").
							getJSONObject("goods").toString(),
							GoodsWithCarNumber.class);
					// Replaced only when the returned code is 0, so a later edit opens with the
					// updated body.
					response_result = res;
					// Only the goods card is redrawn; the address cards and the loading counts
					// keep their earlier values.
					setGoodsCard(goods);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
