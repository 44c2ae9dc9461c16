/*
 * A WebView with JavaScript switched on at construction, so page scripts run.
 */
package com.tallara.feedback;

import android.content.Context;
import android.webkit.WebView;

/**
 * 反馈页面所在的 WebView
 */
public class FeedbackWebView extends WebView {

	public FeedbackWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
	}
}
