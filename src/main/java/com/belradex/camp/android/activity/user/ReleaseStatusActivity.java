/*
 * Lets the user post a short status made of text, an optional picture, or both. A picture comes
 * from a gallery pick with crop extras, or from a camera shot saved to chooseUri and then sent to
 * a crop step. Both paths end in onActivityResult, which stores the bitmap in tempBitmap and shows
 * it through responseUI. On submit, tempBitmap is compressed, the form is cleared, and
 * UserLogService.saveUserLog runs through DialogThread; onRun stores the reply in imgStatus, and
 * onFinish reads it. A reply with code "0" blocks further posts through isCanRelease until rl
 * runs.
 */
package com.belradex.camp.android.activity.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.belradex.camp.android.R;
import com.belradex.camp.android.activity.BaseActivity;
import com.belradex.camp.android.business.UserLogService;
import com.belradex.camp.android.business.parser.Status;
import com.belradex.camp.android.context.ApplicationContext;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.android.util.DialogThread;
import com.belradex.camp.android.util.ToastUtil;
import com.belradex.camp.android.view.BuddySlidingMenu;
import com.belradex.camp.android.view.SlidingMenu;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 用户发布状态的界面
 */
public class ReleaseStatusActivity extends BaseActivity implements
		View.OnClickListener {

	/** 从相册获得图片 */
	private static final int PICTURE_FROM_GALLERY = 1;
	/** 从照相机获得图片 */
	private static final int PICTURE_FROM_CAMERA = 3;

	/** 用户发布按钮 */
	private Button rs_submitbtn;
	/** 选择图片按钮 */
	private Button rs_addimg;
	/** 显示选择图片 */
	private ImageView rs_img;
	/** 显示用户发布的信息编辑框 */
	private EditText rs_msg;

	/**
	 * Built in onCreate around contentView and handed out through getSlidingMenu.
	 */
	private SlidingMenu slidingMenu;
	private View contentView; // 中间内容界面

	/** 最大发布信息限制 */
	private static final int MAX_TEXT_LENGH = 70;

	/** 用户日志发布服务 */
	UserLogService uls;
	/**
	 * Reply from the last post, set by onRun and then read by onFinish.
	 */
	Status imgStatus;

	/** 从相机和相册选择的原图路径 */
	static final Uri chooseUri = Uri.fromFile(new File(Applications
			.getImageCacheDirectory(), "choose_temp.jpg"));

	/** 裁剪之后的图片路径 */
	static final Uri cropUri = Uri.fromFile(new File(Applications
			.getImageCacheDirectory(), "crop_temp.jpg"));

	/** 选择或者拍照的图片 */
	private Bitmap tempBitmap = null;
	
	/**
	 * Set to false once a post finishes. rl sets it back to true 60 seconds after a successful
	 * post; a failed post sets it back at once.
	 */
	private boolean isCanRelease = true;
	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper, and rl
	 * runs there.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflated without a parent and handed to BuddySlidingMenu; initView looks its views up
		// through the activity, so it must run after the menu is built.
		contentView = getLayoutInflater().inflate(
				R.layout.releasestatus, null); 

		slidingMenu = new BuddySlidingMenu(this, contentView,
				getString(R.string.note));

		initView();
	}

	private void initView() {
		rs_submitbtn = (Button) findViewById(R.id.rs_submitbtn);
		rs_addimg = (Button) findViewById(R.id.rs_addimg);
		rs_img = (ImageView) findViewById(R.id.rs_img);
		rs_msg = (EditText) findViewById(R.id.rs_msg);
		
		rs_msg.addTextChangedListener(MyTextWatcher);
		// When delete is pressed while the box is empty, a shown picture is dropped and the add
		// button is reset. The key is consumed whenever the box is empty, even if no picture was
		// shown.
		rs_msg.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_DEL) {
						if ("".equals(rs_msg.getText().toString())) {
							if (rs_img.getVisibility() == View.VISIBLE) {
								rs_img.setVisibility(View.GONE);
								rs_addimg
										.setBackgroundResource(R.drawable.release_add);
								tempBitmap = null;
							}
							flag = true;
						}
					}
				}
				return flag;
			}
		});
		rs_addimg.setOnClickListener(this);
		rs_submitbtn.setOnClickListener(this);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rs_addimg:
			// 获得图片：有两种方式：1、从相册选择；2、拍照获得
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(R.string.select_picture);
			builder.setItems(new String[] { getString(R.string.gallery),
					getString(R.string.camera), getString(R.string.cancel) },
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Index 0 opens the gallery and index 1 the camera; index 2 (cancel)
							// matches no case, so the dialog just closes.
							switch (which) {
							case 0:// 从相册获得图片
								getImageFromGallery();
								break;
							case 1:// 从拍照获得图片
								getImageFromCamera();
								break;
							}
						}
					});
			builder.create().show();
			break;
		case R.id.rs_submitbtn:
			// The picture is compressed to JPEG at quality 70. tempBitmap is cleared once the post
			// goes out, so each chosen picture is sent at most once.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] imgbyte = null;
			if (tempBitmap != null) {
				tempBitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
				imgbyte = baos.toByteArray();
			}
			// With no picture, imgbyte stays null, so blank text alone (spaces count as blank
			// after trim) brings up the empty-post message.
			if ((imgbyte == null || imgbyte.length <= 0)
					&& rs_msg.getText().toString().trim().equals("")) {
				ToastUtil.showMessage(this, getString(R.string.release_with_null));
				return;
			}
			
			// Checked after the empty test, so an empty post during the wait still reports that it
			// is empty.
			if(!isCanRelease){
				Applications.toast(getString(R.string.release_interval));
				return;
			}
			
			// Read before the box is cleared below, and sent untrimmed.
			final String msg = rs_msg.getText().toString();
			// With no network, nothing is cleared and the form keeps what was typed.
			if (Applications.isNetworkAvailable()) {
				tempBitmap = null;
				// 用户发布的信息通知
				Applications.toast(getString(R.string.release_msg));
				// 有网络连接，开启线程连接网络。

				rs_img.setVisibility(View.GONE);
				rs_addimg.setBackgroundResource(R.drawable.release_add);
				rs_msg.setText("");
				// Copied into a final local so the anonymous runnable can capture it.
				final byte[] bs = imgbyte;
				DialogThread.showWithNoWindow(ReleaseStatusActivity.this,
						new DialogThread.AsyncRunnable() {

							@Override
							public void onRun() {
								try {
									// Created on first use and reused for later posts.
									if (uls == null) {
										uls = new UserLogService();
									}
									imgStatus = uls.saveUserLog(bs, msg);
								} catch (Exception e) {
									// A failed post leaves no status, so onFinish does not take
									// it for a success.
									imgStatus = null;
									Log.e("home", e.getMessage());
									e.printStackTrace();
								}

							}

							@Override
							public void onFinish() throws Exception {
								isCanRelease = false;
								if (imgStatus != null
										&& imgStatus.getCode().equals("0")) {	
									
									// Stores a marker object under "isComment" in the shared
									// ApplicationContext; the value itself holds no data.
									ApplicationContext.getContext().setAttribute(
											"isComment", new Object());
									// Dropping any pending rl first leaves a single timer, so the
									// wait always counts from the latest successful post.
									mHandler.removeCallbacks(rl);
									mHandler.postDelayed(rl, 60 * 1000);
								} else {
									// Clears the form again, though it was already cleared before
									// the post started.
									isCanRelease = true;
									tempBitmap = null;
									rs_img.setVisibility(View.GONE);
									rs_msg.setText("");
									rs_addimg
											.setBackgroundResource(R.drawable.release_add);
								}
							}

							@Override
							public void onCancel() throws Exception {

							}
						});
			}

		default:
			break;
		}

	}

	/*
	 * 从相册获得图片 调用系统自带图库 返回路径 内容提供者获得图片
	 */
	private void getImageFromGallery() {
		// Asks a picker for an image with crop extras: a 3:5 aspect, 240 x 400 output, and
		// return-data, so the cropped bitmap comes back in the result extras under "data".
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");

		// 裁剪
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 5);
		intent.putExtra("outputX", 240);
		intent.putExtra("outputY", 400);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, PICTURE_FROM_GALLERY);
	}

	/*
	 * 从相机获取图片 图片为系统拍摄或默认拍摄，大图存放在output中,小图放在Bundle中返回。 保存图片
	 */
	private void getImageFromCamera() {
		// The full-size photo is written to chooseUri; onActivityResult then passes that file to
		// cropImage.
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		i.putExtra(MediaStore.EXTRA_OUTPUT, chooseUri);
		startActivityForResult(i, PICTURE_FROM_CAMERA);
	}

	/**
	 * 裁剪操作后的 返回结果的处理
	 * 
	 * @param extras
	 */
	private void cropResultFromBundle(Bundle extras) {
		Log.d("rsdebug", "this is cropResultForBundle");
		// If "data" is missing, tempBitmap becomes null, so any earlier picture is dropped and
		// responseUI hides the image.
		Bitmap bmImg = null;
		if (extras != null) {
			// 1.取出图片
			bmImg = (Bitmap) extras.get("data");

			// 2.响应UI
			tempBitmap = bmImg;
			responseUI();
		}
	}

	/**
	 * 裁剪操作后的 返回结果的处理
	 * 
	 * @return 是否取得图片
	 */
	private boolean cropResultForURI() {
		Log.d("rsdebug", "this is cropResultForURI");
		// Decodes cropUri within 480 x 800 and returns true only when a bitmap was produced; it
		// does not call responseUI, so the caller must refresh the view.
		tempBitmap = Applications.getBitmapFromFile(
				Applications.uri2File(this, cropUri).getAbsolutePath(), 480,
				800);
		return tempBitmap != null;
	}

	/** 响应UI 如果tempBitmap为空，摄影机 背景图 */
	private void responseUI() {
		Log.d("rsdebug", "this is responseUI");
		// Also hides the image and restores the add button when no picture is held.
		if (tempBitmap != null) {
			rs_img.setVisibility(View.VISIBLE);
			rs_addimg.setBackgroundResource(R.drawable.release_exchange);
			rs_img.setImageBitmap(tempBitmap);
		} else {
			rs_img.setVisibility(View.GONE);
			rs_addimg.setBackgroundResource(R.drawable.release_add);
		}
	}

	/** 获取到图片以后开始剪裁 */
	private void cropImage() {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// Crops the photo the camera wrote to chooseUri.
		intent.setDataAndType(chooseUri, "image/*");
		intent.putExtra("crop", "true");

		// aspectX , aspectY :裁剪图片的宽高比例 3:5
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 5);

		// outputX，outputY：裁剪后生成图片的宽高
		intent.putExtra("outputX", 240);
		intent.putExtra("outputY", 400);

		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		// The cropped result comes back under PICTURE_FROM_GALLERY, so it goes through the gallery
		// branch and is read from the returned Bundle.
		startActivityForResult(intent, PICTURE_FROM_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancelled pick, leaves the current picture as
		// it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PICTURE_FROM_GALLERY:// 从相册返回
				if (data != null) {

					cropResultFromBundle(data.getExtras());
				}
				break;
			case PICTURE_FROM_CAMERA:// 调用系统拍照返回结果
				cropImage();
				break;
			}
		}
	}

	/**
	 * 文本框字数监听。
	 */
	private TextWatcher MyTextWatcher = new TextWatcher() {
		private CharSequence temp;// 监听前的文本
		private int editStart;// 光标开始位置
		private int editEnd;// 光标结束位置

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void afterTextChanged(Editable s) {
			/** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
			editStart = rs_msg.getSelectionStart();
			editEnd = rs_msg.getSelectionEnd();
			// The listener is removed while text is deleted below, so those deletions do not call
			// afterTextChanged again.
			rs_msg.removeTextChangedListener(this);
			if (s.length() > MAX_TEXT_LENGH) {
				Applications.toast(getString(R.string.releasestatus_text_max));
			}
			// Removes the character just before the cursor one at a time. Example: 70 characters
			// with one typed at index 10 puts the cursor at 11, so delete(10, 11) removes the new
			// character and the cursor goes back to 10.
			while (s.length() > MAX_TEXT_LENGH) {
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			rs_msg.setSelection(editStart);
			rs_msg.addTextChangedListener(this);
		}
	};

	
	/**
	 * Reopens posting; mHandler runs it once, 60 seconds after a successful post.
	 */
	private class ReleaseListener implements Runnable {
		
		@Override
		public void run() {			
			isCanRelease = true;		
		}
	};
	
	/**
	 * One shared instance, so removeCallbacks(rl) can cancel the timer that is already pending.
	 */
	ReleaseListener rl = new ReleaseListener();
	
}
