/*
 * Checks that MicroBlogSender.send reports failure for a Weibo163Authorization whose access token
 * the provider never issued; TestServer.reset() runs first, so no earlier test's server state
 * changes the outcome.
 */
package com.belradex.camp.android.blog;

import static org.junit.Assert.assertFalse;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.belradex.camp.stubs.TestServer;

@RunWith(RobolectricTestRunner.class)
public class MicroBlogSenderTest {

	@Test
	public void a163PostWithATokenTheProviderNeverIssuedFails() {
		TestServer.reset();
		Map<String, String> token = new HashMap<String, String>();
		token.put("access_token", "never-issued");
		token.put("expires_in", "3600");
		Weibo163Authorization auth = new Weibo163Authorization("owner-c");
		auth.setAuthorizeResult(token);
		assertFalse(new MicroBlogSender().send(auth, "hello").isSuccessful());
	}
}
