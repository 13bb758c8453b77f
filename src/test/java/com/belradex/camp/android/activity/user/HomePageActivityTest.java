/*
 * Tests the personal home page. It covers the timeline list with a header row and a footer that
 * loads five more entries per click, the clock label that ticks while the screen lives, and the
 * profile button. It also covers changing the background through camera and crop, and a stale
 * session while paging. Requests finish through StubSession.settle, and list changes after a
 * footer click also need the main looper advanced by 200 ms. The background test registers
 * MediaScanner as the "media" provider, then fetches the stored picture over HTTP to check its
 * size.
 */
package com.belradex.camp.android.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.belradex.camp.android.R;
import com.belradex.camp.android.StubSession;
import com.belradex.camp.android.activity.MainActivity;
import com.belradex.camp.android.business.UserService;
import com.belradex.camp.stubs.TestServer;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

	/**
	 * The user id opened as USER-ID in most tests and asked for in homePageList.
	 */
	static final long ME = 5128915L;

	@Test
	public void timelineShowsFiveAtATimeNewestFirstAndPagesAtTheFooter() {
		StubSession.signIn();
		HomePageActivity a = Robolectric.buildActivity(HomePageActivity.class, new Intent().putExtra("USER-ID", ME))
				.setup().get();
		StubSession.settle();
		ListView list = (ListView) a.findViewById(R.id.hp_list);
		assertEquals(1 + 5 + 1, list.getCount()); // header, a page, footer
		assertEquals("参加了活动 短信祝福送好礼", ((TextView) list.getChildAt(1).findViewById(R.id.hpi_dialog)).getText().toString());
		View footer = (View) a.findViewById(R.id.xlistview_footer_content).getParent();
		footer.performClick();
		StubSession.settle();
		// The request is settled first, then the main looper is advanced 200 ms so the list
		// refresh runs.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals(1 + 10 + 1, list.getCount());
		footer.performClick();
		StubSession.settle();
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals(1 + 11 + 1, list.getCount()); // the seed user's 9 entries and 2 of the people followed
		// With all 11 entries loaded, the footer switches to its no-more-data view.
		assertEquals(View.VISIBLE, a.findViewById(R.id.xlistview_footer_nomoredata).getVisibility());
		// Index 0 is the header and the last index is the footer, so the check covers the entries
		// from the second one on. Each Date must not be later than the one above it, which means
		// the list runs newest first.
		for (int i = 2; i < list.getCount() - 1; i++) {
			assertFalse(((Date) list.getAdapter().getItem(i)).after((Date) list.getAdapter().getItem(i - 1)));
		}
	}

	@Test
	public void sessionTimeoutWhileLoadingMoreEndsOnTheLoginScreen() {
		StubSession.signIn();
		HomePageActivity a = Robolectric.buildActivity(HomePageActivity.class, new Intent().putExtra("USER-ID", ME))
				.setup().get();
		StubSession.settle();
		TestServer.signIn(StubSession.PHONE, StubSession.PASSWORD); // signed in elsewhere: this session is stale
		((View) a.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
		StubSession.settle();
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals(a.getString(R.string.login_timeout_prompt), ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void theClockTickEndsWithTheScreen() {
		StubSession.signIn();
		ActivityController<HomePageActivity> c = Robolectric.buildActivity(HomePageActivity.class,
				new Intent().putExtra("USER-ID", ME)).setup();
		StubSession.settle();
		TextView time = (TextView) c.get().findViewById(R.id.hp_time);
		// The screen is destroyed before the label is blanked, and 61 seconds covers any tick of
		// up to a minute, so any later text would come from a timer that outlived the screen.
		c.pause().stop().destroy();
		time.setText("");
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		assertEquals("", time.getText().toString());
	}

	@Test
	public void profileButtonBeforeTheFirstLoadOpensThisUsersProfile() {
		StubSession.signIn();
		HomePageActivity a = Robolectric.buildActivity(HomePageActivity.class,
				new Intent().putExtra("USER-ID", 5128916L)).setup().get();
		// Clicked before any settle, so the profile button must take its target from the USER-ID
		// extra, 5128916, not from loaded data.
		a.findViewById(R.id.tb_right).performClick();
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(PersonalInfo.class.getName(), started.getComponent().getClassName());
		assertEquals(5128916L, started.getLongExtra("USER-ID", -1));
	}

	@Test
	public void newBackgroundFromTheCameraIsUploadedAndShown() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		StubSession.signIn();
		HomePageActivity a = Robolectric.buildActivity(HomePageActivity.class, new Intent().putExtra("USER-ID", ME))
				.setup().get();
		StubSession.settle();
		a.findViewById(R.id.hp_myhead_bg).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // camera
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		// The camera intent names its output file, and the test writes a 640x480 JPEG there in
		// place of a photo.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FileOutputStream out = new FileOutputStream(shot);
		Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		// After the camera result, the screen starts a crop on that same file.
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Uri.fromFile(shot), crop.getData());
		// The crop returns a 480x240 bitmap under "data". The stored and shown picture must have
		// these sizes, not the 640x480 of the shot.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(480, 240, Bitmap.Config.ARGB_8888)));
		StubSession.settle();
		assertEquals(a.getString(R.string.home_bgsuccess), ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the reload
		StubSession.settle();
		ListView list = (ListView) a.findViewById(R.id.hp_list);
		// After the reload, the newest timeline entry records the background change.
		assertEquals("更换了背景", ((TextView) list.getChildAt(1).findViewById(R.id.hpi_dialog)).getText().toString());
		// Page 1 of size 5 of the home page carries the background's address under "imgbground".
		String url = (String) new UserService().homePageList(ME, 1, 5).get("imgbground");
		Bitmap stored = BitmapFactory.decodeStream(new URL(url).openStream());
		assertEquals(480, stored.getWidth());
		assertEquals(240, stored.getHeight());
		View head = a.findViewById(R.id.hp_myhead_bg);
		// Polls up to 100 times at 50 ms until the header's background bitmap is the 480-wide
		// picture.
		for (int i = 0; i < 100 && ((BitmapDrawable) head.getBackground()).getBitmap().getWidth() != 480; i++) {
			Thread.sleep(50); // the picture loads in the background
			ShadowLooper.idleMainLooper();
		}
		assertEquals(480, ((BitmapDrawable) head.getBackground()).getBitmap().getWidth());
		assertEquals(240, ((BitmapDrawable) head.getBackground()).getBitmap().getHeight());
	}

	/** The device's media scanner, which a camera intent asks to register its output file. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		public boolean onCreate() {
			// Returning true lets the provider start; the query and change methods below do
			// nothing.
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}
