/*
 * Asks the version service, by HTTP GET with the package name and version values, for the newest
 * version or a download URL, and parses the UTF-8 JSON reply. Each public method looks up its
 * endpoint by key and returns null when no URL is found or the expected field is absent. The first
 * two methods turn malformed replies into ParseException, while newestVersionForBuddy swallows
 * parse failures and returns null. parseVersion copies only non-null fields into a new Version.
 */
package com.belradex.camp.android.business.parser;

import com.belradex.camp.android.business.ParseException;
import com.belradex.camp.android.business.beans.Version;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.http.NameValuePair;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionParser extends BaseParser {

	/**
	 * 获取最新的版本号
	 * @return
	 * @throws ParseException
	 */
	public Version versionByPackageName(String packageName,String versionName,String versionCode) throws Exception {
		Version v = null;
		URL url = this.getURL("version.versionByPackageName");
		// With no URL configured for the key, no request is made and null is returned.
		if (url != null) {
			WebInterface wi = new BasicWebInterface(url, "GET");
			wi.addParameter(new NameValuePair("packageName", packageName));
			wi.addParameter(new NameValuePair("versionName", versionName));
			wi.addParameter(new NameValuePair("versionCode", versionCode));
			// Sits outside the try, so network or execute errors propagate as they are rather than
			// as ParseException.
			String result = this.execute(wi, "utf-8");
			try {
				JSONObject json = new JSONObject(result);
				// isNull is true both for a missing key and for a JSON null, so either case leaves
				// v null.
				if (!json.isNull("appVersion")
						&& json.getString("appVersion") != null) {
					v = parseVersion(json.getJSONObject("appVersion"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new ParseException("接口返回数据异常");
			}
		}
		return v;
	}

	/**
	 * 获取更新地址
	 * @return
	 * @throws ParseException
	 */
	public String downloadURLByVersion(String packageName,String versionName,String versionCode) throws Exception {
		String downLoadUrl = null;
		URL url = this.getURL("version.downloadURLByVersion");
		if (url != null) {
			WebInterface wi = new BasicWebInterface(url, "GET");
			wi.addParameter(new NameValuePair("packageName", packageName));
			wi.addParameter(new NameValuePair("versionName", versionName));
			wi.addParameter(new NameValuePair("versionCode", versionCode));
			String result = this.execute(wi, "utf-8");
			try {
				JSONObject json = new JSONObject(result);
				// A missing or JSON-null downLoadUrl returns null without error.
				if (!json.isNull("downLoadUrl")
						&& json.getString("downLoadUrl") != null) {
					downLoadUrl = json.getString("downLoadUrl");
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new ParseException("接口返回数据异常");
			}
		}
		return downLoadUrl;
	}
	
	/**
	 * 获取最新版本，解析失败时返回null
	 * @return
	 */
	public Version newestVersionForBuddy(String packageName,String versionCode) throws Exception {
		Version v = null;
		URL url = this.getURL("version.newestVersionForBuddy");
		if (url != null) {
			WebInterface wi = new BasicWebInterface(url, "GET");
			wi.addParameter(new NameValuePair("packageName", packageName));
			wi.addParameter(new NameValuePair("versionCode", versionCode));
			String result = execute(wi,"utf-8");
			try {
				// An empty reply is skipped before parsing, so it yields null rather than a
				// JSONException.
				if(!"".equals(result)){
					JSONObject json = new JSONObject(result);
					if (!json.isNull("appVersion")
						&& json.getJSONObject("appVersion") != null) {
						v = parseVersion(json.getJSONObject("appVersion"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return v;
	}

	/**
	 * Never returns null: a null json gives an empty Version, and a JSONException part way keeps
	 * the fields already set.
	 */
	private Version parseVersion(JSONObject json) {
		Version v = new Version();
		if (json != null) {
			try {
				if (!json.isNull("id")) {
					v.setId(json.getLong("id"));
				}
				if (!json.isNull("versionName")) {
					v.setVersionName(json.getString("versionName"));
				}
				if (!json.isNull("description")) {
					v.setDescription(json.getString("description"));
				}
				if (!json.isNull("versionCode")) {
					v.setVersionCode(json.getString("versionCode"));
				}
				if (!json.isNull("downLoadUrl")) {
					v.setDownLoadUrl(json.getString("downLoadUrl"));
				}
				if (!json.isNull("packageName")) {
					v.setPackageName(json.getString("packageName"));
				}
				if (!json.isNull("appName")) {
					v.setAppName(json.getString("appName"));
				}
				// The date text is converted by Applications.parseDate rather than stored as a
				// string.
				if (!json.isNull("pubDate")) {
					v.setPubDate(Applications.parseDate(json
							.getString("pubDate")));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return v;
	}
}
