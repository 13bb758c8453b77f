/*
 * Walks the friends screen for one user through its four tabs: friends, following, followers and
 * messages. Tab labels hold the name and count on two lines, and each list loads ten at a time,
 * with onLoadMore fetching the next page. Unfollowing the first friend through the row's popup
 * must lower the friend and following counts by one. The follower count must stay the same,
 * because that person still follows the user.
 */
package com.belradex.camp.android.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.belradex.camp.android.R;
import com.belradex.camp.android.StubSession;
import com.belradex.camp.android.business.beans.Message;

@RunWith(RobolectricTestRunner.class)
public class FriendsActivityTest {

	@Test
	public void tabsPageAndAnUnfollowChangesTheCounts() {
		StubSession.signIn();
		FriendsActivity a = Robolectric.buildActivity(FriendsActivity.class, new Intent().putExtra("USER-ID", 5128915L))
				.setup().get();
		StubSession.settle();
		assertEquals("好友\n11", text(a, R.id.buddy));
		assertEquals("关注\n12", text(a, R.id.attention));
		assertEquals("粉丝\n12", text(a, R.id.fans));
		ListView list = (ListView) a.findViewById(R.id.friend_listview);
		assertEquals(10, a.myFriends.size());
		// 10 of the 11 friends are shown, so the next page adds the last one.
		a.onLoadMore(); // the list's pull-up
		StubSession.settle();
		assertEquals(11, a.myFriends.size());

		a.findViewById(R.id.messagecnt).performClick();
		StubSession.settle();
		assertEquals(3, a.msgList.size()); // one row per partner, newest first, with their unread counts
		Message first = a.msgList.get(0);
		assertEquals("大卫", first.getSender().getName());
		assertEquals(1, first.getOtherUnRead());

		a.findViewById(R.id.buddy).performClick();
		StubSession.settle();
		// populateItems makes the list create its child rows, so getChildAt(0) is not null.
		shadowOf(list).populateItems();
		list.getChildAt(0).findViewById(R.id.iconPop).performClick();
		// The popup is not in the activity's view tree, so it is fetched from the application's
		// shadow.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.delOrAttlayout).performClick();
		StubSession.settle();
		assertEquals(a.getString(R.string.cancel_attention_success), ShadowToast.getTextOfLatestToast());
		assertEquals("好友\n10", text(a, R.id.buddy));
		assertEquals("粉丝\n12", text(a, R.id.fans)); // 阿明 still follows the user
		assertEquals(9, a.myFriends.size());

		a.findViewById(R.id.attention).performClick();
		StubSession.settle();
		// Following went from 12 to 11 after the unfollow, and its first page shows 10 of them.
		assertEquals("关注\n11", text(a, R.id.attention));
		assertEquals(10, a.myAttentions.size());
		a.findViewById(R.id.fans).performClick();
		StubSession.settle();
		// Followers stay at 12, and the first page shows 10 of them.
		assertEquals(10, a.myFans.size());
	}

	private static String text(FriendsActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
