/*
 * Builds an application entry from a download url and a packed parameter string. The string is
 * parsed once, at construction, into a map that callers read through getParams. Only the
 * descriptive fields have setters; url, type and params are fixed when the object is made.
 */
package com.belradex.camp.android.business.beans;

import java.util.HashMap;
import java.util.Map;

/**
 * An application offered by a joy, downloaded through the interface url with its params.
 */
public class JoyApplication {

	private String id;

	private String name;

	private String introduce;

	private String imageUrl;

	private String author;

	private String price;

	private String url;

	/**
	 * There is no setter, so every instance reports "1" from getType.
	 */
	private String type = "1";  // 下载来源, 发送为invite: 1 活动, 2 MM(JoyParser.mmApplicationDownLoad)

	private Map<String, String> params = new HashMap<String, String>();

	/**
	 * paramsString holds "k=v;k=v" pairs, as JoyAward.setUrl reads them.
	 */
	public JoyApplication(String paramsString, String url) {
		super();
		this.url = url;
		// Uses the same parser as Music and MusicBox: "a=1;b=2" gives a→1 and b→2, and a null
		// string leaves params empty.
		Music.putParams(params, paramsString);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getUrl() {
		return url;
	}

	public String getType() {
		return type;
	}

	public Map<String, String> getParams() {
		return params;
	}
}
