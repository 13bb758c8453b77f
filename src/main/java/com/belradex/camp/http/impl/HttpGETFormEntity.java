/*
 * Encodes form parameters once, in the constructor, into a urlencoded string for a GET request and
 * serves those bytes as a stream, an array and a length. The content type stays null until
 * setContentType is called.
 */
package com.belradex.camp.http.impl;

import com.belradex.camp.http.Header;
import com.belradex.camp.http.NameValuePair;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

public class HttpGETFormEntity extends AbstractHttpEntity {

	private byte[] content;
	private Header contentType = null;

	public HttpGETFormEntity(List<NameValuePair> params, String charset) {
		content = HttpUtils.encodeParams(params, charset).getBytes();
	}

	@Override
	public InputStream getContent() {
		return new ByteArrayInputStream(content);
	}

	@Override
	public Header getContentType() {
		return contentType;
	}

	@Override
	public long getContentLength() {
		// encodeParams returns "" rather than null for a null list, so content is set by the
		// constructor and this length is at least zero.
		return content == null ? 0 : content.length;
	}

	public void setContentType(Header contentType) {
		this.contentType = contentType;
	}

	@Override
	public byte[] getContentBytes() {
		return content;
	}
	
	
}
