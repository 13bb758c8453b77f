/*
 * Checks three buttons of the settings screen after a StubSession sign-in. Clear cache must leave
 * the image cache directory empty and toast success. Change user must start MainActivity, finish
 * the screen and drop the current-user attribute from ApplicationContext. The help button inside
 * the settings layout must start HelpActivity. Results are read through Robolectric's shadows of
 * toasts and started intents.
 */
package com.belradex.camp.android.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.belradex.camp.android.R;
import com.belradex.camp.android.StubSession;
import com.belradex.camp.android.activity.MainActivity;
import com.belradex.camp.android.context.ApplicationContext;
import com.belradex.camp.android.util.Applications;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void clearCacheEmptiesTheImageCache() throws Exception {
		StubSession.signIn();
		// External storage is marked mounted before the cache directory is used; createNewFile
		// returning true shows the file did not exist before, so the later count of 0 proves the
		// clear removed it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File image = new File(Applications.getImageCacheDirectory(), "cached-image");
		assertTrue(image.createNewFile());
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		a.findViewById(R.id.settings_clearchche).performClick();
		StubSession.settle();
		// list() is read after settle, because the clear finishes through the session's pending
		// work before the success toast appears.
		assertEquals(0, Applications.getImageCacheDirectory().list().length);
		assertEquals(a.getString(R.string.cache_clear_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changeUserGoesBackToLogin() {
		StubSession.signIn();
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		a.findViewById(R.id.settings_changeuser).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		// The session attribute is read by its literal key, so a rename of that key in the app
		// must be copied here.
		assertNull(ApplicationContext.getContext().getAttribute("HUODONG-ANDROID-SESSION-CURRENT-USER"));
	}

	@Test
	public void theSettingsHelpButtonOpensHelp() {
		StubSession.signIn();
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// A findViewById on the whole activity returns the first system_menu_help_button in the
		// tree, so the search starts from the change-user button's parent to stay inside the
		// settings layout.
		View settings = (View) a.findViewById(R.id.settings_changeuser).getParent(); // not the sliding menu's button
		settings.findViewById(R.id.system_menu_help_button).performClick();
		assertEquals(HelpActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
