/*
 * Shows a full-screen wheel of town names with confirm and cancel buttons, and passes the chosen
 * name to a TownWheelViewDialogCallBack on confirm. Each constructor builds townList from a fixed
 * leading entry followed by the given towns. onCreate then finds the views, attaches the listeners
 * and fills the wheel, and onChanged keeps mTown in step with the wheel's position.
 */
package com.draverel.owner.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.draverel.owner.R;
import com.draverel.owner.adapters.ArrayWheelAdapter;
import com.draverel.owner.widget.OnWheelChangedListener;
import com.draverel.owner.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

public class TownWheelViewDialog extends Dialog implements View.OnClickListener,
		OnWheelChangedListener {
	Context context;
	WheelView id_town;
	/**
	 * Index i here matches wheel position i, because setUpData copies the list into the adapter in
	 * order.
	 */
	private List<String> townList = new ArrayList<String>();

	private String mTown;

	private Button btn_cancel;
	private Button btn_confirm;

	TownWheelViewDialogCallBack mClickCallback;

	View localView;

    /**
     * Differs from the other constructor only in the leading entry placed before towns.
     */
    public TownWheelViewDialog(int type, Context context,List<String> towns,
			TownWheelViewDialogCallBack callBack) {
		super(context);
		this.context = context;
		mClickCallback = callBack;
		townList.add("不限");
		townList.addAll(towns);

	}

	public TownWheelViewDialog(Context context,List<String> towns,
			TownWheelViewDialogCallBack callBack) {
		super(context);
		this.context = context;
		mClickCallback = callBack;
		townList.add("全境");
		townList.addAll(towns);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		localView = getLayoutInflater().inflate(R.layout.townwheeldialog, null);
		localView.setAnimation(AnimationUtils.loadAnimation(context,R.anim.slide_bottom_to_top));
		setContentView(localView);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		initView();
		initListener();
		setUpData();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	private void initListener() {
		btn_confirm.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		id_town.addChangingListener(this);
	}

	private void initView() {
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);

		id_town = (WheelView) findViewById(R.id.id_town);
	}

	/**
	 * The wheel starts at position 0, so confirming without scrolling reports the leading entry
	 * rather than a town.
	 */
	private void setUpData() {
		
		if (townList.size() == 0) {
			return;
		}
		String[] town = new String[townList.size()];
		int i = 0;
		for (String s : townList) {
			town[i] = townList.get(i);
			i++;
		}
        id_town.setViewAdapter(new ArrayWheelAdapter<String>(context, town));
 		id_town.setVisibleItems(7);
		id_town.setCurrentItem(0);
		mTown = townList.get(0);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			mClickCallback.clicked(mTown);
			dismiss();
			break;
		case R.id.btn_cancel:
			dismiss();
			break;

		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		
		mTown = townList.get(newValue);
		
	}

}
