/*
 * Builds the app's page shell: a sliding menu whose left panel holds the system menu and whose
 * right panel holds the page, under a title bar with text and two buttons. Given an Activity and a
 * page view, the constructor makes itself the activity's content, inflates the menu once, then
 * wires the title bar and the nine menu buttons found under getContentView(). A title bar click
 * runs the button's handler if set, otherwise navigates by its action. Menu buttons share one
 * listener that slides the menu when already on the target screen, or closes it and starts that
 * screen.
 */
package com.belradex.camp.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belradex.camp.android.R;
import com.belradex.camp.android.activity.BaseActivity;
import com.belradex.camp.android.activity.joy.JoyActivity;
import com.belradex.camp.android.activity.joy.MyJoysActivity;
import com.belradex.camp.android.activity.joy.SearchJoyActivity;
import com.belradex.camp.android.activity.mm.MobileLifeActivity;
import com.belradex.camp.android.activity.settings.HelpActivity;
import com.belradex.camp.android.activity.settings.SettingsActivity;
import com.belradex.camp.android.activity.user.FriendsActivity;
import com.belradex.camp.android.activity.user.HomePageActivity;
import com.belradex.camp.android.activity.user.MessageActivity;
import com.belradex.camp.android.activity.user.PersonalInfo;
import com.belradex.camp.android.context.ApplicationContext;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.android.util.RunMode;

import java.lang.reflect.Method;

public class BuddySlidingMenu extends SlidingMenu {
	/**
	 * Set by the first addViewToLeft call. Later calls see it and add nothing, so the left panel
	 * holds exactly one view.
	 */
	private boolean menuAdded = false;
	private Context context;
	private TextView titleBarText;
	
	private Button titleBarLeftButton;
	private Button titleBarRightButton;
	
	/**
	 * What each title bar button does when it has no handler. The handler fields below take
	 * precedence on click, and a null handler means the action runs.
	 */
	private TitleBarButtonAction currentLeftTitleBarButtonAction;
	private TitleBarButtonAction currentRightTitleBarButtonAction;
	
	private TitleBarButtonHandler currentLeftTitleBarButtonHandler;
	private TitleBarButtonHandler currentRightTitleBarButtonHandler;
	
	public BuddySlidingMenu(Context context, View rightContentView){
		super(context);
		this.context = context;
		// Only with a non-null page view and an Activity context does the menu become the
		// activity's whole content, with the page in the right panel. Otherwise it is only built,
		// and the caller must attach it.
		if (rightContentView != null && this.context instanceof Activity) {
			Activity activity = (Activity) this.context;
			activity.setContentView(this);
			if (rightContentView != null) {
				this.addViewToRight(rightContentView);
			}
		}
		// Runs before the lookups below. Because addViewToLeft ignores every later call, this
		// inflated system_menu stays the only left view.
		initMenu();
		
		View v = getContentView();
		// With no content view, neither the title bar nor the menu buttons get wired, and the
		// title bar fields stay null.
		if(v != null){
			titleBarText = (TextView) v.findViewById(R.id.tb_title);
			titleBarText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					titleBarText.requestFocus();
				}
			});
			
			titleBarText.setText(Applications.getString(R.string.app_name));
			titleBarLeftButton = (Button) v.findViewById(R.id.tb_left);
			titleBarRightButton = (Button) v.findViewById(R.id.tb_right);
			
			// A handler, when set, replaces the action entirely. The action runs only when no
			// handler was given.
			titleBarLeftButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(currentLeftTitleBarButtonHandler != null){
						currentLeftTitleBarButtonHandler.handle();
					} else {
						onTitleBarButtonClick(currentLeftTitleBarButtonAction);
					}
				}
			});
			
			titleBarRightButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(currentRightTitleBarButtonHandler != null){
						currentRightTitleBarButtonHandler.handle();
					} else {
						onTitleBarButtonClick(currentRightTitleBarButtonAction);
					}
				}
			});
			
			// Defaults: left toggles the menu and right goes to the home page. Null handlers leave
			// clicks to these actions, and null text keeps the app name set just above.
			setLeftTitleBarButton(TitleBarButtonAction.SystemMenu, null, null);
			setRightTitleBarButton(TitleBarButtonAction.Home, null, null);
			
			// One listener serves all nine menu buttons and tells them apart by view id.
			View.OnClickListener listener = new SystemMenuButtonClickListener(this);
			
			Button homeButton = (Button) v.findViewById(R.id.system_menu_home_button);
			homeButton.setOnClickListener(listener);
			
			Button buddyButton = (Button) v.findViewById(R.id.system_menu_buddy_button);
			buddyButton.setOnClickListener(listener);
			
			Button helpButton = (Button) v.findViewById(R.id.system_menu_help_button);			
			helpButton.setOnClickListener(listener);

			Button joyButton = (Button) v.findViewById(R.id.system_menu_joy_button);
			joyButton.setOnClickListener(listener);
			
			Button messagesButton = (Button) v.findViewById(R.id.system_menu_messages_button);
			messagesButton.setOnClickListener(listener);
			
			Button searchButton = (Button) v.findViewById(R.id.system_menu_search_button);
			searchButton.setOnClickListener(listener);
			
			Button settingsButton = (Button) v.findViewById(R.id.system_menu_settings_button);
			settingsButton.setOnClickListener(listener);
			
			Button exitButton = (Button) v.findViewById(R.id.system_menu_exit_button);
			exitButton.setOnClickListener(listener);

			Button mobileLifeButton = (Button) v.findViewById(R.id.system_menu_mobilelife_button);
			mobileLifeButton.setOnClickListener(listener);
		}
	}

	public BuddySlidingMenu(Context context, View rightContentView, String title){
		this(context, rightContentView);
		// A null or empty title keeps the app name. In Debug run mode the second setText
		// overwrites the first, so a title of "Joys" shows as "(Debug)Joys".
		if (title != null && title.length() > 0) {
			if (titleBarText != null) {
				titleBarText.setText(title);
			}
			if (titleBarText != null && Applications.getRunMode() == RunMode.Debug) {
				titleBarText.setText("(" + RunMode.Debug.name() + ")" + title);
			}
		}
	}
	
	private void initMenu() {
		View child = LinearLayout.inflate(context, R.layout.system_menu, null);
		this.addViewToLeft(child);
	}

	@Override
	public synchronized void addViewToLeft(View view) {
		// Synchronized together with the flag, so even concurrent callers add at most one view.
		// Any view passed after the first call is dropped without notice.
		if(!menuAdded){
			super.addViewToLeft(view);
			menuAdded = true;
		}
	}

	@Override
	public void setTitleBarText(String title) {
		if(titleBarText != null){
			titleBarText.setText(title);
		}
	}

	@Override
	public void setLeftTitleBarButton(
			TitleBarButtonAction action,
			TitleBarButtonHandler handler,
			String titleBarText) {
		// A null action leaves the button's look, text, action and handler as they were, yet a
		// non-null title is still applied. The handler is overwritten even when null, which hands
		// clicks back to the action.
		if(action != null){
			currentLeftTitleBarButtonAction = action;
			// None clears the background; every other action uses its own background resource.
			if(action == TitleBarButtonAction.None){
				titleBarLeftButton.setBackgroundDrawable(null);
			} else {
				titleBarLeftButton.setBackgroundResource(action.getBackgroundResourceID());
			}
			titleBarLeftButton.setText(titleBarButtonText(action));
			
			currentLeftTitleBarButtonHandler =  handler;
		}
		
		// The parameter titleBarText hides the field of the same name. This checks the argument,
		// and setTitleBarText writes it into the field's view.
		if(titleBarText != null){
			setTitleBarText(titleBarText);
		}
	}

	@Override
	public void setRightTitleBarButton(
			TitleBarButtonAction action,
			TitleBarButtonHandler handler,
			String titleBarText) {
		// Same rules as the left button, applied to the right one.
		if(action != null){
			currentRightTitleBarButtonAction = action;
			if(action == TitleBarButtonAction.None){
				titleBarRightButton.setBackgroundDrawable(null);
			} else {
				titleBarRightButton.setBackgroundResource(action.getBackgroundResourceID());
			}
			titleBarRightButton.setText(titleBarButtonText(action));
			currentRightTitleBarButtonHandler =  handler;
		}
		
		if(titleBarText != null){
			setTitleBarText(titleBarText);
		}
	}

	/**
	 * The word a title bar button shows for its action; None shows none.
	 */
	private String titleBarButtonText(TitleBarButtonAction action) {
		switch (action) {
			case SystemMenu: return "菜单";
			case Home: return context.getString(R.string.home);
			case Back: return "返回";
			case Profile: return context.getString(R.string.profile);
			case MyJoy: return context.getString(R.string.my_joys);
			case Joys: return context.getString(R.string.joy);
			case Buddy: return context.getString(R.string.buddy);
			default: return "";
		}
	}

	/**
	 * Runs the action of a title bar button that has no handler. Each navigation case first
	 * compares the context's class name with the target's and does nothing when already there, so
	 * repeated taps don't stack copies of the same screen.
	 */
	private void onTitleBarButtonClick(TitleBarButtonAction action){
		if(action != null){
			Intent i;
			switch(action){
				case SystemMenu:
					this.slide();
					break;
				case Home:
					if(!context.getClass().getCanonicalName().equals(HomePageActivity.class.getCanonicalName())){
						i = new Intent(context, HomePageActivity.class);
						// Home, MyJoy, Joys and Buddy pass the signed-in user's id. Profile
						// instead passes the id stored under PROFILE_USER_KEY in the application
						// context.
						i.putExtra(Applications.USER_PROFILE_KEY, Applications.getCurrentUser().getId());
						context.startActivity(i);
					}
					break;
				case Back:
					if(context instanceof Activity){
						Activity a = (Activity)context;
						Method obp;
						try {
							// getMethod finds the public onBackPressed, whether inherited or
							// overridden, and invoke runs the activity's own version. Any lookup
							// or invocation exception is printed, and the tap then does nothing.
							obp = a.getClass().getMethod("onBackPressed");
							obp.invoke(a);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case Profile:
					if(!context.getClass().getCanonicalName().equals(PersonalInfo.class.getCanonicalName())){
						i = new Intent(context, PersonalInfo.class);
						i.putExtra(Applications.USER_PROFILE_KEY, 
								(Long)ApplicationContext.getContext().getAttribute(Applications.PROFILE_USER_KEY));
						context.startActivity(i);
					}
					break;
				case MyJoy:
					if(!context.getClass().getCanonicalName().equals(MyJoysActivity.class.getCanonicalName())){
						i = new Intent(context, MyJoysActivity.class);
						i.putExtra(Applications.USER_PROFILE_KEY, Applications.getCurrentUser().getId());
						context.startActivity(i);
					}
					break;
				case Joys:
					if(!context.getClass().getCanonicalName().equals(JoyActivity.class.getCanonicalName())){
						i = new Intent(context, JoyActivity.class);
						i.putExtra(Applications.USER_PROFILE_KEY, Applications.getCurrentUser().getId());
						context.startActivity(i);
					}
					break;
				case Buddy:
					if(!context.getClass().getCanonicalName().equals(FriendsActivity.class.getCanonicalName())){
						i = new Intent(context, FriendsActivity.class);
						i.putExtra(Applications.USER_PROFILE_KEY, Applications.getCurrentUser().getId());
						context.startActivity(i);
					}
					break;
				case None:default:
					break;
			}
		}
	}

	@Override
	public TitleBarStatus getTitleBarStatus(){
		// Snapshot of both buttons' actions and handlers plus the title text shown. It needs
		// titleBarText, which is only set when the constructor found a content view.
		return new TitleBarStatus(currentLeftTitleBarButtonAction,
				currentLeftTitleBarButtonHandler,
				currentRightTitleBarButtonAction,
				currentRightTitleBarButtonHandler,
				titleBarText.getText().toString());
	}
	
	//监听系统菜单按钮事件
	private class SystemMenuButtonClickListener implements View.OnClickListener {
		private BuddySlidingMenu slidingMenu = null;
				
		public SystemMenuButtonClickListener(final BuddySlidingMenu slidingMenu) {
			this.slidingMenu = slidingMenu;
		}

		@Override
		public void onClick(View v) {
			// When the tapped entry's activity is already the current context, slide() toggles the
			// menu. Otherwise startActivity closes the menu and launches the target. The third
			// argument is true for home, buddy, joy, search and messages, and false for help,
			// mobile life and settings.
			switch (v.getId()) {
				case R.id.system_menu_help_button:
					if (slidingMenu.getContext().getClass().getCanonicalName().equals(HelpActivity.class.getCanonicalName())) {
						slidingMenu.slide();
					} else {
						startActivity(slidingMenu.getContext(), HelpActivity.class, false);
					}
					break;
				case R.id.system_menu_home_button:
					if(slidingMenu.getContext().getClass().getCanonicalName().equals(HomePageActivity.class.getCanonicalName())){
						HomePageActivity a = (HomePageActivity)slidingMenu.getContext();
						// A home page counts as current only when it shows the signed-in user's
						// id. A home page of any other user leads to HomePageActivity being
						// started again.
						if(a.getCurrentUserId() == Applications.getCurrentUser().getId()){
							slidingMenu.slide();
						} else {
							startActivity(slidingMenu.getContext(), HomePageActivity.class, true);
						}
					} else {
						startActivity(slidingMenu.getContext(), HomePageActivity.class, true);
					}
					break;
				case R.id.system_menu_buddy_button:
					if (slidingMenu.getContext().getClass().getCanonicalName().equals(FriendsActivity.class.getCanonicalName())) {
						slidingMenu.slide();
					} else {
						startActivity(slidingMenu.getContext(), FriendsActivity.class, true);
					}
					break;
				case R.id.system_menu_joy_button:
					if (slidingMenu.getContext().getClass().getCanonicalName().equals(JoyActivity.class.getCanonicalName())) {
						slidingMenu.slide();
					} else {
						startActivity(slidingMenu.getContext(), JoyActivity.class, true);
					}
					break;
				case R.id.system_menu_search_button:
					if (slidingMenu.getContext().getClass().getCanonicalName().equals(SearchJoyActivity.class.getCanonicalName())) {
						slidingMenu.slide();
					} else {
						startActivity(slidingMenu.getContext(), SearchJoyActivity.class, true);
					}
					break;
				case R.id.system_menu_messages_button:
					if (slidingMenu.getContext().getClass().getCanonicalName().equals(MessageActivity.class.getCanonicalName())) {
						slidingMenu.slide();
					} else {
						startActivity(slidingMenu.getContext(), MessageActivity.class, true);
					}
					break;
				case R.id.system_menu_mobilelife_button:
					if (slidingMenu.getContext().getClass().getCanonicalName().equals(MobileLifeActivity.class.getCanonicalName())) {
						slidingMenu.slide();
					} else {
						startActivity(slidingMenu.getContext(), MobileLifeActivity.class, false);
					}
					break;
				case R.id.system_menu_settings_button:
					if (slidingMenu.getContext().getClass().getCanonicalName().equals(SettingsActivity.class.getCanonicalName())) {
						slidingMenu.slide();
					} else {
						startActivity(slidingMenu.getContext(), SettingsActivity.class, false);
					}
					break;
				case R.id.system_menu_exit_button:
					try {
						// Uses the outer class's context field, not slidingMenu.getContext(). If
						// that context is not a BaseActivity, the cast throws, the exception is
						// printed and nothing else happens.
						BaseActivity a = (BaseActivity)context;
						a.exit();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
		}

		private void startActivity(
				final Context context,
				final Class<?> calzz, 
				final boolean isAccessNetwork) {
			// Calls slide until isMenuShow reports false, so the menu is closed before the next
			// activity opens.
			while(slidingMenu.isMenuShow()){
				slidingMenu.slide();
			}
			Applications.startActivity(context, calzz, isAccessNetwork);
		}	

	};
}
