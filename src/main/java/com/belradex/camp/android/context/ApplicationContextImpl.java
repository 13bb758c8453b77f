/*
 * Keeps the one process-wide attribute map behind ApplicationContext and tells registered
 * listeners about each change. setAttribute and removeAttribute update the HashMap first, then
 * build an ApplicationContextBindingEvent. They hand it, with an event code, to
 * fireApplicationContextBindingEvent, which maps the code to a listener method name and calls that
 * method reflectively on every listener in registration order.
 */
package com.belradex.camp.android.context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 用来设置应用的一些全局信息
 */
public class ApplicationContextImpl extends ApplicationContext {

    /**
     * 单例
     */
    private final static ApplicationContext INSTANCE = new ApplicationContextImpl();

    /**
     * listeners
     **/
    private transient List<ApplicationContextAttributeListener> listeners = new ArrayList<ApplicationContextAttributeListener>();

    /**
     * 应用上下文数据
     */
    private Map<String, Object> attributes = new HashMap<String, Object>();

    /**
     * 屏蔽默认构造方法
     */
    private ApplicationContextImpl() {
    }

    /**
     * 获取ApplicationContext的唯一实例
     * @return
     */
    public static ApplicationContext getInstance() {
        return INSTANCE;
    }

    @Override
    public void setAttribute(String name, Object value) {
        // A null name is ignored: nothing is stored and no event fires.
        if (name != null) {

            int eventType = ApplicationContextBindingEvent.EVENT_ATTR_ADDED;

            ApplicationContextBindingEvent event;
            // the attribute already existed
            if (attributes.containsKey(name)) {
                // Matching either by identity or by equals means that storing an equal value,
                // including null over null, leaves the map untouched and fires nothing. For
                // example, replacing "a" with a new String "a" does nothing.
                if (attributes.get(name) == value
                        || (attributes.get(name) != null && attributes.get(name).equals(value))) {
                    // there is no change
                    return;
                }
                eventType = ApplicationContextBindingEvent.EVENT_ATTR_REPLACED;
                // A replacement event carries the previous value, read before the put below
                // overwrites it. An addition carries the new value.
                event = new ApplicationContextBindingEvent(this, name,
                        attributes.get(name));

            } else {
                event = new ApplicationContextBindingEvent(this, name, value);

            }
            // set or replace the attribute value
            attributes.put(name, value);
            // The event fires after the map is updated, so a listener calling getAttribute sees
            // the new value.
            fireApplicationContextBindingEvent(event, eventType);
        }
    }

    @Override
    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    @Override
    public boolean containsAttributeName(String name) {
        return attributes.containsKey(name);
    }

    @Override
    public boolean containsAttributeValue(Object value) {
        return attributes.containsValue(value);
    }

    /**
     * 触发ApplicationContextBindingEvent事件绑定
     * @param event
     * @param eventType
     */
    private void fireApplicationContextBindingEvent(
            ApplicationContextBindingEvent event, int eventType) {
        // An unknown code leaves methodName null, so no listener is called.
        String methodName = null;
        switch (eventType) {
            case ApplicationContextBindingEvent.EVENT_ATTR_ADDED:
                methodName = "attributeAdded";
                break;
            case ApplicationContextBindingEvent.EVENT_ATTR_REMOVED:
                methodName = "attributeRemoved";
                break;
            case ApplicationContextBindingEvent.EVENT_ATTR_REPLACED:
                methodName = "attributeReplaced";
                break;
            default:
                break;
        }

        if (methodName != null) {
            for (ApplicationContextAttributeListener l : listeners) {
                try {
                    // The method is looked up by name on the interface for each listener. An
                    // exception thrown inside a listener arrives wrapped in
                    // InvocationTargetException, is printed, and the loop goes on to the next
                    // listener.
                    Method m = ApplicationContextAttributeListener.class.getMethod(methodName,
                            new Class[]{ApplicationContextBindingEvent.class});
                    m.invoke(l, new Object[]{event});
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void addApplicationContextBindingListener(final ApplicationContextAttributeListener l) {
        // Null listeners are dropped. The same listener added twice is kept twice and notified
        // twice.
        if (l != null) {
            listeners.add(l);
        }
    }

    @Override
    public Set<String> getAttributeNames(String string) {
        return null;
    }

    @Override
    public void removeAttribute(String name) {
        if (name != null && attributes.containsKey(name)) {
            // The event is built before removal so it still holds the removed value. Names that
            // are not present produce no event.
            ApplicationContextBindingEvent event = new ApplicationContextBindingEvent(this, name, attributes.get(name));
            attributes.remove(name);
            fireApplicationContextBindingEvent(event, ApplicationContextBindingEvent.EVENT_ATTR_REMOVED);
        }
    }

    @Override
    public void removeAllAttributes() {
        // Empties the map without firing attributeRemoved for any entry, unlike removeAttribute.
        attributes.clear();
    }

}
