/*
 * Shows an existing goods order, lets the owner edit it, and posts the edited order back to the
 * server. The order arrives as a JSON string in the launching intent. refreshView copies it into
 * the goods, startFrom and targetAddress beans and the screen. Edits stay in the views,
 * goodsremaind and way until finishModify writes them into goods and sends goods as JSON.
 * findViews must run before getData, because refreshView writes into the views that findViews
 * looks up.
 */
package com.draverel.owner.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.draverel.owner.R;
import com.draverel.owner.adapters.GridViewAdapter;
import com.draverel.owner.beans.Address;
import com.draverel.owner.beans.GoodsWithCarNumber;
import com.draverel.owner.dialog.NomalDialogWithViewContent;
import com.draverel.owner.utils.GsonBeanFactory;
import com.draverel.owner.utils.MaxLengthWatcher;
import com.draverel.owner.utils.ToastUtils;
import com.draverel.owner.utils.UserAccount;
import com.draverel.owner.utils.log.Rlog;
import com.draverel.owner.views.DailControlCenterDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back, cancel, contact and vehicle count buttons. The
 * payment field has its own listener, set in findViews.
 */
public class OrderDetailEditerActivity extends BaseActivity implements
		OnClickListener {

	private ImageView iv_back;

	private TextView detail_editor_start_city;
	private TextView detail_editor_end_city;
	private TextView detail_editor_order_receive_name;
	private TextView detail_editor_order_receive_phone;
	private TextView detail_editor_order_receive_address;
	private TextView detail_editor_order_send_address;
	private TextView detail_editor_order_send_time;
	private TextView detail_editor_order_goods_category;
	private EditText detail_editor_order_trans_price;
	private TextView detail_editor_order_goods_remark;
	private TextView detail_editor_order_goods_id;
	private TextView detail_editor_order_goods_per;
	private TextView detail_editor_order_send_name;
	private TextView detail_editor_order_send_phone;

	private EditText detail_editor_order_load_cast;
	private EditText detail_editor_order_unload_cast;

	/**
	 * Set by refreshView; finishModify edits this same object field by field and then serializes
	 * it as the request body.
	 */
	private GoodsWithCarNumber goods;
	private Address startFrom;
	private Address targetAddress;
	private TextView detail_editor_order_cancel;
	private TextView detail_editor_order_goods_order_state;
	/**
	 * Working copy of the remaining vehicle count; onClick reloads it from the text field on every
	 * click before changing it.
	 */
	private int goodsremaind;
	private ImageButton detail_editor_remain_add;
	private ImageButton detail_editor_remain_reduce;
	private EditText detail_editor_remaid;
	/**
	 * Payment code sent to the server; it starts as the order's own value and is changed only by
	 * the payment picker.
	 */
	private int way;
	private ImageButton detail_editor_order_reciever_connect;
	private ImageButton detail_editor_order_send_connect;
	private TextView detail_editor_order_pay_way;
	/**
	 * Filled again from the pay_way array each time the picker opens; the grid item listener reads
	 * it to get the chosen label.
	 */
	private List<String> strings;
	private String[] mItems;

	@Override
	public void setContentView() {
		setContentView(R.layout.kamo_order_detail_editer_activity);
	}

	@Override
	public void findViews() {

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		detail_editor_start_city = (TextView) findViewById(R.id.detail_editor_start_city);
		detail_editor_end_city = (TextView) findViewById(R.id.detail_editor_end_city);
		detail_editor_order_receive_name = (TextView) findViewById(R.id.detail_editor_order_receive_name);

		detail_editor_order_receive_phone = (TextView) findViewById(R.id.detail_editor_order_receive_phone);
		detail_editor_order_receive_address = (TextView) findViewById(R.id.detail_editor_order_receive_address);
		detail_editor_order_send_address = (TextView) findViewById(R.id.detail_editor_order_send_address);
		detail_editor_order_send_time = (TextView) findViewById(R.id.detail_editor_order_goods_send_time);

		detail_editor_order_goods_category = (TextView) findViewById(R.id.detail_editor_order_goods_category);

		detail_editor_order_trans_price = (EditText) findViewById(R.id.detail_editor_order_trans_price);
		// The load and unload fee fields get the same watcher with the same arguments.
		detail_editor_order_trans_price.addTextChangedListener(new MaxLengthWatcher(
				6, detail_editor_order_trans_price, "运费"));
		
		detail_editor_order_goods_remark = (TextView) findViewById(R.id.detail_editor_order_goods_remark);
		// The remark field is shown but can't be edited here; finishModify still copies its text
		// back into goods.
		detail_editor_order_goods_remark.setClickable(false);
		detail_editor_order_goods_remark.setEnabled(false);
		detail_editor_order_goods_id = (TextView) findViewById(R.id.detail_editor_order_goods_id);
		detail_editor_order_goods_per = (TextView) findViewById(R.id.detail_editor_order_goods_per);
		detail_editor_order_send_name = (TextView) findViewById(R.id.detail_editor_order_send_name);
		detail_editor_order_send_phone = (TextView) findViewById(R.id.detail_editor_order_send_phone);
		detail_editor_remaid = (EditText) findViewById(R.id.detail_editor_remaid);

		detail_editor_order_load_cast = (EditText) findViewById(R.id.detail_editor_order_load_cast);
		detail_editor_order_load_cast.addTextChangedListener(new MaxLengthWatcher(
				6, detail_editor_order_load_cast, "运费"));
		detail_editor_order_unload_cast = (EditText) findViewById(R.id.detail_editor_order_unload_cast);
		detail_editor_order_unload_cast.addTextChangedListener(new MaxLengthWatcher(
				6, detail_editor_order_unload_cast, "运费"));

		detail_editor_order_cancel = (TextView) findViewById(R.id.detail_editor_order_cancel);
		detail_editor_order_cancel.setOnClickListener(this);

		detail_editor_order_reciever_connect = (ImageButton) findViewById(R.id.detail_editor_order_reciever_connect);
		detail_editor_order_send_connect = (ImageButton) findViewById(R.id.detail_editor_order_send_connect);

		detail_editor_order_send_connect.setOnClickListener(this);
		detail_editor_order_reciever_connect.setOnClickListener(this);

		detail_editor_order_goods_order_state = (TextView) findViewById(R.id.detail_editor_order_goods_order_state);

		detail_editor_remain_add = (ImageButton) findViewById(R.id.detail_editor_remain_add);
		detail_editor_remain_add.setOnClickListener(this);

		detail_editor_remain_reduce = (ImageButton) findViewById(R.id.detail_editor_remain_reduce);
		detail_editor_remain_reduce.setOnClickListener(this);

		detail_editor_order_pay_way = (TextView) findViewById(R.id.detail_editor_order_pay_way);
		detail_editor_order_pay_way.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The root of gridview_layout is the GridView itself, which is why the inflated
				// view can be cast directly.
				View view = LayoutInflater.from(OrderDetailEditerActivity.this).inflate(R.layout.gridview_layout, null, false);
				GridView gridView = (GridView) view;
				strings = Arrays.asList(getResources(). 
						    getStringArray(R.array.pay_way));
				// The dialog wraps the inflated grid, so its items can be tapped as soon as
				// setDailDialog shows it.
				final NomalDialogWithViewContent pickerDialog = new NomalDialogWithViewContent(OrderDetailEditerActivity.this, "请选择付款方式", view, "", "");
				   pickerDialog.setDailDialog();  
				    GridViewAdapter gridViewAdapters = new GridViewAdapter<String>(OrderDetailEditerActivity.this, strings, false);
				   	// pickerDialog is final so that this listener can close it once an item is
				   	// chosen.
				   	gridView.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The label shown comes from strings at the tapped position, so the
							// text and the code in way both come from one index.
							detail_editor_order_pay_way.setText(new StringBuilder(strings.get(position)).toString());
							// payment codes start at 1
							way = position+1;
							pickerDialog.dismiss();
						}
					});
				    gridView.setAdapter(gridViewAdapters);   				}
		});
	}

	@Override
	public void getData() {
		// If the response can't be parsed or a needed key is missing, the catch below shows a
		// toast and closes the page instead of showing empty fields.
		Bundle extras = getIntent().getExtras();
		String response = extras.getString("resopnse");
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(response);
			refreshView(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtils.showToast("获取货单详情失败，请稍后再试！");
			finish();
		}

	}

	private void refreshView(JSONObject jsonObject) throws JSONException {

		// Needs the keys object.goods, object.startFrom and object.targetAddress; if any one is
		// missing, a JSONException leaves refreshView for getData to handle.
		goods = GsonBeanFactory.getBean(
				jsonObject.getJSONObject("object").getJSONObject("goods")
						.toString(), GoodsWithCarNumber.class);
		startFrom = GsonBeanFactory.getBean(
				jsonObject.getJSONObject("object").getJSONObject("startFrom")
						.toString(), Address.class);
		targetAddress = GsonBeanFactory.getBean(
				jsonObject.getJSONObject("object").getJSONObject("targetAddress")
						.toString(), Address.class);
		goods = goods;

		// Starts the working count from the server value, so the add and reduce buttons first step
		// from it.
		goodsremaind = goods.getRemainderNumbers();
		detail_editor_start_city.setText(startFrom.getProvinceAndCity());
		detail_editor_end_city.setText(targetAddress.getProvinceAndCity());

		detail_editor_order_receive_name.setText(targetAddress.getName());
		detail_editor_order_receive_phone.setText(targetAddress.getPhone());
		detail_editor_order_receive_address.setText(targetAddress
				.getCompleteAddress());
		detail_editor_order_send_address.setText(startFrom.getCompleteAddress());
		detail_editor_order_send_time.setText(goods.getCreatedString());
		detail_editor_order_send_name.setText(startFrom.getName());
		detail_editor_order_send_phone.setText(startFrom.getPhone());

		detail_editor_order_goods_category.setText(goods.getType());
		// Adding an empty string turns the number into text for the editable field.
		detail_editor_order_trans_price.setText(goods.getPrice()+"");
		detail_editor_order_goods_remark.setText(goods.getRemark());
		detail_editor_order_goods_id.setText(new StringBuilder(String.valueOf(goods.getGoodNo())).toString());
		detail_editor_order_goods_per.setText(goods.getDailyNumbers() + "");
		// The fees may be null; the field then keeps its layout default, and finishModify sends
		// null if it stays empty.
		if(goods.getLoadingFee() !=null){
			detail_editor_order_load_cast.setText(goods.getLoadingFee()+"");
		}
		if(goods.getUnloadingFee() !=null){
			detail_editor_order_unload_cast.setText(goods.getUnloadingFee()+"");
		}

		detail_editor_remaid.setText(new StringBuilder(String.valueOf(goodsremaind)).toString());
		// Fills in the loading, delivering and finished counts in order; for example, counts 2, 1
		// and 3 put 2 in the first slot, 1 in the second and 3 in the third.
		String stateFormat ="装货%s辆    |   送货中%s辆    |   送达%s辆";
		String stateText = String.format(stateFormat, goods.getLoadingNumber(),goods.getDeliveringNumber(),goods.getFinishNumber());
		detail_editor_order_goods_order_state.setText(stateText);
		detail_editor_order_pay_way.setText(goods.getPaymentString());
		// Because way is seeded here, saving without opening the picker sends the order's existing
		// payment code.
		way = goods.getPayment();

	}

	@Override
	public void showContent() {

	}
 
	@Override
	public void onClick(View v) {
		// These stay null unless a contact button was pressed, so the call dialog below opens only
		// for those two cases.
		String phone = null;
		String name = null;
		// 加减车辆数从输入框里的数算起；为空或无效时沿用原数
		try {
			// Parsed before the switch, so add and reduce work from what the user typed; typing 5
			// and pressing reduce shows 4. A blank or non-numeric field leaves the previous count.
			goodsremaind = Integer.parseInt(detail_editor_remaid.getText().toString());
		} catch (NumberFormatException e) {
		}
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.detail_editor_remain_reduce:
			// Reduce never goes below zero; a typed -3 followed by reduce becomes 0.
			if (goodsremaind <= 0) {
				goodsremaind = 0;
			} else {
				goodsremaind--;
			}
			detail_editor_remaid.setText(new StringBuilder(String.valueOf(goodsremaind)).toString());
			break;
		case R.id.detail_editor_remain_add:
			// Add has no upper limit.
			goodsremaind++;
			detail_editor_remaid.setText(new StringBuilder(String.valueOf(goodsremaind)).toString());
			break;
		case R.id.detail_editor_order_reciever_connect:
			phone = detail_editor_order_receive_phone.getText().toString();
			name = detail_editor_order_receive_name.getText().toString();
			break;
		case R.id.detail_editor_order_send_connect:
			phone = detail_editor_order_send_phone.getText().toString();
			name = detail_editor_order_send_name.getText().toString();
			break;
		case R.id.detail_editor_order_cancel:
				// finishModify parses the count and fees with parseInt and Float.valueOf, which
				// throw NumberFormatException on text such as "1.2.3". Fields set before the bad
				// one stay changed in goods.
				try{
					finishModify();
			}catch(NumberFormatException e){
				ToastUtils.showToast("请输入合法参数");
			}
			break;
		default:
			break;
		}
		if(phone!=null && name!=null ){
			new DailControlCenterDialog(OrderDetailEditerActivity.this, name, phone, "取消", "呼叫").setDailDialog();
		}
	}

	private void finishModify() {
		// The vehicle count and the price are required; an empty value returns before any request
		// is made.
		if(isViewSet(detail_editor_remaid)){
			goods.setRemainderNumbers(Integer.parseInt(detail_editor_remaid.getText().toString()));
		}else{
			ToastUtils.showToast("车辆数不能为空");
			return;
		}
		if(isViewSet(detail_editor_order_trans_price)){
			goods.setPrice(Float.valueOf(detail_editor_order_trans_price.getText().toString()));
		}else{
			ToastUtils.showToast("运费不能为空");
			return;
		}
		// An empty load or unload fee doesn't stop the save; the fee is set to null and that null
		// goes in the request.
		if(isViewSet(detail_editor_order_load_cast)){
			goods.setLoadingFee(Float.valueOf(detail_editor_order_load_cast.getText().toString()));
		}else{
			ToastUtils.showToast("装货费不能为空");
			goods.setLoadingFee(null);
		}
		if(isViewSet(detail_editor_order_unload_cast)){
			goods.setUnloadingFee(Float.valueOf(detail_editor_order_unload_cast.getText().toString()));
		}else{
			ToastUtils.showToast("卸货费不能为空");
			goods.setUnloadingFee(null);
		}
		if(isViewSet(detail_editor_order_goods_remark)){
			goods.setRemark(detail_editor_order_goods_remark.getText().toString());
		}
		// The payment check is the last gate; the request is built and sent only inside this
		// branch.
		if(isViewSet(detail_editor_order_pay_way)){
			goods.setPayment(way);
			// The payment and state are written into goods before serialization, so they go out in
			// the same body as the edited fields.
			goods.setState(6);
			startLoadingStatus("正在修改，请稍等");
			final HttpUtils httpUtils = new HttpUtils();
			// sHttpCache is static, so this clears cached responses for every HttpUtils instance
			// in the process, not just this one.
			HttpUtils.sHttpCache.clear();
			RequestParams params = new RequestParams();
			params.addBodyParameter("user_id", UserAccount.getInstance().getUserId());
			// The bean is sent as fastjson output, while incoming data is parsed with
			// GsonBeanFactory; the field names must suit both libraries.
			params.addBodyParameter("goods", JSON.toJSONString(goods));
			Rlog.i(goods.toString());
			httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/goods/goodsUpdate",
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException e, String s) {
							// The loading state must be stopped on both outcomes; otherwise the
							// loading indicator stays on screen.
							stopLoadingStatus();
							ToastUtils.showToast("修改货单失败\n"+s);
						}

						@Override
						public void onSuccess(final ResponseInfo<String> responseInfo) {
							stopLoadingStatus();
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(responseInfo.result);
								Rlog.i("result = " + responseInfo.result);
								// A code of 0 means success; any other code shows the server's msg
								// and leaves the page open for more edits.
								final int code = jsonObject.getInt("code");
								if (code == 0) {
									GoodsWithCarNumber parseObject = GsonBeanFactory.getBean(jsonObject.getJSONObject("object").getJSONObject("goods").toString(),GoodsWithCarNumber.class);										
									// close the page shortly after the success toast
									new Thread(new Runnable() {
										public void run() {
											try {
												Thread.sleep(500);
												Intent data = new Intent();
												data.putExtra("goods", responseInfo.result);
												setResult(Activity.RESULT_OK, data);
												finish();
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									}).start();

									ToastUtils.showToast("修改货单成功");
								} else if (code != 0) {
									ToastUtils.showToast("修改货单失败"+jsonObject.getString("msg")) ;
								}
							} catch (JSONException e) {
								// A response that isn't valid JSON, or lacks code or object.goods,
								// ends here and the page stays open.
								ToastUtils.showToast("修改货单失败JSON解析错误") ;
								Rlog.e(""+e);
								e.printStackTrace();
							}
						}
					});
		}else{
			// Reached when the payment field is empty; the changes already written to goods are
			// not sent.
			ToastUtils.showToast("付款方式不能为空");
			return;
		}
	}
}
