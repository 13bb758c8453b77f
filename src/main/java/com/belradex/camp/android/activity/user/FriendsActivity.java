/*
 * Shows the signed-in user's profile header over one pull-to-load list with four tabs: unread
 * messages, friends, followed users and fans. The data comes from UserService and MessageService.
 * Each fetch stores its result in a field, and the matching onFinish callback turns that field
 * into a list adapter and a button label. onResume builds fresh pagers and reloads the user and
 * the current tab, a tab click reloads page one, and pulling up appends the next page. A shared
 * Handler takes count updates from the list adapters and adjusts labels, the unread count and the
 * pagers.
 */
package com.belradex.camp.android.activity.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belradex.camp.android.R;
import com.belradex.camp.android.activity.BaseActivity;
import com.belradex.camp.android.activity.joy.SearchJoyActivity;
import com.belradex.camp.android.adapter.FriendsLvAdapter;
import com.belradex.camp.android.adapter.MessageLvAdapter;
import com.belradex.camp.android.business.LoginTimeOutException;
import com.belradex.camp.android.business.MessageService;
import com.belradex.camp.android.business.ParseException;
import com.belradex.camp.android.business.UserService;
import com.belradex.camp.android.business.beans.User;
import com.belradex.camp.android.business.parser.Page;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.android.util.BitMapManager;
import com.belradex.camp.android.util.DialogThread;
import com.belradex.camp.android.view.BuddyDialog;
import com.belradex.camp.android.view.BuddySlidingMenu;
import com.belradex.camp.android.view.SlidingMenu;
import com.belradex.camp.android.view.XListView;

import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the header buttons and as the XListView listener whose
 * onLoadMore fetches the next page of the current tab.
 */
public class FriendsActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	/* for onClick Event */
	private BuddySlidingMenu slidingMenu;
	/**
	 * Each tab button's label is its name, a newline, then a count; invite opens InviteActivity
	 * instead of switching tabs.
	 */
	Button invite, buddy, myMsg, attention, bt_fans;
	LinearLayout contentView;
	XListView friendsList;
	
	/* for Data */
	List<com.belradex.camp.android.business.beans.Message> msgList;
	/**
	 * First pages of the three relation lists, fetched 10 rows at a time; loadMore appends later
	 * pages to these same lists.
	 */
	List<User> myFriends, myAttentions, myFans;
	/**
	 * The most recent extra page fetched by loadMore for each relation list, appended to the
	 * matching list above in onFinish.
	 */
	List<User> loadFans, loadBuddys, loadAttentions;
	/**
	 * The three my*Adapter fields are built by dataList for page one; friendAdapter is rebuilt by
	 * loadMore over the grown list.
	 */
	FriendsLvAdapter myFriendsAdapter, myAttentionsAdapter, myFansAdapter,
			friendAdapter;
	MessageLvAdapter adapter;
	UserService userService;
	MessageService messageService;
	User loginUser;
	/**
	 * page drives the message list and otherPage drives the three relation lists; onResume
	 * recreates both at page 1 with 10 rows.
	 */
	Page page, otherPage;
	/**
	 * Result of MessageService.messageList, read under the keys "messages" (the list) and
	 * "unreadCount" (a numeric string).
	 */
	Map<String, Object> msgMap;

	/* for User Info */
	TextView userName, userDescription;
	ImageView userPhoto;
	/**
	 * Tab the list currently shows, one of the MY_* values; it starts as MY_BUDDYS, so onResume's
	 * non-zero check passes from the first resume on.
	 */
	int visibleButton;
	long userId;
	int unreadCount = 0;

	/* for constant */
	public static final int MY_MESSAGES = 1;
	public static final int MY_BUDDYS = 2;
	public static final int MY_ATTENTIONS = 3;
	public static final int MY_FANS = 4;
	public static final int UPDATA_BUDDYS = 6;
	public static final int UPDATA_ATTENTIONS = 7;
	public static final int UPDATA_FANS = 8;
	public static final int UPDATA_ALL = 9;
	public static final int UPDATA_MESSAGES = 16;

	/**
	 * Passed to every list adapter, and exposed through getHandler, so adapter actions can report
	 * new counts back to the header buttons.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// arg1 is subtracted only while the count is positive; for example, 3 unread with arg1
			// 1 shows 2.
			case UPDATA_MESSAGES:// 减1
				if (unreadCount > 0) {
					unreadCount -= msg.arg1;
					myMsg.setText(getString(R.string.message) + "\n"
							+ unreadCount);
				}
				break;
			case UPDATA_ALL:
				// obj carries a User with fresh counts for all three relation buttons, after which
				// the message list is fetched again.
				if (msg.obj != null) {
					User msgUser = (User) msg.obj;
					buddy.setText(getString(R.string.buddy) + "\n"
							+ msgUser.getFriendsCount());
					attention.setText(getString(R.string.attentions) + "\n"
							+ msgUser.getAttentionCount());
					bt_fans.setText(getString(R.string.fans) + "\n"
							+ msgUser.getFansCount());
					updateChatList();
				}
				break;
			case UPDATA_ATTENTIONS:
				attention.setText(getString(R.string.attentions) + "\n"
						+ msg.arg1);
				// When arg2 equals the pager's 10 rows, otherPage steps back one page with a floor
				// of 1: page 3 becomes 2, and pages 2 and 1 become 1. Because loadMore advances
				// before fetching, the next pull from page 2 asks for page 3 again.
				if (msg.arg2 == 10) {
					if (otherPage.getPage() <= 2) {
						otherPage.setPage(1);
					} else {
						otherPage.setPage(otherPage.getPage() - 1);
					}
				}
				// arg1 is the new followed-user count, so zero means nothing remains to load.
				if (msg.arg1 == 0) {
					friendsList.setPullLoadEnable(false);
					friendsList.setNoMoreDataState(true);
				}
				// Once the followed list is empty, it is fetched again for the current otherPage
				// without advancing it.
				if (myAttentions.size() <= 0) {
					loadMore(visibleButton, true);
				}
				break;
			case UPDATA_BUDDYS:
				buddy.setText(getString(R.string.buddy) + "\n" + msg.arg1);
				bt_fans.setText(getString(R.string.fans) + "\n" + msg.arg2);
				// The same step-back rule as for attentions, but on the message pager page, with
				// the row count read from the Bundle key "cnt".
				if (msg.getData() != null && msg.getData().getInt("cnt") == 10) {
					if (page.getPage() <= 2) {
						page.setPage(1);
					} else {
						page.setPage(page.getPage() - 1);
					}
				}
				break;
			case UPDATA_FANS:
				bt_fans.setText(getString(R.string.fans) + "\n" + msg.arg1);
				buddy.setText(getString(R.string.buddy) + "\n" + msg.arg2);
				// Same step-back rule applied to otherPage for the fans list.
				if (msg.getData() != null && msg.getData().getInt("cnt") == 10) {
					if (otherPage.getPage() <= 2) {
						otherPage.setPage(1);
					} else {
						otherPage.setPage(otherPage.getPage() - 1);
					}
				}
				break;

			default:
				break;
			}
		}

	};

	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout stays hidden until initLoginUser's onFinish has a user to show.
		contentView = (LinearLayout) LinearLayout.inflate(this,
				R.layout.friendslayout, null);
		contentView.setVisibility(View.GONE);
		slidingMenu = new BuddySlidingMenu(this, contentView,
				getString(R.string.buddy));
		userService = new UserService();

		// Read once per creation; every later fetch in this class uses this id rather than its own
		// parameter.
		userId = Applications.getCurrentUser().getId();

		// The menu button closes any adapter popup before sliding the menu.
		SlidingMenu.TitleBarButtonHandler h = new SlidingMenu.TitleBarButtonHandler() {
			public void handle() {
				// 消除掉popWindow
				dismiss();
				slidingMenu.slide();
			}
		};
		slidingMenu.setLeftTitleBarButton(SlidingMenu.TitleBarButtonAction.SystemMenu, h, null);
		slidingMenu.setRightTitleBarButton(SlidingMenu.TitleBarButtonAction.Profile,
				new SlidingMenu.TitleBarButtonHandler() {
					@Override
					public void handle() {
						// Opens PersonalInfo for the same user id unless the running activity is
						// itself PersonalInfo.
						if (!FriendsActivity.this.getClass().getCanonicalName().equals(PersonalInfo.class.getCanonicalName())) {
							Intent i = new Intent(FriendsActivity.this, PersonalInfo.class);
							i.putExtra("USER-ID", userId);
							startActivity(i);
						}
					}
				}, null);

		// initContentview must run after contentView is inflated, and visibleButton must be set
		// before onResume reads it.
		initContentview();
		visibleButton = MY_BUDDYS;
		messageService = new MessageService();
	}

	/**
	 * Closes the popup of each adapter that has been created; adapters still null are skipped.
	 */
	private void dismiss() {
		if (myFriendsAdapter != null) {
			myFriendsAdapter.dismissPopUpwindow();
		}
		if (myAttentionsAdapter != null) {
			myAttentionsAdapter.dismissPopUpwindow();
		}
		if (adapter != null) {
			adapter.dismissPopUpwindow();
		}
		if (friendAdapter != null) {
			friendAdapter.dismissPopUpwindow();
		}
		if (myFansAdapter != null) {
			myFansAdapter.dismissPopUpwindow();
		}
	}

	private void initContentview() {
		friendsList = (XListView) contentView.findViewById(R.id.friend_listview);
		// Pull-to-load starts enabled; setFoot and the load callbacks switch it off when a short
		// or empty page arrives.
		friendsList.setPullLoadEnable(true);
		friendsList.setXListViewListener(this);
		// Any change in scroll state closes open popups, so a popup never stays over rows that
		// have moved.
		friendsList.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				dismiss();
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		
		// 个人信息
		userPhoto = (ImageView) contentView.findViewById(R.id.userphoto);
		userName = (TextView) contentView.findViewById(R.id.username);
		userDescription = (TextView) contentView.findViewById(R.id.userdescription);
		// Focus stays on the description, and a click on it takes focus back.
		userDescription.requestFocus();
		userDescription.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				userDescription.requestFocus();
			}
		});

		// 消息
		myMsg = (Button) contentView.findViewById(R.id.messagecnt);
		myMsg.setOnClickListener(this);
		buddy = (Button) contentView.findViewById(R.id.buddy);
		// The friends tab is drawn as selected to match the MY_BUDDYS value visibleButton gets in
		// onCreate.
		buddy.setBackgroundDrawable(getResources().getDrawable(R.drawable.friendbtn_checked));
		buddy.setOnClickListener(this);
		attention = (Button) contentView.findViewById(R.id.attention);
		attention.setOnClickListener(this);
		bt_fans = (Button) contentView.findViewById(R.id.fans);
		bt_fans.setOnClickListener(this);
		invite = (Button) contentView.findViewById(R.id.invite);
		invite.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// New pagers on each resume reset paging, so returning to this screen reloads from the
		// first page.
		page = new Page(1, 10);
		otherPage = new Page(1, 10);
		dismiss();
		if (visibleButton != 0) {
			// 登陆，获取个人信息
			initLoginUser(userId, visibleButton);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		dismiss();
	}

	/**
	 * Fetches one more page for type; with isReload false it first advances otherPage, and with
	 * isReload true it fetches the current page again.
	 */
	private void loadMore(final int type, final boolean isReload) {
		// 有网络
		if (Applications.isNetworkAvailable(this)) {
			if (!isReload) {
				otherPage.setPage(otherPage.getPage() + 1);
			}
			// 加载数据
			DialogThread.AsyncRunnableWithError errHandler = new DialogThread.AsyncRunnableWithError() {
				@Override
				public void onRun() throws Exception {
					try {
						if (type == MY_MESSAGES) {
							// Messages page through page, advanced here, while otherPage is also
							// advanced above whenever isReload is false.
							page.setPage(page.getPage() + 1);
							msgMap = messageService.messageList(page);
						} else if (type == MY_ATTENTIONS) {
							loadAttentions = userService.userRelationShipList(
									otherPage.getPage(), otherPage.getRows(),
									"myAttentions", userId, loginUser);
						} else if (type == MY_FANS) {
							loadFans = userService.userRelationShipList(
									otherPage.getPage(), otherPage.getRows(),
									"myFans", userId, loginUser);
						} else if (type == MY_BUDDYS) {
							loadBuddys = userService.userRelationShipList(
									otherPage.getPage(), otherPage.getRows(),
									"myFriends", userId, loginUser);
						}
					} catch (ParseException e) {
						Log.v("=getChat ParseException=", e.getMessage());
						e.printStackTrace();
					} catch (LoginTimeOutException e) {
						e.printStackTrace();
						handleLoginTimeoutException();
					}

				}

				@Override
				public void onFinish() throws Exception {
					// Pull-to-load is reset first so that setFoot or an empty result decides the
					// final footer state.
					friendsList.setPullLoadEnable(true);
					friendsList.setNoMoreDataState(false);
					if (type == MY_MESSAGES) {
						if (msgMap != null) {
							// The unread label and unreadCount are replaced by the server's count
							// for this page.
							msgList = (List<com.belradex.camp.android.business.beans.Message>) msgMap.get("messages");
							String cnt = (String) msgMap.get("unreadCount");
							myMsg.setText(getString(R.string.message) + "\n"
									+ cnt);
							unreadCount = Integer.parseInt(cnt);
							if (msgList != null && msgList.size() > 0) {
								setFoot(msgList.size());
								// The message adapter is made only once and then given each new
								// list through setData.
								if (adapter == null) {
									adapter = new MessageLvAdapter(FriendsActivity.this, msgList, loginUser.getMessageCount(), handler);
								}
								adapter.setData(msgList);
								friendsList.stopLoadMore();
							} else {
								Applications.toast(getString(R.string.no_more_data));
								friendsList.setFooterDividersEnabled(false);
								friendsList.setPullLoadEnable(false);
								friendsList.setNoMoreDataState(true);
							}
						}else{
							Applications.toast(getString(R.string.request_msg_fail));
						}
					} else if (type == MY_BUDDYS) {
						if (loadBuddys != null && loadBuddys.size() > 0) {
							setFoot(loadBuddys.size());
							myFriends.addAll(loadBuddys);
							// A new adapter wraps the grown list, and the selection moves to the
							// first new row: with 10 rows held and 10 loaded, size is 20, so row
							// 10 is selected.
							friendAdapter = new FriendsLvAdapter(
									FriendsActivity.this, myFriends, MY_BUDDYS,
									handler);
							friendsList.setAdapter(friendAdapter);
							friendsList.setSelection(myFriends.size()
									- loadBuddys.size());
							friendsList.stopLoadMore();
						} else {
							Applications.toast(getString(R.string.no_more_data));
							friendsList.setFooterDividersEnabled(false);
							friendsList.setPullLoadEnable(false);
							friendsList.setNoMoreDataState(true);
						}
					} else if (type == MY_ATTENTIONS) {
						if (loadAttentions != null && loadAttentions.size() > 0) {
							setFoot(loadAttentions.size());
							myAttentions.addAll(loadAttentions);
							friendAdapter = new FriendsLvAdapter(
									FriendsActivity.this, myAttentions,
									MY_ATTENTIONS, handler);
							friendsList.setAdapter(friendAdapter);
							friendsList.setSelection(myAttentions.size()
									- loadAttentions.size());
							friendsList.stopLoadMore();
						} else {
							Applications.toast(getString(R.string.no_more_data));
							friendsList.setFooterDividersEnabled(false);
							friendsList.setPullLoadEnable(false);
							friendsList.setNoMoreDataState(true);
						}
					} else if (type == MY_FANS) {
						if (loadFans != null && loadFans.size() > 0) {
							setFoot(loadFans.size());
							myFans.addAll(loadFans);
							friendAdapter = new FriendsLvAdapter(
									FriendsActivity.this, myFans, MY_FANS,
									handler);
							friendsList.setAdapter(friendAdapter);
							friendsList.setSelection(myFans.size()
									- loadFans.size());
							friendsList.stopLoadMore();
						} else {
							Applications.toast(getString(R.string.no_more_data));
							friendsList.setFooterDividersEnabled(false);
							friendsList.setPullLoadEnable(false);
							friendsList.setNoMoreDataState(true);
						}
					}
				}

				@Override
				public void onError() throws Exception {
				}

				@Override
				public void onCancel() throws Exception {
				}
			};

			// Runs the fetch and its callbacks under a pop-up window, and only when the network
			// check passed.
			DialogThread.showPopWindow(this, errHandler);
		}
	}

	private void initLoginUser(final long id, final int type) {
		// Fetches the user, then page one (10 rows) of the list for type; any exception, whatever
		// its kind, goes to handleLoginTimeoutException.
		if (Applications.isNetworkAvailable(this)) {
			DialogThread.showPopWindow(this, new DialogThread.AsyncRunnable() {
				@Override
				public void onRun() {
					try {
						loginUser = userService.userInfo(userId);
						if (type == MY_ATTENTIONS) {
							myAttentions = userService.userRelationShipList(1, 10, "myAttentions",
											userId, loginUser);
						} else if (type == MY_FANS) {
							myFans = userService.userRelationShipList(1, 10, "myFans", userId, loginUser);
						} else if (type == MY_BUDDYS) {
							myFriends = userService.userRelationShipList(1, 10,	"myFriends", userId, loginUser);
						} else if (type == MY_MESSAGES) {
							msgMap = messageService.messageList(new Page(1,10));
						}
					} catch (Exception e) {
						handleLoginTimeoutException();
						e.printStackTrace();
					}
				}

				@Override
				public void onFinish() throws Exception {
					// 获取信息如果全部完成
					friendsList.setPullLoadEnable(true);
					friendsList.setNoMoreDataState(false);
					// Without a user, only a toast is shown, and contentView stays hidden.
					if (loginUser != null) {
						if (loginUser.getPhoto() != null) {
							// The bitmap returned by getBitmap is shown at once, and the callback
							// sets the image again once onSucssed delivers one.
							userPhoto.setImageBitmap(BitMapManager.getBitmap(new BitMapManager.BitmapCallBack() {
										@Override
										public void onSucssed(Bitmap bitmap)
												throws Exception {
											userPhoto.setImageBitmap(bitmap);
										}
									}, loginUser.getPhoto()));
						}else{
							userPhoto.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_face_bg));
						}
						userName.setText(loginUser.getName());
						userDescription.setText(loginUser.getDescription());
						// unreadCount is reset to the server's count, so later UPDATA_MESSAGES
						// decrements start from it.
						unreadCount = loginUser.getMessageCount();
						myMsg.setText(getString(R.string.message) + "\n"
								+ loginUser.getMessageCount());
						buddy.setText(getString(R.string.buddy) + "\n"
								+ loginUser.getFriendsCount());
						attention.setText(getString(R.string.attentions) + "\n"
								+ loginUser.getAttentionCount());
						bt_fans.setText(getString(R.string.fans) + "\n"
								+ loginUser.getFansCount());
						
						//整理数据
						dataList(type);
						contentView.setVisibility(View.VISIBLE);
					} else {
						Applications.toast(getString(R.string.request_error));
					}
				}

				@Override
				public void onCancel() throws Exception {
				}
			});
		}
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		dismiss();
		return super.onTouchEvent(event);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		dismiss();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// Each tab click closes popups, marks its button as checked and the rest as unchecked,
		// then fetches that tab's first page.
		switch (v.getId()) {
		case R.id.messagecnt:// 未读消息
			// The messages tab sets visibleButton here, while the relation tabs set it inside
			// initOtherList, only when the network is available.
			visibleButton = MY_MESSAGES;
			myMsg.setBackgroundDrawable(getResources().getDrawable(R.drawable.friendbtn_checked));
			buddy.setBackgroundDrawable(getResources().getDrawable(R.drawable.friendbtn_selector));
			attention.setBackgroundDrawable(getResources().getDrawable(R.drawable.friendbtn_selector));
			bt_fans.setBackgroundDrawable(getResources().getDrawable(R.drawable.friendbtn_selector));
			getChatList();
			break;
		case R.id.buddy:// 朋友列表
			// otherPage goes back to page 1 so that a later loadMore continues from page 2.
			otherPage.setPage(1); // 重置page
			buddy.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.friendbtn_checked));
			myMsg.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.friendbtn_selector));
			attention.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.friendbtn_selector));
			bt_fans.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.friendbtn_selector));
			// 得到列表
			initOtherList(MY_BUDDYS);
			break;
		case R.id.attention:// 关注列表
			otherPage.setPage(1); // 重置page
			attention.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.friendbtn_checked));
			myMsg.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.friendbtn_selector));
			buddy.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.friendbtn_selector));
			bt_fans.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.friendbtn_selector));
			initOtherList(MY_ATTENTIONS);
			break;
		case R.id.fans://粉丝
			otherPage.setPage(1); // 重置page
			bt_fans.setBackgroundDrawable(getResources().getDrawable(R.drawable.friendbtn_checked));
			myMsg.setBackgroundDrawable(getResources().getDrawable(R.drawable.friendbtn_selector));
			buddy.setBackgroundDrawable(getResources().getDrawable(R.drawable.friendbtn_selector));
			attention.setBackgroundDrawable(getResources().getDrawable(R.drawable.friendbtn_selector));
			initOtherList(MY_FANS);
			break;
		case R.id.invite:// 邀请朋友
			startActivity(new Intent(this, InviteActivity.class));
			break;
		}
	}

	// 消息
	private void getChatList() {
		// Reloads page one of the messages with a loading window and a failure text, replacing the
		// list's adapter.
		page.setPage(1);
		if (Applications.isNetworkAvailable(this)) {
			DialogThread.showPopWindow(this, new DialogThread.AsyncRunnable() {
				@Override
				public void onRun() {
					try {
						// The old list is emptied before the fetch, so a failed fetch leaves no
						// stale rows in it.
						if (msgList != null) {
							msgList.clear();
						}
						msgMap = messageService.messageList(page);
					} catch (ParseException e) {
						Log.v("=getChat ParseException=", e.getMessage());
						e.printStackTrace();
					} catch (LoginTimeOutException e) {
						handleLoginTimeoutException();
						e.printStackTrace();
					}

				}

				@Override
				public void onFinish() throws Exception {
					if (msgMap != null) {
						msgList = (List<com.belradex.camp.android.business.beans.Message>) msgMap.get("messages");
						String cnt = (String) msgMap.get("unreadCount");
						myMsg.setText(getString(R.string.message) + "\n" + cnt);
						unreadCount = Integer.parseInt(cnt);
						if (msgList != null) {
							setFoot(msgList.size());
						}
						if (msgList != null && msgList.size() > 0) {
							// A new adapter is built for each reload; an empty or null result
							// clears the list instead.
							adapter = new MessageLvAdapter(FriendsActivity.this,
									msgList,
									loginUser.getMessageCount(), handler);
							friendsList.setAdapter(adapter);
						} else {
							friendsList.setAdapter(null);
							Applications.toast(getString(R.string.chat_none));
						}
					} else {
						friendsList.setAdapter(null);
					}
				}

				@Override
				public void onCancel() throws Exception {
				}
			}, getString(R.string.loading_msg), getString(R.string.request_msg_fail));

		}
	}

	/**
	 * A page shorter than the 10-row page size means there is nothing after it: 7 rows disables
	 * pull-to-load, while 10 rows enables it.
	 */
	private void setFoot(int cnt) {
		if (cnt < 10) {
			friendsList.setFooterDividersEnabled(false);
			friendsList.setPullLoadEnable(false);
			friendsList.setNoMoreDataState(true);
		} else {
			friendsList.setFooterDividersEnabled(true);
			friendsList.setPullLoadEnable(true);
			friendsList.setNoMoreDataState(false);
		}
	}

	/**
	 * Turns the first page fetched for num into an adapter, sets the footer through setFoot, and
	 * refreshes that tab's count from loginUser.
	 */
	private void dataList(int num) {
		if (num == MY_ATTENTIONS) {
			// An empty friends or followed list shows a dialog that leads to the friend search,
			// while an empty fans list only shows a toast.
			if (myAttentions != null && !myAttentions.isEmpty()
					&& myAttentions.size() != 0) {
				setFoot(myAttentions.size());
				myAttentionsAdapter = new FriendsLvAdapter(this, myAttentions,
						MY_ATTENTIONS, handler);
				friendsList.setAdapter(myAttentionsAdapter);
			} else {
				friendsList.setPullLoadEnable(false);
				friendsList.setAdapter(null);
				dialogShow(getString(R.string.friend_prompt));
			}
			if (loginUser != null) {
				attention.setText(getString(R.string.attentions) + "\n"
						+ loginUser.getAttentionCount());
			}
		} else if (num == MY_FANS) {
			if (myFans != null && !myFans.isEmpty() && myFans.size() != 0) {
				setFoot(myFans.size());
				myFansAdapter = new FriendsLvAdapter(this, myFans,
						MY_FANS, handler);
				friendsList.setAdapter(myFansAdapter);
			} else {
				friendsList.setPullLoadEnable(false);
				friendsList.setAdapter(null);
				Applications.toast(getString(R.string.fans_none));
			}
			if (loginUser != null) {
				bt_fans.setText(getString(R.string.fans) + "\n"
						+ loginUser.getFansCount());
			}
		} else if (num == MY_BUDDYS) {
			if (myFriends != null && !myFriends.isEmpty() && myFriends.size() > 0) {
				setFoot(myFriends.size());
				myFriendsAdapter = new FriendsLvAdapter(this, myFriends, MY_BUDDYS, handler);
				friendsList.setAdapter(myFriendsAdapter);
			} else {
				friendsList.setPullLoadEnable(false);
				friendsList.setAdapter(null);
				dialogShow(getString(R.string.friend_prompt));
			}
			if (loginUser != null) {
				buddy.setText(getString(R.string.buddy) + "\n"
						+ loginUser.getFriendsCount());
			}
		} else if (num == MY_MESSAGES) {
			// The message branch reads msgMap as filled by initLoginUser and uses loginUser's
			// message count for the adapter.
			if (msgMap != null) {
				msgList = (List<com.belradex.camp.android.business.beans.Message>) msgMap.get("messages");
				String cnt = (String) msgMap.get("unreadCount");
				myMsg.setText(getString(R.string.message) + "\n" + cnt);
				unreadCount = Integer.parseInt(cnt);
				if (msgList != null) {
					setFoot(msgList.size());
				}
				if (msgList != null && msgList.size() > 0) {
					adapter = new MessageLvAdapter(FriendsActivity.this, msgList,
							loginUser.getMessageCount(), handler);
					friendsList.setAdapter(adapter);
				} else {
					friendsList.setAdapter(null);
					friendsList.setPullLoadEnable(false);
					Applications.toast(getString(R.string.chat_none));
				}
			} else {
				friendsList.setAdapter(null);
			}
		}
	}

	// 朋友、关注、粉丝列表
	private void initOtherList(final int num) {
		// Loads page one of the relation list num and shows it through dataList; with no network,
		// nothing changes, not even visibleButton.
		if (Applications.isNetworkAvailable(this)) {
			visibleButton = num;
			DialogThread.AsyncRunnable asyncRunnable = new DialogThread.AsyncRunnable() {
				@Override
				public void onRun() {
					try {
						if (num == MY_ATTENTIONS) {
							myAttentions = userService.userRelationShipList(1, 10, "myAttentions", userId, loginUser);
						} else if (num == MY_FANS) {
							myFans = userService.userRelationShipList(1, 10, "myFans", userId, loginUser);
						} else if (num == MY_BUDDYS) {
							myFriends = userService.userRelationShipList(1, 10, "myFriends", userId, loginUser);
						}
					} catch (LoginTimeOutException e) {
						e.printStackTrace();
						handleLoginTimeoutException();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFinish() throws Exception {
					// Pull-to-load is reset before dataList, so that setFoot or the empty branch
					// there decides the final footer state.
					friendsList.setPullLoadEnable(true);
					friendsList.setNoMoreDataState(false);
					dataList(num);
				}

				@Override
				public void onCancel() throws Exception {
				}
			};

			DialogThread.showPopWindow(this, asyncRunnable);
		}
	}

	// 更新消息列表
	private void updateChatList() {
		// Refreshes page one of the messages without a loading window after a UPDATA_ALL message.
		page.setPage(1);
		if (Applications.isNetworkAvailable(this)) {
			DialogThread.showWithNoWindow(this, new DialogThread.AsyncRunnable() {
				@Override
				public void onRun() {
					try {
						if (msgList != null) {
							msgList.clear();
						}
						msgMap = messageService.messageList(page);
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (LoginTimeOutException e) {
						handleLoginTimeoutException();
						e.printStackTrace();
					}
				}

				@Override
				public void onFinish() throws Exception {
					if (msgMap != null) {
						msgList = (List<com.belradex.camp.android.business.beans.Message>) msgMap.get("messages");
						String cnt = (String) msgMap.get("unreadCount");
						myMsg.setText(getString(R.string.message) + "\n" + cnt);
						unreadCount = Integer.parseInt(cnt);
						if (msgList != null && msgList.size() > 0) {
							setFoot(msgList.size());
							adapter = new MessageLvAdapter(FriendsActivity.this, msgList,
									loginUser.getMessageCount(), handler);
							friendsList.setAdapter(adapter);
							// Closes popups after the adapter swap, as they belonged to the rows
							// that were just replaced.
							dismiss();
						} else {
							friendsList.setAdapter(null);
							Applications.toast(getString(R.string.chat_none));
						}
					} else {
						friendsList.setAdapter(null);
					}
				}

				@Override
				public void onCancel() throws Exception {
				}
			});
		}
	}

	/**
	 * Shows a prompt whose confirm button opens SearchJoyActivity with "search" set to "friend";
	 * the text goes in the second of five entries.
	 */
	private void dialogShow(String dialogContent) {
		BuddyDialog.showDialog(this, getString(R.string.prompt),
				new CharSequence[] { "", dialogContent, "", "", "" }, "",
				new BuddyDialog.BuddyDialogOnClickListener() {
					@Override
					public void onSure() {
						Intent intent = new Intent(FriendsActivity.this,SearchJoyActivity.class);
						intent.putExtra("search", "friend");
						startActivity(intent);
					}
					@Override
					public void onCancel() {
					}
				});
	}

	/**
	 * Pulling up asks for the next page of the current tab, so isReload is false.
	 */
	@Override
	public void onLoadMore() {
		loadMore(visibleButton, false);
	}
}
