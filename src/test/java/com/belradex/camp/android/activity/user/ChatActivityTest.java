package com.belradex.camp.android.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.belradex.camp.android.R;
import com.belradex.camp.android.StubSession;
import com.belradex.camp.android.business.beans.Message;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	@Test
	public void olderPageThenASentMessage() throws Exception {
		StubSession.signIn();
		ChatActivity a = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("USER-ID", 5128916L))
				.setup().get();
		StubSession.settle();
		assertEquals("与阿明聊天", ((TextView) a.findViewById(R.id.friendname)).getText().toString());
		assertEquals(10, a.adapter.getCount());
		assertEquals("明天见", newest(a).getMessage());

		touch(a, MotionEvent.ACTION_DOWN, 10); // a long drag down: the list scrolls to its top, then pulls
		for (int y = 10; y <= 1500; y += 30) {
			touch(a, MotionEvent.ACTION_MOVE, y);
		}
		touch(a, MotionEvent.ACTION_UP, 1500);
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
		assertEquals(a.getString(R.string.message) + " 【15】", ((TextView) a.findViewById(R.id.msg_tatal)).getText().toString());
		assertNotNull(ChatActivity.maps.get("周日见")); // the stand-in holds it: page 1 gives its id
	}

	private static Message newest(ChatActivity a) { // the bottom row
		return (Message) a.adapter.getItem(0);
	}

	private static void touch(ChatActivity a, int action, float y) {
		long t = SystemClock.uptimeMillis();
		a.chatList.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, y, 0));
	}
}
