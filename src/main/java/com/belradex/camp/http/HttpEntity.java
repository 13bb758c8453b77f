/*
 * Body of an HTTP message, readable as a stream or as bytes, with its length and content type, and
 * copyable to an output stream.
 */
package com.belradex.camp.http;

import java.io.InputStream;
import java.io.OutputStream;

public interface HttpEntity {
	
	long getContentLength();
	
	InputStream getContent();
	
	byte[] getContentBytes();
	
	Header getContentType();
	
	void writeTo(OutputStream out);
}
