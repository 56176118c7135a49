/*
 * CommonAdapter fills the label through convert. getView then binds the row's input to
 * values[position] and attaches a watcher that writes edits back into that slot, where getValue
 * reads them.
 */
package com.draverel.owner.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.draverel.owner.R;

import java.util.List;

/**
 * The fields of an SMS template: each row is a label and an input (bt_ok_activity_et_content).
 * Rows are recycled as the list scrolls, so what is typed is kept here by position for the screen
 * to read back.
 */
public class SmsOkAdapter extends CommonAdapter<String> {
	/**
	 * Sized once from the label count at construction, so the label list must not grow afterwards.
	 */
	private final String[] values;

	public SmsOkAdapter(Context context, List<String> labels) {
		super(context, labels, R.layout.sms_ok_item);
		values = new String[getCount()];
	}

	@Override
	public void convert(ViewHolder helper, String label) {
		helper.setText(R.id.sms_ok_item_textview, label);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		EditText input = (EditText) row.findViewById(R.id.bt_ok_activity_et_content);
		// The previous watcher, kept in the tag, is removed before setText. Otherwise setting this
		// position's text would fire the old position's watcher and copy the text into its slot.
		if (input.getTag() instanceof TextWatcher) {
			input.removeTextChangedListener((TextWatcher) input.getTag());
		}
		// A position never typed into holds null, which shows as an empty field.
		input.setText(values[position]);
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The captured final position means each watcher writes only to its own slot.
				values[position] = s.toString();
			}
		};
		input.addTextChangedListener(watcher);
		input.setTag(watcher);
		return row;
	}

	/** What is typed into the field at this position, "" when nothing. */
	public String getValue(int position) {
		return values[position] == null ? "" : values[position];
	}
}
