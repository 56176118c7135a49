/*
 * Shows a modal loading indicator: the constructor inflates the loading layout into a separate
 * AlertDialog, and startLoadingStatus and stopLoadingStatus show and dismiss that inner dialog
 * rather than the ProgressDialog this class extends.
 */
package com.draverel.owner.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.draverel.owner.R;

public class AuctioMallDialog extends ProgressDialog {
	Dialog alertDialog;
	LayoutInflater layoutInflater;
	Context mContext;
	View dialogView;

	ProgressBar mProgressBar;

	public AuctioMallDialog(Context context) {
		super(context);

		mContext = context;
		layoutInflater = LayoutInflater.from(mContext);
		dialogView = layoutInflater.inflate(R.layout.auctiomall_dialog, null);
		this.alertDialog = new AlertDialog.Builder(mContext).setView(dialogView).create();
	}

	public void startLoadingStatus() {
		// Made non-cancelable so back presses and outside taps do not close it.
		alertDialog.setCancelable(false);
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface arg0) {
				mProgressBar = (ProgressBar) dialogView.findViewById(R.id.progressBar1);

				mProgressBar.setIndeterminate(true);
			}

		});

		alertDialog.show();
	}

	public void stopLoadingStatus() {
		alertDialog.dismiss();
	}
}
