/*
 * Checked exception for parsing failures; MessageService.sendMail also throws it on a null
 * argument.
 */
package com.belradex.camp.android.business;

public class ParseException extends Exception{

	private static final long serialVersionUID = -269108353375392595L;

	public ParseException() {
		super("Login time out");
	}
	
	public ParseException(String message) {
		super(message);
	}
}
