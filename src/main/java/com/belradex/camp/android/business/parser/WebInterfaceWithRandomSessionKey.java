package com.belradex.camp.android.business.parser;

import com.belradex.camp.http.FileItem;

import java.net.URL;
import java.util.List;

public class WebInterfaceWithRandomSessionKey extends BasicWebInterface {

	/**
	 * This constructor adds no session key; only the two-argument one does.
	 */
	public WebInterfaceWithRandomSessionKey(URL localURL,
			List<FileItem> uploadFiles, String method) {
		super(localURL, uploadFiles, method);
	}

	public WebInterfaceWithRandomSessionKey(URL localURL, String method) {
		super(localURL, method);
		// The key is read once, at construction time.
		this.addParameter(BaseParser.getCurrentUserSessionKey());
	}

}
