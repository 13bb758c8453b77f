/*
 * Shows a private-message chat with one friend and lets the user send new messages. onCreate
 * builds the layout and, given a friend id in the intent, loads the friend, the current user and
 * the first page of messages. Pull-to-refresh fetches later pages, and the send button posts a
 * message and adds it to the list locally. Fields such as friend, page, adapter and cnt are shared
 * between these paths, so a failed or skipped initial load leaves them null or zero for the later
 * ones.
 */
package com.belradex.camp.android.activity.user;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belradex.camp.android.R;
import com.belradex.camp.android.activity.BaseActivity;
import com.belradex.camp.android.adapter.ChatAdapter;
import com.belradex.camp.android.business.LoginTimeOutException;
import com.belradex.camp.android.business.MessageService;
import com.belradex.camp.android.business.ParseException;
import com.belradex.camp.android.business.UserService;
import com.belradex.camp.android.business.beans.User;
import com.belradex.camp.android.business.parser.Page;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.android.util.DialogThread;
import com.belradex.camp.android.view.BuddySlidingMenu;
import com.belradex.camp.android.view.MyListView;
import com.belradex.camp.android.view.SlidingMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//聊天
public class ChatActivity extends BaseActivity {
	/**
	 * Filled by initData. They stay null if the friend id was missing, the network was down or a
	 * lookup threw.
	 */
	User friend, user;
	MyListView chatList;
	TextView userName, counts;
	RelativeLayout contentView;
	BuddySlidingMenu slidingMenu;
	ImageView userPhoto;
	// 发送按钮
	Button sendBtn;
	/**
	 * total is the message count as text from the service map, and sendMsg is not read in the code
	 * shown.
	 */
	String total, sendMsg;
	Map<String, Object> msgMap;
	// 私信数据
	List<com.belradex.camp.android.business.beans.Message> msgList;
	SimpleDateFormat sdFormatter;
	/**
	 * Written in the send task's onRun and read in its onFinish. Null means the send failed.
	 */
	com.belradex.camp.android.business.parser.Status sendStatus;

	/**
	 * The only message case handleMessage reacts to.
	 */
	public static final int UPDATE_MESSAGES_CNT = 1;

	long friendId;
	UserService userService;
	MessageService messageService;
	Page page;
	ChatAdapter adapter;
	// 发送内容
	EditText msg_et;
	// 聊天记录未读数(计数)
	int cnt;
	/**
	 * Trims input once the captured text passes 140 characters. It deletes the one character
	 * before the cursor, puts the text back and restores the cursor position.
	 */
	private TextWatcher watcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			temp = s;
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		public void afterTextChanged(Editable s) {
			editStart = msg_et.getSelectionStart();
			editEnd = msg_et.getSelectionEnd();

			// 超过140字时删除最后输入的字符
			if ( temp.length() > 140 ) {
				Applications.toast(getString(R.string.sendmsg_limit));
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				msg_et.setText(s);
				msg_et.setSelection(tempSelection);
			}
		}

	};

	Map<String, Object> newsMap;
	List<com.belradex.camp.android.business.beans.Message> newMsgList;
	/**
	 * The handler is passed to ChatAdapter. Each UPDATE_MESSAGES_CNT message lowers cnt before
	 * showing it, so a count of 5 shows 【4】.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_MESSAGES_CNT:
				// cnt is decremented before it is shown.
				counts.setText(getString(R.string.message) + " 【" + (--cnt) + "】");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.chatlayout, null);
		slidingMenu = new BuddySlidingMenu(this, contentView, getString(R.string.message));

		slidingMenu.setRightTitleBarButton(SlidingMenu.TitleBarButtonAction.Buddy, null, null);
		initContentview();
		// If the id equals the default value, initData is skipped. page and messageService then
		// stay null, which the refresh and send paths must allow for.
		friendId = getIntent().getLongExtra("USER-ID", Applications.USER_DEFAULT_ID_VALUE);
		if (friendId != Applications.USER_DEFAULT_ID_VALUE.longValue()) {
			initData();
		} else {
			Log.v("==chatActovoty==", "friendId is 0");
		}
	}

	/**
	 * Without a network nothing is created, so page and the services remain null as in the
	 * missing-id case.
	 */
	private void initData() {
		if (Applications.isNetworkAvailable(this)) {
			userService = new UserService();
			messageService = new MessageService();
			page = new Page(1, 10);
			// 取得好友及私信信息
			DialogThread.showPopWindow(this, new DialogThread.AsyncRunnable() {
				@Override
				public void onRun() {

					// The three fetches run in order. If one throws, the later ones are skipped,
					// so a failed friend lookup also leaves user and msgMap null.
					try {
						friend = userService.userInfo(friendId);
						user = userService.userInfo(Applications.getCurrentUser().getId());
						msgMap = messageService.messageForFriend(friendId, page);
					} catch (Exception e) {
						Log.v("chatActovoty userInfo Exception", e.getMessage());
						e.printStackTrace();
					}

				}

				@Override
				public void onFinish() throws Exception {

					if (friend != null) {
						String name = getString(R.string.chat_with);
						// Replaces the literal {who} placeholder in the chat_with string with the
						// friend's name.
						name = name.replaceAll("\\{who\\}", friend.getName());
						userName.setText(name);
					} else {
						Log.v("==chatActovoty==", "friend is null");
					}

					if (msgMap != null) {
						msgList = (List<com.belradex.camp.android.business.beans.Message>) msgMap.get("messages");
						total = (String) msgMap.get("total");
						if (total != null) {
							// cnt starts from the server total. Sends raise it and adapter
							// messages lower it.
							cnt = Integer.parseInt(total);
							counts.setText(getString(R.string.message) + " 【" + total + "】");
						} else {
							cnt = 0;
							counts.setText(getString(R.string.message) + " 【" + 0 + "】");
						}

						if (msgList != null && msgList.size() > 0) {
							adapter = new ChatAdapter(ChatActivity.this, msgList, friend, user, handler);
							chatList.setAdapter(adapter);
							// Scrolls to the last row. Ten loaded messages put the selection at
							// position 9.
							chatList.setSelection(adapter.getCount() - 1);
						}
					}

				}

				@Override
				public void onCancel() throws Exception {
				}
			});
		}
	}

	private void initContentview() {
		LinearLayout layout3 = (LinearLayout) contentView.findViewById(R.id.layout3);
		counts = (TextView) layout3.findViewById(R.id.msg_tatal);
		userName = (TextView) contentView.findViewById(R.id.friendname);

		// 聊天内容
		chatList = (MyListView) contentView.findViewById(R.id.chatlist);
		// 点击空白关闭键盘
		chatList.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Applications.closeInoutMethod(ChatActivity.this);
				return false;
			}
		});
		// 下拉刷新
		chatList.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {
				new AsyncTask<Void, Void, Map<String, Object>>() {
					protected Map<String, Object> doInBackground(Void... params) {
						// Each pull asks for the next page. The page number goes up before the
						// request is made. Without a friend loaded at start there is no page to go
						// on from.
						if (page == null) {
							return null;
						}
						// Starting from page 1, the first pull asks for page 2.
						page.setPage(page.getPage() + 1);
						Map<String, Object> maps = null;
						try {
							maps = messageService.messageForFriend(friendId, page);
						} catch (ParseException e) {
							e.printStackTrace();
						} catch (LoginTimeOutException e) {
							handleLoginTimeoutException();
							e.printStackTrace();
						}
						if (maps == null) {
							// The page did not come, so the next pull asks for it again.
							page.setPage(page.getPage() - 1);
						}
						return maps;
					}

					@Override
					protected void onPostExecute(Map<String, Object> result) {
						if (result != null) {
							List<com.belradex.camp.android.business.beans.Message> mMsgList = (List<com.belradex.camp.android.business.beans.Message>) result.get("messages");
							if (mMsgList != null && mMsgList.size() > 0) {
								// An adapter made here when none exists is not attached to the
								// list at this point.
								if (adapter == null) {
									adapter = new ChatAdapter(ChatActivity.this, mMsgList, friend, user, handler);
								}
								adapter.setData(mMsgList);
								// 选中第1个，防止出现跳到新增
								chatList.setSelection(0);
							} else {
								Applications.toast(getString(R.string.no_more_data));
							}
						} else {
							Applications.toast(getString(R.string.request_error));
						}

						chatList.onRefreshComplete();

					};
				}.execute();
			}
		});

		// 发送内容
		msg_et = (EditText) contentView.findViewById(R.id.msg_et);
		msg_et.addTextChangedListener(watcher);
		sendBtn = (Button) contentView.findViewById(R.id.send);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no network the click does nothing and shows no toast.
				if (Applications.isNetworkAvailable(ChatActivity.this)) {
					// Sending is refused when friendType is null or 1, or when the friend was never
					// loaded. Any other value allows it.
					if (friend == null || friend.getFriendType() == null || friend.getFriendType() == 1) {
						Applications.toast( getString( R.string.msg_prompt ) );

					} else {
						// 判断发的内容是否为空
						if (msg_et.getText().toString() == null || msg_et.getText().toString().trim().equals("")) {
							Applications.toast(getString(R.string.chat_content_is_null));

						} else {
								// The limit counts bytes in the platform charset, not characters.
								// In UTF-8, 140 three-byte characters come to exactly 420 bytes.
								if(msg_et.getText().toString().getBytes().length <= 420){
									DialogThread.showPopWindow(ChatActivity.this, new DialogThread.AsyncRunnable() {

										@Override
										public void onRun() {
											try {
												// 发送数据到service层
												sendStatus = messageService.sendMessage(friendId, msg_et.getText().toString().trim());

											} catch (Exception e) {
												// A failed send leaves no status, so onFinish shows
												// nothing as sent.
												sendStatus = null;
												Log.v("==commit opinionMsg==", e.getMessage());
												e.printStackTrace();
											}

										}

										@Override
										public void onFinish() throws Exception {
											if (sendStatus != null) {
												// Only the code "0" counts as success. Any other
												// code shows the failure toast.
												if (sendStatus.getCode().equals("0")) {
													// This fetches page 1 again in the background to
													// record the id of the newest message in sentMessageIds.
													obtainNewMsgs();

													Applications.toast(getString(R.string.sendmsg_success));
													// 模拟
													com.belradex.camp.android.business.beans.Message newMsg = new com.belradex.camp.android.business.beans.Message();
													newMsg.setCreateTime(new Date());
													// The text is read before msg_et is cleared below.
													// Reversing the order would store an empty message.
													newMsg.setMessage(msg_et.getText().toString().trim());
													newMsg.setMySend(true);
													if( adapter != null ) {
														if( adapter.getData() != null ) {
															// The new message goes in at index 0, and the list
															// then scrolls to the last row.
															adapter.getData().add(0, newMsg);
															adapter.notifyDataSetChanged();
															chatList.setSelection(adapter.getData().size()-1);
														}
													}else{
														// This path runs when no messages were loaded at
														// start, so the sent message becomes the list's only
														// item.
														msgList = new ArrayList<com.belradex.camp.android.business.beans.Message>();
														msgList.add(newMsg);
														adapter = new ChatAdapter(ChatActivity.this, msgList, friend, user, handler);
														chatList.setAdapter(adapter);
													}
													// Keeps the shown count in step with the local
													// insert.
													cnt++;
													counts.setText(getString(R.string.message) + " 【" + cnt + "】");
													msg_et.setText("");
												} else {
													Applications.toast(getString(R.string.sendmsg_fail));
												}
											}
										}

										@Override
										public void onCancel() throws Exception {
										}

									});
								}else{
									Applications.toast(getString(R.string.sendmsg_limit));
								}


						}
					}
				}
			}
		});

	}

	/**
	 * Static, so every chat screen shares it. Entries are keyed by message text, so a repeated
	 * text overwrites the earlier id.
	 */
	public static HashMap<String, Long> sentMessageIds = new HashMap<String, Long>();
	/**
	 * Reads the first page with a new Page object, so the refresh paging position in page is not
	 * changed.
	 */
	private void obtainNewMsgs() {
		// Clearing empties the list object returned by the previous call before it is replaced.
		if(newMsgList != null && newMsgList.size()>0){
			newMsgList.clear();
		}
		DialogThread.showWithNoWindow(ChatActivity.this, new DialogThread.AsyncRunnable() {

			@Override
			public void onRun() throws Exception {
				newsMap = messageService.messageForFriend(friendId, new Page(1, 10));
				
			}

			@Override
			public void onFinish() throws Exception {
				if (newsMap != null) {
					newMsgList = (List<com.belradex.camp.android.business.beans.Message>) newsMap.get("messages");
					if(newMsgList != null && newMsgList.size()>0){
						// Only the first message of page 1 is recorded. If it has no elements,
						// nothing is stored.
						sentMessageIds.put(newMsgList.get(0).getMessage(), newMsgList.get(0).getId());
					}
				}
			}

			@Override
			public void onCancel() throws Exception {
				
			}

		});
		
	}
	@Override
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

}
