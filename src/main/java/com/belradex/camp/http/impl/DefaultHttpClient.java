/*
 * Sends each request through a DefaultHttpRequestExecutor created in the constructor. A null
 * request throws NullPointerException; otherwise the executor's response is returned as is, or run
 * through the given handler.
 */
package com.belradex.camp.http.impl;

import com.belradex.camp.http.HttpClient;
import com.belradex.camp.http.HttpRequest;
import com.belradex.camp.http.HttpRequestExecutor;
import com.belradex.camp.http.HttpResponse;
import com.belradex.camp.http.HttpResponseHandler;

public class DefaultHttpClient implements HttpClient {

	private HttpRequestExecutor executor;
	
	public DefaultHttpClient() {
		executor = new DefaultHttpRequestExecutor();
	}
	
	public HttpResponse execute(HttpRequest request) {
		
		if (request == null) {
			throw new NullPointerException("request is null");
		}
		if (executor == null) {
			throw new NullPointerException("executor is null");
		}
		return executor.execute(request);
	}

	public <T> T execute(HttpRequest request,
			HttpResponseHandler<? extends T> handler) {
		
		// The executor returns null when an exchange fails, and the handler then receives that
		// null.
		HttpResponse response = execute(request);
		return handler.handleResponse(response);
	}
}
