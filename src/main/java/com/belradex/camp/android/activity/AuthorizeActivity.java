/*
 * Shows a login page in a WebView and returns the first URL that starts with the expected callback
 * prefix to the caller as the activity result. Both WebViewClient hooks pass every URL they see to
 * onRedirect. This catches the callback whether it arrives as a link or as a redirect. The
 * finished flag means the result is set, and finish() called, only once, even when both hooks see
 * the same URL.
 */
package com.belradex.camp.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belradex.camp.android.R;
import com.belradex.camp.android.view.BuddySlidingMenu;
import com.belradex.camp.android.view.SlidingMenu;

/**
 * 微博授权页：在 WebView 中打开授权地址（extra "url"），跳转到以 extra "redirect_url" 开头的地址时，
 * 把整个地址放进 "auth.result" 以 RESULT_OK 返回；按返回键则是 RESULT_CANCELED。
 */
public class AuthorizeActivity extends BaseActivity {

	private BuddySlidingMenu slidingMenu;
	private String redirectUrl;
	/**
	 * Stops onRedirect from reporting twice, because one callback URL can pass through both
	 * shouldOverrideUrlLoading and onPageStarted.
	 */
	private boolean finished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		redirectUrl = getIntent().getStringExtra("redirect_url");
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the callback address itself; any
				// other URL loads as usual.
				return onRedirect(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// 服务器重定向不一定经过 shouldOverrideUrlLoading
				if (!onRedirect(url)) {
					super.onPageStarted(view, url, favicon);
				}
			}
		});
		slidingMenu = new BuddySlidingMenu(this, webView, getString(R.string.authorize));
		slidingMenu.setLeftTitleBarButton(SlidingMenu.TitleBarButtonAction.Back, null, null);
		slidingMenu.setRightTitleBarButton(SlidingMenu.TitleBarButtonAction.None, null, null);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	/**
	 * 到达回调地址时返回授权结果
	 * @return 是否是回调地址
	 */
	private boolean onRedirect(String url) {
		// Without a redirect_url extra, no URL ever counts as the callback and the page just keeps
		// browsing. The match is a prefix test, so a callback address followed by a query string
		// still matches.
		if (redirectUrl == null || url == null || !url.startsWith(redirectUrl)) {
			return false;
		}
		if (!finished) {
			finished = true;
			Intent data = new Intent();
			data.putExtra("auth.result", url);
			setResult(RESULT_OK, data);
			finish();
		}
		return true;
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}
}
