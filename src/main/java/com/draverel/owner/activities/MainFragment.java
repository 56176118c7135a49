/*
 * Builds the home screen: it inflates the layout, sends six buttons' clicks to the one onClick
 * handler, and adds a banner built from a JSON array of image entries into a container. onClick
 * opens CreateOrderActivity for the create button. The pending, home and ongoing buttons open
 * HomeActivity with an "index" extra of 1, 0 and 2. onCreateView must run before any click can
 * arrive, since it is where the listeners are attached.
 */
package com.draverel.owner.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.draverel.owner.R;
import com.draverel.owner.fragments.BaseFragment;
import com.draverel.owner.views.BannerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends BaseFragment implements View.OnClickListener {

	/******************* fields *****************************/
	private Context context;
	
	private Button pendingButton;  //待匹配
	private Button cancelledButton;//已撤回
	private Button completedButton;//已完成
	private Button homeButton; 		//首页
	private Button createOrderButton; //创建货单
	private Button ongoingButton; //运输中
	
	private LinearLayout container;
	private LayoutInflater inflater;
	
	Intent intent;
	/**
	 * onCreateView replaces this array before the banner is built, so this initial empty value is
	 * only seen before the view exists.
	 */
	JSONArray photoItems = new JSONArray( );
	
	/******************* constructor and overrides **********/
	private MainFragment(Context context) {
		super();
		this.context = context;
	}

	/**
	 * The public no-argument constructor is the one the framework can use to recreate the
	 * fragment; on this path the context field stays null.
	 */
	public MainFragment() {
		super();
	}

	private View rootView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_main, container,false);
		// Kept in a field because the banner below needs an inflater tied to the host activity.
		this.inflater = LayoutInflater.from(getActivity());
		createOrderButton = (Button) rootView.findViewById(R.id.fragment_main_btn_createOrder);
		homeButton = (Button) rootView.findViewById(R.id.fragment_main_btn_home);
		pendingButton = (Button) rootView.findViewById(R.id.fragment_main_btn_pending);
		completedButton = (Button) rootView.findViewById(R.id.fragment_main_btn_completed);
		cancelledButton = (Button) rootView.findViewById(R.id.fragment_main_btn_cancelled);
		ongoingButton = (Button) rootView.findViewById(R.id.fragment_main_btn_ongoing);
		this.container = (LinearLayout) rootView.findViewById(R.id.fragment_main_viewPager_imgContainer);
		
		createOrderButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		pendingButton.setOnClickListener(this);
		completedButton.setOnClickListener(this);
		cancelledButton.setOnClickListener(this);
		ongoingButton.setOnClickListener(this);
		try {
			// A fresh array on each call keeps the count at four entries. Appending to the old
			// array would grow it by four every time the view is rebuilt.
			photoItems = new JSONArray( );
			JSONObject jo1 = new JSONObject();
			jo1.put("head_img", "http://cc4.cache.cdqss.com/tuan/2010_04/803e7ad2717f37d50148b98239e1b349.jpg");
			JSONObject jo2 = new JSONObject();
			jo2.put("head_img", "http://img4.imgtn.bdimg.com/it/u=283699806,4087122320&fm=21&gp=0.jpg");
			JSONObject jo3 = new JSONObject();
			jo3.put("head_img", "http://img.gmw.cn/images/attachement/jpg/site2/20130529/bc305bbed7f0130fdff953.jpg");
			JSONObject jo4 = new JSONObject();
			jo4.put("head_img", "http://upload.hljtv.com/2012/0515/1337060664296.jpg");
			photoItems.put(jo1);
			photoItems.put(jo2);
			photoItems.put(jo3);
			photoItems.put(jo4);
		} catch (JSONException e) {
			// Only put can throw here. On failure the array keeps the entries added so far and the
			// banner is still built from them.
			e.printStackTrace();
		}
		// Each array entry is an object with a "head_img" key, which BannerView.buildView receives
		// along with the activity and inflater.
		this.container.addView(new BannerView(getActivity(), this.inflater).buildView(photoItems));
		return rootView;
	}
	
	/******************* main methods **********/

	@Override
	public void onClick(View v) {
		// Dispatch is by view id. The cancelled and completed buttons have listeners but no case,
		// so their clicks reach default and do nothing.
		switch (v.getId()) {
		case R.id.fragment_main_btn_createOrder:
			intent = new Intent();
			intent.setClass(getActivity(), CreateOrderActivity.class);
			startActivity(intent);
			break;
		case R.id.fragment_main_btn_pending:
			// HomeActivity is reused for three buttons. Only the "index" extra differs: pending
			// passes 1, home passes 0 and ongoing passes 2.
			intent = new Intent();
			intent.setClass(getActivity(), HomeActivity.class);
			intent.putExtra("index", 1);
			startActivity(intent);

			break;
		case R.id.fragment_main_btn_home:
			intent = new Intent();
			intent.setClass(getActivity(), HomeActivity.class);
			intent.putExtra("index", 0);
			startActivity(intent);

			break;
		case R.id.fragment_main_btn_ongoing:
			intent = new Intent();
			intent.setClass(getActivity(), HomeActivity.class);
			intent.putExtra("index", 2);
			startActivity(intent);

			break;
		default:
			break;
		
			
		}
	}
	
}
