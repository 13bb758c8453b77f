/*
 * Opens a given address in an in-app WebView under a BuddySlidingMenu title bar that has no
 * buttons on either side. openBroswer packs the url and title extras that onCreate reads back.
 * When the url extra is missing, the screen stays blank and a toast reports the failed load.
 */
package com.belradex.camp.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belradex.camp.android.R;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.android.view.BuddySlidingMenu;
import com.belradex.camp.android.view.SlidingMenu;

/**
 * 内置浏览器：标题栏显示标题，下面的 WebView 打开指定地址。登录前也会打开，所以标题栏不放按钮。
 */
public class WebBroswerActivity extends BaseActivity {

	private BuddySlidingMenu slidingMenu;
	private WebView webView;

	/**
	 * 打开内置浏览器
	 * @param context 上下文，不是 Activity 时以新任务启动
	 * @param url 要打开的地址
	 * @param title 标题
	 */
	public static void openBroswer(Context context, String url, String title) {
		Intent intent = new Intent(context, WebBroswerActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本页面打开
		webView.setWebViewClient(new WebViewClient());
		// The title extra set by openBroswer becomes the title bar text.
		slidingMenu = new BuddySlidingMenu(this, webView, getIntent().getStringExtra("title"));
		slidingMenu.setLeftTitleBarButton(SlidingMenu.TitleBarButtonAction.None, null, null);
		slidingMenu.setRightTitleBarButton(SlidingMenu.TitleBarButtonAction.None, null, null);
		String url = getIntent().getStringExtra("url");
		// 地址可能没有取到（查询服务失败）
		if (url != null) {
			webView.loadUrl(url);
		} else {
			Applications.toast(getString(R.string.data_load_fail));
		}
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return null;
	}
}
