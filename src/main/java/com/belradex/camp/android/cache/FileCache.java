/*
 * Singleton that stores files in an application "cache" directory and reads them back as byte
 * arrays. cache(url, name) downloads an http or https URL into that directory only when no file of
 * that name exists, and removes the partial file when a download fails. The list overload runs the
 * same downloads one after another on a background thread. search and toByteArray load a whole
 * file into memory and return null for missing, unreadable or failing files. clearCache deletes
 * the directory tree, the directory included.
 */
package com.belradex.camp.android.cache;

import com.belradex.camp.android.util.Applications;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.UUID;

public class FileCache {
	private final static FileCache INSTANCE = new FileCache();

	/**
	 * Resolved once, at class load, and shared by every instance.
	 */
	private final static File CACHE_HOME = Applications.createDirectory("cache");

	public static FileCache getInstance() {
		return INSTANCE;
	}

	private FileCache() {

	}

	public byte[] search(String fileName) {
		byte[] bs = null;
		File file = new File(CACHE_HOME, fileName);
		// A missing or unreadable file returns null.
		if (file.exists() && file.canRead()) {
			FileInputStream in = null;
			BufferedInputStream bin = null;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				in = new FileInputStream(file);
				bin = new BufferedInputStream(in);
				int b = -1;
				while ((b = bin.read()) != -1) {
					bos.write(b);
				}

			} catch (Exception e) {
				// Dropping the buffer makes a failed read return null, never a truncated array.
				bos = null;
				e.printStackTrace();
			} finally {
				if (bin != null) {
					try {
						bin.close();
					} catch (Exception closeError) {
						closeError.printStackTrace();
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (Exception closeError) {
						closeError.printStackTrace();
					}
				}
			}
			if (bos != null) {
				bs = bos.toByteArray();
			}
		}
		return bs;
	}

	public File cache(String url, String specFileName) {
		File newFile = null;
		OutputStream out = null;
		try {
			String fileName = specFileName;
			// A null or empty name gets a random "cache_<uuid>" name, so that file is never
			// already present and is always downloaded.
			if (fileName == null || fileName.equals("")) {
				fileName = "cache_" + UUID.randomUUID().toString();
			}
			newFile = new File(CACHE_HOME, fileName);
			// A file with the same name is returned without looking at url, so a named entry is
			// served from disk even when the url differs or is null.
			if (newFile.exists()) {
				return newFile;
			}
			if (url == null || url.trim().length() == 0) {
				return null;
			}
			URL fileURL = new URL(url);
			// Only http and https are fetched; a file: or ftp: URL, for example, returns null.
			if (!isHttpProtocol(fileURL)) {
				return null;
			}
			URLConnection connection = fileURL.openConnection();
			InputStream in = connection.getInputStream();
			out = new FileOutputStream(newFile);

			int b = -1;
			while ((b = in.read()) != -1) {
				out.write(b);
			}
			in.close();
			out.close();
			return newFile;
		} catch (Exception e) {
			e.printStackTrace();
			// A download that broke off leaves no partial file to be served as the cached copy.
			if (out != null) {
				try {
					out.close();
				} catch (Exception closeError) {
					closeError.printStackTrace();
				}
				newFile.delete();
			}
		}
		return null;
	}

	public void cache(final List<URLFile> files) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				// A fresh instance behaves the same as INSTANCE because the directory is static.
				// Each failed download returns null inside cache and the loop goes on, with no
				// result reported to the caller.
				FileCache cache = new FileCache();
				for (URLFile urlFile : files) {
					cache.cache(urlFile.getUrl(), urlFile.getFileName());
				}
			}
		}, "Background-Cache-Downloader");
		t.start();
	}

	private boolean isHttpProtocol(URL fileURL) {
		return "HTTP".equalsIgnoreCase(fileURL.getProtocol())
				|| "HTTPS".equalsIgnoreCase(fileURL.getProtocol());
	}

	public static byte[] toByteArray(File file) {
		FileInputStream in = null;
		try {
			if (file.exists() && file.canRead()) {
				in = new FileInputStream(file);
				BufferedInputStream bin = new BufferedInputStream(in);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Reads in 1024-byte chunks; max is the count actually read, so the last short
				// chunk is copied exactly.
				byte[] bs = new byte[1024];
				int max = -1;
				while ((max = bin.read(bs)) != -1) {
					bos.write(bs, 0, max);
				}
				return bos.toByteArray();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception closeError) {
					closeError.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Recursive: it empties subdirectories first, since a directory can only be deleted once it is
	 * empty, then deletes the given directory itself.
	 */
	static void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile())
				file.delete();
			else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) {
						files[i].delete();
					}
					if (files[i].isDirectory()) {
						deleteFile(files[i]);
					}
				}
				file.delete();
			}
		}
	}

	public static void clearCache() {
		deleteFile(CACHE_HOME);
	}

	/**
	 * A url and local file name pair for the background cache overload. A null name gets a random
	 * cache name.
	 */
	public static class URLFile {
		private String url;
		private String fileName;

		/**
		 * 
		 * @param url
		 *            the URL to cache.
		 * @param specFileName
		 *            a local file name to be cached into. You can pass null.
		 */
		public URLFile(String url, String specFileName) {
			this.url = url;
			this.fileName = specFileName;
		}

		public String getUrl() {
			return url;
		}

		public String getFileName() {
			return fileName;
		}
	}

}
