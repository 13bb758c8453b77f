/*
 * Checks the paged MM application list and the version lookups through MMService and
 * VersionService, each test signing in with StubSession first so the services have a session to
 * send.
 */
package com.belradex.camp.android.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belradex.camp.android.StubSession;
import com.belradex.camp.android.business.beans.Application;
import com.belradex.camp.android.business.beans.Version;
import com.belradex.camp.android.business.parser.Page;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MMService and VersionService against the server replacement in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class MmAndVersionServiceTest {

	private static final String PACKAGE = "com.belradex.camp.android";

	@SuppressWarnings("unchecked")
	@Test
	public void mmAppsComeTenAPageWithTheLookedUpDownloadAddress() throws Exception {
		StubSession.signIn();
		// Page 2 of size 10 against a total of 13 holds 13 - 10 = 3 entries, so index 2 below is
		// the last application in the whole list.
		Map<String, Object> second = new MMService().mmList(new Page(2, 10));
		assertEquals(13, second.get("total"));
		List<Application> apps = (List<Application>) second.get("mmList");
		assertEquals(3, apps.size());
		assertEquals("健身教练", apps.get(2).getAppName());
		// Only the ending of the download address is checked, so the host and port the session
		// uses don't matter here.
		assertTrue(apps.get(2).getUrl().endsWith("/mm!mmDownLoad"));
	}

	@Test
	public void newerVersionOnlyForAnOlderVersionCode() throws Exception {
		StubSession.signIn();
		VersionService versions = new VersionService();
		// Version code "2" is older than the newest one, so a Version comes back; the same call
		// with "3" below gives null, meaning nothing newer.
		Version newer = versions.newestVersionForBuddy(PACKAGE, "2");
		assertEquals("1.新增音乐盒订购\n2.优化下载管理", newer.getDescription());
		// Asking by version name 1.2 and code 3 must give the very address the newer Version above
		// carries.
		assertEquals(newer.getDownLoadUrl(), versions.downloadURLByVersion(PACKAGE, "1.2", "3"));
		assertNull(versions.newestVersionForBuddy(PACKAGE, "3"));
	}
}
