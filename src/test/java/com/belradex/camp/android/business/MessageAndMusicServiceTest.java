/*
 * Calls MessageService and MusicService directly after StubSession.signIn() and checks private
 * messages, the unread count, paged chats, ring recommendation, search and ordering. Codes, counts
 * and totals come back as strings. The last test signs the same user in again through TestServer
 * and expects every call to throw LoginTimeOutException.
 */
package com.belradex.camp.android.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.belradex.camp.android.StubSession;
import com.belradex.camp.android.business.beans.Message;
import com.belradex.camp.android.business.beans.Music;
import com.belradex.camp.android.business.parser.Page;
import com.belradex.camp.stubs.TestServer;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MessageService and MusicService against the server replacement in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class MessageAndMusicServiceTest {

	private final MessageService messages = new MessageService();
	private final MusicService music = new MusicService();

	@SuppressWarnings("unchecked")
	@Test
	public void sentMessageLeadsTheListAndReadingTheChatDropsTheUnreadCount() throws Exception {
		StubSession.signIn();
		assertEquals("0", messages.sendMessage(5128916L, "好的，明天见").getCode());
		assertEquals("2", messages.sendMessage(5128927L, "你好").getCode()); // followed, not a friend
		Map<String, Object> list = messages.messageList(new Page(1, 10));
		// Five messages are unread before the chat is opened.
		assertEquals("5", list.get("unreadCount"));
		Message first = ((List<Message>) list.get("messages")).get(0);
		assertEquals("好的，明天见", first.getMessage());
		assertEquals(5128916L, first.getSender().getId());
		// The first entry is the new message, listed under 5128916, with 3 unread from that side.
		assertEquals(3, first.getOtherUnRead());
		// 15 messages with 阿明, newest first, ten a page
		Map<String, Object> chat = messages.messageForFriend(5128916L, new Page(2, 10));
		assertEquals("15", chat.get("total"));
		List<Message> older = (List<Message>) chat.get("messages");
		// Page 2 of 15 messages at ten a page holds the last 5, and its fifth item, 在吗, is the
		// oldest.
		assertEquals(5, older.size());
		assertEquals("在吗", older.get(4).getMessage());
		// Reading the chat clears those 3, so the unread count falls from 5 to 2.
		assertEquals("2", messages.messageList(new Page(1, 10)).get("unreadCount"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void ringsRecommendedSearchedWithTotalAndOrderedOnce() throws Exception {
		StubSession.signIn();
		List<Music> recommended = music.recommendMusic(new Page(1, 10));
		assertEquals(10, recommended.size());
		assertTrue(recommended.get(0).getAddress().endsWith("/ring501.mp3"));
		Map<String, Object> found = music.searchMusic(new Page(1, 10), "hello");
		assertEquals("2", found.get("total"));
		// The second search hit is ordered: "0" the first time, "2" on a repeat, and the unknown
		// id "999" gives "4".
		String id = ((List<Music>) found.get("musics")).get(1).getId();
		assertEquals("0", music.downLoadMusic(id, StubSession.PHONE, null).getCode());
		assertEquals("2", music.downLoadMusic(id, StubSession.PHONE, null).getCode());
		assertEquals("4", music.downLoadMusic("999", StubSession.PHONE, null).getCode());
	}

	@Test
	public void supersededSessionAsksForSignInAgain() {
		StubSession.signIn();
		// a new sign-in of the same user makes the app's key unknown to the server
		TestServer.signIn(StubSession.PHONE, StubSession.PASSWORD);
		// Sending, listing and searching all throw LoginTimeOutException instead of returning an
		// error code.
		assertThrows(LoginTimeOutException.class, () -> messages.sendMessage(5128916L, "在吗"));
		assertThrows(LoginTimeOutException.class, () -> messages.messageList(new Page(1, 10)));
		assertThrows(LoginTimeOutException.class, () -> music.searchMusic(new Page(1, 10), "月"));
	}
}
