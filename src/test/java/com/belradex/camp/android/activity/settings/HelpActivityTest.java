/*
 * Drives the help screen's feedback form under Robolectric against the test server. Each test
 * signs in through StubSession, opens the ideas panel, types into its message box and presses
 * submit. It then calls StubSession.settle before reading the latest toast and the "complaints"
 * records the server kept. The first test checks that whitespace-only text is refused and that
 * real text is stored with the user id and clears the box. The second points BaseParser at a
 * throwaway HTTP server that answers every path with a 503 HTML page, then checks that a failed
 * send shows the failure toast and keeps the typed text.
 */
package com.belradex.camp.android.activity.settings;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import java.io.IOException;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.belradex.camp.android.R;
import com.belradex.camp.android.StubSession;
import com.belradex.camp.android.business.parser.BaseParser;
import com.belradex.camp.stubs.TestServer;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Test
	public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
		StubSession.signIn();
		HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// The ideas entry is clicked before the test reaches into opinionLayout2, the panel that
		// holds the message box and the submit button.
		a.findViewById(R.id.assist_ideas).performClick();
		EditText text = (EditText) a.opinionLayout2.findViewById(R.id.opinion_msg);
		// Two spaces only, so the screen must treat the text as empty: the toast is the
		// opinion_none prompt and the complaints list stays at length 0.
		text.setText("  ");
		a.opinionLayout2.findViewById(R.id.submitbtn).performClick();
		StubSession.settle();
		assertEquals(a.getString(R.string.opinion_none), ShadowToast.getTextOfLatestToast());
		assertEquals(0, TestServer.records("complaints").length());

		text.setText("希望增加夜间模式");
		a.opinionLayout2.findViewById(R.id.submitbtn).performClick();
		StubSession.settle();
		assertEquals(a.getString(R.string.option_submit_success), ShadowToast.getTextOfLatestToast());
		JSONArray saved = TestServer.records("complaints");
		assertEquals("希望增加夜间模式", saved.getJSONObject(0).getString("content"));
		// The saved record carries user id 5128915, the same id HomePageActivityTest opens as ME.
		assertEquals(5128915L, saved.getJSONObject(0).getLong("user"));
		// A successful send empties the box, unlike the failed send in the next test, which leaves
		// the text in place.
		assertEquals("", text.getText().toString());
	}

	@Test
	public void aFailedFeedbackAfterASentOneShowsTheFailure() throws Exception {
		StubSession.signIn();
		HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().get();
		a.findViewById(R.id.assist_ideas).performClick();
		EditText text = (EditText) a.opinionLayout2.findViewById(R.id.opinion_msg);
		text.setText("希望增加夜间模式");
		a.opinionLayout2.findViewById(R.id.submitbtn).performClick();
		StubSession.settle();
		// The first send must succeed, so the later failure toast can only come from the second
		// request.
		assertEquals(a.getString(R.string.option_submit_success), ShadowToast.getTextOfLatestToast());

		// the service's address answers with an error page, not JSON
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] page = "<html>Service Unavailable</html>".getBytes("UTF-8");
				// The declared length matches the body bytes, so the client reads a complete 503
				// reply whose body is HTML rather than JSON.
				ex.sendResponseHeaders(503, page.length);
				ex.getResponseBody().write(page);
				ex.close();
			}
		});
		server.start();
		BaseParser.setServicePort(server.getAddress().getPort());
		try {
			text.setText("再加一个深色主题");
			a.opinionLayout2.findViewById(R.id.submitbtn).performClick();
			StubSession.settle();
		} finally {
			// Restoring TestServer.PORT in finally keeps later tests on the normal server even if
			// the click or settle throws.
			BaseParser.setServicePort(TestServer.PORT);
			server.stop(0);
		}
		assertEquals(a.getString(R.string.option_submit_fail), ShadowToast.getTextOfLatestToast());
		assertEquals("再加一个深色主题", text.getText().toString());
	}
}
