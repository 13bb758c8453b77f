/*
 * Holds one award's name and URL as plain strings; the no-arg constructor leaves both null.
 */
package com.belradex.camp.android.business.beans;

public class AwardBean {

	/**
	 *  非选择奖励的实体
	 */
	
	private String awardName;
	private String awardUrl;
	
	public AwardBean() {
		super();
	}
	/**
	 * Stores both values as given, with no null or format check.
	 */
	public AwardBean(String awardName, String awardUrl) {
		super();
		this.awardName = awardName;
		this.awardUrl = awardUrl;
	}
	public String getAwardUrl() {
		return awardUrl;
	}
	public void setAwardUrl(String awardUrl) {
		this.awardUrl = awardUrl;
	}
	public String getAwardName() {
		return awardName;
	}
	public void setAwardName(String awardName) {
		this.awardName = awardName;
	}
}
