/*
 * Checks two FileCache rules: a download that ends partway gives null from cache instead of a kept
 * copy, and toByteArray leaves no file descriptor open on the file it read. Methods run in name
 * order so the download test, which marks storage mounted, is the first to touch FileCache.
 */
package com.belradex.camp.android.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The download runs first: the cache folder is taken once, when FileCache is first used. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FileCacheTest {

	@Test
	public void aDownloadThatBreaksOffIsNotKeptAsTheCachedCopy() throws Exception {
		// Storage must be reported as mounted before FileCache's first use, when it picks its
		// folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Port 0 lets the system choose a free port.
		final ServerSocket server = new ServerSocket(0);
		// answers each request with the first chunk of a chunked body and then drops the connection
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						Socket s = server.accept();
						// Reads whatever part of the request fits in 4096 bytes and ignores it.
						s.getInputStream().read(new byte[4096]);
						OutputStream out = s.getOutputStream();
						// The chunk size a is hex for 10, matching the ten digits, but no final
						// zero-size chunk follows, so the client sees the body end early.
						out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\na\r\n0123456789\r\n".getBytes("US-ASCII"));
						out.flush();
						s.close();
					}
				} catch (Exception e) {
				}
			}
		});
		// A daemon thread, so the endless accept loop can't keep the JVM alive; closing the socket
		// below ends it through the swallowed exception.
		t.setDaemon(true);
		t.start();
		String url = "http://127.0.0.1:" + server.getLocalPort() + "/file.bin";
		assertNull(FileCache.getInstance().cache(url, "broken-download"));
		// A second call with the same key must still give null, proving nothing from the broken
		// first attempt was kept and reused.
		assertNull(FileCache.getInstance().cache(url, "broken-download"));
		server.close();
	}

	@Test
	public void toByteArrayLeavesTheFileClosed() throws Exception {
		File file = File.createTempFile("file-cache", ".bin");
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[]{1, 2, 3});
		out.close();
		assertArrayEquals(new byte[]{1, 2, 3}, FileCache.toByteArray(file));
		final Path path = file.toPath().toRealPath();
		// Lists this process's open descriptors through /proc/self/fd, which exists only on Linux;
		// none may still point at the file.
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			assertFalse(fds.anyMatch(fd -> {
				try {
					// A descriptor that can't be read as a link counts as no match.
					return Files.readSymbolicLink(fd).equals(path);
				} catch (Exception e) {
					return false;
				}
			}));
		}
		file.delete();
	}
}
