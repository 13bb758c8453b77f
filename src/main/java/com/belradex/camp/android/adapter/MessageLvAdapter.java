/*
 * Lists conversations (Message beans) by sender, with photo, name, description and an unread
 * count. A row button opens a popup offering "send message" and follow/unfollow. Only one popup
 * exists at a time. It is held in mPopupWindow; dismissPopUpwindow closes it and clears the field,
 * and showItemPopWindow opens a new one only when none is showing. Follow and unfollow run through
 * DialogThread: onRun calls UserService and stores the result map in a field, then onFinish reads
 * that field, shows a toast, and on success posts FriendsActivity.UPDATA_ALL to the handler.
 */
package com.belradex.camp.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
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
import com.belradex.camp.android.activity.user.ChatActivity;
import com.belradex.camp.android.activity.user.FriendsActivity;
import com.belradex.camp.android.activity.user.HomePageActivity;
import com.belradex.camp.android.business.LoginTimeOutException;
import com.belradex.camp.android.business.UserService;
import com.belradex.camp.android.business.beans.Message;
import com.belradex.camp.android.business.beans.User;
import com.belradex.camp.android.business.parser.Status;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.android.util.BitMapManager;
import com.belradex.camp.android.util.DialogThread;

import java.util.List;
import java.util.Map;

public class MessageLvAdapter extends BaseAdapter {
	PackageManager packageManager;
	Context context;
	List<Message> msgList;
	UserService userService;
	PopupWindow mPopupWindow;
	Handler handler;
	User user;
	int total;
	Status addStatus;
	Status delStatus;
	Map<String, Object> addMaps;
	Map<String, Object> cancelMaps;
	/**
	 * Computes 1.2 - (1.55t - 1.1)². It gives about -0.01 at t=0, peaks at 1.2 near t≈0.71, and
	 * ends at about 0.9975 at t=1, so the popup animation overshoots and then settles.
	 */
	Interpolator mInterpolator = new Interpolator() {
		public float getInterpolation(float t) {
			t = 1.55f * t - 1.1f;
			return 1.2f - t * t;
		}
	};

	/**
	 * The UserService made here is used for the follow and unfollow network calls, and the Handler
	 * receives the UPDATA_ALL messages.
	 */
	public MessageLvAdapter(Context c, List<Message> ms, int cnt, Handler h) {
		this.context = c;
		this.msgList = ms;
		this.total = cnt;
		this.handler = h;
		this.userService = new UserService();
	}

	/**
	 * Appends a further page to the existing list. Null or empty input is ignored.
	 */
	public void setData(List<Message> ms) {
		if (ms != null && ms.size() > 0) {
			msgList.addAll(ms);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return msgList != null && msgList.size() > 0 ? msgList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list instead of throwing.
		return msgList != null && msgList.size() > 0 ? msgList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		final ViewHolder vh;
		// New rows are inflated hidden (GONE) and made visible only once a sender is bound. A new
		// row whose message or sender is null therefore stays hidden, while a recycled row keeps
		// its previous visibility.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.friends_item, null);
			vh.userphoto = (ImageView) convertView.findViewById(R.id.userphoto);
			vh.username = (TextView) convertView.findViewById(R.id.username);
			vh.userDescription = (TextView) convertView
					.findViewById(R.id.userDescription);
			vh.userDescription.requestFocus();
			vh.userUnreadMsg = (TextView) convertView
					.findViewById(R.id.user_unread_count);
			vh.sendMsg = (LinearLayout) convertView
					.findViewById(R.id.iconPop);
			convertView.setTag(vh);
			convertView.setVisibility(View.GONE);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		if (msgList != null) {
			final Message msg = msgList.get(position);
			if (msg != null) {
				final User sender = msg.getSender();
				if (sender != null) {
					vh.username.setText(sender.getName());
					vh.userDescription.setText(sender.getDescription());
					// Unread counts above 9 are capped in the display: 12 shows "9" and 7 shows
					// "7".
					if (msg.getOtherUnRead() > 9) {
						vh.userUnreadMsg.setText("9");
					} else {
						vh.userUnreadMsg.setText(msg.getOtherUnRead() + "");
					}
					if (sender.getPhoto() != null) {
						// The bitmap returned now is shown at once. When the callback fires, it
						// sets the loaded round bitmap on the same holder's ImageView and
						// refreshes the list.
						vh.userphoto.setImageBitmap(BitMapManager
								.getRoundBitmap(new BitMapManager.BitmapCallBack() {
									@Override
									public void onSucssed(final Bitmap bitmap)
											throws Exception {
										vh.userphoto.setImageBitmap(bitmap);
										notifyDataSetChanged();
									}
								}, sender.getPhoto(),
										BitMapManager.ANGLE.ONE_EIGHTH));
					} else {
						vh.userphoto.setImageBitmap(BitmapFactory
								.decodeResource(context.getResources(),
										R.drawable.default_face_bg));
					}
					convertView.setVisibility(View.VISIBLE);
					vh.userphoto.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The context is cast to FriendsActivity, so this adapter must be
							// created with that activity or the click throws ClassCastException.
							Intent intent = new Intent(
									(FriendsActivity) context,
									HomePageActivity.class);
							intent.putExtra("USER-ID", sender.getId());
							intent.putExtra("USER-NAME", sender.getName());
							context.startActivity(intent);
						}
					});

					vh.sendMsg.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The open popup is dismissed first, so that showItemPopWindow's "none
							// showing" guard passes and a popup opens for this row.
							MessageLvAdapter.this.dismissPopUpwindow();
							showItemPopWindow(v, sender, msg,vh.userUnreadMsg);
						}
					});
				}
				
				// Tapping anywhere else on the row closes any open popup.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						vh.userDescription.requestFocus();
						MessageLvAdapter.this.dismissPopUpwindow();
					}
				});
				
			}
		}
		return convertView;
	}

	public void dismissPopUpwindow() {
		if (mPopupWindow != null
				&& mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			// The field is cleared so that the next show creates a fresh window.
			mPopupWindow = null;
		}
	}

	public void showItemPopWindow(View view, final User sender,
			final Message message, final TextView unreadMsg) {
		// While a popup is still showing, the call does nothing.
		if (mPopupWindow == null || !mPopupWindow.isShowing()) {
			int x,y;
			int[] location = new int[2]; 
			// The anchor's position in the window decides where the popup is placed further down.
			view.getLocationInWindow(location); 
			View myview = LayoutInflater.from(context).inflate(
					R.layout.friend_popup_item, null);
			LinearLayout ib_sendMsg = (LinearLayout) myview
					.findViewById(R.id.sendMsg);
			LinearLayout ib_delOrAtt = (LinearLayout) myview
					.findViewById(R.id.delOrAttlayout);
			ImageButton icon_delOrAtt = (ImageButton) myview
					.findViewById(R.id.delOrAtt);
			LinearLayout popLayout = (LinearLayout) myview.findViewById(R.id.popup_layout);
			final TextView tv_unread =(TextView) myview.findViewById(R.id.unread);
			TextView tv_Delete = (TextView) myview.findViewById(R.id.txDel);
			// A null friend type shows the follow icon and label, and types 1 or 2 show the other
			// icon. Any other value keeps the layout's defaults.
			if(sender.getFriendType() == null){
				icon_delOrAtt.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.friend_pop_attention1));
				tv_Delete.setText(context.getResources().getString(R.string.attention_friend));
			}else if(sender.getFriendType()==1||sender.getFriendType() == 2){
				icon_delOrAtt.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.friend_pop_attention2));
			}
			if(message != null){
				if(message.getOtherUnRead() > 9){
					tv_unread.setText("9");
				}else{
					tv_unread.setText(message.getOtherUnRead()+"");
				}
			}
			
			
			ib_sendMsg.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Opening the chat resets the unread count to 0 in the bean, in the popup and
					// in the row before ChatActivity starts.
					message.setOtherUnRead(0);
					tv_unread.setText(message.getOtherUnRead()+ "");
					unreadMsg.setText(message.getOtherUnRead() + "");
					Intent intent = new Intent(context, ChatActivity.class);
					intent.putExtra("USER-ID", sender.getId());
					context.startActivity(intent);
				}
			});

			ib_delOrAtt.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// No friend type: follow the sender; otherwise cancel the attention
					if (Applications.isNetworkAvailable(context)) {
						DialogThread.showPopWindow(context,
								new DialogThread.AsyncRunnable() {

									@Override
									public void onRun() throws Exception {
										try {
											// Both maps are cleared before the call, so onFinish
											// sees only this run's result. On
											// LoginTimeOutException the trace is printed and both
											// stay null, so onFinish only dismisses the popup.
											addMaps = null;
											cancelMaps = null;
											if(sender.getFriendType()==null){
												addMaps = userService.addAttention(sender.getId());
											}else{
												cancelMaps = userService.cancelAttention(sender.getId());
											}
										} catch (LoginTimeOutException e) {
											e.printStackTrace();
										}
									}
									@Override
									public void onFinish() throws Exception {
										dismissPopUpwindow();
										// The cancel result is checked first. Status code "0"
										// means success, "2" means it was already cancelled, and
										// any other code shows the failure toast. A null status
										// shows nothing.
										if (cancelMaps != null) {
											user = (User) cancelMaps.get("user");
											delStatus = (Status) cancelMaps.get("status");
											if (delStatus != null) {
												if (delStatus.getCode().equals("0")) {
													Applications
															.toast(context.getString(R.string.cancel_attention_success));
													// UPDATA_ALL tells the handler a follow state changed.
													// obj holds the returned user when there is one.
													android.os.Message msg = new android.os.Message();
													msg.what = FriendsActivity.UPDATA_ALL;
													if(user!=null){
														msg.obj = user;
													}
													handler.sendMessage(msg);
												} else if (delStatus.getCode().equals("2")) {
													Applications
															.toast(context
																	.getString(R.string.has_been_cancelled));
												} else {
													Applications
															.toast(context
																	.getString(R.string.cancel_attention_fail));
												}
											}
										} else if (addMaps != null) {
											dismissPopUpwindow();
											user = (User) addMaps.get("user");
											addStatus = (Status) addMaps.get("status");
											if (addStatus != null) {
												// Same scheme for follow: code "0" toasts success
												// and notifies the handler, "2" means the sender is
												// already followed, and anything else is a failure.
												if (addStatus.getCode().equals("0")) {
													Applications
															.toast(context
																	.getString(R.string.attention_success));
													android.os.Message msg = new android.os.Message();
													msg.what = FriendsActivity.UPDATA_ALL;
													if(user!=null){
													msg.obj = user;
													}
													handler.sendMessage(msg);
												} else if (addStatus.getCode().equals("2")) {
													Applications
															.toast(context
																	.getString(R.string.has_been_attentioned));
												} else {
													Applications
															.toast(context
																	.getString(R.string.friend_adapteraddfail));
												}
											}
										}
									}
									@Override
									public void onCancel() throws Exception {
										
									}
								});
					}
				}
			});
			
			mPopupWindow = new PopupWindow(myview, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Rows below y=630 get the popup above them, with the "up" background, at y-55; other
			// rows get it below, at y+44. The x offset differs by friend type. Example: an anchor
			// at (600, 700) with a null type gives x=420, y=645.
			if(sender.getFriendType() == null) {
				if(location[1] > 630){
					popLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.friend_pop_back_up));
					x = location[0] - 180;
					y = location[1] - 55;
				}else{
					x = location[0] - 177;
					y = location[1]+44;
				}
			}else {
				if(location[1] > 630){
					popLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.friend_pop_back_up));
					x=location[0]-196;
					y=location[1]-55;
				}else{
					x=location[0]-195;
					y=location[1]+44;
				}
			}
			mPopupWindow.setAnimationStyle(R.style.MyAnimations);


			final Animation anim = AnimationUtils.loadAnimation(context,
					R.anim.popup_enter);

			// The bouncing interpolator runs over 1000 ms on the popup's content, in addition to
			// the window's own animation style.
			anim.setInterpolator(mInterpolator);
			anim.setDuration(1000);
			mPopupWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, x, y);

			myview.startAnimation(anim); 
		}
	}

	/**
	 * Caches the row's child views, so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		public ImageView userphoto;
		public TextView username;
		public TextView userDescription;
		public TextView userUnreadMsg;
		public LinearLayout sendMsg;
	}

}
