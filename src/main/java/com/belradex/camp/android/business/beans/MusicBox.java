/*
 * Describes a song box with its order url, name, per-song titles and singers, and packed
 * parameters parsed into a map. downUrl is fixed at construction, and params grows through
 * setParamsValuse.
 */
package com.belradex.camp.android.business.beans;

import java.util.HashMap;
import java.util.Map;

/**
 * A box of songs (彩铃盒) ordered as one, through the order interface downUrl.
 */
public class MusicBox {

	private String id;

	private String name;

	/**
	 * musicName and singerName are separate arrays, and nothing here keeps their lengths equal, so
	 * reading both at one index needs a bounds check against each.
	 */
	private String[] musicName;

	private String[] singerName;

	private String price;

	private String downUrl;

	private Map<String, String> params = new HashMap<String, String>();

	public MusicBox(String downUrl) {
		super();
		this.downUrl = downUrl;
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

	public String[] getMusicName() {
		return musicName;
	}

	public void setMusicName(String[] musicName) {
		this.musicName = musicName;
	}

	public String[] getSingerName() {
		return singerName;
	}

	public void setSingerName(String[] singerName) {
		this.singerName = singerName;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDownUrl() {
		return downUrl;
	}

	/**
	 * Adds the pairs of a "k=v;k=v" string to params, as JoyAward.setUrl does.
	 */
	public void setParamsValuse(String paramsValuse) {
		// Each call adds to the existing map instead of replacing it; a key repeated across calls
		// keeps the later value.
		Music.putParams(params, paramsValuse);
	}

	public Map<String, String> getParams() {
		return params;
	}
}
