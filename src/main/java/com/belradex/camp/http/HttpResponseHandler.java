/*
 * Converts an HttpResponse into a result of type T for HttpClient.execute.
 */
package com.belradex.camp.http;

public interface HttpResponseHandler<T> {

	T handleResponse(HttpResponse response);
}
