/*
 * Checks the joy gallery's paging for a signed-in StubSession. Selecting the last of the loaded
 * items asks for the next page, and a tap opens JoyDetailActivity. The second test makes the
 * next-page request fail, first offline and then with the service down, and checks that a later
 * reselection still loads the page.
 */
package com.belradex.camp.android.activity.joy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belradex.camp.android.R;
import com.belradex.camp.android.StubSession;
import com.belradex.camp.android.view.JoyGalleryFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JoyActivityTest {

	@Test
	public void selectingTheLastJoyLoadsTheNextPageAndATapOpensTheDetail() {
		StubSession.signIn();
		JoyActivity a = Robolectric.buildActivity(JoyActivity.class).setup().get();
		StubSession.settle();
		JoyGalleryFlow gallery = (JoyGalleryFlow) a.findViewById(R.id.joy_gallery);
		// The first page holds five joys.
		assertEquals(5, gallery.getAdapter().getCount());

		// Selecting index 4, the last of five, loads the next page; its four joys bring the count
		// to 9.
		gallery.setSelection(4, false);
		StubSession.settle();
		assertEquals(9, gallery.getAdapter().getCount());

		// Position 6 lies in the second page, and that row opens joy 107.
		gallery.performItemClick(null, 6, 6);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(JoyDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(107L, next.getLongExtra("joyId", -1));
	}

	@Test
	public void aPageNotLoadedOfflineOrOnAFailedRequestIsLoadedNextTime() {
		StubSession.signIn();
		JoyActivity a = Robolectric.buildActivity(JoyActivity.class).setup().get();
		StubSession.settle();
		JoyGalleryFlow gallery = (JoyGalleryFlow) a.findViewById(R.id.joy_gallery);
		// A null active network makes the activity see no connection. The saved info is put back
		// before the next steps.
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		gallery.setSelection(4, false);
		StubSession.settle();
		shadowOf(cm).setActiveNetworkInfo(online);
		// This retry fails with the service down, and the one after it must still load the page,
		// giving 9.
		StubSession.withTheServiceDown(() -> reselectTheLast(gallery));
		reselectTheLast(gallery);
		assertEquals(9, gallery.getAdapter().getCount());
	}

	/**
	 * The selection moves off the last item and back, so that setting index 4 counts as a new
	 * selection; each step settles.
	 */
	private static void reselectTheLast(JoyGalleryFlow gallery) {
		gallery.setSelection(3, false);
		StubSession.settle();
		gallery.setSelection(4, false);
		StubSession.settle();
	}
}
