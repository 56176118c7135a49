/*
 * Lets the user set or replace the account email. The screen's title and hint depend on whether
 * the cached user already has an email. Pressing OK checks the typed text, or the hint if the
 * field is blank, against an email pattern, then posts it with the user's phone to the update
 * endpoint. On a zero response code the cached user is updated, the email goes back to the caller
 * as a result extra and the screen closes; on other codes the server's message is shown in a
 * toast.
 */
package com.draverel.owner.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draverel.owner.R;
import com.draverel.owner.utils.MyTextUtil;
import com.draverel.owner.utils.ToastUtils;
import com.draverel.owner.utils.UserAccount;
import com.draverel.owner.utils.log.Rlog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改邮箱
 */
public class ModifyEmailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_bk;
    private EditText et;
    private TextView tv_ok;

    /**
     * Set by each OK press to whether the address matched the pattern, and read straight after; it
     * carries nothing between clicks.
     */
    private boolean flag;

    private Bundle bundle;

    private Intent intent;
    private TextView activity_received_code_layout_title;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_modify_mailbox);
    }

    @Override
    public void findViews() {
        iv_bk = (ImageView) findViewById(R.id.activity_received_code_layout_iv_back);
        iv_bk.setOnClickListener(this);
        et = (EditText) findViewById(R.id.Modify_Mailbox_content);
        tv_ok = (TextView) findViewById(R.id.activity_received_code_layout_ok);
        tv_ok.setOnClickListener(this);
        activity_received_code_layout_title = (TextView) findViewById(R.id.activity_received_code_layout_title);
        // A null email selects the "email address" title and sets no hint. Otherwise the current
        // email becomes the hint, which onClick submits when the field is left empty.
        if (UserAccount.getInstance().getUser().getEmail() == null) {
            activity_received_code_layout_title.setText("邮箱地址");
        } else {
            activity_received_code_layout_title.setText("修改邮箱");
            et.setHint(UserAccount.getInstance().getUser().getEmail());
        }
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
            case R.id.activity_received_code_layout_iv_back:
                finish();
                break;
            case R.id.activity_received_code_layout_ok:
                String emailRegex = "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
                Pattern regex = Pattern.compile(emailRegex);
                String mail = et.getText().toString();
                // An empty field resubmits the hint, which is the stored email, instead of
                // rejecting the click.
                if (MyTextUtil.isNullOrEmpty(mail)) {
                    mail = et.getHint().toString();
                }
                Rlog.d("email = " + mail);
                Matcher matcher = regex.matcher(mail);
                flag = matcher.matches();
                if (flag) {
                    setDatas(mail);
                } else {
                    ToastUtils.showToast("您输入的邮箱格式不正确，请重新输入");
                }
                break;
            default:
                break;
        }

    }

    /**
     * 修改用户的邮箱
     *
     * @param mail
     */
    private void setDatas(final String mail) {
        // The loading dialog opens before any branch, so each path below, including a missing
        // phone, must call stopLoadingStatus.
        startLoadingStatus("正在提交数据，请稍等");
        com.lidroid.xutils.HttpUtils httpUtils = new com.lidroid.xutils.HttpUtils();
        RequestParams param = new RequestParams();
        HttpUtils.sHttpCache.clear();
        RequestParams params = new RequestParams();
        // The email and phone go as query-string parameters even though the request is a POST.
        params.addQueryStringParameter("email", mail);
        // 手机号的判断
        if (UserAccount.getInstance().getUser().getPhone() != null) {
            params.addQueryStringParameter("phone",
                    UserAccount.getInstance().getUser().getPhone());

            //修改邮箱  接口：/user/updateEmail
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/user/updateEmail",
                    params, new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // 隐藏弹出层
                            stopLoadingStatus();
                            ToastUtils.showToast("服务器故障，请稍后再试");
                            Rlog.d("code---------------");

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> response) {
                            // 隐藏弹出层
                            stopLoadingStatus();
                            // 修改用户的邮箱地址的相关信息
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response.result);

                                // Code 0 is the only success value; any other code shows the
                                // server's "msg" and leaves the screen open so the user can retry.
                                if (jsonObject.getInt("code") == 0) {
                                    ToastUtils.showToast("修改成功");
                                    Rlog.d("code++++++++", jsonObject.getInt("code") + "");
                                    // Updating the shared cached user lets other screens see the
                                    // new address without reloading the profile.
                                    UserAccount.getInstance().getUser().setEmail(mail);
                                    intent = new Intent();
                                    bundle = new Bundle();
                                    bundle.putSerializable("email", mail);
                                    intent.putExtras(bundle);
                                    // The caller receives RESULT_OK and reads the new address from
                                    // the "email" extra of the returned intent.
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    ToastUtils.showToast("更新邮箱地址失败" + "\n"
                                            + jsonObject.getString("msg"));
                                    return;
                                }

                            } catch (JSONException e) {
                                // A response that is not valid JSON only prints a stack trace. The
                                // dialog is already closed, no toast appears and the screen stays
                                // open.
                                e.printStackTrace();
                            }


                        }
                    });
        } else {
            stopLoadingStatus();
            ToastUtils.showToast("您的手机号信息有误，请联系客服！");
        }

    }

}
