/*
 * Collects a feedback message of up to 500 characters and posts it together with the user's phone.
 * A TextWatcher on the input does three things: it enables the submit button only while the field
 * has text, updates the remaining-character counter, and trims input that goes past the limit.
 * Submitting calls feedback, which shows a loading status and sends the POST. If the JSON reply
 * has a "code" of 0, the page closes five seconds later.
 */
package com.draverel.owner.activities;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draverel.owner.R;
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
 * 反馈的Activity
 *
 */

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	EditText content;
	Button submit;
	ImageView back;
	
	TextView feedback_remaind;
	
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_feedback);
	}

	@Override
	public void findViews() {
		content = (EditText) findViewById(R.id.feedback_content);
		submit = (Button) findViewById(R.id.feedback_submit);
		submit.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.iv_back);
		back.setOnClickListener(this);
		
		feedback_remaind = (TextView) findViewById(R.id.feedback_remaind);

		content.addTextChangedListener(new TextWatcher() {// 输入框内容改变的监听
					// Set on every beforeTextChanged and read in afterTextChanged for the
					// over-limit check.
					private CharSequence temp;// 监听前的文本
					private int editStart;// 光标开始位置
					private int editEnd;// 光标结束位置
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Any text enables the button with the icon_sign_up background; an empty
						// field disables it and switches to icon_sign_up_gr. The text stays white
						// either way.
						if (s.length()>0) {
							submit.setClickable(true);
							submit.setEnabled(true);
							submit.setTextColor(Color.parseColor("#ffffff"));
							submit.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.icon_sign_up));
						} else {
							submit.setClickable(false);
							submit.setEnabled(false);
							submit.setTextColor(Color.parseColor("#ffffff"));
							submit.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.icon_sign_up_gr));
						}
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						temp = s;	
					}
					@Override
					public void afterTextChanged(Editable s) {
						// Shows how many characters are left out of 500; for example, 480 typed
						// characters shows "20".
						feedback_remaind.setText(500-content.getText().toString().length()+"");
						// 目前只支持500字
						editStart = content.getSelectionStart();
						editEnd = content.getSelectionEnd();
						// When the text is over 500, it deletes from one character before the
						// selection start up to the selection end, writes the text back, and puts
						// the cursor back at editStart.
						if(temp.length()>500){

							Toast.makeText(FeedbackActivity.this,
									"你输入的字数已经超过了限制！", Toast.LENGTH_SHORT)
									.show();
							s.delete(editStart - 1, editEnd);
							int tempSelection = editStart;
							content.setText(s);
							content.setSelection(tempSelection);
						}
					}
				});
		
	}
	
	@Override
	public void getData() {
		
	}

	@Override
	public void showContent() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.feedback_submit:
			// feedback is called only if the field passes isViewSet; otherwise a toast asks the
			// user to enter their opinion first.
			if (isViewSet(content)) {
				if (Rlog.IS_SHOW_LOG) {
					ToastUtils.showToast("伪提交成功\n 提交内容为：" + content.getText().toString());
				}
				feedback();
			} else {
				ToastUtils.showToast("请输入您的宝贵意见后提交...");
			}
			break;

		default:
			break;
		}
	}

	private void feedback() {
		startLoadingStatus("正在提交，请稍等");
		HttpUtils httpUtils = new HttpUtils();
		// Clears the shared static cache before sending, the same way the password request does.
		HttpUtils.sHttpCache.clear();
		RequestParams params = new RequestParams();
		// Here the phone is a body parameter, sent alongside the feedback text.
		params.addBodyParameter("phone", UserAccount.getInstance().getUser().getPhone());
		params.addBodyParameter("text", content.getText().toString());
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/user/feedback", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On a network or server failure the loading status is dropped and a retry toast
				// is shown.
				stopLoadingStatus();
				ToastUtils.showToast("服务器异常，提交反馈失败，请稍后再试");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				stopLoadingStatus();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(arg0.result);
					// A "code" of 0 is success; any other code shows the server's "msg"; a
					// JSONException shows a generic parse-failure toast.
					if (jsonObject.getInt("code") == 0) {
						ToastUtils.showToast("提交反馈成功，感谢您的反馈，此页面将在5秒后关闭\n");
						
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// Sleeps 5000 ms to match the five-second close announced in
									// the success toast.
									Thread.sleep(5000);
									finish();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
						
						
					} else {
						ToastUtils.showToast("提交反馈失败，请稍后再试\n" + jsonObject.getString("msg"));
					}

				} catch (JSONException e) {
					ToastUtils.showToast("JSON解析失败，请稍后再试\n");
					e.printStackTrace();
				}
			}
		});
	}
}
