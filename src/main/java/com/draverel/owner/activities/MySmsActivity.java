/*
 * Lists the user's SMS records page by page. It uses the same load-more flow as the points screen,
 * but reads the "sms" array from the getUserSms endpoint. Each request sends the user id and the
 * shared page counter. A zero-code reply shows the server's total, appends the MySms rows to
 * trades, advances the counter, and either notifies the existing adapter or creates one in
 * refreshList. onLoadMore continues from the counter, onRefresh restarts it at 1, and stopLoading
 * runs on every reply.
 */
package com.draverel.owner.activities;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draverel.owner.R;
import com.draverel.owner.adapters.CommonAdapter;
import com.draverel.owner.adapters.ViewHolder;
import com.draverel.owner.beans.MySms;
import com.draverel.owner.utils.GsonBeanFactory;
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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的短信
 */
public class MySmsActivity extends BaseActivity implements RefreshListView.IXListViewListener {
    RefreshListView kabi_list;
    TextView kabi_point;
    List<MySms> trades;
    /**
     * The page number to send next. It starts at 1 and advances after each zero-code reply, even
     * an empty one.
     */
    int page = 1;
    /**
     * Read from "object.total" in each reply and shown in kabi_point.
     */
    int total = 0;
    TradeAdapter tradeAdapter;
    /**
     * Scratch reference to the row being bound in convert.
     */
    MySms trade;
    /**
     * Hidden when a page first returns rows, and never shown again by this class.
     */
    LinearLayout GoneLayout;
    List<MySms> new_sms;
    private TextView title;

    @Override
    public void setContentView() {
        this.setContentView(R.layout.activity_my_sms);

    }

    @Override
    public void findViews() {
        kabi_list = (RefreshListView) findViewById(R.id.kabi_list);
        kabi_list.setPullLoadEnable(true);
        // Pull-refresh is off, so list gestures only trigger onLoadMore.
        kabi_list.setPullRefreshEnable(false);
        kabi_list.setXListViewListener(this);
        GoneLayout = (LinearLayout) findViewById(R.id.mykabi_activity_linearLayout);
        kabi_point = (TextView) findViewById(R.id.kabi_point);
        title = (TextView) findViewById(R.id.tv_title);
        title.setText("短信钱包");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void getData() {
        getData(page);
    }

    /**
     * The parameter hides the field, and callers always pass the field; the increment below
     * updates the field through MySmsActivity.this.
     */
    private void getData(final int page) {
        com.lidroid.xutils.HttpUtils httpUtils = new com.lidroid.xutils.HttpUtils();
        HttpUtils.sHttpCache.clear();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("user_id", UserAccount.getInstance().getUserId());
        params.addQueryStringParameter("page", page + "");
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.example/trade/getUserSms",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        Rlog.i("url = " + getRequestUrl());
                        super.onStart();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        stopLoading();
                        ToastUtils.showToast("服务器错误，获取短信列表失败，请稍后再试！");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        stopLoading();
                        try {
                            JSONObject jsonObject = new JSONObject(response.result);
                            Rlog.d("getData" + response.result);
                            if (jsonObject.getInt("code") == 0) {
                                Rlog.d("=======", jsonObject.toString());
                                // Both values come from the "object" key; a missing key or wrong
                                // type ends in the catch and its parse-error toast.
                                total = jsonObject.getJSONObject("object").getInt("total");
                                kabi_point.setText(total + "");
                                new_sms = GsonBeanFactory.getBeanList(jsonObject.getJSONObject("object").getJSONArray("sms").toString(), MySms.class);
                                // Example: the initial call sends page=1 and sets the field to 2,
                                // and the first load-more sends 2 and sets 3. A reply with no rows
                                // also advances it.
                                MySmsActivity.this.page++;
                                if (new_sms != null && new_sms.size() > 0) {
                                    GoneLayout.setVisibility(View.GONE);

                                    // The first non-empty reply's list becomes trades, and later
                                    // pages are added to that same instance, the list the adapter
                                    // was given.
                                    if (trades == null) {
                                        trades = new_sms;
                                    } else {
                                        trades.addAll(new_sms);
                                    }
                                } else {
                                    ToastUtils.showToast("没有更多数据了");
                                    Rlog.d("没有更多数据了");
                                }
                                // A notify is enough only when the adapter already has rows;
                                // otherwise a fresh adapter is created over trades.
                                if (tradeAdapter != null && tradeAdapter.getCount() > 0) {
                                    tradeAdapter.notifyDataSetChanged();
                                } else {
                                    refreshList(trades);
                                }
                            } else {
                                // On a non-zero code the counter stays put, so the next load-more
                                // asks for the same page.
                                ToastUtils.showToast("获取短信列表失败" + "\n"
                                        + jsonObject.getString("msg"));
                                return;
                            }

                        } catch (JSONException e) {
                            ToastUtils.showToast("解析JSON错误，请稍后再试。");
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * The adapter keeps the given list instance, which is why the later addAll plus
     * notifyDataSetChanged shows new rows.
     */
    private void refreshList(final List<MySms> trades) {
        tradeAdapter = new TradeAdapter(this, trades, R.layout.my_sms_item) {
            @Override
            public void convert(ViewHolder helper, Object item) {

                trade = (MySms) item;
                // Each row shows the message text, phone, creation time and amount from the MySms
                // item.
                helper.setText(R.id.trade_item_desc, trade.getMsg());
                helper.setText(R.id.trade_item_phone, trade.getPhone());
                helper.setText(R.id.trade_item_time, trade.getCreated());
                helper.setText(R.id.trade_item_point, trade.getRight());
                // Type 1 turns the amount orange and any other non-null type turns it blue; a null
                // type leaves the existing colour.
                if (trade.getType() != null) {
                    if (1 == trade.getType()) {
                        helper.setTextColor(R.id.trade_item_point, Color.parseColor("#FF6633"));
                    } else {
                        helper.setTextColor(R.id.trade_item_point, Color.parseColor("#2484e8"));
                    }
                }
            }
        };
        kabi_list.setAdapter(tradeAdapter);
    }

    @Override
    public void showContent() {

    }

    @Override
    public void onRefresh() {
        Rlog.d("--------onRefresh-------");
        // Restarts from the first page.
        page = 1;
        getData(page);
    }

    @Override
    public void onLoadMore() {
        Rlog.d("--------onLoadMore-------");
        // Requests the page the counter holds, which is one past the last page loaded
        // successfully.
        getData(page);
    }

    /**
     * Ends both the load-more and the refresh indicators, whichever one is running.
     */
    private void stopLoading() {
        kabi_list.stopLoadMore();
        kabi_list.stopRefresh();
    }

    /**
     * Abstract so convert is supplied where the adapter is created; getView simply delegates to
     * CommonAdapter.
     */
    public abstract class TradeAdapter extends CommonAdapter {
        public TradeAdapter(Context context, List mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }

    }

}
