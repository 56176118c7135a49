/*
 * Shows a dialog whose body is a caller-supplied View placed under a text title, with optional OK
 * and cancel buttons. setDailDialog builds the dialog and keeps it in alertDialog so dismiss can
 * close it later; button setup happens in the show callback, and taps go to the listener when one
 * is set, otherwise they dismiss. This dialog keeps the default cancelable setting.
 */
package com.draverel.owner.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draverel.owner.R;
import com.draverel.owner.utils.MyTextUtil;

public class NomalDialogWithViewContent {

	private Context context;
	private String title;
	private View content;
	private String cancel;
	private String ok;
	private DialogClickListener listener;
	private LinearLayout view;
	Dialog alertDialog;

	public NomalDialogWithViewContent(Context context) {
		this.context = context;
	}

	public NomalDialogWithViewContent(Context context, String title, View content, String ok, String cancel) {
		this.title = title;
		this.cancel = cancel;
		this.ok = ok;
		this.content = content;
		this.context = context;
	}

	public NomalDialogWithViewContent(Context context, String title, View content, String ok, String cancel, DialogClickListener listener) {
		this.title = title;
		this.cancel = cancel;
		this.ok = ok;
		this.content = content;
		this.context = context;
		this.listener = listener;
	}

	public void setDailDialog() {
		final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_picker, null);
		alertDialog = new AlertDialog.Builder(context).setView(dialogView).create();
		view = (LinearLayout) dialogView.findViewById(R.id.dialog_content);
		// content must have no parent yet, since addView rejects a child that already has one;
		// calling setDailDialog twice with the same view fails here.
		view.addView(content);
		setText((TextView) dialogView.findViewById(R.id.dialog_title), title);
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(final DialogInterface dialog) {
				final Button btDailCancel = (Button) dialogView.findViewById(R.id.dialog_cancle);
				if (MyTextUtil.isNullOrEmpty(cancel)) {
					btDailCancel.setVisibility(View.GONE);
					dialogView.findViewById(R.id.dialog_div).setVisibility(View.GONE);
				} else {
					setText(btDailCancel, cancel);
				}
				final Button btDailSure = (Button) dialogView.findViewById(R.id.dialog_ok);
				// Hiding either button also hides the divider, so the divider only shows when both
				// buttons do.
				if (MyTextUtil.isNullOrEmpty(ok)) {
					btDailSure.setVisibility(View.GONE);
					dialogView.findViewById(R.id.dialog_div).setVisibility(View.GONE);
				} else {
					setText(btDailSure, ok);
				}
				// When both texts are empty neither button is shown, so the whole button row is
				// hidden, e.g. when ok and cancel are both null.
				if (!btDailCancel.isShown() && !btDailSure.isShown()) {
					dialogView.findViewById(R.id.ll_bt).setVisibility(View.GONE);
				}
				btDailCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener == null) {
							dialog.dismiss();
						} else {
							listener.onCancelClick(dialog);
						}

					}
				});
				btDailSure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener == null) {
							dialog.dismiss();
						} else {
							listener.onOKClick(dialog);
						}

					}
				});
			}
		});

		alertDialog.show();
	}

	/**
	 * Only valid after setDailDialog, which creates alertDialog; before that the field is null.
	 */
	public void dismiss() {
		alertDialog.dismiss();
	}

	private void setText(Button view, String text) {
		if (text != null) {
			view.setText(text);
		}
	}

	public interface DialogClickListener {
		void onOKClick(DialogInterface dialog);

		void onCancelClick(DialogInterface dialog);
	}

	public void setText(TextView view, String text) {
		if (text != null) {
			view.setText(text);
		}
	}
}
