/*
 * Feeds a list view with home-page activity rows, one per HomePageBean, from its own synchronized
 * copy of the items. getView inflates or reuses a row and clears its leftover state. It then picks
 * the icon, image, comment badge and message text by the item's user-operation string, and appends
 * up to three comment rows through addComment2IMG. Images come from BitMapManager either at once
 * as a return value or later through onSucssed; each late arrival, like addData and setData,
 * cancels any pending refresh and posts RefresRunnable again 100 ms later, so bursts collapse into
 * one notifyDataSetChanged. Clickable parts start CommentActivity, JoyDetailActivity or
 * PersonalInfo with the item's data.
 */
package com.belradex.camp.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belradex.camp.android.R;
import com.belradex.camp.android.activity.joy.JoyDetailActivity;
import com.belradex.camp.android.activity.user.CommentActivity;
import com.belradex.camp.android.activity.user.PersonalInfo;
import com.belradex.camp.android.business.beans.Comment;
import com.belradex.camp.android.business.beans.HomePageBean;
import com.belradex.camp.android.business.beans.User;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.android.util.BitMapManager;
import com.belradex.camp.android.util.BitMapManager.BitmapCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomePageAdapter extends BaseAdapter {

	/**
	 * Items live in a list owned by this adapter; the constructor, addData and setData copy into
	 * it, so later changes to a caller's list do not show here. The synchronized wrapper guards
	 * each single call, not a sequence such as clear followed by addAll.
	 */
	private final List<HomePageBean> hpbs = Collections.synchronizedList(new ArrayList<HomePageBean>());

	private Context context;
	/**
	 * Scratch slot for whatever the latest BitMapManager call in getView returned; each image
	 * branch overwrites it before reading it, so it carries nothing from one row to the next.
	 */
	private Bitmap bitmap;

	/**
	 * The Handler binds to the looper of the thread that builds the adapter, so the delayed
	 * refreshes run on that thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * One shared runnable, so removeCallbacks(rr) can drop an already queued refresh before a new
	 * one is posted.
	 */
	private RefresRunnable rr = new RefresRunnable();

	public HomePageAdapter(Context context, List<HomePageBean> hpbs, User user) {
		this.context = context;
		// Copies the given items into the adapter's own list; passing null makes addAll throw.
		this.hpbs.addAll(hpbs);
	}

	@Override
	public int getCount() {
        return hpbs == null ? 0 : hpbs.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the item's creation time rather than the bean itself, so callers of getItem
		// receive that value.
		return hpbs.get(position).getCreateTime();
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as id, so ids shift whenever setData replaces the items.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder vh = null;
		final HomePageBean hpb = hpbs.get(position);
		// A null convertView means there is no recycled row: inflate hp_item, look up each child
		// once and store the holder in the tag so later reuse skips findViewById.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.hp_item, null);

			vh.hpi_userhead = (ImageView) convertView.findViewById(R.id.hpi_userhead);
			vh.hpi_indicate = (ImageView) convertView.findViewById(R.id.hpi_indicate);
			vh.hpi_img = (ImageView) convertView.findViewById(R.id.hpi_img);
			vh.hpi_dialog = (TextView) convertView.findViewById(R.id.hpi_dialog);

			// 评论
			vh.hpi_dialog_more = (LinearLayout) convertView.findViewById(R.id.hpi_dialog_more);
			vh.hpi_dialog_more_content = (LinearLayout) convertView.findViewById(R.id.hpi_dialog_more_content);
			vh.hpi_dialog_more_btn = (Button) convertView.findViewById(R.id.hpi_dialog_more_btn);

			vh.hpi_img_indicator = (TextView) convertView.findViewById(R.id.hpi_img_indicator);
			vh.hpi_img_indicator_bg = convertView.findViewById(R.id.hpi_img_indicator_bg);
			vh.hpi_dialog_indicator_bg = convertView.findViewById(R.id.hpi_dialog_indicator_bg);
			vh.hpi_dialog_indicator = (TextView) convertView.findViewById(R.id.hpi_dialog_indicator);

			convertView.setTag(vh);
			
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		if (hpb != null) {
			
			// A reused row still shows the previous item's comments, badges and hidden image;
			// resetting them here keeps that state from leaking, and each branch below turns on
			// only what its operation needs.
			vh.hpi_dialog_more_content.removeAllViews();
			vh.hpi_dialog_more_btn.setVisibility(View.GONE);
			vh.hpi_dialog_indicator_bg.setVisibility(View.GONE);
			vh.hpi_img_indicator_bg.setVisibility(View.GONE);
			vh.hpi_img.setVisibility(View.VISIBLE);
			// A null or empty operation skips all of the branching and shows only the operation
			// message.
			if (hpb.getUserOperation() != null && !hpb.getUserOperation().equals("")) {
				if (hpb.getUserOperation().equals("ot_friend")) {
					vh.hpi_indicate.setImageResource(R.drawable.hp_addfriend);
					vh.hpi_img.setVisibility(View.GONE);
				} else if (hpb.getUserOperation().equals("ot_xiugaiHomePagePhoto")) {
					vh.hpi_img.setClickable(false);
					vh.hpi_indicate.setImageResource(R.drawable.hp_uploaduserhead);
					final ViewHolder holder = vh;
					// The returned bitmap is used below when it is non-null and not recycled;
					// otherwise the image and the comment badge appear later when onSucssed runs,
					// which also schedules a list refresh.
					bitmap = BitMapManager.getRoundBitmap(new BitmapCallBack() {

						@Override
						public void onSucssed(Bitmap bitmap) throws Exception {
							holder.hpi_img.setImageBitmap(bitmap);

							holder.hpi_dialog_indicator_bg.setVisibility(View.VISIBLE);
							holder.hpi_dialog_indicator.setText("" + hpb.getCommentCount());
							holder.hpi_dialog_indicator_bg.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent i = new Intent(context, CommentActivity.class);
									i.putExtra("comment", hpb);
									context.startActivity(i);
								}
							});
							// Cancel-then-post keeps at most one refresh pending; several images
							// landing within 100 ms lead to a single notifyDataSetChanged.
							mHandler.removeCallbacks(rr);
							mHandler.postDelayed(rr, 100);
						}
					}, hpb.getImgURL(), BitMapManager.ANGLE.ONE_EIGHTH);
					if (bitmap != null && !bitmap.isRecycled()) {
						vh.hpi_img.setImageBitmap(bitmap);
						vh.hpi_dialog_indicator_bg.setVisibility(View.VISIBLE);
						vh.hpi_dialog_indicator.setText("" + hpb.getCommentCount());
						vh.hpi_dialog_indicator_bg.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent i = new Intent(context, CommentActivity.class);
								i.putExtra("comment", hpb);
								context.startActivity(i);
							}
						});
					}

				} else if (hpb.getUserOperation().equals("ot_xiugaiHomePageBackGround")) {
					vh.hpi_indicate.setImageResource(R.drawable.hp_uploadbg);
					vh.hpi_img.setClickable(false);
					final ViewHolder holder = vh;
					bitmap = BitMapManager.getBitmap(new BitmapCallBack() {

						@Override
						public void onSucssed(Bitmap bitmap) throws Exception {
							holder.hpi_img.setImageBitmap(bitmap);

							holder.hpi_dialog_indicator_bg.setVisibility(View.VISIBLE);
							holder.hpi_dialog_indicator.setText("" + hpb.getCommentCount());
							holder.hpi_dialog_indicator_bg.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent i = new Intent(context, CommentActivity.class);
									i.putExtra("comment", hpb);
									context.startActivity(i);
								}
							});
							mHandler.removeCallbacks(rr);
							mHandler.postDelayed(rr, 100);
						}
					}, hpb.getImgURL(), R.drawable.default_homepage_bg, false);
					if (bitmap != null && !bitmap.isRecycled()) {
						vh.hpi_img.setImageBitmap(bitmap);
						vh.hpi_dialog_indicator_bg.setVisibility(View.VISIBLE);
						vh.hpi_dialog_indicator.setText("" + hpb.getCommentCount());
						vh.hpi_dialog_indicator_bg.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent i = new Intent(context, CommentActivity.class);
								i.putExtra("comment", hpb);
								context.startActivity(i);
							}
						});
					}
				} else if (hpb.getUserOperation().equals("ot_fabiao")) {
					vh.hpi_indicate.setImageResource(R.drawable.hp_release);
					// With an image URL the post behaves like the other image rows; without one
					// the image is hidden and the comment badge is shown straight away.
					if (hpbs.get(position).getImgURL() != null && !hpbs.get(position).getImgURL().equals("")) {
						vh.hpi_img.setClickable(false);
						final ViewHolder holder = vh;
						bitmap = BitMapManager.getBitmap(new BitmapCallBack() {

							@Override
							public void onSucssed(Bitmap bitmap) throws Exception {
								holder.hpi_img.setImageBitmap(bitmap);
								holder.hpi_dialog_indicator_bg.setVisibility(View.VISIBLE);
								holder.hpi_dialog_indicator.setText("" + hpb.getCommentCount());
								holder.hpi_dialog_indicator_bg.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent i = new Intent(context, CommentActivity.class);
										i.putExtra("comment", hpb);
										context.startActivity(i);
									}
								});
								mHandler.removeCallbacks(rr);
								mHandler.postDelayed(rr, 100);

							}
						}, hpb.getImgURL(), R.drawable.default_homepage_bg, false);
						if (bitmap != null && !bitmap.isRecycled()) {
							vh.hpi_img.setImageBitmap(bitmap);
							vh.hpi_dialog_indicator_bg.setVisibility(View.VISIBLE);
							vh.hpi_dialog_indicator.setText("" + hpb.getCommentCount());
							vh.hpi_dialog_indicator_bg.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent i = new Intent(context, CommentActivity.class);
									i.putExtra("comment", hpb);
									context.startActivity(i);
								}
							});
						}

					} else {
						vh.hpi_img.setVisibility(View.GONE);
						vh.hpi_dialog_indicator_bg.setVisibility(View.VISIBLE);
						vh.hpi_dialog_indicator.setText("" + hpb.getCommentCount());
						vh.hpi_dialog_indicator_bg.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent i = new Intent(context, CommentActivity.class);
								i.putExtra("comment", hpb);
								context.startActivity(i);
							}
						});

					}

				} else if (hpb.getUserOperation().equals("ot_joinJoy")) {
					// Only this branch makes the image clickable; it opens JoyDetailActivity with
					// the item's source id, and that listener is attached only when the bitmap was
					// available at once.
					vh.hpi_img.setClickable(true);
					vh.hpi_indicate.setImageResource(R.drawable.hp_joinjoy);
					final ViewHolder holder = vh;
					bitmap = BitMapManager.getBitmap(new BitmapCallBack() {

						@Override
						public void onSucssed(Bitmap bitmap) throws Exception {
							holder.hpi_img.setImageBitmap(bitmap);
							
							holder.hpi_dialog_indicator_bg.setVisibility(View.VISIBLE);
							holder.hpi_dialog_indicator.setText("" + hpb.getCommentCount());
							holder.hpi_dialog_indicator_bg.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent i = new Intent(context, CommentActivity.class);
									i.putExtra("comment", hpb);
									context.startActivity(i);
								}
							});
							mHandler.removeCallbacks(rr);
							mHandler.postDelayed(rr, 100);
						}
					}, hpb.getImgURL(), R.drawable.default_homepage_bg, false);
					vh.hpi_img.setOnClickListener(null); // not a recycled row's joy
					if (bitmap != null && !bitmap.isRecycled()) {
						vh.hpi_img.setImageBitmap(bitmap);

						vh.hpi_img.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent i = new Intent(context, JoyDetailActivity.class);
								i.putExtra("joyId", hpb.getSourceId());
								context.startActivity(i);
							}
						});

						vh.hpi_dialog_indicator_bg.setVisibility(View.VISIBLE);
						vh.hpi_dialog_indicator.setText("" + hpb.getCommentCount());
						vh.hpi_dialog_indicator_bg.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent i = new Intent(context, CommentActivity.class);
								i.putExtra("comment", hpb);
								context.startActivity(i);
							}
						});
					}

				} else if (hpb.getUserOperation().equals("init")) {// 添加初始化图片
					// The init row loads its image like the others and shows the comment count,
					// but attaches no click handler to its badge.
					vh.hpi_img.setClickable(false);
					vh.hpi_indicate.setImageResource(R.drawable.hp_joinjoy);
					final ViewHolder holder = vh;
					bitmap = BitMapManager.getBitmap(new BitmapCallBack() {

						@Override
						public void onSucssed(Bitmap bitmap) throws Exception {
							holder.hpi_img.setImageBitmap(bitmap);
							holder.hpi_dialog_indicator_bg.setVisibility(View.VISIBLE);
							holder.hpi_dialog_indicator.setText("" + hpb.getCommentCount());
							
							mHandler.removeCallbacks(rr);
							mHandler.postDelayed(rr, 100);
						}
					}, hpb.getImgURL(), R.drawable.default_homepage_bg, false);
					if (bitmap != null && !bitmap.isRecycled()) {
						vh.hpi_img.setImageBitmap(bitmap);
					}
				} else if (hpb.getUserOperation().equals("ot_dinggou")) {
					// Text-only operation: no image, and the badge with its comment count is shown
					// at once.
					vh.hpi_img.setVisibility(View.GONE);
					vh.hpi_indicate.setImageResource(R.drawable.hp_dinggou);
					vh.hpi_dialog_indicator_bg.setVisibility(View.VISIBLE);
					vh.hpi_dialog_indicator.setText("" + hpb.getCommentCount());
					vh.hpi_dialog_indicator_bg.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent(context, CommentActivity.class);
							i.putExtra("comment", hpb);
							context.startActivity(i);
						}
					});
				} else if (hpb.getUserOperation().equals("ot_xiugaiHomePage")) {
					vh.hpi_indicate.setImageResource(R.drawable.hp_edit);
					vh.hpi_img.setVisibility(View.GONE);
				} else {
					// Any other operation hides the image and sets no indicator icon.
					vh.hpi_img.setVisibility(View.GONE);
				}

				// 设置动态消息
				if (hpb.getUserOperation().equals("ot_friend")) {
					// LinkMovementMethod is what makes the TextView deliver taps to the
					// ClickableSpan set below.
					vh.hpi_dialog.setMovementMethod(LinkMovementMethod.getInstance());
					String str = context.getResources().getString(R.string.and) + " " + hpb.getReceiveName() + " "
							+ context.getResources().getString(R.string.has_been_friend);
					SpannableStringBuilder style = new SpannableStringBuilder(str);// 有变色、超链接功能
					MySpan mySpan = new MySpan(hpb);
					// Both spans cover offsets from 2 up to four characters before the end; for a
					// 20-character string that is offsets 2 to 15. A string shorter than 6
					// characters would put the end before the start, and setSpan would throw.
					style.setSpan(mySpan, 2, str.length() - 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					style.setSpan(new ForegroundColorSpan(Color.rgb(244, 115, 33)), 2, str.length() - 4,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					vh.hpi_dialog.setText(style);
				} else if (hpb.getUserOperation().equals("ot_fabiao")) {// 发表的动态可能是图片或者文字
					// An empty message means an image-only post; otherwise the message is a note
					// appended after the name.
					if (hpb.getOperationMsg() == null || hpb.getOperationMsg().equals("")) {
						String msg;
						// When the poster is the signed-in user, the "me" string replaces the
						// poster's name.
						if (Applications.getCurrentUser().getId() == hpb.getUserId()) {
							msg = context.getString(R.string.me) + context.getString(R.string.release_an_img);
						} else {
							msg = hpb.getOperationUserName() + context.getString(R.string.release_an_img);
						}
						vh.hpi_dialog.setText(msg);
					} else {
						String msg;
						if (Applications.getCurrentUser().getId() == hpb.getUserId()) {
							msg = context.getString(R.string.me) + context.getString(R.string.release_an_note)
									+ hpb.getOperationMsg();
						} else {
							msg = hpb.getOperationUserName() + context.getString(R.string.release_an_note)
									+ hpb.getOperationMsg();
						}
						vh.hpi_dialog.setText(msg);
					}

				} else {
					// Every other operation, including an unknown one, shows the raw operation
					// message.
					vh.hpi_dialog.setText(hpb.getOperationMsg());
				}
			} else {
				vh.hpi_dialog.setText(hpb.getOperationMsg());
			}
			final ViewHolder holder = vh;
			// Whatever getRoundBitmap returns right away is set directly on the avatar, and it is
			// replaced when onSucssed delivers the rounded bitmap.
			vh.hpi_userhead.setImageBitmap(BitMapManager.getRoundBitmap(new BitmapCallBack() {

				@Override
				public void onSucssed(Bitmap bitmap) throws Exception {
					holder.hpi_userhead.setImageBitmap(bitmap);
					mHandler.removeCallbacks(rr);
					mHandler.postDelayed(rr, 100);
				}
			}, hpb.getUserIcon(), BitMapManager.ANGLE.ONE_EIGHTH));
			vh.hpi_userhead.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping one's own avatar does nothing; only other users' avatars open
					// PersonalInfo.
					if (hpb.getUserId() != Applications.getCurrentUser().getId()) {
						Intent i = new Intent(context, PersonalInfo.class);
						i.putExtra("USER-ID", hpb.getUserId());
						context.startActivity(i);
					}
				}
			});

			// 评论
			if (hpb.getCommentCount() == 0) {
				vh.hpi_dialog_more.setVisibility(View.GONE);
			} else {
				vh.hpi_dialog_more.setVisibility(View.VISIBLE);
				int count = 0;
				if (hpb.getCommentCount() > 3) {
					count = 3;
				} else {
					count = hpb.getCommentCount();
				}
				for (int i = 0; i < count; i++) {
					if (i == count - 1) {
						addComment2IMG(vh, hpb.getIcms().get(i), false);
					} else {
						addComment2IMG(vh, hpb.getIcms().get(i), true);
					}
				}
			}

		}
		return convertView;
	}

	/**
	 * Appends the items and schedules one refresh 100 ms later instead of notifying at once;
	 * setData does the same after clearing.
	 */
	public void addData(List<HomePageBean> hpbs) {
		this.hpbs.addAll(hpbs);
		mHandler.removeCallbacks(rr);
		mHandler.postDelayed(rr, 100);
	}

	public void setData(List<HomePageBean> hpbs) {
		this.hpbs.clear();
		this.hpbs.addAll(hpbs);
		mHandler.removeCallbacks(rr);
		mHandler.postDelayed(rr, 100);
	}

	/**
	 * Holds the row's child views, found once at inflate time; the hpii_ fields and
	 * hpi_img_comment_bg are scratch, reassigned for each comment row that addComment2IMG builds.
	 */
	static class ViewHolder {
		public ImageView hpi_img;
		public TextView hpi_dialog;
		public LinearLayout hpi_dialog_img_bg;
		public TextView hpi_dialog_more_txt;

		public Button hpi_dialog_more_btn;
		public LinearLayout hpi_dialog_more;
		public LinearLayout hpi_dialog_more_content;
		public ImageView hpi_userhead;
		public ImageView hpi_indicate;

		public ImageView hpii_img;
		public TextView hpii_img_comment;
		public TextView hpii_img_time;
		public RelativeLayout hpi_img_comment_bg;

		public TextView hpi_img_indicator;
		public View hpi_img_indicator_bg;

		public TextView hpi_dialog_indicator;
		public View hpi_dialog_indicator_bg;
		
		public View hpii_split;
	}

	/**
	 * Inflates one hp_img_item row, fills its avatar, message and time from the comment, and
	 * appends it to the row's comment container. isSplit controls whether its divider shows;
	 * getView sets it for every row but the last.
	 */
	private void addComment2IMG(final ViewHolder vh, Comment icm, boolean isSplit) {
		vh.hpi_img_comment_bg = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.hp_img_item, null);
		vh.hpii_img = (ImageView) vh.hpi_img_comment_bg.findViewById(R.id.hpii_img);
		vh.hpii_split = vh.hpi_img_comment_bg.findViewById(R.id.hpii_split);
		if(isSplit) {
			vh.hpii_split.setVisibility(View.VISIBLE);
		} else {
			vh.hpii_split.setVisibility(View.GONE);
		}
		vh.hpii_img_comment = (TextView) vh.hpi_img_comment_bg.findViewById(R.id.hpii_img_comment);
		vh.hpii_img_time = (TextView) vh.hpi_img_comment_bg.findViewById(R.id.hpii_img_time);
		// This callback only sets the image, on this comment's own view (vh.hpii_img moves on to the
		// next comment), and does not schedule a list refresh.
		final ImageView img = vh.hpii_img;
		vh.hpii_img.setImageBitmap(BitMapManager.getRoundBitmap(new BitmapCallBack() {

			@Override
			public void onSucssed(Bitmap bitmap) throws Exception {

				img.setImageBitmap(bitmap);
			}
		}, icm.commentUserIcon, BitMapManager.ANGLE.ONE_EIGHTH));
		// commentMessage and commentTime are read directly as fields of Comment.
		vh.hpii_img_comment.setText(icm.commentMessage);
		vh.hpii_img_time.setText(icm.commentTime);
		vh.hpi_dialog_more_content.addView(vh.hpi_img_comment_bg);
	}

	/**
	 * Clickable span on the friend text; a tap opens PersonalInfo for the item's receive id, not
	 * its user id.
	 */
	private class MySpan extends ClickableSpan {

		private HomePageBean hpb;

		public MySpan(HomePageBean hpb) {
			this.hpb = hpb;
		}

		@Override
		public void onClick(View widget) {
			if (hpb != null) {
				Intent i = new Intent(context, PersonalInfo.class);
				i.putExtra("USER-ID", hpb.getReceiveId());
				context.startActivity(i);
			}
		}

	}

	/**
	 * Runs notifyDataSetChanged on the handler's thread so the list rebinds its rows; addData,
	 * setData and the image callbacks post it.
	 */
	private class RefresRunnable implements Runnable {
		public void run() {
			notifyDataSetChanged();
		}
	}

}
