/*
 * Exercises the one-to-one chat screen, opened with a USER-ID extra, against the test server. The
 * tests cover the first page, pulling for older messages, sending, deleting by long press, the
 * 140-character limit, and refusals when there is no friend or the session is stale. Requests are
 * completed by StubSession.settle, but the older-page load runs in an AsyncTask, so those tests
 * poll the main looper with short sleeps. The adapter holds the newest message at index 0, which
 * newest() relies on. sentMessageIds is a static map from sent text to message id, and the delete
 * test edits it directly.
 */
package com.belradex.camp.android.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.belradex.camp.android.R;
import com.belradex.camp.android.StubSession;
import com.belradex.camp.android.business.beans.Message;
import com.belradex.camp.stubs.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	@Test
	public void olderPageThenASentMessage() throws Exception {
		StubSession.signIn();
		ChatActivity a = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("USER-ID", 5128916L))
				.setup().get();
		StubSession.settle();
		assertEquals("与阿明聊天", ((TextView) a.findViewById(R.id.friendname)).getText().toString());
		// The first page shows 10 messages, and the thread holds 14, so the pull below should add
		// the remaining 4.
		assertEquals(10, a.adapter.getCount());
		assertEquals("明天见", newest(a).getMessage());

		pull(a);
		// At most 100 rounds of 50 ms, about five seconds, stopping as soon as the count leaves
		// 10.
		for (int i = 0; i < 100 && a.adapter.getCount() == 10; i++) { // the page comes through an AsyncTask
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(14, a.adapter.getCount());
		assertEquals("在吗", ((Message) a.adapter.getItem(a.adapter.getCount() - 1)).getMessage()); // the oldest on top

		((EditText) a.findViewById(R.id.msg_et)).setText("周日见");
		a.findViewById(R.id.send).performClick();
		StubSession.settle();
		assertEquals(a.getString(R.string.sendmsg_success), ShadowToast.getTextOfLatestToast());
		assertEquals("周日见", newest(a).getMessage());
		// The 14 loaded messages plus the one just sent give the total of 15 in the header.
		assertEquals(a.getString(R.string.message) + " 【15】", ((TextView) a.findViewById(R.id.msg_tatal)).getText().toString());
		assertNotNull(ChatActivity.sentMessageIds.get("周日见")); // the stand-in holds it: page 1 gives its id
	}

	@Test
	public void longPressDeletesAMessageButNotOneWhoseIdIsUnknown() {
		StubSession.signIn();
		ChatActivity a = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("USER-ID", 5128916L))
				.setup().get();
		StubSession.settle();
		a.adapter.getView(9, null, a.chatList).findViewById(R.id.chatMsg).performLongClick(); // the bottom row
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // delete
		StubSession.settle();
		assertEquals("消息已删除", ShadowToast.getTextOfLatestToast());
		// One deletion drops the rows from 10 to 9 and the header total from 14 to 13.
		assertEquals(9, a.adapter.getCount());
		assertEquals(a.getString(R.string.message) + " 【13】", ((TextView) a.findViewById(R.id.msg_tatal)).getText().toString());

		((EditText) a.findViewById(R.id.msg_et)).setText("周日见");
		a.findViewById(R.id.send).performClick();
		StubSession.settle();
		ChatActivity.sentMessageIds.remove("周日见"); // as when the page fetched after sending came back without it
		// An unrelated entry keeps the map non-empty, so the refusal below depends on the missing
		// key for the text just sent.
		ChatActivity.sentMessageIds.put("别的", 1L);
		a.adapter.getView(9, null, a.chatList).findViewById(R.id.chatMsg).performLongClick();
		assertEquals("该消息暂时不能删除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aMessageToSomeoneNotAFriendIsRefused() {
		StubSession.signIn();
		ChatActivity a = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("USER-ID", 5128928L))
				.setup().get(); // 新人 follows the user, who does not follow back
		StubSession.settle();
		((EditText) a.findViewById(R.id.msg_et)).setText("你好");
		a.findViewById(R.id.send).performClick();
		StubSession.settle();
		// The server refuses this send, and the typed text stays in the box for another try.
		assertEquals("您与对方还不是好友！", ShadowToast.getTextOfLatestToast());
		assertEquals("你好", ((EditText) a.findViewById(R.id.msg_et)).getText().toString());
	}

	@Test
	public void typingPastTheLimitDropsTheCharacterJustTyped() {
		StubSession.signIn();
		ChatActivity a = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("USER-ID", 5128916L))
				.setup().get();
		StubSession.settle();
		EditText et = (EditText) a.findViewById(R.id.msg_et);
		// A new char[140] is all '\0', which replace turns into 140 copies of one character,
		// filling the box to its limit.
		et.setText(new String(new char[140]).replace('\0', '好'));
		et.setSelection(70);
		// Inserting at the cursor makes 141 characters. The screen must remove exactly the
		// inserted one, keep the length at 140, leave the cursor at 70 and toast the limit
		// message.
		et.getText().insert(70, "X");
		assertEquals(140, et.length());
		assertEquals(-1, et.getText().toString().indexOf('X'));
		assertEquals(70, et.getSelectionStart());
		assertEquals(a.getString(R.string.sendmsg_limit), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutAFriendSendIsRefused() {
		StubSession.signIn();
		ChatActivity a = Robolectric.buildActivity(ChatActivity.class).setup().get(); // no USER-ID
		((EditText) a.findViewById(R.id.msg_et)).setText("你好");
		a.findViewById(R.id.send).performClick();
		// Without a partner the send is refused with no settle, using the same toast as the
		// server's refusal.
		assertEquals("您与对方还不是好友！", ShadowToast.getTextOfLatestToast());
		assertEquals("你好", ((EditText) a.findViewById(R.id.msg_et)).getText().toString());
	}

	@Test
	public void withoutAFriendPullingReportsTheRequestFailed() throws Exception {
		StubSession.signIn();
		ChatActivity a = Robolectric.buildActivity(ChatActivity.class).setup().get(); // no USER-ID
		pull(a);
		// Waits for any toast, because the failed page request reports through the AsyncTask's
		// result on the main thread.
		for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) { // the AsyncTask
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(a.getString(R.string.request_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSendAfterTheSessionEndedIsNotShownAsSent() {
		StubSession.signIn();
		ChatActivity a = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("USER-ID", 5128916L))
				.setup().get();
		StubSession.settle();
		EditText et = (EditText) a.findViewById(R.id.msg_et);
		et.setText("周日见");
		a.findViewById(R.id.send).performClick();
		StubSession.settle();
		TestServer.signIn(StubSession.PHONE, StubSession.PASSWORD); // signed in elsewhere: this session is stale
		et.setText("周一见");
		a.findViewById(R.id.send).performClick();
		StubSession.settle();
		// The stale session keeps the second text in the box, and the newest row and the total of
		// 15 still reflect only the first send.
		assertEquals("周一见", et.getText().toString());
		assertEquals("周日见", newest(a).getMessage());
		assertEquals(a.getString(R.string.message) + " 【15】", ((TextView) a.findViewById(R.id.msg_tatal)).getText().toString());
	}

	private static Message newest(ChatActivity a) { // the bottom row
		return (Message) a.adapter.getItem(0);
	}

	/**
	 * From y 10 the moves go up to 1480 in steps of 30, which is 50 moves at x 100, before the
	 * final up at 1500.
	 */
	private static void pull(ChatActivity a) { // a long drag down: the list scrolls to its top, then pulls
		touch(a, MotionEvent.ACTION_DOWN, 10);
		for (int y = 10; y <= 1500; y += 30) {
			touch(a, MotionEvent.ACTION_MOVE, y);
		}
		touch(a, MotionEvent.ACTION_UP, 1500);
	}

	private static void touch(ChatActivity a, int action, float y) {
		// The down time and event time are the same current uptime, and meta state 0 means no
		// modifier keys.
		long t = SystemClock.uptimeMillis();
		a.chatList.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
	}
}
