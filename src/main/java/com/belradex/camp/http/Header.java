/*
 * Declares a named HTTP header with its raw value and that value split into elements.
 */
package com.belradex.camp.http;

public interface Header {

	String getName();
	
	String[] getHeaderElements();
	
	String getValue();
	
}
