package com.belradex.camp.http.impl;

import com.belradex.camp.http.Header;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class BasicHttpEntity extends AbstractHttpEntity {

	private InputStream content;
	
	private byte[] contentBytes;
	
	private Header contentType;
	
	private long contentLength;
	
	private boolean readFailed;
	
	public BasicHttpEntity(InputStream content, Header contentType,
			long contentLength) {
		this.content = content;
		this.contentType = contentType;
		this.contentLength = contentLength;
	}

	/**
	 * Copies in 2048-byte chunks and then closes out, not the input stream. Any exception is
	 * printed, the copy stops and the entity is marked as not read in full.
	 */
	@Override
	public void writeTo(OutputStream out) {
		
		try {
			
			InputStream is = getContent();
			
			byte[] buf = new byte[2048];
			
			int len;
			
			while ((len = is.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			
			out.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			readFailed = true;
		}
	}

	@Override
	public InputStream getContent() {
		return content;
	}

	/**
	 * The first call drains the content stream, so later reads through getContent find it
	 * consumed. The bytes are cached for repeat calls. A read that fails partway gives null,
	 * not the part that arrived.
	 */
	@Override
	public byte[] getContentBytes() {
		
		if (contentBytes == null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			writeTo(out);
			if (!readFailed) {
				contentBytes = out.toByteArray();
			}
		}
		
		return contentBytes;
	}

	@Override
	public Header getContentType() {
		return contentType;
	}

	/**
	 * Reported as given; HttpURLConnection passes -1 when the length is unknown.
	 */
	@Override
	public long getContentLength() {
		return contentLength;
	}

}
