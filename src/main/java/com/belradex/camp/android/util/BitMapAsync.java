/*
 * Downloads an image from a URL in the background, writes it to local storage through
 * Applications.saveBitmapToNative, then on the UI thread reads it back through BitMapManager's
 * cache and passes it to the callback. doInBackground returns a status code. onPostExecute turns
 * SUCCEED into the cached bitmap, rounded when an angle is given, and any other code into a
 * default bitmap taken from RAM. On success it also removes every occurrence of the URL from
 * BitMapManager.URLS.
 */
package com.belradex.camp.android.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Iterator;

public class BitMapAsync extends AsyncTask<Void, Integer, Integer> {

	private String mUrl;
	private BitMapManager.BitmapCallBack mCallBack;

	private static final int RANDOMNUMBER = 1380882;
	/**
	 * Only SUCCEED is told apart in onPostExecute; every other status leads to the default bitmap.
	 */
	private static final int SUCCEED = 1380883;
	private static final int DOWNLOAD_FAILED = 1380885;
	private static final int SAVE_FILE_FAILED = 1380886;
	private static final int UN_CONNCTED = 1380882;
	private static final int URL_ERROR = 1380884;
	private BitMapManager.ANGLE angle;
	private boolean isRound = false;
	private boolean isOriginal;

	public BitMapAsync(BitMapManager.BitmapCallBack callBack, String url, BitMapManager.ANGLE angle) {
		mCallBack = callBack;
		mUrl = url;
		this.angle = angle;
	}
	
	public BitMapAsync(BitMapManager.BitmapCallBack callBack, String url, BitMapManager.ANGLE angle,boolean isOriginal) {
		mCallBack = callBack;
		mUrl = url;
		this.angle = angle;
		this.isOriginal = isOriginal;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		// Fails fast without opening a connection when there is no network.
		if (!Applications.isNetworkAvailable()) {
			return UN_CONNCTED;
		}
		if (mUrl == null || mUrl.equals("")) {
			return URL_ERROR;
		}
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		try {
			conn = Applications.getConn(mUrl);
			// Five-second connect timeout.
			conn.setConnectTimeout(5000);
			conn.setDoInput(true);
			inputStream = conn.getInputStream();
			// The status depends only on whether the stream was written locally; decoding happens
			// later from the cache.
			if (Applications.saveBitmapToNative(mUrl, inputStream)) {
				return SUCCEED;
			} else {
				return SAVE_FILE_FAILED;
			}
		} catch (Exception e) {
			// Any exception, such as a connection or read failure, maps to DOWNLOAD_FAILED.
			return DOWNLOAD_FAILED;
		} finally {
			// Runs on every path, including the returns inside try, so the stream is closed and
			// the connection released.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Integer result) {
		switch (result) {
		case SUCCEED: {
			if(isOriginal) {
				if(angle != null) {
					// If rounding gives null, the default bitmap is sent instead.
					postSucceed(Applications.toRoundCorner(BitMapManager.mBitmapCache.getBitmapFromCache(Applications
							.url2name(mUrl)), angle) == null ? BitMapManager.DefaultBitmap : Applications.toRoundCorner(BitMapManager.mBitmapCache.getBitmapFromCache(Applications
									.url2name(mUrl)), angle));
				} else {
					// On a RAM miss this lookup decodes the file, halving it until a further
					// halving would drop a side under 48 pixels.
					postSucceed(BitMapManager.mBitmapCache.getBitmapFromCache(Applications
							.url2name(mUrl)));
				}
			} else {
				if(angle != null){
					postSucceed(Applications.toRoundCorner(BitMapManager.mBitmapCache.getBitmapFromCache(Applications
							.url2name(mUrl)), angle) == null ? BitMapManager.DefaultBitmap : Applications.toRoundCorner(BitMapManager.mBitmapCache.getBitmapFromCache(Applications
									.url2name(mUrl)), angle));
				}else{
					// On a RAM miss this overload halves only while the result stays at least 320
					// by 480.
					postSucceed(BitMapManager.mBitmapCache.getBitmapFromCache(Applications
							.url2name(mUrl), false));
				}
			}
			// The iterator's remove deletes every matching entry while iterating, without a
			// concurrent modification error.
			Iterator<String> iterator = BitMapManager.URLS.iterator();
			while (iterator.hasNext()) {
				String url = iterator.next();
				if (mUrl.equals(url)) {
					iterator.remove();
				}
			}
			break;
		}
		default: {
			if(isRound) {
				postSucceed(BitMapManager.mBitmapCache.getBitmapFromRAM(BitMapManager.ROUND_DEFAULT_BITMAP_KEY));
				break;
			}
			postSucceed(BitMapManager.mBitmapCache.getBitmapFromRAM(BitMapManager.DEFAULT_BITMAP_KEY));
			break;
		}
		}
		super.onPostExecute(result);
	}

	private void postSucceed(Bitmap bitmap) {
		try {
			// Exceptions from the callback are printed, not rethrown.
			mCallBack.onSucssed(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
}
