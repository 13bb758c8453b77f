/*
 * A request that reports GET as its method; both constructors hand the URL to AbstractHttpRequest.
 */
package com.belradex.camp.http.impl;

import java.net.MalformedURLException;
import java.net.URL;

public class HttpGet extends AbstractHttpRequest {

	private static final String METHOD = "GET";

	public HttpGet(String url) throws MalformedURLException {
		super(url);
	}

	public HttpGet(URL url) {
		super(url);
	}

	@Override
	public String getMethod() {
		return METHOD;
	}
}
