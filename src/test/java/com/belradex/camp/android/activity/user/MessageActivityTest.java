/*
 * Drives MessageActivity under Robolectric after a sign-in and checks what its unread-comment list
 * does when a row is tapped, and where its tab bar is laid out. open() signs in, builds the
 * activity and asserts an unread count of 2, so every test starts from the same two unread
 * comments. Each step that goes to the server is followed by StubSession.settle() before the
 * screen is read. position() finds a list row by its message text, and editText() finds the first
 * text field inside a dialog.
 */
package com.belradex.camp.android.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.belradex.camp.android.R;
import com.belradex.camp.android.StubSession;
import com.belradex.camp.android.business.MessageService;
import com.belradex.camp.android.business.beans.Comment;
import com.belradex.camp.android.business.beans.HomePageBean;
import com.belradex.camp.android.business.parser.Page;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

	@SuppressWarnings("unchecked")
	@Test
	public void readingOneCommentTakesThePostsOthersOffTheListAndRepliesToIt() throws Exception {
		MessageActivity a = open();
		ListView list = (ListView) a.findViewById(R.id.msg_list);
		TextView count = (TextView) a.findViewById(R.id.msg_count);
		int pos = position(list, "羡慕");
		View row = list.getAdapter().getView(pos, null, list);
		assertEquals("小红：羡慕", ((TextView) row.findViewById(R.id.comment_user_name_and_content)).getText().toString());

		// One click both marks the post's comments read and opens the reply dialog that is used
		// below.
		list.performItemClick(row, pos, pos);
		StubSession.settle();
		// the server marks both unread comments on that post read
		assertEquals(a.getString(R.string.msg_total_count) + 0, count.getText().toString());
		// Both unread comments were on the tapped post, so the list that held them is now empty.
		assertEquals(0, list.getAdapter().getCount());
		Dialog reply = ShadowDialog.getLatestDialog();
		// The dialog's text field is not looked up by id; it is found by walking the dialog's view
		// tree.
		editText(reply.getWindow().getDecorView()).setText("好呀");
		reply.findViewById(R.id.ad_ok).performClick();
		StubSession.settle();
		assertEquals(a.getString(R.string.reply_success), ShadowToast.getTextOfLatestToast());

		// 小红 finds the reply to her comment among her unread comments
		StubSession.signIn("13800000002", "123456");
		boolean found = false;
		// The reply counts only if it carries the typed text and its parent is the tapped comment;
		// |= keeps a match once one is found.
		for (Comment c : (List<Comment>) new MessageService().myUnRead("comment", new Page(1, 20)).get("comments")) {
			found |= c.getCommentMessage().equals("好呀") && c.getParent().getCommentMessage().equals("羡慕");
		}
		assertTrue(found);
	}

	@Test
	public void commentTheOwnerRepliedToOpensTheCommentScreenWithNoReplyDialog() {
		MessageActivity a = open();
		ListView list = (ListView) a.findViewById(R.id.msg_list);
		int pos = position(list, "是啊");
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		StubSession.settle();
		// For a comment the owner already answered, no reply dialog may appear; the click must
		// start CommentActivity instead.
		assertNull(ShadowDialog.getLatestDialog());
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), started.getComponent().getClassName());
		// The post travels as a HomePageBean in the "comment" extra, and 9005 is the resource id
		// it must carry.
		assertEquals(9005L, ((HomePageBean) started.getSerializableExtra("comment")).getResourceId());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-hdpi") // a window taller than the sliding menu's own list
	public void tabBarSitsAtTheBottomOfTheWindow() {
		MessageActivity a = open();
		View tabs = a.findViewById(R.id.msg_rg);
		int[] at = new int[2];
		tabs.getLocationInWindow(at);
		// The bar's top in window coordinates plus its height must equal the decor view's height,
		// so nothing sits below the bar.
		assertEquals(a.getWindow().getDecorView().getHeight(), at[1] + tabs.getHeight());
	}

	private static MessageActivity open() {
		StubSession.signIn();
		MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
		StubSession.settle();
		assertEquals(a.getString(R.string.msg_total_count) + 2, ((TextView) a.findViewById(R.id.msg_count)).getText().toString());
		return a;
	}

	/**
	 * Returns the index of the first adapter item whose message equals the given text; the loop
	 * has no upper bound, so the message must be in the list.
	 */
	private static int position(ListView list, String message) {
		int pos = 0;
		while (!((Comment) list.getAdapter().getItem(pos)).getCommentMessage().equals(message)) {
			pos++;
		}
		return pos;
	}

	/**
	 * Depth-first search: it returns the view itself if it is an EditText, otherwise the first
	 * EditText found among its children in order, or null when there is none; the instanceof check
	 * in the loop condition stops the search at leaf views.
	 */
	private static EditText editText(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = editText(((ViewGroup) v).getChildAt(i));
			if (e != null) {
				return e;
			}
		}
		return null;
	}
}
