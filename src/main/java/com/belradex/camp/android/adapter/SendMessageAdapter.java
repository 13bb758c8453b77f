/*
 * Lists the SMS messages configured for an activity, one row each with the message text and a send
 * button. Tapping the button opens a confirmation dialog showing the message's details. Only
 * onSure sends the message, through SmsManager, to the configured number, and a toast reports
 * success or failure.
 */
package com.belradex.camp.android.adapter;

import android.content.Context;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belradex.camp.android.R;
import com.belradex.camp.android.business.beans.JoyAppConfig;
import com.belradex.camp.android.business.beans.SendMessage;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.android.view.BuddyDialog;

import java.util.List;

/**
 * 活动参与方式（模板1、4）的短信列表：每行显示短信内容和发送按钮，确认后把短信发到指定号码。
 */
public class SendMessageAdapter extends BaseAdapter {

	private Context context;
	private List<SendMessage> sendMessages;

	public SendMessageAdapter(Context context, JoyAppConfig joyAppConfig) {
		this.context = context;
		// The list is read once at construction; a null list gives zero rows through getCount.
		this.sendMessages = joyAppConfig.getSendMessages();
	}

	@Override
	public int getCount() {
		return sendMessages != null ? sendMessages.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return sendMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.enroll_1_item, null);
		}
		// The listener is rebound on each call so that a recycled row sends the message now shown
		// in it.
		final SendMessage sendMessage = sendMessages.get(position);
		TextView txt = (TextView) convertView.findViewById(R.id.sendMessage_item_txt);
		Button btn = (Button) convertView.findViewById(R.id.sendMessage_item_btn);
		txt.setText(sendMessage.getEditContents());
		// The dialog text array puts the SMS details fifth, after four empty strings, and
		// BuddyDialog lays the array out.
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 先显示短信详情，确定后才发送
				BuddyDialog.showDialog(context, context.getString(R.string.send_sms),
						new CharSequence[] { "", "", "", "", sendMessage.getSmsDetails() }, R.drawable.smsc_icon,
						new BuddyDialog.BuddyDialogOnClickListener() {

							@Override
							public void onSure() {
								send(sendMessage);
							}

							@Override
							public void onCancel() {
							}
						});
			}
		});
		return convertView;
	}

	private void send(SendMessage sendMessage) {
		try {
			SmsManager smsManager = SmsManager.getDefault();
			// divideMessage splits long text into parts sent as one multipart message. The sent
			// and delivery intents are null, so no status comes back, and the success toast only
			// means the system accepted the request.
			smsManager.sendMultipartTextMessage(sendMessage.getReceivesNumber(), null,
					smsManager.divideMessage(sendMessage.getEditContents()), null, null);
			Applications.toast(context.getString(R.string.sendmsg_success));
		} catch (Exception e) {
			e.printStackTrace();
			Applications.toast(context.getString(R.string.sendmsg_fail));
		}
	}
}
