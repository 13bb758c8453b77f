/*
 * Request base that adds a target URL, either parsed from a string (throwing MalformedURLException
 * if invalid) or taken as given, plus a protected abort flag that this class does not read.
 */
package com.belradex.camp.http.impl;

import com.belradex.camp.http.HttpRequest;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class AbstractHttpRequest extends AbstractHttpMessage
		implements HttpRequest {

	protected boolean abort;
	
	private URL url;
	
	public AbstractHttpRequest(String url) throws MalformedURLException {
		this.url = new URL(url);
	}
	
	public AbstractHttpRequest(URL url) {
		this.url = url;
	}
	
	public URL getURL() {
		return url;
	}

}
