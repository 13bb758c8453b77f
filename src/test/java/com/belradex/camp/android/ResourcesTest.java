package com.belradex.camp.android;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The packaged resource table and the project's own R.java agree. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void idsOfRJavaReachThePackagedResources() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		assertEquals("Buddy", res.getString(R.string.folder_name));
		assertEquals("app_name", res.getResourceEntryName(R.string.app_name));
		assertEquals("white", res.getResourceEntryName(R.color.white));
		assertEquals(0xffffffff, res.getColor(R.color.white));
	}
}
