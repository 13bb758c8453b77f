/*
 * Turns one HttpRequest into its HttpResponse; DefaultHttpClient delegates each call to an
 * implementation of it.
 */
package com.belradex.camp.http;

public interface HttpRequestExecutor {

	HttpResponse execute(HttpRequest request);
}
