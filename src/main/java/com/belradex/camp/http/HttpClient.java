/*
 * Sends an HttpRequest and returns the raw response, or passes it to a handler that turns it into
 * a result of type T.
 */
package com.belradex.camp.http;

public interface HttpClient {
	
	String PROTOCOL_HTTP = "http";
	
	String PROTOCOL_HTTPS = "https";

	HttpResponse execute(HttpRequest request);
	
	<T> T execute(HttpRequest request, HttpResponseHandler<? extends T> handler);
}
