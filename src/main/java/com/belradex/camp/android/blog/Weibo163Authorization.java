/*
 * Tracks one user's authorization with the t.163.com provider. authorize hands the handler a token
 * request URL built from the configured endpoint, application key and redirect URL.
 * setAuthorizeResult stores the returned parameters as a certificate and registers this object
 * with AuthorizeManager. Before that call, cert stays null and the object counts as unauthorized
 * and expired.
 */
package com.belradex.camp.android.blog;

import java.util.Map;

public class Weibo163Authorization implements Authorization {

	public static final String SERVICE_PROVIDER_ID = "t.163.com";

	private static final long serialVersionUID = 1L;

	private AuthorizationCertificate cert;

	private final String applicationKey = "YOUR_163_APP_KEY";

	private final String applicationRegisterURL = "http://callback.authorization.com";

	/**
	 * Endpoint taken from the "blog.163.authorize" property when the object is built.
	 */
	private final String authorizeServletURL = com.belradex.camp.android.business.parser.BaseParser.getProperty("blog.163.authorize");

	private String resourceOwnerID;

	public Weibo163Authorization(String resourceOwnerID) {
		this.resourceOwnerID = resourceOwnerID;
	}

	@Override
	public AuthorizationCertificate getAuthorizationCertificate() {
		return this.cert;
	}

	@Override
	public void authorize(AuthorizeHandler authorizeHandler) {
		String authorizeServletURL = this.getAuthorizeServletURL();
		authorizeHandler.doAuthorize(authorizeServletURL);
	}

	@Override
	public String getResourceOwnerID() {
		return this.resourceOwnerID;
	}

	@Override
	public boolean isExpired() {
		// A null certificate is reported as expired, so callers need no separate null check.
		return cert == null ? true : cert.isExpired();
	}

	@Override
	public boolean isAuthorized() {
		return cert != null;
	}

	@Override
	public String getServiceProviderID() {
		return SERVICE_PROVIDER_ID;
	}

	@Override
	public String getAuthorizeServletURL() {
		String authorizeServletURL = this.authorizeServletURL;
		// Example: endpoint E, key K and redirect R give
		// E?client_id=K&response_type=token&redirect_uri=R&display=mobile; this query has one more
		// parameter than the one Sina and Tencent build.
		authorizeServletURL += "?client_id=";
		authorizeServletURL += this.getApplicationKey();
		authorizeServletURL += "&response_type=token";
		authorizeServletURL += "&redirect_uri=";
		authorizeServletURL += this.getApplicationRegisterURL();
		authorizeServletURL += "&display=mobile"; // mobile display
		return authorizeServletURL;
	}

	@Override
	public String getApplicationKey() {
		return applicationKey;
	}

	@Override
	public String getApplicationRegisterURL() {
		return applicationRegisterURL;
	}

	@Override
	public void setAuthorizeResult(Map<String, String> parameters) {
		this.cert = new AuthorizationCertificate(parameters);
		// Runs only after the new certificate is in place.
		AuthorizeManager.registerAuthorization(this);
	}


}
