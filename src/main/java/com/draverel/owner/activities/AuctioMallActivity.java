/*
 * Opens the rewards mall in an embedded WebView. getData posts the user's phone and the device
 * IMEI to the rewards endpoint, then loads the URL from the reply's "object" field. MyViewClient
 * keeps every link inside the WebView, drives a single shared progress dialog, and sets whether
 * the close button is shown. Back, from either the toolbar icon or the hardware key, steps back
 * through the page history first and closes the screen only when no history is left.
 */
package com.draverel.owner.activities;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.draverel.owner.R;
import com.draverel.owner.utils.ToastUtils;
import com.draverel.owner.utils.UserAccount;
import com.draverel.owner.utils.log.Rlog;
import com.draverel.owner.views.ProgressWebView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AuctioMallActivity extends BaseActivity implements View.OnClickListener {

	private ProgressWebView wv;
	private ImageView iv_bk,iv_close;
	/**
	 * At most one dialog exists: loading creates and shows it only when the field is null, and
	 * loadingfinish dismisses it and clears the field.
	 */
	ProgressDialog progressDialog ;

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
		wv.setWebViewClient(new MyViewClient()) ;
		// Runs after the client is set and before getData loads any URL, so the first page already
		// uses these settings.
		initWebViewSettings() ;
	}
	
	
	private void initWebViewSettings() {
	    WebSettings webSettings = wv.getSettings();
	    // 1.开启javaScript解释
	    webSettings.setJavaScriptEnabled(true);
	    webSettings.setLoadsImagesAutomatically(true);
	    webSettings.setUseWideViewPort(true);
	    // 6.设置WebView的加载页面是否大小适应手机屏幕。
	    webSettings.setLoadWithOverviewMode(true);
	    // 7.设置是否允许保存数据
	    webSettings.setSaveFormData(true);
	    // 8.设置WebView是否保存密码,如果为true ，WebView 将保存密码并在密码输入字段自动填充保存值
	    webSettings.setSavePassword(true);
	    // 10.设置WebView是否支持使用屏幕控制缩放比例
	    webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
	    webSettings.setSupportZoom(true);
	    // 11.设置WebView是否支持多个窗口。如果设置为true，主程序要实现onCreateWindow(WebView, boolean,boolean,Message)
	    webSettings.setSupportMultipleWindows(true);
	    // 14.设置是否启用WebView长时间点击（LongClick）事件。如果要禁用长点击显示上下文菜单（context menu），设置为false。
	    wv.setLongClickable(true);
	    // 15.设置可滚动条空间是否消失
	    wv.setScrollbarFadingEnabled(true);
	    // 16.滚动条显示风格
	    wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	    // 17.设置是否启用绘制缓存。此绘制缓存可用于加速屏幕上不支持硬件加速绘图的视图操作，比如滚动。
	    // 注：不推荐这样做，一个视图每次都要创建并且绘制一个max * height * 32 bits (4 bytes) bitmap。
	    // 相反的，我们可以启用硬件加速来提升视图绘制速度。
	    wv.setDrawingCacheEnabled(true);
	       /**
	         * 19.启用或禁用HTML5中的应用缓存APIs ，同时提供缓存应用支持.
	         *如果应用缓存已禁用，应用缓存大小为零。应用缓存默认最大空间为Number.MAX_VALUE所有web运用共享。
	         *只能在一个特殊的在专用的目录中使用'setAppCachePath(String)'这个API进行缓存。
	         * 必须为每一个运用专门提供一个唯一的所，使用这个API显示启用该功能。该设置的作用范围是全局的。
	         *但是只能在应用实例化WebView之前调用。
	         */
	    webSettings.setAppCacheEnabled(true);

	    // Database and DOM storage let loaded pages keep data through the web storage APIs.
	    webSettings.setDatabaseEnabled(true);
	    webSettings.setDomStorageEnabled(true);
	    // 20.设置支持视频播放

	    if (Build.VERSION.SDK_INT > 8) {
	        // The plugin state is set only above API level 8.
	        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
	    }

	}
	

	@Override
	public void getData() {
	TelephonyManager mTm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	HttpUtils httpUtils = new HttpUtils();
    HttpUtils.sHttpCache.clear();
	RequestParams params = new RequestParams();
	params.addQueryStringParameter("phone", UserAccount.getInstance().getUser().getPhone());
	// The device IMEI is sent as a query parameter next to the phone number.
	params.addQueryStringParameter("imei", mTm.getDeviceId());
	// Shows the dialog before the request; both the failure and success paths dismiss it.
	loading() ;
	httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/user/rewardsCenter", params, new RequestCallBack<String>() {

	    @Override
	    public void onFailure(HttpException exception, String message) {
	    	loadingfinish() ;
	    	ToastUtils.showToast("积分商城加载失败，请稍后重试");
	    }

	    @Override
	    public void onSuccess(ResponseInfo<String> responseInfo) {
	    	Rlog.d(responseInfo.result);
	    	loadingfinish();
	    	try {
				JSONObject jsonObject = new JSONObject(responseInfo.result) ;
				// Only the "object" string is read from the reply, and it is loaded as the page
				// URL.
				wv.loadUrl(jsonObject.getString("object"));
			} catch (JSONException e) {
				ToastUtils.showToast("积分商城加载失败，请稍后重试");
				e.printStackTrace();
			}
	    }
	});

	}
	
	private class MyViewClient extends WebViewClient{
		
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every link inside this WebView
				// rather than passing it to another app.
				view.loadUrl(url);
				Rlog.d("shouldOverrideUrlLoading");
			return true;
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Each page start shows the dialog again once it has been cleared, so every navigation
			// shows progress.
			loading();
			Rlog.d("onPageStarted");
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Rlog.d("onPageFinished");
			loadingfinish();
			// The close button appears only when there is history to go back through, because back
			// then steps back instead of closing.
			if(view.canGoBack()){
				iv_close.setVisibility(View.VISIBLE); 
			}else {
				iv_close.setVisibility(View.GONE); 
			}
		}
	}

	@Override
	public void showContent() {
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// The back icon steps back in the WebView history first and closes the screen only on
			// the first page.
			if(wv.canGoBack()){
				wv.goBack();
				return ;
			}
			finish();
			break;
		case R.id.iv_close:
			finish();
			break;

		default:
			break;
		}
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed (true is returned) in both branches; other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (wv.canGoBack()) {  
                wv.goBack();  
            } else {  
                finish();  
            } 

	} else {
		return super.onKeyDown(keyCode, event) ;
	}
		return true ;
	}
	
	private void loading() {
		// No dialog is created while one already exists, so overlapping page loads and the initial
		// request share a single dialog.
		if(progressDialog==null){
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true) ;
			progressDialog.setMessage("正在加载数据，请稍后"); 
			progressDialog.show();
		}
    }
	private void loadingfinish(){
		if(progressDialog!=null){
			if (progressDialog.isShowing()) {
				Rlog.d("stopLoadingStatus");
				progressDialog.dismiss();
				progressDialog = null ;
			}
		}
	}

}
