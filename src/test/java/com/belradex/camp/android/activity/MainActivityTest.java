/*
 * Drives MainActivity under Robolectric against TestServer and StubSession. Before each test, the
 * server, the application context and the saved accounts are reset, and the stored version code is
 * written. launch builds the activity and then calls settle, which joins the plain threads started
 * since a thread snapshot and idles the main looper, so each assertion sees the background
 * results. signIn fills and submits the form, then plays the browser. It reads the name and value
 * pairs from the HTML handed to the WebView, gets the final address from TestServer.signInAddress
 * and reports it through the WebView client's onPageStarted.
 */
package com.belradex.camp.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import com.belradex.camp.android.R;
import com.belradex.camp.android.StubSession;
import com.belradex.camp.android.activity.user.HomePageActivity;
import com.belradex.camp.android.business.UserService;
import com.belradex.camp.android.business.parser.BaseParser;
import com.belradex.camp.android.context.ApplicationContext;
import com.belradex.camp.android.dao.AccountDAO;
import com.belradex.camp.android.util.AccountManager;
import com.belradex.camp.android.util.AccountManager.CampAccount;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.android.util.RunMode;
import com.belradex.camp.stubs.TestServer;

/** The launcher: first start, sign-in in both run modes, saved accounts and the update check. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The Robolectric application. The tests use it for the package's shared preferences and to
	 * find the latest popup window.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The accounts table is emptied before removeAccount, because that call reloads from the
	 * table. Writing the current version code under "versioncode" lets every test except
	 * aNewInstallOpensTheGuideOnce launch without the guide.
	 */
	@Before
	public void installedAndSignedOut() {
		TestServer.reset();
		ApplicationContext.destory();
		AccountDAO.deleteAll();
		AccountManager.removeAccount(StubSession.PHONE); // reloads the saved accounts from the emptied table
		app.getSharedPreferences(app.getPackageName(), 0).edit().putInt("versioncode", Applications.getVersionCode()).commit();
	}

	@Test
	public void aNewInstallOpensTheGuideOnce() throws Exception {
		// Clearing the preferences removes "versioncode", so the first launch starts
		// GuideActivity.
		app.getSharedPreferences(app.getPackageName(), 0).edit().clear().commit();
		Intent guide = shadowOf(launch()).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		// The second launch starts no activity, using the preferences the first launch left
		// behind.
		assertNull(shadowOf(launch()).getNextStartedActivity());
	}

	@Test
	public void signInOpensTheHomePageAndSavesTheAccount() throws Exception {
		MainActivity a = launch();
		String address = signIn(a, StubSession.PHONE, StubSession.PASSWORD);
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
		// The default of 0 makes a missing "USER-ID" extra fail; debugModeSignsIn expects the same
		// id.
		assertEquals(5128915L, home.getLongExtra("USER-ID", 0));
		CampAccount saved = AccountManager.getAccounts().get(0);
		assertEquals(StubSession.PHONE, saved.getMobile());
		// The saved account's session key equals the value at the end of the address passed to
		// onPageStarted.
		assertTrue(address.endsWith("&randomSessionKey=" + saved.getRandomSessionKey()));
		assertEquals(saved.getRandomSessionKey(), Applications.getCurrentUser().getRandomSessionKey());
		assertEquals(StubSession.PHONE, AccountDAO.getCurrentUser().getMobile()); // also after a restart
	}

	@Test
	public void theSignInPageIsHandedToTheWebViewOnTheMainThread() throws Exception {
		MainActivity a = launch();
		final List<Thread> callers = new ArrayList<Thread>();
		// The private webView field is replaced before signIn, because signIn and the activity
		// both read this field.
		Field f = MainActivity.class.getDeclaredField("webView");
		f.setAccessible(true);
		// The subclass records the calling thread for each setWebViewClient and loadData call,
		// then passes the call on.
		f.set(a, new WebView(a) {
			@Override
			public void setWebViewClient(WebViewClient client) {
				callers.add(Thread.currentThread());
				super.setWebViewClient(client);
			}

			@Override
			public void loadData(String data, String mimeType, String encoding) {
				callers.add(Thread.currentThread());
				super.loadData(data, mimeType, encoding);
			}
		});
		signIn(a, StubSession.PHONE, StubSession.PASSWORD);
		// Exactly two calls are expected, both made on the main looper's thread. A call from a
		// worker thread would add a different Thread to the list.
		assertEquals(Arrays.asList(Looper.getMainLooper().getThread(), Looper.getMainLooper().getThread()), callers);
		assertEquals(HomePageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aWrongPasswordShowsTheIncorrectDialog() throws Exception {
		MainActivity a = launch();
		// A wrong password must show the incorrect dialog, start no activity and save no account.
		signIn(a, StubSession.PHONE, "654321");
		assertEquals(a.getString(R.string.prompt_up_incorrect), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(AccountManager.getAccounts().isEmpty());
	}

	@Test
	public void aNumberThatIsNotAMobileNumberIsRefused() throws Exception {
		MainActivity a = launch();
		// The number has eleven digits but is still refused.
		type(a, "12345678901", StubSession.PASSWORD);
		a.findViewById(R.id.l_button_login).performClick();
		// Idling runs the posted work, so the toast exists before it is read.
		ShadowLooper.idleMainLooper();
		assertEquals(a.getString(R.string.prompt_uername_invalid), ShadowToast.getTextOfLatestToast());
		// A null last load shows that no sign-in page reached the WebView.
		assertNull(shadowOf(webView(a)).getLastLoadData());
	}

	@Test
	public void savedAccountsFillTheForm() throws Exception {
		// The fourth argument is true here and false below. Selecting this account later fills its
		// password and checks the remember box, while the newer account shows an empty password.
		AccountManager.addAccount(new CampAccount(5128916L, "13800000001", "123456", true, "k1", false));
		// The short pause keeps the two additions apart in time, so the second is the newest.
		Thread.sleep(5);
		AccountManager.addAccount(new CampAccount(5128917L, "13800000002", "123456", false, "k2", false));
		MainActivity a = launch();
		EditText username = (EditText) a.findViewById(R.id.l_login_username_text);
		EditText password = (EditText) a.findViewById(R.id.l_login_password_text);
		assertEquals("13800000002", username.getText().toString()); // the newest, its password not remembered
		assertEquals("", password.getText().toString());

		// Typing a prefix opens the popup of matching saved accounts; both numbers match "1380",
		// so it has two rows.
		username.setText("1380");
		ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.more_accounts_listview);
		assertEquals(2, list.getAdapter().getCount());
		// Each row is built through the adapter. The first child of acc_list_popup_item_ctn1 shows
		// the number, and only the row for 13800000001 is clicked.
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView number = (TextView) ((ViewGroup) row.findViewById(R.id.acc_list_popup_item_ctn1)).getChildAt(0);
			if (number.getText().toString().equals("13800000001")) {
				number.performClick();
			}
		}
		ShadowLooper.idleMainLooper();
		assertEquals("13800000001", username.getText().toString());
		assertEquals("123456", password.getText().toString());
		assertTrue(((CheckBox) a.findViewById(R.id.l_remember_pw_checkbox)).isChecked());
	}

	@Test
	public void theUpdateDialogQueuesTheNewPackage() throws Exception {
		MainActivity a = launch();
		// The update check run during launch has already left this dialog showing.
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1.新增音乐盒订购\n2.优化下载管理", shadowOf(update).getMessage());
		// The positive button queues the package. Idling the looper runs the posted work before
		// the queue is read.
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		List<DownloadManagerActivity.Item> queued = DownloadManagerActivity.getDownloadingItems();
		// The newest entry is the last in the list, and its URL is built from TestServer.BASE.
		assertEquals(TestServer.BASE + "/files/camp-1.2.apk", queued.get(queued.size() - 1).getUrl());
		Intent downloads = shadowOf(a).getNextStartedActivity();
		assertEquals(DownloadManagerActivity.class.getName(), downloads.getComponent().getClassName());
		assertTrue(downloads.getBooleanExtra("isFromLoginMenu", false));
	}

	@Test
	public void debugModeSignsInWithTheBuiltInAccountOnTheConfiguredHost() throws Exception {
		Field mode = Applications.class.getDeclaredField("RUN_MODE");
		mode.setAccessible(true);
		mode.set(null, RunMode.Debug);
		try {
			MainActivity a = launch();
			// The host is set after launch, so only the login click and the lookups after it run
			// with this host.
			BaseParser.setServiceHost("host.invalid");
			// Nothing is typed and nothing is settled before the started activity is read.
			a.findViewById(R.id.l_button_login).performClick();
			Intent home = shadowOf(a).getNextStartedActivity();
			assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
			assertEquals(5128915L, home.getLongExtra("USER-ID", 0));
			assertEquals("小营", new UserService().userInfo(5128915L).getName());
		} finally {
			mode.set(null, RunMode.Release);
			BaseParser.setServiceHost("127.0.0.1");
			BaseParser.setServicePort(TestServer.PORT);
		}
	}

	/** Starts the launcher and lets its background work (saved accounts, update check, lookups) finish. */
	private static MainActivity launch() throws Exception {
		// The snapshot lets settle wait only for threads the new activity starts.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle(before);
		return a;
	}

	private static void type(MainActivity a, String phone, String password) {
		((EditText) a.findViewById(R.id.l_login_username_text)).setText(phone);
		((EditText) a.findViewById(R.id.l_login_password_text)).setText(password);
	}

	/**
	 * Taps login and plays the browser: sends the form the WebView was given to the sign-in stand-in and hands
	 * the address it ends on to the WebView's client. Returns that address.
	 */
	private static String signIn(MainActivity a, String phone, String password) throws Exception {
		// The snapshot is taken before the click, so settle joins the login's own threads.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		type(a, phone, password);
		a.findViewById(R.id.l_button_login).performClick();
		settle(before);
		WebView web = webView(a);
		ShadowWebView browser = shadowOf(web);
		Map<String, String> form = new LinkedHashMap<String, String>();
		// Each name="…" value="…" pair in the loaded HTML becomes a form entry. The LinkedHashMap
		// keeps page order, and a repeated name keeps its last value.
		Matcher field = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(browser.getLastLoadData().data);
		while (field.find()) {
			form.put(field.group(1), field.group(2));
		}
		String address = TestServer.signInAddress(form);
		// Reporting the final address to the activity's WebViewClient is what ends the sign-in.
		// The idle lets the resulting navigation or dialog run.
		browser.getWebViewClient().onPageStarted(web, address, null);
		ShadowLooper.idleMainLooper();
		return address;
	}

	/**
	 * Reads the activity's private webView field, which may be the instance a test set by
	 * reflection.
	 */
	private static WebView webView(MainActivity a) throws Exception {
		Field f = MainActivity.class.getDeclaredField("webView");
		f.setAccessible(true);
		return (WebView) f.get(a);
	}

	/** Waits for the plain threads started since before, then runs the main looper past their delayed messages. */
	private static void settle(Set<Thread> before) throws InterruptedException {
		// Only threads started after the snapshot and named "Thread-" plus digits are joined,
		// which are the default names of unnamed threads. Each join waits at most 20 seconds and
		// does not fail on timeout.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && t.getName().matches("Thread-\\d+")) {
				t.join(20000);
			}
		}
		// StubSession.settle runs before and after one second of main-looper time, because delayed
		// messages can start further stub work.
		StubSession.settle();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		StubSession.settle();
	}
}
