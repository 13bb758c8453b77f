/*
 * Feeds a private-message ListView from msgList in reverse order, so the last element appears at
 * position 0. Each row uses a layout for sent or received messages and loads the matching avatar
 * through BitMapManager. A long press on the message text opens a dialog that either deletes the
 * message on the server or copies its text. Messages with no id first look one up in
 * ChatActivity.sentMessageIds. After a successful delete, the item is removed from msgList and the
 * owner's Handler is told. The context is cast to ChatActivity in several places, so it must be
 * one.
 */
package com.belradex.camp.android.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belradex.camp.android.R;
import com.belradex.camp.android.activity.BaseActivity;
import com.belradex.camp.android.activity.user.ChatActivity;
import com.belradex.camp.android.business.LoginTimeOutException;
import com.belradex.camp.android.business.MessageService;
import com.belradex.camp.android.business.UserService;
import com.belradex.camp.android.business.beans.Message;
import com.belradex.camp.android.business.beans.User;
import com.belradex.camp.android.business.parser.Status;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.android.util.BitMapManager;
import com.belradex.camp.android.util.DialogThread;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 私信界面ListView适配器。
 */
public class ChatAdapter extends BaseAdapter {
	/**
	 * Formats message times as year/month/day hour:minute for the date label.
	 */
	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	/**
	 * 消息类别枚举。
	 */
	public interface MsgType {
		int SEND_MSG = 0;
		int RECEIVED_MSG = 1;
	}

	/** 上下文 */
	private Context context;

	/** 消息列表 */
	private List<Message> msgList;

	LayoutInflater inflater;

	User friend;
	User user;
	Handler handler;
	UserService userService;
	/**
	 * Reply from the last delete, set in onRun and then read in onFinish.
	 */
	Status delStatu;

	/** 构造函数 */
	public ChatAdapter(Context c, List<Message> ms, User f, User user, Handler h) {
		// The list is kept by reference; setData appends to it, so it must be non-null and mutable
		// before setData is called.
		context = c;
		msgList = ms;
		this.friend = f;
		this.user = user;
		this.handler = h;
		
		inflater = LayoutInflater.from(context);
		userService = new UserService();
	}

	/**
	 * 取得列表长度.
	 */
	public int getCount() {
		// A null list counts as empty.
		if (msgList == null || msgList.size() <= 0) {
			return 0;
		} else {
			return msgList.size();
		}
	}

	/** 设置数据 */
	public void setData(List<Message> ms) {
		// A null or empty list is ignored. New items go to the end of msgList, and because of the
		// reversed order they appear at the top of the list.
		if (ms != null && ms.size() > 0) {
			msgList.addAll(ms);
			notifyDataSetChanged();
		}
	}
	
	/** 获取数据 */
	public List<Message> getData() {
		// Returns null rather than an empty list when there are no messages.
		if (msgList != null && msgList.size() > 0) {
			return msgList;
		}
		return null;
	}

	/**
	 * 取得列表项.
	 */
	public Object getItem(int position) {
		if (msgList != null && msgList.size() > 0)
			return msgList.get(position);
		else
			return null;
	}

	/**
	 * 取得列表项编号.
	 */
	public long getItemId(int position) {
		return position;
	}

	/** 取得列表项视图 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Position p shows element size - p - 1; with 5 messages, position 1 shows index 3. A new
		// row is inflated on every call, so convertView is never reused.
		final Message msg = msgList.get(msgList.size() - position - 1);
		if (msg != null) {
			if (msg.getMySend()) {
				convertView = inflater.inflate(R.layout.chatmy_item, null);
			} else {
				convertView = inflater.inflate(R.layout.chatfriend_item, null);
			}
		}

		TextView sendTime = (TextView) convertView.findViewById(R.id.chatDate);
		TextView chatContent = (TextView) convertView
				.findViewById(R.id.chatMsg);
		final ImageView userPhoto = (ImageView) convertView.findViewById(R.id.chat_photo);

		if (msg.getMessage() != null)
			chatContent.setText(msg.getMessage());
		if (msg.getCreateTime() != null)
			sendTime.setText(simpleDateFormat.format(msg.getCreateTime()));
		// The bitmap returned by getBitmap is set at once, and the callback sets the image again
		// when the loader reports success.
		if (msg.getMySend()) {
			if (user != null
					&& user.getPhoto() != null
					&& !user.getPhoto().trim()
							.equals("")) {
				userPhoto.setImageBitmap(BitMapManager
						.getBitmap(new BitMapManager.BitmapCallBack() {
							@Override
							public void onSucssed(Bitmap bitmap) throws Exception {
								userPhoto.setImageBitmap(bitmap);
							}
						}, user.getPhoto()));
			}else{
				// Falls back to the default face when no photo string is set, including a blank
				// one.
				userPhoto.setImageDrawable(context.getResources().getDrawable(R.drawable.default_face_bg));
			}
		} else {
			if (friend != null
					&& friend.getPhoto() != null
					&& !friend.getPhoto().trim()
							.equals("")) {
				userPhoto.setImageBitmap(BitMapManager
						.getBitmap(new BitMapManager.BitmapCallBack() {
							@Override
							public void onSucssed(Bitmap bitmap) throws Exception {
								userPhoto.setImageBitmap(bitmap);
							}
						}, friend.getPhoto()));
			}else{
				userPhoto.setImageDrawable(context.getResources().getDrawable(R.drawable.default_face_bg));
			}
		}
		
		// Touching a row hides the keyboard; returning false lets the touch continue to the row.
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Applications.closeInoutMethod((ChatActivity) context);
				return false;
			}
		});

		chatContent.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// A message with id 0 gets its id from ChatActivity.sentMessageIds, keyed by message text. A
				// match writes the id back onto the message before the dialog opens.
				if (msg.getId() != 0) {
					showDelDialog(msg);
				}
				// 消息没有ID时，从历史记录中按内容查找ID
				else {
					// With no id map to search, the long press is consumed and nothing happens.
					if (ChatActivity.sentMessageIds == null
							|| ChatActivity.sentMessageIds.size() <= 0)
						return true;
					if (ChatActivity.sentMessageIds.containsKey(msg.getMessage())) {
						msg.setId(ChatActivity.sentMessageIds.get(msg.getMessage()));
						showDelDialog(msg);
					} else {
						Applications.toast(context.getString(R.string.delete_prompt));
					}
				}
				return true;
			}

		});
		return convertView;
	}

	/**
	 * 弹出删除信息对话框
	 * 
	 * @param message
	 */
	private void showDelDialog(final Message message) {
		// 长按删除聊天信息
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setItems(R.array.delete_msg_item,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With no network, the dialog closes and nothing is done.
						if (!Applications
								.isNetworkAvailable((ChatActivity) context)) {
							return;
						}
						// Builds a comma-joined id string; for one message with id 42 it is "42,"
						// and the trailing comma is then cut off, leaving "42".
						final StringBuffer sb = new StringBuffer();
						if (message != null) {
							sb.append(message.getId() + ",");
						}
						if (sb.length() > 0
								&& sb.lastIndexOf(",") == sb.length() - 1) {
							sb.deleteCharAt(sb.length() - 1);
						}
						switch (which) {
						case 0:
							if (sb.length() > 0) {
								final MessageService messageService = new MessageService();
								DialogThread.showPopWindow(context,
										new DialogThread.AsyncRunnable() {
											@Override
											public void onRun()
													throws Exception {
												// Only LoginTimeOutException is caught here; it is
												// handed to ChatActivity's timeout handling.
												try {
													delStatu = messageService
															.deleteMessage(sb
																	.toString());
												} catch (LoginTimeOutException e) {
													if (context instanceof BaseActivity) {
														ChatActivity activity = (ChatActivity) context;
														activity.handleLoginTimeoutException();
													}
												}
											}

											@Override
											public void onFinish()
													throws Exception {
												if (delStatu != null
														&& delStatu.getCode()
																.equals("0")) {
													Applications
															.toast(context
																	.getString(R.string.remove_message));
													// The message is removed by object match, then the
													// list is redrawn.
													msgList.remove(message);
													notifyDataSetChanged();
													android.os.Message msg = new android.os.Message();
													// UPDATE_MESSAGES_CNT is the message code the
													// owner's handler receives.
													msg.what = ChatActivity.UPDATE_MESSAGES_CNT;
													// UPDATE_MESSAGES_CNT tells the owner's handler that a message
													// was deleted.
													handler.sendMessage(msg);
												}
											}

											@Override
											public void onCancel() throws Exception {

											}
										});
							}
							break;
						// Copies the message text, not the id string; sb only requires that the
						// message was non-null.
						case 1:
							if (sb.length() > 0) {
								// 得到剪贴板管理器
								ClipboardManager cmb = (ClipboardManager) context
										.getSystemService(Context.CLIPBOARD_SERVICE);
								cmb.setText(message.getMessage());
							}
							break;
						}
					}
				});
		builder.create();
		builder.show();
	}

	@Override
	public int getItemViewType(int position) {
		// The same reversal as in getView.
		Message message = msgList.get(msgList.size() - position - 1);
		// The view type follows who sent the message, matching the layout chosen in getView.
		return message.getMySend() ? MsgType.SEND_MSG : MsgType.RECEIVED_MSG;
	}

	@Override
	public int getViewTypeCount() {
		// One type for sent messages and one for received ones, as in MsgType.
		return 2;
	}

}
