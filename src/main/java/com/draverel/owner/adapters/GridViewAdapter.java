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
 * Cells of a picker grid, one text per item.
 */
public class GridViewAdapter<T> extends BaseAdapter {
	private Context context;
	private List<T> list;
	private boolean singleLine;

	/**
	 * @param singleLine whether a long text stays on one line
	 */
	public GridViewAdapter(Context context, List<T> list, boolean singleLine) {
		this.context = context;
		this.list = list;
		this.singleLine = singleLine;
	}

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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.string_item, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.string_item_tv);
		tv.setSingleLine(singleLine);
		tv.setText(String.valueOf(getItem(position)));
		return convertView;
	}
}
