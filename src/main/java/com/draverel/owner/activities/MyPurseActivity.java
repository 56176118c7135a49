/*
 * Wallet menu with no data of its own. The back icon closes it, and two rows open the SMS list
 * (MySmsActivity) and the reward-point list (MyKaBiActivity) through explicit intents.
 */
package com.draverel.owner.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.draverel.owner.R;

/**
 * 我的钱包
 */
public class MyPurseActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_bk;
    /**
     * Replaced on every row click; no earlier intent is reused or kept.
     */
    private Intent intent;
    private RelativeLayout myKaBiLayout, mySmsLayout;

    @Override
    public void setContentView() {
        this.setContentView(R.layout.activity_wallet);

    }

    @Override
    public void findViews() {
        iv_bk = (ImageView) findViewById(R.id.iv_back);
        mySmsLayout = (RelativeLayout) findViewById(R.id.activity_user_center_layout_setting_item_my_sms);
        myKaBiLayout = (RelativeLayout) findViewById(R.id.activity_user_center_layout_setting_item_my_rewords);
        iv_bk.setOnClickListener(this);
        mySmsLayout.setOnClickListener(this);
        myKaBiLayout.setOnClickListener(this);
    }

    @Override
    public void getData() {

    }

    @Override
    public void showContent() {

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Ids that are not listed are ignored.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.activity_user_center_layout_setting_item_my_sms:
                // 我的短信
                intent = new Intent();
                // Opened with startActivity, not for a result, so nothing comes back to this
                // screen.
                intent.setClass(this, MySmsActivity.class);
                startActivity(intent);
                break;
            case R.id.activity_user_center_layout_setting_item_my_rewords:
                //我的积分
                intent = new Intent();
                intent.setClass(this, MyKaBiActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

}
