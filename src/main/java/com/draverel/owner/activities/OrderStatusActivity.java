/*
 * Shows one order's vehicles on three swipeable pages (loading, sending, arriving), each an
 * OrdersCarsLoadingFragment built from a status code, under three clickable tabs that each show a
 * vehicle count. onCreate takes the OrderVo from the intent, binds the views, builds the pager,
 * and shows the order's own counts at once. getNumbers then replaces those counts with fresh ones
 * from the server. A tab tap only moves the pager, and the page-change listener restyles the tabs
 * and asks for the counts again, so the pager alone decides which tab is highlighted.
 */
package com.draverel.owner.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draverel.owner.R;
import com.draverel.owner.beans.OrderVo;
import com.draverel.owner.fragments.MyFragmentPagerAdapter;
import com.draverel.owner.fragments.OrdersCarsLoadingFragment;
import com.draverel.owner.utils.ToastUtils;
import com.draverel.owner.utils.log.Rlog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatusActivity extends BaseFragmentActivity{
	/**
	 * Tab containers in pager order: tab2 is page 0, tab3 is page 1, tab4 is page 2.
	 */
	private RelativeLayout tv_orders_status_activity_tab2,tv_orders_status_activity_tab3;
	private RelativeLayout tv_orders_status_activity_tab4;
	private TextView tv_orders_status_activity_tab2_text;
	private TextView tv_orders_status_activity_tab3_text,tv_orders_status_activity_tab4_text;
	/**
	 * Count labels inside each tab; they are filled first from the order and then from the server
	 * response.
	 */
	private TextView tv_orders_status_activity_tab2_text_text,tv_orders_status_activity_tab3_text_text;
	private TextView tv_orders_status_activity_tab4_text_text;
	private Resources resources;
	private ViewPager mPager; 
	private ArrayList<Fragment> fragmentsList;
	
	/**申请中**/
	public final static int APPLING	= 1;
	/**申请中失败**/
	public final static int APPLING_FAIL	= 2;
	/**装货中**/
	public final static int LOADING	= 3;
	/**配送中**/
	public final static int SENDING	= 4;
	/**已到达 **/
	public final static int ARRIVING	= 5;
	private int currentPosition;
	/**
	 * Its goods id keys the count request, and its counts fill the labels until the response
	 * arrives.
	 */
	private OrderVo order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.kamo_order_status_activity);
		// Requires the launching intent to carry a serializable OrderVo under the key "order".
		order=(OrderVo) getIntent().getExtras().getSerializable("order");
		resources=getResources();
		// Must run before the pager is built and before the labels are filled, since both use the
		// views found here.
		InitTextView();

		InitViewPager(); 
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Appending "" turns the value into a String, so setText cannot read a number as a string
		// resource id.
		tv_orders_status_activity_tab2_text_text.setText(order.getLoadingNumber()+"");
		tv_orders_status_activity_tab3_text_text.setText(order.getDeliveringNumber()+"");
		tv_orders_status_activity_tab4_text_text.setText(order.getFinishNumber()+"");
		
		// Asynchronous: the labels set above stay until the response overwrites them.
		getNumbers();

		// Repeats what onPageSelected does for position 0, because the page listener is attached
		// after setCurrentItem(0) and never styles the first tab itself.
		tv_orders_status_activity_tab2.setBackground(getResources().getDrawable(R.drawable.blue_tab_left_not_checked));
		tv_orders_status_activity_tab2_text.setTextColor(getResources().getColor(R.color.color_blue));

		tv_orders_status_activity_tab3.setBackground(getResources().getDrawable(R.drawable.blue_tab_middle_not_checked));
		tv_orders_status_activity_tab3_text.setTextColor(getResources().getColor(R.color.color_blue));


		tv_orders_status_activity_tab4.setBackground(getResources().getDrawable(R.drawable.blue_tab_right_not_checked));
		tv_orders_status_activity_tab4_text.setTextColor(getResources().getColor(R.color.color_blue));

		// Overrides the unchecked look that tab2 was given just above.
		tv_orders_status_activity_tab2.setBackground(getResources().getDrawable(R.drawable.blue_tab_left_checked));
		tv_orders_status_activity_tab2_text.setTextColor(getResources().getColor(android.R.color.white));


	}

	/**获取各状态的车辆数**/
	private void getNumbers() {
		HttpUtils httpUtils = new HttpUtils();
		// Clears the shared static response cache so each call returns fresh counts rather than a
		// stored body.
		HttpUtils.sHttpCache.clear();
		RequestParams params=new RequestParams();

		// goods_id is sent in the query string even though the method is POST.
		params.addQueryStringParameter("goods_id",order.getGoodsId()+"");

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.freight-app.example/order/orderVehiclesNumbersGet",

				params,
				new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				ToastUtils.showToast("获取个状态车辆数失败，请稍后再试");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject jsonObject;
				try {
					// Expects a body of the form
					// {"code":0,"object":{"loadingNumber":..,"deliveringNumber":..,"finishNumber":..}}.
					jsonObject = new JSONObject(responseInfo.result);
					Rlog.d(responseInfo.result);
					// Any code other than 0 shows the server's msg and leaves the earlier counts
					// on screen.
					if (jsonObject.getInt("code")==0) {
						// getString also accepts numeric JSON values, so counts sent as numbers
						// still display.
						tv_orders_status_activity_tab2_text_text.setText(jsonObject.getJSONObject("object").getString("loadingNumber"));
						tv_orders_status_activity_tab3_text_text.setText(jsonObject.getJSONObject("object").getString("deliveringNumber"));
						tv_orders_status_activity_tab4_text_text.setText(jsonObject.getJSONObject("object").getString("finishNumber"));

						} else {
				    ToastUtils.showToast("获取个状态车辆数失败 \n"+ jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					// A missing key such as "object" or "msg" also ends here, and the labels keep
					// their previous values.
					ToastUtils.showToast("获取个状态车辆数失败，请稍后再试");
					Rlog.e( "JSON解析失败");
					e.printStackTrace();
				}

			}



		});
	}


	private void InitTextView() {

		tv_orders_status_activity_tab2 = (RelativeLayout) findViewById(R.id.tv_orders_status_activity_tab2);
		tv_orders_status_activity_tab3 = (RelativeLayout) findViewById(R.id.tv_orders_status_activity_tab3);
		tv_orders_status_activity_tab4 = (RelativeLayout) findViewById(R.id.tv_orders_status_activity_tab4);

		// These indices must match the order in which InitViewPager adds the fragments.
		tv_orders_status_activity_tab2.setOnClickListener(new MyOnClickListener(0));
		tv_orders_status_activity_tab3.setOnClickListener(new MyOnClickListener(1));
		tv_orders_status_activity_tab4.setOnClickListener(new MyOnClickListener(2));

		tv_orders_status_activity_tab2_text = (TextView) findViewById(R.id.tv_orders_status_activity_tab2_text);
		tv_orders_status_activity_tab3_text = (TextView) findViewById(R.id.tv_orders_status_activity_tab3_text);
		tv_orders_status_activity_tab4_text = (TextView) findViewById(R.id.tv_orders_status_activity_tab4_text);

		tv_orders_status_activity_tab2_text_text = (TextView) findViewById(R.id.tv_orders_status_activity_tab2_text_text);
		tv_orders_status_activity_tab3_text_text = (TextView) findViewById(R.id.tv_orders_status_activity_tab3_text_text);
		tv_orders_status_activity_tab4_text_text = (TextView) findViewById(R.id.tv_orders_status_activity_tab4_text_text);


	}
	/**
	 * The order in which fragments are added here fixes the indices used by the tab listeners and
	 * by onPageSelected.
	 */
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vp_index);
		fragmentsList = new ArrayList<Fragment>();

		Fragment lodingFragment = OrdersCarsLoadingFragment.newInstance(LOADING);
		Fragment sendingFragment = OrdersCarsLoadingFragment.newInstance(SENDING);
		Fragment sentFragment = OrdersCarsLoadingFragment.newInstance(ARRIVING);




		fragmentsList.add(lodingFragment);//0  
		fragmentsList.add(sendingFragment);//1
		fragmentsList.add(sentFragment);//2

		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
		mPager.setCurrentItem(0);//设置滑动的初始状态
		// With three pages, a limit of 2 keeps every page alive once created, so switching tabs
		// never rebuilds a fragment.
		mPager.setOffscreenPageLimit(2);//设置预加载的页面数
		// Attached after setCurrentItem(0), which is why onCreate styles the first tab by hand.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

	}  

	/**
	 * Turns a tab click into a pager index; the resulting page change does the styling.
	 */
	public class MyOnClickListener implements View.OnClickListener{
		private int index=0; 
		public MyOnClickListener(int i) {
			index=i;  
		}
		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index); //设置跳转到第几个fragment
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {

			//将所有标签重置为未选中
			tv_orders_status_activity_tab2.setBackground(getResources().getDrawable(R.drawable.blue_tab_left_not_checked));
			tv_orders_status_activity_tab2_text.setTextColor(getResources().getColor(R.color.color_blue));

			tv_orders_status_activity_tab3.setBackground(getResources().getDrawable(R.drawable.blue_tab_middle_not_checked));
			tv_orders_status_activity_tab3_text.setTextColor(getResources().getColor(R.color.color_blue));


			tv_orders_status_activity_tab4.setBackground(getResources().getDrawable(R.drawable.blue_tab_right_not_checked));
			tv_orders_status_activity_tab4_text.setTextColor(getResources().getColor(R.color.color_blue));

			// Runs on every page change, so each swipe or tab tap sends one more count request.
			getNumbers();

			// Positions 0 to 2 follow the fragment order; any other position leaves all three tabs
			// unchecked.
			switch (position) {
				case 0:
					tv_orders_status_activity_tab2.setBackground(getResources().getDrawable(R.drawable.blue_tab_left_checked));
					tv_orders_status_activity_tab2_text.setTextColor(getResources().getColor(android.R.color.white));
					break;
				case 1:
					tv_orders_status_activity_tab3.setBackground(getResources().getDrawable(R.drawable.blue_tab_middle_checked));
					tv_orders_status_activity_tab3_text.setTextColor(getResources().getColor(android.R.color.white));

					break;
				case 2:
					tv_orders_status_activity_tab4.setBackground(getResources().getDrawable(R.drawable.blue_tab_right_checked));
					tv_orders_status_activity_tab4_text.setTextColor(getResources().getColor(android.R.color.white));
					break; 

				default:

					break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}
}
