/*
 * Runs the login screen. On start it fills the fields from the first stored account and offers
 * stored accounts whose mobile number begins with the typed text. On login it either sets a fixed
 * debug session or, in release mode, posts the credentials through an off-screen WebView and reads
 * the redirect URLs to tell success from failure. Worker threads and callbacks never touch views
 * directly; they send message codes to HANDLER, which does every UI change. A successful login
 * saves the account, stores it in ApplicationContext and switches to HomePageActivity.
 */
package com.belradex.camp.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belradex.camp.android.R;
import com.belradex.camp.android.activity.settings.AboutBuddyActivity;
import com.belradex.camp.android.activity.user.HomePageActivity;
import com.belradex.camp.android.adapter.LoginUsernameMatchAdapter;
import com.belradex.camp.android.business.VersionService;
import com.belradex.camp.android.business.beans.Version;
import com.belradex.camp.android.business.parser.BaseParser;
import com.belradex.camp.android.context.ApplicationContext;
import com.belradex.camp.android.dao.AccountDAO;
import com.belradex.camp.android.util.AccountManager;
import com.belradex.camp.android.util.AccountManager.CampAccount;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.android.util.DialogThread;
import com.belradex.camp.android.util.RunMode;
import com.belradex.camp.android.view.ListPopupWindowSupport;
import com.belradex.camp.android.view.SlidingMenu;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Login activity.
 */
public class MainActivity extends BaseActivity {
	/**
	 * Created only when a release login starts; MSG_LOGIN_SUCCESS acts only while it is non-null,
	 * and cancelLogin dismisses it.
	 */
	private ProgressDialog loginProgressDialog = null;
	/** 忘记密码 URL. */
	private String forgetPassURL = "https://www.carrier.example/passport/ResetPassword?entry=i";

	/** 注册 URL. */
	private String registerURL = "http://ac.carrier.example/ac/html/register.html";

	/** 登录提交表单页面. */
	private WebView webView;
	/**
	 * Limits the failure alert to one: doLogin sends MSG_LOGIN_FAILED only while this is 0 or less
	 * and then raises it, and the alert's button sets it back to 0 for the next attempt.
	 */
	public int loginFailedCounter = 0;
	
	private TextView historyListIcon;

	/**
	 * Stays null until the first showMoreAccountsPopupWindow call builds it, so code that closes
	 * it may run before it exists.
	 */
	private ListPopupWindowSupport moreAccountsWindow;

	/**
	 * Built with HANDLER; the MSG_UPDATE_UI case casts msg.obj to a CampAccount.
	 */
	private LoginUsernameMatchAdapter usernameAdapter;

	private EditText usernameEdit;
	private EditText passwordEdit;

	private CheckBox rememberPasswordCheckBox;

	private TextView forgetPassword;

	private TextView footerText;

	/**
	 * Set by the version check; when it is non-null the update dialog is scheduled, and
	 * showUpdataDialog reads its description and download URL.
	 */
	private Version version;

	public static final int MSG_CHECK_UPDATE = 173;

	/* login synchronized flag. */
	private boolean isLoginSuccess = false;

	private static final int MSG_LOGIN_SUCCESS = 170;

	private static final int MSG_LOGIN_FAILED = 171;

	public static final int MSG_UPDATE_UI = 172;

	public static final int MSG_DEFAULT_UP = 175;
	
	/**
	 * Created on the thread that builds the activity, so every case below may update views; other
	 * threads reach the UI only by sending these codes.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler HANDLER = new Handler() {
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case MSG_LOGIN_SUCCESS:
					// Success is handled only after a release login has shown the progress dialog;
					// it dismisses the dialog, then opens the home page with the user id.
					if (null != loginProgressDialog) {
						if (isLoginSuccess) { // 保证一次只登陆成功一次
							return;
						}
						isLoginSuccess = true;
						loginProgressDialog.setMessage(getString(R.string.prompt_login_success));
						loginProgressDialog.dismiss();
						
						Intent intent = new Intent();
						intent.putExtra(
								"USER-ID", Applications.getCurrentUser()
										.getId());
						intent.setClass(MainActivity.this, HomePageActivity.class);
						startActivity(intent);
						// Finishing removes the login screen, so Back on the home page does not
						// return here.
						finish();
					}
					break;
				case MSG_LOGIN_FAILED:
					AlertDialog alertDialog = (new AlertDialog.Builder(MainActivity.this)).create();
					alertDialog.setTitle(getString(R.string.prompt));
					alertDialog.setMessage(getString(R.string.prompt_up_incorrect));
					alertDialog.setButton(getString(R.string.got_it), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Resetting the counter lets a later failed attempt show the alert
							// again.
							loginFailedCounter = 0;
							cancelLogin();
						}
					});
					alertDialog.show();
					break;
				// Fills both fields from the chosen account; the password appears only if that
				// account kept it, and otherwise the field is cleared so no earlier password stays
				// behind.
				case MSG_UPDATE_UI:
					Object obj = msg.obj;
					if (null != obj) {
						CampAccount ca = (CampAccount) obj;
						if (ca != null) {
							usernameEdit.setText(ca.getMobile());
							usernameEdit.setSelection(ca.getMobile().length());
							rememberPasswordCheckBox.setChecked(ca.isRememberPassword());
							if (ca.isRememberPassword()) {
								passwordEdit.setText(ca.getPassword());
							} else {
								passwordEdit.setText("");
							}
						}
						moreAccountsWindow.close();
					}
					break;
				case MSG_CHECK_UPDATE:
					showUpdataDialog();
					break;
				// Applies the account loaded by the worker thread in onCreate; if none was stored,
				// both slots are still null, the field shows empty text and the checkbox is
				// cleared.
				case MSG_DEFAULT_UP:
					usernameEdit.setText(mobileAndPassword[0]);
					String pw = mobileAndPassword[1];
					if (null != pw && pw.length() > 0) {
						passwordEdit.setText(pw);
						rememberPasswordCheckBox.setChecked(true);
					} else {
						rememberPasswordCheckBox.setChecked(false);
					}

					if (null != moreAccountsWindow) {
						moreAccountsWindow.close();
					}
					usernameEdit.setSelection(usernameEdit.length());
					break;
				default:
					break;
				}
			}
		};
	};
	/**
	 * Shared between the account-loading thread and MSG_DEFAULT_UP: index 0 holds the mobile
	 * number, index 1 the saved password or an empty string.
	 */
	private String[] mobileAndPassword = new String[2];

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This activity sets this attribute after a login, so when it is present the screen skips
		// the form and opens the home page for the current user.
		Object o = ApplicationContext.getContext().getAttribute("Buddy-Android-Client-Running");
		if (null != o) {
			finish();
			Intent intent = new Intent(this, HomePageActivity.class);
			intent.putExtra("USER-ID", Applications.getCurrentUser().getId());
			startActivity(intent);
		} else {
			setContentView(R.layout.main);
			usernameAdapter = new LoginUsernameMatchAdapter(this, HANDLER);
			usernameEdit = (EditText) findViewById(R.id.l_login_username_text);
			footerText = (TextView) findViewById(R.id.system_menu_footer);
			// Debug runs get a marker line above the version in the footer.
			String runmode = "";
			if (Applications.getRunMode() == RunMode.Debug) {
				runmode = "--" + RunMode.Debug.name() + "--\n";
			}
			footerText.setText(runmode + "Version: " + Applications.getReleaseVersion() + "\nCopyright"
					+ "\u00A9" + "1998-2012 Example Corp All Rights Reserved");

			usernameEdit.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				// Clearing the username also clears the password; any other text refreshes the
				// suggestion list by prefix.
				public void afterTextChanged(Editable s) {
					String input = s.toString();
					if (input.trim().length() == 0) {
						passwordEdit.setText("");
					} else {
						showMoreAccountsPopupWindow(input);
					}
				}
			});

			forgetPassword = (TextView) findViewById(R.id.l_forget_password);
			forgetPassword.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Does nothing without a network; by then initURLs may have replaced the
					// built-in URL.
					if (Applications.isNetworkAvailable(MainActivity.this)) {
						WebBroswerActivity.openBroswer(MainActivity.this, forgetPassURL,
								getString(R.string.forget_password));
					}
				}
			});

			passwordEdit = (EditText) findViewById(R.id.l_login_password_text);
			rememberPasswordCheckBox = (CheckBox) findViewById(R.id.l_remember_pw_checkbox);
			historyListIcon = (TextView) findViewById(R.id.l_login_face_more);
			historyListIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// "1" is used as a prefix, so the list shows every stored number starting with
					// 1, which the release check requires of every valid number.
					showMoreAccountsPopupWindow("1");
				}
			});

			Button loginButton = (Button) findViewById(R.id.l_button_login);
			loginButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Applications.closeInoutMethod(MainActivity.this);
					onLogin();
				}
			});
			
			Button registerButton = (Button) findViewById(R.id.l_button_register);
			registerButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					onRegister();
				}
			});
			
			// The package name is the preferences file name; the stored versioncode records for
			// which installed version the guide was last shown.
			final String PREFS_NAME = getPackageName();
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			int versioncode = settings.getInt("versioncode", 0);
			SharedPreferences.Editor editor = settings.edit();
			int curVersoinCode = 0;
			try {
				// If the lookup fails, curVersoinCode stays 0 and the guide then opens only when
				// nothing was stored yet.
				curVersoinCode = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES).versionCode;
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}

			// E.g. stored 3 and installed 4 opens GuideActivity and stores 4; on the next launch 4
			// is not below 4, so the guide is skipped.
			if (versioncode == 0 || versioncode < curVersoinCode) {
				// 首次运行或版本更新后运行
				Intent intent = new Intent(this, GuideActivity.class);
				startActivity(intent);
				editor.putInt("versioncode", curVersoinCode);
				editor.commit();
			}
			// Must come before any login, because doLogin uses webView without checking it.
			initWebView();
			initURLs();
			
			
			// onRun fills version; onFinish posts MSG_CHECK_UPDATE after 500 ms only when a
			// version came back.
			DialogThread.showWithNoWindow(this, new DialogThread.AsyncRunnable() {
				VersionService versionService = new VersionService();
				
				@Override
				public void onRun() throws Exception {
					version = versionService.newestVersionForBuddy(Applications.getPackageName(), Applications.getVersionCode() + "");
				}
				
				@Override
				public void onFinish() throws Exception {
					if (version != null) {
						HANDLER.sendEmptyMessageDelayed(MSG_CHECK_UPDATE, 500);
					}
					
				}
				
				@Override
				public void onCancel() throws Exception {
				}
			});
			
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Reads stored accounts off the main thread and takes the first as the
					// default; MSG_DEFAULT_UP is sent even when the list is empty.
					List<CampAccount> data = AccountManager.getAccounts();
					if (data.size() > 0) {
						CampAccount ac = data.get(0);
						mobileAndPassword[0] = ac.getMobile();
						if (ac.isRememberPassword()) {
							mobileAndPassword[1] = ac.getPassword();
						} else {
							mobileAndPassword[1] = "";
						}
					}
					HANDLER.sendEmptyMessageDelayed(MSG_DEFAULT_UP, 400);
				}
			}).start(); 

		}
	}
	
	/**
	 * Replaces the built-in forget-password and register URLs with looked-up values on a worker
	 * thread; clicks before it finishes use the built-in ones.
	 */
	private void initURLs() {
		new Thread(new Runnable() {
					// 保证忘记密码 URL 和 注册 URL 是最新的
					public void run() {
						forgetPassURL = BaseParser.lookup("camp.user.forget.password");
						registerURL = BaseParser.lookup("camp.user.register");
					}
				}).start();
	}

	/**
	 * The WebView is never added to the layout; it only hosts the login form, whose script needs
	 * JavaScript to submit itself.
	 */
	private void initWebView() {
		webView = new WebView(this);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSaveFormData(true);
		webSettings.setSavePassword(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
	}

	/**
	 * Does nothing without a network. Debug mode skips the server: it sets a fixed account and
	 * takes the service host and port from debug properties. Release mode checks the input, then
	 * starts doLogin.
	 */
	private void onLogin() {
		
		if (Applications.isNetworkAvailable(this)) {
			final RunMode runmode = Applications.getRunMode();
			System.out.println("<<<<< RUN MODE:" + runmode.getRunMode() + " >>>>>");
			switch (runmode) {
			case Debug:
				// 场景模拟
				ApplicationContext.destory();
				ApplicationContext.getContext().setAttribute("Buddy-Android-Client-Running",
						"Buddy-Android-Client-Running");
				CampAccount acc = new CampAccount(5128915L, "15200000000", "PASSWORD_PLACEHOLDER", true, "SESSION_KEY_PLACEHOLDER", true);
				ApplicationContext.getContext().setAttribute("HUODONG-ANDROID-SESSION-CURRENT-USER", acc);
				
				BaseParser.setServiceHost(BaseParser.getProperty("debug.service.host"));
				// Integer.parseInt throws NumberFormatException if the debug.service.port property
				// is absent or not a number.
				BaseParser.setServicePort(Integer.parseInt(BaseParser.getProperty("debug.service.port")));
				
				Intent intent = new Intent();
				intent.putExtra("USER-ID", Applications.getCurrentUser()
						.getId());
				intent.setClass(MainActivity.this, HomePageActivity.class);
				startActivity(intent);
				finish();
				break;
			case Release:
				// 真实场景
				final String username = usernameEdit.getText().toString();
				final String password = passwordEdit.getText().toString();
				// Checks stop at the first failure: empty username, then the 11-digit mobile
				// pattern, then empty password; e.g. 13812345678 passes the pattern and
				// 12812345678 does not.
				if (username.trim().length() == 0) {
					alert(getString(R.string.prompt_uername_empty));
				} else if (!username.matches("^1[3|5|4|8]\\d{9}$")) {
					alert(getString(R.string.prompt_uername_invalid));
				} else if (password.trim().length() == 0) {
					alert(getString(R.string.prompt_password_empty));
				} else {
					loginProgressDialog = ProgressDialog.show(MainActivity.this, null, getString(R.string.prompt_logining));
					// Back cancels the request and shows a toast; returning true consumes every
					// key while the dialog is up.
					loginProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
								public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
									if (keyCode == KeyEvent.KEYCODE_BACK) {
										cancelLogin();
										Applications.toast(getString(R.string.login_canceled));
									}
									return true;
								}
							});
					// doLogin touches the WebView, which takes calls on the UI thread only
					HANDLER.post(new Runnable() {
								public void run() {
									doLogin(username, password);// 登陆
								}
							});
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Stops the WebView load and hides the progress dialog; the null checks let it run before any
	 * login has started.
	 */
	private void cancelLogin() {
		if (webView != null) {
			webView.stopLoading();
		}
		if (loginProgressDialog != null) {
			loginProgressDialog.dismiss();
		}
	}

	private void alert(String content) {
		Applications.toast(content);
	}

	/**
	 * Builds the window once, anchored just below usernameEdit (2 px to the left, one field height
	 * down) and 5 px wider than it. Each call filters stored accounts by mobile-number prefix and
	 * shows the window only if one matches; null or empty input closes it.
	 */
	private void showMoreAccountsPopupWindow(String input) {
		if (moreAccountsWindow == null) {
			int[] location = new int[2];
			usernameEdit.getLocationOnScreen(location);
			location[0] -= 2;
			location[1] += usernameEdit.getHeight();

			int width = usernameEdit.getWidth() + 5;
			moreAccountsWindow = new ListPopupWindowSupport(this, usernameEdit, location, width,
					LayoutParams.WRAP_CONTENT, usernameAdapter);
		}

		if (null != input && input.length() > 0) {
			List<CampAccount> data = new ArrayList<CampAccount>();
			for (CampAccount ca : AccountManager.getAccounts()) {
				if (ca.getMobile().startsWith(input)) {
					data.add(ca);
				}
			}
			usernameAdapter.changeData(data);

			if (data.size() > 0) {
				if (!moreAccountsWindow.isShowing()) {
					moreAccountsWindow.show();
				}
			} else {
				moreAccountsWindow.close();
			}

		} else {
			moreAccountsWindow.close();
		}
	}
	
	/**
	 * Like the forget-password link, opens registerURL only with a network.
	 */
	private void onRegister() {
		if (Applications.isNetworkAvailable(this)) {
			WebBroswerActivity.openBroswer(this, registerURL, getString(R.string.register));
		}
	}

	private void sendMessage(int msg_contants) {
		HANDLER.sendEmptyMessage(msg_contants);
	}

	/**
	 * Submits the credentials through a generated HTML form and decides the outcome from the URLs
	 * the WebView begins loading after the submit and its redirects.
	 */
	private void doLogin(final String phone, final String password) {
		if(Applications.isNetworkAvailable()){
			webView.setWebViewClient(new WebViewClient() {
				// Loads each redirect in the same WebView so it passes through onPageStarted.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					try {
						view.loadUrl(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}
		
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				}
		
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					// The success URL ends with userId followed by randomSessionKey; for a query
					// a=1&userId=42&randomSessionKey=abc, the key is "abc" (up to the end) and the
					// user id is "42", the text between "&userId=" and "&randomSessionKey=".
					if (url.startsWith("http://www.points.example/success.jsp?") && url.contains("randomSessionKey")) { // 验证成功
						int start = url.indexOf("randomSessionKey=") + "randomSessionKey=".length();
						String randomSessionKey = url.substring(start, url.length());
						
						int startUserId = url.indexOf("&userId=") + "&userId=".length();
						String userId = url.substring(startUserId, start - "&randomSessionKey=".length());
						
								try {
									// If stored user state cannot be cleared, a low-memory alert
									// is shown and login stops before any session is set.
									AccountDAO.clearCurrentUserState();
								} catch (Exception e) {
									Applications.memoryLowAlert(MainActivity.this);
									cancelLogin();
									return;
								}
								ApplicationContext.destory();
								
								ApplicationContext.getContext().setAttribute("Buddy-Android-Client-Running",
										"Buddy-Android-Client-Running");
								CampAccount acc = new CampAccount(Long.parseLong(userId), phone, 
										 password, rememberPasswordCheckBox.isChecked(), randomSessionKey, true);
								// The account is saved with the checkbox state, so later launches
								// can fill in or leave out its password; the session attribute is
								// then replaced with this account.
								AccountManager.addAccount(acc);
								ApplicationContext.getContext().removeAttribute("HUODONG-ANDROID-SESSION-CURRENT-USER");
								ApplicationContext.getContext().setAttribute("HUODONG-ANDROID-SESSION-CURRENT-USER", acc);
								
								ApplicationContext.getContext().setAttribute(Applications.FIELD_FIRST_LOGIN_KEY, new Object());
								sendMessage(MSG_LOGIN_SUCCESS); //处理成功后转跳到登陆成功页面
					} else if(url.contains("http://172.16.1.102:8080/test/login-fail.jsp?failedReason=")) {
						if(loginFailedCounter <= 0){
							sendMessage(MSG_LOGIN_FAILED);
							loginFailedCounter++;
						}
					} else {
						super.onPageStarted(view, url, favicon);
					}
				}
			});
			// loadData shows the form page, and its script submits the form at once.
			webView.loadData(getHTML(phone, password), "text/html", "utf-8");
		}
	}

	/**
	 * The success redirect base comes from BaseParser's host and port: port 80 is left out, and a
	 * built-in host is used when none is set, so host h with port 8080 gives h:8080 after the http
	 * scheme. Phone and password are HTML-encoded so quotes or angle brackets cannot break out of
	 * the value attributes.
	 */
	private String getHTML(final String phone, final String password) {
		final String host = BaseParser.getServiceHost();
		int port = BaseParser.getServicePort();
		String s = (port == 80 ? "" : (":" + port));
		final String url = "http://" + ((host != null && host.trim().length() > 0) ? host : "points.carrier.example") + s;
		String html = 
				"<form id=\"myform\" action=\"https://user.points.carrier.example/api/SSO/dologin\" method=\"post\" style=\"margin-left: 100px\">" +
				"phone: <input type=\"text\" name=\"phone\" value=\"" + TextUtils.htmlEncode(phone) + "\"><br>" + 
				"password: <input type=\"text\" name=\"password\" value=\"" + TextUtils.htmlEncode(password) + "\"><br>" +
				"loginFormURL: <input type=\"text\" name=\"loginFormURL\" value=\"http://172.16.1.102:8080/test/login-test.jsp\"><br>" +
				"loginMethod: <input type=\"text\" name=\"loginMethod\" value=\"1\"><br>" +
				"loginMode: <input type=\"text\" name=\"loginMode\" value=\"1\"><br>" +
				"loginFailedURL: <input type=\"text\" name=\"loginFailedURL\" value=\"http://172.16.1.102:8080/test/login-fail.jsp\"><br>" +
				"loginSuccessURL: <input type=\"text\" name=\"loginSuccessURL\" value=\"" + url + "/Website/webinterface/login!loginAndroid\"><br>" +
				"<input type=\"submit\"> &nbsp;&nbsp;&nbsp;&nbsp;" +
				"<input type=\"reset\">" +
				"</form>"+
				"<script type=\"text/javascript\">" +
				"document.getElementById(\"myform\").submit();" +
				"</script>";
		return html;
	}

	/**
	 * The login screen has no sliding menu.
	 */
	@Override
	public SlidingMenu getSlidingMenu() {
		return null;
	}

	/**
	 * Any touch on the screen closes the suggestion window.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if(null != moreAccountsWindow){
			moreAccountsWindow.close();
		}
		return super.onTouchEvent(event); 
	}
	
	/**
	 * Back asks for confirmation instead of closing the screen; only the positive button calls
	 * exit().
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(getString(R.string.prompt));
		ab.setMessage(getString(R.string.sure_to_exit_prompt));
		ab.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				exit();
			}
		});
		ab.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				return;
			}
		});
		ab.create().show();
	}
	
	@Override
	public void onResume() {
		// Runs each time the screen returns to the foreground, including right after onCreate.
		ApplicationContext.destory();
		super.onResume();
	}
	
	/**
	 * Reached only through MSG_CHECK_UPDATE, after version was set. OK queues the download URL in
	 * DownloadManagerActivity and opens it; a malformed URL leaves the dialog open. Cancel returns
	 * focus to the username field.
	 */
	protected void showUpdataDialog() {  
        AlertDialog.Builder builer = new AlertDialog.Builder(this) ;  
        builer.setTitle(R.string.help_update);  
        builer.setIcon(android.R.drawable.ic_dialog_alert) ;  
        builer.setMessage(version.getDescription()) ;  
        //当点确定按钮时从服务器上下载新的apk  
        builer.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {  
          
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
                if(null != version && null != version.getDownLoadUrl()){
                	try {
                		DownloadManagerActivity.Item item = new DownloadManagerActivity.Item(version.getDownLoadUrl());
						item.setFileStatus(DownloadManagerActivity.Item.FILE_STATUS_MYSELF);
						DownloadManagerActivity.addItem(item);
						dialog.dismiss();
						startActivity(new Intent(MainActivity.this, DownloadManagerActivity.class).putExtra("isFromLoginMenu", true));
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
                }
            }  
        });  
          
        builer.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {  
              
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
            	usernameEdit.requestFocus();
                dialog.dismiss() ;  
            }  
        });  
        AlertDialog dialog = builer.create() ;  
        dialog.show() ;  
    }  
	

	/**
	 * Ids start after Menu.FIRST and stay distinct, so onOptionsItemSelected can switch on them.
	 */
	private static final int MENU_DOWNLOAD_MANAGER = Menu.FIRST + 1;
	private static final int MENU_ABOUT = Menu.FIRST + 2;
	private static final int MENU_EXIT = Menu.FIRST + 3;
	
	@Override  
    public boolean onCreateOptionsMenu(Menu menu) {  
		menu.add(0, MENU_DOWNLOAD_MANAGER, 0, R.string.downloads).setIcon(R.drawable.settings_dm_selected_little);
		menu.add(0, MENU_ABOUT, 0, R.string.about_us).setIcon(R.drawable.help_about_red_little);
        menu.add(0, MENU_EXIT, 0, R.string.exit).setIcon(R.drawable.system_menu_exit_little);
        return true;  
    }
	
	@Override  
    public boolean onOptionsItemSelected(MenuItem item) {  
        // Returns true for every item, including unknown ids.
        switch (item.getItemId()) {    
	        case MENU_EXIT:
	        	exit();
	            break;
	        case MENU_DOWNLOAD_MANAGER:
	        	Intent intent = new Intent(this, DownloadManagerActivity.class);
	        	intent.putExtra("isFromLoginMenu", true);
				startActivity(intent);
	            break;
	        case MENU_ABOUT:
	        	Intent intent1 = new Intent(this, AboutBuddyActivity.class);
	        	startActivity(intent1);
	        	break;
	        default:
	            break;
        }  
        return true;  
    } 
	
}
