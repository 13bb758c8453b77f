package com.belradex.camp.http.impl;

import com.belradex.camp.http.HttpClient;
import com.belradex.camp.http.NonHttpProtocolException;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpURLConnectionFactory {

	private static final int CONNECT_TIMEOUT = 30 * 1000;

	private static final int READ_TIMEOUT = 60 * 1000;

	public static HttpURLConnection createConnection(URL url) throws Exception {
		String protocol = url.getProtocol();
		if (!HttpClient.PROTOCOL_HTTP.equalsIgnoreCase(protocol)
				&& !HttpClient.PROTOCOL_HTTPS.equalsIgnoreCase(protocol)) {
			throw new NonHttpProtocolException();
		}
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		if (conn instanceof HttpsURLConnection) {
			((HttpsURLConnection) conn).setHostnameVerifier(new DefaultHostnameVerifier());
		}
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}
}
