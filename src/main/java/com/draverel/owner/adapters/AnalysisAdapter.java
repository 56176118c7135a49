/*
 * Each row is filled from one Analysis through ViewHolder. A null receiver name or creation time
 * shows as empty and a null tonnage as zero. The click listener captures that row's item, so a
 * recycled view always opens the shipment it currently shows.
 */
package com.draverel.owner.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.draverel.owner.R;
import com.draverel.owner.activities.AnalysisDetailActivity;
import com.draverel.owner.beans.Analysis;

import java.util.List;

/**
 * Shipments of the business analysis over the caller's list (appended to in place). A row tap
 * opens the shipment's vehicles with the analysis and the two header texts as "left"/"right".
 */
public class AnalysisAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Typed with a wildcard, so each element is cast to Analysis in getItem. Every element must
	 * therefore be an Analysis, or drawing its row throws ClassCastException.
	 */
	private final List<?> list;
	private final String left;
	private final String right;

	public AnalysisAdapter(Context context, List<?> list, String left, String right) {
		this.context = context;
		this.list = list;
		this.left = left;
		this.right = right;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Analysis getItem(int position) {
		return (Analysis) list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, convertView, parent, R.layout.analsys_item);
		final Analysis item = getItem(position);
		holder.setText(R.id.analysis_item_name, item.getReceiveNameString());
		holder.setText(R.id.analysis_item_category, item.getGoodsType());
		holder.setText(R.id.analysis_item_status, item.getCars() + "辆");
		// A missing tonnage shows as 0 followed by the unit. A set Float prints with its decimal
		// part, for example 12.5 or 12.0.
		holder.setText(R.id.analysis_item_number, (item.getLoaded() == null ? 0 : item.getLoaded()) + "吨");
		holder.setText(R.id.analysis_item_time, item.getCreatedString());
		View view = holder.getConvertView();
		// Every bind sets a new listener that replaces the old one, so the captured item always
		// matches what the row shows.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AnalysisDetailActivity.class);
				// Analysis can ride in the intent extras because BaseBean makes it Serializable.
				intent.putExtra("analysis", item);
				intent.putExtra("left", left);
				intent.putExtra("right", right);
				context.startActivity(intent);
			}
		});
		return view;
	}
}
