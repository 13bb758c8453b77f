/*
 * Checks that ToastUtil, after showing two text messages on its shared toast, shows a message
 * given by resource id with that resource's text in the totast_content view.
 */
package com.belradex.camp.android.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.belradex.camp.android.R;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilTest {

	/** Later tests start with no shared toast, as the app does. */
	@After
	public void dropTheSharedToast() {
		// ToastUtil keeps one static toast; clearing it stops one test's toast leaking into the
		// next.
		ToastUtil.toast = null;
	}

	@Test
	public void aResourceMessageAfterTextMessagesShowsItsText() throws InterruptedException {
		Context c = RuntimeEnvironment.getApplication();
		ToastUtil.showMessage(c, "one");
		ToastUtil.showMessage(c, "two");
		// Runs queued main-looper work so both text toasts are shown before the resource message.
		shadowOf(Looper.getMainLooper()).idle();
		ToastUtil.showMessage(c, R.string.prompt);
		// Polls up to 500 times at 10 ms, about five seconds, idling the main looper each time,
		// because the third toast may be shown after showMessage returns.
		for (int i = 0; i < 500 && ShadowToast.shownToastCount() < 3; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(3, ShadowToast.shownToastCount());
		TextView text = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.totast_content);
		assertEquals(c.getString(R.string.prompt), text.getText().toString());
	}
}
