/*
 * A BasicWebInterface whose URL-and-method constructor also adds the current user session key as a
 * parameter. The constructor that takes upload files adds no key.
 */
package com.belradex.camp.android.business.parser;

import com.belradex.camp.http.FileItem;

import java.net.URL;
import java.util.List;

public class WebInterfaceWithRandomSessionKey extends BasicWebInterface {

	public WebInterfaceWithRandomSessionKey(URL url,
			List<FileItem> uploadFiles, String method) {
		super(url, uploadFiles, method);
	}

	public WebInterfaceWithRandomSessionKey(URL url, String method) {
		super(url, method);
		this.addParameter(BaseParser.getCurrentUserSessionKey());
	}

}
