/*
 * Test support for the stand-in for the app's server (a test/demo replacement, not the product's server):
 * starts it once per JVM on 127.0.0.1:8080, resets it to the seed of stubs/data.json, and signs a user in
 * over HTTP the way the app's sign-in page does. It talks to the stand-in over HTTP only, so it works from
 * any class loader (Robolectric gives each sandbox its own).
 */
package com.belradex.camp.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public final class TestServer {

	public static final int PORT = 8080;
	public static final String BASE = "http://" + StubServer.HOST + ":" + PORT;
	/** The app's loginSuccessURL on this machine (MainActivity.getHTML). */
	public static final String LOGIN_SUCCESS_URL = BASE + "/Website/webinterface/login!loginAndroid";

	/** A signed-in user: the userId and randomSessionKey of the success address. */
	public static final class SignIn {
		public final long userId;
		public final String sessionKey;

		SignIn(long userId, String sessionKey) {
			this.userId = userId;
			this.sessionKey = sessionKey;
		}
	}

	private static StubServer server;

	private TestServer() {
	}

	/** Starts the stand-in unless one already answers on the port (idempotent). */
	public static synchronized void start() {
		if (server != null || ping()) {
			return;
		}
		final StubServer[] started = new StubServer[1];
		final IOException[] failure = new IOException[1];
		// started from a daemon thread, the server's dispatcher is a daemon too and never holds the JVM open
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					started[0] = StubServer.start(PORT);
				} catch (IOException e) {
					failure[0] = e;
				}
			}
		});
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (started[0] == null && !ping()) {
			throw new IllegalStateException("cannot start the stand-in server on " + BASE, failure[0]);
		}
		server = started[0];
	}

	/** Starts the stand-in if needed and puts it back to the seed of the data file. */
	public static void reset() {
		start();
		request("GET", "/stub/reset", null);
	}

	/** Signs in as the app's sign-in page does; null when the stand-in sends the browser to the failure address. */
	public static SignIn signIn(String phone, String password) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("phone", phone);
		form.put("password", password);
		form.put("loginMethod", "1");
		form.put("loginMode", "1");
		form.put("loginFailedURL", BASE + "/test/login-fail.jsp");
		form.put("loginSuccessURL", LOGIN_SUCCESS_URL);
		String url = signInAddress(form);
		int key = url.indexOf("randomSessionKey=");
		if (!url.startsWith(StubServer.SUCCESS_URL) || key < 0) {
			return null;
		}
		String userId = url.substring(url.indexOf("&userId=") + "&userId=".length(), key - 1);
		return new SignIn(Long.parseLong(userId), url.substring(key + "randomSessionKey=".length()));
	}

	/**
	 * Posts the sign-in form's fields to the sign-in stand-in and follows its redirects while they stay on the
	 * stand-in; returns the address the browser ends on (the success or the failure address).
	 */
	public static String signInAddress(Map<String, String> form) {
		start();
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : form.entrySet()) {
			body.append(encode(e.getKey())).append('=').append(encode(e.getValue())).append('&');
		}
		String location = request("POST", "/api/SSO/dologin", body.toString());
		for (int i = 0; i < 5 && location != null && location.startsWith(BASE + "/"); i++) {
			location = request("GET", location.substring(BASE.length()), null);
		}
		return location;
	}

	/** What the stand-in recorded of one kind: blogPosts, mails, complaints, mmDownloads, mmLogs, mmStatistics, downloadStatistics. */
	public static JSONArray records(String kind) {
		start();
		try {
			return new JSONArray(request("GET", "/stub/records?kind=" + encode(kind), null));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean ping() {
		try {
			return "camp-stub".equals(request("GET", "/stub/ping", null));
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** The body of a 2xx reply, or the Location of a redirect. */
	private static String request(String method, String path, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
			c.setInstanceFollowRedirects(false);
			c.setConnectTimeout(5000);
			c.setReadTimeout(30000);
			c.setRequestMethod(method);
			if (form != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = c.getOutputStream();
				out.write(form.getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			int code = c.getResponseCode();
			if (code >= 300 && code < 400) {
				return c.getHeaderField("Location");
			}
			if (code >= 400) {
				throw new IllegalStateException(method + " " + path + " answered " + code);
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) != -1;) {
				buf.write(b, 0, n);
			}
			in.close();
			return new String(buf.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(method + " " + path + ": " + e, e);
		}
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
