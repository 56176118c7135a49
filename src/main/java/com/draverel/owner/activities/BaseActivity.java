/*
 * Gives single screens a fixed setup sequence and two shared helpers. One progress dialog is
 * reused for every start/stop call. A touch outside the focused text field hides the soft
 * keyboard. Because findViews runs before getData and showContent, those later steps can use the
 * views it found.
 */
package com.draverel.owner.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Base of the single screens: onCreate runs setContentView, findViews, getData and showContent
 * once, in that order. One loading dialog is shared by all start/stop calls.
 */
public abstract class BaseActivity extends Activity {

	/**
	 * Created lazily on the first startLoadingStatus and reused after that, so repeated start
	 * calls change the message instead of stacking dialogs.
	 */
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		findViews();
		getData();
		showContent();
	}

	public abstract void setContentView();

	public abstract void findViews();

	public abstract void getData();

	public abstract void showContent();

	/**
	 * True when the view holds text that is not empty and not just its hint.
	 */
	public boolean isViewSet(TextView v) {
		String text = v.getText().toString().trim();
		if (text.length() == 0) {
			return false;
		}
		CharSequence hint = v.getHint();
		// A field whose trimmed text equals its hint counts as unset. For example, text "  Name "
		// with hint "Name" gives false. With a null hint, any non-empty text counts.
		return hint == null || !hint.toString().equals(text);
	}

	public void startLoadingStatus(String str) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.setMessage(str);
		// Showing is skipped while the activity is finishing. A second start while the dialog is
		// already showing only updates its message.
		if (!mProgressDialog.isShowing() && !isFinishing()) {
			mProgressDialog.show();
		}
	}

	public void stopLoadingStatus() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog does not outlive its activity's window.
		stopLoadingStatus();
		super.onDestroy();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On ACTION_DOWN the soft keyboard is hidden when the touch falls outside the focused
		// EditText.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// Events other than ACTION_DOWN go to the window first and then to onTouchEvent, the same
		// order the framework's Activity dispatch uses.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * True when v is an EditText and the touch lies outside its bounds.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			// The bounds check is strict, so a touch exactly on an edge counts as outside and
			// hides the keyboard. The field's position comes from getLocationInWindow and is
			// compared with the event's X and Y.
			return !(event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom);
		}
		return false;
	}
}
