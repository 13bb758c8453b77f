package com.belradex.camp.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.belradex.camp.android.R;
import com.belradex.camp.android.StubSession;
import com.belradex.camp.android.activity.joy.SearchJoyActivity;
import com.belradex.camp.android.context.ApplicationContext;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.stubs.TestServer;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	@Test
	public void exitFinishesEveryScreenAndEndsTheSession() {
		StubSession.signIn();
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		SearchJoyActivity search = Robolectric.buildActivity(SearchJoyActivity.class).setup().get();
		search.exit();
		assertTrue(guide.isFinishing());
		assertTrue(search.isFinishing());
		assertNull(Applications.getCurrentUser());
		assertNull(ApplicationContext.getContext().getAttribute("Buddy-Android-Client-Running"));
	}

	@Test
	public void loginTimeoutOnAWorkerEndsOnTheLoginScreen() {
		StubSession.signIn();
		TestServer.signIn(StubSession.PHONE, StubSession.PASSWORD); // signed in elsewhere: the app's session is stale
		SearchJoyActivity a = Robolectric.buildActivity(SearchJoyActivity.class, new Intent().putExtra("search", "friend"))
				.setup().get();
		((EditText) a.findViewById(R.id.sj_edit)).setText("新人");
		a.findViewById(R.id.sj_search).performClick();
		StubSession.settle();
		assertEquals(a.getString(R.string.login_timeout_prompt), ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertNull(Applications.getCurrentUser());
	}
}
