/*
 * Opens the comment screen for note 9005, passed as a HomePageBean under the "comment" extra, and
 * checks its title, date, list and count. Posting plain text adds a row. Pressing a row's reply
 * button fills the edit box with "@name : ", so the next post becomes that row's reply: it shows
 * in cli_reply_child and hides the row's reply button. The second test checks that pressing reply
 * on one row and then another targets the second.
 */
package com.belradex.camp.android.activity.user;

import static org.junit.Assert.assertEquals;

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
import com.belradex.camp.android.business.beans.HomePageBean;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

	/**
	 * Reads a TextView's text by id under any root, used both on the window's decor view and on
	 * single list rows.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void commentAndTheOwnersReply() {
		StubSession.signIn();
		HomePageBean entry = new HomePageBean(); // the seed user's note of 2013-03-05 with two comments
		entry.setId(9005);
		entry.setResourceId(9005);
		CommentActivity a = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("comment", entry))
				.setup().get();
		StubSession.settle();
		assertEquals("我发表了心情：今天天气真好", text(a.getWindow().getDecorView(), R.id.comm_title));
		assertEquals("03月05日", text(a.getWindow().getDecorView(), R.id.comm_time)); // an earlier month reads as a date
		ListView list = (ListView) a.findViewById(R.id.comm_list);
		assertEquals(2, list.getCount());

		EditText edit = (EditText) a.findViewById(R.id.comm_edit);
		edit.setText("我也觉得");
		a.findViewById(R.id.comm_comment).performClick();
		StubSession.settle();
		assertEquals(a.getString(R.string.comment_success), ShadowToast.getTextOfLatestToast());
		// The two seeded comments plus the new one make 3 rows, and the count label reads 3.
		assertEquals(3, list.getCount());
		assertEquals("评论数：3", text(a.getWindow().getDecorView(), R.id.comm_commentnum));

		View second = list.getChildAt(1); // 小红: 羡慕, not answered yet
		assertEquals(View.GONE, second.findViewById(R.id.cli_reply_child).getVisibility());
		second.findViewById(R.id.cli_reply).performClick();
		// The reply prefix is "@", the commenter's name, then " : ", and the user's text is
		// appended after it.
		assertEquals("@小红 : ", edit.getText().toString());
		edit.append("谢谢");
		a.findViewById(R.id.comm_comment).performClick();
		StubSession.settle();
		second = list.getChildAt(1);
		// A reply attaches to the existing row instead of adding one, so the count stays at 3.
		assertEquals(3, list.getCount());
		assertEquals(View.VISIBLE, second.findViewById(R.id.cli_reply_child).getVisibility());
		// The reply line is built from several pieces with spacing, so the text is trimmed and
		// runs of whitespace are collapsed before comparing.
		assertEquals("小营 @ 小红 : 谢谢", text(second, R.id.cli_reply_child).trim().replaceAll("\\s+", " "));
		assertEquals(View.GONE, second.findViewById(R.id.cli_reply).getVisibility());
	}

	@Test
	public void replyingToOneCommentThenAnotherRepliesToTheSecond() {
		StubSession.signIn();
		HomePageBean entry = new HomePageBean();
		entry.setId(9005);
		entry.setResourceId(9005);
		CommentActivity a = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("comment", entry))
				.setup().get();
		StubSession.settle();
		ListView list = (ListView) a.findViewById(R.id.comm_list);
		EditText edit = (EditText) a.findViewById(R.id.comm_edit);
		edit.setText("我也觉得");
		a.findViewById(R.id.comm_comment).performClick();
		StubSession.settle();
		// getView builds row 2 from the adapter, whether or not it is laid out on screen, so its
		// reply button can be clicked.
		list.getAdapter().getView(2, null, list).findViewById(R.id.cli_reply).performClick(); // the owner's own comment
		list.getChildAt(1).findViewById(R.id.cli_reply).performClick(); // then 小红's
		assertEquals("@小红 : ", edit.getText().toString());
		edit.append("谢谢");
		a.findViewById(R.id.comm_comment).performClick();
		StubSession.settle();
		assertEquals("小营 @ 小红 : 谢谢", text(list.getChildAt(1), R.id.cli_reply_child).trim().replaceAll("\\s+", " "));
	}
}
