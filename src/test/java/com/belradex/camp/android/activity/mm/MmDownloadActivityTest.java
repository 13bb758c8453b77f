/*
 * Checks MmDownloadActivity with a signed-in StubSession. The app list pages through its footer,
 * and tapping an app hands the download to DownloadManagerActivity. That activity finishes the
 * file, starts an install intent and lists the file as finished. TestServer must then hold one
 * statistics record and one download record. The loops poll with short sleeps because the download
 * runs on other threads.
 */
package com.belradex.camp.android.activity.mm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.belradex.camp.android.R;
import com.belradex.camp.android.StubSession;
import com.belradex.camp.android.activity.DownloadManagerActivity;
import com.belradex.camp.stubs.TestServer;

@RunWith(RobolectricTestRunner.class)
public class MmDownloadActivityTest {

	@Test
	public void anAppIsQueuedAndDownloadedToTheFinishedList() throws Exception {
		StubSession.signIn();
		// External storage is marked as mounted for the download to use.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setSubscriberId("460001234567890");
		// DownloadManagerActivity is built first; its shadow later gives the install intent the
		// download starts.
		DownloadManagerActivity downloads = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
		MmDownloadActivity a = Robolectric.buildActivity(MmDownloadActivity.class).setup().get();
		StubSession.settle();
		ListView list = (ListView) a.findViewById(R.id.mm_list);
		ListAdapter apps = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The first page holds ten apps, so the footer sits at position 10; tapping it adds three.
		assertEquals(10, apps.getCount());
		list.getAdapter().getView(10, null, list).performClick(); // the footer: more
		StubSession.settle();
		assertEquals(13, apps.getCount()); // a short page ends the list

		Thread.sleep(1100); // the download manager takes one new task a second
		apps.getView(0, null, list).findViewById(R.id.app_download).performClick();
		StubSession.settle();
		Intent install = null;
		// The loop polls up to 500 times with 20 ms sleeps, about ten seconds, and idles the
		// looper each round.
		for (int i = 0; i < 500 && install == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
			install = shadowOf(downloads).getNextStartedActivity();
		}
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The saved file must equal, byte for byte, a fresh fetch of the same TestServer file.
		assertArrayEquals(fetch(TestServer.BASE + "/files/FruitNinja.apk"), Files.readAllBytes(apk.toPath()));
		// In the finished tab, the first row shows the downloaded file's name.
		downloads.findViewById(R.id.button_finished).performClick();
		ViewGroup finished = (ViewGroup) downloads.findViewById(R.id.download_manager_list);
		assertEquals(apk.getName(), ((TextView) finished.getChildAt(0).findViewById(R.id.download_filename_text)).getText());

		JSONArray statistics = TestServer.records("mmStatistics");
		// The statistics record may arrive after the install, so TestServer is polled for up to
		// about five seconds.
		for (int i = 0; i < 250 && statistics.length() == 0; i++) {
			Thread.sleep(20);
			statistics = TestServer.records("mmStatistics");
		}
		JSONObject sent = statistics.getJSONObject(0);
		assertEquals("301", sent.getString("appId"));
		assertEquals("15200000000", sent.getString("mobile"));
		// The subscriber id set above comes back as "imsi" in the download record.
		assertEquals("460001234567890", TestServer.records("mmDownloads").getJSONObject(0).getString("imsi"));
	}

	@Test
	public void aFailedLoadOfMoreAppsIsAskedForAgain() {
		StubSession.signIn();
		MmDownloadActivity a = Robolectric.buildActivity(MmDownloadActivity.class).setup().get();
		StubSession.settle();
		ListView list = (ListView) a.findViewById(R.id.mm_list);
		ListAdapter apps = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The load-more tap fails with the service down; the second tap must still bring the count
		// to 13.
		StubSession.withTheServiceDown(() -> list.getAdapter().getView(10, null, list).performClick()); // the footer: more
		list.getAdapter().getView(10, null, list).performClick();
		StubSession.settle();
		assertEquals(13, apps.getCount());
	}

	/**
	 * Reads the whole stream at the URL and closes it in finally, even when reading fails.
	 */
	private static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}
}
