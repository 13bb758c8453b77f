/*
 * Checked exception for an expired login; the no-argument constructor supplies a fixed default
 * message.
 */
package com.belradex.camp.android.business;

public class LoginTimeOutException extends Exception{

	private static final long serialVersionUID = -269108353375392595L;

	public LoginTimeOutException() {
		super("Login time out");
	}
	
	public LoginTimeOutException(String message) {
		super(message);
	}
}
