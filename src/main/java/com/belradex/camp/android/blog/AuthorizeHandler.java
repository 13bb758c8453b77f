package com.belradex.camp.android.blog;

/**
 * 授权的dispatcher
 *
 */

public interface AuthorizeHandler {
	/**
	 * 进行授权的实现类
	 * @param resultURL
	 */
	void doAuthorize(String resultURL);
}
