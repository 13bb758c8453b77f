/*
 * Shows a side menu next to the main content and slides it in or out by scrolling one table
 * sideways. The constructor inflates R.layout.sliding_menu, finds the table and its left (menu)
 * and right (content) panels, and init sizes them so the table is menu width plus screen width
 * wide. Scrolling the table by menuWidth hides the menu, and scrolling to 0 shows it. slide
 * switches between the two and keeps isMenuShow in step; a Menu key release, or a leftward swipe
 * while the menu is shown, calls it. Subclasses supply the title bar through the four abstract
 * methods.
 */
package com.belradex.camp.android.view;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.belradex.camp.android.R;
import com.belradex.camp.android.context.AndroidContextApplication;
import com.belradex.camp.android.util.Applications;

public abstract class SlidingMenu extends LinearLayout {
	
	/**
	 * Each constant carries the drawable resource id for a title-bar button background; None
	 * carries 0.
	 */
	public enum TitleBarButtonAction {
		
		SystemMenu(R.drawable.button_title_menu), Home(R.drawable.button_title_home), Back(R.drawable.button_title_back), 
		Profile(R.drawable.button_title_profile), MyJoy(R.drawable.button_title_myjoy), 
		Joys(R.drawable.button_title_joys), Buddy(R.drawable.button_title_buddy),
		None(0);
		
		private int backgroundResourceID;
		
		private TitleBarButtonAction(int bgRID) {
			backgroundResourceID = bgRID;
		}
		
		public int getBackgroundResourceID() {
			return backgroundResourceID;
		}
		
	}
	
	/**
	 * Callback paired with a TitleBarButtonAction in TitleBarStatus.
	 */
	public interface TitleBarButtonHandler {
	
		void handle();
	}
	
	/**
	 * Holds the two button actions, their handlers and the title text exactly as passed in; it has
	 * no setters, so a change means building a new instance.
	 */
	public static class TitleBarStatus {
		
		private TitleBarButtonAction leftTitleBarButtonAction, rightTitleBarButtonAction;
		private TitleBarButtonHandler leftTitleBarButtonHandler, rightTitleBarButtonHandler;
		private String titleBarText;
		
		public TitleBarStatus(TitleBarButtonAction leftTitleBarButtonAction, TitleBarButtonHandler leftTitleBarButtonHandler,
				TitleBarButtonAction rightTitleBarButtonAction, TitleBarButtonHandler rightTitleBarButtonHandler,
				String titleBarText) {
			this.leftTitleBarButtonAction = leftTitleBarButtonAction;
			this.leftTitleBarButtonHandler = leftTitleBarButtonHandler;
			this.rightTitleBarButtonAction = rightTitleBarButtonAction;
			this.rightTitleBarButtonHandler = rightTitleBarButtonHandler;
			this.titleBarText = titleBarText;
		}
		
		public TitleBarButtonAction getLeftTitleBarButtonAction() {
			return leftTitleBarButtonAction;
		}
		
		public TitleBarButtonAction getRightTitleBarButtonAction() {
			return rightTitleBarButtonAction;
		}
		
		public TitleBarButtonHandler getLeftTitleBarButtonHandler() {
			return leftTitleBarButtonHandler;
		}
		
		public TitleBarButtonHandler getRightTitleBarButtonHandler() {
			return rightTitleBarButtonHandler;
		}
		
		public String getTitleBarText() {
			return titleBarText;
		}
	}
	
	/**
	 * Root of the inflated layout; getContentView returns it.
	 */
	private View contentView;
	/**
	 * True only while the table is scrolled to 0 and the menu is visible.
	 */
	private boolean isMenuShow = false;
	/**
	 * Replaced by init with screenWidth times slideOffsetRate, so the 200 only lasts until the
	 * constructor's first init call.
	 */
	private int menuWidth = 200;
	private int screenWidth = 0;
	/**
	 * Fraction of the screen width the menu takes; the two-argument constructor clamps it to 0..1.
	 */
	private float slideOffsetRate = 1.0f;
	private TableLayout myTableLay;
	private LinearLayout leftLinearLayout;
	private LinearLayout rightLinearLayout;
	/**
	 * X positions of ACTION_DOWN and ACTION_UP, recorded only while the menu is shown and reset to
	 * 0 after each up.
	 */
	private float x0 = 0.0f, x1 = 0.0f;
	
	public SlidingMenu(Context context){
		super(context);
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		setOrientation(LinearLayout.HORIZONTAL);
		
		// Inflated without a parent, then attached here with fill-parent params so it covers this
		// view.
		contentView = inflate(context, R.layout.sliding_menu, null);
		addView(contentView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		myTableLay = (TableLayout)contentView.findViewById(R.id.myTableLay);
		leftLinearLayout = (LinearLayout)contentView.findViewById(R.id.slide_left_lay);
		rightLinearLayout = (LinearLayout)contentView.findViewById(R.id.slide_right_lay);
		
		init();
	}
	
	/**
	 * this(context) runs init() before the rate is assigned, with the field's initial 1.0f, so
	 * init() runs again once the rate is set.
	 */
	public SlidingMenu(Context context, float slideOutOffset) {
		this(context);
		
		slideOffsetRate = slideOutOffset;
		
		// Out-of-range rates are clamped, for example 1.5 becomes 1.0 and -0.2 becomes 0.0.
		if (slideOffsetRate < 0.0f) {
			slideOffsetRate = 0.0f;
		}
		
		if (slideOffsetRate > 1.0f) {
			slideOffsetRate = 1.0f;
		}
		init();
	}
	
	/**
	 * Reads the screen width from the application's display metrics and lays out both panels for
	 * that width. For example, a 480 px screen at rate 0.75 gives menuWidth 360, a 840 px table, a
	 * 360 px left panel and a 480 px right panel. Scrolling to 360 then puts the right panel flush
	 * with the view's left edge.
	 */
	private void init(){
		screenWidth = AndroidContextApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
		
		menuWidth = (int)(screenWidth * slideOffsetRate);
		
		TableRow.LayoutParams lpTable = new TableRow.LayoutParams(menuWidth + screenWidth, LayoutParams.FILL_PARENT);
		TableRow.LayoutParams lpLeft = new TableRow.LayoutParams(menuWidth, LayoutParams.FILL_PARENT);
		TableRow.LayoutParams lpRight = new TableRow.LayoutParams(screenWidth, LayoutParams.FILL_PARENT);
		
		myTableLay.setLayoutParams(lpTable);
		leftLinearLayout.setLayoutParams(lpLeft);
		rightLinearLayout.setLayoutParams(lpRight);
		myTableLay.scrollTo(menuWidth, 0);
		
		// Resets the flag to match the hidden scroll position, even if the menu was shown before
		// this call.
		isMenuShow = false;
	}
	
	/**
	 * Sizes the child to screenWidth as last set by init; the method is synchronized on this view,
	 * as is addViewToRight.
	 */
	public synchronized void addViewToLeft(View view){
		LayoutParams params = new LayoutParams(screenWidth, LayoutParams.FILL_PARENT);
		view.setLayoutParams(params);
		leftLinearLayout.addView(view);
	}
	
	public synchronized void addViewToRight(View view){
		LayoutParams params = new LayoutParams(screenWidth, LayoutParams.FILL_PARENT);
		view.setLayoutParams(params);
		rightLinearLayout.addView(view);
	}
	
	/**
	 * The title bar belongs to subclasses: these four methods report and change its buttons and
	 * text, and this class never calls them itself.
	 */
	public abstract TitleBarStatus getTitleBarStatus();
	
	public abstract void setLeftTitleBarButton(TitleBarButtonAction titleBarButtonAction, TitleBarButtonHandler titleBarButtonHandler, String description);
	
	public abstract void setRightTitleBarButton(TitleBarButtonAction titleBarButtonAction, TitleBarButtonHandler titleBarButtonHandler, String description);
	
	public abstract void setTitleBarText(String str);
	
	/**
	 * Hides the menu by scrolling back to menuWidth, or shows it by scrolling to 0. Before
	 * showing, if the view's context is an Activity, it first passes that Activity to
	 * Applications.closeInoutMethod; other contexts skip that call.
	 */
	public void slide() {
		
		if (isMenuShow){
			myTableLay.scrollTo(menuWidth, 0);
			isMenuShow = false;
		}else {
			Context context = this.getContext();
			if (context instanceof Activity) {
				Applications.closeInoutMethod((Activity)context);
			}
			myTableLay.scrollTo(0, 0);
			isMenuShow = true;
		}
	}
	
	/**
	 * A Menu key release toggles the menu and is consumed; every other key goes to LinearLayout.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		switch (keyCode) {
		
		case KeyEvent.KEYCODE_MENU:
			slide();
			return true;
		default:
				return super.onKeyUp(keyCode, event);
		}
	}
	
	/**
	 * Swipes are tracked only while the menu is shown. Returning true on ACTION_DOWN makes Android
	 * deliver the rest of the gesture here. For example, down at x 300 and up at x 120 closes the
	 * menu.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if (isMenuShow){
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				x0 = event.getX();
				return true;
			case MotionEvent.ACTION_UP:
				x1 = event.getX();
				
				// a leftward swipe closes the menu
				if (x0 > x1) {
					slide();
				}
				
				// A release at the same x or further right leaves the menu open. Both cases fall
				// through to the superclass.
				x0 = x1 = 0.0f;
			}
		}
		
		// With the menu hidden, every event goes straight to LinearLayout.
		return super.onTouchEvent(event);
	}
	
	public boolean isMenuShow() {
		return isMenuShow;
	}
	
	/**
	 * Empties only the content panel; the menu panel keeps its children.
	 */
	public void clearRightContent(){
		rightLinearLayout.removeAllViews();
	}
	
	public View getContentView() {
		return contentView;
	}
}
