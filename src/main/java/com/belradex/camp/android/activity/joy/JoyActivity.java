/*
 * Shows joys as images in a custom gallery inside a sliding-menu layout and loads more pages as
 * the user scrolls. onCreate builds the menu and the first page request, and getJoyIcons fetches
 * page one in a dialog-backed task and installs the adapter. The selection listener fetches each
 * later page when the last loaded item is selected, and appends it to the same adapter. Clicking
 * an item opens the detail screen with that joy's id.
 */
package com.belradex.camp.android.activity.joy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.belradex.camp.android.R;
import com.belradex.camp.android.activity.BaseActivity;
import com.belradex.camp.android.adapter.JoyGalleryImgAdapter;
import com.belradex.camp.android.business.JoyService;
import com.belradex.camp.android.business.LoginTimeOutException;
import com.belradex.camp.android.business.ParseException;
import com.belradex.camp.android.business.beans.Joy;
import com.belradex.camp.android.business.parser.Page;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.android.util.DialogThread;
import com.belradex.camp.android.view.BuddySlidingMenu;
import com.belradex.camp.android.view.JoyGalleryFlow;
import com.belradex.camp.android.view.SlidingMenu;

import java.util.List;
import java.util.Map;

public class JoyActivity extends BaseActivity {

	List<Joy> joyList;
	Map<String, Object> joysMap;
	public static List<Drawable> joyIcons;
	/**
	 * Set from the "total" string of the first response and compared with the selected position,
	 * so the real end of all joys can be told apart from the end of the loaded pages.
	 */
	public static int joysTotal;// joy的总数
	int i = 0;
	Bitmap bitmap;
	JoyGalleryImgAdapter adapter;// joy图片的适配器
	JoyService joyService;
	Page page;
	JoyGalleryFlow galleryFlow;// joy自定义的gallery效果的类
	ImageView imageView;
	PointF startPoint;
	List<Joy> newJoys;
	Map<String, Object> newJoyMaps;
	private BuddySlidingMenu buddySlidingMenu;
	Button button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View contentView = getLayoutInflater().inflate(R.layout.joygallery,
				null);
		this.buddySlidingMenu = new BuddySlidingMenu(JoyActivity.this,
				contentView, getString(R.string.joy));

		buddySlidingMenu.setRightTitleBarButton(
				SlidingMenu.TitleBarButtonAction.MyJoy, null, null);
		
		
		galleryFlow = (JoyGalleryFlow) this.findViewById(R.id.joy_gallery);

		// Page 1 with 5 joys per request; the selection listener advances this same object, so
		// each later request depends on its current number.
		page = new Page(1, 5);
		joyService = new JoyService();
		// Runs after galleryFlow is looked up, because onFinish sets the adapter on it.
		getJoyIcons();// 获取掌上头条的图片

		galleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(JoyActivity.this,
						JoyDetailActivity.class);
				intent.putExtra("joyId", joyList.get(position).getId());
				startActivity(intent);
			}
		});

		galleryFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					final int position, long id) {
				// The end counts only when the item is last both in the gallery and in the server
				// total; e.g. with a total of 12, selecting position 11 of 12 loaded items shows
				// the toast.
				if (position == parent.getCount() - 1
						&& position == joysTotal - 1) {
					Applications.toast(getString(R.string.last_joy));
				} else {
					// Selecting the last loaded item, e.g. position 4 after the first 5, requests
					// the next page before the user can scroll past it.
					if (position == joyList.size() - 1) {
						if (Applications.isNetworkAvailable(JoyActivity.this)) {
							// The page number moves forward before the request, so a failed
							// request has to move it back in the catch below.
							page.setPage(page.getPage() + 1);
							DialogThread.showPopWindow(JoyActivity.this,
									new DialogThread.AsyncRunnable() {

										@Override
										public void onRun() throws Exception {
											try {
												newJoyMaps = joyService
														.joyList(page);
											} catch (LoginTimeOutException e) {
												newJoyMaps = null; // not the previous page's joys again
												handleLoginTimeoutException();
												e.printStackTrace();
											} catch (Exception e) {
												// Not fetched: the next load asks for this page again.
												page.setPage(page.getPage() - 1);
												throw e;
											}
										}

										@Override
										public void onFinish() throws Exception {
											if (newJoyMaps != null
													&& newJoyMaps.size() != 0) {
												newJoys = (List<Joy>) newJoyMaps
														.get("joyList");
												if (newJoys != null
														&& newJoys.size() > 0) {
													// Builds an adapter over joyList only if the first
													// load never created one; this adapter is not set on
													// the gallery here.
													if (adapter == null) {
														adapter = new JoyGalleryImgAdapter(
																JoyActivity.this,
																joyList);
													}
													adapter.addData(newJoys);
												}
											}
										}

										@Override
										public void onCancel() throws Exception {
										}
									});

						}
					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * 获取掌上头条的图片
	 */
	private void getJoyIcons() {
		DialogThread.showPopWindow(JoyActivity.this, new DialogThread.AsyncRunnable() {

			@Override
			public void onRun() {
				try {
					// Parse and login-timeout failures leave joysMap null, so onFinish then does
					// nothing.
					joysMap = joyService.joyList(page);
				} catch (ParseException e) {
					e.printStackTrace();
				} catch (LoginTimeOutException e) {
					handleLoginTimeoutException();
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() throws Exception {
				if (joysMap != null && joysMap.size() != 0) {
					joyList = (List<Joy>) joysMap.get("joyList");
					// The total is read before the empty-list check, so it is kept even when this
					// page holds no joys.
					joysTotal = Integer.parseInt(((String) joysMap.get("total")));
					if (joyList == null || joyList.isEmpty()) {
						return;
					}
					// The adapter is created and set only when the first page has joys; after an
					// empty page the gallery has no adapter.
					adapter = new JoyGalleryImgAdapter(JoyActivity.this, joyList);
					JoyActivity.this.galleryFlow.setAdapter(adapter);
				}
			}

			@Override
			public void onCancel() throws Exception {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.galleryFlow.destroyDrawingCache();
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return this.buddySlidingMenu;
	}
}
