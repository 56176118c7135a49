/*
 * Shows a dialog built from a custom layout with a title and a phone number; one button opens the
 * dialer for the number shown, the other only closes it. Each text is applied only when non-null,
 * so the one-argument constructor leaves every text at its layout default. Buttons are looked up
 * and wired inside the show listener, after the dialog is displayed.
 */
package com.draverel.owner.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draverel.owner.R;

public class DailControlCenterDialog {

	private Context context;
	private String title;
	private String dismissText;
	private String dialText;
	private String number;

	public DailControlCenterDialog(Context context) {
		this.context = context;
	}

	public DailControlCenterDialog(Context context, String title,
			String number, String dismissText, String dialText) {
		this.title = title;
		this.dialText = dialText;
		this.dismissText = dismissText;
		this.number = number;
		this.context = context;
	}

	public void setDailDialog() {
		final View dialogView = LayoutInflater.from(context).inflate(
				R.layout.dail_control_center_alertdialog, null);
		final Dialog alertDialog = new AlertDialog.Builder(context).setView(
				dialogView).create();
		final TextView tv_content = (TextView) dialogView
				.findViewById(R.id.dial_alertdialog_content_tv);
		setText(tv_content, title);
		TextView tv_number = (TextView) dialogView
				.findViewById(R.id.dial_alertdialog_number_tv);
		setText(tv_number, number);
		alertDialog
				.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(final DialogInterface dialog) {
						Button btDailCancel = (Button) dialogView
								.findViewById(R.id.dail_alertdialog_phone_cancle);
						// Labels follow the constructor arguments, not the ids: the "phone_cancle"
						// button gets dialText and dials, while the "phone_dail" button gets
						// dismissText and only dismisses.
						setText(btDailCancel, dialText);
						Button btDailSure = (Button) dialogView
								.findViewById(R.id.dail_alertdialog_phone_dail);
						setText(btDailSure, dismissText);
						btDailCancel.setOnClickListener(new View
								.OnClickListener() {
							@Override
							public void onClick(View v) {
								TextView phone = (TextView) dialogView
										.findViewById(R.id.dial_alertdialog_number_tv);
								// The number is read back from the TextView, so with a null number
								// the layout's default text is what gets dialed.
								String text = phone.getText().toString();
								setText(phone, number);
								Uri telUri = Uri.parse("tel:" + text);
								// ACTION_DIAL opens the dialer with the number filled in; no call
								// is placed without the user's action.
								Intent intent = new Intent("android.intent.action.DIAL", telUri);
								context.startActivity(intent);
								dialog.dismiss();
							}
						});
						btDailSure.setOnClickListener(new View.OnClickListener
								() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					}
				});
		alertDialog.show();
	}

	/**
	 * Calls passing a Button pick this more specific overload; both skip null text so layout
	 * defaults remain.
	 */
	private void setText(Button button, String text) {
		if (text!=null) {
			button.setText(text);
		}
	}

	public void setText(TextView textView, String text) {
		if (text!=null) {
			textView.setText(text);
		}
	}
}
