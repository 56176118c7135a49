/*
 * Shows an in-app web page inside a ProgressWebView and keeps all navigation inside that view. The
 * page's query string carries the signed-in user's phone number. MyViewClient reloads every
 * clicked link in the same view and drives one shared ProgressDialog: starting a page shows it,
 * and finishing a page dismisses it and shows or hides the close button depending on whether there
 * is back history. The back arrow and the hardware back key both step back through web history
 * first and finish the activity only once no history remains, while the close button always
 * finishes.
 */
package com.draverel.owner.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.draverel.owner.R;
import com.draverel.owner.utils.UserAccount;
import com.draverel.owner.utils.log.Rlog;
import com.draverel.owner.views.ProgressWebView;

public class ActivityCenterActivity extends BaseActivity implements View.OnClickListener{
	private ProgressWebView wv;
	private ProgressDialog mProgressDialog;
	private ImageView iv_bk;
	private ImageView iv_close;
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_auctio_mall);
	}

	@Override
	public void findViews() {
		iv_bk = (ImageView) findViewById(R.id.iv_back);
		iv_bk.setOnClickListener(this);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_close.setOnClickListener(this);
		wv = (ProgressWebView) findViewById(R.id.WebView);
		// The settings step reads wv, so it must follow the view lookup above.
		initWebViewSettings();
		wv.setWebViewClient(new MyViewClient());
		((TextView)findViewById(R.id.tv_title)).setText("活动中心");
	}

	@Override
	public void getData() {
		
	}

	@Override
	public void showContent() {
		// getUser() must return a non-null user here, because its phone is read directly and added
		// to the query string as is.
		wv.loadUrl("https://api.example/user/activeCenter?phone="+UserAccount.getInstance().getUser().getPhone());
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebViewSettings()
	{
		WebSettings ws = wv.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setLoadsImagesAutomatically(true);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		ws.setSaveFormData(true);
		ws.setSavePassword(true);
		ws.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		ws.setSupportZoom(true);
		ws.setSupportMultipleWindows(true);
		wv.setLongClickable(true);
		wv.setScrollbarFadingEnabled(true);
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wv.setDrawingCacheEnabled(true);
		ws.setAppCacheEnabled(true);
		ws.setDatabaseEnabled(true);
		ws.setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT > 8) {
			ws.setPluginState(WebSettings.PluginState.ON_DEMAND);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Back moves through web history while any exists, so the arrow leaves the activity
			// only from the first page.
			if (wv.canGoBack()) {
				wv.goBack();
			} else {
				finish();
			}
			break;
		case R.id.iv_close:
			finish();
			break;
		default:
			break;
		}
	}
	
	//设置返回键上一级返回而不是关闭应用
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back is consumed in both branches by returning true, and every other key returns the
		// default handling's result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (wv.canGoBack()) {
				wv.goBack(); //返回上一页面
			} else {	
				finish();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	private class MyViewClient extends WebViewClient
	{
		// 在当前WebView内打开链接
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Loading the link in this same view and returning true keeps the link from being
			// handed elsewhere.
			view.loadUrl(url);
			Rlog.d("!!!!!!!!!!!!!");
			return true;
		}
		
		@Override
    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
    		super.onPageStarted(view, url, favicon);
    		loading();
    		Rlog.d("onPageStarted");
    	}
    	
    	@Override
    	public void onPageFinished(WebView view, String url) {
    		super.onPageFinished(view, url);
    		Rlog.d("onPageFinished");
    		loadingfinish();
    		// The close button appears only when there is history, because on the first page the
    		// back arrow already closes the activity.
    		if (view.canGoBack()) {
    			iv_close.setVisibility(View.VISIBLE);
			} else {
				iv_close.setVisibility(View.GONE);
			}
    	}
	}
	
	private void loading() {
		// A new dialog is built only when none is showing, so repeated page starts while one is
		// visible reuse it instead of stacking dialogs.
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setMessage("正在加载数据，请稍后");
			mProgressDialog.show();
		}
	}
	
	private void loadingfinish() {
		if (mProgressDialog != null
				&& mProgressDialog.isShowing()) {
			Rlog.d("stopLoadingStatus");
			// Nulling the field after dismissing lets loading() build a fresh dialog next time. A
			// dialog the user cancelled stays referenced but not showing, and loading() replaces
			// that one as well.
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
