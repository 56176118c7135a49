/*
 * Hosts an OrdersCarsLoadingFragment, created with the argument 5, in the
 * activity_home_fragment_rl container, and finishes when the back arrow is tapped. It expects an
 * intent carrying a serializable "order" extra.
 */
package com.draverel.owner.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.draverel.owner.R;
import com.draverel.owner.beans.OrderVo;
import com.draverel.owner.fragments.OrdersCarsLoadingFragment;
import com.draverel.owner.utils.log.Rlog;

public class CarsActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private ImageView iv_back;

	private OrderVo order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cars);

		// Requires extras on the starting intent; without them getExtras() returns null and this
		// line throws.
		order = (OrderVo) getIntent().getExtras().getSerializable("order");

		setFragment(OrdersCarsLoadingFragment.newInstance(5));

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
	}

	private FragmentTransaction trasection;

	/**
	 * A freshly created fragment is not yet added, so it goes through replace and commit. An
	 * exception from commit is logged and the container keeps its previous content.
	 */
	private void setFragment(Fragment fragment) {
		trasection = getSupportFragmentManager().beginTransaction();

		// 完全替代fragment
		if (!fragment.isAdded()) {
			try {
				trasection.replace(R.id.activity_home_fragment_rl, fragment);
				trasection.commit();
			} catch (Exception e) {
				Rlog.e("1", e.getMessage());
			}
		} else {
			trasection.show(fragment);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}
}
