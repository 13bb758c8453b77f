/*
 * Serves bitmaps for image URLs from a shared BitMapCache and returns a placeholder image when the
 * image is not cached yet, starting a background BitMapAsync download for any URL not seen before.
 * The constructor puts two default images into the cache and sets the static fallbacks. Every
 * static getter reads mBitmapCache, which stays null until getInstance first runs, so getInstance
 * must be called before them. URLS records each URL whose download has been queued.
 * clearBitmapFromSD empties URLS together with the image directory. getRoundBitmap sets isRound so
 * that a cache miss in getBitmap yields null, then rounds either the default image or the cached
 * image.
 */
package com.belradex.camp.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belradex.camp.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：<br>
 * 位图资源的管理器
 */
public class BitMapManager {
	/**
	 * 角度位图的尺寸
	 */
	public enum ANGLE{
		/**
		 * Passed on unchanged to BitMapAsync and Applications.toRoundCorner, which give each size
		 * its meaning.
		 */
		HALF,QUARTER,ONE_EIGHTH,ONE_SIXTEENTH,ONE_THIRTY_TWO
	}
	public static final String DEFAULT_BITMAP_KEY = "DefaultBitmap";
	public static final String ROUND_DEFAULT_BITMAP_KEY = "RoundDefaultBitmap";
	/**
	 * Static and shared by every overload; a call made before getInstance dereferences null and
	 * throws NullPointerException.
	 */
	public static BitMapCache mBitmapCache;
	public static Bitmap DefaultBitmap;//默认位图
    public static Bitmap RoundDefaultBitmap;//默认的角度位图
    /**
     * One-shot flag set by getRoundBitmap. The next getBitmap call that misses the cache clears it
     * and returns null instead of a default image. A cache hit leaves it set until getRoundBitmap
     * clears it on return.
     */
    private static boolean isRound = false;//是否是角度位图的标志
    private static BitMapManager mBitMapManager;//位图管理器的单例
    /**
     * A URL stays here once its download is queued, so later misses for it only return a
     * placeholder until clearBitmapFromSD empties the list.
     */
    public static List<String> URLS = new ArrayList<String>();//存放下载图片的地址
    /**
     * Each step is guarded, so building the instance only fills in entries and fields that are
     * still missing.
     */
    private BitMapManager(){
    	if(mBitmapCache == null){
    		mBitmapCache = BitMapCache.getInstance();
    	}
    	if(!mBitmapCache.isInCache(ROUND_DEFAULT_BITMAP_KEY)){
    		// A blank 200x200 ARGB_8888 image is stored under the round key; getRoundBitmap falls
    		// back to it.
    		mBitmapCache.addCacheBitmap(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), ROUND_DEFAULT_BITMAP_KEY);
    	}
    	if(!mBitmapCache.isInCache(DEFAULT_BITMAP_KEY)){
    		mBitmapCache.addCacheBitmap(BitmapFactory.decodeResource(Applications.getApplicationContext().getResources(), R.drawable.logo), DEFAULT_BITMAP_KEY);
    	}
    	if(DefaultBitmap == null){
    		DefaultBitmap = BitmapFactory.decodeResource(Applications.getApplicationContext().getResources(), R.drawable.default_face_bg);
    	}
    	if(RoundDefaultBitmap == null){
    		RoundDefaultBitmap = Bitmap.createBitmap(Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888));
    	}
    }
    /**
     * 清除内存空间
     */
    public static void clearRAM(){
    	mBitmapCache.clearCache();
    }
    public static BitMapManager getInstance(){
		if(mBitMapManager == null){
			mBitMapManager = new BitMapManager();
		}
		return mBitMapManager;
	}
	/**
	 * 位图回调
	 */
	public static interface BitmapCallBack{
		public void onSucssed(Bitmap bitmap) throws Exception;
	}
	/**功能描述：<br>
	 * 获取默认显示的图片，并从网络上获取图片
	 * @param mBitmapCallBack
	 * @param url
	 * @return
	 */
	public static Bitmap getBitmap(BitmapCallBack mBitmapCallBack,String url){
		return getBitmap(mBitmapCallBack,url,null);
	}
	/**功能描述：<br>
	 * 获取位图，并把它变成一个角度位图
	 * @param mBitmapCallBack
	 * @param url
	 * @param angle
	 * @return
	 */
	public static Bitmap getBitmap(BitmapCallBack mBitmapCallBack,String url,ANGLE angle){
		Bitmap mBitmap = null;
		// When url2name yields no name, no download starts and the caller gets only a placeholder,
		// or null in round mode.
		String NAME = Applications.url2name(url);
		if(NAME==null){
			if(isRound){
				isRound = false;
				mBitmap = null;
			}else{
				// The logo cached in RAM under DEFAULT_BITMAP_KEY comes first; DefaultBitmap is
				// used only when RAM lacks that entry.
				mBitmap = mBitmapCache.getBitmapFromRAM(DEFAULT_BITMAP_KEY)!=null?mBitmapCache.getBitmapFromRAM(DEFAULT_BITMAP_KEY):DefaultBitmap;
			}
		}else if(mBitmapCache.getBitmapFromCache(NAME) == null){
			// The download is queued only for a URL not already in URLS, so a callback passed with
			// a later request for the same URL is never registered.
			if (url!=null && !URLS.contains(url)) {
				URLS.add(url);
				new BitMapAsync(mBitmapCallBack,url,angle).execute();
			}
			// In round mode a miss returns null and clears the flag; getRoundBitmap reads that
			// null as "not loaded yet".
			if(isRound){
				isRound = false;
				mBitmap = null;
			}else{
				mBitmap = mBitmapCache.getBitmapFromRAM(DEFAULT_BITMAP_KEY)!=null?mBitmapCache.getBitmapFromRAM(DEFAULT_BITMAP_KEY):DefaultBitmap;
			}
		}else{
			mBitmap = mBitmapCache.getBitmapFromCache(NAME);
		}
		return mBitmap;
		
	}
	/**功能描述：<br>
	 * 获取位图，或者获取res的位图作为默认位图
	 * @param mBitmapCallBack
	 * @param url
	 * @param bitMapRes
	 * @return
	 */
	public static Bitmap getBitmap(BitmapCallBack mBitmapCallBack,String url,int bitMapRes){
		// Follows the same flow as the ANGLE overload, but the placeholder is the resource
		// bitMapRes, decoded once and cached under "res" plus its id (id 42 gives key "res42"). On
		// the no-name path isRound is not checked or cleared.
		Bitmap mBitmap = null;
		String NAME = Applications.url2name(url);
		if(NAME==null){
			if(mBitmapCache.getBitmapFromCache("res"+bitMapRes) == null){
				mBitmapCache.addCacheBitmap(BitmapFactory.decodeResource(Applications.getApplicationContext().getResources(), bitMapRes), "res"+bitMapRes);
			}
			mBitmap = mBitmapCache.getBitmapFromCache("res"+bitMapRes);
		}else if(mBitmapCache.getBitmapFromCache(NAME) == null){
			if (url!=null && !URLS.contains(url)) {
				URLS.add(url);
				new BitMapAsync(mBitmapCallBack,url,null).execute();
			}
			if(isRound){
				isRound = false;
				mBitmap = null;
			}else{
				if(mBitmapCache.getBitmapFromCache("res"+bitMapRes) == null){
					mBitmapCache.addCacheBitmap(BitmapFactory.decodeResource(Applications.getApplicationContext().getResources(), bitMapRes), "res"+bitMapRes);
				}
				mBitmap = mBitmapCache.getBitmapFromCache("res"+bitMapRes);
			}
		}else{
			mBitmap = mBitmapCache.getBitmapFromCache(NAME);
		}
		return mBitmap;
		
	}
	/**
	 * Keys resource placeholders by the bare id (42 gives "42"), so these entries are separate
	 * from the "res42" entries of the previous overload. falag goes to every cache lookup but not
	 * to addCacheBitmap, and the download gets false as a fourth argument.
	 */
	public static Bitmap getBitmap(BitmapCallBack mBitmapCallBack,String url,int bitMapRes,boolean falag){
		Bitmap mBitmap = null;
		String NAME = Applications.url2name(url);
		if(NAME==null){
			if(mBitmapCache.getBitmapFromCache(""+bitMapRes, falag) == null){
				mBitmapCache.addCacheBitmap(BitmapFactory.decodeResource(Applications.getApplicationContext().getResources(), bitMapRes), ""+bitMapRes);
			}
			mBitmap = mBitmapCache.getBitmapFromCache(""+bitMapRes, falag);
		}else if(mBitmapCache.getBitmapFromCache(NAME, falag) == null){
			if (url!=null && !URLS.contains(url)) {
				URLS.add(url);
				new BitMapAsync(mBitmapCallBack,url,null,false).execute();
			}
			if(isRound){
				isRound = false;
				mBitmap = null;
			}else{
				if(mBitmapCache.getBitmapFromCache(""+bitMapRes, falag) == null){
					mBitmapCache.addCacheBitmap(BitmapFactory.decodeResource(Applications.getApplicationContext().getResources(), bitMapRes), ""+bitMapRes);
				}
				mBitmap = mBitmapCache.getBitmapFromCache(""+bitMapRes, falag);
			}
		}else{
			mBitmap = mBitmapCache.getBitmapFromCache(NAME, falag);
		}
		return mBitmap;
		
	}
	/**功能描述：<br>
	 * 获取角度位图 
	 * @param mBitmapCallBack
	 * @param url
	 * @param angle
	 * @return
	 */
	public static Bitmap getRoundBitmap(BitmapCallBack mBitmapCallBack,String url,ANGLE angle){
		// Set before calling getBitmap so that its miss path returns null instead of the logo.
		isRound = true;
		Bitmap mRoundBitmap = null;
		// On a miss the default logo is rounded for display now, while the download started inside
		// getBitmap delivers the real image through the callback.
		if(getBitmap(mBitmapCallBack, url,angle) == null){
			mRoundBitmap = mBitmapCache.getBitmapFromCache(DEFAULT_BITMAP_KEY)!=null?mBitmapCache.getBitmapFromCache(DEFAULT_BITMAP_KEY): DefaultBitmap;
			mRoundBitmap = Applications.toRoundCorner(mRoundBitmap,angle);
		}else{
			// Reached on a cache hit; while isRound is still true, each getBitmap call here is
			// only a cache lookup, and the rounded result is written back with changeCache under
			// the URL's name.
			Bitmap bitmap = Applications.toRoundCorner(getBitmap(mBitmapCallBack, url,angle) == null ? mBitmapCache.getBitmapFromCache(ROUND_DEFAULT_BITMAP_KEY) : getBitmap(mBitmapCallBack, url,angle),angle);
			mBitmapCache.changeCache(bitmap,Applications.url2name(url));
			mRoundBitmap = mBitmapCache.getBitmapFromCache(Applications.url2name(url) );
		}
		isRound = false;
		return mRoundBitmap;
	}
	/**
	 * 释放SD卡空间
	 */
	public static void clearBitmapFromSD(){
		// Deletes each entry listed directly in the image directory; clearing URLS afterwards lets
		// those URLs be downloaded again.
		if(Applications.getImageCacheDirectory().exists() && Applications.getImageCacheDirectory().isDirectory()){
			File[] files = Applications.getImageCacheDirectory().listFiles();
			for(int i=0;i<files.length;i++){
				files[i].delete();
			}
		}
		URLS.clear();
	}
}
