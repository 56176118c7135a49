/*
 * Lets the owner rate and comment on the driver of one order, then posts the result to the server.
 * getData reads the order from the "ouv" extra and keeps its list position. The confirm button
 * starts disabled, and the first rating change enables it. appraise builds a Comment, sends it as
 * JSON, and on success hands the order and position back to the caller with RESULT_OK before
 * closing.
 */
package com.draverel.owner.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSON;
import com.draverel.owner.R;
import com.draverel.owner.beans.Comment;
import com.draverel.owner.beans.OrderUserVo;
import com.draverel.owner.utils.ToastUtils;
import com.draverel.owner.utils.UserAccount;
import com.draverel.owner.utils.log.Rlog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价页面
 */

public class AppraiseActivity extends BaseActivity implements
		View.OnClickListener, RatingBar.OnRatingBarChangeListener {

	private ImageView iv_back;
	private Button confirm;
	private EditText etAppraise;
	private RatingBar ratingBar;
	private int driverId;
	private String orderId;
	private OrderUserVo ouv;
	/**
	 * Current rating; 0 means no rating has been chosen, and appraise refuses to submit.
	 */
	private float starts = 0;
	private Boolean isConfirmed;
	private Intent intent;
	private Bundle bundle;
	private int position;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_appraise);
	}

	@Override
	public void findViews() {

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		confirm = (Button) findViewById(R.id.appraise_activity_bt_confirm);
		confirm.setOnClickListener(this);

		ratingBar = (RatingBar) findViewById(R.id.appraise_activity_ratingbar);
		ratingBar.setOnRatingBarChangeListener(this);
		
		etAppraise  = (EditText)findViewById(R.id.appraise_activity_et_confirm);
	}

	@Override
	public void getData() {
		Bundle bundle = getIntent().getExtras();
		ouv = (OrderUserVo) bundle.get("ouv");
		// Position in the caller's list, sent back in the result so the caller can update that
		// row.
		position = bundle.getInt("position");
		driverId = ouv.getUser().getId();
		// Order id kept as a string and parsed back to an int when the Comment is built.
		orderId = String.valueOf(ouv.getOrder().getId());

		Rlog.i("driverId = " + driverId + "\norderId = " + orderId);
	}

	@Override
	public void showContent() {
		// Confirm stays disabled until onRatingChanged fires, so it can't be pressed before any
		// rating is picked.
		confirm.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.appraise_activity_bt_confirm:
			appraise();
			break;
		default:
			break;
		}
	}

	/**
	 * callback when rating star change
	 */
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		starts = rating;
		// Any rating change, even one back to zero, enables confirm; appraise still rejects a zero
		// rating.
		confirm.setEnabled(true);
	}

	private void appraise() {
		startLoadingStatus("正在提交数据，请稍等");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		HttpUtils.sHttpCache.clear();
		Comment comment = new Comment();

		// The type parameter marks the comment as written by the owner.
		requestParams.addBodyParameter("type", Comment.OWNER + "");
		comment.setOwnerId(UserAccount.getInstance().getUser().getId());
		comment.setDriverId(driverId);
		comment.setOrderId(Integer.parseInt(orderId));
		
		// The text is attached only when isViewSet accepts the edit box; otherwise the comment is
		// sent without text.
		if(isViewSet(etAppraise)){
			comment.setDriverComment(etAppraise.getText().toString());
		}

		// The loading status was started before this check, so it is stopped here and only a
		// prompt to rate is shown.
		if (starts == 0) {
			ToastUtils.showToast("请打分");
			stopLoadingStatus();
		} else {
			// Rounds a fractional rating up; e.g. 3.5 becomes 4.0.
			starts = (float) Math.ceil(starts);
			comment.setDriverScore(starts);

			requestParams.addBodyParameter("comment",
					JSON.toJSONString(comment));

			httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/user/doComment",
					requestParams, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception,
								String message) {
							// 網絡異常
							stopLoadingStatus();
							ToastUtils.showToast("服务器异常，评价失败，请稍后重试");
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							stopLoadingStatus();
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);
								if (jsonObject.getInt("code") == 0) {

									ToastUtils.showToast("评价成功");
									intent = new Intent();
									bundle = new Bundle();
									bundle.putSerializable("order", ouv);
									bundle.putInt("position", position);
									intent.putExtras(bundle);
									// Returns the order under "order" along with its position so
									// the calling screen can act on that row.
									setResult(RESULT_OK, intent);
									finish();

								} else {
									ToastUtils.showToast("评价失败" + "\n"
											+ jsonObject.getString("msg") + "\n"
											+ "请稍后重试");
								}
							} catch (JSONException e) {
								ToastUtils.showToast("服务器异常，评价失败，请稍后重试");
								Rlog.e("评价失败，JSON解析失败" + e);
								e.printStackTrace();
							}
						}
					});

		}
	}

}
