/*
 * Checks that a SlidingMenu built with a share of 0.5 gives its left pane, slide_left_lay, half
 * the screen width.
 */
package com.belradex.camp.android.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.belradex.camp.android.R;

@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {

	@Test
	public void theMenuPaneTakesTheGivenShareOfTheScreen() {
		Context c = RuntimeEnvironment.getApplication();
		// The overrides give the title-bar methods empty bodies; the test looks only at the pane
		// width.
		SlidingMenu menu = new SlidingMenu(c, 0.5f) {
			public TitleBarStatus getTitleBarStatus() {
				return null;
			}

			public void setLeftTitleBarButton(TitleBarButtonAction a, TitleBarButtonHandler h, String d) {
			}

			public void setRightTitleBarButton(TitleBarButtonAction a, TitleBarButtonHandler h, String d) {
			}

			public void setTitleBarText(String str) {
			}
		};
		int screenWidth = c.getResources().getDisplayMetrics().widthPixels;
		// The cast truncates: a 320-pixel screen gives 160, and a 321-pixel one also gives 160.
		assertEquals((int) (screenWidth * 0.5f), menu.findViewById(R.id.slide_left_lay).getLayoutParams().width);
	}
}
