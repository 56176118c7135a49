/*
 * Builds and shows a dialog with a date picker stacked above a 24-hour time picker, both seeded
 * from one Calendar. The Calendar is set from the TextView's text when that text parses with the
 * shared format; otherwise it keeps the current instant. The positive button rebuilds a Calendar
 * from the two pickers and formats it with the same format field. The TextView therefore always
 * ends up holding text that the next call can parse back. The dialog is shown before it is
 * returned.
 */
package com.draverel.owner.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date and time picker dialog. It starts at the time shown in the target TextView ("yyyy-MM-dd
 * HH:mm") or at now, and on "设置" writes the picked time back there and to the callback.
 */
public class DateTimePickDialogUtil {
	private Activity activity;
	/**
	 * Minutes are the finest unit: seconds are never read on parse and never written on format.
	 * parse(String) reads only a leading match, so text with extra content after the minutes still
	 * parses.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

	public DateTimePickDialogUtil(Activity activity) {
		this.activity = activity;
	}

	public AlertDialog dateTimePicKDialog(final TextView inputDate, final IDateTimePickerFinish finish) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(format.parse(inputDate.getText().toString()));
		} catch (ParseException e) {
			// the TextView still shows its placeholder: start at now
		}
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		final DatePicker datePicker = new DatePicker(activity);
		// Calendar.MONTH is zero-based, which is what DatePicker.init expects, so no adjustment is
		// needed. The null listener means date changes are only read when the button is pressed.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
		final TimePicker timePicker = new TimePicker(activity);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		layout.addView(datePicker);
		layout.addView(timePicker);

		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("选择时间").setView(layout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// Seconds are forced to zero. Milliseconds keep the value from
						// getInstance, but the format drops them anyway.
						Calendar picked = Calendar.getInstance();
						picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
						String date = format.format(picked.getTime());
						inputDate.setText(date);
						// finish is called unconditionally after the text is set, so callers must
						// pass a non-null callback.
						finish.finishedPick(date);
					}
				}).setNegativeButton("取消", null).show();
		return dialog;
	}

	public interface IDateTimePickerFinish {
		void finishedPick(String date);
	}
}
