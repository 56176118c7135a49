/*
 * Fills BaseActivity's steps: the layout is set, and the back icon and WebView are found. No data
 * is fetched. showContent loads the bundled HTML into the WebView, which relies on findViews
 * having run first.
 */
package com.draverel.owner.activities;

import android.view.View;
import android.webkit.WebView;

import com.draverel.owner.R;

/**
 * Shows the user agreement page shipped in the assets; the back icon only finishes.
 */
public class UserAgreementActivity extends BaseActivity implements View.OnClickListener {

	private WebView wv;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_useragreement);
	}

	@Override
	public void findViews() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		wv = (WebView) findViewById(R.id.WebView);
	}

	@Override
	public void getData() {
	}

	@Override
	public void showContent() {
		wv.loadUrl("file:///android_asset/agreement.html");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		}
	}
}
