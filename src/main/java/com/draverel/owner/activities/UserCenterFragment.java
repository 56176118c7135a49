/*
 * Fragment form of the personal center; it inflates its own layout and opens the verification,
 * address book or settings screen when those rows are tapped. onCreateView inflates the view, and
 * findViews then wires the click listeners. The feedback, points, info and service views share the
 * same listener but fall to the default branch and start nothing.
 */
package com.draverel.owner.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draverel.owner.R;
import com.draverel.owner.views.CircleImageView;

/**
 * @ClassName: 个人中心
 */
public class UserCenterFragment extends Fragment implements View.OnClickListener {
	private Button btn_service;
	private RelativeLayout rl_info, rl_address, rl_callback, rl_verification,
			rl_setting, rl_point;
	private CircleImageView civ_avater;
	private Intent intent;
	private TextView tv_username;
	private View view;
	/**
	 * Context used to build intents; onCreateView replaces whatever the constructor stored with
	 * the hosting activity.
	 */
	private Context mContext;

	public static UserCenterFragment newInstance(Context context) {
		return new UserCenterFragment(context);
	}

	/**
	 * Only stores the context; with the no-argument constructor it stays null until onCreateView
	 * runs.
	 */
	public UserCenterFragment(Context context) {
		this.mContext = context;
	}

	public UserCenterFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Taking the activity here covers the no-argument constructor and gives click handlers a
		// context tied to the current host.
		mContext = getActivity();
		view = inflater.inflate(R.layout.kamo_user_center_activity, container,
				false);
		// findViews reads from view, so it must run after the inflate.
		findViews();
		return view;
	}

	public void findViews() {
		// 地址簿
		rl_address = (RelativeLayout) view.findViewById(R.id.rl_address);
		// 意见反馈
		rl_callback = (RelativeLayout) view.findViewById(R.id.rl_callback);
		// 身份认证
		rl_verification = (RelativeLayout) view
				.findViewById(R.id.rl_verification);
		// 系统设置
		rl_setting = (RelativeLayout) view.findViewById(R.id.rl_setting);
		// 我的积分
		rl_point = (RelativeLayout) view.findViewById(R.id.rl_point);
		// 昵称头像
		rl_info = (RelativeLayout) view.findViewById(R.id.rl_info);
		// 联系客服
		btn_service = (Button) view.findViewById(R.id.bt_service);
		// 图像
		civ_avater = (CircleImageView) view.findViewById(R.id.civ_avater);
		// 用户名
		tv_username = (TextView) view.findViewById(R.id.tv_username);
		// 设置点击监听
		rl_address.setOnClickListener(this);
		rl_callback.setOnClickListener(this);
		rl_point.setOnClickListener(this);
		rl_setting.setOnClickListener(this);
		rl_verification.setOnClickListener(this);
		rl_info.setOnClickListener(this);
		btn_service.setOnClickListener(this);
	}

	public void getData() {
	}

	public void showContent() {
	}

	@Override
	public void onClick(View v) {
		//创建组件类实例
		intent = new Intent();
		//按键操作
		switch (v.getId()) {
		//身份认证
		case R.id.rl_verification: {
			// Each handled case replaces the intent created above with one aimed at its target
			// screen.
			intent = new Intent(mContext, AuthenticationActivity.class);
			startActivity(intent);
			break;
		}
		//地址簿
		case R.id.rl_address: {
			intent = new Intent(mContext, AddressActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.rl_setting: {
			intent = new Intent(mContext, SettingActivity.class);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}
}
