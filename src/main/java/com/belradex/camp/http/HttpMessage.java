/*
 * Status line, headers and entity shared by HTTP requests and responses, with calls to add, read
 * and replace headers by name; the add and set calls return an HttpMessage.
 */
package com.belradex.camp.http;

public interface HttpMessage {

	String getStatusLine();
	
	void setStatusLine(String line);
	
	HttpMessage addHeader(Header header);
	
	HttpMessage addHeader(String name, String value);
	
	Header[] getHeaders(String name);

	Header[] getAllHeaders();
	
	HttpMessage setHeader(Header header);
	
	HttpMessage setHeader(String name, String value);
	
	HttpMessage setHeaders(Header[] headers);
	
	void setEntity(HttpEntity entity);
	
	HttpEntity getEntity();
	
}
