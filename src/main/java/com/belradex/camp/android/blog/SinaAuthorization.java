/*
 * Holds one user's authorization with the t.sina.com provider. authorize builds a token request
 * URL from the configured endpoint, the application key and the redirect URL, then passes it to
 * the handler. setAuthorizeResult later turns the returned parameters into a certificate and
 * registers this object with AuthorizeManager. Until then the certificate is null, so isAuthorized
 * is false and isExpired is true.
 */
package com.belradex.camp.android.blog;

import java.util.Map;

public class SinaAuthorization implements Authorization {

	public static final String SERVICE_PROVIDER_ID = "t.sina.com";

	private static final long serialVersionUID = 1L;

	private AuthorizationCertificate cert;

	private final String applicationKey = "YOUR_SINA_APP_KEY";

	private final String applicationRegisterURL = "http://callback.authorization.com";

	/**
	 * Looked up from BaseParser's properties each time an instance is constructed.
	 */
	private final String authorizeServletURL = com.belradex.camp.android.business.parser.BaseParser.getProperty("blog.sina.authorize");

	private String resourceOwnerID;

	public SinaAuthorization(String resourceOwnerID) {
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
		// A missing certificate counts as expired, so an object that was never authorized reports
		// expired instead of failing.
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
		// '?' is appended directly, so the configured endpoint must carry no query of its own.
		// Example: endpoint E, key K and redirect R give
		// E?client_id=K&response_type=token&redirect_uri=R.
		authorizeServletURL += "?client_id=";
		authorizeServletURL += this.getApplicationKey();
		authorizeServletURL += "&response_type=token";
		authorizeServletURL += "&redirect_uri=";
		authorizeServletURL += this.getApplicationRegisterURL();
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
		// The certificate is set before registering, so the manager always receives an authorized
		// object.
		AuthorizeManager.registerAuthorization(this);
	}
}
