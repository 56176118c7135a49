/*
 * Builds and submits a shipping order for a cargo owner. It checks the account's state and role,
 * then binds the form. When launched with TAG 1 it prefills the form from a passed
 * GoodsWithCarNumber and two Address extras. The addresses come back from
 * ChooesStartAddressActivity through onActivityResult. On submit, submitOrder checks each field in
 * turn, fills a Goods bean, serializes it with fastjson and POSTs it. The server's JSON code then
 * decides whether to report an error, return RESULT_OK, or open the orders screen. A seven-day
 * strip of DateItemView items sets choosenDate, which becomes the send time.
 */
package com.draverel.owner.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.draverel.owner.R;
import com.draverel.owner.adapters.GridViewAdapter;
import com.draverel.owner.application.KamoApplication;
import com.draverel.owner.beans.Address;
import com.draverel.owner.beans.Goods;
import com.draverel.owner.beans.GoodsWithCarNumber;
import com.draverel.owner.dialog.NomalDialogWithStringContent;
import com.draverel.owner.dialog.NomalDialogWithViewContent;
import com.draverel.owner.fragments.AddressFragment;
import com.draverel.owner.fragments.OrdersVoMainFragment;
import com.draverel.owner.utils.MaxLengthWatcher;
import com.draverel.owner.utils.ToastUtils;
import com.draverel.owner.utils.UserAccount;
import com.draverel.owner.utils.log.Rlog;
import com.draverel.owner.views.DateItemView;
import com.draverel.owner.views.DateTimePickDialogUtil;
import com.draverel.owner.views.ItemClickListner;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderActivity extends BaseActivity implements
		View.OnClickListener {

	private Intent intent;
	ImageView iv_back;
	RelativeLayout rl_create_order_activity_start_address;
	RelativeLayout rl_create_order_activity_end_address;
	private TextView tv_create_order_activity_time;
	Button bt_create_order_activity_ok;

	/**
	 * Set by the TAG 1 extras or by request code 1 in onActivityResult. submitOrder needs it
	 * non-null, and its id must be above 0 to send send_id.
	 */
	private Address sending_address;
	/**
	 * Set by the TAG 1 extras or by request code 2 in onActivityResult. submitOrder rejects the
	 * order while it is null or its id is not positive.
	 */
	private Address recriving_address;

	// 需求车辆数
	private EditText create_order_activity_goods_weight;
	private EditText create_order_activity_goods_per_weight;
	// 运费
	private EditText create_order_activity_goods_cast;
	// 备注
	private EditText tv_create_order_activity_remark_tip;
	// 发货地
	private TextView tv_create_order_activity_start_address;
	// 收货地
	private TextView tv_create_order_activity_end_address;
	// 货物类型
	private TextView create_order_activity_goods_category;
	private TextView create_order_activity_goods_unit;
	// 支付方式
	private TextView sp_create_order_activity_pay_way;
	// 装货费
	private EditText create_order_activity_upload_cast;
	// 卸货费
	private EditText create_order_activity_download_cast;

	/**
	 * Payment code sent with the order. 0 means nothing chosen yet and blocks submitOrder. The
	 * picker stores position + 1, so the first pay_way entry is code 1.
	 */
	private int way;
	private String unit = "吨";
	/**
	 * Non-null only for a TAG 1 launch. It then supplies the prefilled values and overrides the
	 * start address id in submitOrder.
	 */
	private GoodsWithCarNumber goods_order;
	Resources resources;

	private int Create;

	GridView gv_list_view;

	SimpleDateFormat yearMonthDayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	// --------------------------------------------------------------------------------
	/**
	 * 时间选择器
	 */
	private DateItemView item1;
	private DateItemView item2;
	private DateItemView item3;
	private DateItemView item4;
	private DateItemView item5;
	private DateItemView item6;
	private DateItemView item7;

	SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM/dd");
	SimpleDateFormat weekdayFormat = new SimpleDateFormat("E");

	/**
	 * Static, so the time picked in the time dialog is shared by every instance of this activity
	 * rather than kept per screen.
	 */
	private static String date;
	/**
	 * Slot k holds the view for today plus k days; dates holds the matching Date at the same
	 * index.
	 */
	private DateItemView[] items = new DateItemView[7];
	private Date[] dates = new Date[7];

	/**
	 * Index of the selected date item, 0 to 6. 10 is a sentinel outside that range, meaning the
	 * next click on any item counts as a new selection.
	 */
	private int currentPosiotn = 10;
	/**
	 * Formatted yyyy-MM-dd and sent as the order's send time. It stays null if the date strip is
	 * never set up.
	 */
	private String choosenDate;

	/**
	 * Launch mode read from the extras. 1 means reshipping an earlier order, and anything else
	 * means a fresh form.
	 */
	int TAG;

	// 价格参考
	private TextView create_order_activity_ref_price;
	private GridViewAdapter<String> gridViewAdapter;
	private String[] mItems;
	Bundle bundle;

	// --------------------------------------------------------------------------------

	@Override
	public void setContentView() {
		// An account in any state other than 3 gets a two-button dialog. Both buttons close this
		// screen, and the cancel callback first opens AuthenticationActivity.
		if (UserAccount.getInstance().getUser().getState() != 3) {
			NomalDialogWithStringContent dialog = new NomalDialogWithStringContent(
					this, "提示", "亲，通过认证即可发货，赶紧去认证吧！", "取消", "确定",
					new NomalDialogWithStringContent.DialogClickListener() {
						@Override
						public void onOKClick(DialogInterface dialog) {
							dialog.dismiss();
							CreateOrderActivity.this.finish();
						}

						@Override
						public void onCancelClick(DialogInterface dialog) {
							Intent intent = new Intent();
							intent.setClass(CreateOrderActivity.this,
									AuthenticationActivity.class);
							startActivity(intent);
							dialog.dismiss();
							CreateOrderActivity.this.finish();
						}
					});
			dialog.setDailDialog();
		}

		// A role-2 account is told it cannot ship, and the activity finishes. The layout below is
		// still inflated in every case, so findViews can run before the finish takes effect.
		if (UserAccount.getInstance().getUserRole() != 1) {
			if (UserAccount.getInstance().getUserRole() == 2) {
				ToastUtils.showToast("您的账号是财务人员子账号，不能发货");
				finish();
			}
		}
		setContentView(R.layout.kamo_create_order_activity_main);
	}

	@Override
	public void findViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_create_order_activity_time = (TextView) findViewById(R.id.tv_create_order_activity_time);
		rl_create_order_activity_end_address = (RelativeLayout) findViewById(R.id.rl_create_order_activity_end_address);
		rl_create_order_activity_start_address = (RelativeLayout) findViewById(R.id.rl_create_order_activity_start_address);
		bt_create_order_activity_ok = (Button) findViewById(R.id.bt_create_order_activity_ok);
		rl_create_order_activity_end_address.setOnClickListener(this);
		rl_create_order_activity_start_address.setOnClickListener(this);
		bt_create_order_activity_ok.setOnClickListener(this);

		create_order_activity_goods_weight = (EditText) findViewById(R.id.create_order_activity_goods_weight);
		// Each MaxLengthWatcher gets a length cap and a label for its field: 5 for the vehicle
		// count, 6 for each fee.
		create_order_activity_goods_weight.addTextChangedListener(new MaxLengthWatcher(5,
				create_order_activity_goods_weight,"车辆"));
		create_order_activity_goods_per_weight = (EditText) findViewById(R.id.create_order_activity_goods_per_weight);
		create_order_activity_goods_cast = (EditText) findViewById(R.id.create_order_activity_goods_cast);
		create_order_activity_goods_cast.addTextChangedListener(new MaxLengthWatcher(6,
				create_order_activity_goods_cast,"运费"));
		tv_create_order_activity_remark_tip = (EditText) findViewById(R.id.tv_create_order_activity_remark_tip);
		tv_create_order_activity_start_address = (TextView) findViewById(R.id.tv_create_order_activity_start_address);
		tv_create_order_activity_end_address = (TextView) findViewById(R.id.tv_create_order_activity_end_address);
		create_order_activity_goods_category = (TextView) findViewById(R.id.create_order_activity_goods_category);
		create_order_activity_upload_cast = (EditText) findViewById(R.id.create_order_activity_upload_cast);
		create_order_activity_upload_cast.addTextChangedListener(new MaxLengthWatcher(6,
				create_order_activity_upload_cast,"装货费"));
		create_order_activity_download_cast = (EditText) findViewById(R.id.create_order_activity_download_cast);
		create_order_activity_download_cast.addTextChangedListener(new MaxLengthWatcher(6,
				create_order_activity_download_cast,"卸货费"));
		/* 付款方式选项 */
		this.mItems = getResources().getStringArray(R.array.pay_way);
		sp_create_order_activity_pay_way = (TextView) findViewById(R.id.sp_create_order_activity_pay_way);
		sp_create_order_activity_pay_way.setOnClickListener(this);

		create_order_activity_goods_category.setOnClickListener(this);

		create_order_activity_goods_unit = (TextView) findViewById(R.id.create_order_activity_goods_unit);
		create_order_activity_ref_price = (TextView) findViewById(R.id.create_order_activity_ref_price);
		create_order_activity_ref_price.setOnClickListener(this);

		bundle = getIntent().getExtras();

		// Everything below, including the date strip, is wired only when the intent carries
		// extras. Without extras the date items stay unbound and choosenDate stays null.
		if (bundle != null) {
			TAG = bundle.getInt("TAG");
			if (TAG + "" != null) {

				switch (TAG) {

				case 1: // 二次发货
					goods_order = (GoodsWithCarNumber) bundle
							.getSerializable("goods");
					recriving_address = (Address) bundle
							.getSerializable("targetAddress");
					sending_address = (Address) bundle
							.getSerializable("startFrom");

					Rlog.d("goods++++++", "" + goods_order);
					Rlog.d("startFrom++++++", "" + sending_address);
					Rlog.d("targetAddress++++++", "" + recriving_address);
					// Must run after every view above is found, because setTextView writes into
					// those fields.
					setTextView();
					break;

				default:
					break;
				}

			}
			
			// --------------------------------------------------------------------------------
			/*
			 * 时间选择器
			 */
			item1 = (DateItemView) findViewById(R.id.l1);
			item2 = (DateItemView) findViewById(R.id.l2);
			item3 = (DateItemView) findViewById(R.id.l3);
			item4 = (DateItemView) findViewById(R.id.l4);
			item5 = (DateItemView) findViewById(R.id.l5);
			item6 = (DateItemView) findViewById(R.id.l6);
			item7 = (DateItemView) findViewById(R.id.l7);

			items[0] = item1;
			items[1] = item2;
			items[2] = item3;
			items[3] = item4;
			items[4] = item5;
			items[5] = item6;
			items[6] = item7;

			/* 7个Item 对应从今天起的7个日期 */
			dates[0] = new Date(System.currentTimeMillis()); // 日期
			for (int i = 1; i < 7; i++) {
				dates[i] = getAddDayDate(i);
			}
			// Preselects today so an order submitted without touching the strip still has a send
			// date.
			setDay();
			for (int i = 0; i < 7; i++) {
				items[i].setContent(i, dates[i], new ItemClickListner() {

					@Override
					public void onItemClicked(int position, Date date,
							DateItemView view) {
						System.out.println(date);
						System.out.println("currentPosiotn = " + currentPosiotn);
						System.out.println("i = " + position);
						// Clicking a new item selects it, clears the other six, records its date
						// and remembers its index. Clicking the selected item again only resets
						// the index to 10 and leaves choosenDate and the highlight as they were.
						// Example: click 3 sets index 3, click 3 again sets 10, and a third click
						// on 3 selects it anew.
						if (currentPosiotn != position) {
							for (int k = 0; k < 7; k++) {
								if (k == position) {
									items[k].setSelcected();
									choosenDate = yearMonthDayFormat.format(date);
								} else {
									items[k].setUnSelcected();
								}
							}
							currentPosiotn = position;
						} else {
							currentPosiotn = 10;
						}
					}
				});
			}
			// --------------------------------------------------------------------------------
		}

	}

	/**
	 * Marks item 0 selected, sets choosenDate to today and sets currentPosiotn to 0, so the first
	 * click on item 0 counts as a repeat.
	 */
	private void setDay() {
		items[0].setSelcected();
		choosenDate = yearMonthDayFormat.format(new Date(System.currentTimeMillis()));
		currentPosiotn = 0;
	}

	/**
	 * @param i
	 *            add Day to current Day
	 * @return return the current + i Day
	 */
	private Date getAddDayDate(int i) {
		// Adding to DAY_OF_YEAR carries into the next month or year. For example, Dec 30 plus 3
		// days gives Jan 2 of the following year.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, i); // 在当前时间上加 i 天
		return calendar.getTime();
	}

	/**
	 * Copies the reshipped order into the form, skipping any null values so the layout hints stay
	 * visible. When goods_order is set, both address fields must be non-null, because their
	 * complete addresses are read without a check.
	 */
	private void setTextView() {
		if (goods_order != null) {
			if (goods_order.getNumbers() != null) {
				create_order_activity_goods_weight
						.setText("" + goods_order.getNumbers());
			}
			if (goods_order.getPrice() != null) {
				create_order_activity_goods_cast
						.setText("" + goods_order.getPrice());
			}
			if (goods_order.getRemark() != null) {
				tv_create_order_activity_remark_tip.setText(goods_order
						.getRemark());
			}
			// A null complete address shows a prompt hint instead of text.
			if (sending_address.getCompleteAddress() == null) {
				tv_create_order_activity_start_address.setHint("请选择发货地址");
			} else {
				tv_create_order_activity_start_address.setText(sending_address
						.getCompleteAddress());
			}
			if (recriving_address.getCompleteAddress() == null) {
				tv_create_order_activity_end_address.setHint("请选择收货地址");
			} else {
				tv_create_order_activity_end_address
						.setText(recriving_address.getCompleteAddress());
			}
			if (goods_order.getType() != null) {
				create_order_activity_goods_category
						.setText(goods_order.getType());
			}
			if (goods_order.getLoadingFee() != null) {
				create_order_activity_upload_cast.setText(""
						+ goods_order.getLoadingFee());
			}
			if (goods_order.getUnloadingFee() != null) {
				create_order_activity_download_cast.setText(""
						+ goods_order.getUnloadingFee());
			}
			if (goods_order.getPayment() + "" != null) {

				// Restores both the payment label and the way code, so the form can be resubmitted
				// without opening the payment picker again.
				setPayment(goods_order.getPayment());

			}
		}
	}

	/**
	 * Maps codes 1 to 4 to their labels; any other code leaves the view blank. way is then copied
	 * from goods_order, not from the argument, so this needs goods_order non-null.
	 */
	private void setPayment(int payment) {
		String text = "";
		switch (payment) {
		case 1:
			text = "货到付现";
			break;
		case 2:
			text = "货到转账";
			break;
		case 3:
			text = "货到回结";
			break;
		case 4:
			text = "预付运费";
			break;

		default:
			break;
		}
		sp_create_order_activity_pay_way.setText(text + "");
		way = goods_order.getPayment();
	}

	@Override
	public void getData() {
		// Keeps the keyboard hidden when the screen opens, and resizes the layout when the
		// keyboard appears so the form stays reachable.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public void showContent() {
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		// 返回
		case R.id.iv_back:
			finish();
			break;
		// The picker writes its text into the time view, and the callback also stores it in the
		// static date field.
		case R.id.ll_time_picker: // 设置货运时间
			DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
					this);
			dateTimePicKDialog.dateTimePicKDialog(
					tv_create_order_activity_time,
					new DateTimePickDialogUtil.IDateTimePickerFinish() {
						@Override
						public void finishedPick(String date) {
							CreateOrderActivity.date = date;
						}
					});
			break;

		// Request code 1 marks the start address and code 2 the end address. onActivityResult uses
		// these codes to route the returned Address.
		case R.id.rl_create_order_activity_start_address:
			intent = new Intent();
			intent.putExtra("state", AddressFragment.SEND);
			intent.setClass(this, ChooesStartAddressActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.rl_create_order_activity_end_address:
			intent = new Intent();
			intent.setClass(this, ChooesStartAddressActivity.class);
			intent.putExtra("state", AddressFragment.RECEIVE);
			startActivityForResult(intent, 2);
			break;

		case R.id.create_order_activity_goods_category: // 选择货物类型
			setGoodsCategoryDialog();
			break;

		case R.id.sp_create_order_activity_pay_way: // 选择付款方式
			// Builds a grid dialog of the pay_way entries. A tap stores position + 1 in way, shows
			// the label and closes the dialog. The dialog is shown before the adapter is attached.
			final GridView view = (GridView) LayoutInflater.from(this).inflate(
					R.layout.gridview_layout, null, false);
			view.setSelector(new ColorDrawable(Color.parseColor("#999999")));
			final List<String> strings = Arrays.asList(getResources()
					.getStringArray(R.array.pay_way));
			final NomalDialogWithViewContent pickerDialog = new NomalDialogWithViewContent(
					this, "请选择付款方式", view, "", "");
			pickerDialog.setDailDialog();
			final GridViewAdapter gridViewAdapter = new GridViewAdapter<String>(
					this, strings, false);
			view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					way = position + 1;
					sp_create_order_activity_pay_way.setText(strings
							.get(position) + "");
					pickerDialog.dismiss();
				}
			});
			view.setAdapter(gridViewAdapter);
			break;

		case R.id.bt_create_order_activity_ok:
			// submitOrder parses several fields with Float.valueOf. Text that cannot be parsed
			// throws NumberFormatException, which ends the submit with a toast and sends nothing.
			try {
				submitOrder();
			} catch (NumberFormatException e) {
				ToastUtils.showToast("请输入合法参数");
			}

			break;

		default:
			break;
		}

	}

	// 货物类型填写
	private void setGoodsCategoryDialog() {

		// Same grid-dialog pattern as the payment picker, but it uses the category array. A tap
		// writes the chosen text into the category view, which submitOrder later reads back.
		final GridView view = (GridView) LayoutInflater.from(this).inflate(
				R.layout.gridview_layout, null, false);
		view.setSelector(new ColorDrawable(Color.parseColor("#999999")));
		final List<String> strings = Arrays.asList(getResources()
				.getStringArray(R.array.category));
		final NomalDialogWithViewContent pickerDialog = new NomalDialogWithViewContent(
				this, "请选择货物类型", view, "", "");
		pickerDialog.setDailDialog();
		final GridViewAdapter gridViewAdapter = new GridViewAdapter<String>(
				this, strings, false);
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				create_order_activity_goods_category.setText(strings
						.get(position) + "");
				// Refreshes the reference price once the category changes.
				showRefPrice();
				pickerDialog.dismiss();
			}
		});
		view.setAdapter(gridViewAdapter);

	}

	private void showRefPrice() {
		getRefPrice();
	}

	private void getRefPrice() {
	}

	/**
	 * Validates the fields in a fixed order and stops at the first failure with a toast, so no
	 * request goes out until every required field passes. The required fields are the receiving
	 * address, vehicle count, freight, payment and category. The loading fee, unloading fee and
	 * remark are optional.
	 */
	private void submitOrder() {
		final Goods goods = new Goods();
		HttpUtils http = new HttpUtils();
		// Clears the library's static HTTP cache before this request is built.
		HttpUtils.sHttpCache.clear();
		RequestParams params = new RequestParams();
		if (sending_address != null) {
			if (sending_address.getId() > 0) {
				goods.setStartFrom(sending_address.getId());

			} else {
				ToastUtils.showToast(KamoApplication.newInstance(), "发货地址是否正确");
				return;
			}

		}
		// For a reshipped order this replaces the start id taken from sending_address with the id
		// stored on goods_order.
		if (goods_order != null) {
			if (goods_order.getId() > 0) {
				goods.setStartFrom(goods_order.getStartFrom());

			} else {
				ToastUtils.showToast(KamoApplication.newInstance(), "发货地址是否正确");
				return;
			}

		}

		if (recriving_address != null) {
			if (recriving_address.getId() > 0) {
				goods.setDestination(recriving_address.getId());

				// user_id and receive_id go out as separate form fields alongside the JSON goods
				// field.
				params.addBodyParameter("user_id", UserAccount.getInstance()
						.getUserId());
				params.addBodyParameter("receive_id", recriving_address.getId()
						+ "");

			} else {
				ToastUtils.showToast(KamoApplication.newInstance(), "收货地址是否填写");
				return;
			}
		} else {
			ToastUtils.showToast(KamoApplication.newInstance(), "收货地址是否填写");
			return;
		}

		if (isViewSet(create_order_activity_goods_weight)) {
			goods.setNumbers(Float.valueOf(create_order_activity_goods_weight
					.getText().toString()));
		} else {
			ToastUtils.showToast(KamoApplication.newInstance(), "需求车辆是否填写");
			return;
		}
		// The count is parsed again and cut to an int for the remaining count. For example, "2.7"
		// gives numbers 2.7 and a remaining count of 2, while "0.5" gives 0 and is rejected.
		float numbers = Float.valueOf(create_order_activity_goods_weight
				.getText().toString());
		int remainderNumbers = (int) numbers;
		if (remainderNumbers <= 0) {
			ToastUtils.showToast("需求车辆数需大于0");
			return;
		} else {
			goods.setRemainderNumbers(remainderNumbers);
		}

		if (isViewSet(create_order_activity_goods_cast)) {

			// Freight must parse to a value above 0. "0" and "-5" are both rejected with the same
			// prompt as an empty field.
			if (Float.valueOf(create_order_activity_goods_cast.getText()
					.toString()) > 0) {
				goods.setPrice(Float.valueOf(create_order_activity_goods_cast
						.getText().toString()));
			} else {
				ToastUtils.showToast(KamoApplication.newInstance(), "运费是否填写");
				return;
			}
		} else {
			ToastUtils.showToast(KamoApplication.newInstance(), "运费是否填写");
			Rlog.e("tvGoodsPrice.getHint().toString().equals(tvGoodsPrice.getText().toString())");
			return;
		}
		if (isViewSet(tv_create_order_activity_remark_tip)) {
			// More than 30 characters blocks the submit. Exactly 30 is accepted.
			if (tv_create_order_activity_remark_tip.getText().length() > 30) {
				ToastUtils.showToast("备注内容(最多输入30个字)，请重新输入");
				return;
			} else {
				goods.setRemark(tv_create_order_activity_remark_tip.getText()
						.toString());
			}

		}
		// 0 is the unchosen default, so this passes only after the picker or setPayment has set a
		// code.
		if (way != 0) {
			goods.setPayment(way);
		} else {
			ToastUtils.showToast("付款方式不能为空！");
			return;
		}
		if (isViewSet(create_order_activity_upload_cast)) {
			Rlog.i("setLoadingFee -- > "
					+ create_order_activity_upload_cast.getText().toString());
			goods.setLoadingFee(Float
					.valueOf(create_order_activity_upload_cast.getText()
							.toString()));
		}
		if (isViewSet(create_order_activity_download_cast)) {
			Rlog.i("setUnloadingFee -- > "
					+ create_order_activity_download_cast.getText().toString());
			goods.setUnloadingFee(Float
					.valueOf(create_order_activity_download_cast.getText()
							.toString()));
		}
		if (isViewSet(create_order_activity_goods_category)) {
			goods.setType(create_order_activity_goods_category.getText()
					.toString());
		} else {
			ToastUtils.showToast(KamoApplication.newInstance(), "货物类型是否填写");
			Rlog.e("tvGoodsCategory.getHint().toString().equals(tvGoodsCategory.getText().toString())");
			return;
		}
		// A null sending address is rejected here even though the earlier checks skipped it.
		// send_id is added only when the id is positive.
		if (sending_address != null) {
			if (sending_address.getId() > 0) {
				params.addBodyParameter("send_id", String
						.valueOf(sending_address.getId()));

			}

		} else {
			Rlog.e("tvCarCategory.getHint().toString().equals(tvCarCategory.getText().toString())");
			ToastUtils.showToast(KamoApplication.newInstance(), "发货人是否填写");
			return;
		}

		// The unit is always sent as vehicles, whatever the unit field holds.
		goods.setUnit("辆");
		goods.setUserId(UserAccount.getInstance().getUser().getId());
		goods.setSendTime(choosenDate);

		Rlog.d(goods.toString());
		// The whole Goods bean travels as one fastjson string in the goods form field.
		params.addBodyParameter("goods", JSON.toJSONString(goods));
		startLoadingStatus("正在创建货单");
		http.send(HttpRequest.HttpMethod.POST,
				"http://api.example/goods/goodsAdd", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String message) {
						stopLoadingStatus();
						ToastUtils.showToast(KamoApplication.newInstance(),
								"创建货单货单失败，请稍后再试\n" + message);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						stopLoadingStatus();

						JSONObject object;
						try {
							object = new JSONObject(responseInfo.result);

							// A code of 0 means success. Any other code shows the server's msg
							// text, and a body that is not valid JSON shows a generic failure.
							if (object.getInt("code") == 0) {
								ToastUtils.showToast(
										KamoApplication.newInstance(), "创建货单成功");
								try {
									// Blocks the callback's thread for 500 ms before leaving the
									// screen.
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								if (bundle != null) {

									if (	bundle.getInt("TAG")+"" != null) {
										// For a TAG 1 reshipment this starts a new intent and
										// finishes. Every other case returns RESULT_OK to the
										// caller and finishes.
										if(bundle.getInt("TAG")==1){
											//二次货单发货
											intent = new Intent();
											intent.setClass(CreateOrderActivity.this,
													OrdersVoMainFragment.class);
											startActivity(intent);
											finish();
										}else{

										setResult(RESULT_OK);
										finish();

										}

									} else {
										setResult(RESULT_OK);
										finish();
									}
								} else {
									setResult(RESULT_OK);
									finish();
								}
							} else {
								ToastUtils.showToast(
										KamoApplication.newInstance(),
										"创建货单失败" + object.getString("msg"));
							}
						} catch (JSONException e) {
							ToastUtils.showToast(KamoApplication.newInstance(),
									"创建货单失败");
							e.printStackTrace();
						}
					}
				});
	}

	// 监听空白区域关闭软键盘
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On ACTION_DOWN the keyboard is hidden when the touch falls outside the focused EditText.
		// The event is still passed on, so the touched view gets its click.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	@Override
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 在onActivityResult中接收Activity传过来的值，在onActivityResult中进行setText
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Rlog.d("requestCode =" + requestCode);
		Rlog.d("resultCode =" + resultCode);
		// Only RESULT_OK results are read, and their data intent is expected to carry an Address
		// under address. Canceled picks leave the current address and its text unchanged.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case 1:
				sending_address = (Address) data.getSerializableExtra("address");
				Rlog.d(sending_address.toString());
				tv_create_order_activity_start_address.setText(sending_address
						.getCompleteAddress());
				break;
			case 2:
				recriving_address = (Address) data
						.getSerializableExtra("address");
				Rlog.d(recriving_address.toString());
				tv_create_order_activity_end_address
						.setText(recriving_address.getCompleteAddress());
				break;
			default:
				break;
			}
			// Runs after either address changes, so the reference price follows the latest route.
			getRefPrice();
		}
	}

}
