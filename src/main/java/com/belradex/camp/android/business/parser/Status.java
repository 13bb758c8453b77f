package com.belradex.camp.android.business.parser;

/**
 * The statusInfo of a reply: code ("0" success, "1" session lost) and its description.
 */
public class Status {

	public String code;

	public String description;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
