/*
 * A date cell for a day picker: it inflates a two-line layout, shows a label above an MM/dd date,
 * and reports clicks with its index, date and itself to an ItemClickListner. Positions 0 and 1 are
 * labelled today and tomorrow; any other position shows the weekday. setSelcected and
 * setUnSelcected swap background and text colours to mark the chosen cell.
 */
package com.draverel.owner.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draverel.owner.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateItemView extends LinearLayout {
	private LinearLayout itemLayout;
	private TextView up, down;
	SimpleDateFormat weekdayFormat;
	SimpleDateFormat monthDayFormat;
	private LayoutInflater mInflater;
	private ItemClickListner itemClickListner;
	private int index = 0;
	private Date mDate;
	private boolean state = true;

	public DateItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// "E" is the short weekday name in the default locale.
		weekdayFormat = new SimpleDateFormat("E");
		// Two-digit month and day, e.g. March 5 formats as "03/05".
		monthDayFormat = new SimpleDateFormat("MM/dd");
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		itemLayout = (LinearLayout) mInflater.inflate(
				R.layout.dateitemview, null);
		addView(itemLayout);
		up = (TextView) itemLayout.findViewById(R.id.text_up);
		down = (TextView) itemLayout.findViewById(R.id.text_down);


	}

	public void setContent( int position,final Date  date,final ItemClickListner clickListner){
		if (position == 0) {
			up.setText("今天");
			down.setText(monthDayFormat.format(date));
		} else if (position == 1) {
			up.setText("明天");
			down.setText(monthDayFormat.format(date));
		} else {
			down.setText(monthDayFormat.format(date));
			up.setText(weekdayFormat.format(date));
		}
		mDate = date;
		itemClickListner = clickListner;
		index = position;
		// This listener reports the date captured from the parameter, whereas
		// setItemClickListner's listener reads mDate, so a later setDate only changes the date
		// reported after setItemClickListner has been called.
		itemLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("onClick mDate = " +date);
				// The listener field is read at click time and must be non-null;
				// setItemClickListner replaces both listener and click handler.
				itemClickListner.onItemClicked(index, date, DateItemView.this);
			}
		});
	}
	public void setItemClickListner(final ItemClickListner clickListner) {
		itemClickListner = clickListner;
		itemLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("onClick mDate = " + mDate);
				itemClickListner.onItemClicked(index, mDate, DateItemView.this);
			}
		});

	}

	/**
	 * Always shows the weekday, even for positions 0 and 1, and leaves index and the click handler
	 * unchanged.
	 */
	public void setDate(Date date) {
		down.setText(monthDayFormat.format(date));
		up.setText(weekdayFormat.format(date));
		mDate = date;
	}

	public void setSelcected() {
		itemLayout.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.icon_time_gr));
		down.setTextColor(Color.parseColor("#FFFFFF"));
		up.setTextColor(Color.parseColor("#FFFFFF"));
	}

	public void setUnSelcected() {
		itemLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
		down.setTextColor(Color.parseColor("#666666"));
		up.setTextColor(Color.parseColor("#666666"));
	}
}
