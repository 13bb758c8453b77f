/*
 * Starts WebBroswerActivity through openBroswer, then builds it from the intent that call started
 * and checks its title and loaded URL. webView finds the WebView by walking the decor view
 * depth-first.
 */
package com.belradex.camp.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.belradex.camp.android.R;
import com.belradex.camp.stubs.TestServer;

@RunWith(RobolectricTestRunner.class)
public class WebBroswerActivityTest {

	@Test
	public void showsTheTitleAndLoadsTheAddress() {
		Application app = RuntimeEnvironment.getApplication();
		String url = TestServer.BASE + "/Website/page/register.html";
		WebBroswerActivity.openBroswer(app, url, "注册");
		// The intent that openBroswer started on the application is replayed, so its extras reach
		// the built activity.
		WebBroswerActivity a = Robolectric.buildActivity(WebBroswerActivity.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
		assertEquals("注册", ((TextView) a.findViewById(R.id.tb_title)).getText().toString());
		assertEquals(url, shadowOf(webView(a.getWindow().getDecorView())).getLastLoadedUrl());
	}

	/** The screen's WebView. */
	static WebView webView(View v) {
		// The search is depth-first in child order and returns the first WebView found, or null
		// when the tree holds none.
		if (v instanceof WebView) {
			return (WebView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}
}
