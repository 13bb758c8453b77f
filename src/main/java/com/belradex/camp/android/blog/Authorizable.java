/*
 * Implemented by activities that AuthorizeManager.auth hands an Authorization to.
 */
package com.belradex.camp.android.blog;

/**
 * 可以设置Authorization的实例
 *
 */

public interface Authorizable {
	void setAuthorization(Authorization authorization);
	void authorize(String message);
}
