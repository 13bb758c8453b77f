/*
 * Callback that turns a raw response string into a result of type T.
 */
package com.belradex.camp.android.business.parser;

public interface WebInterfaceHandler<T> {
	public T handleResult(String result);
}
