/*
 * Shows a paged business-analysis list for the logged-in user, filtered by start and end date,
 * customer, goods category and mine. Each filter dialog writes its choice into a TextView, sets
 * page to 1 and calls getAnalysises. connextToInternet then reads those TextViews back into POST
 * query parameters, so the labels are the only filter state. The field page always holds the next
 * page to request: each request passes page++, and the failure paths restore or reset it. A
 * successful first page rebuilds the adapter through refreshList, while later pages append to
 * analysises and notify the existing adapter.
 */
package com.draverel.owner.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draverel.owner.R;
import com.draverel.owner.adapters.AnalysisAdapter;
import com.draverel.owner.beans.Analysis;
import com.draverel.owner.dialog.DataPickerDialog;
import com.draverel.owner.utils.CustomerList;
import com.draverel.owner.utils.GsonBeanFactory;
import com.draverel.owner.utils.MyTextUtil;
import com.draverel.owner.utils.ToastUtils;
import com.draverel.owner.utils.UserAccount;
import com.draverel.owner.utils.log.Rlog;
import com.draverel.owner.views.RefreshListView;
import com.draverel.owner.views.TownWheelViewDialog;
import com.draverel.owner.views.TownWheelViewDialogCallBack;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 经营分析页面
 */
public class AnalysisActivity extends BaseActivity implements View.OnClickListener,
		RefreshListView.IXListViewListener {

	private RefreshListView analysis_list;
	private TextView analysis_total;
	private TextView analysis_company;
	private TextView analysis_category_picker, analysis_customer_picker,
			analysis_end_date, analysis_start_date;
	private TextView analysis_place_picker;
	private List<Analysis> analysises = new ArrayList<Analysis>();
	private Context mContext;
	private AnalysisAdapter analysisAdapter;
	/**
	 * Seeds for the date pickers only; the date filter itself is whatever text the two date labels
	 * hold.
	 */
	private int mstartYear = 0;
	private int mstartMonth = 0;
	private int mstartDay = 0;

	private int mendYear = 0;
	private int mendMonth = 0;
	private int mendDay = 0;
	/**
	 * Next page to fetch, starting at 1.
	 */
	private int page = 1;
	/**
	 * While true, connextToInternet sends only user_id and page; any filter choice sets it to
	 * false for the rest of the activity.
	 */
	private boolean isDefault = true;
	private LinearLayout ll_analysis_start_date;
	private LinearLayout ll_analysis_end_date;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_analysis);
		// findViews uses mContext through refreshList and the dialogs, so this must run before it.
		mContext = this;
	
		Date date = new Date(System.currentTimeMillis());

		SimpleDateFormat simpleDateFormatYear = new SimpleDateFormat("yyyy");
		SimpleDateFormat simpleDateFormatMonth = new SimpleDateFormat("MM");
		SimpleDateFormat simpleDateFormatDay = new SimpleDateFormat("dd");
		// The end date defaults to today and the start to the same day one month number earlier;
		// for example, month 6 day 15 gives a start of month 5 day 15. These values only decide
		// where the pickers open.
		mendYear = Integer.parseInt(simpleDateFormatYear.format(date));
		mendMonth = Integer.parseInt(simpleDateFormatMonth.format(date));
		mendDay = Integer.parseInt(simpleDateFormatDay.format(date));
		mstartYear = mendYear;
		mstartMonth = mendMonth - 1;
		mstartDay = mendDay;

	}

	@Override
	public void findViews() {
	
		analysis_company = (TextView) findViewById(R.id.analysis_company);
		analysis_company.setVisibility(View.GONE);
		analysis_category_picker = (TextView) findViewById(R.id.analysis_category_picker);
		analysis_customer_picker = (TextView) findViewById(R.id.analysis_customer_picker);
		analysis_end_date = (TextView) findViewById(R.id.analysis_end_date);
		analysis_list = (RefreshListView) findViewById(R.id.analysis_list);
		analysis_start_date = (TextView) findViewById(R.id.analysis_start_date);
		ll_analysis_start_date = (LinearLayout) findViewById(R.id.ll_analysis_start_date);
		ll_analysis_end_date = (LinearLayout) findViewById(R.id.ll_analysis_end_date);
		analysis_total = (TextView) findViewById(R.id.analysis_total);
		analysis_total.setVisibility(View.GONE);

		ll_analysis_start_date.setOnClickListener(this);
		ll_analysis_end_date.setOnClickListener(this);
		analysis_category_picker.setOnClickListener(this);
		analysis_customer_picker.setOnClickListener(this);
		analysis_end_date.setOnClickListener(this);
		analysis_start_date.setOnClickListener(this);

		
		// Only load-more is enabled, which drives onLoadMore; onRefresh is left empty.
		analysis_list.setPullRefreshEnable(false);
		analysis_list.setPullLoadEnable(true);
		analysis_list.setXListViewListener(this);
		// Binds an adapter over the empty list, so the list has an adapter before the first
		// response arrives.
		refreshList(analysises);

		// Empty, hidden date labels mean no fromTime or targetTime is sent until a date is picked.
		analysis_start_date.setText("");
		analysis_end_date.setText("");
		analysis_start_date.setVisibility(View.GONE);
		analysis_end_date.setVisibility(View.GONE);

		analysis_place_picker = (TextView) findViewById(R.id.analysis_place_picker);
		analysis_place_picker.setOnClickListener(this);

		findViewById(R.id.activity_user_center_iv_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AnalysisActivity.this.finish();
					}
				});
		// Requests page 1 and leaves page at 2 for the next load-more.
		connextToInternet(page++, true);
		Rlog.d("page = " + page);
	}

	@Override
	public void getData() {
	}

	@Override
	public void showContent() {
	}

	@Override
	public void onClick(View v) {
		GridView gridView = (GridView) LayoutInflater.from(this).inflate(
				R.layout.gridview_layout, null, false);

		switch (v.getId()) {
		case R.id.ll_analysis_start_date:
		case R.id.analysis_start_date:

			pickupStartDate();
			break;
		case R.id.ll_analysis_end_date:
		case R.id.analysis_end_date:
			pickupEndDate();
			break;
		case R.id.analysis_customer_picker:
			pickupCustomer(gridView);
			break;
		case R.id.analysis_category_picker:
			pickupCategory(gridView);
			break;
		case R.id.analysis_place_picker:
			pickupPlace();

			break;

		}
	}

	private void pickupCategory(GridView gridView) {

		// Category choices come from the category string array; picking one restarts from page 1.
		List<String> list = Arrays.asList(getResources().getStringArray(
				R.array.category));
		TownWheelViewDialog twvd = new TownWheelViewDialog(
				1, mContext, list,
				new TownWheelViewDialogCallBack() {

					@Override
					public void clicked(String string) {
						analysis_category_picker.setText(string);
						isDefault = false;
						page = 1;
						getAnalysises();
					}
				});
		twvd.show();
	}

	private void pickupPlace() {
		// A null list is taken as a network problem and an empty one as having no mines;
		// pickupCustomer applies the same split to customers.
		final List<String> placeList = CustomerList.getPlaces();
		if (CustomerList.getPlaces() != null) {
			if (placeList.size() != 0) {
				TownWheelViewDialog twvd = new TownWheelViewDialog(
						1, mContext, placeList,
						new TownWheelViewDialogCallBack() {

							@Override
							public void clicked(String places) {
								analysis_place_picker.setText(places);
								isDefault = false;
								page = 1;
								getAnalysises();
							}
						});

				twvd.show();
			} else {
				ToastUtils.showToast("无煤矿信息");
			}
		} else {
			ToastUtils.showToast("网络连接异常");
		}
	}

	private void pickupStartDate() {
		final DataPickerDialog startDatePickerDialog = new DataPickerDialog(this,
				mstartYear, mstartMonth, mstartDay);

		startDatePickerDialog
				.setDataPickerDialogClickListner(new DataPickerDialog.DataPickerDialogClickListner() {
					@Override
					public void onSet(String year, String month, String day) {
						// The picked numbers are stored back into the m-start fields, so reopening
						// the dialog starts at the last choice; parseInt expects the dialog to
						// pass numeric strings.
						startDatePickerDialog.DialogDismiss();

						analysis_start_date.setText(year + "-" + month + "-"
								+ day);
						mstartDay = Integer.parseInt(day);
						mstartMonth = Integer.parseInt(month);
						mstartYear = Integer.parseInt(year);
						page = 1;
						isDefault = false;
						analysis_start_date.setVisibility(View.VISIBLE);
						getAnalysises();
					}

					@Override
					public void onCancel() {
						startDatePickerDialog.DialogDismiss();
					}

					// Removing the limit clears both date labels, start and end, so neither date
					// is sent afterwards; isDefault is left as it was.
					@Override
					public void unLimitl() {
						analysis_start_date.setText("");
						analysis_end_date.setText("");

						analysis_start_date.setVisibility(View.GONE);
						analysis_end_date.setVisibility(View.GONE);
						startDatePickerDialog.DialogDismiss();
						page = 1;
						getAnalysises();
					}
				});

		startDatePickerDialog.show();

	}

	private void pickupEndDate() {
		final DataPickerDialog endDatePickerDialog = new DataPickerDialog(this,
				mendYear, mendMonth, mendDay);

		endDatePickerDialog
				.setDataPickerDialogClickListner(new DataPickerDialog.DataPickerDialogClickListner() {

					@Override
					public void onSet(String year, String month, String day) {
						// Mirrors the start picker but fills the end label, which becomes
						// targetTime.
						endDatePickerDialog.DialogDismiss();
						Rlog.d(year + "-" + month + "-" + day);
						analysis_end_date.setText(year + "-" + month + "-"
								+ day);
						mendDay = Integer.parseInt(day);
						mendMonth = Integer.parseInt(month);
						mendYear = Integer.parseInt(year);
						page = 1;
						isDefault = false;
						getAnalysises();
						analysis_end_date.setVisibility(View.VISIBLE);
					}

					@Override
					public void onCancel() {
						endDatePickerDialog.DialogDismiss();

					}

					@Override
					public void unLimitl() {
						analysis_start_date.setText("");
						analysis_end_date.setText("");
						analysis_start_date.setVisibility(View.GONE);
						analysis_end_date.setVisibility(View.GONE);
						endDatePickerDialog.DialogDismiss();
						page = 1;
						getAnalysises();

					}

				});
		endDatePickerDialog.show();

	}

	private void pickupCustomer(GridView gridView) {

		// The customer names shown come from CustomerList; choosing one restarts the query at page
		// 1.
		final List<String> customerList = CustomerList.getCustomers();
		if (CustomerList.getCustomers() != null) {
			if (customerList.size() != 0) {
				TownWheelViewDialog twvd = new TownWheelViewDialog(
						1, mContext, customerList,
						new TownWheelViewDialogCallBack() {

							@Override
							public void clicked(String customers) {
								analysis_customer_picker.setText(customers);
								isDefault = false;
								page = 1;
								getAnalysises();
							}
						});

				twvd.show();
			} else {
				ToastUtils.showToast("无客户信息");
			}
		} else {
			ToastUtils.showToast("网络连接异常");
		}
	}

	private void getAnalysises() {

		// Requests the current page and advances the counter; callers set page to 1 first, so this
		// fetches page 1 and leaves page at 2.
		connextToInternet(page++, true);
	}

	private void connextToInternet(final int mpage, final boolean refresh) {
		HttpUtils httpUtils = new HttpUtils();
		// Empties the shared xUtils response cache before every request.
		HttpUtils.sHttpCache.clear();
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter("user_id", UserAccount
				.getInstance().getUserId());
		requestParams.addQueryStringParameter("page", "" + mpage);
		// Each filter is added only when its label holds a real choice. An empty date label, or a
		// picker still showing its placeholder or 不限, is left out.
		if (!isDefault) {
			if (MyTextUtil.isNullOrEmpty(analysis_start_date.getText()
					.toString())) {
				Rlog.e("analysis_start_date = ", "是空");
			} else {
				Rlog.e("analysis_start_date = ", analysis_start_date.getText()
						.toString());
				requestParams.addQueryStringParameter("fromTime",
						analysis_start_date.getText().toString());
			}
			if (MyTextUtil.isNullOrEmpty(analysis_end_date.getText()
					.toString())) {
				Rlog.e("analysis_end_date = ", "是空");
			} else {
				Rlog.e("analysis_end_date = ", analysis_end_date.getText()
						.toString());
				requestParams.addQueryStringParameter("targetTime",
						analysis_end_date.getText().toString());
			}
			if (!analysis_customer_picker.getText().toString().equals("不限")
					&& !analysis_customer_picker.getText().toString()
							.equals("选择客户")) {
				requestParams.addQueryStringParameter("name",
						analysis_customer_picker.getText().toString());
				Rlog.d("name = ", analysis_customer_picker.getText().toString());
			} else {
				Rlog.e("name = ", "不限");
			}

			if (!analysis_category_picker.getText().toString().equals("不限")
					&& !analysis_category_picker.getText().toString()
							.equals("选择类型")) {
				requestParams.addQueryStringParameter("goodsType",
						analysis_category_picker.getText().toString());
				Rlog.d("goodsType = ", analysis_category_picker.getText()
						.toString());
			} else {
				Rlog.e("goodsType = ", "不限");
			}
			if (!analysis_place_picker.getText().toString().equals("不限")
					&& !analysis_place_picker.getText().toString()
							.equals("选择煤矿")) {
				requestParams.addQueryStringParameter("send_address",
						analysis_place_picker.getText().toString());
				Rlog.d("煤矿 = ", analysis_place_picker.getText().toString());
			} else {
				Rlog.e("煤矿 = ", "不限");
			}
		}

		// The loading indicator is stopped again in both onFailure and onSuccess.
		startLoadingStatus("正在加载数据，请稍后");
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://owner-api.example/user/businessAnalysis", requestParams,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String arg1) {
						stopLoadingStatus();
						analysis_list.stopLoadMore();
						// Puts page back to the number that failed, so the next load-more retries
						// that page instead of skipping ahead.
						page = mpage;
						analysis_list.stopRefresh();
						ToastUtils.showToast("网络异常，获取经营分析列表失败，请稍后再试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						stopLoadingStatus();
						analysis_list.stopLoadMore();
						analysis_list.stopRefresh();

						Rlog.d(responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							// Code 0 means success; any other code shows the server's msg and
							// resets page to 1.
							if (jsonObject.getInt("code") == 0) {
								if (jsonObject.getJSONObject("object").getInt(
										"count") == 0) {
									analysis_total.setVisibility(View.GONE);
									analysis_company.setVisibility(View.GONE);
									List<Analysis> new_list = new ArrayList<Analysis>();
									analysises = new ArrayList<Analysis>();
									analysises.addAll(new_list);
									refreshList(analysises);
								} else {
									analysis_total
											.setVisibility(View.VISIBLE);
									// The totals come from object.totalCars and
									// object.totalLoaded; for example, 12 and 340 give 共计：12辆
									// 340吨.
									analysis_total.setText("共计："
											+ jsonObject.getJSONObject("object")
													.getString("totalCars")
											+ "辆    "
											+ jsonObject.getJSONObject(
													"object").getString(
													"totalLoaded") + "吨");

									analysis_company
											.setVisibility(View.VISIBLE);
									// The company label shows the chosen mine only; with no mine
									// filter it stays hidden.
									if (analysis_place_picker.getText()
											.toString().equals("选择煤矿")
											|| analysis_place_picker.getText()
													.toString().equals("不限")) {
										analysis_company.setVisibility(
												View.GONE);

									} else {
										analysis_company
												.setText(analysis_place_picker
														.getText().toString());
									}
									List<Analysis> new_list = GsonBeanFactory
											.getBeanList(
													jsonObject
															.getJSONObject(
																	"object")
															.getJSONArray(
																	"analysis")
															.toString(),
													Analysis.class);
									Rlog.e("new_list.size() = "
											+ new_list.size());
									// Page 1 replaces the list and rebuilds the adapter, so the
									// adapter picks up the new total and company text. Later pages
									// append to analysises, the list the current adapter was built
									// on, and only notify it.
									if (mpage == 1) {
										if (new_list.size() == 0) {
											Rlog.e("1111");
											// An empty first page leaves page at 1, so a load-more
											// asks for page 1 again.
											page = mpage;
											refreshList(new ArrayList<Analysis>());
											ToastUtils.showToast("无数据,快发货吧");
										} else {
											Rlog.e("2222");
											analysises = new ArrayList<Analysis>();
											analysises.addAll(new_list);
											refreshList(analysises);
											analysisAdapter
													.notifyDataSetChanged();
										}
									} else {
										if (new_list.size() == 0) {
											Rlog.e("3333");
											// The empty page's number is kept, so the next
											// load-more asks for it again rather than a later
											// page.
											page = mpage;
											ToastUtils.showToast("没有更多数据了");
										} else {
											Rlog.e("4444");
											analysises.addAll(new_list);
											analysisAdapter
													.notifyDataSetChanged();
										}
									}
								}
							} else {
								page = 1;
								ToastUtils.showToast(jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							// A malformed response also resets page to 1, with only a stack trace
							// and no message to the user.
							page = 1;
							e.printStackTrace();

						}
					}
				});
	}

	/**
	 * 刷新listview数据
	 */
	private void refreshList(List<?> list) {
		// Builds a new adapter on every call and captures the current texts of the company and
		// total labels. Appended pages reuse this adapter, so those texts stay as they were at the
		// last rebuild.
		analysisAdapter = new AnalysisAdapter(mContext, list,
				analysis_company.getText().toString(), analysis_total.getText()
						.toString());
		analysis_list.setAdapter(analysisAdapter);
	}

	/**
	 * Left empty; pull-to-refresh is disabled in findViews, so the list does not call it on a
	 * pull.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Fetches the stored next page; for example, after page 1 loads this asks for page 2 and
		// leaves page at 3.
		connextToInternet(page++, false);

	}

}
