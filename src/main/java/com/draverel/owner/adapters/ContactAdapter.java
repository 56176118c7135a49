package com.draverel.owner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.draverel.owner.R;
import com.draverel.owner.beans.Contact;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's contacts to pick SMS recipients from; the picks are kept by position in a shared
 * map that a new adapter clears.
 */
public class ContactAdapter extends BaseAdapter {
	private static Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	private Context context;
	private List<Contact> list;

	public ContactAdapter(Context context, List<Contact> list) {
		this.context = context;
		this.list = list;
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
	public Contact getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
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
		Contact contact = getItem(position);
		holder.name.setText(contact.getName());
		holder.phone.setText(contact.getPhone());
		holder.cb.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
		return convertView;
	}

	public static class ViewHolder {
		public CheckBox cb;
		TextView name;
		TextView phone;
	}
}
