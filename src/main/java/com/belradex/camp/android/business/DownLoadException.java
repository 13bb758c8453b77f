/*
 * Checked exception for download failures; the no-argument constructor supplies a fixed default
 * message.
 */
package com.belradex.camp.android.business;

public class DownLoadException extends Exception{

	private static final long serialVersionUID = -269108353375392595L;

	public DownLoadException() {
		super("parse exception");
	}
	
	public DownLoadException(String message) {
		super(message);
	}
}
