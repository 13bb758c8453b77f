/*
 * Base for screens that keeps every live screen in the shared Applications.ACTIVITY_LIVE_QUEUE. A
 * screen is added on create, moved to the end on each resume and removed on destroy. exit() and
 * handleLoginTimeoutException rely on that queue to close all screens at once. getContentView and
 * the MENU key both go through the subclass's getSlidingMenu(), which may return null.
 */
package com.belradex.camp.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.belradex.camp.android.R;
import com.belradex.camp.android.context.ApplicationContext;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.android.view.ContentViewAware;
import com.belradex.camp.android.view.SlidingMenu;

import java.util.ArrayList;

/**
 * Base of every screen. Each live screen is kept in Applications.ACTIVITY_LIVE_QUEUE, the one in
 * front last. getSlidingMenu() may return null (the login and about screens).
 */
public abstract class BaseActivity extends Activity implements Slideable, ContentViewAware {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added at creation so that exit() also reaches screens that were created but never
		// resumed.
		Applications.ACTIVITY_LIVE_QUEUE.add(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Removing and then adding again puts this screen behind the others, which is how the
		// front screen ends up last in the queue.
		Applications.ACTIVITY_LIVE_QUEUE.remove(this);
		Applications.ACTIVITY_LIVE_QUEUE.add(this);
	}

	@Override
	protected void onDestroy() {
		Applications.ACTIVITY_LIVE_QUEUE.remove(this);
		super.onDestroy();
	}

	/**
	 * A view that is always measured once the screen shows: the sliding menu's, else the window's.
	 * Never the screen's own content, which some screens keep GONE until their data arrives.
	 */
	@Override
	public View getContentView() {
		SlidingMenu menu = getSlidingMenu();
		if (menu != null && menu.getContentView() != null) {
			return menu.getContentView();
		}
		return getWindow().getDecorView();
	}

	/**
	 * Finishes every live screen and clears the session. The process keeps running.
	 */
	public void exit() {
		// Iterates a copy so the loop is not affected by the removals that each screen's onDestroy
		// makes from the shared queue.
		for (BaseActivity a : new ArrayList<BaseActivity>(Applications.ACTIVITY_LIVE_QUEUE)) {
			a.finish();
		}
		finish();
		// The session is cleared after the finish requests, which only schedule the screens'
		// teardown.
		Applications.destory();
		ApplicationContext.destory();
	}

	/**
	 * May be called from any thread: on the main thread it tells the user, clears the session as
	 * exit() does and opens the login screen. Later calls for a finished screen do nothing.
	 */
	public void handleLoginTimeoutException() {
		runOnUiThread(new Runnable() {
			public void run() {
				// If several timeouts queue this runnable, the first one finishes the screen and
				// the later ones stop here, so the toast and the login screen appear once.
				if (isFinishing()) {
					return;
				}
				Applications.toast(getString(R.string.login_timeout_prompt));
				exit();
				// Started after exit() has finished every queued screen, so the login screen is
				// the only one left.
				startActivity(new Intent(BaseActivity.this, MainActivity.class));
			}
		});
	}

	/**
	 * The MENU key opens or closes the sliding menu where there is one.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU && getSlidingMenu() != null) {
			getSlidingMenu().slide();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
