/*
 * Lets every fragment show one blocking progress dialog and check form fields. The dialog is built
 * on first use, reused with a new message on later calls, and released when the fragment's view is
 * destroyed.
 */
package com.draverel.owner.fragments;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.widget.EditText;

/**
 * Base of the support fragments: one shared loading dialog and the filled-field check.
 */
public class BaseFragment extends Fragment {

	private ProgressDialog mProgressDialog;

	public void ShowProgressDialog(String msg) {
		// A detached fragment has no activity to host the dialog, so the call does nothing.
		if (getActivity() == null) {
			return;
		}
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.setMessage(msg);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onDestroyView() {
		dismissProgressDialog();
		// Dropping the reference makes the next call build a dialog for the current activity
		// instead of reusing one bound to an old window.
		mProgressDialog = null;
		super.onDestroyView();
	}

	/**
	 * True when the field holds text that is not empty and not just its hint.
	 */
	public boolean isViewSet(EditText v) {
		String text = v.getText().toString().trim();
		if (text.length() == 0) {
			return false;
		}
		CharSequence hint = v.getHint();
		// Example: hint "Name" and text " Name " trim to "Name" and count as not set; the hint
		// itself is compared untrimmed.
		return hint == null || !hint.toString().equals(text);
	}
}
