/*
 * First step of creating a goods order: it collects a send date from seven day items, start and
 * end addresses, car count, price, fees, payment type, goods type and remark. When the host
 * activity's extras carry TAG 1, the form is prefilled from a GoodsWithCarNumber and two Address
 * objects. Address pickers are started with request codes 1 and 2, and onActivityResult stores the
 * returned address in the matching field. The submit branch of onClick checks the fields in a
 * fixed order, builds a Goods and posts it as JSON with user, sender and receiver ids. The reply
 * is handled by GoodsAddCallback. sendTime, paymentType, startAddress and endAddress are the state
 * shared between these paths and the listeners that receive this fragment.
 */
package com.draverel.owner.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.draverel.owner.R;
import com.draverel.owner.activities.ChooesStartAddressActivity;
import com.draverel.owner.adapters.StringListAdapter;
import com.draverel.owner.application.KamoApplication;
import com.draverel.owner.beans.Address;
import com.draverel.owner.beans.Goods;
import com.draverel.owner.beans.GoodsWithCarNumber;
import com.draverel.owner.dialogs.ListDialog;
import com.draverel.owner.utils.InputWatcher;
import com.draverel.owner.utils.StringUtils;
import com.draverel.owner.utils.ToastUtils;
import com.draverel.owner.utils.UserManager;
import com.draverel.owner.views.DateItemView;
import com.draverel.owner.views.DateTimePickDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CreateOrderFirstFragment extends BaseFragment implements View.OnClickListener {

	/*****************		fileds			*****************/
	private DateItemView dayItem0; //今天
	private DateItemView dayItem1; //明天
	private DateItemView dayItem2; //后天
	private DateItemView dayItem3; //3
	private DateItemView dayItem4; //4
	private DateItemView dayItem5; //5
	private DateItemView dayItem6; //6
	
	/**
	 * Formatted with dateFormat as "yyyy-MM-dd". It is set to today in onCreateView, and the
	 * submit branch refuses an empty value.
	 */
	String sendTime; //发货时间
	private EditText carCountInput; //车辆数量
	private EditText extraInput;
	private EditText priceInput; //运费
	
	private EditText remarkInput; //备注信息
	
	private TextView extraView;
	TextView paymentView; //付款方式
	/**
	 * 0 means no payment type is chosen, and submit rejects it. The prefill maps 1 to 4 to display
	 * names.
	 */
	int paymentType; //付款类型
	
	Context context;
	Resources resources;
	private String placeholder="吨";
	private TextView timeLabelView;
	
	RelativeLayout startAddressLayout; //起始地址地址输入框
	RelativeLayout endAddressLayout; //结束地址输入

	

	
	private TextView startAddressView; //起始地址地址输入框
	private TextView endAddressView; //结束地址地址

	private EditText loadingFeeInput; //装货费
	private EditText unloadingFeeInput; //卸货费	
	private String[] paymentTypes; //付款类型列表
	
	TextView goodsTypeView; //发货类型视图
	
	TextView dateTitleView;

	/***************	date prepare	*****************************/
	
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
	/**
	 * Unlike dateFormat, these two formatters use the device's default locale.
	 */
	SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM/dd");
	SimpleDateFormat weekdayFormat = new SimpleDateFormat("E");
	
	/**
	 * dayItems and dates are parallel arrays: index i is the day that is i days after today.
	 */
	DateItemView[] dayItems = new DateItemView[7];
	private Date[] dates = new Date[7];
	
	/**
	 * Starts outside the 0 to 6 range of dayItems and is set to 0 when onCreateView selects the
	 * first day.
	 */
	int selectedDayIndex = 10;
	

	Button submitButton;//提交按钮
	
	/**
	 * goodsWithCar only comes from the host activity's extras. The two addresses come from those
	 * extras or from the picker results.
	 */
	private GoodsWithCarNumber goodsWithCar;
	private Address startAddress;
	private Address endAddress;
	int pageTag;
	Bundle bundle;
	Intent intent;
	
	View rootView;
	
	static String sharedTag;
	

	//Constructor
	public CreateOrderFirstFragment(){
	}


	/**
	 * 判断输入框内容是否填写
	 * @param field 输入框
	 * @return 已填写且不等于提示文字时为true
	 */
	private static boolean isFieldFilled(EditText field) {
		// Returns true only when the text is non-empty and differs from the hint; with hint "0", a
		// typed "0" counts as unfilled. The field must carry a hint, because getHint() is
		// dereferenced whenever text is present.
		if (!StringUtils.isEmpty(field.getText().toString())) {
			String whatISIt = "----"+field.getText().toString()+"----";
			if (!(field.getHint().toString().equals(field.getText().toString()))) {
				return true;
			}
		}
		
		return false;
	}
	
	/******************* overrides **********************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 返回地址选择的地址
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		String requestCodeLog = "requestCode ="+requestCode;
		String resultCodeLog = "resultCode =" + resultCode;
		// Only RESULT_OK results are applied. Request code 1 fills the start address and 2 fills
		// the end address, matching the codes used when the pickers are started in onClick.
		if (resultCode==Activity.RESULT_OK) {
			if (requestCode==1) {
				// The picker returns a serializable Address under the "address" extra, and its
				// complete address is shown in the view.
				startAddress = (Address) data.getSerializableExtra("address");
				String startAddressLog = startAddress.toString();
				startAddressView.setText(startAddress.getCompleteAddress());

			}else if (requestCode==2) {
				endAddress = (Address) data.getSerializableExtra("address");
				String endAddressLog = endAddress.toString();
				endAddressView.setText(endAddress.getCompleteAddress());
			}
		}
	}
	
	/**
	 * 初始化视图
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reset to "none chosen" each time the view is built; the prefill below may overwrite it.
		paymentType = 0;
		rootView = inflater.inflate(R.layout.fragment_createorder_first, container, false);
		context = getActivity();
		resources = getResources();
		
		dateTitleView = (TextView) rootView.findViewById(R.id.fragment_createOrderFirst_date_title);
		startAddressLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_createOrderFirst_layout_startAddressInput);
		endAddressLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_createOrderFirst_layout_endAddressInput);
		submitButton = (Button) rootView.findViewById(R.id.fragment_createOrderFirst_nextStep);
		
		
		startAddressLayout.setOnClickListener(this);
		endAddressLayout.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		carCountInput = (EditText) rootView.findViewById(R.id.fragment_createOrderFirst_box_carCount);
		carCountInput.addTextChangedListener(new InputWatcher(carCountInput, "车辆数"));
		extraInput = (EditText) rootView.findViewById(R.id.fragment_createOrderFirst_box_extra);
		
		priceInput = (EditText) rootView.findViewById(R.id.fragment_createOrderFirst_box_price);
		priceInput.addTextChangedListener(new InputWatcher(priceInput, "运费"));
		
		remarkInput = (EditText) rootView.findViewById(R.id.fragment_createOrderFirst_box_remark);
		
		startAddressView = (TextView) rootView.findViewById(R.id.fragment_createOrderFirst_textView_startAddress);
		endAddressView = (TextView) rootView.findViewById(R.id.fragment_createOrderFirst_textView_endAddress);
		
		goodsTypeView = (TextView) rootView.findViewById(R.id.fragment_createOrderFirst_box_goodsType);
		
		loadingFeeInput = (EditText) rootView.findViewById(R.id.fragment_createOrderFirst_box_loadingFee);
		loadingFeeInput.addTextChangedListener(new InputWatcher(loadingFeeInput, "装货费"));
		unloadingFeeInput = (EditText) rootView.findViewById(R.id.fragment_createOrderFirst_box_unloadingFee);
		unloadingFeeInput.addTextChangedListener(new InputWatcher(unloadingFeeInput, "卸货费"));
	
		
		paymentTypes = getResources().getStringArray(R.array.paymentType);
		paymentView = (TextView) rootView.findViewById(R.id.fragment_createOrderFirst_spinner_payment_type);
		paymentView.setOnClickListener(this);

		
		
		goodsTypeView.setOnClickListener(this);
		timeLabelView = (TextView) rootView.findViewById(R.id.fragment_createOrderFirst_textView_one);
		
		extraView = (TextView) rootView.findViewById(R.id.fragment_createOrderFirst_spinner_extra);
		extraView.setOnClickListener(this);
		
		
		/**************************************************************************************************************/
		
		bundle = getActivity().getIntent().getExtras();
		// Prefill data is read from the host activity's intent extras, not from fragment
		// arguments, and only TAG 1 is acted on.
		if ( bundle!= null) {
			pageTag = bundle.getInt("TAG");
			if ((pageTag+"")!=null) {		
				
				// When goodsWithCar is null, the break inside the if is skipped and control falls
				// into default, which also just breaks, so nothing is prefilled.
				switch (pageTag) {
				case 1:
					goodsWithCar = (GoodsWithCarNumber) bundle.getSerializable("goods");
					endAddress = (Address) bundle.getSerializable("targetAddress");
					startAddress = (Address) bundle.getSerializable("startFrom");
					String goodsLog = ""+goodsWithCar;
					String startAddressLog = ""+startAddress;
					String endAddressLog = ""+endAddress;
					
					if (goodsWithCar!=null) {
						if (goodsWithCar.getNumbers()!=null) {
							carCountInput.setText(goodsWithCar.getNumbers()+"");
						}
						if (goodsWithCar.getPrice()!=null) {
							priceInput.setText(goodsWithCar.getPrice()+"");

						}
						if (goodsWithCar.getRemark()!=null) {
							remarkInput.setText(goodsWithCar.getRemark());
						}
						// Once goodsWithCar is present, both "startFrom" and "targetAddress" must
						// be in the extras, because both are dereferenced here.
						if (startAddress.getCompleteAddress()==null) {
							startAddressView.setHint("请选择发货地址");
						}else{
							startAddressView.setText(startAddress.getCompleteAddress());
						}
						if (endAddress.getCompleteAddress()==null) {
							endAddressView.setHint("请选择收货地址");
						}else{
							endAddressView.setText(endAddress.getCompleteAddress());
						}
						if (goodsWithCar.getType()!=null) {
							goodsTypeView.setText(goodsWithCar.getType());
						}
						if (goodsWithCar.getLoadingFee()!=null) {
							loadingFeeInput.setText(goodsWithCar.getLoadingFee()+"");
						}
						if (goodsWithCar.getUnloadingFee()!=null) {
							unloadingFeeInput.setText(goodsWithCar.getUnloadingFee()+"");
						}
						// The local paymentType shadows the field, and only this.paymentType is
						// used by submit. For example, payment 3 shows "货到回结" and stores 3. A
						// value outside 1 to 4 shows empty text but is still stored, so 0 still
						// blocks submit.
						if ((goodsWithCar.getPayment()+"")!=null) {
							String paymentName = "";
							int paymentType = goodsWithCar.getPayment();
							switch (paymentType) {
							case 1:
								paymentName = "货到付现";
								break;
							case 2:
								paymentName = "货到转账";
								break;
							case 3:
								paymentName = "货到回结";
								break;
							case 4:
								paymentName = "预付运费";
								break;
							default:
								break;
							}
							paymentView.setText(""+paymentName);
							// The form's payment type is taken from the prefilled goods, so the
							// user does not have to pick it again.
							this.paymentType = goodsWithCar.getPayment();
						}
						break;
					}
				default:
				break;
			}
			}

		}
		
		/************************************************************************************************/
		dayItem0 = (DateItemView) rootView.findViewById(R.id.fragment_createOrderFirst_day_item_0);
		// The seven day views are collected into dayItems so they can be filled in one loop below.
		dayItem1 = (DateItemView) rootView.findViewById(R.id.fragment_createOrderFirst_day_item_1);
		dayItem2 = (DateItemView) rootView.findViewById(R.id.fragment_createOrderFirst_day_item_2);
		dayItem3 = (DateItemView) rootView.findViewById(R.id.fragment_createOrderFirst_day_item_3);
		dayItem4 = (DateItemView) rootView.findViewById(R.id.fragment_createOrderFirst_day_item_4);
		dayItem5 = (DateItemView) rootView.findViewById(R.id.fragment_createOrderFirst_day_item_5);
		dayItem6 = (DateItemView) rootView.findViewById(R.id.fragment_createOrderFirst_day_item_6);
	
		dayItems[0] = dayItem0;
		dayItems[1] = dayItem1;
		dayItems[2] = dayItem2;
		dayItems[3] = dayItem3;
		dayItems[4] = dayItem4;
		dayItems[5] = dayItem5;
		dayItems[6] = dayItem6;
		
		//日期初始化
		dates[0] = new Date(System.currentTimeMillis());
		// dates[0] is now, and each later entry adds i days through Calendar, so every entry keeps
		// the current time of day.
		for (int i = 1; i < 7; i++) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_YEAR, i);
			dates[i] = c.getTime();
		}
		
		//选择第一个
		dayItems[0].setSelcected();
		// The first day is selected and sendTime is set to today's date. A day-item listener can
		// change both later.
		sendTime = dateFormat.format(new Date(System.currentTimeMillis()));
		selectedDayIndex = 0;
		//设置目标鼠标点击监听
		for (int i = 0; i < dayItems.length; i++) {
			// Each item gets its index, its date and a listener holding this fragment, through
			// which the selection reaches the fragment's state.
			dayItems[i].setContent(i, dates[i], new DayItemSelectListener(this));
		}
		
		return rootView;
	}
	
	
	/****************************组件点击相关事件 ***********************************************************************/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

//		发货选时间
		case R.id.fragment_createOrderFirst_layout_sendTime:
			final DateTimePickDialog dialog = new DateTimePickDialog(this.getActivity());
			dialog.showPicker(dateTitleView, new DateSelectListener(this));
			break;
			
//		选择起始地
		case R.id.fragment_createOrderFirst_layout_startAddressInput:
			
			// Start and end both open ChooesStartAddressActivity. The "state" extra and the
			// request code are both 1 for start and 2 for end, and onActivityResult branches on
			// the request code.
			intent = new Intent();
			intent.putExtra("state", 1);
			intent.setClass(context, ChooesStartAddressActivity.class);
			startActivityForResult(intent, 1);
			break;
//		选择目的地	
		case R.id.fragment_createOrderFirst_layout_endAddressInput:
			intent = new Intent();
			intent.setClass(context, ChooesStartAddressActivity.class);
			intent.putExtra("state", 2);
			startActivityForResult(intent, 2);
			break;
		case R.id.fragment_createOrderFirst_box_goodsType:
			// The grid is inflated with no parent, and the dialog is shown before the adapter is
			// set. The listener gets the list and the dialog so a clicked position can be mapped
			// back to its string.
			GridView gridView = (GridView) LayoutInflater.from(getActivity()).inflate(R.layout.grid_view, null,false);

			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));//去除背景
			List<String> list = Arrays.asList(getResources().getStringArray(R.array.goodsType));

			final ListDialog goodsTypeDialog =  new ListDialog(context,"请选择货物类型",gridView,"","");
			goodsTypeDialog.showDialog();
			
			StringListAdapter goodsTypeAdapter = new StringListAdapter(getActivity(), list);
			gridView.setOnItemClickListener(new GoodsTypeClickListener(this,list,goodsTypeDialog));
			gridView.setAdapter(goodsTypeAdapter);
			break;
		
//		点击提交按钮
		case R.id.fragment_createOrderFirst_nextStep:
			// Each failed check shows a toast and breaks out of the switch before anything is
			// sent. The checks run in this order: send time, start address, prefilled goods, end
			// address, car count, price, remark length, payment, optional fees, goods type, start
			// address again. A non-numeric car count, price or fee makes Float.valueOf throw,
			// which the catch below turns into one toast.
			try {
				final Goods goods = new Goods();//发货订单
				HttpUtils http = new HttpUtils();
				HttpUtils.sHttpCache.clear();
				
				com.lidroid.xutils.http.RequestParams params = 
						new com.lidroid.xutils.http.RequestParams();
				
				if (StringUtils.isEmpty(sendTime)) {
					ToastUtils.show(KamoApplication.getContext(), "发货时间是否正确");
					break;
				}
				goods.setSendTime(sendTime);
				// A null start address passes here and is only rejected by the later check before
				// send_id is added.
				if(startAddress!=null){
					if (startAddress.getId().intValue()<=0) {
						ToastUtils.show(KamoApplication.getContext(), "发货地址是否正确");
						break;
					}
					goods.setStartFrom(startAddress.getId());
				}
				// When prefilled goods exist, their startFrom replaces the start address id in the
				// Goods object. The send_id parameter still uses startAddress.
				if (goodsWithCar!=null) {
					if (goodsWithCar.getId().intValue()<=0) {
						ToastUtils.show(KamoApplication.getContext(), "发货地址是否正确");
						break;
					}
					goods.setStartFrom(goodsWithCar.getStartFrom());
				}
				// The end address is required: without one, or with an id of 0 or below, nothing is
				// sent.
				if (endAddress!=null) {
					if (endAddress.getId().intValue()<=0) {
						ToastUtils.show(KamoApplication.getContext(), "收货地址是否填写");
						break;
					}
					goods.setDestination(endAddress.getId());
					// user_id and receive_id are added only after the end address has passed its
					// check.
					params.addBodyParameter("user_id", UserManager.getInstance().getUserId());
					params.addBodyParameter("receive_id", endAddress.getId()+"");
				} else {
					ToastUtils.show(KamoApplication.getContext(), "收货地址是否填写");
					break;
				}
				if (!isFieldFilled(carCountInput)) {
					ToastUtils.show(KamoApplication.getContext(), "需求车辆是否填写");
					break;
				}
				// numbers keeps the float and the remainder is truncated. "2.7" stores 2.7 and a
				// remainder of 2, while "0.5" truncates to 0 and is rejected.
				goods.setNumbers(Float.valueOf(carCountInput.getText().toString()));
				int remainderCount = (int) (Float.valueOf(carCountInput.getText().toString()).floatValue());
				if (remainderCount<=0) {
					ToastUtils.show("需求车辆需大于0");
					break;
				}
				goods.setRemainderNumbers(remainderCount);
				if (!isFieldFilled(priceInput)) {
					ToastUtils.show(KamoApplication.getContext(), "运费是否填写");
					break;
				}
				// A price of "0" passes isFieldFilled unless the hint is also "0", but it fails
				// here, as does any negative value.
				if (!(Float.valueOf(priceInput.getText().toString())>0.0f)) {
					ToastUtils.show(KamoApplication.getContext(), "运费是否填写");
					break;
				}
				goods.setPrice(Float.valueOf(priceInput.getText().toString()));
				if (isFieldFilled(remarkInput)) {
					// The remark is optional, but when present it may not be longer than 30
					// characters.
					if (remarkInput.getText().length()>30) {
						ToastUtils.show("备注内容(最多输入30个字)，请重新输入");
						break;
					}
					goods.setRemark(remarkInput.getText().toString());
				}
				if(paymentType==0){
					ToastUtils.show("付款方式不能为空！");
					break;
				}
				goods.setPayment(paymentType);
				// Both fees are optional and are set only when filled and different from their
				// hint.
				if (isFieldFilled(loadingFeeInput)) {
					String loadingFeeLog = "setLoadingFee -- > "+loadingFeeInput.getText().toString();
					goods.setLoadingFee(Float.valueOf(loadingFeeInput.getText().toString()));
				}
				if (isFieldFilled(unloadingFeeInput)) {
					String unloadingFeeLog = "setUnloadingFee -- > "+unloadingFeeInput.getText().toString();
					goods.setUnloadingFee(Float.valueOf(unloadingFeeInput.getText().toString()));
				}
				// The goods type is a TextView chosen from a dialog, so the filled check is
				// repeated inline the same way as isFieldFilled. The view must have a hint
				// whenever it has text.
				TextView goodsTypeView = this.goodsTypeView;
				boolean goodsTypeFilled = false;
				if (!(StringUtils.isEmpty(goodsTypeView.getText().toString()))) {
					String whatIsIt = "----"+goodsTypeView.getText().toString()+"----";
					String goodsTypeHintLog = "----"+goodsTypeView.getHint().toString()+"----";
					goodsTypeFilled = !(goodsTypeView.getHint().toString().equals(goodsTypeView.getText().toString()));
				}
				if (!goodsTypeFilled) {
					ToastUtils.show(KamoApplication.getContext(), "货物类型是否填写");
					break;
				}
				goods.setType(this.goodsTypeView.getText().toString());
				// Required here even though the earlier check let a null start address through;
				// its id becomes send_id.
				if (startAddress==null || startAddress.getId().intValue()<=0) {
					ToastUtils.show(KamoApplication.getContext(), "发货人是否填写");
					break;
				}
				params.addBodyParameter("send_id", String.valueOf(startAddress.getId()));
				// The unit is always uploaded as vehicles ("辆").
				goods.setUnit("辆");//默认上传单位为辆
				goods.setUserId(UserManager.getInstance().getUser().getId());
				goods.toString();
				// fastjson serialises the whole Goods object into the single "goods" body
				// parameter.
				params.addBodyParameter("goods", JSON.toJSONString(goods));
				
				// The progress dialog is shown just before sending. GoodsAddCallback receives this
				// fragment, so it can act on it when the reply arrives.
				showProgressDialog("正在创建货单");
				http.send(HttpMethod.POST,
						"http://api.example/goods/goodsAdd",
						params, new GoodsAddCallback(this));
			} catch (NumberFormatException e) {
				// Only number parsing errors are caught; any other exception from this branch
				// propagates.
				ToastUtils.show("请输入合法参数");
			}

			
			
			break;
		case R.id.fragment_createOrderFirst_spinner_payment_type:
			// The payment chooser repeats the goods-type pattern: a grid in a ListDialog with a
			// click listener given the list and dialog, through which the chosen payment type
			// reaches this fragment.
			GridView paymentGridView = (GridView) LayoutInflater.from(getActivity()).inflate(R.layout.grid_view, null,false);

			paymentGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));//去除背景
			List<String> paymentList = Arrays.asList(getResources().getStringArray(R.array.paymentType));

			final ListDialog paymentDialog =  new ListDialog(context,"请选择付款方式",paymentGridView,"","");
			paymentDialog.showDialog();
			
			StringListAdapter paymentAdapter = new StringListAdapter(getActivity(), paymentList);
			paymentGridView.setOnItemClickListener(new PaymentTypeClickListener(this,paymentList,paymentDialog));
			paymentGridView.setAdapter(paymentAdapter);
			break;
		default:
			break;
		}
	}
	
}
