package com.belradex.camp.http;

import java.io.Serializable;

public class NameValuePair implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	private volatile String value;

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof NameValuePair)) {
			return false;
		}
		NameValuePair other = (NameValuePair) obj;
		return (name == null ? other.name == null : name.equals(other.name))
				&& (value == null ? other.value == null : value.equals(other.value));
	}

	@Override
	public int hashCode() {
		return (name == null ? 0 : name.hashCode()) * 31 + (value == null ? 0 : value.hashCode());
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
