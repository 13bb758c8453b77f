/*
 * Holds the key-value fields returned by a successful authorization, such as access_token and
 * openid, with the time it was created. isExpired adds expires_in seconds to that time, and a
 * missing or non-numeric expires_in, or a null map, counts as expired.
 */
package com.belradex.camp.android.blog;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * 授权成功后，包含AccessToken,OpenID等等
 *
 */

public class AuthorizationCertificate implements Serializable {
	private static final long serialVersionUID = 1L;
	private long creationTime = 0L;
	private Map<String, String> fields;
	
	public AuthorizationCertificate(Map<String, String> fields) {
		this.creationTime = new Date().getTime();
		this.fields = fields;
	}
	
	public String getField(String fieldName) {
		return this.fields.get(fieldName);
	}
	
	
	public long getCreationTime() {
		return creationTime;
	}

	public boolean isExpired() {
		try {
			String expiresIn = getField("expires_in");
			long expires = Long.parseLong(expiresIn) * 1000;
			long expirationTime = expires + getCreationTime();
			long currentTimeMillis = new Date().getTime();
			// Example: created at 1,000,000 ms with expires_in "3600" gives 4,600,000 ms; at
			// exactly that moment the certificate still counts as valid.
			if(currentTimeMillis <= expirationTime) {
				return false;
			}
		} catch(Exception e) {}
		return true;
	}
}
