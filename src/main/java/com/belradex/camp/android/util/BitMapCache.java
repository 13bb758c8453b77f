/*
 * Caches decoded bitmaps by key in a single shared table of soft references and falls back to
 * decoding files in the app's image cache directory. A lookup tries RAM first. On a miss it
 * decodes the file named by the key with a power-of-two sample size and stores the result in the
 * table. The two file decoders differ only in the size at which they stop halving. The garbage
 * collector may clear soft references under memory pressure; the entry then stays in the table but
 * yields null.
 */
package com.belradex.camp.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class BitMapCache {

	// 保存图片的引用缓冲
	private Hashtable<String, BtimapRef> bitmapRefs = new Hashtable<String, BtimapRef>();

	/**
	 * Created lazily by getInstance on first call.
	 */
	private static BitMapCache cache = null;

	private BitMapCache() {

	}

	public static BitMapCache getInstance() {
		if (cache == null)
			cache = new BitMapCache();
		return cache;
	}

	/** 更换缓存 */
	public void changeCache(Bitmap value, String url) {
		addCacheBitmap(value, url);
	}

	/**
	 * 添加缓存
	 * 
	 */
	public void addCacheBitmap(Bitmap bmp, String url) {
		BtimapRef m = new BtimapRef(bmp, url);
		// put replaces any earlier entry for the same key, so changeCache is just a re-add.
		bitmapRefs.put(url, m);
	}

	public boolean isInCache(String url) {
		// True even when the soft reference has been cleared, so callers must still check for a
		// null bitmap.
		if (bitmapRefs.containsKey(url))
			return true;
		return false;
	}

	/** 从缓存当中取图片 */
	public Bitmap getBitmapFromCache(final String url) {
		Bitmap m = getBitmapFromRAM(url);
		if (m != null) {
			return m;
		}
		m = getBitmapFromFile(url);
		return m;
	}

	public Bitmap getBitmapFromCache(final String url, boolean falg) {
		Bitmap m = getBitmapFromRAM(url);
		if (m != null) {
			return m;
		}
		m = getBitmapFromFile(url, falg);
		return m;
	}

	/** 从缓存当中取图片 */
	public Bitmap getBitmapFromRAM(String url) {
		Bitmap m = null;
		if (!isInCache(url))
			return null;
		// A cleared reference gives null, which getBitmapFromCache treats as a miss.
		if (bitmapRefs.get(url).get() != null) {
			m = bitmapRefs.get(url).get();
			return m;
		} else {
			return null;
		}
	}

	/** 从cache的File当中取图片 */
	public Bitmap getBitmapFromFile(String url) {

		File file = new File(Applications.getImageCacheDirectory() + "/" + url);
		BitmapFactory.Options bo = new BitmapFactory.Options();
		// Reads only the image dimensions, without allocating pixel memory.
		bo.inJustDecodeBounds = true;
		FileInputStream boundsStream = null;

		try {
			boundsStream = new FileInputStream(file);
			BitmapFactory.decodeStream(boundsStream, null, bo);
		} catch (FileNotFoundException e) {
			// A missing file returns null and adds nothing to the table.
			return null;
		} finally {
			if (boundsStream != null) {
				try {
					boundsStream.close();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
		}

		int width_tmp = bo.outWidth;
		int height_tmp = bo.outHeight;

		int scale = 1;
		// Example: 400x300 halves to 200x150, then to 100x75, then stops because 75/2 is under 48,
		// giving scale 4.
		while (true) {
			if (width_tmp / 2 < 48 || height_tmp / 2 < 48)
				break;
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = scale;
		FileInputStream imageStream = null;
		Bitmap bitmap = null;

		try {
			imageStream = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(imageStream, null, opts);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap = null;
		} catch (OutOfMemoryError ex) {
		} finally {
			if (imageStream != null) {
				try {
					imageStream.close();
				} catch (IOException e) {
					e.printStackTrace();
					bitmap = null;
				}
			}
		}

		// bitmap stays null after an OutOfMemoryError or a close failure, so nothing is cached.
		if (bitmap != null) {
			addCacheBitmap(bitmap, url);
		}
		return bitmap;
	}

	public Bitmap getBitmapFromFile(String url, boolean flag) {

		File file = new File(Applications.getImageCacheDirectory() + "/" + url);
		BitmapFactory.Options bo = new BitmapFactory.Options();
		bo.inJustDecodeBounds = true;
		FileInputStream boundsStream = null;

		try {
			boundsStream = new FileInputStream(file);
			BitmapFactory.decodeStream(boundsStream, null, bo);
		} catch (FileNotFoundException e) {
			return null;
		} finally {
			if (boundsStream != null) {
				try {
					boundsStream.close();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
		}

		int width_tmp = bo.outWidth;
		int height_tmp = bo.outHeight;

		int scale = 1;
		while (true) {
			// Example: 1280x1920 halves to 640x960, then to 320x480, then stops because 160 is
			// under 320, giving scale 4.
			if (width_tmp / 2 < 320 || height_tmp / 2 < 480)
				break;
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = scale;
		FileInputStream imageStream = null;
		Bitmap bitmap = null;

		try {
			 imageStream = new FileInputStream(file); 
			 bitmap = BitmapFactory.decodeStream(imageStream, null, opts); 

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap = null;
		} catch (OutOfMemoryError ex) {
		} finally {
			if (imageStream != null) {
				try {
					imageStream.close();
				} catch (IOException e) {
					e.printStackTrace();
					bitmap = null;
				}
			}
		}

		if (bitmap != null) {
			addCacheBitmap(bitmap, url);
		}
		return bitmap;
	}

	/** 清空cache */
	public void clearCache() {
		// Only drops the table's references; bitmaps still held elsewhere stay in memory after the
		// collection request.
		bitmapRefs.clear();
		System.gc();
		System.runFinalization();
	}

	/**
	 * Soft reference to a bitmap that also records the key it was stored under.
	 */
	private class BtimapRef extends SoftReference<Bitmap> {
		private String urlKey = "";

		public BtimapRef(Bitmap bitmap, String urlKey) {
			super(bitmap);
			this.urlKey = urlKey;
		}
	}
}
