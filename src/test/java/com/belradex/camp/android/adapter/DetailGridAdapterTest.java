/*
 * Checks that DetailGridAdapter does not let an image request that finishes late overwrite a grid
 * cell already reused for another award. AsyncTask work runs on a PausedExecutorService, so the
 * first award's download waits until runAll(). The second award's bitmap is put in BitMapManager's
 * cache beforehand, under the Applications.url2name name of its URL.
 */
package com.belradex.camp.android.adapter;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.belradex.camp.android.R;
import com.belradex.camp.android.business.beans.JoyAward;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.android.util.BitMapManager;

@RunWith(RobolectricTestRunner.class)
public class DetailGridAdapterTest {

	@Test
	public void aLateImageStaysOutOfACellReusedForAnotherAward() {
		PausedExecutorService downloads = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(downloads);
		BitMapManager.getInstance();
		Context c = RuntimeEnvironment.getApplication();
		// System.nanoTime() makes the file names new on each run, so no earlier cache entry can
		// match them.
		JoyAward loading = award("loading-" + System.nanoTime() + ".png");
		JoyAward cached = award("cached-" + System.nanoTime() + ".png");
		BitMapManager.mBitmapCache.addCacheBitmap(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888),
				Applications.url2name(cached.getAppImage()));
		DetailGridAdapter adapter = new DetailGridAdapter(c, Arrays.asList(loading, cached));
		View cell = adapter.getView(0, null, null);
		adapter.getView(1, cell, null); // scrolled: the cell now shows the second award
		ImageView image = (ImageView) cell.findViewById(R.id.jdg_img);
		// The drawable shown for the second award is captured while the first download is still
		// held.
		Drawable shown = image.getDrawable();
		downloads.runAll(); // the first award's image request ends
		// Idling the main looper delivers the finished task's result to the UI before the check.
		shadowOf(Looper.getMainLooper()).idle();
		// assertSame requires the very same drawable object, not just an equal image.
		assertSame(shown, image.getDrawable());
	}

	private static JoyAward award(String image) {
		JoyAward a = new JoyAward();
		a.setName(image);
		a.setAppImage("http://127.0.0.1:8080/files/" + image);
		return a;
	}
}
