package com.belradex.camp.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.belradex.camp.android.blog.AuthorizeManager;
import com.belradex.camp.stubs.TestServer;

@RunWith(RobolectricTestRunner.class)
public class AuthorizeActivityTest {

	@Test
	public void returnsTheTokenAddress() throws Exception {
		TestServer.reset();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AuthorizeManager.getAuthorizeManager().auth(host, "t.sina.com", "authorize-test", "hello");
		AuthorizeActivity a = Robolectric.buildActivity(AuthorizeActivity.class,
				shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
		WebView web = WebBroswerActivityTest.webView(a.getWindow().getDecorView());
		String page = shadowOf(web).getLastLoadedUrl();
		WebViewClient browser = shadowOf(web).getWebViewClient();
		assertFalse(browser.shouldOverrideUrlLoading(web, page));
		// the provider's page (the stand-in) sends the browser on to the callback address with the token
		HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
		c.setInstanceFollowRedirects(false);
		String callback = c.getHeaderField("Location");
		assertTrue(callback.contains("#access_token="));
		assertTrue(browser.shouldOverrideUrlLoading(web, callback));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(callback, shadowOf(a).getResultIntent().getStringExtra("auth.result"));
	}
}
