package com.belradex.camp.http;

import java.net.URL;

public interface HttpRequest extends HttpMessage {

	URL getURL();

	String getMethod();
}
