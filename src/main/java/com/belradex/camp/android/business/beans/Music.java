/*
 * Stores one song and turns a packed "k=v;k=v" string into its params map. The static putParams
 * helper is package-private, so JoyApplication and MusicBox reuse the same parsing.
 */
package com.belradex.camp.android.business.beans;

import java.util.HashMap;
import java.util.Map;

/**
 * One song. address is the order interface for a song of a joy, and the playable URL for a ring.
 */
public class Music {

	private String id;

	private String name;

	private String author;  // 演唱者

	private String price;  // 价格(分)

	private String introduce;

	private String address;

	private Map<String, String> params = new HashMap<String, String>();

	public Music() {
		super();
	}

	/**
	 * address has no setter, so this constructor is the only way to give it a value; the
	 * no-argument constructor leaves it null.
	 */
	public Music(String address) {
		super();
		this.address = address;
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

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getAddress() {
		return address;
	}

	/**
	 * Adds the pairs of a "k=v;k=v" string to params, as JoyAward.setUrl does.
	 */
	public void setParamsValuse(String paramsValuse) {
		putParams(params, paramsValuse);
	}

	/**
	 * Puts the pairs of a "k=v;k=v" string into params; a piece that is not one k=v pair is left out.
	 */
	static void putParams(Map<String, String> params, String paramsString) {
		if (paramsString != null) {
			for (String param : paramsString.split(";")) {
				if (param.split("=").length == 2) {
					params.put(param.split("=")[0], param.split("=")[1]);
				}
			}
		}
	}

	public Map<String, String> getParams() {
		return params;
	}
}
