/*
 * Holds one SMS to send: the edited content, the receiving number and detail text, all plain
 * strings with no validation in the setters.
 */
package com.belradex.camp.android.business.beans;

public class SendMessage{

	private String editContents;  // 短信的内容
	
	/**
	 * Stored as given; nothing here enforces the 11-digit length.
	 */
	private String receivesNumber;     //  接受短信的11 位号码
	
	private String smsDetails;   // 短信的详细内容
	
	public String getEditContents() {
		return editContents;
	}

	public void setEditContents(String editContents) {
		this.editContents = editContents;
	}

	public String getReceivesNumber() {
		return receivesNumber;
	}

	public void setReceivesNumber(String receivesNumber) {
		this.receivesNumber = receivesNumber;
	}

	public String getSmsDetails() {
		return smsDetails;
	}

	public void setSmsDetails(String smsDetails) {
		this.smsDetails = smsDetails;
	}
}
