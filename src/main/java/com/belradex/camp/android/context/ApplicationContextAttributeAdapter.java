/*
 * Implements every listener callback as an empty method, so a subclass overrides only the events
 * it needs.
 */
package com.belradex.camp.android.context;

public class ApplicationContextAttributeAdapter implements ApplicationContextAttributeListener {

	@Override
	public void attributeAdded(ApplicationContextBindingEvent event) {
	}

	@Override
	public void attributeRemoved(ApplicationContextBindingEvent event) {
	}

	@Override
	public void attributeReplaced(ApplicationContextBindingEvent event) {
	}

}
