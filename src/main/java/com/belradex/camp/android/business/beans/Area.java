/*
 * Describes one region as a node in a parent chain; following getParent from any area climbs
 * toward the wider region, and the walk ends at null.
 */
package com.belradex.camp.android.business.beans;

public class Area {

	private Integer id;

	private String name;

	private Area parent;  // 省份的parent为null

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Area getParent() {
		return parent;
	}

	public void setParent(Area parent) {
		this.parent = parent;
	}
}
