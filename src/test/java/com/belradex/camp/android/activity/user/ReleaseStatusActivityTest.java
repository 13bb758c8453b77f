/*
 * Checks ReleaseStatusActivity, which posts a text status with an optional photo, by reading the
 * result back through HomePageActivity or UserService.homePageList. pickPhoto() walks the photo
 * flow: the add button, the first item of the choice dialog, the ACTION_GET_CONTENT request, and a
 * 240 by 400 bitmap returned in the "data" extra. The other tests cover when a post is refused
 * (blank text, a second post within a minute, no active network) and check that the picked photo
 * is kept for the next tap. newestPost() returns the first entry of the signed-in user's first
 * home-page page of five.
 */
package com.belradex.camp.android.activity.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.belradex.camp.android.R;
import com.belradex.camp.android.StubSession;
import com.belradex.camp.android.business.UserService;
import com.belradex.camp.android.business.beans.HomePageBean;
import com.belradex.camp.stubs.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ReleaseStatusActivityTest {

	@Test
	public void statusWithAPhotoShowsOnTheTimeline() throws Exception {
		StubSession.signIn();
		ReleaseStatusActivity a = Robolectric.buildActivity(ReleaseStatusActivity.class).setup().get();
		((EditText) a.findViewById(R.id.rs_msg)).setText("春天来了");
		pickPhoto(a);
		a.findViewById(R.id.rs_submitbtn).performClick();
		// The release_msg toast appears at the tap itself, before the request settles.
		assertEquals(a.getString(R.string.release_msg), ShadowToast.getTextOfLatestToast());
		StubSession.settle();

		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
				new Intent().putExtra("USER-ID", HomePageActivityTest.ME)).setup().get();
		StubSession.settle();
		// The home list's second child must be the new post, its text prefixed by 我发表了心情：.
		View row = ((ListView) home.findViewById(R.id.hp_list)).getChildAt(1);
		assertEquals("我发表了心情：春天来了", ((TextView) row.findViewById(R.id.hpi_dialog)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.hpi_img).getVisibility());
		row.findViewById(R.id.hpi_dialog_indicator_bg).performClick();
		// Tapping the dialog indicator starts an activity whose "comment" extra holds the entry
		// and its image URL.
		HomePageBean entry = (HomePageBean) shadowOf(home).getNextStartedActivity().getSerializableExtra("comment");
		Bitmap photo = BitmapFactory.decodeStream(new URL(entry.getImgURL()).openStream());
		// The downloaded photo keeps the 240 by 400 size of the bitmap picked in pickPhoto().
		assertEquals(240, photo.getWidth());
		assertEquals(400, photo.getHeight());
	}

	@Test
	public void postRefusedWithinAMinuteKeepsItsPhotoForTheNextTap() throws Exception {
		StubSession.signIn();
		ReleaseStatusActivity a = Robolectric.buildActivity(ReleaseStatusActivity.class).setup().get();
		EditText msg = (EditText) a.findViewById(R.id.rs_msg);
		msg.setText("早上好");
		a.findViewById(R.id.rs_submitbtn).performClick();
		StubSession.settle();
		msg.setText("春天来了");
		pickPhoto(a);
		a.findViewById(R.id.rs_submitbtn).performClick();
		// This tap comes right after a successful post, so it is refused with release_interval.
		assertEquals(a.getString(R.string.release_interval), ShadowToast.getTextOfLatestToast());
		// Moving the main looper's clock on by 60 seconds ends the wait; the next tap reuses the
		// same text and photo without picking again.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		a.findViewById(R.id.rs_submitbtn).performClick();
		StubSession.settle();
		@SuppressWarnings("unchecked")
		HomePageBean entry = ((List<HomePageBean>) new UserService().homePageList(HomePageActivityTest.ME, 1, 5)
				.get("homePageBeans")).get(0);
		assertEquals("春天来了", entry.getOperationMsg());
		// Width 240 shows that the photo picked before the refused tap went up with this post.
		assertEquals(240, BitmapFactory.decodeStream(new URL(entry.getImgURL()).openStream()).getWidth());
	}

	@Test
	public void aFailedPostLetsTheNextOneThrough() throws Exception {
		StubSession.signIn();
		ReleaseStatusActivity a = Robolectric.buildActivity(ReleaseStatusActivity.class).setup().get();
		EditText msg = (EditText) a.findViewById(R.id.rs_msg);
		// The second sign-in makes this activity's session stale, so the first post fails.
		TestServer.signIn(StubSession.PHONE, StubSession.PASSWORD); // signed in elsewhere: the post fails
		msg.setText("早上好");
		a.findViewById(R.id.rs_submitbtn).performClick();
		StubSession.settle();
		// Signing in again restores a valid session; no time is advanced, so the failed post did
		// not start the one-minute wait.
		StubSession.signIn(StubSession.PHONE, StubSession.PASSWORD);
		msg.setText("晚上好");
		a.findViewById(R.id.rs_submitbtn).performClick();
		StubSession.settle();
		assertEquals("晚上好", newestPost().getOperationMsg());
	}

	@Test
	public void aPostTriedWithoutNetworkKeepsItsPhoto() throws Exception {
		StubSession.signIn();
		ReleaseStatusActivity a = Robolectric.buildActivity(ReleaseStatusActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		((EditText) a.findViewById(R.id.rs_msg)).setText("春天来了");
		pickPhoto(a);
		// With no active network, the tap is not followed by settle, and the photo must stay
		// attached afterwards.
		shadowOf(cm).setActiveNetworkInfo(null);
		a.findViewById(R.id.rs_submitbtn).performClick();
		// The network is restored, and the same tap now sends both the text and the photo.
		shadowOf(cm).setActiveNetworkInfo(network);
		a.findViewById(R.id.rs_submitbtn).performClick();
		StubSession.settle();
		HomePageBean entry = newestPost();
		assertEquals("春天来了", entry.getOperationMsg());
		assertEquals(240, BitmapFactory.decodeStream(new URL(entry.getImgURL()).openStream()).getWidth());
	}

	@SuppressWarnings("unchecked")
	private static HomePageBean newestPost() throws Exception {
		return ((List<HomePageBean>) new UserService().homePageList(HomePageActivityTest.ME, 1, 5).get("homePageBeans")).get(0);
	}

	private static void pickPhoto(ReleaseStatusActivity a) {
		a.findViewById(R.id.rs_addimg).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // gallery, cropped
		// The started request must be a gallery pick, so its action is ACTION_GET_CONTENT.
		Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The result supplies the bitmap under "data"; its 240 by 400 size is what the posting
		// tests check after download.
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(240, 400, Bitmap.Config.ARGB_8888)));
		// A visible rs_img shows that the activity took the returned bitmap.
		assertEquals(View.VISIBLE, a.findViewById(R.id.rs_img).getVisibility());
	}

	@Test
	public void emptyPostIsRefused() {
		StubSession.signIn();
		ReleaseStatusActivity a = Robolectric.buildActivity(ReleaseStatusActivity.class).setup().get();
		((EditText) a.findViewById(R.id.rs_msg)).setText("   ");
		a.findViewById(R.id.rs_submitbtn).performClick();
		StubSession.settle();
		assertEquals(a.getString(R.string.release_with_null), ShadowToast.getTextOfLatestToast());
	}
}
