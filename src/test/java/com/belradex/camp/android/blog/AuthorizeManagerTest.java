/*
 * Checks that AuthorizeManager.getAuthorizations returns only authorizations of the provider asked
 * for. A Sina and a Tencent authorization both receive the same token map. The Sina query must
 * hold the first, leave out the second, and contain nothing else whose provider id differs.
 */
package com.belradex.camp.android.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthorizeManagerTest {

	@Test
	public void authorizationsOfOneProviderLeaveOutTheOthers() {
		Map<String, String> token = new HashMap<String, String>();
		token.put("access_token", "t");
		token.put("expires_in", "3600");
		SinaAuthorization sina = new SinaAuthorization("owner-a");
		sina.setAuthorizeResult(token);
		TencentAuthorization tencent = new TencentAuthorization("owner-b");
		tencent.setAuthorizeResult(token);
		Set<Authorization> found = AuthorizeManager.getAuthorizations(SinaAuthorization.SERVICE_PROVIDER_ID);
		assertTrue(found.contains(sina));
		assertFalse(found.contains(tencent));
		for (Authorization a : found) {
			assertEquals(SinaAuthorization.SERVICE_PROVIDER_ID, a.getServiceProviderID());
		}
	}
}
