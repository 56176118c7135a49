package com.draverel.owner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draverel.owner.R;

import java.util.List;

/**
 * The fields of an SMS template: each row is a label and an input (bt_ok_activity_et_content),
 * which the screen reads back row by row.
 */
public class SmsOkAdapter extends BaseAdapter {
	private Context context;
	private List<String> labels;

	public SmsOkAdapter(Context context, List<String> labels) {
		this.context = context;
		this.labels = labels;
	}

	@Override
	public int getCount() {
		return labels == null ? 0 : labels.size();
	}

	@Override
	public String getItem(int position) {
		return labels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.sms_ok_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.sms_ok_item_textview)).setText(getItem(position));
		return convertView;
	}
}
