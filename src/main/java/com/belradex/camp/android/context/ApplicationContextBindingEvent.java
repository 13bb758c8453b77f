/*
 * Carries the context, attribute name and value passed to each ApplicationContextAttributeListener
 * callback. The kind of change is not stored here but follows from which callback receives the
 * event.
 */
package com.belradex.camp.android.context;

public class ApplicationContextBindingEvent {
	
	/**
	 * 添加属性
	 */
	public final static int EVENT_ATTR_ADDED = 0;
	
	/**
	 * 移除属性
	 */
	public final static int EVENT_ATTR_REMOVED = 1;
	
	/**
	 * 替换属性
	 */
	public final static int EVENT_ATTR_REPLACED = 2;

	/**
	 * Set once in the constructor and never changed, because the class has no setters, so an event
	 * is read-only once fired.
	 */
	private ApplicationContext context;

	// the name of the attribute that changed
	private String name;

	// the value of the attribute that changed
	private Object value;
	
	
	/**
	 * ApplicationContextImpl passes the new value for an addition but the old value for a
	 * replacement or removal.
	 */
	public ApplicationContextBindingEvent(ApplicationContext context, String name, Object value) {
		super();
		this.context = context;
		this.name = name;
		this.value = value;
	}

	/**
	 * Returns the ApplicationContext that changed an attribute.
	 * 
	 * @return the application context.
	 */
	public ApplicationContext getApplicationContext() {
		return context;
	}

	/**
	 * Returns the name of the attribute that changed on the ApplicationContext.
	 * 
	 * @return the name of the changed attribute.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the value of the attribute that has been added, removed or
	 * replaced. If the attribute was added, this is the value of the attribute.
	 * If the attribute was removed, this is the value of the removed attribute.
	 * If the attribute was replaced, this is the old value of the attribute.
	 * 
	 * @return the value of the changed attribute.
	 */
	public Object getValue() {
		return value;
	}
}
