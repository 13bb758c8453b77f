/*
 * Shows a user's home page: a header with a background picture, a round head photo and a refresh
 * time, above a paged list of entries, with a floating clock that follows the list's scroll bar.
 * onCreate builds the views and fades the sliding menu in, and only when that fade ends does
 * initData load page 1 for the user id in the launching intent; onLoadMore then appends pages of
 * rows entries, sharing currPage with initData. onResume reloads when another screen has left an
 * isPersonalInfo or isComment attribute in the application context. The page owner can change the
 * background from the gallery or the camera: the picture comes back through onActivityResult, is
 * cropped, compressed and uploaded, and a successful upload reloads the page. mHandler ticks the
 * header time each minute, while handler schedules the clock fade-out and the post-upload reload.
 */
package com.belradex.camp.android.activity.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belradex.camp.android.R;
import com.belradex.camp.android.activity.BaseActivity;
import com.belradex.camp.android.activity.LoadCancelable;
import com.belradex.camp.android.adapter.HomePageAdapter;
import com.belradex.camp.android.business.LoginTimeOutException;
import com.belradex.camp.android.business.UserService;
import com.belradex.camp.android.business.beans.HomePageBean;
import com.belradex.camp.android.business.beans.User;
import com.belradex.camp.android.business.parser.Status;
import com.belradex.camp.android.context.ApplicationContext;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.android.util.BitMapManager;
import com.belradex.camp.android.util.BitMapManager.ANGLE;
import com.belradex.camp.android.util.BitMapManager.BitmapCallBack;
import com.belradex.camp.android.util.DialogThread;
import com.belradex.camp.android.util.DialogThread.AsyncRunnable;
import com.belradex.camp.android.util.DialogThread.AsyncRunnableWithError;
import com.belradex.camp.android.view.BuddySlidingMenu;
import com.belradex.camp.android.view.ClockListView;
import com.belradex.camp.android.view.ClockListView.OnPositionChangedListener;
import com.belradex.camp.android.view.SlidingMenu;
import com.belradex.camp.android.view.SlidingMenu.TitleBarButtonAction;
import com.belradex.camp.android.view.SlidingMenu.TitleBarButtonHandler;
import com.belradex.camp.android.view.XListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomePageActivity extends BaseActivity implements LoadCancelable, OnItemClickListener, OnPositionChangedListener, OnClickListener,XListView.IXListViewListener {

	/**
	 * Part of LoadCancelable; nothing here needs cancelling.
	 */
	@Override
	public void cancel() {
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// After the default handling, the low-memory signal is passed on to
		// BitMapManager.clearRAM.
		Log.e("dalvikvm", "=======onLowMemory==========");
		BitMapManager.clearRAM();
	}
	
	/**
	 * Set by clipImage's onRun and read in its onFinish, where a code of "0" counts as a
	 * successful upload.
	 */
	Status bgStatus;//修改背景图status

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView = this.getLayoutInflater().inflate(R.layout.homepage, null);
		// Kept hidden until initData's onFinish has a page of beans to show.
		contentView.setVisibility(View.GONE);
		slidingMenu = new BuddySlidingMenu(this, contentView, this.getString(R.string.home));
		// currUserId is read when the button is pressed, so the handler follows later changes made
		// by onResume and initData.
		slidingMenu.setRightTitleBarButton(TitleBarButtonAction.Profile, new TitleBarButtonHandler() {
			@Override
			public void handle() {
				if (!HomePageActivity.this.getClass().getCanonicalName().equals(PersonalInfo.class.getCanonicalName())) {
					 Intent i = new Intent(HomePageActivity.this, PersonalInfo.class);
					 i.putExtra("USER-ID",currUserId);
					 startActivity(i);
				 }
			}
		},null);
		
		// One TimeRunnable object is reused, so removeCallbacks(tr) can find and drop an earlier
		// posting.
		if (tr == null)
			tr = new TimeRunnable();

		initView();
		userService = new UserService();
		// A one-second fade; initData is started from its end, so the first request begins only
		// after the screen has appeared.
		AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
		aa.setDuration(1000);
		slidingMenu.setAnimation(aa);

		aa.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Marks the first load as started, which onResume needs before it will reload.
				isInited = true;
				HomePageActivity.this.initData();
			}
		});
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Reloads only after the first load has begun and when either flag is set; both flags are
		// removed so one setting causes one reload.
		if(isInited && (ApplicationContext.getContext().getAttribute("isPersonalInfo")!=null || ApplicationContext.getContext().getAttribute("isComment")!=null)){
			this.initData();
			ApplicationContext.getContext().removeAttribute("isPersonalInfo");
			ApplicationContext.getContext().removeAttribute("isComment");
		}
		// With no USER-ID extra this becomes USER_DEFAULT_ID_VALUE, which initData treats as a
		// page with nothing to request.
		currUserId = this.getIntent().getLongExtra("USER-ID",Applications.USER_DEFAULT_ID_VALUE);
	} 

	@Override
	protected void onDestroy() {
		// The one-minute clock tick reposts itself; it ends with the screen.
		mHandler.removeCallbacks(tr);
		super.onDestroy();
	}

	private ClockListView hp_list;
	/**
	 * 24-hour hour:minute text for the header's last-refresh time.
	 */
	SimpleDateFormat sdFormat = new SimpleDateFormat("HH:mm");

	private Bitmap bgBitmap;
	Animation mOutAnimation;
	MarginLayoutParams layoutParams;
	private Bitmap userHead;
	private TimeRunnable tr;
	private TextView hp_time;
	private RelativeLayout hp_myhead_bg;
	private boolean isInited = false;
	private TextView datestr;
	private FrameLayout clockLayout;
	private TextView totop ;
	private TextView tobottom ;
	private TextView hp_refres ;
	private TextView releasestatus ;
	private HomePageAdapter hpadapter;
	private ImageView hp_myhead;
	private View headView;
	/**
	 * Beans of the latest page; each load points it at the list from the new result.
	 */
	private List<HomePageBean> mBeans = new ArrayList<HomePageBean>();
	private SlidingMenu slidingMenu;
	private long currUserId;
	private View contentView;
	/**
	 * Result of the last homePageList call; the keys read are imgbground, userPhoto, homePageBeans
	 * and userName.
	 */
	private Map<String, Object> maps = new HashMap<String, Object>();
	/**
	 * Page number reset to 1 by initData and advanced by onLoadMore; rows is the page size and
	 * also the threshold for "no more data".
	 */
	private int currPage; 
	private int rows = 5;
	UserService userService;
	
	private void initView() {
		// The header is inflated separately, so its children are found through headView and the
		// rest through the activity.
		headView = LayoutInflater.from(this).inflate(R.layout.homepage_headview, null);
		mOutAnimation = AnimationUtils.loadAnimation(this, R.anim.out_animation);
		mOutAnimation.setDuration(500);
		// Once the fade-out ends the clock is removed from layout, not merely transparent.
		mOutAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (clockLayout != null) {
					clockLayout.setVisibility(View.GONE);
				}
			}

		});
		clockLayout = (FrameLayout) findViewById(R.id.clock);
		hp_refres = (TextView) headView.findViewById(R.id.hp_refres);
		hp_time = (TextView) headView.findViewById(R.id.hp_time);
		releasestatus = (TextView) headView.findViewById(R.id.releasestatus);

		// The post-status control is visible only when the page shown belongs to the signed-in
		// user.
		if(this.getIntent().getLongExtra("USER-ID",Applications.USER_DEFAULT_ID_VALUE)!=Applications.getCurrentUser().getId()){
			releasestatus.setVisibility(View.INVISIBLE);
		}else{
			releasestatus.setVisibility(View.VISIBLE);
		}
		
		hp_myhead = (ImageView) headView.findViewById(R.id.hp_myhead);
		hp_myhead_bg = (RelativeLayout) headView.findViewById(R.id.hp_myhead_bg);
		hp_list = (ClockListView) findViewById(R.id.hp_list);

		totop = (TextView) findViewById(R.id.totop);
		totop.setOnClickListener(this);
		tobottom = (TextView) findViewById(R.id.tobottom);
		tobottom.setOnClickListener(this);
		hp_refres.setOnClickListener(this);
		hp_time.setOnClickListener(this);
		releasestatus.setOnClickListener(this);
		hp_myhead.setOnClickListener(this);
		hp_myhead_bg.setOnClickListener(this);
		hp_list.setPullLoadEnable(true);
		hp_list.setOnItemClickListener(this);
		hp_list.setXListViewListener(this);
		hp_list.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			// With 10 rows, the first visible at 3 and 5 visible, 3 > 0 shows totop and 8 < 10
			// shows tobottom.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem > 0) {
					totop.setVisibility(View.VISIBLE);
				} else {
					totop.setVisibility(View.GONE);
				}
				if (firstVisibleItem + visibleItemCount < totalItemCount) {
					tobottom.setVisibility(View.VISIBLE);
				} else {
					tobottom.setVisibility(View.GONE);
				}
			}
		});
		// The header is added here, before initData ever sets the adapter.
		hp_list.addHeaderView(headView);
		hp_list.setOnPositionChangedListener(this);
	}
	
	User currentUser = null;
	/**
	 * Two UserService objects are used: us for the page list and uploads, userService for the user
	 * details.
	 */
	UserService us = new UserService();
	private void initData() {
		currUserId = this.getIntent().getLongExtra("USER-ID",Applications.USER_DEFAULT_ID_VALUE);
		// Publishes the viewed user id in the application context under PROFILE-USER-KEY.
		ApplicationContext.getContext().setAttribute("PROFILE-USER-KEY",currUserId);
		
		// Replaces the onCreate handler with the same one: the user id goes in the intent extra.
		slidingMenu.setRightTitleBarButton(TitleBarButtonAction.Profile, new TitleBarButtonHandler() {
			@Override
			public void handle() {
				if (!HomePageActivity.this.getClass().getCanonicalName().equals(PersonalInfo.class.getCanonicalName())) {
					 Intent i = new Intent(HomePageActivity.this, PersonalInfo.class);
					 i.putExtra("USER-ID",currUserId);
					 startActivity(i);
				 }
			}
		},null);
		
		// Restarts paging, so a refresh shows page 1 and the next onLoadMore asks for page 2.
		currPage=1;
		
		DialogThread.showPopWindow(this, new AsyncRunnable() {
			@Override
			public void onRun() throws Exception {
				try {
					// For the default id, and on a login timeout, maps keeps its earlier contents;
					// at first that is the empty map, which ends in the request_error alert below.
					if(currUserId!=Applications.USER_DEFAULT_ID_VALUE){
						maps=us.homePageList(currUserId,currPage,rows);
						currentUser = userService.userInfo(currUserId);
					}
				} catch (LoginTimeOutException e1) {
					handleLoginTimeoutException();
					e1.printStackTrace();
				}
			}
			@Override
			public void onFinish() throws Exception {
					// A null result alerts and disables pull-loading; on the first load the
					// content stays hidden.
					if (maps==null) {
						Applications.alert(getResources().getString(R.string.request_error));
						hp_list.setPullLoadEnable(false);
						return;
					}
					hp_list.setPullLoadEnable(true);
					hp_list.setNoMoreDataState(false);
					hp_time.setText(sdFormat.format(System.currentTimeMillis()));
					
					// The bitmap returned here is applied if it is usable, and onSucssed applies
					// any bitmap passed to the callback and redraws the list.
					bgBitmap = BitMapManager.getBitmap(new BitmapCallBack() {
						public void onSucssed(Bitmap bitmap) throws Exception {
							hp_myhead_bg.setBackgroundDrawable(new BitmapDrawable(bitmap));
							hpadapter.notifyDataSetChanged();
						}
					}, (String) maps.get("imgbground"), R.drawable.default_homepage_bg1, false);
					if(bgBitmap!=null && !bgBitmap.isRecycled()){
						hp_myhead_bg.setBackgroundDrawable(new BitmapDrawable(bgBitmap));
					}
					
					// The head photo follows the same two paths, cut round with ANGLE.HALF; the
					// callback also keeps userHead current.
					userHead = BitMapManager.getBitmap(new BitmapCallBack() {
						public void onSucssed(Bitmap bitmap) throws Exception {
								userHead = bitmap;
								hp_myhead.setImageBitmap(Applications.toRoundCorner(bitmap,ANGLE.HALF));
								hpadapter.notifyDataSetChanged();
						}
					}, (String) maps.get("userPhoto"), R.drawable.default_hp_head);
					if(userHead!=null && !userHead.isRecycled()){
						hp_myhead.setImageBitmap(Applications.toRoundCorner(userHead,ANGLE.HALF));
					}
					
					if (mBeans != null) {
						mBeans.clear();
					}
					// A missing homePageBeans entry leaves mBeans null, so the alert shows and the
					// content is not revealed.
					mBeans = (List<HomePageBean>) maps.get("homePageBeans");
					if (mBeans==null) {
						Applications.alert(getResources().getString(R.string.request_error));
					}else{
						// An empty first page puts the list footer straight into its no-more-data
						// state.
						if (mBeans.size()==0) {
							hp_list.setNoMoreDataState(true);
						}
						// The adapter is made on the first successful load; later loads hand it
						// the new list.
						if (hpadapter == null) {
							hpadapter = new HomePageAdapter(HomePageActivity.this,mBeans, currentUser);
							hp_list.setAdapter(hpadapter);
							hp_list.setVisibility(View.VISIBLE);
						} else {
							hpadapter.setData(mBeans);
							hpadapter.notifyDataSetChanged();
						}
						// The signed-in user's own page is titled with the home string; another
						// user's page shows their userName, or the home string when it is missing.
						if (currUserId == Applications.getCurrentUser().getId()) {
							slidingMenu.setTitleBarText(HomePageActivity.this.getString(R.string.home));
						} else {
							slidingMenu.setTitleBarText((String)maps.get("userName")==null?HomePageActivity.this.getString(R.string.home):(String)maps.get("userName"));
						}
						// Removing before posting keeps a refresh from running two minute ticks at
						// once.
						mHandler.removeCallbacks(tr);
						mHandler.postDelayed(tr, 60000);
						contentView.setVisibility(View.VISIBLE);
					}
				}

		
			@Override
			public void onCancel() throws Exception {
			}
		});
	}

	@Override
	public void onClick(View v) {

		// Built for every click but used only by the hp_myhead case.
		Intent intent=new Intent(this,PersonalInfo.class);
		switch (v.getId()) {
		case R.id.hp_myhead_bg:
			// Only the owner of the page is offered a background change.
			if (currUserId == Applications.getCurrentUser().getId()) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle(R.string.personal_changebg);
				// Item 0 opens the gallery; item 1 has the camera write Buddy/background.jpg under
				// external storage and returns with request code 2; item 2 just closes the dialog.
				builder.setItems(new String[] { getString(R.string.gallery), getString(R.string.camera), getString(R.string.cancel) }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {

						case 0:
							pickImageFromGallary();
							break;
						case 1:
							Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Buddy/background.jpg")));
							startActivityForResult(i, 2);
							break;
						default:
							break;
						}
					}
				});
				builder.create().show();

			}
			break;
	 case R.id.tobottom:
			// Asks for a position past the last row to jump to the end of the list.
			hp_list.setSelection(hp_list.getCount() + 2);
			break;
		case R.id.totop:
			hp_list.setSelection(0);
			break;
		case R.id.hp_myhead:
			intent.putExtra("USER-ID",currUserId);
			startActivity(intent);
			break;
		case R.id.releasestatus:
			Intent resintent = new Intent(this, ReleaseStatusActivity.class);
			startActivity(resintent);
			break;
		// Reloads from page 1 exactly as the first load did; hp_time is registered too but has no
		// case, so its clicks do nothing.
		case R.id.hp_refres:
			initData();
			break;
		default:
			break;
		}

	}
	

	/**
	 * Rewrites the header time and reposts itself 60000 ms later, so once posted it repeats every
	 * minute until removed.
	 */
	private class TimeRunnable implements Runnable {

		@Override
		public void run() {

			hp_time.setText(sdFormat.format(System.currentTimeMillis()));
			mHandler.postDelayed(this, 60000);
		}
	}

	/**
	 * Used only for the minute tick, apart from handler, which carries the clock and upload
	 * delays.
	 */
	private Handler mHandler = new Handler() {

	};

	
	/**
	 * Asks for a 2:1 crop at 480 by 240 with return-data set, so the cropped bitmap arrives in the
	 * result's "data" extra under request code 1.
	 */
	private void pickImageFromGallary() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");

		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 480);
		intent.putExtra("outputY", 240);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, 1);
	}

	/**
	 * Returns without uploading when the intent, its extras, the bitmap or the bytes are missing,
	 * or when no network is available.
	 */
	private void clipImage(Intent data) {
		if (data == null)
			return;
		final Bundle extras = data.getExtras();
		if (extras == null)
			return;
		Bitmap b = (Bitmap) extras.get("data");
		if (b == null)
			return;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 70 before upload.
		b.compress(Bitmap.CompressFormat.JPEG, 70, baos);
		final byte[] bytes = baos.toByteArray();
		if (bytes == null || bytes.length <= 0 || !Applications.isNetworkAvailable()) {
			return;
		}
		DialogThread.showPopWindow(this, new AsyncRunnable() {
			@Override
			public void onRun() {
				try {
					bgStatus=us.uploadBgImage(bytes);

				} catch (Exception e) {
					// Failures are only logged; onFinish still runs its check on bgStatus.
					Log.e("home", e.getMessage());
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() throws Exception {
				if (bgStatus != null && bgStatus.getCode().equals("0")) {
					Applications.toast(getString(R.string.home_bgsuccess));
					// Waits 200 ms after the success toast before reloading from page 1.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							initData();
						}
					}, 200);
				}
			}

			@Override
			public void onCancel() throws Exception {
				Applications.toast("cancel!!");
			}
		});

	}

	Handler handler = new Handler();

	/**
	 * Sends the camera photo to the crop action with the same 2:1, 480 by 240 settings; request
	 * code 1 routes the result through clipImage.
	 */
	private void pickImage(File imageFile) {
		if (imageFile == null || !imageFile.exists())
			return;
		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(Uri.fromFile(imageFile), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 480);
		intent.putExtra("outputY", 240);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results with RESULT_OK are handled, giving the chain camera (2), then crop (1),
		// then upload.
		if (resultCode == Activity.RESULT_OK)
			switch (requestCode) {
			case 1:
				if (data != null)
					clipImage(data);
				break;
			case 2:
				pickImage(new File(Environment.getExternalStorageDirectory(), "Buddy/background.jpg"));
				break;
			}
	}

	/**
	 * Row clicks are ignored here.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onScollPositionChanged(View scrollBarPanel, int top, int scrollBarHeight, int listviewHeitht) {
		// Each scroll change shows the clock and cancels any pending fade-out, which onCloseClock
		// schedules again.
		clockLayout.setVisibility(View.VISIBLE);
		handler.removeCallbacks(oar);
		// -1 means not read yet; the height comes from the clock's layout params on the first call
		// that finds it set.
		if (clockHeight == -1) {
			MarginLayoutParams params = (MarginLayoutParams) clockLayout.getLayoutParams();
			clockHeight = params.height;
		}
		double offsetY;
		// Past the halfway point the clock's own height is subtracted so it stays inside the list.
		// With listviewHeitht 1000 and scrollBarHeight 400, top 300 gives ratio 0.5 and offsetY 500;
		// top 450 gives ratio 0.75 and offsetY 750 minus clockHeight.
		if ((double) top / (double) (listviewHeitht - scrollBarHeight) > 0.5 && clockHeight != -1) {
			offsetY = ((double) top / (double) (listviewHeitht - scrollBarHeight)) * (double) listviewHeitht - (double) clockHeight;
		} else {
			offsetY = ((double) top / (double) (listviewHeitht - scrollBarHeight)) * (double) listviewHeitht;
		}

		((RelativeLayout) clockLayout.getParent()).scrollTo(0, 0 - (int) offsetY);

	}

	/**
	 * Starts the clock's fade-out; posted from onCloseClock.
	 */
	private class OutAnimationRunnable implements Runnable {

		@Override
		public void run() {
			clockLayout.startAnimation(mOutAnimation);
		}
	};

	OutAnimationRunnable oar = new OutAnimationRunnable();
	private int clockHeight = -1;

	@Override
	public void onCloseClock() {
		// Each call restarts the two-second wait, so the clock fades only two seconds after the
		// last close request.
		handler.removeCallbacks(oar);
		handler.postDelayed(oar, 2000);
	}

	/**
	 * Minute and hour angles, in degrees, where the previous animations left the hands; both start
	 * at 0.
	 */
	private float[] lastAngles = new float[]{0,0};

	/**
	 * 6 degrees a minute and 30 an hour, ignoring minutes for the hour hand: 3:30 gives 180 and
	 * 90, and hour 15 gives 450, the same place as 90.
	 */
	private float[] computMinAndHour(int currentMinute,int currentHour){
		float minuteDegrees =6.0f * currentMinute;
		float hourDegrees =30.0f * currentHour;
		return new float[]{minuteDegrees,hourDegrees};
	}
	
	private RotateAnimation[] computeAni(int min,int hour){
		RotateAnimation[] rtnAni = new RotateAnimation[2];
		float[] angles = computMinAndHour(min,hour);
		// Each hand rotates from where the last animation left it, and lastAngles is then moved to
		// the new angle for the next call. Both pivot at their own centre.
		RotateAnimation ra = new RotateAnimation(lastAngles[0],angles[0], 
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f); 
		ra.setFillAfter(true); 
		ra.setFillBefore(true); 
		// Each hand turns over 800 ms, and fillAfter holds it at its end angle.
		ra.setDuration(800); 
		rtnAni[0] = ra;
		lastAngles[0] = angles[0];
		RotateAnimation ra2 = new RotateAnimation(lastAngles[1],angles[1], 
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f); 
		ra2.setFillAfter(true); 
		ra2.setFillBefore(true); 
		ra2.setDuration(800);
		rtnAni[1] = ra2;
		lastAngles[1] = angles[1];
		return rtnAni;
	}
	

	@Override
	public void onItemChanged(ClockListView listView, int currItem,
			Date currItemTime) {
		// Looked up again on each item change.
		datestr = (TextView) findViewById(R.id.clock_digital_date);
		int hour = currItemTime.getHours();
		Date currTime = new Date(System.currentTimeMillis());

		// relative day labels only make sense within the same month
		if (currTime.getYear() == currItemTime.getYear()
				&& currTime.getMonth() == currItemTime.getMonth()) {
			// Days are compared by day of month: now on the 10th and the item on the 8th gives 2,
			// "day before yesterday"; other differences use the day format.
			int day = currTime.getDate() - currItemTime.getDate();
			switch (day) {
			case 0:
				datestr.setText(getResources().getString(R.string.today));
				break;
			case 1:
				datestr.setText(getResources().getString(R.string.yesterday));
				break;
			case 2:
				datestr.setText(getResources().getString(R.string.beforeyesterday));
				break;
			default:
				datestr.setText(""
						+ new SimpleDateFormat(getResources().getString(
								R.string.dateformat_day))
								.format(currItemTime));
				break;
			}
		} else {
			datestr.setText(""
					+ new SimpleDateFormat(
							getResources().getString(R.string.dateformat_day))
							.format(currItemTime));
		}

		// Digital time of the item, in the dateformat_hours pattern.
		String timeText = new SimpleDateFormat(getResources().getString(
				R.string.dateformat_hours)).format(currItemTime);
		
		((TextView) this.findViewById(R.id.clock_digital_time)).setText(timeText);
		
		// Both hands turn from their last angles to this item's time.
		RotateAnimation[] handAnimations = computeAni(currItemTime.getMinutes(),hour);
		ImageView minuteHand = (ImageView) this.findViewById(R.id.clock_face_minute);
		minuteHand.startAnimation(handAnimations[0]);
		ImageView hourHand = (ImageView) this.findViewById(R.id.clock_face_hour);
		hourHand.startAnimation(handAnimations[1]);
	}
	@Override 
	public void onLoadMore() {
		// onRun advances currPage before the request, so a failure must lower it again in onError.
		DialogThread.showWithNoWindow(this, new AsyncRunnableWithError() {
			@Override
			public void onError() throws Exception {
				// The page did not come: the footer stops loading and the next load asks for it
				// again.
				currPage = currPage - 1;
				hp_list.stopLoadMore();
			}
			@Override
			public void onRun() throws Exception {
				// After initData has loaded page 1, the first load-more asks for page 2.
				currPage = currPage + 1;
				try {
					maps=us.homePageList(currUserId,currPage,rows);
				} catch (LoginTimeOutException e) {
					handleLoginTimeoutException();
				}
			}
			@Override
			public void onFinish() throws Exception {
				hp_list.stopLoadMore();
				// A missing bean list counts as an empty page.
				mBeans=(List<HomePageBean>) maps.get("homePageBeans");
				if (mBeans==null) {
					mBeans=new ArrayList<HomePageBean>();
				}
				// A short page ends paging: 3 beans with rows at 5 sets the no-more-data state.
				if (mBeans.size()<rows) {
					hp_list.setNoMoreDataState(true);
				}
				if (hpadapter == null) {
					hpadapter = new HomePageAdapter(HomePageActivity.this,mBeans,currentUser);
				} 
				// New beans are appended to what the adapter already shows.
				hpadapter.addData(mBeans);
			}
			
			@Override
			public void onCancel() throws Exception {
				
			}
		});
	}
	
	@Override
	public SlidingMenu getSlidingMenu() {
		// Gives the base activity the sliding menu built in onCreate.
		return slidingMenu;
	}
	
	/**
	 * Id of the user whose page is shown, as last set by onResume or initData.
	 */
	public long getCurrentUserId(){
		return currUserId;
	}
	

}
