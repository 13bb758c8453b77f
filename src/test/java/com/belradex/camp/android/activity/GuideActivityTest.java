package com.belradex.camp.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.belradex.camp.android.R;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

	@Test
	public void swipesThroughThePagesAndEnterCloses() {
		VelocityTracker.obtain(); // empties the JVM-wide pool (2): Robolectric's clear() keeps an earlier drag's
		VelocityTracker.obtain(); // movements, which would spoil the velocity of this screen's first fling
		GuideActivity a = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewFlipper pages = (ViewFlipper) a.findViewById(R.id.viewpager);
		LinearLayout dots = (LinearLayout) a.findViewById(R.id.ll);
		assertEquals(4, pages.getChildCount());
		assertTrue(dots.getChildAt(0).isSelected());
		for (int i = 1; i < 4; i++) {
			swipe(a, 280, 40);
			assertEquals(i, pages.getDisplayedChild());
			assertTrue(dots.getChildAt(i).isSelected());
			assertFalse(dots.getChildAt(i - 1).isSelected());
		}
		swipe(a, 280, 40); // the last page stays
		assertEquals(3, pages.getDisplayedChild());
		swipe(a, 40, 280);
		assertEquals(2, pages.getDisplayedChild());
		swipe(a, 280, 40);
		a.findViewById(R.id.guide_iv_enter).performClick();
		assertTrue(a.isFinishing());
	}

	private static void swipe(GuideActivity a, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
	}
}
