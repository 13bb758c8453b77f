/*
 * Shows the comments on a status: each row has a rounded avatar, the commenter's name in an HTML
 * font span followed by the comment text, and a time. If a comment has children, the first child
 * is shown as a reply line. Otherwise, when the signed-in user's id equals currOperationUserId, a
 * reply button passes the comment to the registered OnReplyClickListener. Rows are reused through
 * ViewHolder. Each avatar load schedules a refresh of the whole list after 500 ms, so loads that
 * finish close together lead to a single refresh.
 */
package com.belradex.camp.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belradex.camp.android.R;
import com.belradex.camp.android.business.beans.Comment;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.android.util.BitMapManager;

import java.util.List;

/**
 * 评论状态的ListView的适配器
 */
public class CommentAdapter extends BaseAdapter {

	private Context context;
	/** 评论列表 */
	private List<Comment> comments;
	/** 当前操作的用户ID */
	private long currOperationUserId;
	/** 当前操作的用户姓名 */
	private String currOperationUserName;


	
	/**
	 * May be null; the reply button checks it before calling.
	 */
	OnReplyClickListener mClickListener;
	
	/**
	 * 评论状态的ListView的适配器构造器
	 * 
	 * @param context
	 *            上下文环境
	 * 
	 * @param comments
	 *            评论列表
	 * 
	 * @param currOperationUserId
	 *            当前操作的用户ID
	 * 
	 * @param currOperationUserName
	 *            当前操作的用户姓名
	 */
	public CommentAdapter(Context context, List<Comment> comments,
			long currOperationUserId, String currOperationUserName) {
		this.context = context;
		this.comments = comments;
		this.currOperationUserId = currOperationUserId;
		this.currOperationUserName = currOperationUserName;
		// mHandler is set by its field initializer before this body runs, so both exist before
		// getView is first called.
		this.mRunnable = new FlushRunnable();
	}

	@Override
	public int getCount() {
		return comments != null ? comments.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Comment.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// getCount returns 0 for a null list, so this is reached only when comments is set.
		final Comment comm = comments.get(position);
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.comm_item, null);
			vh.cli_img = (ImageView) convertView.findViewById(R.id.cli_img);
			vh.cli_content = (TextView) convertView
					.findViewById(R.id.cli_content);
			vh.cli_reply_child = (TextView) convertView
					.findViewById(R.id.cli_reply_child);
			vh.cli_reply = (TextView) convertView.findViewById(R.id.cli_reply);
			vh.cli_time = (TextView) convertView.findViewById(R.id.cli_time);
			vh.cli_reply_time = (TextView) convertView
					.findViewById(R.id.cli_reply_time);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		if (comm != null) {
			final ViewHolder holder = vh;
			vh.cli_img.setImageBitmap(BitMapManager.getRoundBitmap(
					new BitMapManager.BitmapCallBack() {
						@Override
						public void onSucssed(Bitmap bitmap) throws Exception {
							holder.cli_img.setImageBitmap(bitmap);
							// Each loaded avatar cancels the pending refresh and schedules a new
							// one. Ten avatars arriving within 500 ms of each other therefore
							// cause a single notifyDataSetChanged.
							mHandler.removeCallbacks(mRunnable);
							mHandler.postDelayed(mRunnable, 500);
						}
					}, comm.getCommentUserIcon(), BitMapManager.ANGLE.ONE_EIGHTH));

			vh.cli_content.setText(Html.fromHtml("<font color= '#CE2E00'> "
					+ comm.getCommentUserName() + " : </font>" + comm.getCommentMessage()));
			vh.cli_time.setText(comm.getCommentTime());
			// Rows are reused, so the reply button is hidden on each bind, and the branches below
			// set the other two views.
			vh.cli_reply.setVisibility(View.GONE);
			if (comm.hasChild()) {
				vh.cli_reply_child.setVisibility(View.VISIBLE);
				vh.cli_reply_time.setVisibility(View.VISIBLE);
				// Only the first child is shown, written as currOperationUserName @ commenter
				// followed by the child's text.
				vh.cli_reply_child.setText(Html.fromHtml(
						"<font color= '#CE2E00'>" + currOperationUserName
						+ " @ " + comm.getCommentUserName() + " : </font>"
						+ comm.getChildren().get(0).commentMessage));
				vh.cli_reply_time.setText(comm.getChildren().get(0)
						.getCommentTime());
			} else if (!comm.hasChild()
					&& Applications.getCurrentUser().getId() == currOperationUserId) {
				// The reply button is offered only when the comment has no reply and the signed-in
				// user's id equals currOperationUserId.
				vh.cli_reply.setVisibility(View.VISIBLE);
				vh.cli_reply_child.setVisibility(View.GONE);
				vh.cli_reply_time.setVisibility(View.GONE);
				vh.cli_reply.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mClickListener != null){
							mClickListener.onClick(comm);
						}
						// Redraws after the listener, so any change it made to comments shows up.
						notifyDataSetChanged();
					}
				});
			} else {
				// Other users see neither the reply button nor a reply line.
				vh.cli_reply_child.setVisibility(View.GONE);
				vh.cli_reply_time.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	static class ViewHolder {
		public TextView cli_content;
		public TextView cli_reply_child;
		public TextView cli_reply;
		public TextView cli_time;
		public TextView cli_reply_time;
		public ImageView cli_img;
	}
	
	public void setOnReplyClickListener(OnReplyClickListener mClickListener) {
		this.mClickListener = mClickListener;
	}
	
	/**
	 * Set through setOnReplyClickListener; it receives the comment whose reply button was tapped.
	 */
	public interface OnReplyClickListener {
		@SuppressLint("ParserError")
		void onClick(Comment mComment);
	}
	
	/**
	 * Created with the adapter and runs mRunnable on that thread's looper.
	 */
	private Handler mHandler = new Handler();
	private FlushRunnable mRunnable;

	private class FlushRunnable implements Runnable {
		@Override
		public void run() {
			notifyDataSetChanged();
		}
	};
}
