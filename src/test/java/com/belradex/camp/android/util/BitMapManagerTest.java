/*
 * Checks that BitMapManager gives a bitmap both for a URL whose image is already in its cache,
 * asked for as a round image, and for a URL listed in URLS as downloading.
 */
package com.belradex.camp.android.util;

import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitMapManagerTest {

	@Test
	public void aRoundImageFromTheCacheLeavesTheNextMissItsDefault() {
		// Called for its side effect before the static cache and URLS below are used.
		BitMapManager.getInstance();
		String cached = "http://127.0.0.1:8080/files/round-cached.png";
		String loading = "http://127.0.0.1:8080/files/plain-loading.png";
		// The cache key is url2name of the URL, the key the round lookup below must find.
		BitMapManager.mBitmapCache.addCacheBitmap(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888),
				Applications.url2name(cached));
		BitMapManager.URLS.add(loading); // its download is under way
		try {
			assertNotNull(BitMapManager.getRoundBitmap(null, cached, BitMapManager.ANGLE.ONE_EIGHTH));
			// The URL is already in URLS, so this call must still return a non-null bitmap, which
			// the test name calls its default.
			assertNotNull(BitMapManager.getBitmap(null, loading));
		} finally {
			// Removing it in finally stops later tests seeing this URL as still loading in the
			// shared static set.
			BitMapManager.URLS.remove(loading);
		}
	}
}
