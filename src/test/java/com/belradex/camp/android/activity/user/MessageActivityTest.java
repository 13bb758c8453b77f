package com.belradex.camp.android.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.belradex.camp.android.R;
import com.belradex.camp.android.StubSession;
import com.belradex.camp.android.business.MessageService;
import com.belradex.camp.android.business.beans.Comment;
import com.belradex.camp.android.business.parser.Page;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

	@SuppressWarnings("unchecked")
	@Test
	public void showsAnUnreadCommentAndRepliesToIt() throws Exception {
		StubSession.signIn();
		MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
		StubSession.settle();
		ListView list = (ListView) a.findViewById(R.id.msg_list);
		TextView count = (TextView) a.findViewById(R.id.msg_count);
		assertEquals(a.getString(R.string.msg_total_count) + 2, count.getText().toString());
		int pos = 0;
		while (!((Comment) list.getAdapter().getItem(pos)).getCommentMessage().equals("是啊")) {
			pos++;
		}
		View row = list.getAdapter().getView(pos, null, list);
		assertEquals("阿明：是啊", ((TextView) row.findViewById(R.id.comment_user_name_and_content)).getText().toString());

		list.performItemClick(row, pos, pos);
		StubSession.settle();
		assertEquals(a.getString(R.string.msg_total_count) + 1, count.getText().toString()); // read
		Dialog reply = ShadowDialog.getLatestDialog();
		editText(reply.getWindow().getDecorView()).setText("好呀");
		reply.findViewById(R.id.ad_ok).performClick();
		StubSession.settle();
		assertEquals(a.getString(R.string.reply_success), ShadowToast.getTextOfLatestToast());

		// 阿明 finds the reply to his comment among his unread comments
		StubSession.signIn("13800000001", "123456");
		boolean found = false;
		for (Comment c : (List<Comment>) new MessageService().myUnRead("comment", new Page(1, 20)).get("comments")) {
			found |= c.getCommentMessage().equals("好呀") && c.getParent().getCommentMessage().equals("是啊");
		}
		assertTrue(found);
	}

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
