/*
 * Header with a required name and a value that is never null; getHeaderElements splits the value
 * on commas on its first call and caches the result.
 */
package com.belradex.camp.http.impl;

import com.belradex.camp.http.Header;

public class BasicHeader implements Header {

	private String name;
	
	private String value;
	
	private String[] elements;
	
	public BasicHeader(String name, String value) {
		if (name == null) {
			throw new NullPointerException("Header name can't be empty");
		}
		
		this.name = name;
		this.value = value;
		
		// A null value is stored as the empty string.
		if (this.value == null) {
			this.value = "";
		}
	}
	
	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Parts keep their spaces: "gzip, deflate" gives ["gzip", " deflate"]. The cached array is the
	 * same one returned on every call.
	 */
	public String[] getHeaderElements() {
		
		if (elements != null) {
			return elements;
			
		} else {
			if (value != null) {
				elements = value.split(",");
				return elements;
				
			} else {
				if (this.name == null) {
					throw new NullPointerException("Header name can't be empty");
				} 
			}
			return null;
		}
	}
}
