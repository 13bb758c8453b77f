/*
 * A request that reports POST as its method; both constructors hand the URL to
 * AbstractHttpRequest.
 */
package com.belradex.camp.http.impl;

import java.net.MalformedURLException;
import java.net.URL;

public class HttpPost extends AbstractHttpRequest {
	
	private static final String METHOD = "POST";

	public HttpPost(String url) throws MalformedURLException {
		super(url);
	}

	public HttpPost(URL url) {
		super(url);
	}

	@Override
	public String getMethod() {
		return METHOD;
	}

}
