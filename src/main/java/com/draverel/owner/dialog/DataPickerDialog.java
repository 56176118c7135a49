/*
 * Presents a full-screen year/month/day wheel picker and reports the choice through a listener.
 * The constructors only store the starting date; onCreate builds the wheels, whose item indexes
 * map to values by fixed offsets (year index + 2000, month and day index + 1). Each finished
 * scroll rebuilds the day wheel for the chosen month and caches zero-padded Year, Month and Day
 * strings, which the set button passes on; if no scroll has happened the stored start date is
 * passed instead.
 */
package com.draverel.owner.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.draverel.owner.R;
import com.draverel.owner.utils.MyTextUtil;
import com.draverel.owner.utils.log.Rlog;
import com.draverel.owner.widget.NewOnWheelScrollListener;
import com.draverel.owner.widget.NewWheelView;
import com.draverel.owner.widget.NumericWheelAdapter;

import java.util.Calendar;

public class DataPickerDialog extends Dialog implements View.OnClickListener {

	/**
	 * Must be set through setDataPickerDialogClickListner before any button is tapped, since
	 * onClick calls it without a null check.
	 */
	DataPickerDialogClickListner dialogClickListner;
	LinearLayout linearLayout;
	private LayoutInflater inflater = null;
	// 定义年月日
	private int mYear = 2015;

	private int mMonth = 1;

	private int mDay = 1;

	// 定义年月日滚轮
	private NewWheelView year;
	private NewWheelView month;
	private NewWheelView day;
	private View localView;
	private Context context;
	/**
	 * These stay null until the first finished scroll; onClick uses that to choose between them
	 * and the start date.
	 */
	private String Year;
	private String Month;
	private String Day;

	NewOnWheelScrollListener scrollListener = new NewOnWheelScrollListener() {

		@Override
		public void onScrollingStarted(NewWheelView wheel) {
		}

		@Override
		public void onScrollingFinished(NewWheelView wheel) {
			// Rebuilds the day range first so the day count matches the newly chosen month, e.g.
			// year index 16 and month index 1 give 2016-02 and 29 days.
			int n_year = year.getCurrentItem() + 2000;
			int n_month = month.getCurrentItem() + 1;
			initDay(n_year, n_month);
			Year = String.valueOf(year.getCurrentItem() + 2000);
			// Pads one-digit values: month index 2 gives 3, stored as "03"; index 10 gives "11".
			Month = String.valueOf((month.getCurrentItem() + 1 < 10) ? ("0" + (month.getCurrentItem() + 1)) : (month.getCurrentItem() + 1));
			Day = String.valueOf((day.getCurrentItem() + 1 < 10) ? ("0" + (day.getCurrentItem() + 1)) : (day.getCurrentItem() + 1));

			Rlog.d(new StringBuilder(String.valueOf(Year)).append("-").append(Month).append("-").append(Day).toString());
		}
	};

	public DataPickerDialog(Context context) {
		super(context);
		this.context = context;
		setDefaultTime(0, 0, 0);
	}

	public DataPickerDialog(Context context, int defaultYear, int defaultMonth, int defaultDay) {
		super(context);
		this.context = context;
		setDefaultTime(defaultYear, defaultMonth, defaultDay);
	}

	/**
	 * Values are stored as given, with no range check; the wheels later use year - 2000, month - 1
	 * and day - 1 as indexes.
	 */
	private void setDefaultTime(int defaultYear, int defaultMonth, int defaultDay) {
		this.mYear = defaultYear;
		this.mMonth = defaultMonth;
		this.mDay = defaultDay;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, as the Android Dialog requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.localView = getLayoutInflater().inflate(R.layout.timepicker_dialog, null);
		this.linearLayout = ((LinearLayout) this.localView.findViewById(R.id.ll_1));
		linearLayout.addView(getDataPick());
		localView.setAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_bottom_to_top));
		setContentView(localView);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	private View getDataPick() {
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		int curYear = mYear;
		int curMonth = mMonth;
		int curDate = mDay;
		System.out.println(mYear);
		System.out.println(mMonth);
		System.out.println(mDay);
		inflater = LayoutInflater.from(this.context);
		View view = inflater.inflate(R.layout.wheel_date_picker, null);
		// 年
		year = (NewWheelView) view.findViewById(R.id.year);
		// Years run from 2000 through ten years past the current one, so index 0 is 2000 and the
		// index is always year - 2000.
		NumericWheelAdapter yearAdapter = new NumericWheelAdapter(2000, thisYear + 10);
		year.setAdapter(yearAdapter);
		year.setLabel("年");
		year.setCyclic(true);
		year.addScrollingListener(scrollListener);
		// The index-10 positions set here are replaced by the calls below, which move each wheel
		// to the stored start date.
		year.setCurrentItem(10);
		year.setVisibleItems(7);
		// 月
		month = (NewWheelView) view.findViewById(R.id.month);
		NumericWheelAdapter monthAdapter = new NumericWheelAdapter(1, 12, "%02d");
		month.setAdapter(monthAdapter);
		month.setLabel("月");
		month.setCyclic(true);
		month.addScrollingListener(scrollListener);
		month.setCurrentItem(10);
		month.setVisibleItems(7);

		day = (NewWheelView) view.findViewById(R.id.day);
		// day must be looked up before initDay, which sets its adapter; the range depends on the
		// start year and month.
		initDay(curYear, curMonth);
		day.setLabel("日");
		day.setCyclic(true);
		day.addScrollingListener(scrollListener);
		day.setCurrentItem(10);
		day.setVisibleItems(7);
		year.setCurrentItem(curYear - 2000);
		month.setCurrentItem(curMonth - 1);
		day.setCurrentItem(curDate - 1);
		year.setTextSize(15);

		Button btSet = (Button) view.findViewById(R.id.set);
		Button btUnLimit = (Button) view.findViewById(R.id.unLimit);
		Button cancel = (Button) view.findViewById(R.id.cancel);

		btSet.setOnClickListener(this);
		btUnLimit.setOnClickListener(this);
		cancel.setOnClickListener(this);
		return view;
	}

	/**
	 * Returns the days in a month: 31 for months 1, 3, 5, 7, 8, 10 and 12, 30 for any other value
	 * except 2, and for February 29 when the year is divisible by 4 (2016) and 28 otherwise
	 * (2015).
	 */
	private int getDay(int year, int month) {
		int day = 30;
		boolean isLeapYear = false;
		switch (year % 4) {
		case 0:
			isLeapYear = true;
			break;
		default:
			isLeapYear = false;
			break;
		}

		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			day = isLeapYear ? 29 : 28;
			break;
		default:
			day = 30;
			break;
		}
		return day;
	}

	private void initDay(int year, int month) {
		// Replaces the day wheel's adapter on each call, so the day list becomes 1 to n shown as
		// two digits.
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(1, getDay(year, month), "%02d");
		day.setAdapter(numericWheelAdapter);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.unLimit:
			dialogClickListner.unLimitl();
			break;
		case R.id.cancel:
			dialogClickListner.onCancel();
			break;
		case R.id.set:
			// Uses the cached strings only when all three were set by a scroll; otherwise sends
			// the start date unpadded, e.g. month 3 as "3" rather than "03".
			if (!MyTextUtil.isNullOrEmpty(Year) && !MyTextUtil.isNullOrEmpty(Month) && !MyTextUtil.isNullOrEmpty(Day)) {
				dialogClickListner.onSet(Year, Month, Day);
			} else {
				dialogClickListner.onSet(String.valueOf(mYear), String.valueOf(mMonth), String.valueOf(mDay));
			}

			break;

		default:
			break;
		}
	}

	public void DialogDismiss() {
		dismiss();
	}

	public void setDataPickerDialogClickListner(DataPickerDialogClickListner dataPickerDialogClickListner) {
		this.dialogClickListner = dataPickerDialogClickListner;
	}

	public interface DataPickerDialogClickListner {
		/**
		 * 
		 * @param Year
		 *            ：当前年
		 * @param Month
		 *            ：当前月
		 * @param Day
		 *            ：当前日
		 */
		void onSet(String Year, String Month, String Day);

		void onCancel();

		void unLimitl();
	}
}
