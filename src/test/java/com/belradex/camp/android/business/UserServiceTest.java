/*
 * Drives follows, the timeline, profile edits, comments and uploads through UserService,
 * UserLogService and CommentService, each test starting from a fresh sign-in and reading back what
 * the previous call changed. Uploaded images are checked byte for byte by fetching the URL the
 * server returns. The last test signs the same phone in again directly at TestServer, so the app
 * is left holding an older session key.
 */
package com.belradex.camp.android.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.belradex.camp.android.StubSession;
import com.belradex.camp.android.business.beans.Comment;
import com.belradex.camp.android.business.beans.HomePageBean;
import com.belradex.camp.android.business.beans.User;
import com.belradex.camp.android.business.parser.Status;
import com.belradex.camp.stubs.TestServer;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** UserService, UserLogService and CommentService against the server replacement in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class UserServiceTest {

	/**
	 * The signed-in user's id, passed as the owner to the friends list and comment calls.
	 */
	private static final long ME = 5128915L;
	/**
	 * A short fixed byte array; every upload of it must come back unchanged from the URL the
	 * server reports.
	 */
	private static final byte[] PHOTO = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 7, 0, 42, (byte) 0xff};

	private final UserService users = new UserService();

	@Test
	public void followTwiceAnswers2AndAFollowerBecomesAFriend() throws Exception {
		StubSession.signIn();
		// 新人 (5128928) already follows the seed user
		assertEquals("0", ((Status) users.addAttention(5128928L).get("status")).getCode());
		assertEquals("2", ((Status) users.addAttention(5128928L).get("status")).getCode());
		assertEquals(Integer.valueOf(2), users.userInfo(5128928L).getFriendType());
		User me = new User();
		// With 12 friends at 10 a page, page 2 holds the last 2, and the newly mutual friend comes
		// last. The User passed in is filled with friendsCount as a side effect.
		List<User> friends = users.userRelationShipList(2, 10, "myFriends", ME, me);
		assertEquals(12, me.getFriendsCount());
		assertEquals("新人", friends.get(friends.size() - 1).getName());
	}

	@Test
	public void timelineIsNewestFirstFiveAPageAndEmptyPastTheEnd() throws Exception {
		StubSession.signIn();
		// the seed user's 9 entries and one each of two people followed
		List<HomePageBean> first = timeline(null, 1);
		assertEquals(5, first.size());
		// 9011 must come first, since the list is newest first.
		assertEquals(9011L, first.get(0).getId());
		assertEquals(1, timeline(null, 3).size());
		assertTrue(timeline(null, 4).isEmpty());
		// Another user's id gives that user's name and only their single entry, not the signed-in
		// user's timeline.
		Map<String, Object> other = users.homePageList(5128916L, 1, 5);
		assertEquals("阿明", other.get("userName"));
		assertEquals(1, ((List<?>) other.get("homePageBeans")).size());
	}

	@Test
	public void statusWithAPhotoLeadsTheTimeline() throws Exception {
		StubSession.signIn();
		// The text mixes an ampersand, a percent sign and non-ASCII letters, so any slip in form
		// encoding would change what the timeline shows below.
		assertEquals("0", new UserLogService().saveUserLog(PHOTO, "山顶 & 日出 100%").getCode());
		HomePageBean entry = timeline(null, 1).get(0);
		// The new status now leads the timeline, ahead of all seeded entries, marked with
		// operation ot_fabiao.
		assertEquals("ot_fabiao", entry.getUserOperation());
		assertEquals("山顶 & 日出 100%", entry.getOperationMsg());
		assertArrayEquals(PHOTO, fetch(entry.getImgURL()));
	}

	@Test
	public void profileEditAndNewPhotoShowInTheUserInfo() throws Exception {
		StubSession.signIn();
		Date birthday = new SimpleDateFormat("yyyy-MM-dd").parse("1991-02-03");
		// The second area under parent 2 has id 202; it goes into updateUserInfo below, and
		// userInfo then reports that area's parent name.
		assertEquals(Integer.valueOf(202), users.areasOfPersonId(2).get(1).getId());
		// The fifth argument becomes the user name and the first the real name, as the joined
		// string checked below shows.
		assertEquals("0", users.updateUserInfo("王营", "男", birthday, "新签名", "营营", 202).getCode());
		assertEquals("0", users.uploadUserPhoto(PHOTO).getCode());
		// A null id reads the signed-in user.
		User me = users.userInfo(null);
		assertEquals("营营 王营 男 新签名", me.getName() + " " + me.getRealName() + " " + me.getSex() + " " + me.getDescription());
		assertEquals(birthday, me.getBirthday());
		assertEquals("广东", me.getArea().getParent().getName());
		assertArrayEquals(PHOTO, fetch(me.getPhoto()));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void commentAndItsReplyShowUnderTheEntry() throws Exception {
		StubSession.signIn();
		CommentService comments = new CommentService();
		// Parent id 0 makes a top-level comment on resource 9006; the reply below passes that
		// comment's id as parent and so shows up among its children.
		assertEquals("0", comments.saveComment(9006, ME, 9006, "好看", 0).getCode());
		Comment c = ((List<Comment>) users.commentsByResourceId(9006, 9006).get("comments")).get(0);
		assertEquals("好看", c.getCommentMessage());
		assertEquals("0", comments.saveComment(9006, ME, 9006, "谢谢", c.getCommentId()).getCode());
		c = ((List<Comment>) users.commentsByResourceId(9006, 9006).get("comments")).get(0);
		assertEquals("谢谢", c.getChildren().get(0).getCommentMessage());
	}

	@Test
	public void uploadsWithASupersededSessionAskForSignInAgain() {
		StubSession.signIn();
		// a new sign-in of the same user makes the app's key unknown to the server
		TestServer.signIn(StubSession.PHONE, StubSession.PASSWORD);
		// Each of the three uploads must raise LoginTimeOutException instead of returning a
		// status.
		assertThrows(LoginTimeOutException.class, () -> new UserLogService().saveUserLog(PHOTO, "山顶"));
		assertThrows(LoginTimeOutException.class, () -> users.uploadUserPhoto(PHOTO));
		assertThrows(LoginTimeOutException.class, () -> users.uploadBgImage(PHOTO));
	}

	@SuppressWarnings("unchecked")
	private List<HomePageBean> timeline(Long userId, int page) throws Exception {
		return (List<HomePageBean>) users.homePageList(userId, page, 5).get("homePageBeans");
	}

	private static byte[] fetch(String url) throws Exception {
		// try-with-resources closes the stream even when the read fails.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
