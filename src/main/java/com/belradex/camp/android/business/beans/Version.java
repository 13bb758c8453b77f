/*
 * Holds one release record: names, a versionCode, a download url, package and app names, and a
 * publish date. versionCode is a String, so any numeric comparison has to parse it first, and a
 * non-numeric code would make that parse fail.
 */
package com.belradex.camp.android.business.beans;

import java.util.Date;

public class Version {

	private long id;

	private String versionName;

	private String description;

	private String versionCode;

	private String downLoadUrl;

	private String packageName;

	private String appName;

	private Date pubDate;

	public void setId(long id) {
		this.id = id;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getDownLoadUrl() {
		return downLoadUrl;
	}

	public void setDownLoadUrl(String downLoadUrl) {
		this.downLoadUrl = downLoadUrl;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}
}
