/*
 * Checks DialogThread.showPopWindow: onRun runs on a thread other than the main looper's and
 * onFinish on the main thread. A throwing onRun instead calls onError on the main thread, shows
 * the data_load_fail toast, and calls neither onFinish nor onCancel. After each start,
 * StubSession.settle lets the background work and the main looper run before results are read. The
 * last test only creates the activity, so the result arrives before layout and must still reach
 * onFinish.
 */
package com.belradex.camp.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.belradex.camp.android.R;
import com.belradex.camp.android.StubSession;
import com.belradex.camp.android.activity.GuideActivity;

@RunWith(RobolectricTestRunner.class)
public class DialogThreadTest {

	@Test
	public void runsOffTheMainThreadAndFinishesOnIt() {
		GuideActivity a = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// One slot per callback, so the anonymous class can record into a final local array.
		final Thread[] ran = new Thread[2];
		DialogThread.showPopWindow(a, new DialogThread.AsyncRunnable() {
			public void onRun() {
				ran[0] = Thread.currentThread();
			}

			public void onFinish() {
				ran[1] = Thread.currentThread();
			}

			public void onCancel() {
			}
		});
		StubSession.settle();
		assertNotNull(ran[0]);
		// The main looper's thread must not be the one that ran onRun.
		assertNotSame(Looper.getMainLooper().getThread(), ran[0]);
		assertSame(Looper.getMainLooper().getThread(), ran[1]);
	}

	@Test
	public void aFailingRunCallsOnErrorAndToastsTheError() {
		GuideActivity a = Robolectric.buildActivity(GuideActivity.class).setup().get();
		final boolean[] called = new boolean[2];
		DialogThread.showPopWindow(a, new DialogThread.AsyncRunnableWithError() {
			public void onRun() throws Exception {
				// Any exception from onRun counts as a failed run.
				throw new Exception("no data");
			}

			public void onFinish() {
				called[0] = true;
			}

			public void onCancel() {
			}

			public void onError() {
				// Records whether onError ran on the main thread, not merely that it ran.
				called[1] = Looper.getMainLooper().getThread() == Thread.currentThread();
			}
		});
		StubSession.settle();
		// onFinish must stay uncalled after a failure.
		assertFalse(called[0]);
		assertTrue(called[1]);
		assertEquals(a.getString(R.string.data_load_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailingRunIsNotAlsoCancelled() {
		GuideActivity a = Robolectric.buildActivity(GuideActivity.class).setup().get();
		final boolean[] cancelled = new boolean[1];
		DialogThread.showPopWindow(a, new DialogThread.AsyncRunnableWithError() {
			public void onRun() throws Exception {
				throw new Exception("no data");
			}

			public void onFinish() {
			}

			public void onCancel() {
				cancelled[0] = true;
			}

			public void onError() {
			}
		});
		StubSession.settle();
		// A failed run must not also be reported as cancelled.
		assertFalse(cancelled[0]);
	}

	@Test
	public void aResultBeforeTheScreenIsLaidOutIsKept() {
		// create() without setup stops before the activity is started and resumed, so the screen
		// isn't laid out yet.
		GuideActivity a = Robolectric.buildActivity(GuideActivity.class).create().get();
		final boolean[] finished = new boolean[1];
		DialogThread.showPopWindow(a, new DialogThread.AsyncRunnable() {
			public void onRun() {
			}

			public void onFinish() {
				finished[0] = true;
			}

			public void onCancel() {
			}
		});
		StubSession.settle();
		assertTrue(finished[0]);
	}
}
