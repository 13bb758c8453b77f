/*
 * A response message that adds a status code, protocol and reason phrase to the headers, status
 * line and entity.
 */
package com.belradex.camp.http;

public interface HttpResponse extends HttpMessage {

	void setStatusCode(int code);
	
	int getStatusCode();
	
	void setProtocol(String protocol);
	
	String getProtocol();
	
	void setReasonPhrase(String reason);
	
	String getReasonPhrase();
	
}
