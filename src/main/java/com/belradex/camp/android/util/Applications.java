/*
 * Holds app-wide values and static helpers for the whole client. Static initializers run in text
 * order when the class loads: they read string resources, package info, display metrics and the
 * run-mode meta-data from the AndroidContextApplication singleton, which must already exist. The
 * package-info block uses APP_RELEASE_NAME from the block above it, and the run-mode block needs
 * PKG_NAME from the package-info block. The helpers cover external-storage folders and image
 * caching, classifying the preferred APN, bitmap rounding and downsampled decoding, date and
 * number formatting, network checks with dialogs, and a current-user lookup cached as an
 * ApplicationContext attribute.
 */
package com.belradex.camp.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.belradex.camp.android.R;
import com.belradex.camp.android.activity.BaseActivity;
import com.belradex.camp.android.activity.LoadCancelable;
import com.belradex.camp.android.business.VersionService;
import com.belradex.camp.android.context.AndroidContextApplication;
import com.belradex.camp.android.context.ApplicationContext;
import com.belradex.camp.android.dao.AccountDAO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unused")
public class Applications {

	/**
	 * Private, so code outside this class cannot create instances.
	 */
	private Applications() {

	}

	public static final String PROT = "80";
	public static final String CTPROXY = "10.0.0.200";
	public static final String CMPROXY = "10.0.0.172";

	/**
	 * Use key in session context
	 */
	public static final String SESSION_CURRENT_USER_KEY = "HUODONG-ANDROID-SESSION-CURRENT-USER";

	/**
	 * Use key in profile
	 */
	public static final String PROFILE_USER_KEY = "PROFILE-USER-KEY";
	public static final String USER_PROFILE_KEY = "USER-ID";
	public static final String USER_PROFILE_NAME = "USER-NAME";
	/**
	 * A fresh random value each time the class loads, so it matches only within one process run.
	 */
	public static final String FIELD_FIRST_LOGIN_KEY = UUID.randomUUID().toString();

	/**
	 * Use key in application context
	 */
	public static final String SYSTEM_RUN_SIGN = "Buddy-Android-Client-Running";

	/**
	 * alert() builds its dialog on the last element, so callers keep the screen in front at the
	 * tail of this list.
	 */
	public static LinkedList<BaseActivity> ACTIVITY_LIVE_QUEUE = new LinkedList<BaseActivity>();
	public static int ACTIVITY_LIVE_QUEUE_COUNT = 5;

	/**
	 * Default value of user
	 */
	public static final Long USER_DEFAULT_ID_VALUE = -1L;

	/**
	 * APP_NAME, FOLDER_NAME and HOME are replaced by the static block below, which sets HOME to
	 * the folder name between separators, e.g. folder "media" gives "/media/".
	 */
	private static String APP_NAME;
	private static String FOLDER_NAME;
	private static String HOME = "Buddy";
	public static String APP_RELEASE_NAME;
	static {
		// Runs at class load; the application instance must already be created or every resource
		// lookup here fails.
		Application app = AndroidContextApplication.getInstance();
		APP_NAME = app.getString(R.string.app_name);
		FOLDER_NAME = app.getString(R.string.folder_name);
		// getFolderName returns FOLDER_NAME, which the line above has just set, so this line must
		// stay after it.
		HOME = (File.separator + getFolderName() + File.separator);

		APP_RELEASE_NAME = app.getString(R.string.app_release_name);
	}

	private static String PKG_NAME;
	private static int VER_CODE;
	private static String VER_NAME;
	private static String RELEASE_VERSION;
	static {
		// If the package lookup throws, the trace is printed and PKG_NAME, VER_NAME and
		// RELEASE_VERSION stay null and VER_CODE stays 0.
		try {
			Application app = AndroidContextApplication.getInstance();
			PackageInfo pi = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
			PKG_NAME = pi.packageName;
			VER_CODE = pi.versionCode;
			VER_NAME = pi.versionName;
			// Uses APP_RELEASE_NAME from the earlier static block, e.g. "App" and "1.2" give "App
			// 1.2".
			RELEASE_VERSION = APP_RELEASE_NAME + " " + VER_NAME;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getReleaseVersion() {
		return RELEASE_VERSION;
	}

	public static String getPackageName() {
		return PKG_NAME;
	}

	public static int getVersionCode() {
		return VER_CODE;
	}

	public static String getVersionName() {
		return VER_NAME;
	}

	public static String getAppName() {
		return APP_NAME;
	}

	public static String getFolderName() {
		return FOLDER_NAME;
	}

	/**
	 * Read once when the class loads; the width and height ints below are copies taken then and do
	 * not follow later orientation changes.
	 */
	private static DisplayMetrics DISPLAY_METRICS = AndroidContextApplication
			.getInstance().getResources().getDisplayMetrics();
	private static int SCREEN_WIDTH = DISPLAY_METRICS.widthPixels;
	private static int SCREEN_HEIGHT = DISPLAY_METRICS.heightPixels;

	/**
	 * null means not fetched or a fetch is running, "" means the last lookup failed or found
	 * nothing, any other value is the cached URL. Volatile so the worker thread's write is seen by
	 * the waiting caller.
	 */
	private static volatile String DOWNLOAD_URL = null;

	public static DisplayMetrics getDisplayMetrics() {
		return DISPLAY_METRICS;
	}

	public static int getScreenWidthPixels() {
		return SCREEN_WIDTH;
	}

	public static int getScreenHeightPixels() {
		return SCREEN_HEIGHT;
	}

	public static Context getApplicationContext() {
		return AndroidContextApplication.getInstance();
	}

	/**
	 * Destroy
	 */
	public static void destory() {
		// Errors from clearing the stored user are only printed, so the run-sign attribute below
		// is still removed.
		try {
			AccountDAO.clearCurrentUserState();
		} catch (Exception e) {
			e.printStackTrace();
		}
		ApplicationContext.getContext().removeAttribute(SYSTEM_RUN_SIGN);
	}

	/**
	 * stack trace as string
	 * 
	 * @param e
	 * @return
	 */
	public static String toExceptionStackTraceString(Throwable e) {
		// Both the PrintStream and the String constructor use the platform default charset, so the
		// bytes round-trip unchanged.
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(bout);
		e.printStackTrace(ps);
		byte[] bytes = bout.toByteArray();
		return new String(bytes);
	}

	/**
	 * print stack trace
	 * 
	 * @param e
	 */
	public static void printExceptionStackTrace(Throwable e) {
		System.out.println("------------------------------------ Exception ------------------------------------");
		e.printStackTrace();
	}

	/**
	 * create directory
	 * 
	 * @param dirName
	 * @return
	 */
	public static File createDirectory(String dirName) {
		// Returns null when external storage is not mounted or the folder cannot be made; an
		// existing folder is returned as is. Example: HOME "/media/" and "img" give "<external
		// root>/media/img/".
		File file = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			file = new File(Environment.getExternalStorageDirectory(), HOME + dirName + File.separator);
			if (!file.exists()) {
				if (!file.mkdirs()) {
					file = null;
				}
			}
		}
		return file;
	}

	/**
	 * img cache dir
	 * 
	 * @return
	 */
	public static File getImageCacheDirectory() {
		// Null under the same conditions as createDirectory.
		return createDirectory("img");
	}

	/**
	 * get string
	 * 
	 * @param resId
	 * @return
	 */
	public static String getString(int resId) {
		return AndroidContextApplication.getInstance().getString(resId);
	}

	/**
	 * get unique id for device
	 * 
	 * @return
	 */
	public static String getDeviceId() {
		// Reads the device id through the telephony service; the platform requires phone-state
		// permission for this call.
		TelephonyManager tm = (TelephonyManager) AndroidContextApplication
				.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * get unique id from sim
	 * 
	 * @return
	 */
	public static String getMobileIMSI() {
		TelephonyManager tm = (TelephonyManager) AndroidContextApplication
				.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSubscriberId();
	}

	/**
	 * get http connection
	 * 
	 * @return
	 * @throws IOException
	 */
	public static HttpURLConnection getConn(String urlString) throws IOException {
		// Only builds the connection object; nothing is sent until the caller connects. A
		// malformed URL throws MalformedURLException, an IOException, and the cast requires an
		// http or https URL.
		URL url = new URL(urlString);
		return (HttpURLConnection) url.openConnection();
	}

	/**
	 * apn query URI
	 */
	public static Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");

	/**
	 * APN type
	 * 
	 */
	public static enum APNType {
		CMWAP,
		CMNET,
		Unknow,
		CTWAP,
		CTNET,
		_3GNET,
		_3GWAP
	}

	/**
	 * get current user apn
	 * 
	 * @param cxt
	 * @return
	 */
	public static APNType getCurrentUsedAPNType(Context cxt) {
		// Reads the first row of the preferred carrier setting and matches "apn" or "name"
		// case-insensitively. WAP kinds also need both proxy and port non-blank; NET kinds need
		// both blank. Example: apn "cmwap" with proxy "p" and port "9" gives CMWAP, but "cmwap"
		// with a blank proxy falls through to Unknow. Any exception, such as a null cursor or a
		// denied query, also gives Unknow.
		Cursor cursor = null;
		try {
			ContentResolver cr = cxt.getContentResolver();
			cursor = cr.query(PREFERRED_APN_URI, new String[] { "_id", "name", "apn", "proxy", "port" },
					null, null, null);
			cursor.moveToFirst();
			// An empty result leaves the cursor after the last row, which is reported as Unknow.
			if (!cursor.isAfterLast()) {
				String name = cursor.getString(1);
				String apn = cursor.getString(2);
				String proxy = cursor.getString(3);
				String _prot = cursor.getString(4);

				// A null apn or name makes toUpperCase throw; the catch below turns that into
				// Unknow.
				if (("CTWAP".equals(apn.toUpperCase()) || "CTWAP".equals(name.toUpperCase())) &&
						!isEmpty(proxy) && !isEmpty(_prot)) {
					return APNType.CTWAP;
				} else if (("CTNET".equals(apn.toUpperCase()) || "CTNET".equals(name.toUpperCase())) &&
						isEmpty(proxy) && isEmpty(_prot)) {
					return APNType.CTNET;
				} else if (("CMWAP".equals(apn.toUpperCase()) || "CMWAP".equals(name.toUpperCase())) &&
						!isEmpty(proxy) && !isEmpty(_prot)) {
					return APNType.CMWAP;
				} else if (("CMNET".equals(apn.toUpperCase()) || "CMNET".equals(name.toUpperCase())) &&
						isEmpty(proxy) && isEmpty(_prot)) {
					return APNType.CMNET;
				} else if (("3GWAP".equals(apn.toUpperCase()) || "3GWAP".equals(name.toUpperCase())) &&
						!isEmpty(proxy) && !isEmpty(_prot)) {
					return APNType._3GWAP;
				} else if (("3GNET".equals(apn.toUpperCase()) || "3GNET".equals(name.toUpperCase())) &&
						isEmpty(proxy) && isEmpty(_prot)) {
					return APNType._3GNET;
				} else {
					return APNType.Unknow;
				}
			} else {
				return APNType.Unknow;
			}
		} catch (Exception e) {
			return APNType.Unknow;
		} finally {
			// The finally block closes the cursor on every return path, including the early
			// returns inside the try.
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Returns a square of side min(width, height) taken from the top-left of the source, with
	 * corners cut by the given radius. Example: a 200x300 bitmap with QUARTER gives 200x200 with
	 * radius 50. Returns null on null input or when the output bitmap cannot be allocated, after
	 * clearing the shared bitmap cache.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, BitMapManager.ANGLE angle) {

		if (bitmap == null)
			return null;

		Bitmap output = null;
		int size = bitmap.getWidth() < bitmap.getHeight() ? bitmap.getWidth() : bitmap
				.getHeight();

		try {
			output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			BitMapManager.mBitmapCache.clearCache();
			return null;
		}

		Canvas canvas;
		try {
			canvas = new Canvas(output);
		} catch (NullPointerException e) {
			return null;
		}

		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, size, size);
		RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		// Clears the new canvas to fully transparent so the corners outside the rounded shape stay
		// see-through.
		canvas.drawARGB(0, 0, 0, 0);
		// The shape only serves as a mask; its opaque alpha is what SRC_IN keeps, and its colour
		// never appears in the result.
		paint.setColor(0xFF424242);
		canvas.drawRoundRect(rectF, angle2float(size, angle), angle2float(size, angle),
				paint);

		paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
		// Source and target rects are equal, so the image is not scaled; only pixels inside the
		// mask survive the SRC_IN mode.
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * corner angle to radius
	 * 
	 * @param width
	 * @param angle
	 * @return
	 */
	public static float angle2float(int width, BitMapManager.ANGLE angle) {
		// Divides in int before widening, so fractions are dropped: width 100 gives 50, 25, 12, 6
		// and 3 for HALF down to ONE_THIRTY_TWO. Any other angle gives 0, meaning square corners.
		float radius;
		switch (angle) {
			case HALF:
				radius = width / 2;
				break;
			case QUARTER:
				radius = width / 4;
				break;
			case ONE_EIGHTH:
				radius = width / 8;
				break;
			case ONE_SIXTEENTH:
				radius = width / 16;
				break;
			case ONE_THIRTY_TWO:
				radius = width / 32;
				break;
			default:
				radius = 0;
		}
		return radius;
	}

	public static boolean isEmpty(String str) {
		// Whitespace-only text also counts as empty.
		return (str == null || "".equals(str.trim()));
	}

	/**
	 * Get DownloadURL
	 * 
	 * @return
	 */
	public static String getDownloadURL() {
		// A cached non-blank URL is returned at once. Null or blank, including the "" stored after
		// a failed lookup, starts a new lookup, so failures are retried on the next call.
		if (DOWNLOAD_URL == null || DOWNLOAD_URL.trim().length() == 0) {
			// Resetting to null marks the lookup as running, which the wait loop below depends on.
			DOWNLOAD_URL = null;
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// Sends the package name, version name and version code as a decimal
						// string; a null reply is stored as "" so the field always leaves null
						// once the worker ends.
						DOWNLOAD_URL = new VersionService().downloadURLByVersion(Applications.getPackageName(),
								Applications.getVersionName(), Applications.getVersionCode() + "");
						if (DOWNLOAD_URL == null) {
							DOWNLOAD_URL = "";
						}
					} catch (Exception e) {
						DOWNLOAD_URL = "";
					}
				}
			});
			t.start();
			try {
				// If the join is interrupted, the trace is printed and the loop below still holds
				// the caller until the worker has written a value.
				t.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The calling thread waits for the worker above, and spins only while another caller's
		// fetch is still assigning a non-null value, so this call blocks for as long as the version
		// lookup takes.
		while (DOWNLOAD_URL == null)
			;
		return DOWNLOAD_URL;
	}

	/**
	 * get unique id from sim
	 * 
	 * @return
	 */
	public static String getDeviceIMSI() {
		// Same telephony lookup as getMobileIMSI.
		TelephonyManager tm = (TelephonyManager) AndroidContextApplication
				.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSubscriberId();
	}

	/**
	 * save bitmap in SD
	 * 
	 * @param url
	 * @param is
	 * @return
	 */
	public static boolean saveBitmapToNative(String url, InputStream is) {
		// Buffers the whole stream in memory, then writes it into the image cache folder under the
		// name url2name derives, replacing any file of that name. An empty stream returns false
		// without creating a file. The stream is read to its end but not closed here.
		boolean res = true;
		if (isEmpty(url) || is == null)
			return false;
		String filename = url2name(url);
		FileOutputStream fos = null;
		try {
			byte[] data = convertInToByte(is);
			if (data == null || data.length == 0) {
				return false;
			}
			// When storage is unavailable this is null, the next call throws, and the catch
			// returns false.
			File file = getImageCacheDirectory();
			if (!file.exists())
				file.mkdir();
			file = new File(file.getAbsoluteFile() + "/" + filename);
			if (file.exists())
				file.delete();
			file.createNewFile();
			fos = new FileOutputStream(file);
			fos.write(data);
			fos.flush();
		} catch (Exception e) {
			res = false;
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return res;
	}

	/**
	 * convert inputstream to byte array
	 * 
	 * @param is
	 * @return
	 */
	public static byte[] convertInToByte(InputStream is) {
		// Reads in 1024-byte chunks until end of stream. An empty stream gives a zero-length
		// array; an IOException gives null. The stream is not closed here.
		if (is == null)
			return null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len = 0;
		try {
			while ((len = is.read(buf)) != -1)
				baos.write(buf, 0, len);
			byte[] result = baos.toByteArray();
			baos.close();
			return result;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The k=v&k=v text after delimiter, URL-decoded; empty when the text has no delimiter.
	 * 
	 * @param delimiter
	 * @param text
	 * @return
	 */
	public static HashMap<String, String> parseUrlQueryString(String delimiter, String text) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Only the first occurrence of the delimiter counts. A null text gives an empty map; a
		// null delimiter with non-null text throws from indexOf.
		int start = text == null ? -1 : text.indexOf(delimiter);
		if (start == -1) {
			return map;
		}
		// Example: delimiter "?" and "x?a=1&b&c=%20&a=2" give a="2", b="" and c=" "; later
		// duplicates overwrite earlier ones, and URLDecoder also turns "+" into a space.
		for (String pair : text.substring(start + delimiter.length()).split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			// Splits at the first '=', so "k=v=w" maps k to "v=w".
			int eq = pair.indexOf('=');
			try {
				if (eq == -1) {
					map.put(URLDecoder.decode(pair, "UTF-8"), "");
				} else {
					map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * clean URL
	 * 
	 * @param url
	 * @return
	 */
	public static String url2name(String url) {
		// Takes the text after the last '/', or the whole string when there is none; a query part
		// stays in the name, so "a/b.png?x=1" gives "b.png?x=1". A trailing '/' yields the current
		// millis followed by ".jpg".
		if (url == null || url.equals("")) {
			return null;
		}
		String fn;
		if ("".equals(fn = url.substring(url.lastIndexOf("/") + 1)))
			fn = System.currentTimeMillis() + ".jpg";
		return fn;
	}

	/**
	 * read phone call log
	 * 
	 * @param total
	 * @return
	 */
	public static String[] getCallLogNum(int total) {
		// Collects up to total distinct outgoing numbers, newest first, after removing every "+86"
		// substring and skipping numbers that start with "100". A total of 0 returns at once; a
		// negative total never equals the set size, so every row is read. A null cursor, no rows,
		// or any failure (such as a null number) gives an empty array.
		if (total == 0)
			return new String[0];
		ContentResolver cr = getApplicationContext().getContentResolver();
		String[] select = { CallLog.Calls.NUMBER };
		String selection = CallLog.Calls.TYPE + " = ?";
		String[] args = { "2" };// INCOMING (1) OUTGOING (2) MISSED (3)
		String orderBy = CallLog.Calls.DATE + " DESC";
		Cursor cursor = cr.query(CallLog.Calls.CONTENT_URI, select, selection, args, orderBy);
		Set<String> set = new HashSet<String>();
		String str;
		try {
			if (cursor != null) {
				if (!cursor.moveToFirst())
					return new String[0];
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					str = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER))
							.replaceAll("\\+86", "");
					if (!str.startsWith("100")) {
						set.add(str);
						// Stops as soon as enough distinct numbers are collected; the set's
						// iteration order, not call order, decides the output order.
						if (set.size() == total)
							break;
					}
				}
			}
		} catch (Exception e) {
			return new String[0];
		} finally {
			if (cursor != null)
				cursor.close();
		}
		Iterator<String> it = set.iterator();
		String[] fs;
		int size = set.size();
		if (size == 0)
			return new String[0];
		fs = new String[size];
		int j = 0;
		while (it.hasNext())
			fs[j++] = it.next().trim();
		return fs;
	}

	/**
	 * read phone's number
	 * 
	 * @return
	 */
	public static String getPhoneNumber() {
		TelephonyManager tm = (TelephonyManager) AndroidContextApplication
				.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		// The platform returns whatever the SIM reports, which may be null or empty.
		return tm.getLine1Number();
	}

	/**
	 * get current user
	 * 
	 * @return
	 */
	public static AccountManager.CampAccount getCurrentUser() {
		// Checks the session attribute first; when it is missing or of another type, loads the
		// account from AccountDAO and caches it. A null from the DAO returns null and caches
		// nothing.
		Object o = ApplicationContext.getContext().getAttribute(SESSION_CURRENT_USER_KEY);
		try {
			if (o == null || !(o instanceof AccountManager.CampAccount)) {
				o = AccountDAO.getCurrentUser();
				if (o != null) {
					ApplicationContext.getContext()
							.removeAttribute(SESSION_CURRENT_USER_KEY);
					ApplicationContext.getContext()
							.setAttribute(SESSION_CURRENT_USER_KEY, o);
				}
			}
			return (AccountManager.CampAccount) o;
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the caller gets a placeholder account with id -1 instead of an
			// exception.
			return new AccountManager.CampAccount(-1L, "-1", "-1", false, "-1", false);
		}
	}

	/**
	 * Debug unless the "run_mode" meta-data equals the release mode name, ignoring case. If the
	 * lookup fails, for example when the app declares no meta-data or PKG_NAME is null, RUN_MODE
	 * stays null.
	 */
	private static RunMode RUN_MODE;
	static {
		RUN_MODE = null;
		try {
			Context context = Applications.getApplicationContext();
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(Applications.getPackageName(),
					PackageManager.GET_META_DATA);
			String runMode = ai.metaData.getString("run_mode");
			if (runMode != null && runMode.equalsIgnoreCase(RunMode.Release.getRunMode()))
				RUN_MODE = RunMode.Release;
			else
				RUN_MODE = RunMode.Debug;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * get application information
	 * 
	 * @return
	 */
	public static String getApplicationInformation() {
		// Calls getDownloadURL, so building this text waits for the version lookup when no URL is
		// cached.
		StringBuffer sb = new StringBuffer();
		sb.append("\nRelease version: " + Applications.getReleaseVersion());
		sb.append("\nApp name: " + Applications.getAppName());
		sb.append("\nPackage name: " + Applications.getPackageName());
		sb.append("\nVersion name: " + Applications.getVersionName());
		sb.append("\nVersion code: " + Applications.getVersionCode());
		sb.append("\nFolder name: " + Applications.getFolderName());
		sb.append("\nIMSI: " + Applications.getDeviceIMSI());
		sb.append("\nPhone number: " + Applications.getPhoneNumber());
		sb.append("\nDownload URL: " + Applications.getDownloadURL());
		sb.append("\n----------");
		sb.append("\nScreen width: " + Applications.getScreenWidthPixels());
		sb.append("\nScreen height: " + Applications.getScreenHeightPixels());

		return sb.toString();
	}

	/**
	 * SDF has its pattern replaced by every parseDate(s, pattern) call; DEFAULT_SDF is never
	 * re-patterned in this class, so parseDate(s) keeps the fixed pattern.
	 */
	private static final SimpleDateFormat SDF = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private static final SimpleDateFormat DEFAULT_SDF = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Returns null on a ParseException; an invalid or null pattern throws from applyPattern and is
	 * not caught.
	 */
	public static Date parseDate(String s, String pattern) {
		try {
			SDF.applyPattern(pattern);
			return SDF.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Date parseDate(String s) {
		try {
			return DEFAULT_SDF.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * format date
	 * 
	 * @param date
	 * @param pattern
	 * @return
	 */
	public static String formatDate(Date date, String pattern) {
		// A null pattern uses "yyyy-MM-dd HH:mm:ss"; any failure, such as a null date, returns
		// null.
		String s = null;
		try {
			pattern = pattern == null ? "yyyy-MM-dd HH:mm:ss" : pattern;
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			s = sdf.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * format number
	 * 
	 * @param d
	 * @param pattern
	 * @return
	 */
	public static String formatNumber(double d, String pattern) {
		// A null pattern uses "0.00", e.g. 3.14159 gives "3.14"; any failure returns "".
		String s = "";
		try {
			pattern = pattern == null ? "0.00" : pattern;
			DecimalFormat df = new DecimalFormat(pattern);
			s = df.format(d);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * top of the visible display frame
	 * 
	 * @param con
	 * @return
	 */
	public static int getHeightWithoutTitle(Context con) {
		// The context must be an Activity, or the cast throws; the result is the top edge of the
		// window's visible frame in pixels.
		Activity activity = (Activity) con;
		Rect r = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		return r.top;
	}

	/**
	 * get current application running mode
	 * 
	 * @return
	 */
	public static RunMode getRunMode() {
		return RUN_MODE;
	}

	/**
	 * compute usetime
	 * 
	 * @param start
	 * @return
	 */
	public static String getUseTime(long start) {
		// Formats the elapsed millis as a time of day, so only minutes, seconds and millis show:
		// 75250 ms gives "01:15:250", and whole hours are dropped.
		long end = System.currentTimeMillis();
		SimpleDateFormat sdFormat = new SimpleDateFormat("mm:ss:SSS");
		return sdFormat.format(end - start);
	}

	public static String getTime() {
		long time = System.currentTimeMillis();
		// Shows only the minute, second and millisecond of the current time.
		SimpleDateFormat sdFormat = new SimpleDateFormat("mm:ss:SSS");
		return sdFormat.format(time);
	}

	/**
	 * hide inputtools
	 * 
	 * @param activity
	 */
	public static void closeInoutMethod(Activity activity) {
		// With no focused view, getCurrentFocus is null, the call throws, and the empty catch
		// leaves the keyboard as it is.
		try {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}

	/**
	 * check network
	 * 
	 * @return
	 */
	public static boolean isNetworkAvailable() {
		// True only when the active network reports CONNECTED; no service, no active network or
		// any exception gives false, with no UI shown.
		boolean result = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if (ni != null) {
					NetworkInfo.State state = ni.getState();
					if (state != null) {
						result = state.equals(NetworkInfo.State.CONNECTED);
					}
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	public static boolean isNetworkAvailable(final Context context) {
		boolean result = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if (ni != null) {
					NetworkInfo.State state = ni.getState();
					if (state != null) {
						result = state.equals(NetworkInfo.State.CONNECTED);
					}
				}
			}
		} catch (Exception e) {
		}

		// The dialog needs a context that can host a window, such as an Activity. The method
		// returns false at once and does not wait for the user's choice.
		if (!result) {
			final AlertDialog dialog = new AlertDialog.Builder(context).create();
			dialog.setTitle(getString(R.string.prompt));
			dialog.setMessage(getString(R.string.prompt_network_invalid));

			dialog.setButton(getString(R.string.settings),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int i) {
							// Opens the system wireless settings screen, then dismisses the
							// dialog.
							context.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
							d.dismiss();
						}
					});
			dialog.setButton2(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int i) {
							// Lets a screen that implements LoadCancelable stop its pending load
							// when the user declines.
							if (context instanceof LoadCancelable) {
								((LoadCancelable) context).cancel();
							}
							d.dismiss();
						}
					});
			dialog.show();
		}
		return result;
	}

	/**
	 * alert
	 * 
	 * @param message
	 */
	public static void alert(String message) {
		// Any failure building or showing the dialog is swallowed, so the caller gets no error and
		// no message appears.
		try {
			// A dialog needs a screen's window: the one in front, else (none alive) the application.
			final AlertDialog dialog = new AlertDialog.Builder(ACTIVITY_LIVE_QUEUE.isEmpty() ? getApplicationContext()
					: ACTIVITY_LIVE_QUEUE.getLast()).create();
			dialog.setTitle(getString(R.string.prompt));
			dialog.setMessage(message);
			dialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * toast
	 * 
	 * @param msg
	 */
	public static void toast(String msg) {
		try {
			Toast t = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
			// Shown for the short duration at the bottom, lifted 100 px from the edge.
			t.setGravity(Gravity.BOTTOM, 0, 100);
			t.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * plain HTML
	 * 
	 * @param src
	 * @return
	 */
	public static String plainHTML(String src) {
		String result = src;
		if (src == null)
			result = "";
		// Removes every run from < to the next >, then every &nbsp;. Null input gives "".
		Pattern pattern = Pattern.compile("<([^>]*)>");
		Matcher mat = pattern.matcher(result);
		// A single replaceAll pass removes every match, e.g. "<b>a</b>&nbsp;b" becomes "ab".
		while (mat.find())
			result = mat.replaceAll("");
		return result.replaceAll("&nbsp;", "");
	}

	/**
	 * plain HTML
	 * 
	 * @param src
	 * @param counts
	 * @return
	 */
	public String plainHTML(String src, int counts) {
		// counts must not exceed the stripped length, or substring throws.
		return plainHTML(src).substring(0, counts);
	}

	/**
	 * shorten string with an ellipsis
	 * 
	 * @param src
	 * @param len
	 * @param defaultValue
	 * @return
	 */
	public static String omitString(String src, int len, String defaultValue) {
		// A null src gives defaultValue, or "" when that is also null. Longer text keeps len
		// characters plus "...", e.g. "abcdef" with 3 gives "abc...".
		if (src == null)
			return defaultValue == null ? "" : defaultValue;
		if (src.length() > len)
			return src.substring(0, len) + "...";
		return src;
	}

	/**
	 * for debug utils
	 * 
	 * @param log
	 */
	public static void log(String log) {
		System.out.println("Log>>>>> : " + log);
	}

	/**
	 * get screen density
	 * 
	 * @return
	 */
	public static float getDensity() {
		return getApplicationContext().getResources().getDisplayMetrics().density;
	}

	/**
	 * dp to px
	 * 
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(float dpValue) {
		// Rounds to the nearest pixel: at density 1.5, 11 dp is 16.5 plus 0.5, giving 17 px.
		return (int) (dpValue * getDensity() + 0.5f);
	}

	/**
	 * px to dp
	 * 
	 * @param pxValue
	 * @return
	 */
	public static int px2dip(float pxValue) {
		// Rounds to the nearest dp: at density 1.5, 25 px is 16.67 plus 0.5, giving 17 dp.
		return (int) (pxValue / getDensity() + 0.5f);
	}

	public static void memoryLowAlert(final Activity a) {
		final AlertDialog dialog = new AlertDialog.Builder(a).create();
		dialog.setTitle(getString(R.string.prompt));
		dialog.setMessage(getString(R.string.brokedown_promot));
		dialog.setButton(getString(R.string.got_it), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Pressing the button dismisses the dialog and then ends the whole process.
				System.exit(0);
			}
		});
		dialog.show();
	}

	/**
	 * get file for uri
	 * 
	 * @param context
	 * @param uri
	 * @return
	 */
	public static File uri2File(Context context, Uri uri) {
		// A content URI is resolved through the media DATA column of its first row; a file URI
		// goes through java.net.URI; null or any other scheme gives null. A content URI with no
		// row or no DATA column throws from here.
		File file = null;
		if (uri != null) {
			if (uri.toString().startsWith("content")) {
				String[] proj = { MediaStore.Images.Media.DATA };
				ContentResolver cr = context.getContentResolver();
				Cursor actualimagecursor = cr.query(uri, proj, null, null, null);
				int actual_image_column_index = actualimagecursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				actualimagecursor.moveToFirst();
				file = new File(actualimagecursor.getString(actual_image_column_index));
				actualimagecursor.close();
			} else if (uri.toString().startsWith("file")) {
				try {
					file = new File(new URI(uri.toString()));
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}

	public static Bitmap getBitmapFromFile(String filepath, int maxW, int maxH) {
		// Wraps the path in a File and delegates to the overload below.
		return getBitmapFromFile(new File(filepath), maxW, maxH);
	}

	/**
	 * read local bitmap
	 * 
	 * @param file
	 * @param maxW
	 * @param maxH
	 * @return
	 */
	public static Bitmap getBitmapFromFile(File file, int maxW, int maxH) {
		// Decodes in two passes: first only the bounds, then the pixels at a power-of-two sample
		// size. The size halves while both halves stay at or above the limits. Example: 4000x3000
		// with max 800x600 halves to 2000x1500 and 1000x750, stops since 500 is below 800, and
		// decodes with scale 4 to about 1000x750.
		Bitmap bitmapImage = null;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		FileInputStream fs = null;
		try {
			fs = new FileInputStream(file);
			BitmapFactory.decodeStream(fs, null, o);
		} catch (FileNotFoundException e) {
			// A missing file returns null before any decoding.
			return null;
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		while (true) {
			if (width_tmp / 2 < maxW || height_tmp / 2 < maxH)
				break;
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		// The decoder keeps every scale-th pixel in each direction, so scale 4 uses one sixteenth
		// of the memory of a full decode.
		o2.inSampleSize = scale;
		try {
			fs = new FileInputStream(file);
			// Returns null when memory runs out or when the decoder cannot read the file.
			bitmapImage = BitmapFactory.decodeStream(fs, null, o2);
		} catch (OutOfMemoryError e) {
			return null;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		return bitmapImage;
	}

	/**
	 * start class activity
	 * 
	 * @param context
	 * @param calzz
	 * @param isAccessNetwork
	 */
	public static void startActivity(Context context,
			Class<?> calzz, boolean isAccessNetwork) {
		// When network access is required and unavailable, nothing is started and the offline
		// dialog is shown instead. The started activity receives the current user's id under
		// USER_PROFILE_KEY when an account is stored.
		if (!isAccessNetwork || isNetworkAvailable(context)) {
			Intent intent = new Intent();
			// On a lookup failure getCurrentUser returns a placeholder rather than null, so its id
			// -1 is passed along.
			AccountManager.CampAccount user = getCurrentUser();
			if (user != null)
				intent.putExtra(USER_PROFILE_KEY, user.getId());
			intent.setClass(context, calzz);
			context.startActivity(intent);
		}
	}
}
