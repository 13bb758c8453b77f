/*
 * Checks that Applications.startActivity still starts the target screen when no account is stored
 * and the application context has been dropped.
 */
package com.belradex.camp.android.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.belradex.camp.android.activity.settings.HelpActivity;
import com.belradex.camp.android.context.ApplicationContext;
import com.belradex.camp.android.dao.AccountDAO;

@RunWith(RobolectricTestRunner.class)
public class ApplicationsTest {

	@Test
	public void startsAnActivityWithNoStoredAccount() {
		// Clears the stored current user and then the shared context, so startActivity runs with
		// neither.
		AccountDAO.clearCurrentUserState();
		ApplicationContext.destory();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Applications.startActivity(a, HelpActivity.class, false);
		// The next started intent must name HelpActivity, so the call went through.
		assertEquals(HelpActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
