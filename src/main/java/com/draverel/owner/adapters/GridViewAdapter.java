/*
 * Each cell shows String.valueOf of its item, so a null item shows as "null". singleLine is
 * applied on every bind because rows are recycled.
 */
package com.draverel.owner.adapters;

import android.content.Context;
import android.widget.TextView;

import com.draverel.owner.R;

import java.util.List;

/**
 * Cells of a picker grid, one text per item.
 */
public class GridViewAdapter<T> extends CommonAdapter<T> {
	/**
	 * Fixed at construction and applied to every cell.
	 */
	private boolean singleLine;

	/**
	 * @param singleLine whether a long text stays on one line
	 */
	public GridViewAdapter(Context context, List<T> list, boolean singleLine) {
		super(context, list, R.layout.string_item);
		this.singleLine = singleLine;
	}

	@Override
	public void convert(ViewHolder helper, T item) {
		TextView tv = helper.getView(R.id.string_item_tv);
		tv.setSingleLine(singleLine);
		tv.setText(String.valueOf(item));
	}
}
