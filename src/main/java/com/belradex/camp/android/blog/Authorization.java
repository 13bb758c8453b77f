/*
 * One user's authorization with a blog service provider, serializable so AuthorizeManager can
 * store it keyed by provider ID and resource owner ID.
 */
package com.belradex.camp.android.blog;

import java.io.Serializable;
import java.util.Map;

/**
 * 微博授权
 *
 */

public interface Authorization extends Serializable {
	boolean isAuthorized();
	boolean isExpired();
	String getAuthorizeServletURL();
	void setAuthorizeResult(Map<String, String> result);
	AuthorizationCertificate getAuthorizationCertificate();
	String getServiceProviderID();
	String getResourceOwnerID();
	String getApplicationKey();
	String getApplicationRegisterURL();
	void authorize(AuthorizeHandler authorizeHandler);
}
