/*
 * Shows one homepage item with its comments and lets the user post a comment or a reply. onCreate
 * takes the item from the intent, finds the views and calls refresh(true). refresh loads the item
 * and its comment list through UserService, then rebuilds the list adapter and, the first time
 * only, fills the header through initData. Tapping a comment's reply puts an "@name : " prefix in
 * the edit box. The TextWatcher, the reply listener and the send handler share cursorEndPosition,
 * isTO and commId to tell a reply from a plain comment. Sending posts through CommentService and
 * then calls refresh(false).
 */
package com.belradex.camp.android.activity.user;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belradex.camp.android.R;
import com.belradex.camp.android.activity.BaseActivity;
import com.belradex.camp.android.adapter.CommentAdapter;
import com.belradex.camp.android.business.CommentService;
import com.belradex.camp.android.business.LoginTimeOutException;
import com.belradex.camp.android.business.UserService;
import com.belradex.camp.android.business.beans.Comment;
import com.belradex.camp.android.business.beans.HomePageBean;
import com.belradex.camp.android.business.parser.Status;
import com.belradex.camp.android.context.ApplicationContext;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.android.util.BitMapManager;
import com.belradex.camp.android.util.DialogThread;
import com.belradex.camp.android.view.BuddySlidingMenu;
import com.belradex.camp.android.view.SlidingMenu;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 留言界面
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener {

	private View contentView;

	private SlidingMenu slidingMenu;
	private ImageView comm_img;
	private TextView comm_title, comm_time, comm_from, comm_commentnum;
	private Button comm_comment;
	private EditText comm_edit;
	private ListView comm_list;
	/**
	 * The item being commented on. It first comes from the intent and is then replaced by the copy
	 * each refresh returns; its id and resource id feed both the load and the post.
	 */
	private HomePageBean hpb;
	private List<Comment> comments;
	private CommentAdapter ca;
	UserService us = new UserService();
	/**
	 * Taken once from the intent's item in onCreate and reused by every refresh, so refreshes ask
	 * for the same resource even after hpb is replaced.
	 */
	private long currResourceId;
	/**
	 * Filled in onRun and read in onFinish under the keys "hpb" and "comments".
	 */
	private Map<String, Object> map;

	/*
	 * 记录编辑文本框中回复前缀（"@用户名 : "）的结束位置，留言内容从此位置之后开始截取
	 */

	private int cursorEndPosition;
	/**
	 * Set to true whenever the reply prefix is broken. The post then sends 0 instead of commId as
	 * the replied-to comment.
	 */
	private boolean isTO = false;// 记录有没有选别人的留言，是不是要加TO

	/*
	 * 如果修改发生在回复前缀之内，则清空编辑框并取消回复
	 */

	private TextWatcher tw = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			// Example: the prefix "@amy :" gives cursorEndPosition 6. Deleting at index 5 sets it
			// to 5 and clears the box. The clear fires this again with start 0, which leaves
			// cursorEndPosition 0 and isTO true, so the next post is a plain comment.
			if (start < cursorEndPosition) {
				isTO = true;
				cursorEndPosition = start;
				comm_edit.setText("");
			}
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
		}
	};

	// 回复哪条评论

	private long commId = 0;

	private CommentService cs = new CommentService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = getLayoutInflater().inflate(R.layout.comment, null /* parent */);
		contentView.setVisibility(View.VISIBLE);
		slidingMenu = new BuddySlidingMenu(this, contentView, getString(R.string.comments));

		// The item arrives as a serializable extra named "comment", and its resource id is kept
		// for every later refresh.
		hpb = (HomePageBean) getIntent().getSerializableExtra("comment");
		if (hpb != null) {
			currResourceId = hpb.getResourceId();
		}
		initView();
	
		// Passing true makes onFinish fill the header through initData as well as the list.
		refresh(true);
		
		// Tapping the top area hides the soft keyboard.
		View view = contentView.findViewById(R.id.comment_top_layout);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Applications.closeInoutMethod(CommentActivity.this);
				
			}
		});
	}

	/**
	 * Fetches the item and its comments, rebuilds the adapter and updates the count. isInit
	 * decides whether the header is filled too, so the refresh after a post only renews the list
	 * and count.
	 */
	private void refresh(final boolean isInit) {
		DialogThread.showPopWindow(this, new DialogThread.AsyncRunnable() {
			@Override
			public void onRun() throws Exception {
				try {
					map = us.commentsByResourceId(hpb.getId(), currResourceId);
				} catch (LoginTimeOutException e) {
					// A login timeout goes to the base activity's handler, and map is left as it
					// was.
					handleLoginTimeoutException();
				}
			}

			@Override
			public void onFinish() throws Exception {
				// Replaces hpb with the server's copy, so initData and later posts use the
				// refreshed item.
				hpb = (HomePageBean) map.get("hpb");
				comments = (List<Comment>) map.get("comments");
				if (comments != null) {
					// A new adapter is made on every refresh, given the item owner's id and
					// operator name.
					ca = new CommentAdapter(CommentActivity.this, comments, hpb.getUserId(), hpb.getOperationUserName());
					comm_list.setAdapter(ca);
				}
				
				comm_commentnum.setText(getResources().getString(R.string.commentnum)
						+ comments.size());
				// The reply listener is set on the adapter just created, because each refresh
				// replaces the previous adapter.
				ca.setOnReplyClickListener(new CommentAdapter.OnReplyClickListener() {
					@Override
					public void onClick(Comment comm) {
						// Choosing a comment clears isTO, so the post carries this commId.
						isTO = false;
						commId = comm.getCommentId();
						// An earlier reply's prefix is replaced whole, so the watcher must not take
						// this for an edit inside it.
						cursorEndPosition = 0;
						comm_edit.setText("@" + comm.getCommentUserName()+ " : ");
						// This is the length of the trimmed prefix. "@amy : " has 7 characters and
						// trims to "@amy :" with 6, so the cursor sits before the trailing space.
						// The content later taken from index 6 starts with that space.
						cursorEndPosition = comm_edit.getText().toString().trim().length();
						comm_edit.setSelection(cursorEndPosition);
					}
				});
				if (isInit) {
					initData();
				}
			}

			@Override
			public void onCancel() throws Exception {

			}
		});
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		comm_title = (TextView) contentView.findViewById(R.id.comm_title);
		comm_time = (TextView) contentView.findViewById(R.id.comm_time);
		comm_from = (TextView) contentView.findViewById(R.id.comm_from);
		comm_commentnum = (TextView) contentView.findViewById(R.id.comm_commentnum);
		comm_comment = (Button) contentView.findViewById(R.id.comm_comment);
		comm_edit = (EditText) contentView.findViewById(R.id.comm_edit);
		comm_edit.addTextChangedListener(tw);// 添加监听文本变化

		comm_img = (ImageView) contentView.findViewById(R.id.comm_img);
		comm_list = (ListView) contentView.findViewById(R.id.comm_list);

		comm_comment.setOnClickListener(this);
	}

	/**
	 * 获得做传递过来的homepage对象，并显示其中的内容
	 */
	private void initData() {
		// Uses the hpb returned by the first refresh and fills the time, source, count, image and
		// title.
		if (hpb != null) {
			Date itemTime = hpb.getCreateTime();
			Date currDate = new Date(System.currentTimeMillis());
			// Whole calendar days between the two dates (midnight to midnight, rounded for summer
			// time). 0 shows the time, 1 and 2 show the yesterday labels, and anything else shows the date.
			int days = (int) Math.round((new Date(currDate.getYear(), currDate.getMonth(), currDate.getDate()).getTime()
					- new Date(itemTime.getYear(), itemTime.getMonth(), itemTime.getDate()).getTime()) / 86400000d);
			// Example: an item from 23:00 yesterday seen at 00:30 today gives a day-start gap of
			// 86,400,000 ms. days is then 1, and the yesterday label shows.
			switch (days) {
			case 0:// 当天
				comm_time.setText(new SimpleDateFormat(getResources()
						.getString(R.string.dateformat_hours))
						.format(itemTime));
				break;
			case 1:// 一天前
				comm_time.setText(getResources().getString(R.string.yesterday));

				break;
			case 2:// 2天前
				comm_time.setText(getResources().getString(R.string.beforeyesterday));

				break;
			default:// 更早
				comm_time.setText(new SimpleDateFormat(getResources()
						.getString(R.string.dateformat_day))
						.format(itemTime));
				break;
			}

			// The source label is coloured by an HTML font tag and followed by the operator's
			// name.
			comm_from.setText(Html.fromHtml("<font color= '#CE2E00'> "
					+ getResources().getString(R.string.comefrom)
					+ " </font>" + hpb.getOperationUserName()));

			comm_commentnum.setText(getResources().getString(R.string.commentnum)
					+ comments.size());
			// 如果是头像，就加载圆形的
			if (hpb.getUserOperation().trim()
					.equals("ot_xiugaiHomePagePhoto")) {
				// The returned bitmap is shown first, and the callback later sets the bitmap it
				// delivers. This operation code gets the round variant; the next ones load plainly
				// with a default drawable.
				comm_img.setVisibility(View.VISIBLE);
				comm_img.setImageBitmap(BitMapManager.getRoundBitmap(
						new BitMapManager.BitmapCallBack() {
							@Override
							public void onSucssed(Bitmap bitmap) throws Exception {
								comm_img.setImageBitmap(bitmap);
							}
						}, hpb.getImgURL(), BitMapManager.ANGLE.ONE_EIGHTH));
			} else if (hpb.getUserOperation().trim().equals("ot_xiugaiHomePageBackGround")) {
				// 如果是背景
				comm_img.setVisibility(View.VISIBLE);
				comm_img.setImageBitmap(BitMapManager.getBitmap(
						new BitMapManager.BitmapCallBack() {
							@Override
							public void onSucssed(Bitmap bitmap) throws Exception {
								comm_img.setImageBitmap(bitmap);
							}
						}, hpb.getImgURL(),R.drawable.default_homepage_bg, false));
			} else if (hpb.getUserOperation().trim()
					.equals("ot_joinJoy")) {
				comm_img.setVisibility(View.VISIBLE);
				comm_img.setImageBitmap(BitMapManager.getBitmap(
						new BitMapManager.BitmapCallBack() {
							@Override
							public void onSucssed(Bitmap bitmap) throws Exception {
								comm_img.setImageBitmap(bitmap);
							}
						}, hpb.getImgURL(),R.drawable.default_homepage_bg, false));
			} else if (hpb.getUserOperation().trim()
					.equals("ot_dinggou")) {

				comm_img.setVisibility(View.VISIBLE);
				// This code uses default_ring as the fallback drawable instead of the homepage
				// background.
				comm_img.setImageBitmap(BitMapManager.getBitmap(
						new BitMapManager.BitmapCallBack() {
							@Override
							public void onSucssed(Bitmap bitmap) throws Exception {
								comm_img.setImageBitmap(bitmap);
							}
						}, hpb.getImgURL(),R.drawable.default_ring, false));

			} else if (hpb.getUserOperation().trim()
					.equals("ot_fabiao")) {
				
 				// The title is built here. With no message it reads as an image post; otherwise
 				// the note text follows a note label. The subject is the "me" string when the
 				// current user owns the item, otherwise the operator's name. This rewrites hpb's
 				// message, which the title shows below.
 				if(hpb.getOperationMsg()==null||hpb.getOperationMsg().equals("")){
					
					if(Applications.getCurrentUser().getId()==hpb.getUserId().longValue()){
						
						hpb.setOperationMsg(	
								getString(R.string.me)
								+ getString(R.string.release_an_img));
						
					}else{
						
						hpb.setOperationMsg(	
								hpb.getOperationUserName()
								+ getString(R.string.release_an_img));
					}
				}else{
					
					if(Applications.getCurrentUser().getId()==hpb.getUserId().longValue()){
						
						hpb.setOperationMsg(	getString(R.string.me)
						+ getString(R.string.release_an_note)
						+ hpb.getOperationMsg());
						
					}else{
						
						hpb.setOperationMsg(	hpb.getOperationUserName()
						+ getString(R.string.release_an_note)
						+ hpb.getOperationMsg());
						
					}
				}
				// A null or empty image URL hides the image, and any other URL loads it full size.
				if (hpb.getImgURL() == null
						|| hpb.getImgURL().equals("")) {
					// 如果为一般随记，则没有图片
					comm_img.setVisibility(View.GONE);
				} else {
					// 否则就按照大图的方式显示
					comm_img.setVisibility(View.VISIBLE);
					comm_img.setImageBitmap(BitMapManager.getBitmap(
							new BitMapManager.BitmapCallBack() {
								@Override
								public void onSucssed(Bitmap bitmap) throws Exception {
									comm_img.setImageBitmap(bitmap);
								}
							}, hpb.getImgURL(),R.drawable.default_homepage_bg, false));
				}
			}
			// Other operation codes show the message exactly as received.
			comm_title.setText(hpb.getOperationMsg());
		}
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	public void onClick(View v) {

		// Only the text after the reply prefix counts. "@amy : " with nothing typed trims to "@amy
		// :", substring(6) is empty, and the empty-comment toast shows.
		if (comm_edit.getText().toString().trim().substring(cursorEndPosition).equals(""))// 文本框中内容为空
		{
			Applications.toast(getResources().getString(R.string.comment_null));
		} else// 文本框中内容不为空
		{
			// 发表留言
			DialogThread.showPopWindow(this, new DialogThread.AsyncRunnable() {
				
				@Override
				public void onRun() throws Exception {
					try {
						
						// Posts the text after the prefix. The replied-to id is 0 when isTO is
						// set, otherwise commId, which is also 0 until a reply is chosen.
						s = cs.saveComment(hpb.getId(), Applications.getCurrentUser().getId(), hpb.getResourceId(), 
								comm_edit.getText().toString().trim().substring(cursorEndPosition), isTO ? 0 : commId);
					} catch (LoginTimeOutException e) {
						
						handleLoginTimeoutException();
						e.printStackTrace();
					}
				}
				
				// Set in onRun and read in onFinish. It stays null after a login timeout, and
				// onFinish then reports a failure.
				Status s;

				@Override
				public void onFinish() throws Exception {
					
					// A status code of "0" is treated as success.
					if (s != null && s.getCode().equals("0")) {
						
						Applications.toast(
								getResources().getString(
										R.string.comment_success));
						// Clearing the box also runs the watcher. With a prefix active, it resets
						// cursorEndPosition to 0 and sets isTO.
						comm_edit.setText("");
						// Leaves an isComment marker in the shared application context.
						// refresh(false) then renews the list and count without redrawing the
						// header.
						ApplicationContext.getContext().setAttribute("isComment", new Object());
						refresh(false);
						
					} else {
						
						Applications.toast(getResources().getString(R.string.comment_fail));
					}

				}

				@Override
				public void onCancel() throws Exception {
					
				}
			}, getResources().getString(R.string.comm_prompt), getResources().getString(R.string.comment_fail));
		}
		
	}

}
