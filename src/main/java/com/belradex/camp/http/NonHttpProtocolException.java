/*
 * Checked exception taking no arguments, whose fixed message says only HTTP is allowed.
 */
package com.belradex.camp.http;

public class NonHttpProtocolException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public NonHttpProtocolException() {
		super("Only the HTTP procotol is allowed");
	}
}
