/*
 * Empty base class that each business service in this package extends.
 */
package com.belradex.camp.android.business;

public class Service {
}
