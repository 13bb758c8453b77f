/*
 * Covers invitations and sharing: by mail through MailActivity, and by blog provider through a
 * name prompt, AuthorizeActivity showing the provider's page in a WebView, and AuthSuccessActivity
 * posting the text. authorize() plays each step by hand. It answers the prompt and builds
 * AuthorizeActivity from the started intent. It takes the callback from the provider's redirect,
 * or builds one from a given fragment, and hands it to the WebViewClient. It then returns
 * AuthorizeActivity's result to the first screen. Tests then read what the test server recorded
 * under "mails" and "blogPosts".
 */
package com.belradex.camp.android.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.belradex.camp.android.R;
import com.belradex.camp.android.StubSession;
import com.belradex.camp.android.activity.AuthorizeActivity;
import com.belradex.camp.android.blog.AuthSuccessActivity;
import com.belradex.camp.android.blog.MailActivity;
import com.belradex.camp.stubs.TestServer;

@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {

	@Test
	public void mailInvite() throws Exception {
		StubSession.signIn();
		InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
		invite.findViewById(R.id.mail_invite).performClick();
		MailActivity mail = Robolectric.buildActivity(MailActivity.class, shadowOf(invite).getNextStartedActivity()).setup().get();
		String text = ((TextView) mail.findViewById(R.id.inviteEt)).getText().toString();
		// The invite text is the blog_sendmsg string followed directly by a link.
		assertTrue(text.startsWith(invite.getString(R.string.blog_sendmsg) + "http"));
		((EditText) mail.findViewById(R.id.editMail)).setText("13800000001");
		mail.findViewById(R.id.invitebtn).performClick();
		StubSession.settle();
		assertEquals(invite.getString(R.string.sendmsg_success), ShadowToast.getTextOfLatestToast());
		JSONObject sent = TestServer.records("mails").getJSONObject(0);
		// A bare number typed as the address is saved with a mail domain appended.
		assertEquals("13800000001@mail.example.com", sent.getString("mailAddress"));
		// The mail body must equal the text shown in the box exactly.
		assertEquals(text, sent.getString("content"));
		assertTrue(mail.isFinishing());
	}

	@Test
	public void sinaInviteAuthorizesAndPosts() throws Exception {
		StubSession.signIn();
		InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
		invite.findViewById(R.id.sina_invite).performClick();
		AuthSuccessActivity success = authorize(invite, "invite-owner", null);
		success.findViewById(R.id.invitebtn).performClick();
		StubSession.settle();
		assertEquals(invite.getString(R.string.blog_published_success), ShadowToast.getTextOfLatestToast());
		JSONObject post = TestServer.records("blogPosts").getJSONObject(0);
		assertEquals("sina", post.getString("provider"));
		assertEquals(invite.blogMessage, post.getString("text"));
		assertTrue(success.isFinishing());
	}

	@Test
	public void aTokenTheProviderNeverIssuedIsRefused() throws Exception {
		StubSession.signIn();
		InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
		invite.findViewById(R.id.sina_invite).performClick();
		// The forged token is handed over as the callback, so authorization looks complete, but
		// posting is refused: nothing is recorded and the success screen stays open.
		AuthSuccessActivity success = authorize(invite, "refused-owner", "#access_token=forged&expires_in=3600");
		success.findViewById(R.id.invitebtn).performClick();
		StubSession.settle();
		assertEquals(invite.getString(R.string.authorized_failure), ShadowToast.getTextOfLatestToast());
		assertEquals(0, TestServer.records("blogPosts").length());
		assertFalse(success.isFinishing());
	}

	@Test
	public void aTokenThatComesBackAfterTheScreenWasRecreatedIsTaken() throws Exception {
		StubSession.signIn();
		ActivityController<InviteActivity> c = Robolectric.buildActivity(InviteActivity.class).setup();
		c.get().findViewById(R.id.sina_invite).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) prompt.findViewById(R.id.searchC)).setText("recreated-owner");
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent request = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		// recreate replaces the activity with a new instance, so c.get() is read again and the
		// result goes to the new one.
		c.recreate(); // the system drops the screen while the browser is in front
		// The request's redirect_url with a token fragment, under "auth.result", is the same shape
		// of result that AuthorizeActivity sets.
		shadowOf(c.get()).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("auth.result",
				request.getStringExtra("redirect_url") + "#access_token=t1&expires_in=3600"));
		Intent next = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		assertEquals(AuthSuccessActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void friendsShareOpensWithItsRowsAndA163RowPosts() throws Exception {
		StubSession.signIn();
		// nothing in the app starts this screen
		FriendsShareActivity share = Robolectric.buildActivity(FriendsShareActivity.class).setup().get();
		ListView list = (ListView) share.findViewById(R.id.shareList);
		shadowOf(list).populateItems();
		// Five share rows, and the fifth is labelled "blog"; the assertion below shows that its
		// posts go to provider "163".
		assertEquals(5, list.getChildCount());
		assertEquals("blog", ((TextView) list.getChildAt(4).findViewById(R.id.shareByText)).getText().toString());
		shadowOf(list).performItemClick(4);
		AuthSuccessActivity success = authorize(share, "share-owner", null);
		success.findViewById(R.id.invitebtn).performClick();
		StubSession.settle();
		JSONArray posts = TestServer.records("blogPosts");
		assertEquals("163", posts.getJSONObject(0).getString("provider"));
		// This screen posts the bare blog_sendmsg text, with no link after it.
		assertEquals(share.getString(R.string.blog_sendmsg), posts.getJSONObject(0).getString("text"));
	}

	/**
	 * Answers the blog name prompt, plays the browser in AuthorizeActivity on the provider's stand-in (or ends
	 * it on the callback address with the given fragment) and hands its result back: the screen opens
	 * AuthSuccessActivity.
	 */
	private static AuthSuccessActivity authorize(Activity screen, String owner, String fragment) throws Exception {
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) prompt.findViewById(R.id.searchC)).setText(owner);
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		AuthorizeActivity auth = Robolectric.buildActivity(AuthorizeActivity.class, request).setup().get();
		WebView web = webView(auth.getWindow().getDecorView());
		String callback;
		if (fragment == null) {
			// With redirects turned off, the provider's page answers with a redirect, and its
			// Location header is used as the callback without being followed.
			HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
			c.setInstanceFollowRedirects(false);
			callback = c.getHeaderField("Location");
		} else {
			callback = request.getStringExtra("redirect_url") + fragment;
		}
		// The callback reaches the WebViewClient as a navigation, and the result code and intent
		// that AuthorizeActivity then holds are passed back below.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback);
		shadowOf(screen).receiveResult(request, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
		Intent next = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(AuthSuccessActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(AuthSuccessActivity.class, next).setup().get();
	}

	private static WebView webView(View v) {
		// Depth-first search that checks children before the view itself and returns the first
		// WebView found; a leaf or a group with no match falls through to its own type check.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return v instanceof WebView ? (WebView) v : null;
	}
}
