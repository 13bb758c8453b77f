/*
 * Passes version queries by package name straight to one static VersionParser shared by all
 * instances: version details, a download URL and the newest version for a given version code. Each
 * method declares a plain Exception, so any parser failure reaches the caller unchanged.
 */
package com.belradex.camp.android.business;

import com.belradex.camp.android.business.beans.Version;
import com.belradex.camp.android.business.parser.VersionParser;

public class VersionService extends Service{
	
	private static VersionParser versionParser = new VersionParser();

	/**
	 * 查询当前应用  的版本信息
	 * @param packageName
	 * @param versionName
	 * @param versionCode
	 * @return
	 */
	public Version versionByPackageName(String packageName, String versionName, String versionCode)throws Exception{ 
		return versionParser.versionByPackageName(packageName, versionName, versionCode);
	}
	//获取应用下载地址
	public String downloadURLByVersion(String packageName, String versionName, String versionCode)throws Exception{ 
		return versionParser.downloadURLByVersion(packageName, versionName, versionCode);
	}

	//获取最新版本
	public Version newestVersionForBuddy(String packageName,String versionCode)throws Exception{
		// Takes no versionName, unlike the other two lookups.
		return versionParser.newestVersionForBuddy(packageName,versionCode);
	}
}
