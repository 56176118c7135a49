/*
 * Shows the vehicles for one goods analysis as a paged list, under a header with the sender or the
 * passed "left" label, goods type, receiver and creation time. getData reads the extras, fills the
 * header and requests page 1. onLoadMore, fired from the list footer, requests later pages through
 * the same connectToService. The shared page field holds the next page to ask for, and it is wound
 * back on failure or an empty reply so that page is asked for again. Each row opens
 * VoOrderDetailActivity for its order, and every row bind rewrites the header total from the
 * adapter's count.
 */
package com.draverel.owner.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draverel.owner.R;
import com.draverel.owner.beans.Analysis;
import com.draverel.owner.beans.OrderUserVo;
import com.draverel.owner.utils.GsonBeanFactory;
import com.draverel.owner.utils.MyTextUtil;
import com.draverel.owner.utils.ToastUtils;
import com.draverel.owner.utils.log.Rlog;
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

public class AnalysisDetailActivity extends BaseActivity implements View.OnClickListener,RefreshListView.IXListViewListener{

	private Context mContext;
	private RefreshListView analysis_detail_list;
	private Analysis analysis ;
	private AnalysisDetailAdapter analysisAdapter;
	private TextView company , total , category,customer,time;
	private String left, right;
	/**
	 * Next page number to request; getData starts it at 1 and each request post-increments it, so
	 * after the first call it holds 2.
	 */
	private  int page;
	/**
	 * Rows gathered across pages; created fresh when page 1 returns data, appended to on later
	 * pages, and shared with the adapter by reference so notifyDataSetChanged shows the appended
	 * rows.
	 */
	private List<OrderUserVo> ouvs;
	/**
	 * Written by the adapter's getCount and read in getView to build the total line, so it holds
	 * the size the adapter last reported.
	 */
	private int vehicleCount = 0;
	
	

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_analysis_detail);
		mContext = this;
	}

	@Override
	public void findViews() {
		analysis_detail_list = (RefreshListView) findViewById(R.id.analysis_detail_list);
		// Pull-to-refresh is off and only footer load-more is on, so onLoadMore is the only list
		// gesture that fetches data.
		analysis_detail_list.setPullRefreshEnable(false);
		analysis_detail_list.setPullLoadEnable(true);
		analysis_detail_list.setXListViewListener(this);
		company = (TextView) findViewById(R.id.analysis_detail_company);
		total = (TextView) findViewById(R.id.analysis_detail_total);
		category = (TextView) findViewById(R.id.analysis_detail_category);
		customer = (TextView) findViewById(R.id.analysis_detail_customer);
		time = (TextView) findViewById(R.id.analysis_detail_time);

		findViewById(R.id.activity_user_center_iv_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

	}

	@Override
	public void getData() {
			// The launching intent must carry a serializable "analysis" plus "left" and "right"
			// strings; "right" is read but not shown anywhere here.
			analysis = (Analysis) getIntent().getExtras().getSerializable("analysis");
			left = getIntent().getExtras().getString("left");
			right = getIntent().getExtras().getString("right");
			page = 1;
			// Sends page 1 and leaves page at 2 for the first load-more.
			connectToService(page++);
			// When left is the literal "N/A", the analysis sender address is shown instead.
			if(left.equals("N/A"))
				company.setText(analysis.getSendAddress());
			else
				company.setText(left);
			category.setText(analysis.getGoodsType());
			customer.setText(analysis.getReceiveNameString());
			time.setText(analysis.getCreatedString());
	}

	
	private void connectToService(final int mPage) {
		startLoadingStatus("正在加载，请稍等");
		HttpUtils httpUtils = new HttpUtils();
        // Clears xUtils' shared HTTP cache so a repeated GET for the same page goes to the server
        // again.
        HttpUtils.sHttpCache.clear();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("goods_id",analysis.getGoodsId()+"");
		params.addQueryStringParameter("page",mPage+"");
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.example/order/orderAnalysisVehiclesGet",
				params, new RequestCallBack<String> () {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
							Rlog.d(getRequestUrl());
						super.onLoading(total, current, isUploading);
					}
					@Override
					public void onFailure(HttpException exception, String message) {
						// 網絡異常
						stopLoadingStatus();
						// Restores page to the number that failed so the next load-more asks for
						// it again; e.g. page 3 fails while page holds 4, and page goes back to 3.
						page = mPage ;
						ToastUtils
								.showToast("网络加载失败，请稍后重试");
						// Ends the footer's loading state so another load-more can fire.
						analysis_detail_list.stopLoadMore() ;
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						stopLoadingStatus() ;
						analysis_detail_list.stopLoadMore() ;
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							Rlog.d(responseInfo.result);
							// Code 0 means success; the rows sit under object.vehicles and are
							// mapped to OrderUserVo.
							if (jsonObject.getInt("code") == 0) {
								List<OrderUserVo> new_list = GsonBeanFactory.getBeanList(
										jsonObject.getJSONObject("object")
										.getJSONArray("vehicles").toString(), OrderUserVo.class);
										Rlog.e("new_list++="+new_list);
										// Page 1 builds a new adapter, while later pages append to
										// ouvs and notify the existing adapter, so a later page
										// depends on page 1 having returned rows first.
										if(mPage==1){
											if(new_list.size()==0){
												Rlog.e("1111");
												page = mPage ;
												// An empty first page still installs an adapter over
												// an empty list, which clears the view, and page is
												// reset to 1.
												refreshList(new ArrayList<OrderUserVo>());
												ToastUtils.showToast("无数据");
												return ;
											}else{
												Rlog.e("2222");
												ouvs = new ArrayList<OrderUserVo>();
												ouvs.addAll(new_list);
												refreshList(ouvs);
												analysisAdapter.notifyDataSetChanged();
											}
										}
										else{
											// An empty later page means no more rows; page is
											// reset to that number, so a further load-more repeats
											// the same request.
											if(new_list.size()==0){
												Rlog.e("3333");
												page = mPage ;
												ToastUtils.showToast("没有更多数据了");
												return ;
											}
										else{
											Rlog.e("4444");
											ouvs.addAll(new_list);
											analysisAdapter.notifyDataSetChanged();
										}
										}
							} else {
								// A nonzero code shows the server's msg and rewinds page the same
								// way a network failure does.
								page = mPage ;
								ToastUtils
										.showToast("获取数据失败" + "\n"
												+ jsonObject.getString("msg")
												);
							}
						} catch (JSONException e) {
							// Malformed JSON also rewinds page so the page can be requested again.
							page = mPage ;
							e.printStackTrace();
						}
					}
				});
		
	}
	
	@Override
	public void showContent() {
		
	}
	 
	
	/**
	 * Builds a new adapter on every call, which resets the list to exactly the given rows.
	 */
	private void refreshList(List mlist){
		analysisAdapter = new AnalysisDetailAdapter(mContext,mlist);
		analysis_detail_list.setAdapter(analysisAdapter);
	}
	
	/**
	 * Adapter over a raw list of OrderUserVo; every getView call inflates a fresh row and binds
	 * the driver name, plate, order state, loading number and phone.
	 */
	public class AnalysisDetailAdapter extends BaseAdapter{

		private Context context ;
		private List mData;
		public  AnalysisDetailAdapter(Context mContext , List mlist){
			context = mContext;
			mData = mlist;
		}
		public void setData(List list){
			mData = list;
			this.notifyDataSetChanged() ;
		}
		@Override
		public int getCount() {
			if(mData!=null){
				// Side effect: stores the row count for the header total.
				vehicleCount = mData.size() ;
				return mData.size() ;
			}
			else return 0 ;
		}

		@Override
		public Object getItem(int position) {
			if(mData!=null)
			return mData.get(position);
			else return 0 ;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
				convertView = ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.analsys_detail_item, parent, false);
				final OrderUserVo item = (OrderUserVo) mData.get(position) ;
				Rlog.d(item.toString());
				setText(convertView, R.id.analysis_item_name, item.getUser().getName());
				
                // A driver with no vehicle shows a "plate not set" text instead of a number.
                if(item.getVehicle()==null){
                    setText(convertView, R.id.analysis_item_category, "车牌号未设置");
                }else {
                    setText(convertView, R.id.analysis_item_category, item.getVehicle().getNumber());
                }
				
				
				String state = "状态未知" ;
				// Order states 3, 4 and 5 map to loading, in delivery and delivered; an empty
				// state or any other value shows the unknown label.
				if (MyTextUtil.isNullOrEmpty(item.getOrder().getState())) {
					state = "状态未知" ;
				} else {
					switch (item.getOrder().getState()) {
					case 3:
						state  = "装货中";
						break;
					case 4:
						state  =  "送货中";
						break;
					case 5:
						state  =  "已送达";
						break;
					default:
					    	state = "状态未知" ;
						break;
					}
				}
				setText(convertView, R.id.analysis_item_status,  state);
				setText(convertView, R.id.analysis_item_number, "" + item.getOrder().getLoadingNumber());
				// The cell named time is filled with the user's phone number.
				setText(convertView, R.id.analysis_item_time, item.getUser().getPhone());
				// Tapping a row passes the whole OrderUserVo as "order" to VoOrderDetailActivity.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						intent.setClass(mContext, VoOrderDetailActivity.class);
						bundle.putSerializable("order", item);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
				// Rewrites the header total on every row bind; e.g. 3 rows and loaded 12 give "共计：
				// 3辆    12吨".
				total.setText("共计： "+vehicleCount+"辆    "+analysis.getLoaded()+"吨");
			
			return convertView;
		}

		private void setText(View root, int id, String text) {
			TextView tv = (TextView) root.findViewById(id);
			tv.setText(text);
		}
		
	}


	@Override
	public void onRefresh() {
		
	}


	@Override
	public void onLoadMore() {
		// Requests the current page and advances page; a failed or empty reply rewinds it.
		connectToService(page++);
	}



	@Override
	public void onClick(View v) {
		
	}

}
