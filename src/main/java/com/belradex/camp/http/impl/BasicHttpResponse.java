/*
 * Plain response holder whose status code, protocol and reason phrase are set by the constructor
 * and can be replaced by setters; headers, entity and status line come from AbstractHttpMessage.
 */
package com.belradex.camp.http.impl;

import com.belradex.camp.http.HttpResponse;

public class BasicHttpResponse extends AbstractHttpMessage implements HttpResponse {

	private int statusCode;
	
	private String protocol;
	
	private String reason;
	
	/**
	 * Note the argument order: protocol, code, reason. DefaultHttpRequestExecutor passes the URL
	 * scheme, such as "https", as the protocol.
	 */
	public BasicHttpResponse(String protocol, int code, String reason) {
		this.statusCode = code;
		this.protocol = protocol;
		this.reason = reason;
	}

	public void setStatusCode(int code) {
		this.statusCode = code;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getProtocol() {
		return protocol;
	}
	
	public void setReasonPhrase(String reason) {
		this.reason = reason;
	}
	
	public String getReasonPhrase() {
		return reason;
	}
}
