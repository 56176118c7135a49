/*
 * A full-screen, title-less dialog with a transparent window that shows a loading layout; a tap
 * anywhere on that layout goes to an optional LoadingDialogClicked callback. Only the two-argument
 * constructor sets the callback, so with the other constructors taps do nothing.
 */
package com.draverel.owner.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.draverel.owner.R;

public class LoadingDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	LoadingDialogClicked mLoadingDialogClicked;
	private TextView tips;
	private View view;

	public LoadingDialog(Context context) {
		super(context);
		mContext = context;
	}
	
	public LoadingDialog(Context context, LoadingDialogClicked loadingDialogClicked) {
		super(context);
		mContext = context;
		mLoadingDialogClicked = loadingDialogClicked;
	}

	public LoadingDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The window background is cleared so only the inflated layout is visible.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		view = getLayoutInflater().inflate(
				R.layout.dialog_loading, null);
		setContentView(view);
		// Set after setContentView so the window fills the screen and its root view receives every
		// tap.
		getWindow().setLayout(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		tips = (TextView) view.findViewById(R.id.dialog_loading_tips);
		view.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Taps on other views and a missing callback are ignored.
		if (v == view && mLoadingDialogClicked != null) {
			mLoadingDialogClicked.onclicked();
		}
	}
	
	public interface LoadingDialogClicked{
		void onclicked();
	}

}
