/*
 * Builds its layout in code: a centred title above a WebView that fills the rest of the screen,
 * both taken from the extras that start() puts on the Intent.
 */
package com.tallara.common.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标题加网页的界面，如用户协议
 */
public class ShowWebView extends Activity {
	private static final String EXTRA_TITLE = "title";
	private static final String EXTRA_URL = "url";

	/**
	 * Writes title and url under the same keys onCreate reads back, so callers should open the
	 * screen through this method.
	 */
	public static void start(Context ctx, String title, String url) {
		Intent intent = new Intent(ctx, ShowWebView.class);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_URL, url);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		TextView title = new TextView(this);
		title.setText(getIntent().getStringExtra(EXTRA_TITLE));
		title.setGravity(Gravity.CENTER);
		title.setTextSize(16);
		root.addView(title, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		WebView webView = new WebView(this);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
		// MATCH_PARENT height inside the vertical LinearLayout gives the WebView all the space
		// left below the title.
		root.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(root);
	}
}
