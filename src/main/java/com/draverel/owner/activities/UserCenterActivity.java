/*
 * Shows the personal center: star rating, avatar, company name, verification status and unread
 * message badge, plus rows that open other screens. setContentView loads the layout, registers the
 * activity and paints the stars once. findViews wires the rows to onClick, and onResume refreshes
 * the badge, company name, status text and avatar on each return. The address book, sub account,
 * analysis and recommend rows open only for user state 3 and otherwise go to
 * UserAccount.checkAuthState. showContent forwards to the mall or activity center when the intent
 * came from the advertising screen.
 */
package com.draverel.owner.activities;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draverel.owner.R;
import com.draverel.owner.application.KamoApplication;
import com.draverel.owner.beans.User;
import com.draverel.owner.fragments.OrdersVoMainFragment;
import com.draverel.owner.iconnum.AppShortCutUtil;
import com.draverel.owner.utils.KamoActivityManager;
import com.draverel.owner.utils.MyTextUtil;
import com.draverel.owner.utils.SPUtils;
import com.draverel.owner.utils.ToastUtils;
import com.draverel.owner.utils.UserAccount;
import com.draverel.owner.views.CircleImageView;
import com.draverel.owner.views.DailControlCenterDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * @ClassName: 个人中心
 */
public class UserCenterActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout btSetInfo,btVerification, btMessage,
			btRecommend, btSetting;
	private Button btDailKamo;
	private ImageView ivBack;  //返回"我"页面
	/**
	 * Star level read in setRatingBar; null means the user has no rating.
	 */
	private Integer  level ;
	private CircleImageView activity_user_center_iv_avatar;
	private RelativeLayout subaccount,analysis,activity; 
	/**
	 * Reused for each navigation; every branch of onClick builds a fresh Intent before starting
	 * it.
	 */
	private Intent intent;
	private RelativeLayout activity_user_center_sms_ll;//群发短信
	private TextView activity_user_center_tv_phone;//公司名称
	private RelativeLayout activity_user_center_auctio_mall;//拍卖商城
	private TextView activity_user_center_layout_setting_item_layout_tv_verification_state;
	private TextView activity_user_center_layout_messages;
	private RelativeLayout activity_user_center_address_ll;//地址簿
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_user_center);
		KamoActivityManager.getInstance().addActicity(this);
		// Stars are painted here, right after the layout is loaded, once per creation; unlike the
		// other status views they are not refreshed in onResume.
		setRatingBar();

	}

	@Override
	public void findViews() {

		ivBack = (ImageView) findViewById(R.id.activity_user_center_iv_back);
		ivBack.setOnClickListener(this);
		// 昵称头像
		btSetInfo = (RelativeLayout) findViewById(R.id.activity_user_center_layout_avatar);
		btSetInfo.setOnClickListener(this);
		// 身份认证
		btVerification = (RelativeLayout) findViewById(R.id.activity_user_center_layout_setting_item_layout_verification);
		btVerification.setOnClickListener(this);
		// 消息通知
		btMessage = (RelativeLayout) findViewById(R.id.activity_user_center_layout_setting_item_layout_message_notice);
		btMessage.setOnClickListener(this);
		// 推荐好友
		btRecommend = (RelativeLayout) findViewById(R.id.activity_user_center_layout_setting_item_layout_recommend);
		btRecommend.setOnClickListener(this);
		// 系统设置
		btSetting = (RelativeLayout) findViewById(R.id.activity_user_center_layout_setting_item_layout_setting);
		btSetting.setOnClickListener(this);
		// 联系客服
		btDailKamo = (Button) findViewById(R.id.activity_user_center_bt_service);
		btDailKamo.setOnClickListener(this);
		// 子账户管理
		subaccount = (RelativeLayout) findViewById(R.id.activity_user_center_layout_setting_item_sub_account);
		subaccount.setOnClickListener(this);
		// 数据分析
		analysis = (RelativeLayout) findViewById(R.id.activity_user_center_layout_setting_item_analysis);
		analysis.setOnClickListener(this);
		// 活动中心
		activity = (RelativeLayout) findViewById(R.id.activity_user_center_layout_setting_item_activity);
		activity.setOnClickListener(this);
		// 公司名称
		activity_user_center_tv_phone = (TextView) findViewById(R.id.activity_user_center_tv_phone);
		// 群发短信
		activity_user_center_sms_ll = (RelativeLayout) findViewById(R.id.activity_user_center_sms_ll);
		activity_user_center_sms_ll.setOnClickListener(this);

		activity_user_center_layout_setting_item_layout_tv_verification_state =  (TextView) findViewById(R.id.activity_user_center_layout_setting_item_layout_tv_verification_state);
		
		activity_user_center_layout_messages = (TextView) findViewById(R.id.activity_user_center_layout_messages);
		//商城 
		activity_user_center_auctio_mall = (RelativeLayout) findViewById(R.id.activity_user_center_auctio_mall);
		activity_user_center_auctio_mall.setOnClickListener(this);
		//卡币
		findViewById(R.id.activity_user_center_layout_setting_item_kabi).setOnClickListener(this);
		
		activity_user_center_iv_avatar = (CircleImageView) findViewById(R.id.activity_user_center_iv_avatar);
		//地址簿
		activity_user_center_address_ll = (RelativeLayout) findViewById(R.id.activity_user_center_address_ll);
		activity_user_center_address_ll.setOnClickListener(this);
	}




	@Override
	public void getData() {

	}

	@Override
	public void showContent() {
		// Only when the opener set FROM_AD to true; a plain launch skips the redirect.
		if (this.getIntent().getBooleanExtra(AdvertisingActivity.FROM_AD, false)) {
			intent = new Intent();
			// The stored index_href value picks the target: 1, also the default when nothing is
			// stored, opens the mall; any other value opens the activity center.
			int type = (Integer) SPUtils.get(this, "index_href", 1);
			if(type == 1){
				intent.setClass(this, AuctioMallActivity.class);
			}else{
				intent.setClass(this, ActivityCenterActivity.class);
			}
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		// super performs the back navigation; the custom transition then replaces the default
		// animation, and finish is called as well.
		super.onBackPressed();
		this.overridePendingTransition(R.anim.main_activity_in,
				R.anim.user_center_acitivity_out);
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_user_center_iv_back: {
			// Uses the same exit animation as onBackPressed, so both ways out of the screen look
			// alike.
			this.finish();
			overridePendingTransition(R.anim.main_activity_in,
					R.anim.user_center_acitivity_out);
			break;
		}
		case R.id.activity_user_center_layout_avatar: {  //昵称头像
			intent = new Intent();
			intent.setClass(this, UserInfoDetailActivity.class);
			this.startActivity(intent);
			break;
		}
		case R.id.activity_user_center_layout_setting_item_layout_verification: {//身份认证
			intent = new Intent();
			intent.setClass(this, AuthenticationActivity.class);
			this.startActivity(intent);

			break;
		}
		case R.id.activity_user_center_address_ll: {//地址簿
			// Verified users (state 3) go straight to the address book; any other state is handed
			// to checkAuthState, which deals with the unverified case.
			if(UserAccount.getInstance().getUser().getState().intValue()==3){
				intent = new Intent();
				intent.setClass(this, AddressActivity.class);
				this.startActivity(intent);
			}else{
				UserAccount.getInstance().checkAuthState(this, true);
			}
			
			break;
		}
		case R.id.activity_user_center_layout_setting_item_sub_account: {
			// Gated on state 3 in the same way as the address book.
			if(UserAccount.getInstance().getUser().getState().intValue()==3){
				intent = new Intent();
				intent.setClass(this, SubAccountActivity.class);
				this.startActivity(intent);
			}else{
				UserAccount.getInstance().checkAuthState(this, true);
			}
		
			break;
		}
		case R.id.activity_user_center_layout_setting_item_analysis: {//数据分析  
			// Same state 3 gate; other states go to checkAuthState.
			if(UserAccount.getInstance().getUser().getState().intValue()==3){
				intent = new Intent();
				intent.setClass(this, AnalysisActivity.class);
				this.startActivity(intent);
			}else{
				UserAccount.getInstance().checkAuthState(this, true);
			}
		
			break;
		}
		case R.id.activity_user_center_layout_setting_item_kabi: {//卡币，跳到钱包
			intent = new Intent();
			intent.setClass(this, MyPurseActivity.class);
			this.startActivity(intent);
			break;
		}
		case R.id.activity_user_center_auctio_mall: {//商城 
			intent = new Intent();
			intent.setClass(this, AuctioMallActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.activity_user_center_layout_setting_item_activity: {// 活动中心
			intent = new Intent();
			intent.setClass(this, ActivityCenterActivity.class);
			this.startActivity(intent);
			break;
		}
		case R.id.activity_user_center_sms_ll: {//群发短信
			intent = new Intent();
			intent.setClass(this, MassSMSActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.activity_user_center_layout_setting_item_layout_message_notice: {//消息中心
			intent = new Intent();
			intent.setClass(this, MessageActivity.class);
			this.startActivity(intent);
			break;
		}
		case R.id.activity_user_center_layout_setting_item_layout_recommend: {//推荐好友
			// Same state 3 gate as the address book and sub account rows.
			if(UserAccount.getInstance().getUser().getState().intValue()==3){
				intent = new Intent();
				intent.setClass(this, ReCommendedFriendActivity.class);
				this.startActivity(intent);
			
			}else{
				UserAccount.getInstance().checkAuthState(this, true);
			}
			break;
		}
		case R.id.activity_user_center_layout_setting_item_layout_setting: { //系统设置
			intent = new Intent();
			intent.setClass(this, SettingActivity.class);
			this.startActivity(intent);
			break;
		}
		case R.id.activity_user_center_bt_service: {  //联系客服
			// Built with a title, the service number, and cancel and call button labels before
			// setDailDialog acts on it.
			DailControlCenterDialog centerDialog=new DailControlCenterDialog(this, "呼叫客服", "4000000000", "取消", "呼叫");
			centerDialog.setDailDialog();
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen, so the badge, company name, status and avatar pick
		// up changes made on other screens.
		super.onResume();
		//设置消息条数
		if(KamoApplication.getMessageCount() == 0){
			// A count of zero hides the badge entirely.
			activity_user_center_layout_messages.setVisibility(View.GONE);
		}else{
			// Any nonzero count is shown here and also set on the launcher icon through
			// AppShortCutUtil; e.g. a count of 3 shows 3 in both places.
			activity_user_center_layout_messages.setVisibility(View.VISIBLE);
			activity_user_center_layout_messages.setText(KamoApplication.getMessageCount()+"");
			AppShortCutUtil.addNumShortCut(this, OrdersVoMainFragment.class, true, KamoApplication.getMessageCount()+"", true);
		}
		// Read now for the status switch below.
		User user = UserAccount.getInstance().getUser();
		// No company object means the user is not verified, so the row says so; a company with a
		// null or empty name shows that the name is not set.
		if (UserAccount.getInstance().getCompany() != null) {
			if (MyTextUtil.isNullOrEmpty(UserAccount.getInstance().getCompany().getCompanyName())) {
				activity_user_center_tv_phone.setText("未设置公司名称");
			} else {
				activity_user_center_tv_phone.setText(UserAccount.getInstance().getCompany().getCompanyName());
			}
		}else{
			activity_user_center_tv_phone.setText("未认证");
		}
		
		// 1.认证中,2.认证失败,3.认证成功,4.未认证
		switch (user.getState()) {
		// Values outside 1 to 4 match no case and leave the previous status text in place.
		case 1:
			activity_user_center_layout_setting_item_layout_tv_verification_state.setText("认证中");
			break;
		case 2:
			activity_user_center_layout_setting_item_layout_tv_verification_state.setText("认证失败");
			break;
		case 3:
			activity_user_center_layout_setting_item_layout_tv_verification_state.setText("已认证");
			break;
		case 4:
			activity_user_center_layout_setting_item_layout_tv_verification_state.setText("未认证");
			break;
		}
		// The avatar path from UserAccount is appended to a fixed image host prefix and loaded by
		// Universal Image Loader into the round view.
		ImageLoader.getInstance().displayImage("http://images.example/" + UserAccount.getInstance().getAvater(),activity_user_center_iv_avatar);
	}

	/**
	 * @Title: setRatingBar
	 * @Description: 设置用户星级
	 * @return void
	 */
	private void setRatingBar() {
		// Level comes from the cached user; a null level shows a toast and leaves all stars as the
		// layout drew them.
		level = UserAccount.getInstance().getUser().getLevel();
		if (level == null) {
			ToastUtils.showToast("您没有获得星级！");
		} else {
			int count = level.intValue();
		    ImageView star1 = (ImageView) findViewById(R.id.iv_star_1);
			ImageView star2 = (ImageView) findViewById(R.id.iv_star_2);
			ImageView star3 = (ImageView) findViewById(R.id.iv_star_3);
			ImageView star4 = (ImageView) findViewById(R.id.iv_star_4);
			ImageView star5 = (ImageView) findViewById(R.id.iv_star_5);
			// Cases have no break, so each one falls through to all lower ones: a level of 3 fills
			// stars 3, 2 and 1, and 5 fills all five. A level of 0 or above 5 matches no case and
			// fills none.
			switch (count) {
			case 5: {
				star5.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_star_full));
			}
			case 4: {
				star4.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_star_full));
			}
			case 3: {
				star3.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_star_full));
			}
			case 2: {

				star2.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_star_full));
			}
			case 1: {

				star1.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_star_full));
			}
			}
		}
	}
}
