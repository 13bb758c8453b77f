/*
 * Searches users or activities by keyword and shows the hits, then the recommendations, in one
 * ListView. The radio group sets isUser and clears the list. The search button runs the request on
 * a DialogThread worker, and onFinish passes the result map to showResult. showResult fills the
 * shared items list with result beans, an optional heading string and recommended beans.
 * SearchAdapter picks a row layout from each item's class. Row clicks open a user's home page or
 * an activity's detail page, and following a user updates that bean's friendType so its row
 * redraws.
 */
package com.belradex.camp.android.activity.joy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belradex.camp.android.R;
import com.belradex.camp.android.activity.BaseActivity;
import com.belradex.camp.android.activity.user.HomePageActivity;
import com.belradex.camp.android.business.JoyService;
import com.belradex.camp.android.business.LoginTimeOutException;
import com.belradex.camp.android.business.UserService;
import com.belradex.camp.android.business.beans.Joy;
import com.belradex.camp.android.business.beans.User;
import com.belradex.camp.android.business.parser.Page;
import com.belradex.camp.android.business.parser.Status;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.android.util.BitMapManager;
import com.belradex.camp.android.util.DialogThread;
import com.belradex.camp.android.view.BuddySlidingMenu;
import com.belradex.camp.android.view.SlidingMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 搜索：按关键字搜索用户（并推荐通话记录里的用户）或活动（并推荐活动）。
 * extra "search" 为 "friend" 时先显示搜索用户。
 */
public class SearchJoyActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {

	/** 每次搜索的条数 */
	private static final int ROWS = 20;
	/** 推荐用户数 */
	private static final int RECOMMEND_NUM = 5;
	/** 取通话记录中的号码数 */
	private static final int CALL_LOG_NUM = 20;

	private BuddySlidingMenu slidingMenu;
	private View contentView;
	private RadioGroup sj_rg;
	private EditText sj_edit;
	private TextView sj_resultnum;
	private ListView su_list;
	/**
	 * Set only in onCheckedChanged; the search worker and showResult both read it to pick the
	 * service call and the map keys.
	 */
	private boolean isUser;
	/** 列表内容：User 或 Joy，推荐的前面是一个标题 String */
	private List<Object> items = new ArrayList<Object>();
	private SearchAdapter adapter;
	private UserService us = new UserService();
	private JoyService js = new JoyService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = getLayoutInflater().inflate(R.layout.searchjoy, null);
		slidingMenu = new BuddySlidingMenu(this, contentView, getString(R.string.search));
		sj_rg = (RadioGroup) contentView.findViewById(R.id.sj_rg);
		sj_edit = (EditText) contentView.findViewById(R.id.sj_edit);
		sj_resultnum = (TextView) contentView.findViewById(R.id.sj_resultnum);
		su_list = (ListView) contentView.findViewById(R.id.su_list);
		((Button) contentView.findViewById(R.id.sj_search)).setOnClickListener(this);
		// The adapter must exist before the check() below, because check fires onCheckedChanged,
		// which notifies the adapter.
		adapter = new SearchAdapter();
		su_list.setAdapter(adapter);
		su_list.setOnItemClickListener(this);
		sj_rg.setOnCheckedChangeListener(this);
		// Any other extra value, including none, starts on activity search.
		sj_rg.check("friend".equals(getIntent().getStringExtra("search")) ? R.id.sj_myfriend : R.id.sj_myjoy);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		isUser = checkedId == R.id.sj_myfriend;
		sj_edit.setHint(isUser ? R.string.search_edit_user : R.string.search_edit_joy);
		sj_resultnum.setText("");
		// Old rows are dropped on a switch, since results of the other kind do not belong to the
		// new search.
		items.clear();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		final String keyword = sj_edit.getText().toString().trim();
		// The keyword is trimmed first, so input of only spaces counts as empty and sends no
		// request.
		if (keyword.length() == 0) {
			Applications.toast(getString(R.string.input_search_keyword));
			return;
		}
		Applications.closeInoutMethod(this);
		DialogThread.showPopWindow(this, new DialogThread.AsyncRunnable() {
			// Written on the worker in onRun and read in onFinish. It stays null if the login
			// timed out, and then onFinish leaves the list as it was.
			Map<String, Object> map;

			@Override
			public void onRun() throws Exception {
				try {
					if (isUser) {
						// Asks for page 1 of ROWS users, plus RECOMMEND_NUM recommendations drawn
						// from up to CALL_LOG_NUM call-log numbers.
						map = us.searchUsersIfRecommend(keyword, RECOMMEND_NUM,
								Applications.getCallLogNum(CALL_LOG_NUM), 1, ROWS);
					} else {
						map = js.searchJoysByKeyWord(keyword, new Page(1, ROWS));
					}
				} catch (LoginTimeOutException e) {
					// handleLoginTimeoutException moves its work onto the UI thread itself, so
					// calling it here on the worker is allowed.
					handleLoginTimeoutException();
				}
			}

			@Override
			public void onFinish() throws Exception {
				if (map != null) {
					showResult(map);
				}
			}

			@Override
			public void onCancel() throws Exception {
			}
		});
	}

	/**
	 * 显示结果数和结果，后面是推荐
	 */
	private void showResult(Map<String, Object> map) {
		// The two kinds of search return their lists under different keys, picked by isUser.
		List<?> result = (List<?>) map.get(isUser ? "users" : "joyList");
		List<?> recommend = (List<?>) map.get(isUser ? "recommendUsers" : "recommendJoys");
		items.clear();
		if (result == null || result.isEmpty()) {
			sj_resultnum.setText(R.string.no_search_result);
		} else {
			// The result list is copied into items, so later changes to the map do not affect the
			// rows.
			items.addAll(result);
			// 用户的 total 是 Integer，活动的是 String（可能为空串）
			Object total = map.get("total");
			// A missing or empty-string total falls back to the number of hits. For example, 7
			// hits with total "" shows 7.
			if (total == null || "".equals(total)) {
				total = result.size();
			}
			sj_resultnum.setText(isUser ? getString(R.string.search_results) + "：" + total
					: getString(R.string.joy_result_start) + total + getString(R.string.joy_result_end));
		}
		if (recommend != null && !recommend.isEmpty()) {
			// The heading string is an item of its own, so it gets its own row, with view type 2,
			// between results and recommendations.
			items.add(getString(isUser ? R.string.may_meet : R.string.may_interested));
			items.addAll(recommend);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 加关注："0" 成功，"2" 已经关注过
	 */
	private void addAttention(final User user) {
		DialogThread.showPopWindow(this, new DialogThread.AsyncRunnable() {
			Map<String, Object> map;

			@Override
			public void onRun() throws Exception {
				try {
					map = us.addAttention(user.getId());
				} catch (LoginTimeOutException e) {
					handleLoginTimeoutException();
				}
			}

			@Override
			public void onFinish() throws Exception {
				// A missing map or missing status counts as failure.
				Status status = map != null ? (Status) map.get("status") : null;
				if (status != null && ("0".equals(status.getCode()) || "2".equals(status.getCode()))) {
					Applications.toast(getString("0".equals(status.getCode()) ? R.string.attention_success
							: R.string.has_been_attentioned));
					// Either success code marks the user as followed locally. Because the adapter
					// enables the button only while friendType is null, the redraw shows a
					// disabled "followed" button.
					user.setFriendType(1);
					adapter.notifyDataSetChanged();
				} else {
					Applications.toast(getString(R.string.attention_fail));
				}
			}

			@Override
			public void onCancel() throws Exception {
			}
		}, getString(R.string.attention_doing), getString(R.string.attention_fail));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Heading rows are disabled in the adapter, so a click here lands on a User or a Joy;
		// anything else is ignored.
		Object item = items.get(position);
		if (item instanceof User) {
			Intent intent = new Intent(this, HomePageActivity.class);
			intent.putExtra("USER-ID", ((User) item).getId());
			startActivity(intent);
		} else if (item instanceof Joy) {
			Intent intent = new Intent(this, JoyDetailActivity.class);
			intent.putExtra("joyId", ((Joy) item).getId());
			startActivity(intent);
		}
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/**
	 * 用户行 search_item，活动行 su_item，推荐标题 search_head
	 */
	private class SearchAdapter extends BaseAdapter {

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
			// Three view types let ListView recycle user, activity and heading rows separately, so
			// convertView always has the layout that getView expects.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			Object item = items.get(position);
			// 0 is a user row, 1 an activity row, and 2 a heading string.
			return item instanceof User ? 0 : item instanceof Joy ? 1 : 2;
		}

		@Override
		public boolean isEnabled(int position) {
			// Heading rows cannot be clicked or selected.
			return getItemViewType(position) != 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object item = items.get(position);
			if (item instanceof User) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.search_item, null);
				}
				final User user = (User) item;
				final ImageView photo = (ImageView) convertView.findViewById(R.id.si_userphoto);
				if (user.getPhoto() != null && !user.getPhoto().equals("")) {
					// The bitmap returned now is shown at once, and the callback sets the image
					// again when BitMapManager delivers the rounded photo.
					photo.setImageBitmap(BitMapManager.getRoundBitmap(new BitMapManager.BitmapCallBack() {
						@Override
						public void onSucssed(Bitmap bitmap) throws Exception {
							photo.setImageBitmap(bitmap);
						}
					}, user.getPhoto(), BitMapManager.ANGLE.ONE_EIGHTH));
				} else {
					photo.setImageResource(R.drawable.default_face_bg);
				}
				((TextView) convertView.findViewById(R.id.si_username)).setText(user.getName());
				((TextView) convertView.findViewById(R.id.si_userDescription)).setText(user.getDescription());
				Button add = (Button) convertView.findViewById(R.id.si_add);
				// friendType 为空表示还没有关注
				add.setText(user.getFriendType() == null ? R.string.attention_friend : R.string.attentioned);
				add.setEnabled(user.getFriendType() == null);
				// A new listener is bound on every call, because a recycled row may now show a
				// different user.
				add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addAttention(user);
					}
				});
			} else if (item instanceof Joy) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.su_item, null);
				}
				Joy joy = (Joy) item;
				final ImageView img = (ImageView) convertView.findViewById(R.id.sui);
				if (joy.getListImg() != null && !joy.getListImg().equals("")) {
					// Same pattern as the user photo, with default_homepage_bg as the placeholder
					// passed to BitMapManager.
					img.setImageBitmap(BitMapManager.getBitmap(new BitMapManager.BitmapCallBack() {
						@Override
						public void onSucssed(Bitmap bitmap) throws Exception {
							img.setImageBitmap(bitmap);
						}
					}, joy.getListImg(), R.drawable.default_homepage_bg, false));
				} else {
					img.setImageResource(R.drawable.default_homepage_bg);
				}
				((TextView) convertView.findViewById(R.id.sui_title)).setText(joy.getTitle());
			} else {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.search_head, null);
				}
				((TextView) convertView.findViewById(R.id.sh_interrsted)).setText((String) item);
			}
			return convertView;
		}
	}
}
