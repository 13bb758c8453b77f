/*
 * Holds one entry of a downloadable application list as six independent String fields with plain
 * getters and setters. Nothing is checked or derived here, so each field stays null until its
 * setter runs, and callers must allow for a null url or imageUrl.
 */
package com.belradex.camp.android.business.beans;

/**
 * An application of the MM market list, downloaded through the interface url.
 */
public class Application {

	private String appId;

	private String appName;

	private String imageUrl;

	private String introduce;

	private String typeName;

	private String url;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
