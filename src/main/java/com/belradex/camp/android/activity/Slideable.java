/*
 * Lets an activity expose its sliding menu, if any.
 */
package com.belradex.camp.android.activity;

import com.belradex.camp.android.view.SlidingMenu;

public interface Slideable {
	public SlidingMenu getSlidingMenu();
}
