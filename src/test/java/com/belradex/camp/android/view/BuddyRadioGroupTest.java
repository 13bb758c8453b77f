/*
 * Checks that clicking a child button of BuddyRadioGroup reports that child's index to its
 * OnCheckListener.
 */
package com.belradex.camp.android.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View.MeasureSpec;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuddyRadioGroupTest {

	@Test
	public void aTapOnAChildChecksIt() {
		Context c = RuntimeEnvironment.getApplication();
		BuddyRadioGroup group = new BuddyRadioGroup(c, null);
		Button first = new Button(c);
		group.addView(first);
		group.addView(new Button(c));
		// Starts at -1, so a listener that never fires can't pass as index 0.
		final int[] checked = { -1 };
		group.setOnCheckListener(new BuddyRadioGroup.OnCheckListener() {
			public void onCheck(int id) {
				checked[0] = id;
			}
		});
		// Gives the group an exact 480 by 80 measure pass before the click, as it would get on
		// screen.
		group.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(80, MeasureSpec.EXACTLY));
		first.performClick();
		// The first child added reports index 0.
		assertEquals(0, checked[0]);
	}
}
