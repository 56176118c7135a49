/*
 * Tests AuctioMallActivity and ActivityCenterActivity, whose WebViews show pages the backend
 * serves. engineLoads fetches the URL the view last loaded, records it in the shadow's history and
 * calls the client's start and finish callbacks. tapLink resolves a link from fetched HTML and
 * lets the client claim it before any load. engineShowsPrevious reports the finish of the page the
 * view has gone back to. The tests check that iv_close shows only beyond the first page, and that
 * back walks web history before finishing the activity.
 */
package com.draverel.owner.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.draverel.owner.Device;
import com.draverel.owner.R;
import com.draverel.owner.activities.ActivityCenterActivity;
import com.draverel.owner.activities.AuctioMallActivity;
import com.draverel.owner.activities.UserCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The points mall and the activity centre: web pages the backend serves. The test plays the web
 * engine: it fetches what the view was told to load, keeps the history and reports the page loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	/** The engine loads the page last asked for and says it has finished; returns the HTML. */
	static String engineLoads(WebView wv) throws Exception {
		ShadowWebView shadow = shadowOf(wv);
		// A null URL makes new URL below throw, so callers wait until the activity has asked for a
		// load.
		String url = shadow.getLastLoadedUrl();
		// Start is reported before the fetch, and finish only after the history entry, so anything
		// read in onPageFinished already includes this page.
		shadow.getWebViewClient().onPageStarted(wv, url, null);
		String html;
		try (InputStream in = new URL(url).openStream()) {
			// The whole response is read and decoded as UTF-8, so the Chinese page text can be
			// matched.
			html = new String(in.readAllBytes(), "UTF-8");
		}
		shadow.pushEntryToHistory(url);
		shadow.getWebViewClient().onPageFinished(wv, url);
		Device.idle();
		return html;
	}

	/** A tap on the page's link with that text: the engine offers the resolved address to the client. */
	static void tapLink(WebView wv, String html, String text) throws Exception {
		// The link text goes into the pattern as given, so it must hold no regex special
		// characters; group 1 is the href.
		Matcher m = Pattern.compile("<a href=\"([^\"]+)\">" + text + "</a>").matcher(html);
		assertTrue(html, m.find());
		// The href is unescaped from &amp; to & and resolved against the view's current URL, so a
		// relative link resolves within the current page's directory.
		String url = new URL(new URL(wv.getUrl()), m.group(1).replace("&amp;", "&")).toString();
		// The client is offered the URL first, and the view loads it only when the client does not
		// claim it.
		if (!shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url)) {
			wv.loadUrl(url);
		}
	}

	/** Back on the web history: the engine shows the earlier page again. */
	static void engineShowsPrevious(WebView wv) {
		// Only the finish callback is sent, for the URL the view reports after the activity's back
		// step.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, wv.getUrl());
		Device.idle();
	}

	@Test
	public void mallShowsPointsAndItemsAndBackWalksHistory() throws Exception {
		Device.install();
		Owner owner = Owner.login(true);
		Device.call("user/invite", "user_id", "" + owner.id, "phone", "137" + owner.phone.substring(3));
		Activity centre = Device.start(UserCenterActivity.class, new Intent());
		Device.click(centre, R.id.activity_user_center_auctio_mall);
		Activity mall = Device.next(AuctioMallActivity.class);
		WebView wv = (WebView) mall.findViewById(R.id.WebView);
		Device.waitFor(() -> shadowOf(wv).getLastLoadedUrl() != null);
		String html = engineLoads(wv);
		// One invite gives 10 points, which the mall page shows.
		assertTrue(html, html.contains("积分商城") && html.contains("我的积分：10"));
		assertEquals(View.GONE, mall.findViewById(R.id.iv_close).getVisibility());

		tapLink(wv, html, "轮胎保养券");
		html = engineLoads(wv);
		assertTrue(html, html.contains("兑换需要800积分，您现有10积分") && html.contains("积分不足"));
		// On the item page, beyond the first page, the close button appears.
		assertEquals(View.VISIBLE, mall.findViewById(R.id.iv_close).getVisibility());

		Device.click(mall, R.id.iv_back);
		engineShowsPrevious(wv);
		assertTrue(wv.getUrl().endsWith("/user/mall?phone=" + owner.phone));
		assertEquals(View.GONE, mall.findViewById(R.id.iv_close).getVisibility());
		// The first back returns to the mall page and keeps the activity; the second, with no
		// history left, finishes it.
		assertTrue(!mall.isFinishing());
		Device.click(mall, R.id.iv_back);
		assertTrue(mall.isFinishing());
	}

	@Test
	public void activityCentreListsActivitiesAndCloseLeavesFromADetail() throws Exception {
		Device.install();
		Owner owner = Owner.login(false);
		Activity centre = Device.start(UserCenterActivity.class, new Intent());
		Device.click(centre, R.id.activity_user_center_layout_setting_item_activity);
		Activity page = Device.next(ActivityCenterActivity.class);
		assertEquals("活动中心", Device.text(page, R.id.tv_title));
		WebView wv = (WebView) page.findViewById(R.id.WebView);
		// The first page asked for carries the owner's phone as its query parameter.
		assertEquals("https://api.example/user/activeCenter?phone=" + owner.phone, shadowOf(wv).getLastLoadedUrl());
		String list = engineLoads(wv);
		assertTrue(list, list.contains("邀请好友得积分") && list.contains("新用户赠送短信"));

		tapLink(wv, list, "新用户赠送短信");
		String html = engineLoads(wv);
		assertTrue(html, html.contains("新注册货主获赠50条短信"));
		assertEquals(View.VISIBLE, page.findViewById(R.id.iv_close).getVisibility());
		// The hardware back key steps back in web history here, just as iv_back does in the mall.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		engineShowsPrevious(wv);
		assertTrue(wv.getUrl().endsWith("activeCenter?phone=" + owner.phone));
		assertEquals(View.GONE, page.findViewById(R.id.iv_close).getVisibility());
		assertTrue(!page.isFinishing());

		// The link is taken from the list page's HTML but resolved against the current URL, which
		// after the back step is the list page again.
		tapLink(wv, list, "邀请好友得积分");
		engineLoads(wv);
		Device.click(page, R.id.iv_close);
		// From a detail page, iv_close finishes the activity straight away instead of going back.
		assertTrue(page.isFinishing());
	}
}
