/*
 * Shows a bundled HTML guide from the app's assets in a WebView, loaded in showContent after
 * findViews has located it, and closes when the back icon is tapped.
 */
package com.draverel.owner.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.draverel.owner.R;

public class UserGuideActivity extends BaseActivity implements View.OnClickListener{

	private WebView wv;
	private ImageView image;
	
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_user_guide);
	}

	@Override
	public void findViews() {
		image=(ImageView) findViewById(R.id.iv_back);
		image.setOnClickListener(this);
		wv=(WebView) findViewById(R.id.WebView);
	}

	@Override
	public void getData() {
		
	}

	@Override
	public void showContent() {
		// The page is read from the APK's assets folder, so no network is involved.
		wv.loadUrl("file:///android_asset/user.html");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}
}
