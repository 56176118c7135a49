package com.draverel.owner.adapters;

import android.content.Context;

import com.draverel.owner.R;

import java.util.List;

/**
 * The fields of an SMS template: each row is a label and an input (bt_ok_activity_et_content),
 * which the screen reads back row by row.
 */
public class SmsOkAdapter extends CommonAdapter<String> {

	public SmsOkAdapter(Context context, List<String> labels) {
		super(context, labels, R.layout.sms_ok_item);
	}

	@Override
	public void convert(ViewHolder helper, String label) {
		helper.setText(R.id.sms_ok_item_textview, label);
	}
}
