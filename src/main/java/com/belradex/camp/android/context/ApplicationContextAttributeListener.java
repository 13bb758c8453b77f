package com.belradex.camp.android.context;

import java.util.EventListener;

/**
 * 监听Context的attribute操作
 */
public interface ApplicationContextAttributeListener extends EventListener {
	
	/**
	 * attribute加入事件
	 */
	void attributeAdded(ApplicationContextBindingEvent event);
	
	/**
	 * attribute移除事件
	 */
	void attributeRemoved(ApplicationContextBindingEvent event);
	
	/**
	 * attribute替换事件
	 */
	void attributeReplaced(ApplicationContextBindingEvent event);
}
