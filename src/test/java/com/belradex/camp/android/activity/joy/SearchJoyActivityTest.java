/*
 * Runs SearchJoyActivity's two searches for a signed-in StubSession. With "search" set to
 * "friend", the people search lets the user follow a found user. Without the extra, the joy search
 * refuses a blank keyword, reports no results and opens a found joy. search types the keyword,
 * taps sj_search, settles and returns su_list.
 */
package com.belradex.camp.android.activity.joy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.belradex.camp.android.R;
import com.belradex.camp.android.StubSession;

@RunWith(RobolectricTestRunner.class)
public class SearchJoyActivityTest {

	@Test
	public void peopleSearchFollowsSomeone() {
		StubSession.signIn();
		// The "search" extra set to "friend" picks the people search; the joy test below builds
		// the activity with no extra.
		SearchJoyActivity a = Robolectric.buildActivity(SearchJoyActivity.class, new Intent().putExtra("search", "friend"))
				.setup().get();
		ListView list = search(a, "新人");
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("新人", ((TextView) row.findViewById(R.id.si_username)).getText().toString());
		// si_add follows the found user and shows the success toast.
		row.findViewById(R.id.si_add).performClick();
		StubSession.settle();
		assertEquals(a.getString(R.string.attention_success), ShadowToast.getTextOfLatestToast());
		// the server keeps the follow: searching again shows it done
		list = search(a, "新人");
		// After a second search, the follow button is disabled, because the result now reports the
		// follow as done.
		assertFalse(list.getAdapter().getView(0, null, list).findViewById(R.id.si_add).isEnabled());
	}

	@Test
	public void joySearchOpensAJoy() {
		StubSession.signIn();
		SearchJoyActivity a = Robolectric.buildActivity(SearchJoyActivity.class).setup().get();
		// A keyword of spaces only is refused with a toast.
		search(a, "  ");
		assertEquals(a.getString(R.string.input_search_keyword), ShadowToast.getTextOfLatestToast());
		search(a, "没有这个活动");
		// A keyword with no matches sets sj_resultnum to the no-result text.
		assertEquals(a.getString(R.string.no_search_result), ((TextView) a.findViewById(R.id.sj_resultnum)).getText().toString());
		ListView list = search(a, "音乐节");
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("春季音乐节", ((TextView) row.findViewById(R.id.sui_title)).getText().toString());
		// The first result opens joy 101.
		list.performItemClick(row, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(JoyDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(101L, next.getLongExtra("joyId", -1));
	}

	private static ListView search(SearchJoyActivity a, String keyword) {
		((EditText) a.findViewById(R.id.sj_edit)).setText(keyword);
		a.findViewById(R.id.sj_search).performClick();
		StubSession.settle();
		return (ListView) a.findViewById(R.id.su_list);
	}
}
