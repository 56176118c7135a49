/*
 * Uses the same recycled-holder pattern as PhoneCheckAdapter, over plain template strings. Each
 * row shows its string and sets its check box from the static map entry at its position. Other
 * classes can read and change that entry through getIsSelected.
 */
package com.draverel.owner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.draverel.owner.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SMS templates of the template dialog, each with a check box; the checks are kept by
 * position in a shared map that a new adapter clears.
 */
public class dialogAdapter extends BaseAdapter {
	/**
	 * Static, so the picks are reachable without the adapter instance. Each constructor replaces
	 * it.
	 */
	private static Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	private Context context;
	private List<String> list;

	public dialogAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
		// A new adapter resets the picks. A map obtained earlier from getIsSelected keeps its old
		// entries but no longer drives the list.
		isSelected = new HashMap<Integer, Boolean>();
	}

	public static Map<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are found once per inflated row and held in the tag, and recycled rows reuse them.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.dialog_sms_item, parent, false);
			holder = new ViewHolder();
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.dialog_item_checkBox);
			holder.textView = (TextView) convertView.findViewById(R.id.dialog_item_textView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(getItem(position));
		// Set both ways on every bind, so a recycled row drops the tick of the position it showed
		// before. A missing key counts as unchecked.
		holder.checkBox.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
		return convertView;
	}

	/**
	 * Within this class, it hides the package's ViewHolder class.
	 */
	public static class ViewHolder {
		public CheckBox checkBox;
		TextView textView;
	}
}
