/*
 * Offers four ways to invite friends or share a diary entry: two microblog services through
 * AuthorizeManager, SMS after a confirm dialog, and mail through MailActivity. The message is the
 * ShareJoy extra if given, otherwise the default blog text plus the download URL. A ShareJoy extra
 * also switches the title and labels to sharing wording. The static onAuthorizeResult is shared
 * with FriendsShareActivity. It writes the returned token into the saved Authorization and starts
 * AuthSuccessActivity to post.
 */
package com.belradex.camp.android.activity.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belradex.camp.android.R;
import com.belradex.camp.android.activity.BaseActivity;
import com.belradex.camp.android.blog.AuthSuccessActivity;
import com.belradex.camp.android.blog.Authorizable;
import com.belradex.camp.android.blog.Authorization;
import com.belradex.camp.android.blog.AuthorizeManager;
import com.belradex.camp.android.blog.MailActivity;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.android.view.BuddySlidingMenu;
import com.belradex.camp.android.view.SlidingMenu;

import java.util.Map;

/**
 * 邀请朋友
 * 
 */
@SuppressLint({ "ResourceAsColor", "ResourceAsColor", "ResourceAsColor" })
public class InviteActivity extends BaseActivity implements View.OnClickListener,
		Authorizable {

	LinearLayout contentView;

	private BuddySlidingMenu slidingMenu;

	TextView sina;
	TextView tent;
	TextView msg;
	TextView mail;

	// Set by setAuthorization when a provider prompt starts. It is saved under "auth" so
	// onActivityResult still has it after recreation.
	private Authorization authorization;

	String blogMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The authorization begun before the system recreated this screen takes the token that
		// comes back.
		if (savedInstanceState != null) {
			authorization = (Authorization) savedInstanceState.getSerializable("auth");
		}
		
		// A ShareJoy extra replaces the default message. Without it, the message is the blog text
		// followed by the download URL.
		blogMessage = getIntent().getStringExtra("ShareJoy") == null ? getString(R.string.blog_sendmsg) + Applications.getDownloadURL()
				: getIntent().getStringExtra("ShareJoy");
		
		contentView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.invite, null);
		slidingMenu = new BuddySlidingMenu(this, contentView,
				getString(R.string.invite));
		slidingMenu.setLeftTitleBarButton(SlidingMenu.TitleBarButtonAction.Back, null, null);
		sina = (TextView) contentView.findViewById(R.id.sina_invite);
		sina.setOnClickListener(this);
		tent = (TextView) contentView.findViewById(R.id.tent_invite);
		tent.setOnClickListener(this);
		msg = (TextView) contentView.findViewById(R.id.msg_invite);
		msg.setOnClickListener(this);
		mail = (TextView) contentView.findViewById(R.id.mail_invite);
		mail.setOnClickListener(this);

		// 分享Joy小世界各个日记内容
		if (getIntent().getStringExtra("ShareJoy") != null) {

			slidingMenu.setRightTitleBarButton(SlidingMenu.TitleBarButtonAction.Joys, null, null);
			slidingMenu.setTitleBarText(getString(R.string.share));
			sina.setText(R.string.sina_share);
			tent.setText(R.string.tent_share);
			msg.setText(R.string.msg_share);
			mail.setText(R.string.mail_share);
		}

	}

	@Override
	public void onClick(View v) {
		// Each choice gives the tapped entry one colour and the other three another, then starts
		// its action. The two service entries go through authorize.
		switch (v.getId()) {
		case R.id.sina_invite:
			sina.setTextColor(0xFFD04B22);
			tent.setTextColor(0xFF7A838C);
			msg.setTextColor(0xFF7A838C);
			mail.setTextColor(0xFF7A838C);

			authorize("t.sina.com");
			break;
		case R.id.tent_invite:
			sina.setTextColor(0xFF7A838C);
			tent.setTextColor(0xFFD04B22);
			msg.setTextColor(0xFF7A838C);
			mail.setTextColor(0xFF7A838C);

			authorize("t.tencent.com");
			break;
		case R.id.msg_invite:
			sina.setTextColor(0xFF7A838C);
			tent.setTextColor(0xFF7A838C);
			msg.setTextColor(0xFFD04B22);
			mail.setTextColor(0xFF7A838C);
			shareBySMS();
			break;

		case R.id.mail_invite:
			sina.setTextColor(0xFF7A838C);
			tent.setTextColor(0xFF7A838C);
			msg.setTextColor(0xFF7A838C);
			mail.setTextColor(0xFFD04B22);
			// Mail hands the message to MailActivity under "content".
			Intent intent = new Intent(this, MailActivity.class);
			intent.putExtra("content", blogMessage);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	// Asks for confirmation before opening an SMS composer with the message in sms_body. The sms:
	// URI names no recipient, and cancel only closes the dialog.
	private void shareBySMS() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(getString(R.string.prompt));
		dialog.setMessage(getString(R.string.sendmsg_prompt));
		dialog.setButton(getString(R.string.share),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
								.parse("sms:"));
						intent.putExtra("sms_body", blogMessage);
						startActivity(intent);
					}
				});
		dialog.setButton2(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dialog.show();

	}

	@Override
	public void authorize(String serviceProviderID) {

		// The prompt also receives the message. The manager later calls setAuthorization with the
		// Authorization to fill.
		AuthorizeManager.getAuthorizeManager().promptToAuth(this,
				serviceProviderID, blogMessage);
	}

	@Override
	public void setAuthorization(Authorization auth) {
		this.authorization = auth;

	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("auth", authorization);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		onAuthorizeResult(this, authorization, blogMessage, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The authorize result of InviteActivity and FriendsShareActivity: the token goes into the
	 * authorization that AuthorizeManager handed to the activity, then AuthSuccessActivity posts.
	 */
	static void onAuthorizeResult(Activity activity, Authorization authorization, String blogMessage,
			int requestCode, int resultCode, Intent data) {
		// Acts only on the manager's request code with RESULT_OK and non-null data; any other
		// result is ignored.
		if (requestCode == AuthorizeManager.REQUEST_CODE
				&& resultCode == RESULT_OK && data != null) {
			// The auth.result string is split into pairs by Applications.parseUrlQueryString, with
			// "#" as the separator argument.
			String authorizeResult = data.getExtras().getString("auth.result");
			if (authorizeResult != null) {
				Map<String, String> cert = Applications.parseUrlQueryString(
						"#", authorizeResult);
				// The pairs are stored only when they include access_token. isAuthorized is
				// checked either way, so an authorization completed earlier can still lead to
				// posting.
				if (cert.get("access_token") != null) {
					authorization.setAuthorizeResult(cert);
				}
				if (authorization.isAuthorized()) {
					Intent intent = new Intent(activity,
							AuthSuccessActivity.class);
					intent.putExtra("message", blogMessage);
					intent.putExtra("auth", authorization);
					// AuthSuccessActivity gets the message and the authorization and is started
					// for a result with request code 0.
					activity.startActivityForResult(intent, 0);

				}
			} else {
				// A missing auth.result string only shows a toast.
				Applications.toast("Authorize fail");
			}
		}
	}

}
