/*
 * Serves as the entry point for a process-wide attribute store. getContext always returns the
 * single ApplicationContextImpl instance, and destory clears that instance's attributes.
 * Implementations keep name-to-value attributes and report additions, replacements and removals to
 * listeners registered with addApplicationContextBindingListener. getBeta is a separate helper
 * that derives a display suffix from the last character of a version string.
 */
package com.belradex.camp.android.context;

import com.belradex.camp.android.util.Applications;

import java.util.Set;

/**
 * Holds application-wide attributes and notifies registered
 * <code>ApplicationContextAttributeListener</code>s of attribute changes.
 */
public abstract class ApplicationContext
{
    /**
     * 获取ApplicationContext对象
     */
    public static ApplicationContext getContext() {
        // Every call returns the same object, so attributes set by one caller are seen by all
        // others.
        return ApplicationContextImpl.getInstance();
    }

    /**
     * 销毁Context
     */
    public static void destory() {
        // In ApplicationContextImpl this clears the map without firing any attributeRemoved
        // events.
        getContext().removeAllAttributes();
    }

    /**
     * 根据版本规则获得Beta标志
     * @return
     */
    public static String getBeta(String releaseVersion) {
        // A null argument falls back to the app's version name, which must then be non-null or the
        // endsWith call below throws.
        if(releaseVersion == null) {
            releaseVersion = Applications.getVersionName();
        }
        // Only the final character counts: "2.1.3" ends in 3 and yields " Beta", while "2.1.4" or
        // "2.10" yield an empty string. The leading space lets the result be appended straight
        // after a name.
        if(releaseVersion.endsWith("1") || releaseVersion.endsWith("3") || releaseVersion.endsWith("5") || releaseVersion.endsWith("7") || releaseVersion.endsWith("9")) {
            return " Beta";
        } else {
            return "";
        }
    }

    /**
     * Assigns an attribute name in this context.
     *
     * @param name the name to assign.
     * @param value a value to assign.
     */
    public abstract void setAttribute(String name, Object value);

    /**
     * Returns the value assigned to an attribute name, or <code>null</code>
     * if no value has been assigned.
     *
     * @param name the name to look up
     * @return the object assigned to the name, or <code>null</code> if
     *         no value has been assigned to the name.
     */
    public abstract Object getAttribute(String name);

    /**
     * Returns whether an attribute name has been assigned.
     *
     * @param name the attribute name to check.
     * @return <code>true</code> if the named attribute exists; otherwise,
     *         <code>false</code>.
     */
    public abstract boolean containsAttributeName(String name);

    /**
     * Returns whether an attribute value has been assigned.
     *
     * @param value the attribute value to check.
     * @return <code>true</code> if the attribute value exists; otherwise,
     *         <code>false</code>.
     */
    public abstract boolean containsAttributeValue(Object value);

    /**
     * Adds a binding listener for all the attributes in this context.
     *
     * @param listener the listener to add.
     */
    public abstract void addApplicationContextBindingListener(ApplicationContextAttributeListener listener);

    /**
     * Gets a set containing the names of all the attributes assigned to this
     * context.
     *
     * @return a set of the names of all objects assigned to this context.
     */
    public abstract Set<String> getAttributeNames(String string);

    /**
     * Removes the attribute with the given name from the context. After
     * invoking this method, attribute no longer exists in the context.
     *
     * @param name the name to remove.
     */
    public abstract void removeAttribute(String name);

    /**
     * Removes all attribute from the context.
     */
    public abstract void removeAllAttributes();
}
