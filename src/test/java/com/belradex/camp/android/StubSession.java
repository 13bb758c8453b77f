package com.belradex.camp.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belradex.camp.android.business.parser.BaseParser;
import com.belradex.camp.android.context.ApplicationContext;
import com.belradex.camp.android.util.AccountManager;
import com.belradex.camp.android.util.AccountManager.CampAccount;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.android.util.DialogThread;
import com.belradex.camp.stubs.TestServer;

/**
 * Test support: the server replacement of stubs/ with a signed-in user, set up as MainActivity does after a
 * successful sign-in, and a wait for the app's worker threads and the main looper.
 */
public final class StubSession {

	/** The seed's first user (stubs/data.json). */
	public static final String PHONE = "15200000000";
	public static final String PASSWORD = "123456";

	private StubSession() {
	}

	/** Resets the server to its seed and signs in the seed's first user. */
	public static CampAccount signIn() {
		TestServer.reset();
		return signIn(PHONE, PASSWORD);
	}

	/** Signs in over the sign-in stand-in and makes the account the app's current user. */
	public static CampAccount signIn(String phone, String password) {
		TestServer.SignIn in = TestServer.signIn(phone, password);
		Applications.ACTIVITY_LIVE_QUEUE.clear();
		ApplicationContext.destory();
		CampAccount acc = new CampAccount(in.userId, phone, password, true, in.sessionKey, true);
		AccountManager.addAccount(acc);
		ApplicationContext.getContext().setAttribute("Buddy-Android-Client-Running", "Buddy-Android-Client-Running");
		ApplicationContext.getContext().setAttribute("HUODONG-ANDROID-SESSION-CURRENT-USER", acc);
		return acc;
	}

	/** Runs the main looper and waits for DialogThread workers until both are quiet. */
	public static void settle() {
		for (int round = 0; round < 200; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t instanceof DialogThread && t.isAlive()) {
					busy = true;
					try {
						t.join(20000);
					} catch (InterruptedException e) {
						throw new IllegalStateException(e);
					}
				}
			}
			if (!busy && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
		}
	}

	/** Runs an action, and then settles the work it starts, while nothing answers at the service's address. */
	public static void withTheServiceDown(Runnable action) {
		BaseParser.setServicePort(1); // nothing answers there
		try {
			action.run();
			settle();
		} finally {
			BaseParser.setServicePort(TestServer.PORT);
		}
	}
}
