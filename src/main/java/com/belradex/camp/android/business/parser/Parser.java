package com.belradex.camp.android.business.parser;

/**
 * Sends a request described by a WebInterface and returns the reply, raw or through a handler.
 */
public interface Parser {

	public String execute(WebInterface itfc, String textEncoding);

	public <T> T execute(WebInterface itfc, String textEncoding,
			WebInterfaceHandler<T> handler);

}
