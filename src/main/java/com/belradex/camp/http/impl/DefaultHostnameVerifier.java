/*
 * Checks each host name and SSL session by passing them to whichever verifier HttpsURLConnection
 * reports as its default at the time of the call.
 */
package com.belradex.camp.http.impl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Default Implementation of HostnameVerifier Interface
 * 
 */
public class DefaultHostnameVerifier implements HostnameVerifier {

	public boolean verify(String urlHostName, SSLSession session) {

		return HttpsURLConnection.getDefaultHostnameVerifier().verify(urlHostName, session);
	}
}
