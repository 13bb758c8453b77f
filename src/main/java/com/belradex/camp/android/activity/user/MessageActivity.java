/*
 * Lists unread comments, private messages or system messages, one kind at a time as picked by the
 * radio group, and lets the user act on each. Switching kind, or coming back to the screen, calls
 * load(). load() clears items and fetches the first ROWS unread items of the current type on a
 * DialogThread worker; show() then appends them and the server's total. Tapping a row starts
 * markRead without a dialog and at the same time opens a reply dialog, the comment page or a chat.
 * On success, markRead refetches the list (for comments) or removes the row and lowers total.
 * Everything here, including the adapter, shares the type field.
 */
package com.belradex.camp.android.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belradex.camp.android.R;
import com.belradex.camp.android.activity.BaseActivity;
import com.belradex.camp.android.business.CommentService;
import com.belradex.camp.android.business.LoginTimeOutException;
import com.belradex.camp.android.business.MessageService;
import com.belradex.camp.android.business.beans.Comment;
import com.belradex.camp.android.business.beans.HomePageBean;
import com.belradex.camp.android.business.beans.Message;
import com.belradex.camp.android.business.parser.Page;
import com.belradex.camp.android.business.parser.Status;
import com.belradex.camp.android.context.ApplicationContext;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.android.util.BitMapManager;
import com.belradex.camp.android.util.DialogThread;
import com.belradex.camp.android.view.BuddyDialog;
import com.belradex.camp.android.view.BuddySlidingMenu;
import com.belradex.camp.android.view.SlidingMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 消息中心：未读的评论、私信和系统消息。点开一条即标记为已读；评论可以回复或查看更多评论，
 * 私信打开与发送人的对话。
 */
public class MessageActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
		AdapterView.OnItemClickListener {

	/** MessageService.myUnRead 的类型 */
	private static final String TYPE_COMMENT = "comment";
	private static final String TYPE_CHAT = "chat";
	private static final String TYPE_SYSTEM = "system";
	private static final int ROWS = 20;

	private BuddySlidingMenu slidingMenu;
	private View contentView;
	private ImageView msg_type_icon;
	private TextView msg_type, msg_count;
	private ListView msg_list;
	/**
	 * One of the TYPE_ constants. load, show, markRead, onItemClick and the adapter all read it,
	 * so it must be set before load runs.
	 */
	private String type;
	/** 当前类型的未读：评论为 Comment，私信和系统消息为 Message */
	private List<Object> items = new ArrayList<Object>();
	/**
	 * The server's unread count, lowered locally after each successful read so that msg_count
	 * stays in step without a refetch.
	 */
	private int total;
	private MessageAdapter adapter;
	private MessageService ms = new MessageService();
	private CommentService cs = new CommentService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = getLayoutInflater().inflate(R.layout.message, null);
		slidingMenu = new BuddySlidingMenu(this, contentView, getString(R.string.message_centre));
		msg_type_icon = (ImageView) contentView.findViewById(R.id.msg_type_icon);
		msg_type = (TextView) contentView.findViewById(R.id.msg_type);
		msg_count = (TextView) contentView.findViewById(R.id.msg_count);
		msg_list = (ListView) contentView.findViewById(R.id.msg_list);
		// The adapter must be set before check(), because check triggers onCheckedChanged, then
		// load, then notifyDataSetChanged.
		adapter = new MessageAdapter();
		msg_list.setAdapter(adapter);
		msg_list.setOnItemClickListener(this);
		RadioGroup msg_rg = (RadioGroup) contentView.findViewById(R.id.msg_rg);
		msg_rg.setOnCheckedChangeListener(this);
		msg_rg.check(R.id.msg_comment);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 从对话或评论页面回来时重新取未读
		load();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.msg_chat:
			type = TYPE_CHAT;
			msg_type_icon.setImageResource(R.drawable.msg_sns);
			msg_type.setText(R.string.rb_sns);
			break;
		case R.id.msg_system:
			type = TYPE_SYSTEM;
			msg_type_icon.setImageResource(R.drawable.msg_sys);
			msg_type.setText(R.string.rb_sys);
			break;
		// Any id that is not chat or system, including msg_comment, is treated as comments.
		default:
			type = TYPE_COMMENT;
			msg_type_icon.setImageResource(R.drawable.msg_comment);
			msg_type.setText(R.string.rb_comment);
			break;
		}
		load();
	}

	private void load() {
		// Cleared before the request so rows of the previous kind never show under the new
		// heading.
		items.clear();
		adapter.notifyDataSetChanged();
		DialogThread.showPopWindow(this, new DialogThread.AsyncRunnable() {
			Map<String, Object> map;

			@Override
			public void onRun() throws Exception {
				try {
					// Only page 1 is fetched; with more than ROWS unread items, the total shown is
					// larger than the number of rows listed.
					map = ms.myUnRead(type, new Page(1, ROWS));
				} catch (LoginTimeOutException e) {
					handleLoginTimeoutException();
				}
			}

			@Override
			public void onFinish() throws Exception {
				// show accepts a null map (login timeout or failed fetch) and leaves the list
				// empty.
				show(map);
			}

			@Override
			public void onCancel() throws Exception {
			}
		});
	}

	/**
	 * 把取回的一页未读加进列表
	 */
	private void show(Map<String, Object> map) {
		if (map != null && !map.isEmpty()) {
			// Comments arrive under "comments"; both message kinds arrive under "messages".
			List<?> list = (List<?>) map.get(TYPE_COMMENT.equals(type) ? "comments" : "messages");
			if (list != null) {
				items.addAll(list);
			}
			// The total comes back as a string. For example, "3" sets total to 3, and the count
			// label is followed by 3.
			total = Integer.parseInt((String) map.get("total"));
			showCount();
		}
		adapter.notifyDataSetChanged();
	}

	private void showCount() {
		msg_count.setText(getString(R.string.msg_total_count) + total);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = items.get(position);
		// markRead runs in the background and does not wait for the dialog or screen opened below.
		markRead(item);
		if (item instanceof Comment) {
			// 同评论页：动态的主人对一条评论只回复一次，已回复的和回复的回复打开评论页
			Comment comment = (Comment) item;
			// Only a top-level comment that has no reply yet gets the inline reply dialog.
			if (comment.getParent() == null && !comment.hasChild()) {
				reply(comment);
			} else {
				openComments(comment);
			}
		} else if (TYPE_CHAT.equals(type)) {
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("USER-ID", ((Message) item).getSender().getId());
			startActivity(intent);
		}
	}

	/**
	 * 标记已读，成功后从列表中去掉；评论按动态标记，列表重新取回
	 */
	private void markRead(final Object item) {
		DialogThread.showWithNoWindow(this, new DialogThread.AsyncRunnable() {
			Status status;
			Map<String, Object> map;

			@Override
			public void onRun() throws Exception {
				try {
					if (item instanceof Comment) {
						// 服务器把这条动态上给我的评论都标为已读
						status = cs.readComment(((Comment) item).getResourceId());
						if (status != null && "0".equals(status.getCode())) {
							// Other rows for the same post may have been marked read too, so the
							// first page is fetched again rather than removing one row.
							map = ms.myUnRead(type, new Page(1, ROWS));
						}
					} else {
						status = ms.readMessage(((Message) item).getId());
					}
				} catch (LoginTimeOutException e) {
					handleLoginTimeoutException();
				}
			}

			@Override
			public void onFinish() throws Exception {
				// A refetched map replaces the whole list. Otherwise, a successful read removes
				// just the tapped row, and total drops only if the row was still there, so the
				// same item is never counted twice.
				if (map != null) {
					items.clear();
					show(map);
				} else if (status != null && "0".equals(status.getCode()) && items.remove(item)) {
					total--;
					showCount();
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onCancel() throws Exception {
			}
		});
	}

	/**
	 * 回复评论，或打开这条评论所在的评论页
	 */
	private void reply(final Comment comment) {
		final EditText edit = new EditText(this);
		// The confirm button sends the reply. The second button, labelled with more_comment, opens
		// the comment page instead of only closing the dialog.
		BuddyDialog.showDialog(this, getString(R.string.reply_content_format) + " " + comment.getCommentUserName(),
				edit, BuddyDialog.NO_IMG, R.string.reply, R.string.more_comment,
				new BuddyDialog.BuddyDialogOnClickListener() {

					@Override
					public void onSure() {
						String content = edit.getText().toString().trim();
						// An empty or blank reply only shows a toast and sends nothing.
						if (content.length() == 0) {
							Applications.toast(getString(R.string.comment_null));
						} else {
							sendReply(comment, content);
						}
					}

					@Override
					public void onCancel() {
						openComments(comment);
					}
				});
	}

	private void openComments(Comment comment) {
		// CommentActivity 用 id 和 resourceId 取回整条动态和评论
		HomePageBean hpb = new HomePageBean();
		// The comment's operation log id and resource id are all that CommentActivity needs to
		// reload the post and its comments.
		hpb.setId(comment.getOperationLogId());
		hpb.setResourceId(comment.getResourceId());
		Intent intent = new Intent(this, CommentActivity.class);
		intent.putExtra("comment", hpb);
		startActivity(intent);
	}

	private void sendReply(final Comment comment, final String content) {
		DialogThread.showPopWindow(this, new DialogThread.AsyncRunnable() {
			Status status;

			@Override
			public void onRun() throws Exception {
				// Posts to the same post and resource as the tapped comment, from the current
				// user, with the tapped comment's id as the parent.
				try {
					// 以这条评论为上级评论
					status = cs.saveComment(comment.getOperationLogId(), Applications.getCurrentUser().getId(),
							comment.getResourceId(), content, comment.getCommentId());
				} catch (LoginTimeOutException e) {
					handleLoginTimeoutException();
				}
			}

			@Override
			public void onFinish() throws Exception {
				if (status != null && "0".equals(status.getCode())) {
					Applications.toast(getString(R.string.reply_success));
					// 主页回来时刷新评论
					ApplicationContext.getContext().setAttribute("isComment", new Object());
				} else {
					Applications.toast(getString(R.string.comment_fail));
				}
			}

			@Override
			public void onCancel() throws Exception {
			}
		}, getString(R.string.comm_prompt), getString(R.string.comment_fail));
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/**
	 * 评论行 unreadcommentitem，私信行 unreadsnsitem，系统消息行 unreadsysitem
	 */
	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			// The view type follows the selected kind rather than each item, which works because
			// items only ever holds one kind at a time.
			return TYPE_COMMENT.equals(type) ? 0 : TYPE_CHAT.equals(type) ? 1 : 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object item = items.get(position);
			if (item instanceof Comment) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.unreadcommentitem, null);
				}
				Comment comment = (Comment) item;
				final ImageView icon = (ImageView) convertView.findViewById(R.id.user_icon);
				// The commenter's icon uses the same rounded-bitmap path as elsewhere, with
				// default_face_bg when no icon is given.
				if (comment.getCommentUserIcon() != null && !comment.getCommentUserIcon().equals("")) {
					icon.setImageBitmap(BitMapManager.getRoundBitmap(new BitMapManager.BitmapCallBack() {
						@Override
						public void onSucssed(Bitmap bitmap) throws Exception {
							icon.setImageBitmap(bitmap);
						}
					}, comment.getCommentUserIcon(), BitMapManager.ANGLE.ONE_EIGHTH));
				} else {
					icon.setImageResource(R.drawable.default_face_bg);
				}
				((TextView) convertView.findViewById(R.id.comment_user_name_and_content))
						.setText(comment.getCommentUserName() + "：" + comment.getCommentMessage());
				// 回复的是评论时显示上级评论，否则显示被评论的内容
				((TextView) convertView.findViewById(R.id.comment_parent)).setText(comment.getParent() != null
						? getString(R.string.reply_parent) + comment.getParent().getCommentMessage()
						: getString(R.string.comment_parent) + comment.getResourceName());
				((TextView) convertView.findViewById(R.id.comment_time)).setText(comment.getCommentTime());
			} else if (TYPE_CHAT.equals(type)) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.unreadsnsitem, null);
				}
				Message message = (Message) item;
				((TextView) convertView.findViewById(R.id.sns_unread_username)).setText(message.getSender().getName());
				((TextView) convertView.findViewById(R.id.sns_unread_content)).setText(message.getMessage());
			} else {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.unreadsysitem, null);
				}
				Message message = (Message) item;
				((TextView) convertView.findViewById(R.id.sys_content)).setText(message.getMessage());
				((TextView) convertView.findViewById(R.id.sys_msg_time)).setText(message.getCreateTime() == null ? ""
						: new SimpleDateFormat(getString(R.string.dateformat_day) + " "
								+ getString(R.string.dateformat_hours)).format(message.getCreateTime()));
			}
			return convertView;
		}
	}
}
