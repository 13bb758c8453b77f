/*
 * Lets the user send an invite text by mail through MessageService.sendMail. The address comes
 * from one field and the text from another, which is prefilled from the "content" extra. The click
 * handler checks that the address is non-empty and at least 11 characters long after trimming, and
 * that the text is not blank, and shows a toast for the first check that fails. When the network
 * is available the send runs in DialogThread.showPopWindow: onRun stores the returned Status in
 * mailStatus and onFinish reads it to report the result and close.
 */
package com.belradex.camp.android.blog;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belradex.camp.android.R;
import com.belradex.camp.android.activity.BaseActivity;
import com.belradex.camp.android.business.LoginTimeOutException;
import com.belradex.camp.android.business.MessageService;
import com.belradex.camp.android.business.ParseException;
import com.belradex.camp.android.business.parser.Status;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.android.util.DialogThread;
import com.belradex.camp.android.view.BuddySlidingMenu;
import com.belradex.camp.android.view.SlidingMenu;

import org.json.JSONException;

/**
 * email邀请页面
 *
 */

public class MailActivity extends BaseActivity {

	EditText mailEt, inviteEt;
	Button inviteBtn;
	View contentView;
	Status mailStatus;
	BuddySlidingMenu slidingMenu;
	String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = LayoutInflater.from(this).inflate(
				R.layout.maillayout, null);
		//封装了sliding menu的实现，和sliding menu的初始化
		slidingMenu = new BuddySlidingMenu(this, contentView,
				getString(R.string.mail_title));
		// 通过查找控件id来获取控件
		mailEt = (EditText) contentView.findViewById(R.id.editMail);
		// 通过查找控件id来获取控件
		inviteEt = (EditText) contentView.findViewById(R.id.inviteEt);
		// getStringExtra gives null when "content" is absent, and setText then leaves the field
		// empty.
		if (getIntent() != null) {
			content = getIntent().getStringExtra("content");
			inviteEt.setText(content);
		}
		inviteBtn = (Button) contentView.findViewById(R.id.invitebtn);
		//单击事件监听器和单击事件处理类
		inviteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String email = mailEt.getText().toString();
				// This local shadows the content field, which keeps the value from the intent.
				String content = inviteEt.getText().toString().trim();
				if (email == null || email.trim().length() == 0) {
					Applications.toast(getString(R.string.mail_address));
				} else if (email.trim().length() < 11) {
					Applications.toast(getString(R.string.mail_inputaddress));
				} else if (content == null || content.trim().equals("")) {
					Applications.toast(getString(R.string.invite_content_not_null));
				} else {
					// With no network the click ends here without a toast.
					if (Applications.isNetworkAvailable(MailActivity.this)) {
						DialogThread.showPopWindow(MailActivity.this,
								new DialogThread.AsyncRunnable() {

									@Override
									public void onRun() {
										// The untrimmed address gets the R.string.mail_end suffix
										// appended, and the text is read again from inviteEt
										// rather than taken from the local that was checked.
										try {
											//发送SendMail
											mailStatus = new MessageService()
													.sendMail(
															email
																	+ (getString(R.string.mail_end)),
															inviteEt
																	.getText()
																	.toString()
																	.trim());
										} catch (ParseException e) {
											// Each of these exceptions is only logged, so
											// mailStatus is not set by this attempt.
											Log.v("139mailParseException",
													e.getMessage());
											e.printStackTrace();
										} catch (LoginTimeOutException e) {
											Log.v("139mail LoginTimeOutException",
													e.getMessage());
											e.printStackTrace();
										} catch (JSONException e) {
											Log.v("139mail JSONException",
													e.getMessage());
											e.printStackTrace();
										}
									}

									@Override
									public void onFinish() throws Exception {
										// A null Status, as after a first attempt that threw,
										// shows nothing and keeps the activity open.
										if (mailStatus != null) {
											//当返回码是0时
											if (mailStatus.getCode()
													.equals("0")) {
												Applications.toast(getString(R.string.sendmsg_success));
											} else {
												Applications.toast(getString(R.string.sendmsg_fail));
											}
											// The activity closes after either toast.
											finish();
										}
									}

									@Override
									public void onCancel() throws Exception {

									}
								});
					}
				}
			}
		});
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

}
