/*
 * Checks MyJoysActivity's running and ended tabs for a signed-in StubSession. onLoadMore appends a
 * page to the running tab, and a row click opens JoyDetailActivity. The other tests make a load
 * fail with the service down and check that asking again still loads. rows counts only the adapter
 * wrapped inside the list's HeaderViewListAdapter.
 */
package com.belradex.camp.android.activity.joy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;

import com.belradex.camp.android.R;
import com.belradex.camp.android.StubSession;
import com.belradex.camp.android.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyJoysActivityTest {

	@Test
	public void runningJoysPageInAndEndedJoysHaveTheirOwnTab() {
		StubSession.signIn();
		MyJoysActivity a = Robolectric.buildActivity(MyJoysActivity.class).setup().get();
		StubSession.settle();
		XListView list = (XListView) a.findViewById(R.id.mj_list);
		// The running tab shows 3 joys, and one more page adds one to reach 4; the ended tab then
		// shows 2.
		assertEquals(3, rows(list));

		a.onLoadMore();
		StubSession.settle();
		assertEquals(4, rows(list));

		a.findViewById(R.id.mj_finished).performClick();
		StubSession.settle();
		assertEquals(2, rows(list));

		// Position 1 of the ended tab opens joy 109.
		list.performItemClick(null, 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(JoyDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(109L, next.getLongExtra("joyId", -1));
	}

	@Test
	public void aFailedLoadOfMoreJoysIsAskedForAgain() {
		StubSession.signIn();
		MyJoysActivity a = Robolectric.buildActivity(MyJoysActivity.class).setup().get();
		StubSession.settle();
		// A load-more that fails must not block the next one, which brings the list to 4.
		StubSession.withTheServiceDown(() -> a.onLoadMore());
		a.onLoadMore();
		StubSession.settle();
		assertEquals(4, rows((XListView) a.findViewById(R.id.mj_list)));
	}

	@Test
	public void aTabWhoseFirstLoadFailedLoadsWhenOpenedAgain() {
		StubSession.signIn();
		MyJoysActivity a = Robolectric.buildActivity(MyJoysActivity.class).setup().get();
		StubSession.settle();
		// The ended tab's first load fails. Switching to running and back must load it again,
		// showing 2.
		StubSession.withTheServiceDown(() -> a.findViewById(R.id.mj_finished).performClick());
		a.findViewById(R.id.mj_unfinished).performClick();
		StubSession.settle();
		a.findViewById(R.id.mj_finished).performClick();
		StubSession.settle();
		assertEquals(2, rows((XListView) a.findViewById(R.id.mj_list)));
	}

	private static int rows(XListView list) {
		// Unwrapping the adapter leaves the list's header and footer rows out of the count.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}
}
