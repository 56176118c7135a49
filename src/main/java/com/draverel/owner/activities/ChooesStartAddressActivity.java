/*
 * Shows an AddressFragment for choosing an address, titled by the int extra "state". If state
 * equals AddressFragment.SEND, the shipping title is shown; any other value, including the default
 * 0 when the extra is missing, shows the receiving title. The same state is passed on to
 * AddressFragment.newInstance.
 */
package com.draverel.owner.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.draverel.owner.R;
import com.draverel.owner.fragments.AddressFragment;

public class ChooesStartAddressActivity extends BaseFragmentActivity  implements View.OnClickListener{
	ImageView iv_back;
	FrameLayout frameLayout;
	private TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kamo_choose_start_address_activity);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		frameLayout = (FrameLayout) findViewById(R.id.fl_choose_start_address_activity_continer);
		title = (TextView) findViewById(R.id.title);
		int state = getIntent().getIntExtra("state", 0);
		// state 1 selects the shipping (start) address
		if(state==AddressFragment.SEND){
			title.setText("发货地址");
		}else{
			title.setText("收货地址");
		}
		// The fragment is added once into the container frame; the back arrow just finishes the
		// activity.
		getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.fl_choose_start_address_activity_continer,
						AddressFragment.newInstance(getIntent().getIntExtra("state", state)))
				.commit();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;

		default:
			break;
		}
	}
}
