/*
 * Exercises the PersonalInfo profile screen for the signed-in user and for another user, opening
 * it with a "USER-ID" extra and reading fields back through text(). Each edit is checked by
 * saving, asserting the toast, and then opening a fresh PersonalInfo for the same id, so the
 * values must come back from the server and not from the first screen. A session made stale by a
 * second sign-in shows that a failed save is reported. On another user's profile, the save button
 * becomes a follow button and later a chat button.
 */
package com.belradex.camp.android.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.belradex.camp.android.R;
import com.belradex.camp.android.StubSession;
import com.belradex.camp.stubs.TestServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest {

	/**
	 * Builds and sets up the activity for the given user id, then settles so the loaded profile is
	 * on screen before the caller reads it.
	 */
	private static PersonalInfo open(long userId) {
		PersonalInfo a = Robolectric.buildActivity(PersonalInfo.class, new Intent().putExtra("USER-ID", userId))
				.setup().get();
		StubSession.settle();
		return a;
	}

	private static String text(PersonalInfo a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void ownProfileEditIsSavedAndShownAfterATooLongRealNameIsRefused() {
		StubSession.signIn();
		PersonalInfo a = open(HomePageActivityTest.ME);
		assertEquals("小营", text(a, R.id.username_et));
		assertEquals("北京 朝阳区", text(a, R.id.tv_city));

		((EditText) a.findViewById(R.id.realname_et)).setText("欧阳王小营"); // 15 bytes, more than 4 characters
		// After the refusal, the same screen takes the corrected values below; nothing is rebuilt
		// between the two saves.
		a.findViewById(R.id.save).performClick();
		StubSession.settle();
		assertEquals(a.getString(R.string.realname_in_4), ShadowToast.getTextOfLatestToast());

		((EditText) a.findViewById(R.id.realname_et)).setText("王营");
		((EditText) a.findViewById(R.id.username_et)).setText("营地小营");
		((EditText) a.findViewById(R.id.sign_et)).setText("爱唱歌");
		((Spinner) a.findViewById(R.id.sp_sex)).setSelection(1);
		((Spinner) a.findViewById(R.id.sp_province)).setSelection(1); // 广东, whose cities then load
		// Settling lets the chosen province's cities load; the city label then reads 广东 广州.
		StubSession.settle();
		assertEquals("广东 广州", text(a, R.id.tv_city));
		a.findViewById(R.id.birlayout).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog counts months from zero, so month 6 is July and the label shows
		// 1991/07/15.
		picker.updateDate(1991, 6, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the work pending from the button click run before the label
		// is read.
		ShadowLooper.idleMainLooper();
		assertEquals("1991/07/15", text(a, R.id.tv_birthday));
		a.findViewById(R.id.save).performClick();
		StubSession.settle();
		assertEquals(a.getString(R.string.submit_info_sucess), ShadowToast.getTextOfLatestToast());
		// The header name under R.id.username changes as soon as the save succeeds, without
		// reopening the screen.
		assertEquals("营地小营", text(a, R.id.username));

		PersonalInfo again = open(HomePageActivityTest.ME);
		assertEquals("营地小营", text(again, R.id.username_et));
		assertEquals("王营", text(again, R.id.realname_et));
		assertEquals("爱唱歌", text(again, R.id.sign_et));
		// Spinner position 1, chosen above, reads back as 男.
		assertEquals("男", ((Spinner) again.findViewById(R.id.sp_sex)).getSelectedItem());
		assertEquals("1991/07/15", text(again, R.id.tv_birthday));
		assertEquals("广东 广州", text(again, R.id.tv_city));
	}

	@Test
	public void aSexChangeIsSavedAfterTheOriginalBirthdayIsPickedAgain() {
		StubSession.signIn();
		PersonalInfo a = open(HomePageActivityTest.ME);
		Spinner sex = (Spinner) a.findViewById(R.id.sp_sex);
		// other holds the label the spinner will show once flipped: position 0 becomes 1 (男) and
		// position 1 becomes 0 (女).
		String other = sex.getSelectedItemPosition() == 0 ? "男" : "女";
		sex.setSelection(1 - sex.getSelectedItemPosition());
		ShadowLooper.idleMainLooper();
		// The label is year/month/day with a one-based month, so 1991/07/15 goes back into the
		// picker as 1991, 6, 15 and the date shown does not change.
		String[] birthday = text(a, R.id.tv_birthday).split("/");
		a.findViewById(R.id.birlayout).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(Integer.parseInt(birthday[0]), Integer.parseInt(birthday[1]) - 1, Integer.parseInt(birthday[2]));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		a.findViewById(R.id.save).performClick();
		StubSession.settle();
		assertEquals(a.getString(R.string.submit_info_sucess), ShadowToast.getTextOfLatestToast());
		// A fresh screen for the same user shows the flipped sex, so the save reached the server.
		assertEquals(other, ((Spinner) open(HomePageActivityTest.ME).findViewById(R.id.sp_sex)).getSelectedItem());
	}

	@Test
	public void aSaveAfterTheSessionEndedIsReportedAsFailed() {
		StubSession.signIn();
		PersonalInfo a = open(HomePageActivityTest.ME);
		((EditText) a.findViewById(R.id.sign_et)).setText("爱唱歌");
		a.findViewById(R.id.save).performClick();
		StubSession.settle();
		// This first save succeeds, which shows the session was valid before the second sign-in.
		assertEquals(a.getString(R.string.submit_info_sucess), ShadowToast.getTextOfLatestToast());
		TestServer.signIn(StubSession.PHONE, StubSession.PASSWORD); // signed in elsewhere: this session is stale
		((EditText) a.findViewById(R.id.sign_et)).setText("爱跳舞");
		a.findViewById(R.id.save).performClick();
		StubSession.settle();
		// The same edit-and-save path now ends in submit_user_info_fail instead of the success
		// toast.
		assertEquals(a.getString(R.string.submit_user_info_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void followFromAnotherUsersProfileThenChatOnceFriends() {
		StubSession.signIn();
		PersonalInfo a = open(5128928L); // 新人 follows the signed-in user, who does not follow back
		Button save = (Button) a.findViewById(R.id.save);
		// Before any follow, the button offers to follow that user.
		assertEquals(a.getString(R.string.attention_friend), save.getText().toString());
		save.performClick();
		StubSession.settle();
		assertEquals(a.getString(R.string.make_friend), ShadowToast.getTextOfLatestToast());
		assertEquals(a.getString(R.string.attentioned), save.getText().toString());
		// After following, the button reads attentioned and stops taking clicks.
		assertFalse(save.isClickable());

		PersonalInfo again = open(5128928L);
		save = (Button) again.findViewById(R.id.save);
		// Reopened, the profile shows the message button: the message string with "TA" appended.
		assertEquals(again.getString(R.string.message) + "TA", save.getText().toString());
		save.performClick();
		// That button starts ChatActivity with the other user's id under the same "USER-ID" key.
		Intent chat = shadowOf(again).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(5128928L, chat.getLongExtra("USER-ID", -1));
	}
}
