/*
 * Lets a component hand out the View that holds its main content.
 */
package com.belradex.camp.android.view;

import android.view.View;

public interface ContentViewAware {
	View getContentView();
}
