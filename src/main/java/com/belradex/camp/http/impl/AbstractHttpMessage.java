/*
 * Keeps headers in a map from name to a list in the order added. That map, an entity and a status
 * line back both request and response types. The add methods append to a name's list. The set
 * methods replace only the first entry, or add one when the name has none, so entries after the
 * first stay. Names are HashMap keys, so "Content-Type" and "content-type" form separate lists.
 */
package com.belradex.camp.http.impl;

import com.belradex.camp.http.Header;
import com.belradex.camp.http.HttpEntity;
import com.belradex.camp.http.HttpMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractHttpMessage implements HttpMessage {

	final Map<String, List<Header>> headers = new HashMap<String, List<Header>>();
	
	HttpEntity entity;
	
	String statusLine;
	
	public String getStatusLine() {
		return statusLine;
	}
	
	/**
	 * Only the first call counts, and later calls are ignored; passing null leaves the field open
	 * for a later call.
	 */
	public void setStatusLine(String statusLine) {
		if (this.statusLine == null) {
			this.statusLine = statusLine;
		}
	}

	public HttpMessage addHeader(Header header) {

		if (header != null) {
			
			if (headers.containsKey(header.getName())) {
				headers.get(header.getName()).add(header);
				
			} else {
				List<Header> list = new ArrayList<Header>();
				list.add(header);
				headers.put(header.getName(), list);
			}
			
		}
		
		return this;
	}
	
	/**
	 * A null name makes BasicHeader throw; the exception is printed and no header is added.
	 */
	public HttpMessage addHeader(String name, String value) {
		
		try {
			addHeader(new BasicHeader(name, value));
		
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		return this;
	}

	/**
	 * Returns null, not an empty array, when no header was added. Lists for different names come
	 * out in HashMap order, not insertion order.
	 */
	public Header[] getAllHeaders() {
		
		Header[] ha = null;
		
		Collection<List<Header>> hs = headers.values();
		if (hs.size() > 0) {
			List<Header> hl = new ArrayList<Header>();
			for (List<Header> l : hs) {
				hl.addAll(l);
			}
			ha = new Header[hl.size()];
			ha = hl.toArray(ha);
		}
		
		return ha;
	}
	
	/**
	 * Returns null for a name that was never added.
	 */
	public Header[] getHeaders(String name) {
		
		Header[] ha = null;
		List<Header> list = headers.get(name);
		if (list != null && list.size() > 0) {
			ha = new Header[list.size()];
			ha = list.toArray(ha);
		}
		
		return ha;
	}

	/**
	 * For example, a name holding [a, b] becomes [c, b] after set(c); a new name just gets [c].
	 */
	public HttpMessage setHeader(Header header) {
		
		if (header != null) {
			List<Header> list = headers.get(header.getName());
			if (list != null && list.size() > 0) {
				list.set(0, header);
				
			} else {
				addHeader(header);
			}
		}
		
		return this;
	}
	
	public HttpMessage setHeader(String name, String value) {
		
		try {
			setHeader(new BasicHeader(name, value));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return this;
	}

	/**
	 * Each element goes through setHeader, so null entries in the array are skipped.
	 */
	public HttpMessage setHeaders(Header[] headers) {
		
		if (headers != null && headers.length > 0) {
			for (Header h : headers) {
				setHeader(h);
			}
			
		} else {
			return this;
		}
		
		return this;
	}
	
	public void setEntity(HttpEntity entity) {
		this.entity = entity;
	}

	public HttpEntity getEntity() {
		return entity;
	}
}
