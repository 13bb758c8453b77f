package com.belradex.camp.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.belradex.camp.android.R;
import com.belradex.camp.android.StubSession;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.stubs.TestServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerActivityTest {

	@Test
	public void aPausedDownloadResumesToTheSameBytes() throws Exception {
		StubSession.signIn();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DownloadManagerActivity a = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
		Thread.sleep(1100); // the download manager takes one new task a second
		// queued as the update check does; the stand-in sends the first half, then the rest 2 s later
		DownloadManagerActivity.Item item = new DownloadManagerActivity.Item(TestServer.BASE + "/files/FruitNinja.apk?hold=2000");
		item.setFileStatus(0);
		assertTrue(DownloadManagerActivity.addItem(item));
		a.findViewById(R.id.button_downloading).performClick();
		for (int i = 0; i < 250 && item.getProgress() < 20000; i++) {
			Thread.sleep(20);
		}
		String name = item.getFileName();
		tapRowAction(item, 0); // pause
		joinDownloads();
		File file = new File(Applications.createDirectory("download"), name);
		assertEquals(20000, item.getProgress());
		assertEquals(20000, file.length());
		assertFalse(item.isDownloadFinished());

		tapRowAction(item, 0); // start again: the rest, from byte 20000
		joinDownloads();
		assertTrue(item.isDownloadFinished());
		assertEquals(name, item.getFileName());
		assertArrayEquals(fetch(TestServer.BASE + "/files/FruitNinja.apk"), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void aResumeAnsweredWithTheWholeFileKeepsTheFileWhole() throws Exception {
		StubSession.signIn();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final byte[] whole = fetch(TestServer.BASE + "/files/FruitNinja.apk");
		// a server that ignores Range: each answer is the whole file, the first one's second half 2 s late
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			private int answers;

			public void handle(HttpExchange ex) throws IOException {
				ex.sendResponseHeaders(200, whole.length);
				OutputStream out = ex.getResponseBody();
				out.write(whole, 0, whole.length / 2);
				out.flush();
				if (answers++ == 0) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
				out.write(whole, whole.length / 2, whole.length - whole.length / 2);
				out.close();
			}
		});
		server.start();
		try {
			DownloadManagerActivity a = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
			Thread.sleep(1100); // the download manager takes one new task a second
			DownloadManagerActivity.Item item = new DownloadManagerActivity.Item("http://127.0.0.1:" + server.getAddress().getPort() + "/Whole.apk");
			item.setFileStatus(0);
			assertTrue(DownloadManagerActivity.addItem(item));
			a.findViewById(R.id.button_downloading).performClick();
			for (int i = 0; i < 250 && item.getProgress() < whole.length / 2; i++) {
				Thread.sleep(20);
			}
			tapRowAction(item, 0); // pause
			joinDownloads();
			assertFalse(item.isDownloadFinished());

			tapRowAction(item, 0); // start again: the server sends the whole file once more
			joinDownloads();
			assertTrue(item.isDownloadFinished());
			File file = new File(Applications.createDirectory("download"), item.getFileName());
			assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
		} finally {
			server.stop(0);
		}
	}

	private static void tapRowAction(DownloadManagerActivity.Item item, int action) {
		item.getContentView().performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
	}

	/** Waits for the download threads of the items (they are no DialogThreads). */
	private static void joinDownloads() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().startsWith(DownloadManagerActivity.Item.class.getName())) {
					t.join(10000);
					break;
				}
			}
		}
	}

	private static byte[] fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}
}
