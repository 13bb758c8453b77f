/*
 * Pairs a numeric stage id with a display name; only the id is read back.
 */
package com.belradex.camp.android.business.beans;

public class JoyStatus {

	private long id;  // 1 未开始, 2 进行中, 其他 已结束

	private String name;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
