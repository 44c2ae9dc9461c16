/*
 * Builds a feedback screen entirely in code: a white header with a back control and a title, then
 * a WebView that loads the URL passed in the launching Intent's "url" extra. The WebViewClient and
 * WebChromeClient route page events back into the activity, where the isError and isRetry flags
 * coordinate them with refresh(). A failed load hides the WebView and shows a tappable error
 * panel; tapping it, or resuming the activity, reloads the page, and the panel is removed once a
 * retried load finishes without error. Back presses and key releases step through the page's
 * history before closing the activity.
 */
package com.tallara.feedback;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.R;
import com.weltaria.common.UserApp;

public class FeedBackAct extends Activity{
	private LinearLayout rootLayout;
	private TextView tv_title;
	private FeedbackWebView webView;
	private int screenWidth,screenHeight;
    /**
     * Set by either error callback and cleared by refresh(); while true, page titles are ignored
     * and a retried load does not remove the error panel.
     */
    private boolean isError = false;
    /**
     * Set by refresh() so the next clean onPageFinished knows to remove the error panel; it stays
     * true across failed retries until one succeeds.
     */
    private boolean isRetry = false;
    private RelativeLayout errorLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseActivityHelper.setDisplayCutoutMode(this,WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
		rootLayout = new LinearLayout(this);
		rootLayout.setBackgroundColor(Color.rgb(243, 243, 243));
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		setContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// A missing "url" extra yields null, which is passed straight to loadUrl.
		Intent intent = getIntent();
		boolean initSuccess = intent.getBooleanExtra("initSuccess",false);
		String url = intent.getStringExtra("url");
		initUIView(initSuccess,url);
	}

	private void initUIView(boolean initSuccess,String url){
		screenWidth = BaseActivityHelper.getScreenWidth(this);
		screenHeight = BaseActivityHelper.getScreenHeight(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		RelativeLayout headLayout = new RelativeLayout(this);
		headLayout.setPadding(15,15,15,15);
		headLayout.setBackgroundColor(Color.WHITE);
		rootLayout.addView(headLayout,params);

		RelativeLayout.LayoutParams params_back = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params_back.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
		params_back.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		ImageView back = new ImageView(this);
		back.setBackgroundResource(R.drawable.ic_back);
		headLayout.addView(back,params_back);
		back.setOnClickListener(backListener);

		// The label is given the back icon's intrinsic width and the same left and vertical-centre
		// rules, so it is laid over the icon rather than beside it.
		RelativeLayout.LayoutParams params_back_word = new RelativeLayout.LayoutParams(back.getBackground().getIntrinsicWidth(),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params_back_word.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
		params_back_word.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		TextView tv_back = new TextView(this);
		tv_back.setText(getResources().getString(R.string.back));
		tv_back.setGravity(Gravity.CENTER);
		tv_back.setTextColor(Color.WHITE);
		headLayout.addView(tv_back,params_back_word);

		// The title is capped at 60% of the screen width, so on a 1080 px wide screen it gets 648
		// px and longer titles are ellipsized at the end.
		RelativeLayout.LayoutParams params_title = new RelativeLayout.LayoutParams((int)(screenWidth*0.6),RelativeLayout.LayoutParams.WRAP_CONTENT);
		params_title.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		tv_title = new TextView(this);
		tv_title.setText(getResources().getString(R.string.feedbacktitle));
		tv_title.setSingleLine();
		tv_title.setEllipsize(TextUtils.TruncateAt.END);
		tv_title.setGravity(Gravity.CENTER);
		tv_title.setTextSize(16);
		tv_title.setTextColor(Color.BLACK);
		tv_title.getPaint().setFakeBoldText(true);
		headLayout.addView(tv_title,params_title);
		// The header must already be in rootLayout so the vertical layout places the WebView, or
		// the error panel, below it.
		boolean  webViewCreateSuccess = showWebView(url);
		if(!webViewCreateSuccess){
			showError();
		}


	}


	/**
	 * Returns a solid green bar wrapped in a horizontal ClipDrawable, whose drawn width follows
	 * the drawable's level, the usual way to show progress with one layer.
	 */
	public static LayerDrawable getProgressBarLayerDrawable() {
		GradientDrawable shapeDrawable = new GradientDrawable();
		shapeDrawable.setCornerRadius(0);
		shapeDrawable.setColor(Color.rgb(83, 189, 76));
		ClipDrawable clipDrawable = new ClipDrawable(shapeDrawable, 2, ClipDrawable.HORIZONTAL);
		return new LayerDrawable(new ClipDrawable[] { clipDrawable });
	}

	// Every key is consumed on press; navigation happens on release.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true swallows every key, including Back and volume keys, so the system default
		// never runs.
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Any key release, not only Back, goes through the same back logic as the on-screen arrow.
		backCallBack();
		return true;
	}

	View.OnClickListener backListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			backCallBack();
		}
	};

	View.OnClickListener closeListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private void backCallBack(){
		if(webView != null){
			// While a page is still loading, Back only stops the load; it takes another press to
			// go back or close.
			if(webView.getProgress() < 100){
				webView.stopLoading();
			}else if(webView.canGoBack()){
				webView.goBack();
			}else{
				finish();
			}
		}else{
			if(webView != null){
				webView.clearHistory();
				webView.clearCache(true);
			}
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	private void showError(){
		// Dropping any previous panel first keeps repeated errors from stacking several panels in
		// the root layout.
		if(errorLayout != null){
			rootLayout.removeView(errorLayout);
		}
		errorLayout = new RelativeLayout(this);
		errorLayout.setBackgroundColor(Color.rgb(243, 243, 243));
		rootLayout.addView(errorLayout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ImageView imageView = new ImageView(this);
		imageView.setImageDrawable(getResources().getDrawable(R.drawable.ico_net_error));
		RelativeLayout.LayoutParams params_img = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params_img.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		// An explicit id is needed so the message text can be placed BELOW the image by a
		// RelativeLayout rule.
		imageView.setId(6);
		errorLayout.addView(imageView,params_img);

		TextView tv_error = new TextView(this);
		tv_error.setText(getResources().getString(R.string.net_error));
		tv_error.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams params_tv = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params_tv.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params_tv.addRule(RelativeLayout.BELOW, imageView.getId());
		errorLayout.addView(tv_error, params_tv);
		errorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				refresh();
			}
		});
	}

	private void refresh(){
		tv_title.setText(getResources().getString(R.string.feedbacktitle));
		// Marks the reload as a retry and clears the error so onPageFinished can restore the
		// WebView if this load succeeds.
		isRetry = true;
		isError = false;
		if(webView != null){
			webView.reload();
		}
	}

		@Override
	protected void onResume() {
		// Every resume, including the first one after onCreate, reloads the page, so the initial
		// URL is requested once by loadUrl and again here.
		refresh();
		super.onResume();
	}

	// Creating the WebView can fail when no WebView implementation is available.
	private boolean showWebView(String url){
		// On AndroidRuntimeException the method returns false and initUIView shows the error panel
		// in place of the page.
		boolean created = false;
		try{
			webView = new FeedbackWebView(this);
			webView.loadUrl(url);
			webView.setWebViewClient(client);
			webView.setWebChromeClient(chromeClient);
			rootLayout.addView(webView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			created = true;
		}catch(AndroidRuntimeException e){
			created = false;
		}

		return created;
	}

	private WebViewClient client = new WebViewClient(){
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded in this same WebView; returning true stops the system from
			// handing the URL to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if(isRetry){
				// If an error fires during the retried load, isRetry stays set and the panel stays
				// until a later clean load finishes.
				if (!isError) {
					if(errorLayout != null && errorLayout.getParent() != null){
						ViewGroup parent = (ViewGroup)errorLayout.getParent();
						parent.removeView(errorLayout);
					}
					view.setVisibility(View.VISIBLE);
					isRetry = false;
				}
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			isError = true;
			// Hiding the WebView lets the error panel, which is added after it in the vertical
			// layout, take the space below the header.
			view.setVisibility(View.GONE);
			showError();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			isError = true;
			view.setVisibility(View.GONE);
			showError();
		}
	};

	private WebChromeClient chromeClient = new WebChromeClient(){
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// The alert text is shown as a toast instead of a dialog; cancel() then returns
			// control to the page script at once, and returning true marks the alert as handled.
			if(message != null){
				showAlert(message);
			}

			result.cancel();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// While an error is active, the page's title is replaced by the fixed feedback title
			// so the header never shows an error page's title.
			if(!isError){
				tv_title.setText(title);
			}else{
				tv_title.setText(getResources().getString(R.string.feedbacktitle));
			}
		}
	};
	private void showAlert(String message) {
		UserApp.showToast(FeedBackAct.this,message);
	}
}
