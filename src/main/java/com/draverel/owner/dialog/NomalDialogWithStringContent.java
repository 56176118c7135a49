/*
 * Builds and shows a non-cancelable confirm dialog with a text title, a text body and up to two
 * buttons. Texts are stored by a constructor and applied when setDailDialog runs; button texts and
 * click handling are set in the show callback, and clicks go to the listener if one was given,
 * otherwise they just dismiss.
 */
package com.draverel.owner.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draverel.owner.R;
import com.draverel.owner.utils.MyTextUtil;

public class NomalDialogWithStringContent {
	private Context context;
	private String title;
	private String content;
	private String cancel;
	private String ok;
	private DialogClickListener listener;

	public NomalDialogWithStringContent(Context context) {
		this.context = context;
	}

	public NomalDialogWithStringContent(Context context, String title, String content, String ok, String cancel) {
		this.title = title;
		this.cancel = cancel;
		this.ok = ok;
		this.content = content;
		this.context = context;
	}

	public NomalDialogWithStringContent(Context context, String title, String content, String ok, String cancel, DialogClickListener listener) {
		this.title = title;
		this.cancel = cancel;
		this.ok = ok;
		this.content = content;
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Each call inflates and shows a new dialog; a null title or content leaves the layout's own
	 * text in place.
	 */
	public void setDailDialog() {
		final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_unify, null);
		final Dialog alertDialog = new AlertDialog.Builder(context).setView(dialogView).create();
		setText((TextView) dialogView.findViewById(R.id.dialog_title), title);
		setText((TextView) dialogView.findViewById(R.id.dialog_content), content);
		alertDialog.setCancelable(false);
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(final DialogInterface dialog) {
				final Button btDailCancel = (Button) dialogView.findViewById(R.id.dialog_cancle);

				// An empty or null cancel text hides the cancel button and its divider, leaving
				// only the OK button.
				if (MyTextUtil.isNullOrEmpty(cancel)) {
					btDailCancel.setVisibility(View.GONE);
					dialogView.findViewById(R.id.dialog_div).setVisibility(View.GONE);
				} else {
					setText(btDailCancel, cancel);
				}
				final Button btDailSure = (Button) dialogView.findViewById(R.id.dialog_ok);
				setText(btDailSure, ok);
				btDailCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener == null) {
							dialog.dismiss();
						} else {
							// With a listener, closing the dialog is left to it; this branch does
							// not dismiss.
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
	 * Skips null so the layout's default text stays; the one-argument constructor leaves all texts
	 * null.
	 */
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
