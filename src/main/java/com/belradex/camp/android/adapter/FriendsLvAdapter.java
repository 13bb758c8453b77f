/*
 * Shows a list of users for one of three lists picked by code (buddies, fans or attentions) and
 * lets the user act on each entry. Each row shows name, description, avatar and, for buddies, an
 * unread count. The avatar opens the user's home page, and the pop icon opens a popup with a
 * message action and an add- or cancel-attention action. That action runs the UserService call in
 * DialogThread's onRun and applies the result in onFinish, which removes the user from myFriends,
 * raises removeCnt and posts a count update to the handler. The result maps, status and user
 * fields are shared between onRun and onFinish, and at most one popup is tracked in mPopupWindow
 * at a time.
 */
package com.belradex.camp.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belradex.camp.android.R;
import com.belradex.camp.android.activity.BaseActivity;
import com.belradex.camp.android.activity.user.ChatActivity;
import com.belradex.camp.android.activity.user.FriendsActivity;
import com.belradex.camp.android.activity.user.HomePageActivity;
import com.belradex.camp.android.business.UserService;
import com.belradex.camp.android.business.beans.User;
import com.belradex.camp.android.business.parser.Status;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.android.util.BitMapManager;
import com.belradex.camp.android.util.DialogThread;

import java.util.List;
import java.util.Map;

public class FriendsLvAdapter extends BaseAdapter {
	/**
	 * Results of the last addAttention and cancelAttention calls; onRun writes them and onFinish
	 * reads them, so they hold one request at a time.
	 */
	Map<String, Object> addMaps;
	Map<String, Object> cancelMaps;
	PackageManager packageManager;
	PopupWindow mPopupWindow;
	UserService userService;
	/**
	 * Which list this adapter shows, compared with FriendsActivity.MY_BUDDYS, MY_FANS and
	 * MY_ATTENTIONS to choose row content, popup actions and which service call runs.
	 */
	int code;
	/**
	 * Count of users removed through this adapter since it was created; it is never reset and is
	 * sent to the handler, so after two successful removals "cnt" is 2.
	 */
	int removeCnt;

	Context context;

	Handler handler;
	List<User> myFriends;
	/**
	 * Set to true after the first successful removal and never set back to false by this adapter.
	 */
	public boolean isRomed = false;
	User user;
	Status delStatus;
	Status attStatus;
	/**
	 * Overshoot curve for the popup's scale animation: f = 0 gives -0.01, it peaks at 1.2 near f =
	 * 0.71 and ends at about 0.9975 for f = 1.
	 */
	Interpolator mInterpolator = new Interpolator() {
		@Override
		public float getInterpolation(float f) {
			float inner = 1.55f * f - 1.1f;
			return 1.2f - inner * inner;
		}
	};

	public FriendsLvAdapter(Context context,
			List<User> myFriends, int code,
			Handler handler) {
		this.context = context;
		this.myFriends = myFriends;
		this.code = code;
		this.handler = handler;
		userService = new UserService();
	}
	
	/**
	 * Appends to the existing list rather than replacing it, so myFriends must be non-null and
	 * modifiable; a null or empty argument changes nothing and triggers no redraw.
	 */
	public void setData(List<User> mFriends) {
		if (null !=mFriends
				&& mFriends.size() > 0) {
			myFriends.addAll(mFriends);
			notifyDataSetChanged();
		}
	}

	/**
	 * Clearing the field after dismissing lets later calls see that no popup is open.
	 */
	public void dismissPopUpwindow() {
		if (null != mPopupWindow && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}

	User newFriend;

	@Override
	public int getCount() {
		return (null!=myFriends)?myFriends.size():0;
	}

	@Override
	public Object getItem(int position) {
		return (null!= myFriends)?myFriends.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Holder pattern: views are looked up once per inflated row and kept in the tag, so a
		// recycled row skips findViewById.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.friends_item, null);
			holder.userphoto = (ImageView) convertView
					.findViewById(R.id.userphoto);
			holder.username = (TextView) convertView.findViewById(R.id.username);// 在线名称
			holder.userDescription = (TextView) convertView
					.findViewById(R.id.userDescription);
			holder.userUnreadMsg = (TextView) convertView
					.findViewById(R.id.user_unread_count);
			holder.iconPop = (LinearLayout) convertView
					.findViewById(R.id.iconPop);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (myFriends != null) {
			final User friend = myFriends.get(position);
			if (friend != null) {
				holder.username.setText(friend.getName());
				holder.userDescription.setText(friend.getDescription());
				// Counts above 9 are shown as "9", so 12 unread messages display as "9".
				if (code == FriendsActivity.MY_BUDDYS) {
					if (friend.getOtherToMeUnRead() > 9) {
						holder.userUnreadMsg.setText("9");
					} else {
						holder.userUnreadMsg.setText(friend.getOtherToMeUnRead()
								+ "");
					}
				} else {
					// Lists other than buddies remove the badge background instead of showing a
					// count.
					holder.userUnreadMsg.setBackgroundDrawable(null);
				}
				
				if (friend.getPhoto() != null && !friend.getPhoto().equals("")) {
					final ViewHolder rowHolder = holder;
					// The bitmap returned now fills the image at once; when the load finishes, the
					// callback sets the bitmap on the holder captured for this row and redraws the
					// list.
					holder.userphoto.setImageBitmap(BitMapManager.getRoundBitmap(new BitMapManager.BitmapCallBack(){
						@Override
						public void onSucssed(Bitmap bitmap) throws Exception {
							rowHolder.userphoto.setImageBitmap(bitmap);
							notifyDataSetChanged();
						}}, friend.getPhoto(), BitMapManager.ANGLE.ONE_EIGHTH));
				} else {
					holder.userphoto.setImageBitmap(BitmapFactory
							.decodeResource(context.getResources(),
									R.drawable.default_face_bg));
				}
				
				// 设置跳转到个人主页
				holder.userphoto.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The cast means the adapter's context must be a FriendsActivity, or a tap
						// on the avatar throws ClassCastException.
						Intent intent = new Intent((FriendsActivity) context,
								HomePageActivity.class);
						intent.putExtra("USER-ID", friend.getId());
						intent.putExtra("USER-NAME", friend.getName());
						context.startActivity(intent);
					}
				});

				// Listeners are set again on every bind so a recycled row acts on the friend now
				// shown in it; any open popup is closed before a new one opens.
				holder.iconPop.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissPopUpwindow();
						showItemPopWindow(v, friend);
					}
				});
			}
		}
		final ViewHolder h = holder;
		// Tapping the row itself only moves focus to the description and closes any open popup.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				h.userDescription.requestFocus();
				dismissPopUpwindow();
			}
		});
		return convertView;
	}

	/**
	 * Builds and shows the action popup next to the tapped view for one friend and wires its two
	 * actions. The popup is kept in mPopupWindow so dismissPopUpwindow can close it later.
	 */
	public void showItemPopWindow(View view, final User friend) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		View myview = LayoutInflater.from(context).inflate(
				R.layout.friend_popup_item, null);
		LinearLayout popLayout = (LinearLayout) myview
				.findViewById(R.id.popup_layout);
		LinearLayout ib_sendMsg = (LinearLayout) myview
				.findViewById(R.id.sendMsg);
		LinearLayout ib_delOrAtt = (LinearLayout) myview
				.findViewById(R.id.delOrAttlayout);

		ImageButton icon_delOrAtt = (ImageButton) myview
				.findViewById(R.id.delOrAtt);
		ImageButton icon_msg = (ImageButton) myview.findViewById(R.id.msgIv);

		TextView tv_Delete = (TextView) myview.findViewById(R.id.txDel);
		TextView tv_unread = (TextView) myview.findViewById(R.id.unread);
		// For fans the second action is shown as add attention; other lists keep the icon and text
		// the layout defines.
		if (code == FriendsActivity.MY_FANS) {
			icon_delOrAtt.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.friend_pop_attention1));
			tv_Delete.setText(context.getResources().getString(
					R.string.attention_friend));
		}
		if (code == FriendsActivity.MY_BUDDYS) {
			if (friend.getOtherToMeUnRead() > 9) {
				tv_unread.setText("9");
			} else {
				tv_unread.setText(friend.getOtherToMeUnRead() + "");
			}
		} else {
			// Outside the buddy list the unread badge is hidden and the message icon grayed,
			// matching the toast given on tap.
			tv_unread.setVisibility(View.GONE);
			icon_msg.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.friend_pop_msg_gray));
		}
		ib_sendMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (code == FriendsActivity.MY_BUDDYS) {
					Intent intent = new Intent(context, ChatActivity.class);
					intent.putExtra("USER-ID", friend.getId());
					context.startActivity(intent);
				} else {
					Applications.toast("您与对方还不是好友！");
				}
			}
		});

		ib_delOrAtt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopUpwindow();
				// Without a network only the toast is shown and no request starts.
				if (Applications.isNetworkAvailable()) {
					DialogThread.showPopWindow(context, new DialogThread.AsyncRunnable(){
						@Override
						public void onRun() {
							// Both maps are cleared so onFinish sees only this request's result.
							addMaps = null;
							cancelMaps = null;
							try {
								if (code == FriendsActivity.MY_FANS) {
									addMaps = userService.addAttention(friend.getId());
								} else {
									if (code == FriendsActivity.MY_ATTENTIONS || code == FriendsActivity.MY_BUDDYS) {
										cancelMaps = userService.cancelAttention(friend.getId());
									}
								}
							} catch (Exception e) {
								// Any failure of the service call is handled as a login timeout
								// when the context is a BaseActivity. The result map then stays
								// null.
								if (context instanceof BaseActivity) {
									((BaseActivity)context).handleLoginTimeoutException();
								}
							}
						}
						@Override
						public void onFinish() throws Exception {
							// A status code of "0" counts as success; any other code shows the
							// failure toast, and a null map or status leaves the list untouched
							// and shows nothing.
							if (code == FriendsActivity.MY_FANS) {
								if (addMaps != null) {
									user = (User) addMaps.get("user");
									attStatus = (Status) addMaps
											.get("status");
									if (attStatus != null) {
										if (attStatus.getCode().equals("0")) {
											// 这里是接收message信号,因为移除了 不能用index！
											myFriends.remove(friend);
											isRomed = true;
											removeCnt++;
											notifyDataSetChanged();
											// UPDATA_FANS carries the fans count in arg1 and the
											// friends count in arg2, plus the running removal
											// count as "cnt". Both args stay 0 when no user came
											// back.
											Message msg = new Message();
											msg.what = FriendsActivity.UPDATA_FANS;
											if (user != null) {
												msg.arg1 = user.getFansCount();
												msg.arg2 = user.getFriendsCount();
											}
											Bundle b = new Bundle();
											b.putInt("cnt", removeCnt);
											msg.setData(b);
											handler.sendMessage(msg);
											Applications.toast(context.getString(R.string.make_friend));
										} else {
											Applications.toast(context.getString(R.string.cancel_attention_fail));
										}
									}
								}
							} else {
								if ((code == FriendsActivity.MY_ATTENTIONS || code == FriendsActivity.MY_BUDDYS)) {
									if (cancelMaps != null) {
										user = (User) cancelMaps.get("user");
										delStatus = (Status) cancelMaps
												.get("status");
										if (delStatus != null) {
											if (delStatus.getCode().equals("0")) {
												isRomed = true;
												myFriends.remove(friend);
												removeCnt++;
												notifyDataSetChanged();
												Applications.toast(context.getString(R.string.cancel_attention_success));
												// MY_ATTENTIONS sends UPDATA_ATTENTIONS with the
												// attention count and removeCnt. MY_BUDDYS sends
												// UPDATA_BUDDYS with the friends and fans counts,
												// plus "cnt".
												if (code == FriendsActivity.MY_ATTENTIONS) {
													Message msg = new Message();
													msg.what = FriendsActivity.UPDATA_ATTENTIONS;
													if (user != null) {
														msg.arg1 = user.getAttentionCount();
														msg.arg2 = removeCnt;
													}
													handler.sendMessage(msg);
												} else {
													Message msg = new Message();
													msg.what = FriendsActivity.UPDATA_BUDDYS;
													if (user != null) {
														msg.arg1 = user.getFriendsCount();
														msg.arg2 = user.getFansCount();
													}
													Bundle b = new Bundle();
													b.putInt("cnt", removeCnt);
													msg.setData(b);
													handler.sendMessage(msg);
												}
											} else {
												Applications.toast(context.getString(R.string.cancel_attention_fail));
											}
										}
									}
								}
							}
						}
						@Override
						public void onCancel() throws Exception {

						}}
					);
				} else {
					Applications.toast(context.getString(R.string.prompt_network_invalid));
				}
			}
		});

		mPopupWindow = new PopupWindow(myview, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Popup placement uses the tapped view's window position. When its y is above 630, the
		// popup goes 55 above it with the up-facing background; otherwise it goes 44 below. Fans
		// shift left by 180 or 177, other lists by 196 or 195. For a fans icon at (400, 700), x =
		// 220 and y = 645.
		int x = 0;
		int y = 0;
		if (code == FriendsActivity.MY_FANS) {
			if (location[1] > 630) {
				popLayout.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.friend_pop_back_up));
				x = location[0] - 180;
				y = location[1] - 55;
			} else {
				x = location[0] - 177;
				y = location[1] + 44;
			}
		} else {
			if (location[1] > 630) {
				popLayout.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.friend_pop_back_up));
				x = location[0] - 196;
				y = location[1] - 55;
			} else {
				x = location[0] - 195;
				y = location[1] + 44;
			}
		}

		// The window style (MyAnimations) and the view animation both use popup_enter. The view
		// animation runs for 1000 ms on the overshoot curve.
		mPopupWindow.setAnimationStyle(R.style.MyAnimations);
		Animation scale = AnimationUtils.loadAnimation(context,
				R.anim.popup_enter);
		scale.setInterpolator(mInterpolator);
		scale.setDuration(1000);
		// With LEFT | TOP gravity, x and y are offsets from the window's top-left corner, matching
		// the window coordinates read above.
		mPopupWindow.showAtLocation(view, Gravity.LEFT | Gravity.TOP, x, y);
		myview.startAnimation(scale);
	}

	/**
	 * Caches one row's child views; getView stores it as the row's tag.
	 */
	static class ViewHolder {
		public ImageView userphoto;// 在线头像

		public TextView username;// 在线名称

		public TextView userDescription;

		public TextView userUnreadMsg;

		public LinearLayout iconPop;
	}
}
