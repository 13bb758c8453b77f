/*
 * Runs the help screen, a root menu of five buttons. Three of them slide a child panel (about,
 * developers, feedback) over the root, one starts an update check, and one opens the official
 * microblog in the in-app browser. The panels are added to contentView once, hidden, and
 * currentView records which one is showing, with "root" meaning none; onBackClick and the back key
 * use it to close that panel. While a panel is open the menu buttons stay unclickable and the left
 * title-bar button becomes Back, whose handler restores the title-bar state saved just before.
 * Network work goes through DialogThread.showPopWindow: onRun stores its result in a field and
 * onFinish reads it.
 */
package com.belradex.camp.android.activity.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belradex.camp.android.R;
import com.belradex.camp.android.activity.BaseActivity;
import com.belradex.camp.android.activity.DownloadManagerActivity;
import com.belradex.camp.android.activity.WebBroswerActivity;
import com.belradex.camp.android.activity.user.PersonalInfo;
import com.belradex.camp.android.business.LoginTimeOutException;
import com.belradex.camp.android.business.ParseException;
import com.belradex.camp.android.business.UserService;
import com.belradex.camp.android.business.VersionService;
import com.belradex.camp.android.business.beans.Version;
import com.belradex.camp.android.business.parser.Status;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.android.util.DialogThread;
import com.belradex.camp.android.view.BuddySlidingMenu;
import com.belradex.camp.android.view.HelpAboutLayout;
import com.belradex.camp.android.view.HelpDevLayout;
import com.belradex.camp.android.view.HelpOpinionLayout;
import com.belradex.camp.android.view.SlidingMenu;

import java.net.MalformedURLException;

public class HelpActivity extends BaseActivity implements View.OnClickListener {
	
	public static final String TAG = "SplashActivity";
	/**
	 * Result of the last update check, written in onRun and read in onFinish and showUpdataDialog;
	 * null leads to the already-current toast.
	 */
	private Version version;
	/**
	 * Feedback result passed from the submit task's onRun to its onFinish; a code of "0" counts as
	 * success.
	 */
	private Status opinionStatus;
	private BuddySlidingMenu slidingMenu;
	/**
	 * Holds exactly "root", "aboutLayout2", "devLayout2" or "opinionLayout2", strings that
	 * onBackClick and onKeyDown compare literally, so all three places must agree.
	 */
	private String currentView;
	Button aboutBtn;// 关于我们
	Button devBtn; // 开发组
	Button updateBtn; // 版本更新
	Button opinionBtn;// 意见反馈
	Button campBtn; // 官方微博
	Button personalInfoBtn; //个人信息
	 HelpAboutLayout  aboutLayout2; 
	//关于我们
	HelpDevLayout  devLayout2; 
	//开发组
	HelpOpinionLayout opinionLayout2;
	//意见反馈
	LinearLayout aboutLayout,devLayout,opinionLayout,updateLayout,campLayout;
	private UserService userService;
	
	private Animation in_righttoleft;
	private Animation out_lefttoright;
	private ViewGroup contentView;
	
	TextView titleName;
	VersionService versionService ; 
	PackageManager packageManager  ;
	
	public static final int UPDATA_CLIENT = 20; 
	public static final int GET_UNDATAINFO_ERROR = 21;
	  protected static final int DOWN_ERROR = 22;
	/**
	 * Only UPDATA_CLIENT is acted on; any other message code passes through the switch with no
	 * effect.
	 */
	Handler handler = new Handler() 
	{
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			  case UPDATA_CLIENT:
				  showUpdataDialog();
				  break;
			
			}
		};
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be a ViewGroup and exist before initOtherLayout, which appends the three child
		// panels to it.
		contentView=(ViewGroup) LinearLayout.inflate(this, R.layout.helpactivitylayout4, null);
		slidingMenu = new BuddySlidingMenu(this, contentView,getString(R.string.help));
		this.userService=new UserService();
		/** 初始化按钮 */
		initOtherLayout();
		initImageView();
		packageManager=getPackageManager();
		versionService = new VersionService();
		// Set before any click can arrive, so the equals calls in onBackClick and onKeyDown never
		// run on null.
		currentView="root";
		in_righttoleft =  AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_righttoleft);
		out_lefttoright =  AnimationUtils.loadAnimation(getApplicationContext(), R.anim.out_lefttoright);
		
	}

	private void initImageView() {
		aboutBtn = (Button)findViewById(R.id.assist_about);//关于我们
		aboutBtn.setOnClickListener(this);
		devBtn = (Button)findViewById(R.id.assist_dev);//开发组
		devBtn.setOnClickListener(this);
		updateBtn = (Button)findViewById(R.id.assist_update);//版本更新
		updateBtn.setOnClickListener(this);
		opinionBtn = (Button)findViewById(R.id.assist_ideas);//意见反馈
		opinionBtn.setOnClickListener(this);
		campBtn = (Button)findViewById(R.id.assist_camp);//官方微博
		campBtn.setOnClickListener(this);
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// Re-enables the menu when the activity returns, for example from the browser opened by
		// the microblog button, whose case in onClick leaves the buttons locked.
		aboutBtn.setClickable(true);
		updateBtn.setClickable(true);
		opinionBtn.setClickable(true);
		campBtn.setClickable(true);
		devBtn.setClickable(true);
	}

	// ================================================================
	// NAME : initOtherLayout
	// PARAM : void
	// RETURN : void
	// PURPOSE : init other child layouts.
	// ================================================================
	private void initOtherLayout() {
		// Panels use the application context and stay attached for the activity's lifetime; after
		// this only their visibility is toggled.
		aboutLayout2 = new HelpAboutLayout(getApplicationContext());
		devLayout2 = new HelpDevLayout(getApplicationContext());
		opinionLayout2 = new HelpOpinionLayout(getApplicationContext());
		aboutLayout2.setVisibility(View.GONE);
		devLayout2.setVisibility(View.GONE);
		opinionLayout2.setVisibility(View.GONE);
		contentView.addView(aboutLayout2);
		contentView.addView(devLayout2);
		contentView.addView(opinionLayout2);
	
	}
	
	/**
	 * @功能说明：主菜单栏button事件处理方法
	 */
	public void onClick(View view) {
		// Each click locks all five buttons first so a second tap cannot open another panel on
		// top. The update case unlocks them at once, while panel cases stay locked until
		// onBackClick.
		aboutBtn.setClickable(false);
		updateBtn.setClickable(false);
		opinionBtn.setClickable(false);
		campBtn.setClickable(false);
		devBtn.setClickable(false);
		switch (view.getId()) {		
    	case R.id.assist_about:
    		aboutLayout2.startAnimation(in_righttoleft);
    		aboutLayout2.setVisibility(View.VISIBLE);
    		currentView="aboutLayout2";
    			//关于我们
    			final SlidingMenu.TitleBarStatus aboutTitleStatus = getSlidingMenu().getTitleBarStatus();
    			// The title-bar status is captured before Back is installed, so the handler can
    			// put back the same left action and title text after closing the panel.
    			getSlidingMenu().setLeftTitleBarButton(SlidingMenu.TitleBarButtonAction.Back, new SlidingMenu.TitleBarButtonHandler(){
    				@Override
    				public void handle() {
    					onBackClick();
    					getSlidingMenu().setLeftTitleBarButton(aboutTitleStatus.getLeftTitleBarButtonAction(), null, aboutTitleStatus.getTitleBarText());				
    				}
       			}, getString(R.string.about_us));
    		break;
    	case R.id.assist_dev:
    		//开发组
    		devLayout2.startAnimation(in_righttoleft);
    		devLayout2.setVisibility(View.VISIBLE);
    		currentView="devLayout2";
    		final SlidingMenu.TitleBarStatus devTitleStatus = getSlidingMenu().getTitleBarStatus();
			getSlidingMenu().setLeftTitleBarButton(SlidingMenu.TitleBarButtonAction.Back, new SlidingMenu.TitleBarButtonHandler(){
				@Override
				public void handle() {
					onBackClick();
					getSlidingMenu().setLeftTitleBarButton(devTitleStatus.getLeftTitleBarButtonAction(), null, devTitleStatus.getTitleBarText());				
				}
   			}, getString(R.string.developers));
    		break;
    	case R.id.assist_update:
    		//版本更新
    		aboutBtn.setClickable(true);
    	    updateBtn.setClickable(true);
    		opinionBtn.setClickable(true);
    		campBtn.setClickable(true);
    		devBtn.setClickable(true);
    		// Exceptions in onRun are printed and swallowed, so onFinish decides only by whether
    		// version is null.
    		try {
				DialogThread.showPopWindow(this, new DialogThread.AsyncRunnable() {
					@Override
					public void onRun() {
						try {
							version = versionService.newestVersionForBuddy(Applications.getPackageName(),""+Applications.getVersionCode());
						} catch (Exception e) {
							e.printStackTrace();							
						}
					}
					
					@Override
					public void onFinish() throws Exception {
						if (version != null){
							Message msg = new Message();
							msg.what = UPDATA_CLIENT;
							handler.sendMessage(msg);
						}else{
							Applications.toast(getString(R.string.version_current));
						}
					}
					
					@Override
					public void onCancel() throws Exception {
						
					}
				}, getString(R.string.checking_update_msg), getString(R.string.help_infofail));
			} catch (Exception e1) {
				// Reached only if showPopWindow itself throws, not for failures inside onRun.
				Toast.makeText(getApplicationContext(), getString(R.string.help_versionerr), Toast.LENGTH_LONG).show();
				e1.printStackTrace();
			}
    			
    		break;
    	case R.id.assist_ideas:
    		opinionLayout2.startAnimation(in_righttoleft);
    		opinionLayout2.setVisibility(View.VISIBLE);
    		currentView="opinionLayout2";
    		//意见反馈
   			final Button submitBtn = (Button)opinionLayout2.findViewById(R.id.submitbtn);
   			final EditText optionText = (EditText)opinionLayout2.findViewById(R.id.opinion_msg);
	   		submitBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final String text = optionText.getText().toString();
					// Both limits test the trimmed text: blank input is refused, and so is a
					// message of 501 characters after trimming, which gets the word-limit toast.
					// The untrimmed text is what gets sent.
					if(text.trim().length() == 0){
						Applications.toast(getString(R.string.opinion_none));
					}else if(text.trim().length() >500 ){
						Applications.toast(getString(R.string.option_words_limit));
					}else{
					
							DialogThread.showPopWindow(HelpActivity.this, new DialogThread.AsyncRunnable() {
								
								@Override
								public void onRun()  {
									opinionStatus = null; // not an earlier submission's status
									try {
										opinionStatus = userService.userComplaint(text);
									} catch (LoginTimeOutException e) {
										e.printStackTrace();
										// After a login timeout opinionStatus stays null, so
										// onFinish also shows the failure toast.
										handleLoginTimeoutException();
									} catch (ParseException e) {
										Applications.toast(getString(R.string.option_submit_fail));
									}
								}	
								
								@Override
								public void onFinish() throws Exception {
									if(opinionStatus != null){
										// The input is cleared only on code "0", so after a
										// failure the same text can be resent unchanged.
										if(opinionStatus.getCode().equals("0")){
											Applications.toast(getString(R.string.option_submit_success));
											optionText.setText("");
										}else{
											Applications.toast(getString(R.string.option_submit_fail));
										}
									}else{
										Applications.toast(getString(R.string.option_submit_fail));
									}
								}
								
								@Override
								public void onCancel() throws Exception {
									
								}
							});
								
					}
				
				}
			});
	   		final SlidingMenu.TitleBarStatus opinionTitleStatus = getSlidingMenu().getTitleBarStatus();
			getSlidingMenu().setLeftTitleBarButton(SlidingMenu.TitleBarButtonAction.Back, new SlidingMenu.TitleBarButtonHandler(){
				@Override
				public void handle() {
					onBackClick();
					getSlidingMenu().setLeftTitleBarButton(opinionTitleStatus.getLeftTitleBarButtonAction(), null, opinionTitleStatus.getTitleBarText());				
				}
   			}, getString(R.string.feedback));
    		break;
  
    	case R.id.assist_camp: // 官方微博 
    		// The menu stays locked here; onResume unlocks it when this activity comes back to the
    		// front.
    		WebBroswerActivity.openBroswer(HelpActivity.this, "http://weibo.example/official", getString(R.string.official_weibo));
    		break;
    	case R.id.tb_left:
    		onBackClick();
    		break;
    	case R.id.tb_right:
    		Intent it = new Intent(this,PersonalInfo.class);
			startActivity(it);
    		break;
		}
	}

	/**
	 * Reached through handler only after a check returned a version; its description becomes the
	 * message, and OK queues the download.
	 */
	protected void showUpdataDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle(R.string.help_update);
		builer.setIcon(android.R.drawable.ic_dialog_alert);
		builer.setMessage(version.getDescription());
		// 当点确定按钮时，进行下载 
		builer.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Nothing is queued without a download URL, and a MalformedURLException from the
				// Item constructor drops the download with only a stack trace.
				if (version != null && version.getDownLoadUrl() != null) {
					try {
						DownloadManagerActivity.Item item = new DownloadManagerActivity.Item(version.getDownLoadUrl());
						item.setFileStatus(DownloadManagerActivity.Item.FILE_STATUS_MYSELF);
						DownloadManagerActivity.addItem(item);
						Intent intent = new Intent(HelpActivity.this,DownloadManagerActivity.class);
						startActivity(intent);
					
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}catch(NullPointerException e){
						e.printStackTrace();
					}
				}
			}
		});
		builer.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}
	
	/**
	 * Unlocks the menu, then hides the panel named by currentView with the closing animation and
	 * returns to "root". At root it only unlocks. The title bar is left to the callers to restore.
	 */
	public void onBackClick(){
		aboutBtn.setClickable(true);
		updateBtn.setClickable(true);
		opinionBtn.setClickable(true);
		campBtn.setClickable(true);
		devBtn.setClickable(true);
		if(currentView.equals("aboutLayout2")){
			aboutLayout2.startAnimation(out_lefttoright);
    		aboutLayout2.setVisibility(View.GONE);
    		currentView="root";
		}else if(currentView.equals("devLayout2")){
			devLayout2.startAnimation(out_lefttoright);
			devLayout2.setVisibility(View.GONE);
    		currentView="root";
		}else if(currentView.equals("opinionLayout2")){
			opinionLayout2.startAnimation(out_lefttoright);
			opinionLayout2.setVisibility(View.GONE);
    		currentView="root";
		}
		
		
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		boolean result;
	    if (keyCode == KeyEvent.KEYCODE_BACK) { 
	    	// Inside a panel, back closes it and is consumed, resetting the title bar to the
	    	// system-menu button and help title directly instead of from a saved status. At root
	    	// the key gets default handling.
	    	if(!currentView.equals("root")){
	    		getSlidingMenu().setLeftTitleBarButton(SlidingMenu.TitleBarButtonAction.SystemMenu, null, getString(R.string.help));
	    		onBackClick();
	    		result =  true;
	    	}else{
	    		result = super.onKeyDown(keyCode, event); 
	    	}
	    }else{
	        result = super.onKeyDown(keyCode, event); 
	    }
	    return result;
	}
	
	/**重新加载布局并初始化按钮*/
	public void gotoCurView(){
		// Replaces the window content with a fresh root layout and rebinds the menu buttons; the
		// child panels are not re-created.
		setContentView(R.layout.helpactivitylayout4);
		initImageView();
	}

	@Override
	public SlidingMenu  getSlidingMenu(){
		return slidingMenu;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		aboutLayout2.destroyDrawingCache();
		devLayout2.destroyDrawingCache();
		opinionLayout2.destroyDrawingCache();
	}
		
	
}
