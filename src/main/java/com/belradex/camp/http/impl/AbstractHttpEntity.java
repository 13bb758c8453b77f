package com.belradex.camp.http.impl;

import com.belradex.camp.http.HttpEntity;

import java.io.OutputStream;

public abstract class AbstractHttpEntity implements HttpEntity {

	public void writeTo(OutputStream out) {
		try {
			out.write(getContentBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
