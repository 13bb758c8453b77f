/*
 * Executes GET and POST requests over HttpURLConnection and builds a BasicHttpResponse from each
 * reply. Both paths open a connection through HttpURLConnectionFactory and copy the code, reason
 * and header fields into the response. The body stream, or the error stream for codes of 400 and
 * above, is wrapped unread in a BasicHttpEntity for the caller to consume. Any exception during
 * the exchange is printed and yields null. The most recent connection is kept in one field used by
 * every call.
 */
package com.belradex.camp.http.impl;

import com.belradex.camp.http.Header;
import com.belradex.camp.http.HttpEntity;
import com.belradex.camp.http.HttpRequest;
import com.belradex.camp.http.HttpRequestExecutor;
import com.belradex.camp.http.HttpResponse;
import com.belradex.camp.http.NameValuePair;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DefaultHttpRequestExecutor implements HttpRequestExecutor {

	/**
	 * Overwritten by each get or post; the entity returned from that call still reads from this
	 * connection's stream.
	 */
	private HttpURLConnection conn;
	
	public DefaultHttpRequestExecutor() {

	}
	
	/**
	 * The method name is matched ignoring case; any method other than GET or POST throws
	 * UnsupportedOperationException.
	 */
	public HttpResponse execute(HttpRequest request) {
		
		HttpResponse response = null;
		
		if (request.getMethod().equalsIgnoreCase("GET")) {
			response = get(request);
			
		} else if (request.getMethod().equalsIgnoreCase("POST")) {
			response = post(request);
			
		} else {
			throw new UnsupportedOperationException(
					request.getMethod() + " request is not supported temporary");
		}
		
		return response;
	}

	private HttpResponse get(HttpRequest request) {
		
		URL url = request.getURL();
		
		HttpResponse response = null;
		
		try {
			StringBuffer sb = new StringBuffer();
			// A port of -1 means the URL named none, so no ":port" part is written.
			sb.append(url.getProtocol()).append("://")
					.append(url.getHost())
					.append(-1 == url.getPort() ? "" : ":" + url.getPort())
					.append(url.getPath() + "?");

			if (request.getEntity() != null) {
				// Bytes are turned into text with the platform default charset and placed before
				// the URL's query pairs.
				sb.append(new String(request.getEntity().getContentBytes()));
			}

			List<NameValuePair> nvps = getQueryParam(url);
			if (nvps != null && nvps.size() > 0) {
				for (NameValuePair nvp : nvps) {
					sb.append(nvp.getName() + "=" + nvp.getValue() + "&");
				}
			}
			
			conn = HttpURLConnectionFactory.createConnection(new URL(sb.toString()));
			
			conn.setRequestMethod("GET");
			conn.connect();
			
			// This is the URL scheme, for example "http", not the HTTP version.
			String protocol = conn.getURL().getProtocol();
			
			int code = conn.getResponseCode();
			
			String reason = conn.getResponseMessage();
			
			response = new BasicHttpResponse(protocol, code, reason);
			
			// Each value of a repeated header becomes its own header entry on the response.
			Iterator<Map.Entry<String, List<String>>> it = conn.getHeaderFields().entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, List<String>> entry = it.next();
				String name = entry.getKey();
				
				if (name != null) {
					for (String value : entry.getValue()) {
						response.addHeader(name, value);
					}
				} else {
					// the entry without a name holds the status line
					List<String> v = entry.getValue();
					if (v != null && v.size() > 0){
						response.setStatusLine(v.get(0));
					}
				}
			}
			
			// HttpURLConnection reports -1 when the length is unknown, and that -1 is stored as
			// is.
			long len = conn.getContentLength();
			// A missing content type becomes a header with an empty value, because BasicHeader
			// turns null into "".
			Header contentType = new BasicHeader("Content-Type", conn.getContentType());
			// getInputStream throws for error status codes; their body is on the error stream, so
			// the caller gets the response with its status and headers.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			HttpEntity entity = new BasicHttpEntity(in, contentType, len);
			response.setEntity(entity);
			
			return response;

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reached only after an exception, which has already been printed.
		return null;
	}
	
	/**
	 * Posts the entity's bytes to the URL unchanged, query included. Content-Type comes from the
	 * entity when it has one, and Content-Length from getContentLength. A request without an
	 * entity ends in an exception that is printed, and null is returned.
	 */
	private HttpResponse post(HttpRequest request) {
		
		OutputStream out = null;
		
		try {
			
			URL url = request.getURL();
			conn = HttpURLConnectionFactory.createConnection(url);
			
			conn.setRequestMethod("POST");
			// The read timeout is 10 * 60 * 1000 ms, which is 600000 ms, ten minutes.
			conn.setReadTimeout(10 * 60 * 1000);
			
			if (request.getEntity().getContentType() != null) {
				conn.setRequestProperty("Content-Type", request.getEntity().getContentType().getValue());
			}
			// This value is taken from the entity, not from the bytes written, so the two must
			// agree.
			conn.setRequestProperty("Content-Length", String.valueOf(request.getEntity().getContentLength()));
			// Must come before getOutputStream, which HttpURLConnection rejects unless output is
			// enabled.
			conn.setDoOutput(true);
			
			out = conn.getOutputStream();
			// The body is written in one call; getContentBytes may drain a stream-backed entity to
			// produce it.
			out.write(request.getEntity().getContentBytes());
			
			String protocol = conn.getURL().getProtocol();
			
			// Reading the response code completes the request and reads the reply's status.
			int code = conn.getResponseCode();
			
			String reason = conn.getResponseMessage();
			
			HttpResponse response = new BasicHttpResponse(protocol, code, reason);
			
			Iterator<Map.Entry<String, List<String>>> it = conn.getHeaderFields().entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, List<String>> entry = it.next();
				String name = entry.getKey();
				
				if (name != null) {
					for (String value : entry.getValue()) {
						response.addHeader(name, value);
					}
					
				} else {
					// the entry without a name holds the status line
					List<String> v = entry.getValue();
					if (v != null && v.size() > 0){
						response.setStatusLine(v.get(0));
					}
				}
			}
			
			long len = conn.getContentLength();
			Header contentType = new BasicHeader("Content-Type", conn.getContentType());
			// An error status keeps its response too, its body read from the error stream.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			HttpEntity entity = new BasicHttpEntity(in, contentType, len);
			response.setEntity(entity);
			
			return response;
			
		} catch (Exception e) {
			e.printStackTrace();
		
		} finally {
			
			// Runs after success and after failure, closing the request body stream once the reply
			// headers have been read.
			try {
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}

	/**
	 * Splits the query on "&" and keeps only pieces with an "=" after the first character. For
	 * example, "a=1&=2&b&c=" gives (a, 1) and (c, ""). Values are not decoded, and the result is
	 * an empty list, never null, when there is no query.
	 */
	private List<NameValuePair> getQueryParam(URL url) {

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();

		String qString = url.getQuery();
		if (qString != null && qString.trim().length() > 0) {
			String[] qs = qString.split("&");
			for (String s : qs) {
				int eIndex = s.indexOf('=');
				if (eIndex > 0) {
					String key = s.substring(0, eIndex);
					String value = "";
					// "c=" has its "=" as the last character, so its value stays the empty string.
					if (eIndex < s.length() - 1) {
						value = s.substring(eIndex + 1, s.length());
					}
					nvps.add(new NameValuePair(key, value));
				}
			}
		}

		return nvps;
	}
}
