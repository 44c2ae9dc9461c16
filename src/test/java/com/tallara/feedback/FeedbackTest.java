/*
 * Robolectric tests for the feedback screen. open() calls FeedbackAPI.showFeedback from a plain
 * Activity, checks that the started Intent targets FeedBackAct, and builds that activity from the
 * Intent. The tests then check the loaded URL and its query parameters, the error view and retry
 * after a load failure, and how the back key moves through page history before closing.
 */
package com.tallara.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weltaria.common.UserApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	private FeedBackAct open() {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		FeedbackAPI.showFeedback(game);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(FeedBackAct.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(FeedBackAct.class, intent).setup().get();
	}

	private static ViewGroup root(FeedBackAct act) {
		// The content frame's first child is the activity's own root layout; the tests expect the
		// WebView at index 1 of it.
		return (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void showFeedbackLoadsTheFeedbackPageWithDeviceParameters() {
		FeedBackAct act = open();
		FeedbackWebView webView = (FeedbackWebView) root(act).getChildAt(1);
		Uri url = Uri.parse(shadowOf(webView).getLastLoadedUrl());
		assertEquals("feedback.tallara.com.cn", url.getHost());
		assertEquals("/FeedbackServer/feedback/new.do", url.getPath());
		assertEquals(UserApp.getDeviceId(false), url.getQueryParameter("deviceid"));
		assertEquals("kxxsc_vivo", url.getQueryParameter("appid"));
		assertEquals("com.tallara.kxxsc.vivo", url.getQueryParameter("pkgid"));
		assertEquals("1.0", url.getQueryParameter("appver"));
		assertEquals("vivo", url.getQueryParameter("chnl"));
		assertEquals("0", url.getQueryParameter("isroot"));
		// Pins the whole parameter set at eleven, so adding or dropping a parameter fails here
		// even when the seven checked values still match.
		assertEquals(11, url.getQueryParameterNames().size());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void loadErrorShowsErrorViewAndTapRetries() {
		FeedBackAct act = open();
		WebView webView = (WebView) root(act).getChildAt(1);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		int reloads = shadowOf(webView).getReloadInvocations();

		// The same error is reported twice; the final child count of 2 shows that no error view is
		// left once the page loads.
		client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://feedback.tallara.com.cn/");
		client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://feedback.tallara.com.cn/");
		assertEquals(View.GONE, webView.getVisibility());
		View error = root(act).getChildAt(2);
		error.performClick();
		// Tapping the error view must cause exactly one reload.
		assertEquals(reloads + 1, shadowOf(webView).getReloadInvocations());
		client.onPageFinished(webView, "https://feedback.tallara.com.cn/");
		assertEquals(View.VISIBLE, webView.getVisibility());
		// Only two children remain, so the error view was removed on page finish.
		assertEquals(2, root(act).getChildCount());
	}

	@Test
	public void backKeyGoesBackThenClosesOnceThePageHasLoaded() throws Exception {
		FeedBackAct act = open();
		WebView webView = (WebView) root(act).getChildAt(1);
		act.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Before the page reports full progress, back neither navigates nor closes the screen.
		assertFalse(act.isFinishing());

		// the host reports the page as loaded
		Object provider = ReflectionHelpers.getField(webView, "mProvider");
		// WebViewProvider is the hidden interface behind WebView; a dynamic proxy answers
		// getProgress with 100 and passes every other call to the original provider.
		Class<?> type = Class.forName("android.webkit.WebViewProvider");
		ReflectionHelpers.setField(webView, "mProvider", Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> method.getName().equals("getProgress") ? 100 : method.invoke(provider, args)));
		shadowOf(webView).setCanGoBack(true);
		act.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// With history present and progress at 100, back goes back one page and the screen stays
		// open.
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(act.isFinishing());
		shadowOf(webView).setCanGoBack(false);
		act.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// With no history left, back finishes the activity.
		assertTrue(act.isFinishing());
	}
}
