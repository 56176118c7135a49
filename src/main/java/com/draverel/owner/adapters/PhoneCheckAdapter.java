/*
 * Builds or recycles a row with its own holder. It asks the subclass for the item's name and phone
 * and for the selection map. The map entry at the row's position sets the check box.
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

import java.util.List;
import java.util.Map;

/**
 * SMS recipients to pick from, a name and a phone with a check box each; the picks are kept by
 * position in the subclass's shared map.
 */
public abstract class PhoneCheckAdapter<T> extends BaseAdapter {
	private Context context;
	private List<T> list;

	PhoneCheckAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Keyed by row position. A missing key, or false, leaves the box unchecked.
	 */
	abstract Map<Integer, Boolean> selected();

	abstract String name(T item);

	abstract String phone(T item);

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated, its three views are found once and kept in the tag, and recycled
		// rows reuse them.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.sms_item, parent, false);
			holder = new ViewHolder();
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb_msm_item_agreement);
			holder.name = (TextView) convertView.findViewById(R.id.MSM_name);
			holder.phone = (TextView) convertView.findViewById(R.id.MSM_phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		T item = getItem(position);
		holder.name.setText(name(item));
		holder.phone.setText(phone(item));
		// The check state is set both ways on every bind, so a recycled row drops the tick of the
		// position it showed before. Boolean.TRUE.equals treats a missing or null entry as
		// unchecked.
		holder.cb.setChecked(Boolean.TRUE.equals(selected().get(position)));
		return convertView;
	}

	/**
	 * Inside this adapter, this nested class hides the package's ViewHolder class.
	 */
	public static class ViewHolder {
		public CheckBox cb;
		TextView name;
		TextView phone;
	}
}
