/*
 * Shows a configurable modal dialog with a title, up to five text lines or a caller's view, an
 * optional image and up to two buttons. Each public showDialog overload first writes its arguments
 * into static fields, then builds a new instance through getInstance and shows it, because the
 * constructors read those statics while they build. Every constructor inflates the layout,
 * optionally swaps in the caller's view, wires the buttons, fills in the data and finally sets the
 * window height. A button click calls the static listener and then dismisses the dialog.
 */
package com.belradex.camp.android.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belradex.camp.android.R;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.android.util.BitMapManager;

/**
 * @description 弹框 可自定义
 * */
@SuppressLint("ParserError") public class BuddyDialog extends Dialog implements View.OnClickListener {
	
	/**onSure,onCancel 接口*/
	public interface BuddyDialogOnClickListener{
		/**点击确定*/
		public void onSure();
		/**点击取消*/
		public void onCancel();
	}

	/**不显示图片*/
	public static final int NO_IMG = 1696798292;
	
	/**不显示该按钮*/
	public static final int NO_BUTTON = 642278486;
	private Button ad_cancel;
	private Button ad_ok;
	private TextView ad_num;
	private TextView ad_name;
	private TextView ad_author;
	private TextView ad_price;
	private TextView ad_content;
	private TextView ad_title;
	private ImageView ad_img;
	/**
	 * Static, so it is shared by every instance: each showDialog call replaces it, and any open
	 * dialog's buttons call whichever listener was set last.
	 */
	private static BuddyDialogOnClickListener mListener;
	private ViewGroup content;
	
	/**
	 * Inputs for the setData methods, read during construction; each showDialog overload assigns
	 * them before calling getInstance.
	 */
	private static CharSequence mTitle;
	private static CharSequence[] mStrs;
	private static String mURL;
	private static int mImgSrc;
	private View mContentView;
	/**
	 * Holds the dialog most recently created by getInstance; each showDialog call replaces it with
	 * a new instance.
	 */
	private static BuddyDialog mBuddyDialog;
	/**
	 * Read by the super call in every constructor, so it must be assigned before getInstance runs.
	 */
	private static Context mContext;

	/**
	 * Uses the default ok and cancel button labels through setData().
	 */
	private BuddyDialog(){
		super(mContext, R.style.NobackDialog);

		initView();

		initListener();
		
		setData();

		setHeight();
	}

	/**
	 * Sets the window height to 80% of the display height, truncated to int, and leaves the width
	 * unchanged; for example, a 1920 px display gives a 1536 px dialog.
	 */
	private void setHeight() {
		WindowManager wm = this.getWindow().getWindowManager();
		Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
		android.view.WindowManager.LayoutParams params = this.getWindow().getAttributes(); // 获取对话框当前的参数值

		params.height = (int) (d.getHeight() * 0.8); // 高度设置为屏幕的0.8

		this.getWindow().setAttributes(params); // 设置生效
	}
	
	/**
	 * ok and cancel are string resource ids, or NO_BUTTON to hide that button.
	 */
	private BuddyDialog(int ok, int cancel) {
		super(mContext, R.style.NobackDialog);
		
		initView();

		initListener();

		setData(ok, cancel);

		setHeight();
	}
	
	private BuddyDialog(View view){
		super(mContext, R.style.NobackDialog);

		initView();
		
		// The caller's view replaces every child of the layout's content container; with a null
		// view the inflated layout keeps its own content.
		if(content != null && view != null){
			content.removeAllViews();
			content.addView(view);
		}

		initListener();
		
		setData();

		setHeight();
	}
	
	private BuddyDialog(View view, int ok, int cancel){
		super(mContext, R.style.NobackDialog);

		initView();
		
		if(content != null && view != null){
			content.removeAllViews();
			content.addView(view);
		}

		initListener();
		
		setData(ok, cancel);

		setHeight();
	}

	/**
	 * 控件初始化
	 * */
	private void initView() {
		// Inflated without a parent, so the views are looked up on this root rather than on the
		// dialog; setContentView is called later, in setData.
		mContentView = LayoutInflater.from(mContext).inflate(R.layout.appdialog, null);

		content = (ViewGroup) mContentView.findViewById(R.id.content);

		ad_title = (TextView) mContentView.findViewById(R.id.ad_title);

		ad_num = (TextView) mContentView.findViewById(R.id.ad_num);
		ad_name = (TextView) mContentView.findViewById(R.id.ad_name);
		ad_author = (TextView) mContentView.findViewById(R.id.ad_author);
		ad_price = (TextView) mContentView.findViewById(R.id.ad_price);
		ad_content = (TextView) mContentView.findViewById(R.id.ad_content);

		ad_ok = (Button) mContentView.findViewById(R.id.ad_ok);
		ad_cancel = (Button) mContentView.findViewById(R.id.ad_cancel);
		ad_img = (ImageView) mContentView.findViewById(R.id.ad_img);
	}

	/**
	 * 监听事件设定
	 * */
	private void initListener() {
		if(ad_ok!=null){
			ad_ok.setOnClickListener(this);
		}
		if(ad_cancel!=null){
			ad_cancel.setOnClickListener(this);
		}
	}
	
	/**获取实例*/
	private static void getInstance(View v){
		// Each getInstance call builds a fresh dialog; no earlier instance is reused.
		mBuddyDialog = new BuddyDialog(v);
	}
	/**获取实例*/
	private static void getInstance(View v, int ok, int cancel){
		mBuddyDialog = new BuddyDialog(v, ok, cancel);
	}
	/**获取实例*/
	private static void getInstance(int ok, int cancel){
		mBuddyDialog = new BuddyDialog(ok, cancel);
	}
	/**获取实例*/
	private static void getInstance(){
		mBuddyDialog = new BuddyDialog();
	}

	/**
	 * @data 设置数据
	 * */
	private void setData() {
		// The window gets the inflated layout before the fields are filled, and the buttons fall
		// back to the default ok and cancel strings.
		this.setContentView(mContentView);
		
		setDataTitle();
		
		setDataStrs();
		
		setDataImg();
		
		setDataBtn(R.string.ok, R.string.cancel);
	}
	/**设置按钮*/
	private void setDataBtn(int ok, int cancel) {
		// NO_BUTTON hides the button; any other value is passed to setText as a string resource
		// id.
		if(ok != NO_BUTTON){
			ad_ok.setText(ok);
		}else{
			ad_ok.setVisibility(View.GONE);
		}
		if(cancel != NO_BUTTON){
			ad_cancel.setText(cancel);
		}else{
			ad_cancel.setVisibility(View.GONE);
		}
	}

	private void setData(int ok, int cancel) {
		this.setContentView(mContentView);
		
		setDataTitle();
		
		setDataStrs();
		
		setDataImg();

		setDataBtn(ok, cancel);
	}

	/**设置图片*/
	private void setDataImg() {
		//下载图片 
		if(mURL != null && !mURL.equals("")){
			ad_img.setImageBitmap(BitMapManager.getBitmap(new BitMapManager.BitmapCallBack() {
				@Override
				public void onSucssed(Bitmap bitmap) {
					ad_img.setImageBitmap(bitmap);
				}
			}, mURL, R.drawable.default_homepage_bg, false));
			ad_img.setVisibility(View.VISIBLE);
		}else if(mImgSrc != NO_IMG){//获取图片
			ad_img.setImageResource(mImgSrc);
			ad_img.setVisibility(View.VISIBLE);
		}else{
			ad_img.setVisibility(View.GONE);
		}
	}

	/**设置文字*/
	private void setDataStrs() {
		
		// Indexes 0 to 4 fill num, name, author, price and content in that order. An entry that is
		// null, empty or the literal "null" hides its view. A shorter array throws at the first
		// missing index and the exception is caught, so the earlier fields are set and the later
		// ones keep their layout defaults. For example, an empty array throws at index 0 and no
		// text view is touched.
		try {
			if (mStrs != null){
				if(mStrs[0] != null && !mStrs[0].equals("") && !mStrs[0].equals("null")){
					ad_num.setText(mStrs[0]);
					ad_num.setVisibility(View.VISIBLE);
				}else{
					ad_num.setVisibility(View.GONE);
				}
				if(mStrs[1] != null && !mStrs[1].equals("") && !mStrs[1].equals("null")){
					ad_name.setText(mStrs[1]);
					ad_name.setVisibility(View.VISIBLE);
				}else{
					ad_name.setVisibility(View.GONE);
				}
				if(mStrs[2] != null && !mStrs[2].equals("") && !mStrs[2].equals("null")){
					ad_author.setText(mStrs[2]);
					ad_author.setVisibility(View.VISIBLE);
				}else{
					ad_author.setVisibility(View.GONE);
				}
				if(mStrs[3] != null && !mStrs[3].equals("") && !mStrs[3].equals("null")){
					ad_price.setText(mStrs[3]);
					ad_price.setVisibility(View.VISIBLE);
				}else{
					ad_price.setVisibility(View.GONE);
				}
				if(mStrs[4] != null && !mStrs[4].equals("") && !mStrs[4].equals("null")){
					ad_content.setText(mStrs[4]);
					ad_content.setVisibility(View.VISIBLE);
				}else{
					ad_content.setVisibility(View.GONE);
				}
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	/**设置标题*/
	private void setDataTitle() {
		// A null or empty title hides the title view.
		if(mTitle != null && !mTitle.equals("")){
			ad_title.setText(mTitle);
			ad_title.setVisibility(View.VISIBLE);
		}else{
			ad_title.setVisibility(View.GONE);
		}
	}
	
	/**
	 * @param onSure 确定事件
	 * */
	public static void showDialog(Context context,CharSequence title,CharSequence[] txt,String url,
			BuddyDialogOnClickListener onSure) {
		// The statics are assigned before getInstance because the constructor reads them, and the
		// default button labels are used.
		mListener = onSure;
		mTitle = title;
		mStrs = txt;
		mURL = url;
		// Setting mImgSrc to NO_IMG means only the URL can show an image; a null or empty URL
		// hides it.
		mImgSrc = NO_IMG;
		mContext = context;
		getInstance();
		mBuddyDialog.show();
	}

	/**
	 * @param onSure 确定事件
	 * */
	public static void showDialog(Context context, CharSequence title, CharSequence[] txt, String url, 
			int ok, int cancel, BuddyDialogOnClickListener onSure) {
		mListener = onSure;
		mTitle = title;
		mStrs = txt;
		mURL = url;
		mImgSrc = NO_IMG;
		mContext = context;
		getInstance(ok, cancel);
		mBuddyDialog.show();
	}
	
	/**
	 * @param onSure 确定事件
	 * */
	public static void showDialog(Context context, CharSequence title, CharSequence[] txt, int imgsrc, 
			int ok, int cancel, BuddyDialogOnClickListener onSure) {
		mListener = onSure;
		mTitle = title;
		mImgSrc = imgsrc;
		mStrs = txt;
		// The URL is blanked so that setDataImg falls through to the resource id.
		mURL = "";
		mContext = context;
		getInstance(ok, cancel);
		mBuddyDialog.show();
	}
	
	/**
	 * @param onSure 确定事件
	 * */
	public static void showDialog(Context context , CharSequence title, CharSequence[] txt, int ok, 
			int cancel, BuddyDialogOnClickListener onSure) {
		mListener = onSure;
		mTitle = title;
		mImgSrc = NO_IMG;
		mStrs = txt;
		mURL = "";
		mContext = context;
		getInstance(ok, cancel);
		mBuddyDialog.show();
	}
	
	/**
	 * @param onSure 确定事件
	 * */
	public static void showDialog(Context context, CharSequence title, CharSequence[] txt, int imgsrc, BuddyDialogOnClickListener onSure) {
		mListener = onSure;
		mTitle = title;
		mImgSrc = imgsrc;
		mStrs = txt;
		mURL = "";
		mContext = context;
		getInstance();
		mBuddyDialog.show();
	}
	
	/**
	 * @param onSure 确定事件
	 * */
	public static void showDialog(Context context, CharSequence title, View view, int imgsrc, BuddyDialogOnClickListener onSure) {
		mListener = onSure;
		mTitle = title;
		mImgSrc = imgsrc;
		// The empty array makes setDataStrs stop at index 0, so the caller's view is what fills
		// the content area.
		mStrs = new String[]{};
		mURL = "";
		mContext = context;
		getInstance(view);
		mBuddyDialog.show();
	}
	
	/**
	 * @param onSure 确定事件
	 * */
	public static void showDialog(Context context, CharSequence title, View view, int imgsrc, int ok, int cancel, BuddyDialogOnClickListener onSure) {
		mListener = onSure;
		mTitle = title;
		mImgSrc = imgsrc;
		mStrs = new String[]{};
		mURL = "";
		mContext = context;
		getInstance(view, ok, cancel);
		mBuddyDialog.show();
	}
	
	/**
	 * @param onSure 确定事件
	 * */
	public static void showDialog(Context context, CharSequence title, View view, int imgsrc, int ok, 
			int cancel, BuddyDialogOnClickListener onSure, DialogInterface.OnKeyListener onKeyListener) {
		mListener = onSure;
		mTitle = title;
		mImgSrc = imgsrc;
		mStrs = new String[]{};
		mURL = "";
		mContext = context;
		getInstance(view, ok, cancel);
		// The key listener is attached to the new instance before it is shown.
		mBuddyDialog.setOnKeyListener(onKeyListener);
		mBuddyDialog.show();
	}
	
	

	/*
	 * @description 按钮点击事件
	 * */
	@Override
	public void onClick(View v) {
		// The listener runs first and the dialog is dismissed afterwards. If the listener throws,
		// a failure toast is shown, and the dialog is still dismissed.
		switch (v.getId()) {
		case R.id.ad_ok:
			// This if has no braces, so its body is only the try; the dismiss after it runs
			// whether or not a listener is set.
			if(mListener!=null)
				try {
					mListener.onSure();
				} catch (Exception e) {
					Applications.toast(mContext.getResources().getString(R.string.operation_failure));
					this.dismiss();
					e.printStackTrace();
				}
			this.dismiss();
			break;
		case R.id.ad_cancel:
			if(mListener!=null){
				try {
					mListener.onCancel();
				} catch (Exception e) {
					Applications.toast(mContext.getResources().getString(R.string.operation_failure));
					this.dismiss();
					e.printStackTrace();
				}
			}
			this.dismiss();
			break;
		}
	}

}
