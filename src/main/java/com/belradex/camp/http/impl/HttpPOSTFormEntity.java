/*
 * Builds a complete POST body in memory, once, in the constructor. When at least one upload item
 * is given, the body is multipart/form-data: one part per parameter, then one part per usable
 * file, then the closing delimiter. Otherwise the body is the urlencoded parameter string. init
 * fills content and contentLength, which the getters then return without further work, and
 * writeFileTo copies each file's bytes into the shared buffer.
 */
package com.belradex.camp.http.impl;

import com.belradex.camp.http.FileItem;
import com.belradex.camp.http.Header;
import com.belradex.camp.http.NameValuePair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

public class HttpPOSTFormEntity extends AbstractHttpEntity {
	public static final String CRLF = "\r\n";
	/**
	 * Computed once when the class loads, so every instance in the same run shares this boundary,
	 * and the Content-Type header built below always names it.
	 */
	public static final String POST_BOUNDARY = "----------"
			+ Long.toHexString(System.currentTimeMillis());
	/**
	 * Closing delimiter: the boundary between two leading and two trailing dashes, then CRLF.
	 */
	public static final String POST_DATA_END = "--" + POST_BOUNDARY + "--"
			+ CRLF;

	private byte[] content;
	private List<FileItem> uploadFiles;
	private List<NameValuePair> params;
	private String encoding;
	private Header contentType;
	/**
	 * Added to as init writes each piece, so once init finishes it equals content.length.
	 */
	private long contentLength;
	private boolean multipart;

	public HttpPOSTFormEntity(List<FileItem> uploadFiles,
			List<NameValuePair> params, String charset) {
		this.uploadFiles = uploadFiles;
		this.params = params;
		this.encoding = charset;
		// A null or empty upload list selects the urlencoded form, whether or not parameters are
		// present.
		if (uploadFiles != null && uploadFiles.size() > 0) {
			this.contentType = new BasicHeader("Content-Type",
					"multipart/form-data; boundary=" + POST_BOUNDARY);
			multipart = true;
		} else {
			this.contentType = new BasicHeader("Content-Type",
					"application/x-www-form-urlencoded");
			multipart = false;
		}

		init();
	}

	private void init() {
		try {
			long cLength = 0;

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (params != null && params.size() > 0) {
				if (multipart) {
					StringBuffer parameters = new StringBuffer();

					for (Iterator<NameValuePair> it = params.iterator(); it
							.hasNext();) {
						NameValuePair nvp = it.next();

						// Each field part is a delimiter line, a disposition header, a blank line,
						// the value and a CRLF. Names are URL-encoded; values go as they are, a null
						// value as empty, like the urlencoded path.
						parameters
								.append("--")
								.append(POST_BOUNDARY)
								.append(CRLF)
								.append("Content-Disposition: form-data; name=\""
										+ URLEncoder.encode(nvp.getName(),
												encoding) + "\"" + CRLF + CRLF)
								.append(nvp.getValue() == null ? "" : nvp.getValue())
								.append(CRLF);
					}

					 // Field parts are converted with the requested charset, while the file part
					 // headers below use the platform default.
					 byte[] bytes = parameters.toString().getBytes(encoding);
					 out.write(bytes, 0, bytes.length);
					 cLength += bytes.length;
				} else {
					// This array is replaced at the end of init by the buffer's copy, which holds
					// the same bytes.
					content = HttpUtils.encodeParams(params, encoding)
							.getBytes();
					out.write(content);
					cLength += content.length;
				}
			}
			if (multipart) {
				byte[] wrapBytes = CRLF.getBytes();
				for (int i = 0; i < uploadFiles.size(); i++) {
					FileItem fi = uploadFiles.get(i);
					if (fi != null) {
						StringBuffer sb = new StringBuffer();
						// The name and filename go into the header without encoding, and every
						// file part is sent as application/octet-stream.
						sb.append("--" + POST_BOUNDARY + CRLF)
								.append("Content-Disposition: form-data; name=\""
										+ fi.getParamName()
										+ "\";filename=\""
										+ fi.getFileName()
										+ "\""
										+ CRLF)
								.append("Content-type: application/octet-stream"
										+ CRLF + CRLF);

						// TYPE_BYTE: content held as a byte array
						if (fi.getFileType() == FileItem.TYPE_BYTE) {
							// An empty byte item writes nothing at all, not even its header, so it
							// leaves no part in the body.
							if (fi.getBytes().length > 0) {
								byte[] cdb = sb.toString().getBytes();
								out.write(cdb);
								cLength += cdb.length;

								out.write(fi.getBytes());
								out.write(wrapBytes);
								cLength += fi.getBytes().length
										+ wrapBytes.length;
							}
						} else {
							// A missing or unreadable file is skipped whole in the same way.
							if (fi.getFile().exists() && fi.getFile().canRead()) {
								byte[] cdb = sb.toString().getBytes();
								out.write(cdb);
								cLength += cdb.length;

								long bytes = writeFileTo(fi.getFile(), out);
								out.write(wrapBytes);
								// writeFileTo returns the bytes actually copied, so a copy that
								// stops early still keeps contentLength equal to the buffer size.
								cLength += bytes + wrapBytes.length;
							}
						}
					}
				}

				// Written even when every file item was skipped, so the multipart body always ends
				// with the closing delimiter.
				out.write(POST_DATA_END.getBytes());
				cLength += POST_DATA_END.getBytes().length;
			}
			content = out.toByteArray();
			contentLength = cLength;
		} catch (Exception e) {
			// No body could be built (an unsupported charset, a null name): the caller is told
			// here instead of sending an empty body later.
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Copies one byte at a time and returns how many reached out. A read error is printed, not
	 * thrown, and the stream is closed in every case.
	 */
	private long writeFileTo(File file, OutputStream out) {
		long bytes = 0;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			int i;
			while ((i = fis.read()) != -1) {
				out.write(i);
				bytes++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bytes;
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
		return contentLength;
	}

	@Override
	public byte[] getContentBytes() {
		return content;
	}

}
